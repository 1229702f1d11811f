package com.quaralia.ui.component.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The gesture-lock pad: a 3x3 grid of dots linked in one stroke. When the finger lifts, the cells
 * passed over are reported in drawing order. A cell is linked once at most, and a free cell lying
 * straight between the last one and the next (e.g. the centre between two corners) is linked too.
 */
public class LockPatternView extends View {

    private static final int COLOR_IDLE = 0xFFC8C8C8;
    private static final int COLOR_DEFAULT = 0xFF0385EF;
    private static final int COLOR_ERROR = 0xFFF5222D;

    /** One dot of the grid. The nine cells are shared instances, so lists of them compare by value. */
    public static final class Cell {
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    CELLS[r][c] = new Cell(r, c);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        private static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(" + row + "," + column + ")";
        }
    }

    /** How the linked cells are shown: DEFAULT in blue, ERROR in red. */
    public enum DisplayMode {
        DEFAULT, ERROR
    }

    public interface OnPatternListener {
        /** The shown pattern was taken away: a new stroke starts, or an error display ran out. */
        void onPatternCleared();

        /** The finger lifted after linking at least one cell; the list is the view's copy. */
        void onPatternDetected(List<Cell> pattern);
    }

    private final List<Cell> pattern = new ArrayList<>();
    private final boolean[][] linked = new boolean[3][3];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DisplayMode displayMode = DisplayMode.DEFAULT;
    private OnPatternListener listener;
    private boolean tactileFeedback;
    private boolean drawing;
    private float touchX, touchY;

    /** Ends an error display started by showErrorFor. */
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            resetPattern();
            if (listener != null) {
                listener.onPatternCleared();
            }
        }
    };

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    /** Shows the linked cells in the given mode. */
    public void setPattern(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    /** Takes the linked cells away and goes back to the DEFAULT mode. */
    public void clearPattern() {
        removeCallbacks(clearRunnable);
        resetPattern();
    }

    /** Shows the pattern as an error for the given time, then clears it and tells the listener. */
    public void showErrorFor(long millis) {
        setPattern(DisplayMode.ERROR);
        removeCallbacks(clearRunnable);
        postDelayed(clearRunnable, millis);
    }

    private void resetPattern() {
        pattern.clear();
        for (boolean[] row : linked) {
            Arrays.fill(row, false);
        }
        drawing = false;
        displayMode = DisplayMode.DEFAULT;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(clearRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // A square pad; with no height limit it takes the width.
        int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width : Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    private float cellSize() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        float gridLeft = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - cellSize() * 3) / 2;
        return gridLeft + cellSize() * (column + 0.5f);
    }

    private float centerY(int row) {
        float gridTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - cellSize() * 3) / 2;
        return gridTop + cellSize() * (row + 0.5f);
    }

    /** The cell whose dot area holds the point, or null. */
    private Cell cellAt(float x, float y) {
        float size = cellSize();
        if (size <= 0) {
            return null;
        }
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                float dx = x - centerX(c);
                float dy = y - centerY(r);
                if (dx * dx + dy * dy <= size * size * 0.16f) {
                    return Cell.of(r, c);
                }
            }
        }
        return null;
    }

    private void linkCellAt(float x, float y) {
        Cell cell = cellAt(x, y);
        if (cell == null || linked[cell.row][cell.column]) {
            return;
        }
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            if (dRow % 2 == 0 && dColumn % 2 == 0) {
                Cell middle = Cell.of(last.row + dRow / 2, last.column + dColumn / 2);
                if (!linked[middle.row][middle.column]) {
                    addCell(middle);
                }
            }
        }
        addCell(cell);
    }

    private void addCell(Cell cell) {
        linked[cell.row][cell.column] = true;
        pattern.add(cell);
        if (tactileFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(clearRunnable);
                resetPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                drawing = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!drawing) {
                    return false;
                }
                // The points of a fast stroke between two events count too.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    linkCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!drawing) {
                    return false;
                }
                linkCellAt(event.getX(), event.getY());
                drawing = false;
                invalidate();
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<>(pattern));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (drawing) {
                    resetPattern();
                    if (listener != null) {
                        listener.onPatternCleared();
                    }
                }
                return true;
            default:
                return false;
        }
        linkCellAt(event.getX(), event.getY());
        touchX = event.getX();
        touchY = event.getY();
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = cellSize();
        if (size <= 0) {
            return;
        }
        int color = displayMode == DisplayMode.ERROR ? COLOR_ERROR : COLOR_DEFAULT;
        if (!pattern.isEmpty()) {
            Path path = new Path();
            for (int i = 0; i < pattern.size(); i++) {
                Cell cell = pattern.get(i);
                if (i == 0) {
                    path.moveTo(centerX(cell.column), centerY(cell.row));
                } else {
                    path.lineTo(centerX(cell.column), centerY(cell.row));
                }
            }
            if (drawing) {
                path.lineTo(touchX, touchY);
            }
            linePaint.setColor(color);
            linePaint.setStrokeWidth(size * 0.06f);
            canvas.drawPath(path, linePaint);
        }
        dotPaint.setStyle(Paint.Style.FILL);
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                if (linked[r][c]) {
                    // A pale ring around a solid dot.
                    dotPaint.setColor(color & 0x33FFFFFF);
                    canvas.drawCircle(centerX(c), centerY(r), size * 0.3f, dotPaint);
                    dotPaint.setColor(color);
                } else {
                    dotPaint.setColor(COLOR_IDLE);
                }
                canvas.drawCircle(centerX(c), centerY(r), size * 0.12f, dotPaint);
            }
        }
    }
}
