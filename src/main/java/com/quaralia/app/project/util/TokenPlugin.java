/*
 * Routes the "serverOperation" plugin call to TokenManager by its "method" parameter, compared
 * without case. Any unknown method is reported through paramsError.
 */
package com.quaralia.app.project.util;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.PluginAction;
import com.google.gson.JsonObject;

import java.util.Map;

public class TokenPlugin extends PluginAction {

    @Override
    public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        // Nothing runs unless checkParams accepts the map.
        if (checkParams(params, callback)) {
            final String method = params.get("method");
            final String loginId = params.get("loginid");
            final String password = params.get("password");
            String autoLogout = params.get("isautologout");
            final String isForce = params.get("isforce");
            if ("getToken".equalsIgnoreCase(method)) {
                // Both values must pass checkNotNull, and && stops at the first one that fails.
                if (checkNotNull(loginId, callback) && checkNotNull(password, callback)) {
                    TokenManager.getInstance().getToken(context, loginId, password, callback);
                }
            } else if ("refreshToken".equalsIgnoreCase(method)) {
                // Auto re-login stays on unless isautologout is exactly "0". An isforce of "1"
                // always refreshes, while any other or missing value refreshes only when the token
                // is expiring.
                boolean autoRelogin = true;
                if (!TextUtils.isEmpty(autoLogout) && TextUtils.equals(autoLogout, "0")) {
                    autoRelogin = false;
                }
                if (TextUtils.equals(isForce, "1")) {
                    TokenManager.getInstance().refreshToken(context, autoRelogin, callback);
                }else{
                    TokenManager.getInstance().refreshTokenIfExpiring(context, autoRelogin, callback);
                }
            } else if ("cancelToken".equalsIgnoreCase(method)) {
                TokenManager.getInstance().cancelToken(context, callback);
            } else if ("refreshAuthCode".equalsIgnoreCase(method)) {
                TokenManager.getInstance().refreshAuthCode(context, callback);
            } else {
                paramsError(callback);
            }
        }
    }
}
