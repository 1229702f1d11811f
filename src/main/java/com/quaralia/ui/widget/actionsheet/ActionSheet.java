/*
 * Builds and shows a bottom sheet as a Dialog when show runs. The title, item rows and cancel row
 * are laid out in code as a vertical LinearLayout of 50dp text lines with one-pixel dividers.
 * addItem and addItems append to the list, while setItems and setTitle empty it first, so setTitle
 * must come before adding items. The itemTapped field is shared by the item click handlers and the
 * dialog's dismiss listener: a row click sets it, and the dismiss listener reports its negation.
 * Listeners may be set before or after show, because the handlers read the fields only when they
 * fire.
 */
package com.quaralia.ui.widget.actionsheet;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.ui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A menu that rises from the bottom of the screen: an optional title, the items and a cancel
 * line. setTitle starts a new menu (it clears the items), so one sheet can be reused for menus
 * with different items; the listener gets the tapped item's index.
 */
public class ActionSheet {

    /**
     * Hears the tapped item; the sheet closes first.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    /**
     * Hears the sheet close: cancelled is true when it closed without an item tapped (cancel
     * line, back key, outside tap).
     */
    public interface OnDismissListener {
        void onDismiss(boolean cancelled);
    }

    private final Activity activity;
    private final List<String> items = new ArrayList<>();
    private String title;
    private OnItemClickListener listener;
    private OnDismissListener dismissListener;
    /**
     * False until an item row is tapped in the current showing; show resets it before the dismiss
     * listener is attached.
     */
    private boolean itemTapped;
    /**
     * The dialog from the latest show call, kept so dismiss can close it; null until show runs.
     */
    private Dialog dialog;

    public ActionSheet(Activity activity) {
        this.activity = activity;
    }

    public void setTitle(String title) {
        this.title = title;
        items.clear();
    }

    public void addItem(String item) {
        items.add(item);
    }

    /**
     * Appends after any items already present, unlike setItems.
     */
    public void addItems(String... items) {
        this.items.addAll(Arrays.asList(items));
    }

    public void setItems(String[] items) {
        this.items.clear();
        this.items.addAll(Arrays.asList(items));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void show() {
        // Nothing is shown and no listener is called when there is no activity or it is finishing,
        // because the dialog would have no live window to attach to.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Closes a sheet still open from an earlier call, so only one is on screen.
        dismiss();
        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setBackgroundColor(Color.WHITE);
        // An empty or null title leaves out both the title row and its divider.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = line(title, R.color.frm_status_text);
            body.addView(titleView);
            body.addView(divider());
        }
        for (int i = 0; i < items.size(); i++) {
            // Copied into a final local so each click handler keeps its own index; with items a, b
            // and c, the second row reports 1.
            final int position = i;
            TextView itemView = line(items.get(i), R.color.frm_nb_text);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before dismiss so the dismiss listener sees the tap and reports
                    // cancelled as false.
                    itemTapped = true;
                    dismiss();
                    if (listener != null) {
                        listener.onItemClick(position, v);
                    }
                }
            });
            body.addView(itemView);
            body.addView(divider());
        }
        View gap = new View(activity);
        gap.setBackgroundColor(activity.getResources().getColor(R.color.frm_page_bg));
        // A 6dp band in the page background colour separates the items from the cancel row.
        body.addView(gap, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(6)));
        TextView cancel = line(activity.getString(R.string.cancel), R.color.frm_nb_text);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves itemTapped false, so the dismiss listener reports cancelled as true.
                dismiss();
            }
        });
        body.addView(cancel);

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(body);
        // An outside tap closes the sheet the same way as the cancel row, and it is also reported
        // as cancelled.
        dialog.setCanceledOnTouchOutside(true);
        itemTapped = false;
        dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface d) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(!itemTapped);
                }
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent window background, bottom gravity and full-width layout make the
            // white body sit flush along the bottom edge.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private TextView line(String text, int colorRes) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(activity.getResources().getColor(colorRes));
        // Each row is 50dp high with centred 16sp text; dp(50) at a density of 2.0 gives 100
        // pixels.
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50)));
        return tv;
    }

    private View divider() {
        View v = new View(activity);
        v.setBackgroundColor(activity.getResources().getColor(R.color.frm_nb_line));
        // The divider is 1 raw pixel high, not 1dp, so it stays a hairline at any density.
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return v;
    }

    private int dp(int dp) {
        // Converts dp to pixels by the display density and truncates the result; dp(6) at density
        // 2.625 gives 15.75, which the cast makes 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
    }
}
