package com.quaralia.app.contract;

import com.google.gson.JsonObject;
import com.quaralia.core.net.ResponseCallback;

import java.util.List;
import java.util.Map;

/**
 * loadInfo and load report through callbacks typed to Gson JsonObject; the other members take no
 * callback.
 */
public interface FormModel {
    void loadInfo(ResponseCallback<JsonObject> cb);
    void reset();
    boolean isEnabled();
    Map<String, String> getParams();
    String getUrl();
    String getName();
    List<Map<String, String>> getItems();
    String getCode();
    void load(ResponseCallback<JsonObject> cb);
}
