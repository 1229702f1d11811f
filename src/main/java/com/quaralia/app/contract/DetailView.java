/*
 * Extends BaseControl to show detail and summary string maps, report progress as a percent and a
 * total, dismiss a dialog, save key-value strings and load data.
 */
package com.quaralia.app.contract;

import com.quaralia.ui.baseactivity.control.BaseControl;

import java.util.Map;

public interface DetailView extends BaseControl {
    void showDetail(Map<String, String> data);
    void showSummary(Map<String, String> summary);
    void onBack();
    void setProgress(int percent, int total);
    void dismissDialog();
    void saveValue(String key, String value);
    void loadData();
}
