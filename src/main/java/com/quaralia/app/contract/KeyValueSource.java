/*
 * Fetches an item by id through a raw ResponseCallback, and exposes key and value strings
 * synchronously.
 */
package com.quaralia.app.contract;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback;

public interface KeyValueSource {
    String getKey();

    void fetchItem(Context context, String id, ResponseCallback cb);

    String getValue();
}
