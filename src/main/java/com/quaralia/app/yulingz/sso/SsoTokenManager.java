/*
 * Keeps the signed-in user's token: it loads the stored token JSON from AppConfig, asks the server
 * for a new one, and saves whatever the server returns. refreshToken is the usual entry point. It
 * reads the stored refresh_token, builds the request with LoginRequests.refreshLogin and passes it
 * to requestToken. requestToken sends the request and parses the reply. On success it saves the
 * token and its fetch time; on a 401 it may prompt for a new login; on connection failures it
 * retries. The single shared instance keeps refreshing, retryCount, autoRefresh, loginCallback and
 * promptShowing as fields across all requests.
 */
package com.quaralia.app.yulingz.sso;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.quaralia.app.login.api.LoginRequests;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.net.AuthUtil;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.device.DeviceUtil;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.sso.bean.SsoConfigBean;
import com.quaralia.sso.bean.TokenBean;
import com.quaralia.ui.widget.dialog.AlertDialogHelper;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SsoTokenManager {

    /**
     * Set by requestToken just before sending and cleared first thing in either network callback.
     * While it is set, refreshToken reports 1001 and sends nothing; requestToken itself never
     * checks it.
     */
    private boolean refreshing = false;
    /**
     * Connection failures in a retrying request re-enter refreshToken until this drops below 1.
     * It is reset to 3 then, or when any response arrives.
     */
    private int retryCount = 3;
    /**
     * Holds the value from the last refreshToken call, and retries pass it back in. When it is
     * true, a 401 reply goes to handleLoginExpired instead of to the callback.
     */
    private boolean autoRefresh = false;
    /**
     * Callback from the latest refreshToken call; handleLoginExpired reports 1001 here when the
     * 401 was not sent with the current authorization header.
     */
    private ResponseCallback<JsonObject> loginCallback;
    /**
     * Allows only one login-expired dialog at a time; it is cleared only when the dialog's button
     * is clicked.
     */
    private boolean promptShowing = false;
    /**
     * Starts from the stored value and becomes System.currentTimeMillis() as a decimal string each
     * time a token is saved.
     */
    private String tokenGetTime = AppConfig.getConfigValue("key_userGetTokenTime");
    /**
     * Comes from loadToken or from the last successful reply; refreshToken reads its
     * refresh_token.
     */
    private TokenBean token;

    private static SsoTokenManager instance;

    /**
     * Returns true and reports 1001 with an empty message while a request is in flight; a null
     * callback only stops the report.
     */
    private boolean failIfRefreshing(ResponseCallback callback) {
        if (refreshing) {
            if (callback != null)
                callback.onFailure(1001, "", null);
            return true;
        }
        return false;
    }

    // The login has expired when the rejected request carried the current authorization header
    private boolean isLoginExpired(Response<ResponseBody> response) {
        // Reads the header from the request OkHttp actually sent, so it reflects the token in use
        // at send time rather than now.
        String authorization = response.raw().request().header("Authorization");
        return !TextUtils.isEmpty(authorization) && TextUtils.equals(AuthUtil.token(), authorization);
    }

    /**
     * Runs only for a 401 reply when autoRefresh is set. If there is no current activity, nothing
     * happens and no callback is told.
     */
    private void handleLoginExpired(final Response<ResponseBody> response) {
        if (!isLoginExpired(response)) {
            if (loginCallback != null) {
                loginCallback.onFailure(1001, null, null);
            }
        } else {
            if (!promptShowing) {
                final Activity activity = AppContext.getInstance().getCurrentActivity();
                if (activity != null) {
                    promptShowing = true;
                    AlertDialogHelper.showAlert(activity,
                            activity.getString(R.string.prompt),
                            activity.getString(R.string.login_expired), false, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    promptShowing = false;
                                    FrmApplication.getInstance().reLogin(activity);
                                }
                            });
                }
            }
        }
    }

    /**
     * Builds the instance once, on first use, under a class lock.
     */
    public static SsoTokenManager getInstance() {
        if (instance == null) {
            synchronized (SsoTokenManager.class) {
                if (instance == null) {
                    instance = new SsoTokenManager();
                }
            }
        }
        return instance;
    }

    /**
     * Fills a config bean from four AppConfig keys and passes it to configure. It then loads the
     * stored token so the first refresh has a refresh_token.
     */
    private SsoTokenManager() {
        SsoConfigBean config = new SsoConfigBean();
        config.oauthresturl = AppConfig.getConfigValue("oauth-rest-url");
        config.oauthclientid = AppConfig.getConfigValue("oauth-client-id");
        config.oauthclientsecret = AppConfig.getConfigValue("oauth-client-secret");
        config.oauthscope = AppConfig.getConfigValue("oauth-client-scope");

        configure(config);

        loadToken();
    }

    public void configure(SsoConfigBean config) {
    }

    /**
     * An empty stored value leaves token unchanged. Invalid JSON fails at new JSONObject, before
     * token is assigned, so the previous token is kept.
     */
    private void loadToken() {

        String userToken = AppConfig.getConfigValue("key_userToken");
        if (!TextUtils.isEmpty(userToken)) {
            try {
                AppConfig.getInstance().setUserInfo(new JSONObject(userToken).toString());
                TokenBean tokenBean = new Gson().fromJson(userToken, TokenBean.class);
                token = tokenBean;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * refresh token, if in status of refreshing, error 1001 will be returned via callback
     */
    public void refreshToken(Context context, boolean autoRefresh, ResponseCallback callback) {
        if (failIfRefreshing(callback))
            return;

        // Kept in fields so that handleLoginExpired and connection retries can reach them later.
        this.loginCallback = callback;
        this.autoRefresh = autoRefresh;

        // Re-reads storage on each call, so the refresh uses the persisted value rather than only
        // the in-memory token. With no token, an empty refresh_token is sent.
        loadToken();
        String refreshToken = "";
        if (token != null) {
            refreshToken = token.refresh_token;
        }
        Call<ResponseBody> handle = LoginRequests.refreshLogin(refreshToken);

        requestToken(context, handle, true, callback);
    }


    /**
     * A null handle reports failure code 0 on the callback without a null check, so callback must
     * be set then. Success needs HTTP 200, a status.code of 1 or 200, and a "custom" object. That
     * object is stored and passed to onSuccess.
     */
    public void requestToken(final Context context, Call<ResponseBody> handle, final boolean retry, final ResponseCallback<JsonObject> callback) {
        if (handle == null) {
            callback.onFailure(0, null, null);
            return;
        }
        // Set before sending so that concurrent refreshToken calls are turned away until a
        // callback runs.
        refreshing = true;
        new SimpleRequest(handle, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                JsonObject obj = null;
                // Any HTTP reply, error statuses included, ends the in-flight state and restores
                // the full retry budget.
                refreshing = false;
                retryCount = 3;
                String message = "";
                int statusCode = response.code();



                ResponseBody responseBody = response.body();

                // Error statuses arrive in errorBody. string() can be read only once, so the text
                // is kept in re.
                ResponseBody _responseBody = responseBody != null ? responseBody : response.errorBody();

                String re = null;
                try {
                    re = _responseBody != null ? _responseBody.string() : null;

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Example: 200 with {"status":{"code":1},"custom":{...}} saves the token, calls
                // onSuccess and returns. A status code of 0 falls through to onFailure(200, text,
                // whole object). A reply with no "status" throws inside the try; obj is already
                // set, so the failure still carries the parsed reply.
                if (200 == statusCode && null != re) {
                    try {
                        JsonParser parse = new JsonParser();  //创建json解析器
                        JsonObject jsonObject = parse.parse(re).getAsJsonObject();  //创建jsonObject对象
                        obj = jsonObject;
                        JsonElement status_json = jsonObject.get("status");
                        JsonObject status_jsonobj = status_json.getAsJsonObject();
                        int code = status_jsonobj.get("code").getAsInt();
                        if (status_jsonobj.has("text")) {
                            message = status_jsonobj.get("text").getAsString();
                        }
                        if (code == 1 || code == 200) {
                            JsonElement custom_json = jsonObject.get("custom");
                            JsonObject custom_jsonobj = custom_json.getAsJsonObject();

                            TokenBean tokenBean = new Gson().fromJson(custom_jsonobj, TokenBean.class);

                            if (null != tokenBean) {
                                token = tokenBean;

                                tokenGetTime = String.valueOf(System.currentTimeMillis());

                                // Updates memory first, then persists under the same keys that
                                // loadToken and the tokenGetTime initializer read.
                                AppConfig.getInstance().setUserInfo(new JSONObject(custom_jsonobj.toString()).toString()); // 更新到内存
                                AppConfig.setConfigValue("key_userToken", custom_jsonobj.toString());  // 持久化存储
                                AppConfig.setConfigValue("key_userGetTokenTime", tokenGetTime);

                                if (callback != null) {
                                    callback.onSuccess(custom_jsonobj);
                                }
                                // Returning here skips the generic failure report below.
                                return;
                            } else {
                                if (callback != null) {
                                    callback.onFailure(0, "登录失败", custom_jsonobj);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (401 == statusCode) {
                    if (autoRefresh) {
                        handleLoginExpired(response);
                        return;
                    }
                }
                if (callback != null) {
                    callback.onFailure(statusCode, message, obj);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Cleared first so that the retry's failIfRefreshing check passes.
                refreshing = false;
                if (retry) {
                    // Retries unless DeviceUtil.getNetworkType returns -1. Each retry calls
                    // refreshToken, so it re-sends a refresh request whatever handle was first
                    // given. Example: retryCount goes 3, 2, 1, 0 over three retries; the fourth
                    // failure resets it to 3 and reports code 0.
                    if (retryCount >= 1 && DeviceUtil.getNetworkType(AppContext.getInstance()) != -1) {
                        retryCount--;
                        refreshToken(context, autoRefresh, callback);
                        return;
                    } else {
                        retryCount = 3;
                    }
                }
                if (callback != null) {
                    callback.onFailure(0, "", null);
                }
            }
        }).setAutoRefreshToken(false).call();
    }
}
