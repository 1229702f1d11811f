/*
 * Navigates to a URL string and handles reset, clear, save and message hooks.
 */
package com.quaralia.app.contract;

public interface NavigationView {
    void navigate(String url);
    void reset();
    void clear();
    void onSave();
    void setMessage(String message);
}
