/*
 * Extends BaseControl with visibility and loading flags, refresh, event binding, release, init and
 * an activity-result hook taking a request code and an Intent.
 */
package com.quaralia.app.contract;

import android.content.Intent;

import com.quaralia.ui.baseactivity.control.BaseControl;

public interface SettingsView extends BaseControl {
    void setVisible(boolean visible);
    void refresh();
    void bindEvents();
    void onActivityResult(int requestCode, Intent data);
    void release();
    void init();
    void setLoading(boolean loading);
}
