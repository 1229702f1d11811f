/*
 * A rounded red text badge: the constructor sets the look once, setText shows it with horizontal
 * padding only when there is text, and hide removes it from the layout.
 */
package com.quaralia.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.quaralia.ui.R;

/**
 * A small red round badge with white text (a count or "new"); empty text shows a dot.
 */
public class BadgeView extends AppCompatTextView {

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(ContextCompat.getColor(context, R.color.frm_badge_bg));
        // A 9dp radius on a badge at least 8dp square rounds the ends.
        bg.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, getResources().getDisplayMetrics()));
        setBackground(bg);
        setTextColor(0xFFFFFFFF);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        // The 8dp minimum keeps a textless badge visible as a small dot.
        int min = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setMinWidth(min);
        setMinHeight(min);
    }

    /**
     * Shows the badge with the text.
     */
    public void setText(String text) {
        super.setText(text);
        // Empty text gets no padding so the badge shrinks to its minimum size (the dot); any text
        // gets 4dp on each side.
        int pad = TextUtils.isEmpty(text) ? 0
                : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        setPadding(pad, 0, pad, 0);
        // Every call with a String shows the badge again, even after hide.
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
