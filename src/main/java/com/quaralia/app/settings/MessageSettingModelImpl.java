package com.quaralia.app.settings;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaralia.app.contract.OrderSource;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.manager.PluginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Message categories for the notification settings, through the message plug-in: refresh reads
 * them (getAllMsgType), submitOrder sets one category's "isenable" (setMsgNoDisturb).
 */
public class MessageSettingModelImpl implements OrderSource {
    private static final String PROVIDER = "message.provider.serverOperation";

    private final Context context;
    /** Kept as one instance: the screen's adapter holds it and is only notified of changes. */
    private final List<Map<String, Object>> items = new ArrayList<>();

    public MessageSettingModelImpl(Context context) {
        this.context = context;
    }

    @Override
    public List<Map<String, Object>> getItems() {
        return items;
    }

    /** Loads the categories; the first list in the answer holds them, one object each. */
    @Override
    public void refresh(final ResponseCallback cb) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getAllMsgType");
        PluginManager.getInstance().invoke(context, PROVIDER, params, new ForwardingCallback(cb) {
            @Override
            public void onSuccess(JsonObject data) {
                items.clear();
                if (data != null) {
                    for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
                        if (entry.getValue().isJsonArray()) {
                            for (JsonElement type : entry.getValue().getAsJsonArray()) {
                                if (type.isJsonObject()) {
                                    Map<String, Object> item = new HashMap<>();
                                    for (Map.Entry<String, JsonElement> field : type.getAsJsonObject().entrySet()) {
                                        if (field.getValue().isJsonPrimitive()) {
                                            item.put(field.getKey(), field.getValue().getAsString());
                                        }
                                    }
                                    items.add(item);
                                }
                            }
                            break;
                        }
                    }
                }
                succeed(items);
            }
        });
    }

    /**
     * Sets no-disturb of the category at position: noDisturb true stores isenable 0, false 1; the
     * item follows once the server has taken it.
     */
    @Override
    public void submitOrder(Boolean noDisturb, int position, final ResponseCallback cb) {
        final Map<String, Object> item = items.get(position);
        final String isEnable = Boolean.TRUE.equals(noDisturb) ? "0" : "1";
        Map<String, String> params = new HashMap<>();
        params.put("method", "setMsgNoDisturb");
        params.put("typeid", String.valueOf(item.get("typeid")));
        params.put("isnodisturb", isEnable);
        PluginManager.getInstance().invoke(context, PROVIDER, params, new ForwardingCallback(cb) {
            @Override
            public void onSuccess(JsonObject data) {
                item.put("isenable", isEnable);
                succeed(data);
            }
        });
    }
}
