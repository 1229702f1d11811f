/*
 * A loader set up with a Context whose download reports through a raw ResponseCallback, with
 * isReady and getPath read synchronously.
 */
package com.quaralia.app.contract;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback;

public interface FileLoader {
    void init(Context context);
    String getPath();
    void download(Context context, ResponseCallback cb);
    boolean isReady();
}
