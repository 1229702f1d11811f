/*
 * Extends BaseControl with init and rendering of nested string-map groups into a given
 * LinearLayout container.
 */
package com.quaralia.app.contract;

import android.widget.LinearLayout;

import com.quaralia.ui.baseactivity.control.BaseControl;

import java.util.List;
import java.util.Map;

public interface GroupPageView extends BaseControl {
    void init();

    void renderGroups(LinearLayout container, List<List<Map<String, String>>> groups);

}
