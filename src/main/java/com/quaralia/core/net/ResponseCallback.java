package com.quaralia.core.net;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;

/**
 * Answer of a network request or a plug-in call: the data on success, or a code, a message and
 * the server's whole answer (when there is one) on failure.
 */
public interface ResponseCallback<T> {

    /**
     * The request succeeded; data is the platform's inner answer (may be null).
     */
    void onSuccess(T data);

    /**
     * The request failed: code is the HTTP or platform status code (-1 when nothing came back),
     * message a text to show, data the answer as it came when there was one.
     */
    void onFailure(int code, @Nullable String message, @Nullable JsonObject data);
}
