package com.quaralia.app.contract;

import com.quaralia.ui.baseactivity.control.BaseControl;

/**
 * Adds only init; everything else comes from BaseControl.
 */
public interface SimpleView extends BaseControl {
    void init();
}
