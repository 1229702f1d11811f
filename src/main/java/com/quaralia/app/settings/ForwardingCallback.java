package com.quaralia.app.settings;

import com.google.gson.JsonObject;
import com.quaralia.core.net.ResponseCallback;

/**
 * A settings model's callback for a plug-in call: the model handles the answer and passes its
 * result on with {@link #succeed}; failures go on to the caller's callback as they came.
 */
abstract class ForwardingCallback implements ResponseCallback<JsonObject> {

    private final ResponseCallback cb;

    ForwardingCallback(ResponseCallback cb) {
        this.cb = cb;
    }

    /** Hands the model's result to the caller's callback, when there is one. */
    @SuppressWarnings("unchecked")
    void succeed(Object result) {
        if (cb != null) {
            cb.onSuccess(result);
        }
    }

    @Override
    public void onFailure(int code, String message, JsonObject data) {
        if (cb != null) {
            cb.onFailure(code, message, data);
        }
    }
}
