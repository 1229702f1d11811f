package com.quaralia.sso.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.PluginAction;
import com.quaralia.sso.session.SsoManager;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The sso module's serverOperation: the OAuth session of SsoManager, by "method": getToken
 * (password grant), refreshToken (refresh grant, forced when isforce is "1"), checkToken and
 * getConfig.
 */
public class ServerOperation extends PluginAction {

    @Override
    public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        if (!checkParams(params, callback)) {
            return;
        }
        String method = params.get("method");
        boolean autoRelogin = !TextUtils.equals("0", params.get("isautologout"));
        if ("getToken".equalsIgnoreCase(method)) {
            SsoManager.getInstance().login(context, params.get("loginid"), params.get("password"), params.get("encrypttype"), callback);
        } else if ("refreshToken".equalsIgnoreCase(method) && TextUtils.equals("1", params.get("isforce"))) {
            SsoManager.getInstance().requestToken(context, autoRelogin, callback);
        } else if ("refreshToken".equalsIgnoreCase(method)) {
            SsoManager.getInstance().refreshTokenIfNeeded(context, autoRelogin, callback);
        } else if ("checkToken".equalsIgnoreCase(method)) {
            SsoManager.getInstance().sendCheckRequest(context, callback);
        } else if ("getConfig".equalsIgnoreCase(method)) {
            SsoManager.getInstance().fetchConfigData(context, callback);
        } else {
            paramsError(callback);
        }
    }
}
