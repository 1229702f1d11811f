/*
 * Login screen that checks a trimmed login id and password, then sends them through
 * PluginManager's "sso.provider.serverOperation" with method "getToken", using the activity itself
 * as the callback. On success it writes the login flags and id into AppConfig, reports "1" through
 * ChooseResultHelper and finishes. Returning RESULT_OK from WSSBMobileLoginActivity (request code
 * 0) ends the same way, minus the AppConfig writes. On both paths, a "from" extra of "main"
 * reopens WSSBMainActivity with CLEAR_TOP. Other controls open H5 registration and
 * password-recovery pages, the settings screen, and, after rapid taps on the header,
 * ConfigActivity.
 */
package com.quaralia.app.project.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.view.ConfigActivity;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.ChooseResultHelper;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.actionsheet.ActionSheet;
import com.quaralia.ui.widget.toast.ToastUtil;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.JsonObject;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面
 */
public class WSSBLoginActivity extends FrmBaseActivity implements ResponseCallback
{
    /**
     * Package-visible because WSSBLoginActivity_ViewBinding assigns these bound fields directly.
     */
    @BindView(R.id.iv_head)
    RoundedImageView ivHead;

    @BindView(R.id.wssb_login_et)
    EditText loginEt;

    @BindView(R.id.wssb_login_psd)
    EditText loginPsd;

    /**
     * 忘记密码弹窗
     */
    private ActionSheet forgotPsdMenu;

    /**
     * Holds the "from" extra. initView turns null into "", so the equals checks after a login
     * never meet null.
     */
    private String fromPage;

    /**
     * Counts header taps since the last pause of one second or more. debugResetHandler sets it
     * back to 0.
     */
    private int debugTapCount = 0;

