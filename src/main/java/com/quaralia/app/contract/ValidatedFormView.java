package com.quaralia.app.contract;

import com.quaralia.ui.baseactivity.control.BaseControl;

import java.util.Map;

public interface ValidatedFormView extends BaseControl {
    void init();
    boolean isRequesting();
    void submit(String action, String cardId, Map<String, String> item);
    /**
     * Returns the result synchronously, with no callback.
     */
    boolean validate(String input);

    /** Releases what the presenter holds; called from the page's onDestroy. */
    void onDestroy();
}
