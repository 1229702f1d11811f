package com.quaralia.ui.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * The load-more footer of a paged list: a small spinner, full width; the list loads its next page
 * when this footer scrolls into view.
 */
public class ListFootLoadView extends LinearLayout {

    public ListFootLoadView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        addView(new ProgressBar(context), new LayoutParams(height / 2, height / 2));
    }
}
