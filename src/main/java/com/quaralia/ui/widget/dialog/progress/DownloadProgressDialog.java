package com.quaralia.ui.widget.dialog.progress;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaralia.core.util.file.FileUtil;

import java.util.Locale;

/**
 * Download progress window of the version update: an icon, a message, a horizontal bar and a line
 * "percent / total size". The bar counts from 0 to getMax(); the total size is given in bytes and
 * shown in its own unit (FileUtil.formatFileSize).
 */
public class DownloadProgressDialog extends Dialog {
    private static final int MAX = 100;

    private final ImageView iconView;
    private final TextView messageView;
    private final ProgressBar progressBar;
    private final TextView progressText;

    public DownloadProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(context, 20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        iconView = new ImageView(context);
        root.addView(iconView, new LinearLayout.LayoutParams(dp(context, 64), dp(context, 64)));

        messageView = new TextView(context);
        messageView.setTextColor(0xFF333333);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setPadding(0, dp(context, 12), 0, dp(context, 12));
        root.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(MAX);
        root.addView(progressBar, new LinearLayout.LayoutParams(dp(context, 240), ViewGroup.LayoutParams.WRAP_CONTENT));

        progressText = new TextView(context);
        progressText.setTextColor(0xFF999999);
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        progressText.setPadding(0, dp(context, 8), 0, 0);
        root.addView(progressText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /** True while the total size is unknown: the bar runs without a value. */
    public void setIndeterminate(boolean indeterminate) {
        progressBar.setIndeterminate(indeterminate);
        if (indeterminate) {
            progressText.setText("");
        }
    }

    public int getMax() {
        return progressBar.getMax();
    }

    /** Starts a new download: the bar at 0 with a value shown. */
    public void startProgress() {
        progressBar.setIndeterminate(false);
        progressBar.setProgress(0);
        progressText.setText("");
    }

    /**
     * Shows progress (0 to getMax()) and the total size in bytes; a total of 0 shows only the
     * percentage.
     */
    public void setProgress(int progress, long totalBytes) {
        int value = Math.max(0, Math.min(progress, getMax()));
        progressBar.setIndeterminate(false);
        progressBar.setProgress(value);
        int percent = value * 100 / getMax();
        if (totalBytes > 0) {
            progressText.setText(String.format(Locale.ROOT, "%d%% / %s", percent, FileUtil.formatFileSize(totalBytes)));
        } else {
            progressText.setText(String.format(Locale.ROOT, "%d%%", percent));
        }
    }
}
