/*
 * Holds the main page's state and its start-up calls. The constructor reads whether the page came
 * from login and picks the chat and single-sign-on plug-ins once; the menus and selected index are
 * set by the caller. loginChat and refreshToken go to those plug-ins, and loginPlatform checks the
 * user with the platform server, keeping one Retrofit call and cloning it once executed, and
 * stores the server's platform version before reporting the result.
 */
package com.quaralia.app.settings;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quaralia.app.api.PlatformApi;
import com.quaralia.app.bean.MainPageBean;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.plugin.manager.PluginManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import okhttp3.ResponseBody;
import retrofit2.Call;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * desc 主页面model层
 */

public class MainPageModelImpl implements com.quaralia.app.contract.MainPageModel {
    private List<MainPageBean> menus;
    private int menuIndex;
    private boolean fromLogin;
    /**
     * Each stays null when its plug-in is absent, which loginChat and refreshToken test for.
     */
    private String chatProvider, ssoProvider;
    private boolean firstTime;
    /**
     * Built on the first loginPlatform call and reused afterwards.
     */
    private Call<ResponseBody> loginRequest;//缓存

    /**
     * fromLogin is true only when the extra equals exactly 1.
     */
    public MainPageModelImpl(Intent intent) {
        fromLogin = false;
        firstTime = true;
        menuIndex = 0;

        // A missing intent or extra keeps false; getIntExtra defaults to 0, so an extra of 2 also
        // gives false.
        if (intent != null && intent.hasExtra("fromLogin")) {
            fromLogin = 1 == intent.getIntExtra("fromLogin", 0);
        }

        // Chat preference here is qim, fastmsg, ccim, which differs from the order in
        // MessageListImpl.
        if (AppConfig.getInstance().isPluginEnabled("qim"))
            this.chatProvider = "qim";
        else if (AppConfig.getInstance().isPluginEnabled("fastmsg"))
            chatProvider = "fastmsg";
        else if (AppConfig.getInstance().isPluginEnabled("ccim"))
            chatProvider = "ccim";
        if (AppConfig.getInstance().isPluginEnabled("sso"))
            this.ssoProvider = "sso";
    }

    @Override
    public boolean checkFirstTime() {
        // Returns true only on the first call for this instance.
        if (firstTime) {
            firstTime = false;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public List<MainPageBean> getMenus() {
        return menus;
    }

    @Override
    public void setMenus(List<MainPageBean> menus, int menuIndex) {
        // The list reference is kept as given, so later changes to it by the caller show in
        // getMenus.
        this.menus = menus;
        this.menuIndex = menuIndex;
    }

    @Override
    public int getMenuIndex() {
        return menuIndex;
    }

    @Override
    public boolean isFromLogin() {
        return fromLogin;
    }

    @Override
    public void loginChat(Context context, ResponseCallback callback) {
        // With no chat provider the callback is never called.
        if (!TextUtils.isEmpty(chatProvider)) {
            Map<String, String> param = new HashMap<>();
            param.put("method", "login");
            PluginManager.getInstance().invoke(context, chatProvider, "provider", "serverOperation", param, callback);
        }
    }

    @Override
    public void refreshToken(Context context, ResponseCallback callback) {
        // Without the sso plug-in the token step succeeds at once with null data.
        if (TextUtils.isEmpty(ssoProvider)) {
            if (callback != null)
                callback.onSuccess(null);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("method", "refreshToken");

            PluginManager.getInstance().invoke(context, ssoProvider, "provider", "serverOperation", params, callback);
        }
    }

    @Override
    public void loginPlatform(final Context context, final ResponseCallback callback) {
        // The request is built once from the user info stored at the first call. Later changes to
        // that info do not reach it.
        if (loginRequest == null) {
            // optString gives an empty string for any missing field, so checkUser still gets three
            // non-null values.
            JSONObject user = AppConfig.getInstance().getUserInfo();
            loginRequest = PlatformApi.checkUser(user.optString("loginid"),
                    user.optString("userguid"),
                    user.optString("displayname"));
        }
        if (loginRequest == null) {
            callback.onSuccess(null);
            return;
        }
        // When isExecuted() returns true, a clone replaces the cached request and is reused on later calls.
        if (loginRequest.isExecuted()) {
            // A Retrofit call runs only once; clone makes a fresh call for the same request, so a
            // second loginPlatform sends it again.
            loginRequest = loginRequest.clone();
        }

        new SimpleRequest(context, loginRequest, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject jo) {
                // With a null callback the answer is dropped whole, so the platform version is not
                // stored either.
                if (callback != null) {
                    int serverCode = jo.get("code").getAsInt();
                    String serverDesc = jo.get("desc").getAsString();
                    // Stays "0" when version is missing or not a JSON primitive, for example an
                    // object.
                    String newVersion = "0";

                    if (jo.has("version") && jo.get("version") instanceof JsonPrimitive) {
                        // 服务端平台版本号
                        newVersion = jo.get("version").getAsString();
                    }

                    // Kept both in memory and in the stored config under key_PlatformVersion, also
                    // for the failure codes below.
                    AppConfig.getInstance().setPlatformVersion(newVersion);
                    AppConfig.setConfigValue("key_PlatformVersion", newVersion);

                    // Codes 1001 to 1003 go to onFailure. The version handling above matches
                    // LoginModelImpl.register.
                    if (serverCode == 1001 || serverCode == 1002 || serverCode == 1003) {
                        // For example code 1002 goes to onFailure with the server's desc and
                        // answer; any other code, such as 0, goes to onSuccess.
                        callback.onFailure(serverCode, serverDesc, jo);
                    } else {
                        callback.onSuccess(jo);
                    }
                }
            }

            @Override
            public void onFailure(int netCode, String errMsg, JsonObject jo) {
                // A network failure is still reported through onSuccess, with the failure's JSON,
                // which may be null; the stored platform version is left as it was.
                if (callback != null)
                    callback.onSuccess(jo);
            }
        }).setAutoRefreshToken(false).call();
    }

}
