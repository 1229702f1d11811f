/*
 * Reacts to phone call-state changes by starting PhoneService. When a call rings, it asks the
 * contact plugin for the first contact that matches the caller's number. If one is found, it
 * starts the service with that contact's name, unit and the ringing state. When the line goes
 * idle, it starts the service with only the idle state. Other states do nothing.
 */
package com.quaralia.app.presenter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quaralia.app.service.PhoneService;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.manager.PluginManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneCallListener extends PhoneStateListener {

    /**
     * Used both for the plugin call and to start PhoneService.
     */
    private Context context;

    public PhoneCallListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, final String phoneNumber) {
        super.onCallStateChanged(state, phoneNumber);
        try {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                // Null, empty or short numbers are ignored. For example, "12345" has 5 characters
                // and returns here, while an 11-digit number goes on to the lookup.
                if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() < 11) {
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("method", "searchContactsWithKeyword");
                params.put("keyword", phoneNumber);
                // Asks for page 1 with a page size of 1, so only the best single match is
                // requested.
                params.put("currentpageindex", "1");
                params.put("pagesize", "1");

                PluginManager.getInstance().invoke(context, "contact.provider.localOperation", params, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject result) {
                        Gson gson = new Gson();
                        List<Map<String, String>> list = gson.fromJson(result.getAsJsonArray("infolist"),
                                new TypeToken<List<Map<String, String>>>() {
                                }.getType());
                        String info = "";
                        if (list != null && !list.isEmpty()) {
                            // The first entry gives displayname, a newline, then ouname. Because
                            // the newline is always there, info is non-empty whenever the list has
                            // an entry, even if both fields are null.
                            info = list.get(0).get("displayname") + "\n" + list.get(0).get("ouname");
                        }
                        // Only an empty or null result list leaves info empty, and in that case
                        // the service is not started.
                        if (!TextUtils.isEmpty(info)) {
                            Intent intent = new Intent(context, PhoneService.class);
                            intent.putExtra("info", info);
                            intent.putExtra("phoneState", TelephonyManager.CALL_STATE_RINGING);
                            context.startService(intent);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject data) {
                    }
                });

            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                Intent intent = new Intent(context, PhoneService.class);
                // The idle case always starts the service, whether or not a ringing lookup found a
                // contact.
                intent.putExtra("phoneState", TelephonyManager.CALL_STATE_IDLE);
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
