/*
 * Implements the account contract by sending each operation either to a plugin through
 * PluginManager or, for registration, to a platform HTTP call wrapped in SimpleRequest. The
 * constructor picks an IM plugin once and caches the login id from AppConfig's user info. login
 * uses that cached IM choice, while logout, submitForm and clearSession check plugin flags at call
 * time. When the needed plugin or call is missing, login, logout, register and submitForm report
 * success with a null body, so callers must accept null results. init clears the stored user and
 * login data and blanks the id that getToken returns.
 */
package com.quaralia.app.settings;

import android.content.Context;

import com.quaralia.app.api.PlatformApi;
import com.quaralia.app.contract.AccountApi;
import com.quaralia.app.data.CacheHelper;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.plugin.manager.PluginManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import okhttp3.ResponseBody;
import retrofit2.Call;

import java.util.HashMap;
import java.util.Map;

/**
 * desc 登录页Model层
 */
public class LoginModelImpl implements AccountApi {
    /**
     * Stays null when neither IM plugin is enabled, which turns login into an immediate null
     * success.
     */
    private String imType;
    /**
     * Read once in the constructor; init sets it to an empty string, and nothing here reloads it.
     */
    private String loginId;

    public LoginModelImpl() {
        this.loginId = AppConfig.getInstance().getUserInfo().optString("loginid");
        // qim is checked first, so when both plugins are enabled qim is used.
        if (AppConfig.getInstance().isPluginEnabled("qim"))
            this.imType = "qim";
        else if (AppConfig.getInstance().isPluginEnabled("ccim"))
            this.imType = "ccim";
    }

    @Override
    public void login(Context context, final String username, String password, final ResponseCallback<JsonObject> callback) {
        if (this.imType != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("method", "login");
            params.put("loginid", username);
            params.put("password", password);

            // The username is sent under the loginid key, and the caller's callback is handed
            // straight to the plugin, so the plugin's result reaches the caller unchanged.
            PluginManager.getInstance().invoke(context, imType, "provider", "serverOperation", params, callback);
        } else if (callback != null) {
            callback.onSuccess(null);
        }
    }

    @Override
    public void logout(Context context, final ResponseCallback<JsonObject> callback) {
        if (AppConfig.getInstance().isPluginEnabled("contact")) {
            // 获取最新的用户信息
            HashMap<String, String> params = new HashMap<>();
            params.put("method", "getUserInfo");

            // Asks the contact plugin for getUserInfo, addressed by one dotted target string
            // instead of the three-part form used by login; the plugin answers the caller's
            // callback directly.
            PluginManager.getInstance().invoke(context, "contact.provider.serverOperation", params, callback);
        } else if (callback != null) {
            callback.onSuccess(null);
        }

    }

    @Override
    public void init() {
        // After this, getToken returns an empty string for the life of this instance.
        AppConfig.getInstance().setUserInfo(null);
        AppConfig.getInstance().clearLoginInfo();

        this.loginId = "";
    }

    @Override
    public void register(Context context, String loginName, String userGuid, String displayName, final ResponseCallback callback) {
        // A null call from PlatformApi is treated as success with a null result, and nothing is
        // sent.
        Call<ResponseBody> loginCall = PlatformApi.checkUser(loginName, userGuid, displayName);
        if (loginCall == null) {
            if (callback != null)
                callback.onSuccess(null);
        } else {
            // Automatic token refresh is switched off for this request before it is sent.
            new SimpleRequest(context, loginCall, new ResponseCallback<JsonObject>() {
                @Override
                public void onFailure(int errorCode, String errorMsg, JsonObject object) {
                    if (callback != null)
                        callback.onFailure(errorCode, errorMsg, object);
                }

                @Override
                public void onSuccess(JsonObject jo) {
                    if (callback != null) {
                        // Reads code and desc without checking for them, so the response is
                        // expected to carry both.
                        int serverCode = jo.get("code").getAsInt();
                        String serverDesc = jo.get("desc").getAsString();
                        String newVersion = "0";

                        // Only a primitive version is taken; otherwise "0" is stored, so every
                        // successful response overwrites the stored platform version.
                        if (jo.has("version") && jo.get("version") instanceof JsonPrimitive) {
                            // 服务端平台版本号
                            newVersion = jo.get("version").getAsString();
                        }

                        AppConfig.getInstance().setPlatformVersion(newVersion);
                        AppConfig.setConfigValue("key_PlatformVersion", newVersion);

                        // These three server codes become failures that carry the whole response;
                        // any other code is passed on as success.
                        if (serverCode == 1001 || serverCode == 1002 || serverCode == 1003) {
                            callback.onFailure(serverCode, serverDesc, jo);
                        } else {
                            callback.onSuccess(jo);
                        }
                    }
                }
            }).setAutoRefreshToken(false).call();
        }
    }

    @Override
    public String getToken() {
        return loginId;
    }

    // region 以下包含可选功能的方法
    @Override
    public void submitForm(Context context, String loginId, String password, Map<String, String> customForm, ResponseCallback<JsonObject> callback) {

        if (AppConfig.getInstance().isPluginEnabled("sso")) {
            HashMap<String, String> params = new HashMap<>();
            if (customForm != null)
                params.putAll(customForm);

            // These keys are written after customForm is copied in, so they overwrite custom
            // entries of the same name.
            params.put("loginid", loginId);
            params.put("password", password);
            params.put("method", "getToken");

            PluginManager.getInstance().invoke(context, "sso.provider.serverOperation", params, callback);
        } else if (callback != null) {
            callback.onSuccess(null);
        }

    }

    @Override
    public void clearSession() {

        // The cache is cleared whether or not the message plugin exists; the disconnect request
        // uses the application context and no callback, so its result is not observed.
        CacheHelper.clear();

        if (AppConfig.getInstance().isPluginEnabled("message")) {
            Map<String, String> params = new HashMap<>();
            params.put("method", "disconnectDb");

            PluginManager.getInstance().invoke(AppContext.getContext(), "message.provider.localOperation", params, null);
        }
    }
    // endregion

}
