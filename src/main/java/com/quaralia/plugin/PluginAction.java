package com.quaralia.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.quaralia.core.net.ResponseCallback;

import java.util.Map;

/**
 * One action of a plug-in provider, reached as "plugin.provider.action". It answers through the
 * callback (which may be null); the check helpers answer a parameter error and return false.
 */
public abstract class PluginAction {

    /** Code of a parameter error answered to the caller. */
    public static final int CODE_PARAMS_ERROR = -1;

    /** Message of a parameter error answered to the caller. */
    public static final String MSG_PARAMS_ERROR = "参数错误";

    /**
     * Runs the action with the caller's parameters ("method" names the operation for actions that
     * serve several).
     */
    public abstract void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback);

    /** True when params is present; otherwise answers a parameter error. */
    public boolean checkParams(Map<String, String> params, ResponseCallback<JsonObject> callback) {
        if (params == null) {
            paramsError(callback);
            return false;
        }
        return true;
    }

    /** True when value is not null (an empty string passes); otherwise answers a parameter error. */
    public boolean checkNotNull(Object value, ResponseCallback<JsonObject> callback) {
        if (value == null) {
            paramsError(callback);
            return false;
        }
        return true;
    }

    /** True when value is neither null nor empty; otherwise answers a parameter error. */
    public boolean checkNotEmpty(String value, ResponseCallback<JsonObject> callback) {
        if (TextUtils.isEmpty(value)) {
            paramsError(callback);
            return false;
        }
        return true;
    }

    /** Answers a parameter error. */
    public void paramsError(ResponseCallback<JsonObject> callback) {
        if (callback != null) {
            callback.onFailure(CODE_PARAMS_ERROR, MSG_PARAMS_ERROR, null);
        }
    }
}
