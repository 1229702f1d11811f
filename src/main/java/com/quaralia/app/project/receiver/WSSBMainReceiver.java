/*
 * Switches the main screen's tab when a "mainchangetab" broadcast arrives, such as the one
 * WSSBEJSAPI.changeMainTab sends with an "index" extra. The context it is delivered with is cast
 * to WSSBMainActivity, so it must be registered on that activity.
 */
package com.quaralia.app.project.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quaralia.app.project.view.WSSBMainActivity;

public class WSSBMainReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("mainchangetab")) {
            try {
                String indexStr = intent.getStringExtra("index");
                if (indexStr == null || indexStr.isEmpty()) {
                    // A missing or empty extra re-selects the tab that is already current.
                    indexStr = ((WSSBMainActivity) context).currentTabIndex + "";
                }
                // Integer.valueOf throws NumberFormatException on text such as "two"; the catch
                // then re-selects currentTabIndex.
                int index = Integer.valueOf(indexStr);
                ((WSSBMainActivity) context).selectTab(index);
            } catch (Exception e) {
                ((WSSBMainActivity) context).selectTab(((WSSBMainActivity) context).currentTabIndex);
            }
        }
    }
}