    /**
     * Every message this handler receives resets the tap count. showDebug only posts what=0 with a
     * one-second delay.
     */
    private Handler debugResetHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            debugTapCount = 0;
        }
    };

    @OnClick(R.id.ll_head)
    public void showDebug() {
        //连续点击第10次时打开配置页，停顿超过1秒则重新计数
        debugResetHandler.removeMessages(0);
        // Removing the pending reset before posting a new one means the count resets only after a
        // full quiet second. Example: ten taps each under a second apart find the count at 9 on
        // the tenth tap, which opens ConfigActivity. An eleventh quick tap sees 10 and does not
        // open it again.
        debugResetHandler.sendEmptyMessageDelayed(0, 1000);
        if (debugTapCount == 9) {
            ConfigActivity.go(getContext());
        }
        debugTapCount++;
    }

    private void initView() {
        //getData
        fromPage = getIntent().getStringExtra("from");
        // Normalising to "" lets onSuccess and onActivityResult call fromPage.equals without a
        // null check.
        fromPage = (fromPage == null) ? "" : fromPage;
        pageControl.getNavigationBar()
                .setTitle(getResources().getString(R.string.login_title));
        getNbViewHolder().nbRight[0].setText(getResources().getString(R.string.set_title));
        getNbViewHolder().nbRight[0].setVisibility(View.VISIBLE);

        loginPsd.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Login runs on the keyboard's Go action or a hardware Enter key-down. Returning
                // true consumes every editor action, including the ones ignored here.
                if ((actionId == EditorInfo.IME_ACTION_GO) ||
                        ((event != null) && (KeyEvent.KEYCODE_ENTER == event.getKeyCode())
                                && (KeyEvent.ACTION_DOWN == event.getAction()))) {
                    doLogin();
                }
                return true;
            }
        });
    }

    /**
     * 登录
     */
    private void doLogin() {
        // Both inputs are trimmed, so input made only of spaces counts as empty. The id is checked
        // first, so at most one toast appears.
        String loginid = loginEt.getText().toString().trim();
        String psd = loginPsd.getText().toString().trim();
        if (TextUtils.isEmpty(loginid)) {
            toast(getString(R.string.login_id_empty));
            return;
        }
        if (TextUtils.isEmpty(psd)) {
            toast(getString(R.string.login_pwd_empty));
            return;
        }

        // This loading indicator is hidden in onFailure or onSuccess.
        showLoading();
        // These three keys form the request to the SSO provider; "method" picks the getToken
        // operation.
        Map<String, String> params = new HashMap<>();
        params.put("loginid", loginid);
        params.put("password", psd);
        params.put("method", "getToken");

        // The activity itself is the callback, so the result arrives in onSuccess or onFailure.
        PluginManager.getInstance()
                .invoke(this, "sso.provider.serverOperation", params, this);

    }

    @Override
    public void onFailure(int errorCode, @Nullable String msg, @Nullable JsonObject error) {
        
        // The message comes straight from the plugin failure and is annotated as possibly null.
        hideLoading();
        ToastUtil.show(this, msg);
    }

    @Override
    public void onSuccess(Object data) {
        hideLoading();

        // The stored login id is re-read from the field at success time and trimmed the same way
        // as the value that was sent.
        AppConfig.setConfigValue("key_isLogin", "1");
        AppConfig.setConfigValue("ejs_key_isLogin", "1");
        AppConfig.setConfigValue("ejs_WSSB_LoginId", loginEt.getText().toString().trim());
        // The "1" result is sent before finishing, so whatever listens through ChooseResultHelper
        // sees the login before this screen closes.
        ChooseResultHelper.sendResult(WSSBLoginActivity.this, "1");
        // Only a caller that passed "from"="main" gets WSSBMainActivity restarted. Other callers
        // just return to the previous screen.
        if (fromPage.equals("main")) {
            Intent intent = new Intent(WSSBLoginActivity.this, WSSBMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is used only for the WSSBMobileLoginActivity launch in onViewClicked.
        // Other results and codes fall through with no effect.
        if (resultCode == RESULT_OK && requestCode == 0) {
            ChooseResultHelper.sendResult(WSSBLoginActivity.this, "1");
            if (fromPage.equals("main")) {
                Intent intent = new Intent(WSSBLoginActivity.this, WSSBMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_wssblogin);
        initView();
    }

    @Override
    public void onNbRight(View v, int which) {
        super.onNbRight(v, which);
        // The navigation bar's right button, labelled in initView, always opens
        // WSSBSettingActivity.
        startActivity(new Intent(WSSBLoginActivity.this, WSSBSettingActivity.class));

    }

    @OnClick({R.id.wssb_btn_login, R.id.wssb_regist_tv, R.id.wssb_dx_tv, R.id.wssb_login_more})
    public void onViewClicked(View view) {
        // Every id in the @OnClick list has its own case here, so default is reached only by a
        // view added to the list without a case.
        switch (view.getId()) {
            case R.id.wssb_btn_login:
                doLogin();
                break;
            case R.id.wssb_regist_tv:
                Map<String, String> params = new HashMap<>();
                // The page URL is the configured H5 entry URL plus a relative path. Only failures
                // are reported, as a toast; success needs no action.
                params.put("pageurl", AppConfig.getConfigValue("ejs_h5-enter-url") + "login/login_register.html");

                PluginManager.getInstance()
                        .invoke(getContext(), "ejs.provider.openNewPage", params, new ResponseCallback<JsonObject>() {

                            @Override
                            public void onFailure(int errorCode, @Nullable String msg, @Nullable JsonObject error) {
                                toast(msg);
                            }

                            @Override
                            public void onSuccess(JsonObject data) {

                            }
                        });
                break;
            case R.id.wssb_dx_tv:
                // Request code 0 ties this launch to the handling in onActivityResult.
                startActivityForResult(new Intent(WSSBLoginActivity.this, WSSBMobileLoginActivity.class), 0);
                break;
            case R.id.wssb_login_more:
                // The sheet is built on first use and kept for later taps, so its one item and
                // listener are added only once.
                if (forgotPsdMenu == null) {
                    forgotPsdMenu = new ActionSheet(getActivity());
                    forgotPsdMenu.addItem(getResources().getString(R.string.fogot_psd));
                    forgotPsdMenu.setOnItemClickListener(new ActionSheet.OnItemClickListener() {

                        @Override
                        public void onItemClick(int postion, View v) {
                            // Position 0 is the only item added, the forgot-password entry, which
                            // opens the recovery H5 page the same way the registration page is
                            // opened.
                            if (postion == 0) {
                                Map<String, String> params = new HashMap<>();
                                params.put("pageurl",
                                        AppConfig.getConfigValue("ejs_h5-enter-url") + "login/login_findpassword1.html");

                                PluginManager.getInstance()
                                        .invoke(getContext(), "ejs.provider.openNewPage", params,
                                                new ResponseCallback<JsonObject>() {

                                                    @Override
                                                    public void onFailure(int errorCode, @Nullable String msg,
                                                            @Nullable JsonObject error) {
                                                        toast(msg);
                                                    }

                                                    @Override
                                                    public void onSuccess(JsonObject data) {

                                                    }
                                                });
                            }

                        }
                    });
                }
                forgotPsdMenu.show();
                break;
            default:
                break;
        }
    }

}
