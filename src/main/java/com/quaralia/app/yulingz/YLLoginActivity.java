/*
 * Runs a login screen that switches between a phone-and-code form and an account-and-password
 * form, sends the chosen pair through SsoTokenManager, and on success records the login in
 * AppConfig before finishing. The loginType field is the shared state: tab clicks set it, and
 * doLogin, the register link and the forgot-password menu each read it at the moment they run.
 * After a login, finishLogin starts requestLoginState and sends result "1" through
 * ChooseResultHelper. When the intent's "from" extra was "main", it also restarts WSSBMainActivity
 * with CLEAR_TOP before finishing. Two Handlers keep timed state: one drives the verification-code
 * button countdown, the other resets a tap counter that opens ConfigActivity.
 */
package com.quaralia.app.yulingz;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.login.api.LoginRequests;
import com.quaralia.app.login.ui.CodeConfirmDialog;
import com.quaralia.app.nav.PageNavigator;
import com.quaralia.app.project.util.LoginUtil;
import com.quaralia.app.project.view.WSSBMainActivity;
import com.quaralia.app.project.view.WSSBMobileLoginActivity;
import com.quaralia.app.project.view.WSSBSettingActivity;
import com.quaralia.app.view.ConfigActivity;
import com.quaralia.app.yulingz.sso.SsoTokenManager;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.ChooseResultHelper;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.actionsheet.ActionSheet;
import com.quaralia.ui.widget.toast.ToastUtil;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.JsonObject;
import com.makeramen.roundedimageview.RoundedImageView;

import okhttp3.ResponseBody;

import retrofit2.Call;

import java.util.HashMap;
import java.util.Map;

/**
 * Login screen with two tabs: "10" (personal) uses a phone number and verification code, and "20"
 * uses an account name and password. The activity is also the ResponseCallback for its own
 * onSuccess/onFailure.
 */
public class YLLoginActivity extends FrmBaseActivity implements ResponseCallback<JsonObject> {
    /**
     * Header taps since the last reset; showDebug opens ConfigActivity when this is 9 before the
     * tap is counted, that is, on the tenth tap.
     */
    private int debugTapCount = 0;

    @BindView(R.id.wv)
    WebView wv;
    @BindView(R.id.tv_gr)
    TextView tv_gr;
    @BindView(R.id.tv_fr)
    TextView tv_fr;
    @BindView(R.id.space_gr)
    RelativeLayout space_gr;
    @BindView(R.id.space_fr)
    RelativeLayout space_fr;
    @BindView(R.id.ll_gr)
    LinearLayout ll_gr;
    @BindView(R.id.ll_fr)
    LinearLayout ll_fr;
    @BindView(R.id.sw_type)
    LinearLayout sw_type;
    @BindView(R.id.ly_name)
    LinearLayout lyName;
    @BindView(R.id.ly_pwd)
    LinearLayout lyPwd;
    @BindView(R.id.ly_phone)
    LinearLayout lyPhone;
    @BindView(R.id.ly_code)
    LinearLayout lyCode;

    @BindView(R.id.iv_head)
    RoundedImageView ivHead;
    @BindView(R.id.wssb_login_et)
    EditText loginEt;
    @BindView(R.id.wssb_login_psd)
    EditText loginPsd;
    @BindView(R.id.wssb_mobile_login_et)
    EditText loginPhone;
    @BindView(R.id.wssb_login_yzm_et)
    EditText loginCode;
    @BindView(R.id.wssb_yzm_btn)
    DrawableText codeBtn;

    @BindView(R.id.tv_filing_number)
    TextView tv_filing_number;

    private ActionSheet moreMenu;

    private String fromPage;
    private String loginType = "10"; //个人

