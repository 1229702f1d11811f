/*
 * Extends BaseControl to show one string-map item, select a position, and handle load and retry
 * events.
 */
package com.quaralia.app.contract;

import com.quaralia.ui.baseactivity.control.BaseControl;

import java.util.Map;

public interface ItemView extends BaseControl {
    void init();
    void showItem(Map<String, String> item);
    void selectPosition(int position);
    void onLoad();
    void onRetry();
}
