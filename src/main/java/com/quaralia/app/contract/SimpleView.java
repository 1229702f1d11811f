package com.quaralia.app.contract;

import com.quaralia.ui.baseactivity.control.BaseControl;

/**
 * Adds only the teardown, onDestroy; start comes from BaseControl.
 */
public interface SimpleView extends BaseControl {
    void onDestroy();
}
