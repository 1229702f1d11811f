/*
 * A form backend: fetch and submit report through raw ResponseCallbacks, postJson through a
 * JsonObject-typed one, and two getters return the full and selected string-map items.
 */
package com.quaralia.app.contract;

import com.quaralia.core.net.ResponseCallback;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

public interface FormSubmitter {
    void fetch(ResponseCallback cb);
    List<Map<String, String>> getItems();
    void submit(int field, ResponseCallback cb);
    void postJson(int type, Map<String, String> params, ResponseCallback<JsonObject> cb);
    List<Map<String, String>> getSelectedItems();
}
