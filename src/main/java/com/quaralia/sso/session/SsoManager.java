/*
 * Holds one shared sign-on session: the OAuth settings, the current token and the time it was
 * obtained. These are loaded from AppConfig at construction and saved back after each accepted
 * token or login reply. login and requestToken build a call through SsoApi and pass it to
 * executeRequest, whose requesting flag makes overlapping calls fail with code 1001. A reply is
 * accepted only for HTTP 200 with status code 1 or 200 and a "custom" object. Token requests retry
 * on network failure, and a 401 may prompt re-login.
 */
package com.quaralia.sso.session;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.device.DeviceUtil;
import com.quaralia.core.net.AuthUtil;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.security.EncryptUtil;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.sso.R;
import com.quaralia.sso.api.SsoApi;
import com.quaralia.sso.bean.SsoConfigBean;
import com.quaralia.sso.bean.TokenBean;
import com.quaralia.ui.widget.dialog.AlertDialogHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SsoManager {

	private static SsoManager instance;
	private Map<String, String> params;
	private SsoConfigBean config;
	private TokenBean token;
	private String tokenTime;
	/**
	 * Set when executeRequest starts a call and cleared on its reply or failure;
	 * rejectIfRequesting refuses new calls meanwhile.
	 */
	private boolean requesting = false;
	private int retryCount = 3;
	private ResponseCallback<JsonObject> pendingCallback;
	/**
	 * Copied from the latest requestToken argument; when true, a 401 goes to handleUnauthorized
	 * instead of the callback, and retries reuse it.
	 */
	private boolean refreshOnUnauthorized = false;

	private boolean loginPrompting = false;

	/**
	 * Callers must return when this is true; the callback has already received onFailure(1001).
	 */
	private boolean rejectIfRequesting(ResponseCallback responseCallback) {
		if (requesting) {
			if (responseCallback != null) {
				responseCallback.onFailure(1001, "", null);
			}
			return true;
		}
		return false;
	}

	// True when the rejected request was sent with the token currently in use.
	private boolean isStaleToken(Response<ResponseBody> response) {
		String authHeader = response.raw().request().header("Authorization");
		if (TextUtils.isEmpty(authHeader)) {
			return false;
		}
		String currentToken = AuthUtil.token();
		return TextUtils.equals(currentToken, authHeader);
	}

	/**
	 * If the current token itself was refused, shows one login-expired alert whose button calls
	 * reLogin; otherwise, including a request with no Authorization header, only pendingCallback
	 * hears, with onFailure(1001, null, null).
	 */
	private void handleUnauthorized(Response<ResponseBody> response) {
		if (isStaleToken(response)) {
			if (loginPrompting) {
				return;
			}
			final Activity activity = AppContext.getInstance().getCurrentActivity();
			// With no foreground activity nothing is shown and loginPrompting stays false, so a
			// later 401 can still prompt.
			if (activity == null) {
				return;
			}
			loginPrompting = true;
			AlertDialogHelper.showAlert(activity, activity.getString(R.string.prompt), activity.getString(R.string.login_expired), false, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					loginPrompting = false;
					FrmApplication.getInstance().reLogin(activity);
				}
			});
		} else {
			if (pendingCallback != null) {
				pendingCallback.onFailure(1001, null, null);
			}
		}
	}

	/**
	 * Starts from the configured OAuth values and reloads the token and timestamp that
	 * executeRequest last saved, so isTokenExpiring can use them.
	 */
	private SsoManager() {
		SsoConfigBean defaultConfig = new SsoConfigBean();
		defaultConfig.oauthresturl = AppConfig.getConfigValue("oauth-rest-url");
		defaultConfig.oauthclientid = AppConfig.getConfigValue("oauth-client-id");
		defaultConfig.oauthclientsecret = AppConfig.getConfigValue("oauth-client-secret");
		defaultConfig.oauthscope = AppConfig.getConfigValue("oauth-client-scope");
		setConfig(defaultConfig);
		this.tokenTime = AppConfig.getConfigValue("key_userGetTokenTime");
		String tokenStr = AppConfig.getConfigValue("key_userToken");
		if (!TextUtils.isEmpty(tokenStr)) {
			try {
				// JSONObject parses first, so malformed saved text throws before either setter
				// runs and token stays null.
				AppConfig.getInstance().setUserInfo(new JSONObject(tokenStr).toString());
				this.token = new Gson().fromJson(tokenStr, TokenBean.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static SsoManager getInstance() {
		if (instance == null) {
			synchronized (SsoManager.class) {
				if (instance == null) {
					instance = new SsoManager();
				}
			}
		}
		return instance;
	}

	/**
	 * A null call fails at once with code 0 and leaves requesting unchanged; otherwise one
	 * callback outcome follows, except on the 401 and retry paths.
	 */
	private void executeRequest(final Context context, Call<ResponseBody> call, final boolean retry, final ResponseCallback<JsonObject> responseCallback) {
		if (call == null) {
			if (responseCallback != null) {
				responseCallback.onFailure(0, null, null);
			}
			return;
		}
		requesting = true;
		new SimpleRequest(context, call, new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> callHandle, Response<ResponseBody> response) {
				requesting = false;
				retryCount = 3;
				int code = response.code();
				ResponseBody resp = response.body();
				// Retrofit leaves body() null for non-2xx replies, so the error body is read
				// instead.
				if (resp == null) {
					resp = response.errorBody();
				}
				String result = null;
				if (resp != null) {
					try {
						result = resp.string();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				String msg = "";
				JsonObject jsonResult = null;
				// Example: HTTP 200 with {"status":{"code":200,"text":"ok"},"custom":{...}} saves
				// custom as the token and passes it to onSuccess; a status code of 0 instead falls
				// through to onFailure(200, "ok", jsonResult).
				if (200 == code && result != null) {
					try {
						jsonResult = new JsonParser().parse(result).getAsJsonObject();
						JsonObject status = jsonResult.get("status").getAsJsonObject();
						int errcode = status.get("code").getAsInt();
						if (status.has("text")) {
							msg = status.get("text").getAsString();
						}
						if (errcode == 1 || errcode == 200) {
							JsonObject params = jsonResult.get("custom").getAsJsonObject();
							Gson gson = new Gson();
							TokenBean returnToken = gson.fromJson(params, TokenBean.class);
							if (returnToken != null) {
								token = returnToken;
								tokenTime = String.valueOf(System.currentTimeMillis());
								AppConfig.getInstance().setUserInfo(new JSONObject(params.toString()).toString());
								AppConfig.setConfigValue("key_userToken", params.toString());
								AppConfig.setConfigValue("key_userGetTokenTime", tokenTime);
								if (responseCallback != null) {
									responseCallback.onSuccess(params);
								}
								return;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (401 == code && refreshOnUnauthorized) {
					handleUnauthorized(response);
					return;
				}
				if (responseCallback != null) {
					responseCallback.onFailure(code, msg, jsonResult);
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> callHandle, Throwable t) {
				requesting = false;
				if (retry) {
					// Retry while attempts remain and a network is available.
					if (retryCount < 1 || DeviceUtil.getNetworkType(AppContext.getInstance()) == -1) {
						// Clearing requesting above lets requestToken pass its guard. Trace from
						// 3: failures leave 2, 1 and 0, retrying each time; the fourth failure
						// finds 0, resets to 3 and reports onFailure(0, "", null). Network type -1
						// stops retrying at once.
						retryCount = 3;
					} else {
						retryCount--;
						// The retry is a new token call built by requestToken; login passes retry
						// false and never reaches here.
						requestToken(context, refreshOnUnauthorized, responseCallback);
						return;
					}
				}
				if (responseCallback != null) {
					responseCallback.onFailure(0, "", null);
				}
			}
		}).setAutoRefreshToken(false).call();
	}

	public void setConfig(SsoConfigBean config) {
		this.config = config;
	}

	public void fetchConfigData(Context context, ResponseCallback responseCallback) {
		new SimpleRequest(context, SsoApi.getConfigCall(config), responseCallback).call();
	}

	public void sendCheckRequest(Context context, ResponseCallback responseCallback) {
		Call<ResponseBody> callHandle = SsoApi.getCheckCall();
		if (callHandle != null) {
			new SimpleRequest(context, callHandle, responseCallback).setAutoRefreshToken(false).call();
		} else {
			if (responseCallback != null) {
				responseCallback.onFailure(-1, null, null);
			}
		}
	}

	public SsoConfigBean getConfig() {
		return this.config;
	}

	/**
	 * Type "0" sends the password as given, "2" encrypts it through the SM plugin first, and any
	 * other type uses EncryptUtil.encrypt; an empty actloginid falls back to the saved "loginid".
	 */
	public void login(final Context context, final String actloginid, final String password, String type, final ResponseCallback<JsonObject> responseCallback) {
		if (rejectIfRequesting(responseCallback)) {
			return;
		}
		pendingCallback = responseCallback;
		final String account = TextUtils.isEmpty(actloginid) ? AppConfig.getInstance().getUserInfo().optString("loginid") : actloginid;
		if (TextUtils.equals("0", type)) {
			Call<ResponseBody> callHandle = SsoApi.getLoginCall(config, account, password, params);
			executeRequest(context, callHandle, false, responseCallback);
		} else if (TextUtils.equals("2", type)) {
			Map<String, String> params = new HashMap<>();
			params.put("method", "encryptSM2");
			params.put("plaintext", password);
			// The name joins the "sm" plugin, "provider" and "operation" registered in
			// ApplicationLogic and SmProvider; with no "pubk", SmCryptoHandler uses the keyless
			// Sm2Util.encrypt.
			PluginManager.getInstance().invoke(context, "sm.provider.operation", params, new ResponseCallback<JsonObject>() {

				@Override
				public void onSuccess(JsonObject responseData) {
					String encryptedPwd = responseData.get("result").getAsString();
					Call<ResponseBody> callHandle = SsoApi.getLoginCall(config, account, encryptedPwd, SsoManager.this.params);
					executeRequest(context, callHandle, false, responseCallback);
				}

				@Override
				public void onFailure(final int errorCode, @Nullable final String msg, @Nullable final JsonObject data) {
					if (responseCallback != null) {
						responseCallback.onFailure(0, "密码加密失败", null);
					}
				}
			});
		} else {
			String par = EncryptUtil.encrypt(password);
			Call<ResponseBody> callHandle = SsoApi.getLoginCall(config, account, par, params);
			executeRequest(context, callHandle, false, responseCallback);
		}
	}

	/**
	 * Example: expires_in 7200 gives a limit of 7190 * 1000 = 7,190,000 ms, so the method returns
	 * true once more time than that has passed since tokenTime. No token, no saved time, or
	 * expires_in below 1 returns false.
	 */
	public boolean isTokenExpiring() {
		if (TextUtils.isEmpty(tokenTime) || token == null || token.expires_in < 1L) {
			return false;
		}
		long timeNow = System.currentTimeMillis();
		long timeSaved = Long.parseLong(tokenTime);
		return ((timeNow - timeSaved) > ((token.expires_in - 10L) * 1000L));
	}

	public void requestToken(Context context, boolean refreshOnUnauthorized, ResponseCallback responseCallback) {
		if (rejectIfRequesting(responseCallback)) {
			return;
		}
		pendingCallback = responseCallback;
		this.refreshOnUnauthorized = refreshOnUnauthorized;
		Call<ResponseBody> callHandle = SsoApi.getTokenCall(config, params);
		executeRequest(context, callHandle, true, responseCallback);
	}

	public void refreshTokenIfNeeded(Context context, boolean refreshOnUnauthorized, ResponseCallback responseCallback) {
		if (this.isTokenExpiring()) {
			requestToken(context, refreshOnUnauthorized, responseCallback);
		} else {
			// When no refresh is needed, the callback receives onSuccess(null).
			if (responseCallback != null) {
				responseCallback.onSuccess(null);
			}
		}
	}

	/**
	 * Passed to SsoApi for login and token calls; null until set.
	 */
	public void setParams(Map<String, String> pa) {
		params = pa;
	}
}
