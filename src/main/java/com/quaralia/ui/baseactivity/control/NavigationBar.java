package com.quaralia.ui.baseactivity.control;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaralia.ui.R;

/**
 * Title bar at the top of each page (layout frm_navigation_bar): back, close and a left text on
 * the left, the title in the middle, two text and two image buttons on the right, a progress line
 * below. Clicks go to the page's NavigationListener.
 */
public class NavigationBar implements View.OnClickListener {

    /**
     * Navigation bar events, implemented by FrmBaseActivity and BaseFragment.
     */
    public interface NavigationListener {

        /** The back button was tapped. */
        void onNbBack();

        /** The left text or the close button was tapped. */
        void onNbLeft(View view);

        /** A right button was tapped; position is its slot (0 or 1) among the text or image buttons. */
        void onNbRight(View v, int position);

        /** A search bar asks for a search with the trimmed key. */
        void onNbSearch(String key);

        /** A search bar's text was cleared. */
        void onNbSearchClear();

        /** The title was tapped. */
        void onNbTitle(View v);
    }

    /**
     * The bar's views that web pages steer: the close button and the left text it sits beside.
     */
    public static class ViewHolder {
        public ImageView closeButton;
        public TextView nbLeftText;
    }

    /**
     * All views of the bar.
     */
    public static class NavigationViewHolder extends ViewHolder {
        public View headerBar;
        public ImageView nbBack;
        public View titleLayout;
        public TextView nbTitle;
        public ImageView nbTitleIcon;
        public TextView[] nbRight;
        public ImageView[] nbRightIvs;
        public View moreAnchor;
        public ProgressBar progressBar;
        public View line;
    }

    private final Context context;
    private final NavigationListener listener;
    private final View view;
    private final NavigationViewHolder holder = new NavigationViewHolder();

    // Colours staged by setBarColor / setTitleColor / setIconColor and painted by apply(); 0 = keep.
    private int barColorRes;
    private int titleColorRes;
    private int iconColorRes;
    private final Drawable defaultBackground;
    private final ColorStateList defaultTitleColor;
    private final ColorStateList defaultLeftTextColor;
    private final ColorStateList[] defaultRightTextColors;

    public NavigationBar(Context context, NavigationListener listener) {
        this.context = context;
        this.listener = listener;
        view = LayoutInflater.from(context).inflate(R.layout.frm_navigation_bar, null);

        holder.headerBar = view;
        holder.nbBack = (ImageView) view.findViewById(R.id.frm_nb_back);
        holder.closeButton = (ImageView) view.findViewById(R.id.frm_nb_close);
        holder.nbLeftText = (TextView) view.findViewById(R.id.frm_nb_left_text);
        holder.titleLayout = view.findViewById(R.id.frm_nb_title_layout);
        holder.nbTitle = (TextView) view.findViewById(R.id.frm_nb_title);
        holder.nbTitleIcon = (ImageView) view.findViewById(R.id.frm_nb_title_icon);
        holder.nbRight = new TextView[]{(TextView) view.findViewById(R.id.frm_nb_right_text1),
                (TextView) view.findViewById(R.id.frm_nb_right_text2)};
        holder.nbRightIvs = new ImageView[]{(ImageView) view.findViewById(R.id.frm_nb_right_iv1),
                (ImageView) view.findViewById(R.id.frm_nb_right_iv2)};
        holder.moreAnchor = view.findViewById(R.id.frm_nb_more_anchor);
        holder.progressBar = (ProgressBar) view.findViewById(R.id.frm_nb_progress);
        holder.line = view.findViewById(R.id.frm_nb_line);
        defaultBackground = view.getBackground();
        defaultTitleColor = holder.nbTitle.getTextColors();
        defaultLeftTextColor = holder.nbLeftText.getTextColors();
        defaultRightTextColors = new ColorStateList[holder.nbRight.length];
        for (int i = 0; i < holder.nbRight.length; i++) {
            defaultRightTextColors[i] = holder.nbRight[i].getTextColors();
        }

        holder.nbBack.setOnClickListener(this);
        holder.closeButton.setOnClickListener(this);
        holder.nbLeftText.setOnClickListener(this);
        holder.titleLayout.setOnClickListener(this);
        for (View v : holder.nbRight) {
            v.setOnClickListener(this);
        }
        for (View v : holder.nbRightIvs) {
            v.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == holder.nbBack) {
            listener.onNbBack();
        } else if (v == holder.closeButton || v == holder.nbLeftText) {
            listener.onNbLeft(v);
        } else if (v == holder.titleLayout) {
            listener.onNbTitle(v);
        } else {
            for (int i = 0; i < holder.nbRight.length; i++) {
                if (v == holder.nbRight[i] || v == holder.nbRightIvs[i]) {
                    listener.onNbRight(v, i);
                    return;
                }
            }
        }
    }

