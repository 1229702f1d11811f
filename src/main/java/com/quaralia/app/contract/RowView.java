/*
 * Extends BaseControl to set a title, add rows into a given LinearLayout either as one label-value
 * pair or from a string map, and clear rows.
 */
package com.quaralia.app.contract;

import android.widget.LinearLayout;

import com.quaralia.ui.baseactivity.control.BaseControl;

import java.util.Map;

public interface RowView extends BaseControl {
    void setTitle(String title);
    void addRow(LinearLayout container, String label, String value);
    void addMapRow(LinearLayout container, Map<String, String> row);
    void clearRows();
    void init();
}
