/*
 * Extends BaseControl with position-based tab selection and removal, an editable flag, an int
 * badge count, refresh, empty and loading states, and registration for a MessageEvent.
 */
package com.quaralia.app.contract;

import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.ui.baseactivity.control.BaseControl;

public interface MainPageView extends BaseControl {
    void onTabSelected(int position);
    void setEditable(boolean editable);
    void removeItem(int position);
    void onRefresh();
    void init();
    void setPosition(int position);
    void updateBadge(int count);
    void showEmpty();
    void registerReceiver(MessageEvent event);
    void hideLoading();
}
