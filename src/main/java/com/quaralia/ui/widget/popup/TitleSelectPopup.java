/*
 * Builds a new PopupWindow on each show call: a vertical list of rows, each an optional 20dp icon
 * beside a 15sp title, shown as a drop-down below the anchor. The titles array sets the row count,
 * and icons is read alongside it, so icons may be shorter or null. The window field is shared by
 * show and the row click handlers, which close the popup before reporting the index.
 */
package com.quaralia.ui.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A drop-down list under an anchor view: one row per title with its icon (a drawable resource id
 * or a Drawable). Picking a row closes the popup and calls the listener with the row's index.
 */
public class TitleSelectPopup {
    private final Context context;
    private final View anchor;
    private final String[] titles;
    private final Object[] icons;
    private final TitleSelectListener listener;
    /**
     * Index of the row painted as selected; any value outside the titles' range, such as -1,
     * colours no row.
     */
    private int selectedIndex = -1;
    private PopupWindow window;

    public TitleSelectPopup(Context context, View anchor, String[] titles, Object[] icons, TitleSelectListener listener) {
        this.context = context;
        this.anchor = anchor;
        this.titles = titles;
        this.icons = icons;
        this.listener = listener;
    }

    /**
     * The selected row's title is drawn in blue; -1 marks none.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public void show() {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        int pad = dp(12);
        for (int i = 0; i < titles.length; i++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad * 2, pad);
            // A null array, or an index past its end, gives that row no icon, and an element that
            // is neither an Integer nor a Drawable is skipped the same way.
            Object icon = icons != null && i < icons.length ? icons[i] : null;
            if (icon instanceof Integer || icon instanceof Drawable) {
                ImageView image = new ImageView(context);
                if (icon instanceof Integer) {
                    image.setImageResource((Integer) icon);
                } else {
                    image.setImageDrawable((Drawable) icon);
                }
                row.addView(image, new LinearLayout.LayoutParams(dp(20), dp(20)));
            }
            TextView text = new TextView(context);
            text.setText(titles[i]);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            text.setTextColor(i == selectedIndex ? Color.parseColor("#3c80e6") : Color.parseColor("#333333"));
            text.setPadding(pad, 0, 0, 0);
            row.addView(text);
            final int index = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The window is assigned further down in show, before the popup becomes
                    // visible, so it is set whenever a row can be clicked.
                    window.dismiss();
                    if (listener != null) {
                        listener.onSelect(index);
                    }
                }
            });
            list.addView(row);
        }
        // Focusable is true, so the popup takes key input and the back key closes it.
        window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With a background drawable set, an outside tap dismisses the popup.
        window.setOutsideTouchable(true);
        window.showAsDropDown(anchor);
    }

    private int dp(int value) {
        // Converts dp to pixels, rounding to the nearest pixel: 20dp at density 1.33 gives 26.6,
        // plus 0.5 gives 27.1, and the cast makes it 27.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
