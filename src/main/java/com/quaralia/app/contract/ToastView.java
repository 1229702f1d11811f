/*
 * Extends BaseControl with init and showing one message string.
 */
package com.quaralia.app.contract;

import com.quaralia.ui.baseactivity.control.BaseControl;

public interface ToastView extends BaseControl {
    void init();
    void showMessage(String message);
}
