/*
 * Registers the current device as a trusted device using a verification code, then completes
 * login. Callers start it through go with the login id and password. onCreate builds the page
 * navigator before initData, which reads those extras and the user guid from AppConfig and submits
 * the code whenever the code view reports complete input. After the device is added, loginWithIm
 * either logs in through an enabled ccim or qim plugin, whose callback finishes the flow, or
 * returns false so that verifyDeviceCode opens the main screen itself. A code can also be filled
 * in from a scan, which first needs camera permission.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.api.PlatformApi;
import com.quaralia.app.nav.PageNavigator;
import com.quaralia.app.widget.verifycode.VerifyCodeView;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.device.PermissionUtil;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.ui.widget.dialog.AlertDialogHelper;
import com.quaralia.ui.widget.toast.ToastUtil;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;

import java.util.HashMap;
import java.util.Map;

public class DeviceCheckActivity extends FrmBaseActivity{
    @BindView(R.id.verifycode)
    VerifyCodeView verifyCodeView;

    private String loginId;
    private String password;
    private String userGuid;
    private PageNavigator scanPresenter;

    /**
     * The loading indicator stays visible until a callback hides it. When loginWithIm starts a
     * plugin login, hiding waits for that login's result.
     */
    private void verifyDeviceCode(String verifycode){
        showLoading();
        Call<ResponseBody> call = PlatformApi.addReliableDevice(userGuid, verifycode);
        SimpleRequest<JsonObject> request = new SimpleRequest<JsonObject>(pageControl.getContext(), call, new ResponseCallback<JsonObject>() {
            @Override
            public void onFailure(int errorCode, String errorMsg, @Nullable JsonObject object){
                hideLoading();
                // With an empty error message, only the loading indicator is hidden and no dialog
                // appears. Otherwise the dialog's button clears the code so a new one can be
                // typed.
                if (!TextUtils.isEmpty(errorMsg))
                {
                    AlertDialogHelper.showConfirmDialog(pageControl.getContext(), getString(R.string.device_verify_code_error), "", false, getString(R.string.confirm), "", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which){
                                    verifyCodeView.setEditContent(getActivity(), "");
                                }
                            }, null);
                }
            }

            @Override
            public void onSuccess(JsonObject data){
                ToastUtil.show(pageControl.getContext(), getString(R.string.device_add_success));
                // The login flag is set and the main screen opened here only when no chat plugin
                // handles login; otherwise the plugin callback does the same steps.
                if (!loginWithIm())
                {
                    hideLoading();
                    AppConfig.getInstance().setLogin(true);
                    MainActivity.go(pageControl.getContext(), true);
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }

            }
        });
        request.call();
    }

    /**
     * The credentials travel as intent extras because loginWithIm needs them again to log in
     * through a plugin.
     */
    public static void go(Activity from, String loginId, String pwd){
        Intent intent = new Intent(from, DeviceCheckActivity.class);
        intent.putExtra("loginid", loginId);
        intent.putExtra("pwd", pwd);
        from.startActivity(intent);
    }

    private void initData(){
        Intent intent = getIntent();
        loginId = intent.getStringExtra("loginid");
        password = intent.getStringExtra("pwd");
        // The user guid comes from the stored user info, not from the intent, so this screen
        // depends on user info that was saved before it opened.
        userGuid = AppConfig.getInstance().getUserInfo().optString("userguid");

        verifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void onComplete(){
                // Only non-empty content is submitted; the code view decides when input counts as
                // complete.
                if (!TextUtils.isEmpty(verifyCodeView.getEditContent()))
                {
                    verifyDeviceCode(verifyCodeView.getEditContent());
                }

            }

            @Override
            public void onIncomplete(){

            }
        });
    }

    private boolean loginWithIm(){
        String serverType = "";
        // ccim is checked before qim, so when both plugins are enabled, ccim handles the login.
        if (AppConfig.getInstance().isPluginEnabled("ccim"))
        {
            serverType = "ccim";
        }
        else if (AppConfig.getInstance().isPluginEnabled("qim"))
        {
            serverType = "qim";
        }
        if (!TextUtils.isEmpty(serverType))
        {
            Map<String, String> parcs = new HashMap<String, String>();
            parcs.put("method", "login");
            parcs.put("loginid", loginId);
            parcs.put("password", password);
            // The method returns true as soon as this call is made, and the outcome arrives later
            // in the callback. On failure the user is sent back to the login screen; on success
            // the flow finishes the same way verifyDeviceCode does.
            PluginManager.getInstance().invoke(DeviceCheckActivity.this, serverType, "provider", "serverOperation", parcs, new ResponseCallback<JsonObject>() {
                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject object){
                    hideLoading();
                    toast(!TextUtils.isEmpty(errorMsg) ? errorMsg : getString(R.string.login_fail));
                    LoginActivity.go(getActivity());
                    finish();
                }

                @Override
                public void onSuccess(JsonObject data){
                    hideLoading();
                    AppConfig.getInstance().setLogin(true);
                    MainActivity.go(pageControl.getContext(), true);
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            });
            return true;
        }
        return false;

    }

    @OnClick(R.id.btn_scan)
    public void scan(){
        // Without camera permission, the tap only requests it. The scan then opens from
        // onRequestPermissionsResult if the user grants it.
        if (!PermissionUtil.hasPermissions(getContext(), PermissionUtil.CAMERA_PERMISSIONS))
        {
            PermissionUtil.requestPermissions2(getContext(), PermissionUtil.CAMERA_PERMISSIONS, PermissionUtil.CAMERA_REQUEST_CODE);
        }
        else
        {
            scanPresenter.openScan();
        }
    }

    @OnClick(R.id.btn_hint)
    public void getVerifyCodeHint(){
        // The help page opens only when this config key holds a non-empty URL; otherwise the tap
        // does nothing.
        String helpUrl = AppConfig.getConfigValue("deviceverification-page-url");
        if (!TextUtils.isEmpty(helpUrl))
        {
            scanPresenter.openPage(helpUrl, false);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Any successful result is treated as a scan result. Commas are removed, so a scanned
        // "12,34,56" fills the code view as "123456".
        if (resultCode == Activity.RESULT_OK)
        {
            String result = data.getStringExtra(ScanCaptureActivity.SCAN_RESULT);
            if (!TextUtils.isEmpty(result))
            {
                result = result.replace(",", "");
                verifyCodeView.setEditContent(this, result);
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle){
        super.onCreate(bundle);
        setLayout(R.layout.wpl_checkdev_activity);
        setTitle(getString(R.string.device_hint_code));
        if (scanPresenter == null)
        {
            // The navigator is created before initData, so it exists before the screen takes any
            // input that could trigger the scan or hint handlers.
            scanPresenter = new PageNavigator(pageControl);
        }
        initData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PermissionUtil.CAMERA_REQUEST_CODE)
        {
            // An IllegalArgumentException from the permission check or the dialog is caught and
            // only logged.
            try
            {
                if (PermissionUtil.hasPermissions(getContext(), PermissionUtil.CAMERA_PERMISSIONS))
                {
                    scanPresenter.openScan();
                }
                else
                {
                    // If permission is refused, both dialog buttons finish the activity; the first
                    // one opens the app settings before finishing.
                    AlertDialogHelper.showConfirmDialog(getContext(), getString(R.string.permission_camera), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which){
                                    PermissionUtil.openAppSettings(getActivity());
                                    finish();
                                }
                            }, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which){
                                    finish();
                                }
                            });
                }
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        }
    }

}
