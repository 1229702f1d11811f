/*
 * Holds, in one shared instance, a file url waiting to be sent and the messaging channel chosen at
 * construction. Callers set fileUrl, check it with hasFileUrl, and call sendFile, which finishes
 * every tracked activity and relaunches the main page with the url attached. Clearing the url is a
 * separate call.
 */
package com.quaralia.app.widget.sendto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.AppInfoUtils;

import java.util.List;

public class SendToManager
{
    /**
     * An empty string means nothing is pending; sendFile does not reset it.
     */
    public String fileUrl = "";
    public String channel = "";
    private static volatile SendToManager instance;

    /**
     * The first enabled plugin in the order qim, fastmsg, ccim wins; with none enabled, channel
     * stays empty.
     */
    public SendToManager() {
        if (AppConfig.getInstance().isPluginEnabled("qim")) {
            channel = "qim";
        } else if (AppConfig.getInstance().isPluginEnabled("fastmsg")) {
            channel = "fastmsg";
        } else if (AppConfig.getInstance().isPluginEnabled("ccim")) {
            channel = "ccim";
        }
    }

    /**
     * Double-checked locking on the volatile field creates the instance once, even when several
     * threads make the first call at the same time.
     */
    public static SendToManager getInstance() {
        if (instance == null) {
            synchronized (SendToManager.class) {
                if (instance == null) {
                    instance = new SendToManager();
                }
            }
        }
        return instance;
    }

    public void clearFileUrl(){
        fileUrl = "";
    }

    public Boolean hasFileUrl(){
        return !TextUtils.isEmpty(fileUrl);
    }

    // Closes every open activity and reopens the main page carrying the file url.
    public void sendFile(Context context) {
        // context must be an Activity: after the relaunch it is cast and finished, and that step
        // runs even when building or starting the intent threw.
        List<Activity> activityList = AppContext.getInstance().getActivities();
        for (Activity activity : activityList) {
            activity.finish();
        }

        try {
            Intent intent = AppInfoUtils.getMainIntent(context);
            intent.putExtra("sendto_sendfileurl", fileUrl);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((Activity) context).finish();
    }
}
