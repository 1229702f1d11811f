/*
 * Declares the same two members as GroupPageView: init, and rendering nested string-map groups
 * into a LinearLayout.
 */
package com.quaralia.app.contract;

import android.widget.LinearLayout;

import com.quaralia.ui.baseactivity.control.BaseControl;

import java.util.List;
import java.util.Map;

public interface GroupRenderView extends BaseControl {
    void init();

    void renderGroups(LinearLayout container, List<List<Map<String, String>>> groups);

}
