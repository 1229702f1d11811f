package com.quaralia.app.contract;

import com.quaralia.ui.baseactivity.control.BaseControl;

public interface ToggleStateView extends BaseControl {
    void init();

    void reloadPage();

    void hideLoading();

    /**
     * These are boxed Boolean parameters, so callers may pass null to both setters.
     */
    void setToggle(Boolean checked);

    void setChecked(Boolean checked);
}
