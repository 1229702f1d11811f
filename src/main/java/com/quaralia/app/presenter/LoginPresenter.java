/*
 * Runs a login form in a chain of callbacks. submit sends the account, password and extra fields
 * through the AccountApi, and each success moves to the next call: model.logout, then
 * model.register, then model.login, before a result goes to the NavigationView. The requesting
 * flag is set in submit and cleared by whichever callback ends the chain. Failed submits with
 * error code 200 are counted in a per-account config entry, and validate uses that entry to refuse
 * an account for ten minutes after a lockout. start may run an update check and then passes the
 * model's token to the view.
 */
package com.quaralia.app.presenter;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.contract.AccountApi;
import com.quaralia.app.contract.NavigationView;
import com.quaralia.app.contract.ValidatedFormView;
import com.quaralia.app.nav.UpdateManager;
import com.quaralia.app.settings.LoginModelImpl;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.ConfigUtil;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.google.gson.JsonObject;

import java.util.Map;

import org.json.JSONObject;

public class LoginPresenter implements ValidatedFormView
{
    /**
     * 数据处理层
     */
    private AccountApi model;

    /**
     * 业务层页面控制器
     */
    private PageControl activityControl;
    /**
     * 展示页面
     */
    private NavigationView callback;

    /**
     * True from submit until one terminal callback of the login chain clears it; isRequesting
     * reports it.
     */
    private boolean requesting = false;

    /**
     * Config key of the failure counter. validate resets it to this prefix plus the account, so
     * checkLockout and the success branch of submit act on the key that validate set last.
     */
    private String lockKey = "lock_";
    /**
     * Current time in milliseconds, written by both checkLockout and validate.
     */
    private long lastAttempt = 0;
    private UpdateManager updateChecker;

    /**
     * Only the controller and the view are injected; the model is always a LoginModelImpl built
     * here.
     */
    public LoginPresenter(PageControl activityControl, NavigationView callback) {
        this.activityControl = activityControl;
        this.callback = callback;

        model = new LoginModelImpl();
    }

    /**
     * Second step, run after a successful submit. A non-null result is stored as the user info and
     * passed on to registerUser. When the plugin check is enabled, a result with no non-empty
     * sequenceid ends the chain with a message, but only if a view is attached; without one the
     * chain carries on.
     */
    private void loadImInfo(final String ua, final String pd) {
        model.logout(activityControl.getContext(), new ResponseCallback<JsonObject>() {
            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {
                requesting = false;
                if (callback != null) {
                    callback.setMessage(errorMsg);
                }
            }

            @Override
            public void onSuccess(JsonObject obj) {
                if (null != obj) {
                    if (AppConfig.getInstance().isPluginEnabled("qim|fastmsg|ccim")) {
                        if (obj.has("sequenceid") && !TextUtils.isEmpty(obj.get("sequenceid").getAsString())) {

                        } else {
                            if (callback != null) {
                                requesting = false;
                                callback.setMessage("缺少即时通讯id");
                                return;//没有即时通信id

                            }
                        }

                    }
                    // registerUser reads loginid, userguid and displayname back from this stored
                    // info, so it must be saved before that call.
                    AppConfig.getInstance().setUserInfo(obj.toString());
                    if (activityControl != null) {
                        registerUser(ua, pd);
                    }

                } else {
                    // A null result ends the chain, and setMessage receives null instead of error
                    // text.
                    requesting = false;
                    if (callback != null) {
                        callback.setMessage(null);
                    }
                }

            }
        });

    }