    public View getView() {
        return view;
    }

    public NavigationViewHolder getViewHolder() {
        return holder;
    }

    /**
     * The title with its icon; pop-ups that belong to the title open under it.
     */
    public View getTitleView() {
        return holder.titleLayout;
    }

    public void hide() {
        view.setVisibility(View.GONE);
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    public void setTitle(String title) {
        holder.nbTitle.setText(title == null ? "" : title);
    }

    /**
     * Shows or hides an icon right of the title; iconRes 0 keeps the current icon.
     */
    public void showTitleIcon(boolean show, int iconRes) {
        if (iconRes != 0) {
            holder.nbTitleIcon.setImageResource(iconRes);
        }
        holder.nbTitleIcon.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void hideNbBack() {
        holder.nbBack.setVisibility(View.GONE);
    }

    public void showBackButton() {
        holder.nbBack.setVisibility(View.VISIBLE);
    }

    public void setProgressVisible(boolean visible) {
        holder.progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Stages the bar's background colour (a colour resource); apply() paints it. */
    public NavigationBar setBarColor(int colorRes) {
        barColorRes = colorRes;
        return this;
    }

    /** Stages the colour (a colour resource) of the title and the texts; apply() paints it. */
    public NavigationBar setTitleColor(int colorRes) {
        titleColorRes = colorRes;
        return this;
    }

    /** Stages the tint (a colour resource) of the bar's icons; apply() paints it. */
    public NavigationBar setIconColor(int colorRes) {
        iconColorRes = colorRes;
        return this;
    }

    /**
     * Back to the bar's own look: its background, title and text colours and untinted icons, shadow line
     * shown.
     */
    public void resetNbbar() {
        view.setBackground(defaultBackground);
        holder.nbTitle.setTextColor(defaultTitleColor);
        holder.nbLeftText.setTextColor(defaultLeftTextColor);
        for (int i = 0; i < holder.nbRight.length; i++) {
            holder.nbRight[i].setTextColor(defaultRightTextColors[i]);
        }
        holder.line.setVisibility(View.VISIBLE);
        holder.nbBack.clearColorFilter();
        holder.closeButton.clearColorFilter();
        holder.nbTitleIcon.clearColorFilter();
        for (ImageView iv : holder.nbRightIvs) {
            iv.clearColorFilter();
        }
    }

    /**
     * The bar's background: a colour resource, or 0 for transparent (a bar over a header image).
     */
    public void setNbbarBackground(int colorRes) {
        if (colorRes == 0) {
            view.setBackgroundColor(Color.TRANSPARENT);
            holder.line.setVisibility(View.GONE);
        } else {
            view.setBackgroundColor(ContextCompat.getColor(context, colorRes));
        }
    }

    /**
     * Colours the system status bar of the bar's activity (API 21+); color is a colour resource
     * (an id of this app's packages, 0x7f......) or else an ARGB colour.
     */
    public void setStatusBarColor(int color) {
        if (!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        int argb = (color >>> 24) == 0x7f ? ContextCompat.getColor(context, color) : color;
        ((Activity) context).getWindow().setStatusBarColor(argb);
    }

    /**
     * Paints the staged colours.
     */
    public void apply() {
        if (barColorRes != 0) {
            view.setBackgroundColor(ContextCompat.getColor(context, barColorRes));
        }
        if (titleColorRes != 0) {
            int color = ContextCompat.getColor(context, titleColorRes);
            holder.nbTitle.setTextColor(color);
            holder.nbLeftText.setTextColor(color);
            for (TextView tv : holder.nbRight) {
                tv.setTextColor(color);
            }
        }
        if (iconColorRes != 0) {
            int color = ContextCompat.getColor(context, iconColorRes);
            holder.nbBack.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            holder.closeButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            holder.nbTitleIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            for (ImageView iv : holder.nbRightIvs) {
                iv.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }
}
