/*
 * Settings screen for the incoming-call popup. It stores an on/off flag as "1" or "0" under
 * AppContext.getComingCallConfigKey() and shows the last organization sync time stored under
 * key_lastSynTime. A tap on the switch row goes through clickSwtich, which needs a recorded sync
 * time and phone permissions before it flips the SwitchButton. The switch listener then needs
 * overlay permission on Android M and later, and onActivityResult either completes or reverts the
 * change when the system overlay screen returns. synOrg asks for confirmation, runs the contact
 * plugin sync and refreshes the shown time.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.DateUtil;
import com.quaralia.core.device.PermissionUtil;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.SwitchButton;
import com.quaralia.ui.widget.dialog.AlertDialogHelper;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

//来电弹屏设置界面
public class ComingCallSettingActivity extends FrmBaseActivity {
    @BindView(R.id.tb)
    SwitchButton tbOpenFile;
    @BindView(R.id.tv_syn_time)
    TextView tvSynTime;
    /**
     * Formatted last sync time; it stays null until a stored value has been read.
     */
    private String lastSynTime;
    /**
     * Mirrors the stored flag; the listener compares each event against it and skips events that
     * would not change the stored state.
     */
    private boolean openFile;

    public static void go(Context context) {
        Intent intent = new Intent(context, ComingCallSettingActivity.class);
        context.startActivity(intent);
    }

    public void initView() {
        setTitle(getString(R.string.coming_call_title));
        // Only the exact string "1" counts as on; a missing value or any other value leaves the
        // switch off.
        openFile = TextUtils.equals("1", AppConfig.getConfigValue(AppContext.getComingCallConfigKey()));
        tbOpenFile.setChecked(openFile);
        tbOpenFile.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Skips events that match the stored state, such as the setChecked(false) revert
                // in onActivityResult after permission is refused, so no duplicate write happens.
                if (isChecked == openFile) {
                    return;
                }
                if (isChecked) {
                    // If permission is missing, the switch stays checked while openFile and the
                    // stored flag stay off; onActivityResult settles the outcome under request
                    // code 0.
                    if (checkOverlayPermission()) {
                        openFile = true;
                        AppConfig.setConfigValue(AppContext.getComingCallConfigKey(), "1");
                    }
                } else {
                    openFile = false;
                    AppConfig.setConfigValue(AppContext.getComingCallConfigKey(), "0");
                }
            }
        });

        String lastSynTime_ = AppConfig.getConfigValue("key_lastSynTime");
        if (!TextUtils.isEmpty(lastSynTime_)) {
            // Parsing and re-formatting with the same DEFAULT_FORMAT normalises the stored string
            // before display; an empty value leaves the label blank, which clickSwtich reads as
            // never synced.
            lastSynTime = DateUtil.format(DateUtil.parse(lastSynTime_, DateUtil.DEFAULT_FORMAT), DateUtil.DEFAULT_FORMAT);
            tvSynTime.setText(lastSynTime);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the overlay settings screen opened by checkOverlayPermission; the
        // result code is ignored and the permission is checked again directly.
        if (requestCode == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    openFile = true;
                    AppConfig.setConfigValue(AppContext.getComingCallConfigKey(), "1");
                } else {
                    // Unchecking fires the listener, which returns early because openFile is
                    // already false.
                    tbOpenFile.setChecked(false);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_comingcallset_activity);

        initView();
    }

    /**
     * Returns true at once below Android M, where there is no runtime overlay permission.
     * Otherwise, if the permission is missing, it shows a hint, opens the system overlay settings
     * and returns false so the caller does not store the flag yet.
     */
    public boolean checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                return true;
            } else {
                toast(getString(R.string.coming_call_permission));
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                startActivityForResult(intent, 0);
                return false;
            }
        }
        return true;
    }

    @OnClick(R.id.rl_syn_org)
    public void synOrg() {
        // Only the positive button starts the sync; the null negative listener just dismisses the
        // dialog.
        AlertDialogHelper.showConfirmDialog(pageControl.getContext(), pageControl.getContext().getString(R.string.prompt), pageControl.getContext().getString(R.string.org_syn_now),
                true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showLoading(getString(R.string.org_issyning));
                        Map<String, String> params = new HashMap<>();
                        params.put("method", "synOrganization");
                        // The method parameter names the plugin operation; the loading dialog
                        // stays up until one of the callbacks hides it.
                        PluginManager.getInstance().invoke(pageControl.getContext(), "contact.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
                            @Override
                            public void onFailure(int code, @Nullable String msg, @Nullable JsonObject json) {
                                hideLoading();
                                // Falls back to the generic failure text when the server message
                                // is null or empty.
                                toast(TextUtils.isEmpty(msg) ? getString(R.string.org_syn_fail) : msg);
                            }

                            @Override
                            public void onSuccess(JsonObject json) {
                                hideLoading();
                                toast(getString(R.string.org_syn_success));
                                // Re-reads key_lastSynTime after success, so the label shows
                                // whatever value is stored at that moment.
                                String lastSynTime_ = AppConfig.getConfigValue("key_lastSynTime");
                                lastSynTime = DateUtil.format(DateUtil.parse(lastSynTime_, DateUtil.DEFAULT_FORMAT), DateUtil.DEFAULT_FORMAT);
                                tvSynTime.setText(lastSynTime);
                            }
                        });

                    }
                }, null);

    }

    @OnClick(R.id.tb_btn)
    public void clickSwtich() {
        // A blank sync label means no sync has been recorded, so the switch stays locked until the
        // organization has been synced.
        if (TextUtils.isEmpty(tvSynTime.getText().toString())) {
            toast(getString(R.string.coming_call_no_syn));
        } else {
            if (PermissionUtil.hasPermissions(pageControl.getContext(), PermissionUtil.PHONE_PERMISSIONS)) {
                // Toggling here fires the OnCheckedChangeListener set in initView, which stores
                // the change.
                tbOpenFile.setChecked(!tbOpenFile.isChecked());
            } else {
                // Without phone permissions it only requests them and leaves the switch as is, so
                // the user has to tap again after granting.
                PermissionUtil.requestPermissions2(pageControl.getContext(), PermissionUtil.PHONE_PERMISSIONS, PermissionUtil.PHONE_REQUEST_CODE);
            }
        }
    }
}
