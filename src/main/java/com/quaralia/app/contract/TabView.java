/*
 * Extends BaseControl with tab selection and index, refresh and retry, a hasMore check, percent
 * progress, success display, init and selection clearing.
 */
package com.quaralia.app.contract;

import com.quaralia.ui.baseactivity.control.BaseControl;

public interface TabView extends BaseControl {
    void onRetry();
    boolean hasMore();
    void selectTab(int position);
    void refresh();
    void showProgress(int percent);
    void showSuccess();
    void setIndex(int index);
    void init();
    void clearSelection();
}
