/*
 * Extends BaseControl with init and a save taking one message string.
 */
package com.quaralia.app.contract;

import com.quaralia.ui.baseactivity.control.BaseControl;

public interface HintView extends BaseControl {
    void save(String message);
    void init();
}
