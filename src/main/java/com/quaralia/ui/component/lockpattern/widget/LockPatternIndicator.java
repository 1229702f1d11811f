package com.quaralia.ui.component.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;
import java.util.List;

/**
 * A small 3x3 grid above the gesture pad that shows which cells the first draw linked, while the
 * user draws the pattern again to confirm it.
 */
public class LockPatternIndicator extends View {

    private final boolean[][] marked = new boolean[3][3];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /** Marks the cells of the pattern. */
    public void setIndicator(List<LockPatternView.Cell> pattern) {
        clearMarks();
        for (LockPatternView.Cell cell : pattern) {
            marked[cell.getRow()][cell.getColumn()] = true;
        }
        invalidate();
    }

    /** Unmarks every cell. */
    public void reset() {
        clearMarks();
        invalidate();
    }

    private void clearMarks() {
        for (boolean[] row : marked) {
            Arrays.fill(row, false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                // A marked cell is a blue disc, the others grey rings.
                paint.setStyle(marked[r][c] ? Paint.Style.FILL : Paint.Style.STROKE);
                paint.setColor(marked[r][c] ? 0xFF0385EF : 0xFFC8C8C8);
                canvas.drawCircle(cell * (c + 0.5f), cell * (r + 0.5f), cell * 0.3f, paint);
            }
        }
    }
}
