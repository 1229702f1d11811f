/*
 * Logs a user in with a phone number and an SMS code. The code button checks the number and asks
 * RegisterRequests.sendCode for a code. It can then disable itself for a Handler-driven countdown.
 * The login button sends the phone and the prefixed code through the sso.provider.serverOperation
 * plugin, with this activity as the callback. On success both login flags that
 * WSSBMainActivity.selectTab reads are set to "1", the login id is saved, and the activity
 * finishes with RESULT_OK.
 */
package com.quaralia.app.project.view;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.login.api.RegisterRequests;
import com.quaralia.app.project.util.LoginUtil;
import com.quaralia.core.auth.sso.AuthManager;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.toast.ToastUtil;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.JsonObject;

import retrofit2.Call;

import java.util.HashMap;
import java.util.Map;

/**
 * 短信验证码登录
 */
public class WSSBMobileLoginActivity extends FrmBaseActivity implements ResponseCallback {

    @BindView(R.id.wssb_mobile_login_et)
    EditText loginEt;

    @BindView(R.id.wssb_login_yzm_et)
    EditText codeEt;

    @BindView(R.id.wssb_yzm_btn)
    DrawableText codeBtn;

    @BindView(R.id.wssb_btn_login)
    Button loginBtn;
    
    /**
     * Delay between countdown ticks, in milliseconds.
     */
    private int retryIntervalMs = 1000;
    /**
     * Seconds left. It is reset to 60 when a countdown ends, so the next one starts from 60 again.
     */
    private int countdownSeconds = 60;

    private Handler handler = new Handler();

    /**
     * Each tick shows the current value and then decrements it, so the button reads 60s, 59s and
     * down to 1s, one per second. The tick that finds 0 restores the label and re-enables the
     * button, about 61 seconds after the first post.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (countdownSeconds != 0) {
                    // The next tick is posted before the label changes, and onDestroy removes it.
                    handler.postDelayed(this, retryIntervalMs);
                    codeBtn.setText(getString(R.string.reset_send) + "(" + Integer.toString(countdownSeconds--) + "s)");
                }
                else {
                    countdownSeconds = 60;
                    codeBtn.setText(getString(R.string.get_verification_code));
                    codeBtn.setEnabled(true);
                    codeBtn.setAlpha(1.0f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_wssbmobile_login);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending ticks are removed before the handler is dropped. The null handler then keeps a
        // late send-code response from starting a countdown.
        handler.removeCallbacks(countdownRunnable);
        countdownRunnable = null;
        handler = null;
    }

    private void initView() {
        pageControl.getNavigationBar().setTitle(getString(R.string.message_code_login));
        // Go, or Enter pressed down, on the code field runs the same path as tapping login. True
        // is returned for every action.
        codeEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_GO || (null != keyEvent && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode()
                     && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    onViewClicked(loginBtn);
                }
                return true;
            }
        });
    }
    
    @OnClick
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.wssb_yzm_btn :
                // Both buttons check the number the same way. An empty field gives one toast, and
                // a number LoginUtil.isPhoneNumber rejects gives another.
                String loginPhone = loginEt.getText().toString().trim();
                if(TextUtils.isEmpty(loginPhone)) {
                    toast(getString(R.string.mobile_no_empty));
                    return;
                }
                if(!LoginUtil.isPhoneNumber(loginPhone)) {
                    toast(getString(R.string.mobile_error));
                    return;
                }
                showLoading();
                Call sendCodeRequest = RegisterRequests.sendCode(loginPhone);
                new SimpleRequest(this, sendCodeRequest, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        hideLoading();
                        if (response.has("code") && response.get("code").getAsInt() == 0) {
                            toast(response.get("text").getAsString());
                        } else {
                            // The enabled check keeps a second response from posting a second
                            // countdown while one is running. The button stays at half opacity
                            // until the countdown ends.
                            if (handler != null && codeBtn.isEnabled()) {
                                handler.postDelayed(countdownRunnable, retryIntervalMs);
                                codeBtn.setEnabled(false);
                                codeBtn.setAlpha(0.5f);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg, JsonObject fullResponse) {
                        // A failed request ends the loading state and shows the server message,
                        // and the button stays enabled.
                        hideLoading();
                        ToastUtil.show(WSSBMobileLoginActivity.this, msg);
                    }
                }).call();
                break;

            case R.id.wssb_btn_login :
                String phone = loginEt.getText().toString().trim();
                if(TextUtils.isEmpty(phone)) {
                    toast(getString(R.string.mobile_no_empty));
                    return;
                }
                if(!LoginUtil.isPhoneNumber(phone)) {
                    toast(getString(R.string.mobile_error));
                    return;
                }
                // For the code, only emptiness is checked.
                if(TextUtils.isEmpty(codeEt.getText().toString())) {
                    toast(getString(R.string.verification_code_no_empty));
                    return;
                }
                showLoading();
                Map<String, String> map = new HashMap<>();
                map.put("loginid", phone);
                // The SMS code is sent as the password, prefixed by AuthManager. The result comes
                // back through onSuccess or onFailure of this activity.
                map.put("password", AuthManager.getInstance().getPasswordPrefix()+codeEt.getText().toString());
                map.put("method", "getToken");
                PluginManager.getInstance().invoke(this, "sso.provider.serverOperation", map, this);
                break;

            default :
                break;
        }
    }

    @Override
    public void onSuccess(Object response) {
        // Both flags are set so that WSSBMainActivity.selectTab opens login-only tabs after this
        // login. The saved login id is the trimmed phone field.
        AppConfig.setConfigValue("key_isLogin", "1");
        AppConfig.setConfigValue("ejs_key_isLogin", "1");
        AppConfig.setConfigValue("ejs_WSSB_LoginId", loginEt.getText().toString().trim());
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onFailure(int code, @Nullable String errorText, @Nullable JsonObject fullResponse) {
        hideLoading();
        ToastUtil.show(WSSBMobileLoginActivity.this, errorText);
    }

}
