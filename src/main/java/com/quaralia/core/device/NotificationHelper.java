/*
 * Posts one status-bar notification from values set beforehand. Callers set the title, content,
 * ticker and optional intent, then call show with an id and a notice mode string. The builder and
 * notification manager are created once in the constructor and reused, so defaults, channel and
 * fields set by one show call remain for later calls on the same instance. On Android O and later,
 * each id and mode pair gets its own channel.
 */
package com.quaralia.core.device;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.quaralia.core.util.common.AppInfoUtils;
import com.quaralia.core.util.reflect.ResManager;

/**
 * 通知栏显示消息
 *
 */
public class NotificationHelper {

    private Context context;
    /**
     * Lives as long as the helper, and each show call changes it further before building.
     */
    private NotificationCompat.Builder builder;
    private NotificationManager notificationManager;

    /**
     * Target for a tap on the notification. If it is null when show runs, it is replaced by the
     * app's launch intent, and that replacement stays in the field.
     */
    private Intent intent;
    private String content;
    private String title;
    /**
     * No setter changes this, so notifications are cleared when tapped.
     */
    private boolean autoCancel = true;
    private String ticker;

    public NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(context);
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTicker2(String ticker2) {
        this.ticker = ticker2;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * notice chooses the alert: -1 posts nothing, 0 adds no defaults, 1 adds sound, 2 adds
     * vibration, and any other value, null included, adds all defaults. id serves as both the
     * notification id and the PendingIntent request code.
     */
    public void show(int id, String notice) {
        if ("-1".equals(notice)) {
            return;
        }
        if (!"0".equals(notice)) {
            if ("1".equals(notice)) {
                builder.setDefaults(Notification.DEFAULT_SOUND);//设置声音
            } else if ("2".equals(notice)) {
                builder.setDefaults(Notification.DEFAULT_VIBRATE);//设置震动
            } else {
                builder.setDefaults(Notification.DEFAULT_ALL);//设置全部
            }
        }
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        builder.setSmallIcon(ResManager.getMipmapInt("ic_launcher"));
        if (intent == null) {
            intent = AppInfoUtils.getLaunchIntent(context);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel follows the setting ("0" silent, "1" sound, "2" vibration, else both);
            // a channel keeps its first settings, so each setting has its own channel.
            String channelId = id + "_" + notice;
            // Silent mode 0 gets low importance, which posts without sound; every other mode uses
            // default importance.
            NotificationChannel mChannel = new NotificationChannel(channelId, "NotificationFromUtil", "0".equals(notice) ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_DEFAULT);
            if ("0".equals(notice) || "2".equals(notice)) {
                mChannel.setSound(null, null);
            }
            // Vibration stays on for mode 2 and for every value that falls into the all-defaults
            // case.
            mChannel.enableVibration(!"0".equals(notice) && !"1".equals(notice));
            notificationManager.createNotificationChannel(mChannel);
            builder.setChannelId(channelId).build();
        }
        // With request code id and FLAG_UPDATE_CURRENT, a later show with the same id replaces the
        // extras of the existing pending intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (TextUtils.isEmpty(ticker)) {
            // The default ticker is written back into the field, so later calls keep it until
            // setTicker2 sets another.
            ticker = "您收到了一条新消息";
        }

        builder.setContentTitle(title)
                .setContentText(content)
                .setTicker(ticker)
                .setAutoCancel(autoCancel)
                .setContentIntent(contentIntent);

        // Posting with an id that is already shown updates that notification in place.
        notificationManager.notify(id, builder.build());
    }

}
