package com.quaralia.plugin;

import android.content.Context;

import com.google.gson.JsonObject;
import com.quaralia.core.net.ResponseCallback;

import java.util.Map;

/**
 * A plug-in action that may also be started on behalf of a caller object (a Fragment or an
 * Activity that should receive the result of a page it opens).
 */
public abstract class BasePlugin extends PluginAction {

    /**
     * Runs the action for the given caller. Actions that do nothing special for a caller run as
     * {@link #invoke}.
     */
    public void invokeWithCaller(Context context, Map<String, String> params, Object caller, ResponseCallback<JsonObject> callback) {
        invoke(context, params, callback);
    }
}
