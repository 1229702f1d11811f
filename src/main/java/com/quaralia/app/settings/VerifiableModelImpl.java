package com.quaralia.app.settings;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaralia.app.contract.VerifiableFormModel;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.plugin.manager.PluginManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's profile for the personal info page, through the contact plug-in: load
 * refreshes the cached user (getUserInfo) and takes its fields as the params, loadInfo reads the
 * profile fields (getPersonalDetailInfo) and verify uploads a new avatar file (updatePersonalPhoto).
 */
public class VerifiableModelImpl implements VerifiableFormModel {
    private static final String PROVIDER = "contact.provider.serverOperation";

    private final Context context;
    private Map<String, String> params;

    public VerifiableModelImpl(Context context) {
        this.context = context;
    }

    /** Reads the profile; its plain fields become the params. */
    @Override
    public void loadInfo(final ResponseCallback<JsonObject> cb) {
        Map<String, String> request = new HashMap<>();
        request.put("method", "getPersonalDetailInfo");
        PluginManager.getInstance().invoke(context, PROVIDER, request, new ForwardingCallback(cb) {
            @Override
            public void onSuccess(JsonObject data) {
                if (data != null) {
                    Map<String, String> map = new HashMap<>();
                    for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
                        if (entry.getValue().isJsonPrimitive()) {
                            map.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                    params = map;
                }
                succeed(data);
            }
        });
    }

    /** Refreshes the cached user info of the signed-in user. */
    @Override
    public void load(final ResponseCallback<JsonObject> cb) {
        Map<String, String> request = new HashMap<>();
        request.put("method", "getUserInfo");
        PluginManager.getInstance().invoke(context, PROVIDER, request, new ForwardingCallback(cb) {
            @Override
            public void onSuccess(JsonObject data) {
                if (data != null) {
                    // The answer's plain fields are merged into the cached user, keeping the rest,
                    // and become the params, as loadInfo's do.
                    JSONObject user = AppConfig.getInstance().getUserInfo();
                    Map<String, String> map = new HashMap<>();
                    try {
                        for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
                            if (entry.getValue().isJsonPrimitive()) {
                                user.put(entry.getKey(), entry.getValue().getAsString());
                                map.put(entry.getKey(), entry.getValue().getAsString());
                            }
                        }
                    } catch (JSONException e) {
                        // a null key cannot occur in a parsed object
                    }
                    params = map;
                    AppConfig.getInstance().setUserInfo(user.toString());
                }
                succeed(data);
            }
        });
    }

    /** Uploads the image file at path as the new avatar; its extension gives the content type. */
    @SuppressWarnings("unchecked")
    @Override
    public void verify(String path, ResponseCallback cb) {
        Map<String, String> request = new HashMap<>();
        request.put("method", "updatePersonalPhoto");
        request.put("picpath", path);
        int dot = path == null ? -1 : path.lastIndexOf('.');
        request.put("piccontenttype", dot < 0 ? "jpg" : path.substring(dot + 1).toLowerCase());
        PluginManager.getInstance().invoke(context, PROVIDER, request, cb);
    }

    @Override
    public void reset() {
        params = null;
    }

    @Override
    public boolean isEnabled() {
        return params != null;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public String getUrl() {
        return params == null ? null : params.get("photourl");
    }

    @Override
    public String getName() {
        return params == null ? null : params.get("displayname");
    }

    @Override
    public List<Map<String, String>> getItems() {
        return new ArrayList<>();
    }

    @Override
    public String getCode() {
        return params == null ? null : params.get("sequenceid");
    }
}
