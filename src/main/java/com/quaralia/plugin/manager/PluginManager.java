package com.quaralia.plugin.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.PluginAction;
import com.quaralia.plugin.PluginProvider;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registry and dispatcher of the plug-ins. A provider is registered under a plug-in name and a
 * provider name ("ejs", "provider"); a call names the action by the path
 * "plugin.provider.action" (e.g. "ejs.provider.openNewPage") and passes its parameters, with
 * "method" where the action serves several operations. Calls to a plug-in or an action that is
 * not registered fail with {@link #CODE_NOT_FOUND}.
 */
public class PluginManager {

    /** Failure code of a call whose plug-in, provider or action is not registered. */
    public static final int CODE_NOT_FOUND = -2;

    private static volatile PluginManager instance;

    /** Providers by "plugin.provider", in registration order. */
    private final Map<String, PluginProvider> plugins = new LinkedHashMap<>();

    public static PluginManager getInstance() {
        if (instance == null) {
            synchronized (PluginManager.class) {
                if (instance == null) {
                    instance = new PluginManager();
                }
            }
        }
        return instance;
    }

    /** Registers (or replaces) the provider of a plug-in. */
    public void register(String pluginName, String providerName, PluginProvider provider) {
        if (TextUtils.isEmpty(pluginName) || TextUtils.isEmpty(providerName) || provider == null) {
            throw new IllegalArgumentException("plugin name, provider name and provider are required");
        }
        synchronized (plugins) {
            plugins.put(pluginName + "." + providerName, provider);
        }
    }

    /** The registered providers by "plugin.provider" (a read-only copy). */
    public Map<String, PluginProvider> getPlugins() {
        synchronized (plugins) {
            return Collections.unmodifiableMap(new LinkedHashMap<>(plugins));
        }
    }

    /**
     * Calls the action named by the path "plugin.provider.action". A path that does not have
     * these three parts fails as not found.
     */
    public void invoke(Context context, String path, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        String[] parts = path == null ? new String[0] : path.split("\\.");
        if (parts.length != 3) {
            notFound(path, callback);
            return;
        }
        invoke(context, parts[0], parts[1], parts[2], params, callback);
    }

    /** Calls an action of a registered provider; the callback (may be null) gets its answer. */
    public void invoke(Context context, String pluginName, String providerName, String actionName,
                       Map<String, String> params, ResponseCallback<JsonObject> callback) {
        PluginProvider provider;
        synchronized (plugins) {
            provider = plugins.get(pluginName + "." + providerName);
        }
        PluginAction action = provider == null ? null : provider.getAction(actionName);
        if (action == null) {
            notFound(pluginName + "." + providerName + "." + actionName, callback);
            return;
        }
        action.invoke(context, params, callback);
    }

    private static void notFound(String path, ResponseCallback<JsonObject> callback) {
        if (callback != null) {
            callback.onFailure(CODE_NOT_FOUND, "插件未注册: " + path, null);
        }
    }
}
