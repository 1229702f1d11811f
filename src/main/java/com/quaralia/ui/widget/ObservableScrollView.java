package com.quaralia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scrolling (ScrollViewListener) and its scroll effects while
 * dragged or over-scrolled (OverScrollListener). A scroll view nested in another (the parent set
 * by setParentScrollView) keeps the parent from intercepting its drags; setTouch(false) lets the
 * next touch pass through without scrolling.
 */
public class ObservableScrollView extends ScrollView {

    /**
     * Hears each scroll position change.
     */
    public interface ScrollViewListener {
        void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY);
    }

    /**
     * Hears the position while the user drags or over-scrolls; isFirstScroll is the first report
     * of a drag.
     */
    public interface OverScrollListener {
        void updateScrollEffects(ObservableScrollView scrollView, int x, int y, boolean isFirstScroll, boolean isDragging);
    }

    private ScrollViewListener scrollViewListener;
    private OverScrollListener overScrollListener;
    private ObservableScrollView parentScrollView;
    private boolean touchEnabled = true;
    private boolean firstScroll;
    private boolean dragging;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        this.scrollViewListener = listener;
    }

    public void setOverScrolledListener(OverScrollListener listener) {
        this.overScrollListener = listener;
    }

    public void setParentScrollView(ObservableScrollView parent) {
        this.parentScrollView = parent;
    }

    /**
     * false lets the touches pass through until the next finger down.
     */
    public void setTouch(boolean touch) {
        this.touchEnabled = touch;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (overScrollListener != null) {
            overScrollListener.updateScrollEffects(this, scrollX, scrollY, firstScroll, dragging);
            firstScroll = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (parentScrollView != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            parentScrollView.requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!touchEnabled) {
                    touchEnabled = true;
                    return false;
                }
                firstScroll = true;
                dragging = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                touchEnabled = true;
                if (parentScrollView != null) {
                    parentScrollView.requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        if (!touchEnabled) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
