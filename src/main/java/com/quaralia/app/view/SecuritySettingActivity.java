/*
 * Security settings screen that shows the login id, a password row and switches for pattern lock,
 * fingerprint and face login, all forwarded to a SettingsPresenter. onCreate sets the layout, runs
 * initView and starts the presenter. The presenter calls back showLockPattern, setLoading and
 * setAutoRefresh to reveal each switch group and set its state. onClick maps the tapped row or
 * switch button to a presenter call, and successful activity results are passed on to the
 * presenter.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.app.contract.SettingsView;
import com.quaralia.app.contract.ToggleView;
import com.quaralia.app.presenter.SettingsPresenter;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.SwitchButton;
import com.quaralia.workplatform.wssb.ykb.R;

import org.json.JSONObject;

//"安全设置"页面
public class SecuritySettingActivity extends FrmBaseActivity implements ToggleView, View.OnClickListener
{
    /**
     * Holds the SettingsPresenter behind the SettingsView interface. onClick maps each row or
     * switch to one of its calls.
     */
    private SettingsView securityPresenter;

    /**
     * The switch views are looked up the first time the presenter calls back for their group;
     * until then they and their buttons stay null.
     */
    private SwitchButton lockPatternSwitch;
    private RelativeLayout resetLockPatternRow, pwdRow;

    private LinearLayout lockFingerContainer;
    private SwitchButton lockFingerSwitch;
    private View lockFingerButton;

    private LinearLayout faceLoginContainer;
    private SwitchButton faceLoginSwitch;
    private View faceLoginButton, lockPatternButton;

    public static void go(Context context) {
        Intent i = new Intent(context, SecuritySettingActivity.class);
        context.startActivity(i);
    }

    /**
     * loginid comes from the stored user info, and optString gives empty text instead of throwing
     * when the key is absent.
     */
    public void initView() {
        setTitle(getString(R.string.set_account_save));

        JSONObject userInfo = AppConfig.getInstance().getUserInfo();
        String loginid = userInfo.optString("loginid");
        TextView tvLoginid = (TextView) findViewById(R.id.tv_loginid);
        tvLoginid.setText(loginid);

        pwdRow = (RelativeLayout) findViewById(R.id.rl_pwd);
        pwdRow.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView and before the presenter's callbacks look up
        // views.
        setLayout(R.layout.wpl_securityset_activity);
        initView();
        securityPresenter = new SettingsPresenter(this.pageControl, this);
        securityPresenter.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are dropped; only RESULT_OK results reach the presenter, with their
        // request code unchanged.
        if (resultCode != RESULT_OK)
        {
            return;
        }
        //分发回调
        securityPresenter.onActivityResult(requestCode, data);
    }


    @Override
    public void showLockPattern(boolean visible)
    {
        // A null switch means this group has not been looked up yet, so its views and click
        // listeners are set up only once.
        if (lockPatternSwitch == null)
        {
            lockPatternButton = findViewById(R.id.tb_lockpattern_btn);
            resetLockPatternRow = (RelativeLayout) findViewById(R.id.rl_resetlockpattern);
            lockPatternSwitch = (SwitchButton) findViewById(R.id.tb_lockpattern);
            lockPatternButton.setOnClickListener(this);
            resetLockPatternRow.setOnClickListener(this);
        }
        // The switch mirrors the state, and the reset row is shown only while pattern lock is on.
        lockPatternSwitch.setChecked(visible);
        resetLockPatternRow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    @Override
    public void setLoading(boolean loading)
    {
        // Fingerprint group: the container becomes visible only when the presenter first reports a
        // state, so it stays hidden until then.
        if (lockFingerContainer == null)
        {
            lockFingerButton = findViewById(R.id.tb_lockfinger_btn);
            lockFingerContainer = (LinearLayout) findViewById(R.id.ll_lockfinger);
            lockFingerSwitch = (SwitchButton) findViewById(R.id.tb_lockfinger);
        }
        lockFingerContainer.setVisibility(View.VISIBLE);
        lockFingerButton.setOnClickListener(this);
        lockFingerSwitch.setChecked(loading);
    }

    @Override
    public void setAutoRefresh(boolean autoRefresh)
    {
        // Face-login group follows the same pattern as the fingerprint group, with the checked
        // state taken from autoRefresh.
        if (faceLoginContainer == null)
        {
            faceLoginButton = findViewById(R.id.tb_facelogin_btn);
            faceLoginContainer = (LinearLayout) findViewById(R.id.ll_facelogin);
            faceLoginSwitch = (SwitchButton) findViewById(R.id.tb_facelogin);
        }
        faceLoginContainer.setVisibility(View.VISIBLE);
        faceLoginButton.setOnClickListener(this);
        faceLoginSwitch.setChecked(autoRefresh);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null only if onCreate did not get as far as creating the presenter.
        if (securityPresenter != null) {
            securityPresenter.init();
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity, and a group that was never looked up still has null
        // fields, so its taps cannot match. The pattern and face branches pass the switch's
        // current checked state; the fingerprint branch passes nothing.
        if (v == pwdRow) {
            // 点击修改密码
            securityPresenter.bindEvents();
        } else if (v == resetLockPatternRow) {
            // 点击重新设置手势密码
            securityPresenter.refresh();
        } else if (v == lockPatternButton) {
            // 点击手势密码开关切换
            securityPresenter.setVisible(lockPatternSwitch.isChecked());
        } else if (v == lockFingerButton) {
            // 点击指纹开关切换
            securityPresenter.release();
        } else if (v == faceLoginButton) {
            // 点击人脸开关切换
            securityPresenter.setLoading(faceLoginSwitch.isChecked());
        }
    }
}
