/*
 * Gives web pages access to the login session held in AppConfig. Pages can read the access token
 * and user info, refresh the token, get an auth code and force a logout. Token refresh and auth
 * code generation are handed to plugins through PluginManager.invoke, which replies asynchronously
 * through a ResponseCallback that forwards to the page's callback; the other methods answer at
 * once. Refresh requires the sso plugin to be enabled, and an auth code requires a logged-in user.
 */
package com.quaralia.ejs.api;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSHost;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.widget.dialog.AlertDialogHelper;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * auth类
 *
 */
public class AuthApi implements IBridgeImpl {

    public static String RegisterName = "auth";//注册名称

    /**
     * 刷新当前的token
     *
     * @param host     context
     * @param view     webview
     * @param data     提交的json数据
     * @param callback 回调
     */
    public static void refreshToken(final EJSHost host, WebView view, final JSONObject data, final Callback callback) {
        // Both flags are passed through to the plugin as strings: isautologout defaults to "1" and
        // isforce to "0".
        String isAutoDealError = data.optString("isAutoDealError", "1");
        String isForce = data.optString("isForce", "0");
        if (AppConfig.getInstance().isPluginEnabled("sso")) {
            Map<String, String> param = new HashMap<>();
            param.put("method", "refreshToken");
            param.put("isautologout", isAutoDealError);
            param.put("isforce", isForce);

            PluginManager.getInstance().invoke(host.getBaseControl().getContext(), "sso.provider.serverOperation", param, new ResponseCallback<JsonObject>() {
                @Override
                public void onSuccess(JsonObject result) {
                    // The plugin's result is not read. The page receives whatever token AppConfig
                    // holds once the plugin reports success.
                    Map<String, Object> info = new HashMap<String, Object>();
                    info.put("access_token", AppConfig.getInstance().getTokenInfo().optString("access_token"));
                    callback.applySuccess(info);
                }

                @Override
                public void onFailure(int status, @Nullable String msg, @Nullable JsonObject result) {
                    callback.applyFail(msg);
                }
            });
        } else {
            callback.applyFail("sso组件未启用");
        }
    }

    /**
     * 若用户已登录，则将其置为未登录并弹出提示框，点击后退出登录
     *
     * @param host
     * @param view
     * @param data
     * @param callback
     */
    public static void logoutUserWithAlert(final EJSHost host, WebView view, final JSONObject data, final Callback callback) {
        // The title field is held in message and the message field in alertMsg, and they are
        // passed to the dialog in that order.
        String message = data.optString("title");
        String alertMsg = data.optString("message");
        final Activity activity = host.getBaseControl().getActivity();

        // Login is cleared before the dialog appears, so the session already counts as logged out;
        // the application logout only runs when the dialog button is clicked.
        if (AppConfig.getInstance().isLogin()) {
            AppConfig.getInstance().setLogin(false);
            AlertDialogHelper.showAlert(activity, message, alertMsg, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FrmApplication.getInstance().logout(activity);
                }
            });
        }
        // The page gets success whether or not a user was logged in, and before the dialog is
        // answered.
        callback.applySuccess("success");
    }


    /**
     * 获取当前的Token信息
     *
     * @param host     context
     * @param data     提交的json数据
     * @param callback 回调
     */
    public static void getToken(EJSHost host, WebView view, JSONObject data, Callback callback) {
        Map<String, Object> info = new HashMap<String, Object>();
        // When no token is stored, optString yields an empty string instead of failing.
        info.put("access_token", AppConfig.getInstance().getTokenInfo().optString("access_token"));
        callback.applySuccess(info);
    }

    /**
     * 获取当前用户信息
     *
     * @param host     context
     * @param data     提交的json数据
     * @param callback 回调
     */
    public static void getUserInfo(EJSHost host, WebView view, JSONObject data, Callback callback) {
        Map<String, Object> info = new HashMap<String, Object>();
        // User info is sent as a JSON string, so the page has to parse it itself.
        info.put("userInfo", AppConfig.getInstance().getUserInfo().toString());
        callback.applySuccess(info);
    }

    /**
     * Builds an auth code by asking the sm plugin to SM2-encrypt loginid, current milliseconds and
     * a random UUID joined by '&', in the form loginid&millis&uuid. The time and UUID make each
     * plaintext different. The call fails at once when no user is logged in.
     */
    public static void getAuthCode(final EJSHost host, final WebView view, final JSONObject data, final Callback callback) {
        if (AppConfig.getInstance().isLogin()) {
            String loginId = AppConfig.getInstance().getUserInfo().optString("loginid");
            String timeStamp = System.currentTimeMillis() + "";
            String uuid = UUID.randomUUID().toString();
            String plaintext = loginId + "&" + timeStamp + "&" + uuid;

            Map<String, String> param = new HashMap<>();
            param.put("method", "encryptSM2");
            param.put("plaintext", plaintext);
            PluginManager.getInstance().invoke(view.getContext(), "sm.provider.operation", param, new ResponseCallback<JsonObject>() {
                @Override
                public void onSuccess(JsonObject result) {
                    // The ciphertext is read from the result member of the plugin's reply and
                    // returned to the page as authCode.
                    String authCode = result.get("result").getAsString();
                    Map<String, Object> info = new HashMap<String, Object>();
                    info.put("authCode", authCode);
                    callback.applySuccess(info);
                }

                @Override
                public void onFailure(int status, @Nullable String msg, @Nullable JsonObject result) {
                    callback.applyFail(msg);
                }
            });
        } else {
            callback.applyFail("未登录");
        }
    }
}
