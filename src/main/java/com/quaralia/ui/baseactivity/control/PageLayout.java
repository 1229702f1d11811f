/*
 * Lays a status page (an image, a message and a retry line) over one content view and swaps
 * visibility between the two. The constructor inflates the status view hidden; every show path
 * goes through show(), which fills the views and then hides the content, while hideStatus()
 * reverses only the visibility. A disabled page ignores every show request until it is enabled
 * again. The retry line is offered only for coded statuses and only while a retry listener is set.
 */
package com.quaralia.ui.baseactivity.control;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.ui.R;

/**
 * Status page over one content view (layout frm_status_page). The caller adds getView() into
 * the status frame; showing a status hides the content and shows the frame, hiding it shows the
 * content again.
 */
public class PageLayout implements StatusControl {

    private final PageControl pageControl;
    private final FrameLayout statusFrame;
    private final View content;
    private final View statusView;
    private final ImageView statusImage;
    private final TextView statusText;
    private final TextView retryText;
    private View.OnClickListener retryListener;
    private View.OnClickListener clickListener;
    /**
     * Starts enabled; while false, show() returns before touching any view, so no status can
     * appear.
     */
    private boolean enabled = true;

    public PageLayout(PageControl pageControl, FrameLayout statusFrame, View content) {
        this.pageControl = pageControl;
        this.statusFrame = statusFrame;
        this.content = content;
        // The frame is passed only so the root's layout parameters are read; with false the view
        // is not attached, which is why the caller adds getView() itself.
        statusView = LayoutInflater.from(pageControl.getContext()).inflate(R.layout.frm_status_page, statusFrame, false);
        statusImage = (ImageView) statusView.findViewById(R.id.frm_status_iv);
        statusText = (TextView) statusView.findViewById(R.id.frm_status_tv);
        retryText = (TextView) statusView.findViewById(R.id.frm_status_retry);
        // Hidden from the start so the content stays visible until a status is shown.
        statusView.setVisibility(View.GONE);
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is hidden before the retry listener runs, so the content is already
                // visible when the listener starts reloading it.
                View.OnClickListener listener = retryListener;
                hideStatus();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    /**
     * A disabled status page stays hidden whatever is shown on it (pages without a status page).
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            hideStatus();
        }
    }

    @Override
    public View getView() {
        return statusView;
    }

    @Override
    public void setNavigationIcon(int icon) {
        statusImage.setImageResource(icon);
    }

    @Override
    public void setOnNavigationClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * Item 0 is the message, item 1 the retry line.
     */
    @Override
    public void setNavigationItem(int index, String text) {
        TextView tv = index == 0 ? statusText : retryText;
        tv.setText(text);
        // A null or empty text hides its line, so clearNavigationItems, passing "" twice, hides
        // both the message and the retry line.
        tv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void clearNavigationItems() {
        setNavigationItem(0, "");
        setNavigationItem(1, "");
    }

    @Override
    public void showStatus(int status) {
        int image;
        int message;
        // Any code not listed falls through to the request-error image and message.
        switch (status) {
            case STATUS_NO_NETWORK:
                image = R.mipmap.img_status_network;
                message = R.string.frm_status_no_network;
                break;
            case STATUS_TIMEOUT:
                image = R.mipmap.img_status_error;
                message = R.string.frm_status_timeout;
                break;
            case STATUS_LOAD_ERROR:
                image = R.mipmap.img_status_error;
                message = R.string.frm_status_load_error;
                break;
            case STATUS_REQUEST_ERROR:
            default:
                image = R.mipmap.img_status_error;
                message = R.string.frm_status_request_error;
                break;
        }
        // The retry line appears only when setOnRetryClickListener has set a listener; with none,
        // the page shows just the image and the message.
        show(image, pageControl.getContext().getString(message), retryListener != null);
    }

    @Override
    public void showStatus(int imageRes, String message) {
        // A custom status never offers retry, even when a retry listener is set.
        show(imageRes, message, false);
    }

    private void show(int imageRes, String message, boolean retry) {
        if (!enabled) {
            return;
        }
        // An imageRes of 0 hides the image instead of leaving the previous one.
        if (imageRes != 0) {
            statusImage.setImageResource(imageRes);
            statusImage.setVisibility(View.VISIBLE);
        } else {
            statusImage.setVisibility(View.GONE);
        }
        statusText.setText(message == null ? "" : message);
        statusText.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        // The retry text is reset on each show, since setNavigationItem(1, ...) may have replaced
        // or emptied it.
        retryText.setText(R.string.frm_status_retry);
        retryText.setVisibility(retry ? View.VISIBLE : View.GONE);
        // The frame is made visible together with the view, because the status view can only
        // appear while its parent frame is visible.
        statusFrame.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.VISIBLE);
        if (content != null) {
            content.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the status page and shows the content.
     */
    @Override
    public void hideStatus() {
        statusView.setVisibility(View.GONE);
        if (content != null) {
            content.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setOnRetryClickListener(View.OnClickListener listener) {
        retryListener = listener;
    }
}
