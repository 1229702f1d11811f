/*
 * Holds the app's one login token and obtains it by login or refresh. A new token is kept in
 * memory and stored, with the time it was fetched, under "key_userToken" and
 * "key_userGetTokenTime"; the constructor and loadToken read these back. isTokenExpiring measures
 * that time against expires_in. While a request is out, the requesting flag makes getToken and
 * refreshToken fail at once with code 1001. Failed refreshes are retried, and a 401 with
 * autoRelogin opens a single login-expired dialog that leads to re-login.
 */
package com.quaralia.app.project.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.quaralia.app.login.api.LoginRequests;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.sso.bean.TokenBean;
import com.quaralia.sso.net.SsoRequests;
import com.quaralia.ui.widget.dialog.AlertDialogHelper;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenManager {
    /**
     * Created lazily by getInstance under double-checked locking.
     */
    private static TokenManager instance;
    private TokenBean token;
    /**
     * Set by requestToken before sending and cleared first thing in both callbacks. While it is
     * set, new getToken and refreshToken calls are rejected.
     */
    private boolean requesting = false;
    /**
     * Automatic retries left for a failed refresh, reset to 3 once they are used up or when any
     * response arrives.
     */
    private int retryCount = 3;
    /**
     * Last value given to refreshToken, read by the 401 branch and reused by retries. getToken
     * leaves it unchanged.
     */
    private boolean autoRelogin = false;

    /**
     * Time the current token was fetched, from System.currentTimeMillis, held as a string. When it
     * is empty, isTokenExpiring always returns false.
     */
    private String tokenTime;

    public static TokenManager getInstance() {
        if (instance == null) {
            synchronized (TokenManager.class) {
                if (instance == null) {
                    instance = new TokenManager();
                }
            }
        }
        return instance;
    }

    private TokenManager() {
        tokenTime = AppConfig.getConfigValue("key_userGetTokenTime");
        loadToken();
    }

    /**
     * Sends code 1001 with an empty message to the callback and returns true when a request is
     * already out, so the caller stops.
     */
    private boolean rejectIfRequesting(ResponseCallback callback) {
        if (requesting) {
            if (callback != null) {
                callback.onFailure(1001, "", null);
            }
            return true;
        }
        return false;
    }

    /**
     * refreshToken calls this first, so each refresh, retries included, uses whatever token is
     * stored at that moment.
     */
    private void loadToken() {
        String s = AppConfig.getConfigValue("key_userToken");
        if (!TextUtils.isEmpty(s)) {
            try {
                // The stored JSON also fills the user information. A string that JSONObject
                // rejects leaves token as it was.
                AppConfig.getInstance().setUserInfo(new JSONObject(s).toString());
                token = new Gson().fromJson(s, TokenBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // none stored (a logout): the one held here is dropped too
            token = null;
        }
    }

    public void getToken(final Context context, String loginId, String password, final ResponseCallback<JsonObject> callback) {
        if (rejectIfRequesting(callback)) {
            return;
        }
        // The stored login id stands in when none is given. The result goes through requestToken
        // as a non-refresh, so network failures are not retried.
        if (TextUtils.isEmpty(loginId)) {
            loginId = AppConfig.getConfigValue("ejs_WSSB_LoginId");
        }
        Call<ResponseBody> call = LoginRequests.login(loginId, password, false);
        requestToken(context, call, false, callback);
    }

    public boolean isTokenExpiring() {
        // True only with a known fetch time, a token and expires_in of at least 1, once more than
        // expires_in − 10 seconds have passed. With expires_in 3600, a token fetched 3595 s ago
        // counts as expiring (3595000 > 3590000 ms), but one fetched 3500 s ago does not.
        return !TextUtils.isEmpty(tokenTime) && token != null && token.expires_in >= 1 && System.currentTimeMillis() - Long.parseLong(tokenTime) > (token.expires_in - 10) * 1000;
    }

    public void refreshToken(final Context context, boolean autoRelogin, final ResponseCallback callback) {
        if (rejectIfRequesting(callback)) {
            return;
        }
        this.autoRelogin = autoRelogin;
        loadToken();
        // Without any token, the refresh is sent with an empty refresh token.
        String refreshToken = token == null ? "" : token.refresh_token;
        Call<ResponseBody> call = LoginRequests.refreshLogin(refreshToken);
        requestToken(context, call, true, callback);
    }


    public void refreshTokenIfExpiring(final Context context, boolean autoRelogin, final ResponseCallback callback) {
        // When not expiring, success is reported with null so the caller goes on with the current
        // token.
        if (isTokenExpiring()) {
            refreshToken(context, autoRelogin, callback);
        } else if (callback != null) {
            callback.onSuccess(null);
        }
    }

    /**
     * Stops a second expiry dialog from opening while one is shown. Pressing its button clears the
     * flag.
     */
    private boolean loginExpiredShown = false;

    private void showLoginExpired(Response<ResponseBody> response) {
        if (loginExpiredShown) {
            return;
        }
        final Activity activity = AppContext.getInstance().getCurrentActivity();
        // With no current activity nothing is shown and the flag stays clear, so a later 401 can
        // try again.
        if (activity != null) {
            loginExpiredShown = true;
            AlertDialogHelper.showAlert(activity, activity.getString(R.string.prompt), activity.getString(R.string.login_expired), false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    loginExpiredShown = false;
                    FrmApplication.getInstance().reLogin(activity);
                }
            });
        }
    }

    private void requestToken(final Context context, Call<ResponseBody> call, final boolean isRefresh, final ResponseCallback<JsonObject> callback) {
        // A null call fails at once with code 0, before requesting is set.
        if (call == null) {
            callback.onFailure(0, null, null);
            return;
        }
        requesting = true;
        new SimpleRequest(call, new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Both flags are reset before parsing, so an exception below cannot leave
                    // later requests rejected.
                    requesting = false;
                    retryCount = 3;
                    int statusCode = response.code();
                    ResponseBody body = response.body();
                    if (body == null) {
                        body = response.errorBody();
                    }
                    // The error body stands in when there is no success body.
                    String s = body == null ? null : body.string();
                    String msg = "";
                    JsonObject jsonObject = null;
                    // Only a 200 with a body is parsed, and the server's status.code must then be
                    // 1 or 200 to yield a token. Any other code, or JSON missing these fields,
                    // falls through to onFailure(200, msg, jsonObject), where msg is status.text
                    // when present.
                    if (200 == statusCode && s != null) {
                        try {
                            jsonObject = new JsonParser().parse(s).getAsJsonObject();
                            JsonObject status = jsonObject.get("status").getAsJsonObject();
                            int code = status.get("code").getAsInt();
                            if (status.has("text")) {
                                msg = status.get("text").getAsString();
                            }
                            if (code == 1 || code == 200) {
                                JsonObject custom = jsonObject.get("custom").getAsJsonObject();
                                TokenBean bean = new Gson().fromJson(custom, TokenBean.class);
                                if (bean != null) {
                                    token = bean;
                                    // The token and its fetch time are stored together, so after a
                                    // restart the constructor and isTokenExpiring work from the
                                    // same pair.
                                    tokenTime = String.valueOf(System.currentTimeMillis());
                                    AppConfig.getInstance().setUserInfo(new JSONObject(custom.toString()).toString());
                                    AppConfig.setConfigValue("key_userToken", custom.toString());
                                    AppConfig.setConfigValue("key_userGetTokenTime", tokenTime);
                                    if (callback != null) {
                                        callback.onSuccess(custom);
                                    }
                                    // Returning here skips the generic onFailure below.
                                    return;
                                } else {
                                    if (callback != null) {
                                        callback.onFailure(0, "登录失败", custom);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (401 == statusCode && autoRelogin) {
                        showLoginExpired(response);
                        return;
                    }
                    if (callback != null) {
                        callback.onFailure(statusCode, msg, jsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                requesting = false;
                // Only refreshes are retried, each through refreshToken, which reloads the stored
                // token. Starting from 3, a refresh is attempted four times in all before
                // onFailure(0, "", null), after which the counter is set back to 3.
                if (isRefresh) {
                    if (retryCount >= 1) {
                        retryCount--;
                        refreshToken(context, autoRelogin, callback);
                        return;
                    }
                    retryCount = 3;
                }
                if (callback != null) {
                    callback.onFailure(0, "", null);
                }
            }
        }).setAutoRefreshToken(false).call();
    }

    public void cancelToken(Context context, final ResponseCallback callback) {
    }

    /**
     * 刷新授权码
     */
    public void refreshAuthCode(Context context, final ResponseCallback callback) {
        // When refreshCall returns null, the callback gets -1 and no request is made.
        Call<ResponseBody> call = SsoRequests.refreshCall();
        if (call != null) {
            new SimpleRequest(call, callback).setAutoRefreshToken(false).call();
        } else {
            if (callback != null) {
                callback.onFailure(-1, null, null);
            }
        }
    }


}
