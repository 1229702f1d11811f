package com.quaralia.baidumap.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.PluginAction;
import com.quaralia.plugin.PluginProvider;
import com.quaralia.plugin.application.BaseApplicationLogic;
import com.quaralia.plugin.manager.PluginManager;

import java.util.Map;

/**
 * Stand-in for the map and location plug-in "baidumap" that another program supplies; on the class
 * path of the tests and the start only, found at start like a module. baidumap.provider.location
 * openMap starts its picker for the caller's result (requestcode); the picker answers the position
 * the start or a test set with {@link #setPosition}, as the device would locate it, as
 * resultData {"locations":[{"address","name"}]}, and is cancelled while no position is known.
 */
public class ApplicationLogic extends BaseApplicationLogic {

    private static String address = "";
    private static String name = "";

    /** Where the device is: the address and the name of the place. */
    public static void setPosition(String address, String name) {
        ApplicationLogic.address = address;
        ApplicationLogic.name = name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PluginManager.getInstance().register("baidumap", "provider", new PluginProvider() {
            @Override
            protected void initActions() {
                addAction("location", new PluginAction() {
                    @Override
                    public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback) {
                        if (!checkParams(params, callback)) {
                            return;
                        }
                        if (!"openMap".equals(params.get("method")) || !(context instanceof Activity)) {
                            paramsError(callback);
                            return;
                        }
                        Intent intent = new Intent(context, PickerActivity.class);
                        intent.putExtra("PAGE_TITLE", params.get("PAGE_TITLE"));
                        ((Activity) context).startActivityForResult(intent, Integer.parseInt(params.get("requestcode")));
                        if (callback != null) {
                            callback.onSuccess(new JsonObject());
                        }
                    }
                });
            }
        });
    }

    /** The map picker: answers the device's position at once. */
    public static class PickerActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (TextUtils.isEmpty(address)) {
                setResult(RESULT_CANCELED);
            } else {
                JsonObject place = new JsonObject();
                place.addProperty("address", address);
                place.addProperty("name", name);
                JsonArray locations = new JsonArray();
                locations.add(place);
                JsonObject result = new JsonObject();
                result.add("locations", locations);
                setResult(RESULT_OK, new Intent().putExtra("resultData", result.toString()));
            }
            finish();
        }
    }
}
