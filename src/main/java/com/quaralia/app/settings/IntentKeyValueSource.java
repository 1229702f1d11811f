package com.quaralia.app.settings;

import android.content.Context;
import android.content.Intent;

import com.quaralia.app.contract.KeyValueSource;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.manager.PluginManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The personal field being edited, read from the launching intent's "key" and "text" extras;
 * fetchItem saves a new value for it through the contact plugin (editPersonalInfo).
 */
public class IntentKeyValueSource implements KeyValueSource {
    private final String key;
    private final String value;

    public IntentKeyValueSource(Intent intent) {
        String k = intent.getStringExtra("key");
        String v = intent.getStringExtra("text");
        key = k == null ? "" : k;
        value = v == null ? "" : v;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }

    /**
     * Sends the new value of this key to the server; the callback gets the plugin's answer.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void fetchItem(Context context, String id, ResponseCallback cb) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "editPersonalInfo");
        params.put("key", key);
        params.put("value", id);
        PluginManager.getInstance().invoke(context, "contact.provider.serverOperation", params, cb);
    }
}
