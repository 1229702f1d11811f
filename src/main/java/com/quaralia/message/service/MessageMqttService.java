/*
 * Bridges MQTT pushes into the app. register connects the client that MessageManager currently
 * holds and keeps it in current, disconnecting any previous client that differs. Each delivered
 * message goes to onPush, which first posts MessageEvent 4099 and then decides whether to show a
 * notification. unregister disconnects and also clears MessageManager's client, and both entry
 * points lock the class so they never interleave.
 */
package com.quaralia.message.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.core.device.NotificationHelper;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.message.bean.MessageBean;
import com.quaralia.message.cache.MessageDao;
import com.quaralia.message.cache.MessageDbHelper;
import com.quaralia.message.config.MessageManager;
import com.quaralia.mqttshell.MqttShellClient;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * MQTT message push: connects the user's MqttShellClient from MessageManager; each pushed message
 * is posted as MessageEvent 4099 {topic, message} (the message list reloads) and shown as a
 * notification unless the user or the message type has turned notifications off.
 */
public class MessageMqttService {
    private static final String TAG = "MessageMqttService";
    private static final int NOTIFICATION_ID = 4099;
    private static MqttShellClient current;

    /** Connects push for the logged-in user; does nothing when push is not configured. */
    public static synchronized void register(Context context) {
        final Context appContext = context.getApplicationContext();
        MqttShellClient client = MessageManager.getInstance().getMqttClient();
        // Calling register again with the same client reaches connect, which returns at once while
        // that client's connection is open or under way.
        if (current != null && current != client) {
            current.disconnect();
        }
        current = client;
        if (client == null) {
            return;
        }
        try {
            // The listener holds the application context, not the caller's, because the client
            // keeps the listener beyond this call.
            client.connect(new MqttShellClient.Listener() {
                @Override
                public void onMessage(String topic, String payload) {
                    onPush(appContext, topic, payload);
                }
            });
        } catch (Exception e) {
            // A failed connect is only logged. current still points at the client, so unregister
            // can still disconnect it.
            Log.w(TAG, "mqtt connect failed", e);
        }
    }

    public static synchronized void unregister(Context context) {
        if (current != null) {
            current.disconnect();
            current = null;
        }
        MessageManager.getInstance().setMqttClient(null);
    }

    static void onPush(Context context, String topic, String payload) {
        Map<String, Object> data = new HashMap<>();
        data.put("topic", topic);
        data.put("message", payload);
        // Posted before any filtering, so the list reloads even for a muted type or a non-JSON
        // payload.
        EventBus.getDefault().post(new MessageEvent(4099, data));

        JsonObject json = null;
        try {
            json = new JsonParser().parse(payload).getAsJsonObject();
        } catch (Exception e) {
            // not JSON: the text itself is shown
        }
        String typeId = text(json, "typeid");
        // The type lookup is skipped when MessageDbHelper.getInstance() returns null, and the
        // notification is then shown.
        if (!TextUtils.isEmpty(typeId) && MessageDbHelper.getInstance() != null) {
            MessageBean cached = MessageDao.queryByTypeId(typeId);
            if (cached != null && cached.isenable == 0) {
                return;
            }
        }
        String title = text(json, "title");
        if (TextUtils.isEmpty(title)) {
            title = text(json, "typename");
        }
        // The title falls back from title to typename to the app label. A non-JSON payload is
        // shown whole, while JSON without a content field gives null content.
        String content = json == null ? payload : text(json, "content");
        NotificationHelper helper = new NotificationHelper(context);
        helper.setTitle(TextUtils.isEmpty(title) ? context.getApplicationInfo().loadLabel(context.getPackageManager()).toString() : title);
        helper.setContent(content);
        helper.show(NOTIFICATION_ID, AppConfig.getSetting(context));
    }

    private static String text(JsonObject json, String key) {
        // Objects, arrays, JSON null and missing keys yield null, while a number or boolean is
        // returned as its text.
        return json != null && json.has(key) && json.get(key).isJsonPrimitive() ? json.get(key).getAsString() : null;
    }
}
