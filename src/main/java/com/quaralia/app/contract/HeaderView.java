/*
 * Extends BaseControl for a header whose bindHeader takes a DrawableText title, an arrow
 * ImageView, a body TextView and a LinearLayout; isExpanded reports state and addFooter takes a
 * container.
 */
package com.quaralia.app.contract;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.ui.baseactivity.control.BaseControl;
import com.quaralia.ui.widget.DrawableText;

public interface HeaderView extends BaseControl {
    void init();
    void bindHeader(DrawableText titleView, ImageView arrowView, TextView bodyView, LinearLayout bodyContainer);
    boolean isExpanded();
    void addFooter(LinearLayout container);
}
