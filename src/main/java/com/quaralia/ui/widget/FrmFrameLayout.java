package com.quaralia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame of a page body that carries a background such as the watermark, declared in layouts.
 */
public class FrmFrameLayout extends FrameLayout {

    public FrmFrameLayout(Context context) {
        super(context);
    }

    public FrmFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