    /**
     * Any message clears the tap count; showDebug keeps one delayed message pending, so the count
     * drops to 0 one second after the latest tap.
     */
    private Handler debugHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            debugTapCount = 0;
        }
    };
    /**
     * Tick length for the code-button countdown; each tick reschedules countdownRunnable with this
     * delay.
     */
    private int codeIntervalMs = 1000;//1秒
    /**
     * Seconds left to show on the code button; reset to 60 when the countdown ends, so the next
     * request starts from the full count.
     */
    private int codeCountdown = 60;//次
    private Handler countdownHandler = new Handler();
    /**
     * One countdown tick. With codeCountdown at 60 the first run shows "(60s)" and leaves 59, and
     * runs continue down to "(1s)". The run that finds 0 stops rescheduling, restores the label
     * and re-enables the button, about 61 ticks after onConfirmed posted it.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (codeCountdown == 0) {
                    codeCountdown = 60;
                    codeBtn.setText(getString(R.string.get_verification_code));
                    codeBtn.setEnabled(true);
                    codeBtn.setAlpha(1.0f);
                } else {
                    // The next tick is posted before the label is updated, so an exception in the
                    // update, which is caught and printed, does not stop the countdown.
                    countdownHandler.postDelayed(this, codeIntervalMs);
                    // Post-decrement: the label shows the current value, then the field drops by
                    // one.
                    String text = getString(R.string.reset_send) + "(" + Integer.toString(codeCountdown--) + "s)";
                    codeBtn.setText(text);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_newlogin);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending tick so the runnable no longer updates codeBtn after the activity is
        // destroyed.
        countdownHandler.removeCallbacks(countdownRunnable);
        super.onDestroy();
    }

    private void initView() {
        //加载获取加密的JS
        if ("sw".equals(getIntent().getStringExtra("logintype"))) {
            sw_type.setVisibility(View.VISIBLE);
            wv.loadUrl("file:///android_asset/encryptFun.html");
            wv.getSettings().setJavaScriptEnabled(true);
        }
        fromPage = getIntent().getStringExtra("from");// 从哪个页面打开登录页

        // Normalised to "" so the later fromPage.equals("main") checks cannot throw when the extra
        // is absent.
        fromPage = fromPage == null ? "" : fromPage;

        pageControl.getNavigationBar().setTitle(getResources().getString(R.string.login_title));
        // The first right-hand navigation button gets the settings title; onNbRight handles its
        // click.
        getNbViewHolder().nbRight[0].setText(getResources().getString(R.string.set_title));
        getNbViewHolder().nbRight[0].setVisibility(View.VISIBLE);

        loginPsd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Logs in on the keyboard's Go action or on an Enter key-down from a hardware key;
                // returning true consumes every editor action, including those that do not log in.
                if (actionId == EditorInfo.IME_ACTION_GO || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    doLogin();
                }
                return true;
            }
        });

        // The filing number row shows only when "app_filing_number" is configured; the query URL
        // is read again on each click, and nothing opens when it is empty.
        if (!TextUtils.isEmpty(AppConfig.getConfigValue("app_filing_number"))) {
            tv_filing_number.setText(AppConfig.getConfigValue("app_filing_number"));
            tv_filing_number.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(AppConfig.getConfigValue("filing_number_queryurl"))) {
                        PageNavigator pageNavigator = new PageNavigator(pageControl);
                        pageNavigator.openPage(AppConfig.getConfigValue("filing_number_queryurl"), false);
                    }
                }
            });
        } else {
            tv_filing_number.setVisibility(View.GONE);
        }
    }

    private void finishLogin() {
        hideLoading();
        // requestLoginState only starts an upload whose result is ignored, so this method goes on
        // without waiting for it.
        requestLoginState();

        // Marks the session as logged in under both keys and copies "loginid" from the stored user
        // info.
        AppConfig.setConfigValue("key_isLogin", "1");
        AppConfig.setConfigValue("ejs_key_isLogin", "1");
        AppConfig.setConfigValue("ejs_WSSB_LoginId", AppConfig.getInstance().getUserInfo().optString("loginid"));

        // Reports "1" as this screen's result before deciding where to go next.
        ChooseResultHelper.sendResult(YLLoginActivity.this, "1");
        // CLEAR_TOP brings back an existing WSSBMainActivity and removes the activities above it;
        // in every case this screen then finishes.
        if (fromPage.equals("main")) {
            Intent intent = new Intent(YLLoginActivity.this, WSSBMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    private void doLogin() {
        // Each tab validates its own pair in order, first field before second, stopping at the
        // first empty one with a toast; values are trimmed, so whitespace-only input counts as
        // empty.
        if (TextUtils.equals(loginType, "10")) {// 个人
            String name = loginPhone.getText().toString().trim();
            String password = loginCode.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                toast(getString(R.string.input_mobile));
                return;
            }
            if (TextUtils.isEmpty(password)) {
                toast(getString(R.string.input_verification_code));
                return;
            }

            // The third argument of LoginRequests.login is true for the phone-and-code pair and
            // false for the account pair; the rest of the call matches the other branch.
            SsoTokenManager.getInstance().requestToken(this,
                    LoginRequests.login(name, password, true),
                    true, new ResponseCallback<JsonObject>() {
                        @Override
                        public void onSuccess(JsonObject jsonObject) {
                            // finishLogin runs only when the response body is non-null.
                            if (jsonObject != null) {
                                finishLogin();
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject error) {
                            // Hides the spinner and toasts the failure message, which may be null.
                            hideLoading();
                            ToastUtil.show(pageControl.getContext(), errorMsg);
                        }
                    });
        } else {
            String name = loginEt.getText().toString().trim();
            String password = loginPsd.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                toast(getString(R.string.login_id_empty));
                return;
            }
            if (TextUtils.isEmpty(password)) {
                toast(getString(R.string.login_pwd_empty));
                return;
            }

            // The spinner shown here is hidden again by finishLogin or by the failure callback.
            showLoading();
            SsoTokenManager.getInstance().requestToken(this,
                    LoginRequests.login(name, password, false),
                    true, new ResponseCallback<JsonObject>() {
                        @Override
                        public void onSuccess(JsonObject jsonObject) {
                            if (jsonObject != null) {
                                finishLogin();
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject error) {
                            hideLoading();
                            ToastUtil.show(pageControl.getContext(), errorMsg);
                        }
                    });
        }
    }

    /**
     * Callback for requests that pass this activity as their ResponseCallback: hides the spinner
     * and toasts the message.
     */
    @Override
    public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject error) {
        hideLoading();
        ToastUtil.show(this, errorMsg);
    }

    @Override
    public void onSuccess(JsonObject t) {
        // Performs the same login bookkeeping and navigation as finishLogin, without the
        // requestLoginState upload.
        hideLoading();
        AppConfig.setConfigValue("key_isLogin", "1");
        AppConfig.setConfigValue("ejs_key_isLogin", "1");
        AppConfig.setConfigValue("ejs_WSSB_LoginId", AppConfig.getInstance().getUserInfo().optString("loginid"));

        ChooseResultHelper.sendResult(YLLoginActivity.this, "1");
        if (fromPage.equals("main")) {
            Intent intent = new Intent(YLLoginActivity.this, WSSBMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one wssb_dx_tv uses to open WSSBMobileLoginActivity; an OK result
        // is reported and navigated like a login, but no AppConfig flags are set here.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                ChooseResultHelper.sendResult(YLLoginActivity.this, "1");
                if (fromPage.equals("main")) {
                    Intent intent = new Intent(YLLoginActivity.this, WSSBMainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
            }
        }
    }

    /**
     * Every right-hand nav button opens settings. The position is not checked.
     */
    @Override
    public void onNbRight(View v, int position) {
        super.onNbRight(v, position);
        startActivity(new Intent(YLLoginActivity.this, WSSBSettingActivity.class));
    }

    @OnClick({R.id.ll_fr, R.id.ll_gr, R.id.wssb_dx_tv, R.id.wssb_btn_login, R.id.wssb_yzm_btn, R.id.wssb_regist_tv, R.id.wssb_login_more})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Selects the "20" tab: its title grows to 18 and turns black, the other shrinks to 16
            // in grey, the spacer views swap, and the account and password rows replace the phone
            // and code rows. Text already typed in either form is kept.
            case R.id.ll_fr:
                tv_gr.setTextSize(16);
                tv_gr.setTextColor(getResources().getColor(R.color.text_grey));
                tv_fr.setTextSize(18);
                tv_fr.setTextColor(Color.BLACK);
                space_gr.setVisibility(View.GONE);
                space_fr.setVisibility(View.VISIBLE);
                loginType = "20";
                lyPhone.setVisibility(View.GONE);
                lyCode.setVisibility(View.GONE);
                lyName.setVisibility(View.VISIBLE);
                lyPwd.setVisibility(View.VISIBLE);
                break;

            // Mirror of the case above, selecting the "10" tab and its phone and code rows.
            case R.id.ll_gr:
                tv_gr.setTextSize(18);
                tv_gr.setTextColor(Color.BLACK);
                tv_fr.setTextSize(16);
                tv_fr.setTextColor(getResources().getColor(R.color.text_grey));
                space_gr.setVisibility(View.VISIBLE);
                space_fr.setVisibility(View.GONE);
                loginType = "10";
                lyPhone.setVisibility(View.VISIBLE);
                lyCode.setVisibility(View.VISIBLE);
                lyName.setVisibility(View.GONE);
                lyPwd.setVisibility(View.GONE);
                break;

            case R.id.wssb_dx_tv:
                Intent intent = new Intent(YLLoginActivity.this, WSSBMobileLoginActivity.class);
                // Request code 0 is what onActivityResult checks to treat this result as a login.
                startActivityForResult(intent, 0);
                break;

            case R.id.wssb_btn_login:
                doLogin();
                break;

            // A code is requested only for a non-empty number that passes LoginUtil.isPhoneNumber.
            case R.id.wssb_yzm_btn:
                String mobile = loginPhone.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    toast(getString(R.string.mobile_no_empty));
                    return;
                }
                if (!LoginUtil.isPhoneNumber(mobile)) {
                    toast(getString(R.string.mobile_error));
                    return;
                }
                // The dialog fetches a captcha for the number. The countdown starts, and the
                // button is disabled at half opacity, only once the dialog confirms, and it stays
                // that way until countdownRunnable re-enables it.
                CodeConfirmDialog codeDialog = new CodeConfirmDialog();
                codeDialog.fetchCaptcha(mobile);
                codeDialog.setConfirmListener(new CodeConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirmed() {
                        countdownHandler.postDelayed(countdownRunnable, codeIntervalMs);
                        codeBtn.setEnabled(false);
                        codeBtn.setAlpha(0.5f);
                    }
                });
                codeDialog.showDialog(getSupportFragmentManager());
                break;
            case R.id.wssb_regist_tv:
                Map<String, String> map = new HashMap<>();
                // The register page URL comes from config and depends on the current tab; success
                // needs no handling here, and a failure is toasted.
                if (TextUtils.equals(loginType, "10")) {// 个人
                    map.put("pageurl", AppConfig.getConfigValue("ejs_user_register"));
                } else {
                    map.put("pageurl", AppConfig.getConfigValue("ejs_legal_register"));
                }
                PluginManager.getInstance().invoke(getContext(), "ejs.provider.openNewPage", map, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject object) {
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject error) {
                        toast(errorMsg);
                    }

                });
                break;
            case R.id.wssb_login_more:
                // The menu is built once and reused; its listener reads loginType on each click,
                // so it follows the tab active then rather than when the menu was built.
                if (moreMenu == null) {
                    moreMenu = new ActionSheet(getActivity());
                    moreMenu.addItem(getResources().getString(R.string.fogot_psd));
                    moreMenu.setOnItemClickListener(new ActionSheet.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position, View view) {
                            // Position 0 is the single item added above, the forgot-password
                            // entry.
                            if (position == 0) {
                                Map<String, String> map = new HashMap<>();
                                if (TextUtils.equals(loginType, "10")) {// 个人
                                    map.put("pageurl", AppConfig.getConfigValue("ejs_user_forgetpassword"));
                                } else {
                                    map.put("pageurl", AppConfig.getConfigValue("ejs_legal_forgetpassword"));
                                }
                                PluginManager.getInstance().invoke(getContext(), "ejs.provider.openNewPage", map, new ResponseCallback<JsonObject>() {
                                    @Override
                                    public void onSuccess(JsonObject object) {
                                    }

                                    @Override
                                    public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject error) {
                                        toast(errorMsg);
                                    }
                                });
                            }
                        }
                    });
                }
                moreMenu.show();
                break;

        }
    }

    // 一秒内连续点击头部10次打开配置页
    @OnClick(R.id.ll_head)
    public void showDebug() {
        // Rearms the one-second reset on every tap, so taps only need to come less than a second
        // apart. Example: nine quick taps leave the count at 9, the tenth opens ConfigActivity and
        // leaves 10, and further taps before the reset do not reopen it.
        debugHandler.removeMessages(0);
        debugHandler.sendEmptyMessageDelayed(0, 1000);
        if (debugTapCount == 9) {
            ConfigActivity.go(getContext());
        }
        debugTapCount += 1;
    }

    /**
     * Uploads user info with automatic token refresh turned off and ignores both outcomes;
     * finishLogin calls it after each successful login.
     */
    public void requestLoginState() {
        Call<ResponseBody> requestHandle = LoginRequests.uploadUserInfo();
        new SimpleRequest(requestHandle, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(@Nullable JsonObject object) {
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject error) {
            }
        }).setAutoRefreshToken(false)
                .call();
    }
}
