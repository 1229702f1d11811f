/*
 * Extends BaseControl with init, clear and mark-read actions, and boxed Boolean setters for
 * no-disturb and top.
 */
package com.quaralia.app.contract;

import com.quaralia.ui.baseactivity.control.BaseControl;

public interface ToggleStateView extends BaseControl {
    void init();

    void clearHistory();

    void markAllRead();

    void setNoDisturb(Boolean noDisturb);

    void setTop(Boolean top);
}