    /**
     * Third step. It takes the fields of the user info stored by loadImInfo and sends them to
     * model.register. Response code 1010 ends the chain through callback.onSave; any other code
     * goes on to bindImAccount.
     */
    private void registerUser(final String ua, final String pd) {
        JSONObject imInfo = AppConfig.getInstance().getUserInfo();
        model.register(activityControl.getContext(), imInfo.optString("loginid"),
                imInfo.optString("userguid"), imInfo.optString("displayname"), new ResponseCallback() {
                    @Override
                    public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {
                        requesting = false;
                        if (callback != null) {
                            callback.setMessage(errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        // The callback is raw-typed, so the result is cast to JsonObject to read
                        // its code field.
                        int result = ((JsonObject) obj).get("code").getAsInt();
                        if (result == 1010) {
                            requesting = false;
                            if (callback != null) {
                                callback.onSave();
                            }

                        } else {
                            if (activityControl != null) {
                                bindImAccount(ua, pd);
                            }
                        }
                    }
                });
    }

    /**
     * Last step. It logs in with the account and password first given to submit. Success clears
     * requesting and calls callback.clear; failure shows the error message.
     */
    private void bindImAccount(final String ua, final String pd) {
        model.login(activityControl.getContext(), ua, pd, new ResponseCallback<JsonObject>() {
            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {
                requesting = false;
                if (callback != null) {
                    callback.setMessage(errorMsg);
                }
            }

            @Override
            public void onSuccess(JsonObject obj) {
                requesting = false;
                if (callback != null) {
                    callback.clear();
                }
            }
        });
    }

    /**
     * 记录一次登录失败，一分钟内失败超过四次时锁定并返回 true
     */
    private boolean checkLockout() {
        // The stored value has the form "<first-failure-millis>+<count>". Example: "1000000+3"
        // with now at 1030000 is 30 s into the window, so the count becomes 4 and "1000000+4" is
        // saved. A fifth failure within the same 60 s gives 5 > 4 and triggers the lock.
        String value = AppConfig.getConfigValue(lockKey);
        lastAttempt = System.currentTimeMillis();
        long firstAttempt = lastAttempt;
        int attemptCount = 1;
        if (TextUtils.isEmpty(value)) {
            value = firstAttempt + "+1";
        } else {
            firstAttempt = Long.parseLong(value.split("\\+")[0]);
            attemptCount = ConfigUtil.parseInt(value.split("\\+")[1], -1);
            if ((lastAttempt - firstAttempt) / 1000 < 60) {
                attemptCount++;
            } else {
                firstAttempt = lastAttempt;
                attemptCount = 1;
            }
            value = firstAttempt + "+" + attemptCount;
        }

        if (attemptCount > 4) {
            // The lock is stored as "<now>+0". validate reads a count of zero or less as locked.
            value = lastAttempt + "+" + 0;
            AppConfig.setConfigValue(lockKey, value);
            return true;
        }
        AppConfig.setConfigValue(lockKey, value);
        return false;

    }

    @Override
    public boolean isRequesting() {
        return requesting;
    }

    /**
     * 账号在锁定的十分钟内返回 false
     */
    @Override
    public boolean validate(String ua) {
        // Whichever branch is taken, lockKey ends up as "lock_" plus the account given here.
        if (TextUtils.isEmpty(AppConfig.getConfigValue(lockKey)) || !lockKey.equals(
                "lock_" + ua)) {
            lockKey = "lock_" + ua;
        }

        String value = AppConfig.getConfigValue(lockKey);
        if (TextUtils.isEmpty(value)) {
            return true;
        }
        int attemptCount = ConfigUtil.parseInt(value.split("\\+")[1], -1);
        long firstAttempt = Long.parseLong(value.split("\\+")[0]);
        lastAttempt = System.currentTimeMillis();
        // A positive count means failures are being counted but no lock is active.
        if (attemptCount > 0) {
            return true;
        } else {
            // Example: locked at time t, an attempt at t+300 s is refused, and the stored time
            // moves to t+300 s. Each refused attempt therefore restarts the 600 s wait. After 600
            // s the entry is deleted and login is allowed.
            if ((lastAttempt - firstAttempt) / 1000 < 600) {
                value = lastAttempt + "+" + attemptCount;
                AppConfig.setConfigValue(lockKey, value);
                return false;
            } else {
                AppConfig.deleteConfigValue(lockKey);
                return true;
            }
        }

    }


    /**
     * Callbacks still pending test callback and activityControl before they use them, so clearing
     * these fields stops later view updates.
     */
    @Override
    public void onDestroy() {
        if (null != updateChecker) {
            updateChecker.detach();
            updateChecker = null;
        }
        if (null != callback) {
            callback = null;
        }
        if (null != activityControl) {
            activityControl = null;
        }
    }

    @Override
    public void init() {
        model.init();
    }

    /**
     * requesting stays true until a terminal callback clears it. If activityControl is null, no
     * request is sent and the flag is not reset here.
     */
    @Override
    public void submit(final String ua, final String pd, Map<String, String> keyValues) {
        requesting = true;
        model.clearSession();
        if (activityControl != null) {
            model.submitForm(activityControl.getContext(), ua, pd, keyValues, new ResponseCallback<JsonObject>() {
                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {
                    requesting = false;
                    if (callback != null) {
                        // Only error code 200 counts toward lockout. When checkLockout locks the
                        // account, the view is reset and no message is shown.
                        if (errorCode == 200) {
                            if (checkLockout()) {
                                callback.reset();
                            } else {
                                callback.setMessage(errorMsg);
                            }
                        } else {
                            callback.setMessage(errorMsg);
                        }

                    }
                }

                @Override
                public void onSuccess(JsonObject obj) {
                    // A successful submit removes the failure counter under the current lockKey.
                    AppConfig.deleteConfigValue(lockKey);
                    if (activityControl != null) {
                        loadImInfo(ua, pd);
                    }
                }
            });
        }
    }

    @Override
    public void start() {
        // The update check runs only when the launching intent has needCheckUpdate set to true.
        // The checker is kept so that onDestroy can detach it.
        if (activityControl != null && activityControl.getActivity().getIntent().getBooleanExtra("needCheckUpdate", false)) {
            //版本检查
            updateChecker = new UpdateManager(activityControl);
            updateChecker.setShowProgress(true);
            updateChecker.setShowNoUpdateTip(false);
            updateChecker.checkUpdate();
        }
        if (callback != null) {
            callback.navigate(model.getToken());
        }
    }
}
