package com.quaralia.app.contract;

public interface MessageView {
    void refresh();
    void onInitFailed(String message);
    /**
     * onInitFailed and showMessage both take one string; the contract does not distinguish them.
     */
    void showMessage(String message);
    void clear();
}
