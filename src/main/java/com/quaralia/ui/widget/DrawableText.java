/*
 * Places one icon on a text's side and can dim the text while it is pressed. setDrawable loads and
 * sizes the icon, then sets it on the chosen side and clears the other three. The press dimming is
 * turned on by setClickAnimation and done in onTouchEvent, which still passes every touch on to
 * the normal text view handling.
 */
package com.quaralia.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

/**
 * A text with one icon beside it, the icon placed by position: 1 above, 2 left (also 0), 3 right,
 * 4 below; width or height -1 keeps the icon's own size. With the click animation on, the text
 * dims while pressed.
 */
public class DrawableText extends AppCompatTextView {

    public static final int TOP = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;
    public static final int BOTTOM = 4;

    private boolean clickAnimation;

    public DrawableText(Context context) {
        super(context);
    }

    public DrawableText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A centred text with the icon at position, the icon sized width x height.
     */
    public DrawableText(Context context, String text, int iconRes, int position, int width, int height) {
        super(context);
        setGravity(Gravity.CENTER);
        setText(text);
        setDrawable(iconRes, position, width, height);
    }

    public void setDrawable(int iconRes, int position) {
        setDrawable(iconRes, position, -1, -1);
    }

    public void setDrawable(int iconRes, int position, int width, int height) {
        // An icon resource of 0 gives no drawable, which clears the icon from all four sides.
        Drawable drawable = iconRes == 0 ? null : ContextCompat.getDrawable(getContext(), iconRes);
        if (drawable != null) {
            // A negative width or height falls back to the icon's intrinsic size, and Math.max
            // turns a negative intrinsic size into 0 instead of invalid bounds.
            int w = width < 0 ? drawable.getIntrinsicWidth() : width;
            int h = height < 0 ? drawable.getIntrinsicHeight() : height;
            // setCompoundDrawables draws drawables at their own bounds, so the bounds must be set
            // here.
            drawable.setBounds(0, 0, Math.max(w, 0), Math.max(h, 0));
        }
        Drawable left = null;
        Drawable top = null;
        Drawable right = null;
        Drawable bottom = null;
        switch (position) {
            case TOP:
                top = drawable;
                break;
            case RIGHT:
                right = drawable;
                break;
            case BOTTOM:
                bottom = drawable;
                break;
            case LEFT:
            // Position 0 and any value other than 1, 3 or 4 put the icon on the left.
            default:
                left = drawable;
                break;
        }
        setCompoundDrawables(left, top, right, bottom);
    }

    public void setClickAnimation(boolean clickAnimation) {
        this.clickAnimation = clickAnimation;
        if (!clickAnimation) {
            // Turning the animation off restores full opacity only while enabled; a disabled view
            // keeps its current alpha.
            setAlpha(isEnabled() ? 1f : getAlpha());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view, or one with the animation off, keeps its alpha while touched.
        if (clickAnimation && isEnabled()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Down dims to 60% opacity; up and cancel restore it, so a drag that leaves
                    // the view still ends undimmed.
                    setAlpha(0.6f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setAlpha(1f);
                    break;
                default:
                    break;
            }
        }
        // The touch always reaches the text view, so clicks and long clicks keep working while the
        // alpha changes.
        return super.onTouchEvent(event);
    }
}
