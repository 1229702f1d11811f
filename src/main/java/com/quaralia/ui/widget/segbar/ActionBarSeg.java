/*
 * Lays out one clickable TextView per title in a centred horizontal LinearLayout, which getView
 * hands to the caller. The selection is kept only as the views' selected state: select marks one
 * child and clears the rest. A shared ColorStateList turns that state into the text colour. A
 * click updates the selection before it calls the listener.
 */
package com.quaralia.ui.widget.segbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.ui.R;

/**
 * 导航栏分段选择：选中某一段时通知监听者(EJS页面控制器把它作为OnSegmentChanged事件交给页面)
 */
public class ActionBarSeg {

    public interface OnSegmentSelectedListener {
        void onSegmentSelected(int index);
    }

    private final LinearLayout view;

    /**
     * 每段一个文字，选中的一段为主题色；初始选中第0段
     */
    public ActionBarSeg(Context context, String[] titles, final OnSegmentSelectedListener listener) {
        view = new LinearLayout(context);
        view.setGravity(Gravity.CENTER);
        // State sets are matched in order, so the selected set must come before the empty set,
        // which matches every state.
        ColorStateList colors = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{ContextCompat.getColor(context, R.color.colorPrimary), ContextCompat.getColor(context, R.color.frm_nb_text)});
        for (int i = 0; i < titles.length; i++) {
            TextView segment = new TextView(context);
            segment.setText(titles[i]);
            segment.setTextColor(colors);
            // getDimension already returns pixels, so the size is applied in pixel units to avoid
            // scaling it twice.
            segment.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.frm_nb_text_size));
            segment.setPadding(24, 0, 24, 0);
            final int index = i;
            segment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                    listener.onSegmentSelected(index);
                }
            });
            view.addView(segment);
        }
        select(0);
    }

    private void select(int index) {
        for (int i = 0; i < view.getChildCount(); i++) {
            view.getChildAt(i).setSelected(i == index);
        }
    }

    public View getView() {
        return view;
    }
}
