/*
 * Tiles a light black text over its bounds, turned 30 degrees. The text is fixed when the drawable
 * is made, falling back to the signed-in user's watermark text when it is empty, and draw repeats
 * it over a grid large enough to cover the rotated area. setAlpha and setColorFilter act on the
 * one paint used for every copy.
 */
package com.quaralia.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.quaralia.ui.watermark.WaterMarkHelper;

/**
 * Background that repeats a faint watermark text, turned 30 degrees, over its bounds. An empty
 * text uses the signed-in user's watermark text.
 */
public class WatermarkDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final float density;

    public WatermarkDrawable(Context context, String text) {
        this.text = TextUtils.isEmpty(text) ? WaterMarkHelper.getWaterMarkText() : text;
        density = context.getResources().getDisplayMetrics().density;
        paint.setColor(0x1A000000);
        // Size and spacing scale with screen density so the pattern looks the same on every
        // screen.
        paint.setTextSize(14 * density);
    }

    @Override
    public void draw(Canvas canvas) {
        // With no text from either source nothing is drawn.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Rect bounds = getBounds();
        // Copies are one text width plus 60dp apart across and 100dp apart down.
        float stepX = paint.measureText(text) + 60 * density;
        float stepY = 100 * density;
        // save and restore keep the rotation from leaking into later drawing on the same canvas.
        canvas.save();
        canvas.rotate(-30, bounds.centerX(), bounds.centerY());
        // The rotated tiles cover the corners too, so the loops start and end a diagonal away.
        int diagonal = (int) Math.hypot(bounds.width(), bounds.height());
        // For 1080x1920 bounds the diagonal is about 2202, so y runs from the centre minus 2202 to
        // the centre plus 2202 in 100dp steps.
        for (float y = bounds.centerY() - diagonal; y < bounds.centerY() + diagonal; y += stepY) {
            for (float x = bounds.centerX() - diagonal; x < bounds.centerX() + diagonal; x += stepX) {
                canvas.drawText(text, x, y, paint);
            }
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        // The alpha set here replaces the alpha of the faint colour set in the constructor.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
