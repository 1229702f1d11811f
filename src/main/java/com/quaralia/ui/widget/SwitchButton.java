/*
 * A custom-drawn on/off switch: it listens for its own clicks and toggles through setChecked,
 * which stores the state, redraws and notifies the listener. onMeasure asks for 50x30dp within the
 * parent's limits, and onDraw paints the track colour for the state and a white thumb at the
 * matching end.
 */
package com.quaralia.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.quaralia.ui.R;

/**
 * An on/off switch drawn as a rounded track with a round thumb; a tap toggles it and tells the
 * listener.
 */
public class SwitchButton extends View implements View.OnClickListener {

    /**
     * Hears the switch change, by a tap or by setChecked.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The switch is its own click listener; a click listener set later by a caller replaces it
        // and taps stop toggling.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        setChecked(!checked);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Setting the current state again does nothing, so the listener hears only real changes.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        // resolveSize keeps the 50x30dp size unless the parent fixes or caps a dimension.
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Half the height as radius makes the track's ends semicircles.
        float r = h / 2f;
        paint.setColor(ContextCompat.getColor(getContext(), checked ? R.color.frm_switch_on : R.color.frm_switch_off));
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(0xFFFFFFFF);
        // The thumb sits one radius in from the left when off and from the right when on: a
        // 150x90px view has r = 45, so the centre x is 45 or 105.
        float cx = checked ? w - r : r;
        // Radius r - 3 leaves a 3px ring of track colour around the thumb (42px in the example).
        canvas.drawCircle(cx, r, r - 3, paint);
    }
}
