/*
 * Three boolean setters: loading, auto-refresh and lock-pattern visibility.
 */
package com.quaralia.app.contract;

public interface ToggleView {
    void setLoading(boolean loading);
    void setAutoRefresh(boolean autoRefresh);
    void showLockPattern(boolean visible);
}
