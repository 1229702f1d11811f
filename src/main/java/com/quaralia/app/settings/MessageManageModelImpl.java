/*
 * Reads and changes one message category's settings, the category id taken from the launching
 * intent's typeid extra. Every action goes through call, which sends method and typeid, plus one
 * key when given, to the message plug-in's local or server operation, and on success updates the
 * cached isTop and isEnable flags the getters return. Until a load or set succeeds those flags
 * read 0 and 1.
 */
package com.quaralia.app.settings;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.quaralia.app.contract.ServiceApi;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.manager.PluginManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of one message category (extra "typeid") through the message plug-in.
 */
public class MessageManageModelImpl implements ServiceApi {
    private final Context context;
    private final String typeId;
    private int isTop;
    /**
     * Starts at 1, which the no-disturb mapping below treats as no-disturb off.
     */
    private int isEnable = 1;

    public MessageManageModelImpl(Context context, Intent intent) {
        this.context = context;
        this.typeId = intent.getStringExtra("typeid");
    }

    @Override
    public void loadCachedFlags(ResponseCallback cb) {
        call("localOperation", "getMsgWithTypeid", null, null, cb);
    }

    @Override
    public void loadServerFlags(ResponseCallback cb) {
        call("serverOperation", "getEnableAndTop", null, null, cb);
    }

    @Override
    public int getIsTop() {
        return isTop;
    }

    @Override
    public int getIsEnable() {
        return isEnable;
    }

    @Override
    public void setTop(boolean top, ResponseCallback cb) {
        call("serverOperation", "setMsgTop", "istop", top ? "1" : "0", cb);
    }

    @Override
    public void setNoDisturb(Boolean noDisturb, ResponseCallback cb) {
        // Inverted: no-disturb true sends 0 and false or null sends 1, and that value becomes
        // isEnable.
        call("serverOperation", "setMsgNoDisturb", "isnodisturb", Boolean.TRUE.equals(noDisturb) ? "0" : "1", cb);
    }

    @Override
    public void markAllRead(ResponseCallback cb) {
        call("serverOperation", "setStatusByTypeid", "status", "1", cb);
    }

    @Override
    public void clearHistory(ResponseCallback cb) {
        // Sent with no key, so an answer holding istop and isenable also updates the flags.
        call("serverOperation", "deleteMsgByTypeId", null, null, cb);
    }

    /**
     * Calls one method for this category; a sent istop/isnodisturb, or the istop/isenable of the
     * answer, becomes the flag once the call succeeds.
     */
    private void call(String action, String method, final String key, final String value, final ResponseCallback cb) {
        Map<String, String> params = new HashMap<>();
        params.put("method", method);
        params.put("typeid", typeId);
        if (key != null) {
            params.put(key, value);
        }
        PluginManager.getInstance().invoke(context, "message.provider." + action, params, new ForwardingCallback(cb) {
            @Override
            public void onSuccess(JsonObject data) {
                if ("istop".equals(key)) {
                    // The sent "1" or "0" is parsed back, so the flag changes only after the
                    // server has accepted it; a failure leaves both flags as they were.
                    isTop = Integer.parseInt(value);
                } else if ("isnodisturb".equals(key)) {
                    isEnable = Integer.parseInt(value);
                } else if (key == null && data != null && data.has("istop") && data.has("isenable")) {
                    isTop = data.get("istop").getAsInt();
                    isEnable = data.get("isenable").getAsInt();
                }
                succeed(data);
            }
        });
    }
}
