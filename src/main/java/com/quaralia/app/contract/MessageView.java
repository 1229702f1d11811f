package com.quaralia.app.contract;

public interface MessageView {
    void refresh();
    /** Start-up failed: show message in a blocking alert, then close. */
    void onInitFailed(String message);
    /** Open the start-up jump page at this URL. */
    void showMessage(String message);
    void clear();
}
