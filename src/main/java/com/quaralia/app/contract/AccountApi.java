/*
 * Declares the account contract: login, logout and submitForm report through JsonObject-typed
 * ResponseCallbacks, register through a raw one, and init, getToken and clearSession work
 * synchronously.
 */
package com.quaralia.app.contract;

import android.content.Context;

import com.google.gson.JsonObject;
import com.quaralia.core.net.ResponseCallback;

import java.util.Map;

public interface AccountApi {
    void init();

    void login(Context context, String account, String password, ResponseCallback<JsonObject> cb);

    String getToken();

    void logout(Context context, ResponseCallback<JsonObject> cb);

    void register(Context context, String account, String password, String verifyCode, ResponseCallback cb);

    void clearSession();

    void submitForm(Context context, String actionId, String phone, Map<String, String> data, ResponseCallback<JsonObject> cb);
}
