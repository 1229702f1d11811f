/*
 * Diagnostics screen that lists platform settings and component versions, with controls to
 * override the middle-platform address and appkey and to toggle a test tool plugin. onCreate must
 * run initView before buildInfoLists, because initView creates the shared requestParams map that
 * every test tool call clears and refills. buildInfoLists fills platformInfos, where index 2 is
 * always the address and index 3 the appkey; the click handler, onActivityResult and setChange
 * overwrite those two entries. Overrides are edited in SettingChangeActivity and stored under
 * ejs_save_platform_url and ejs_save_project_guid, and the st switch records whether both are set.
 * Test tool state is read and changed only through PluginManager calls to
 * testtool.provider.operation.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.project.view.SettingChangeActivity;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.AppInfoUtils;
import com.quaralia.core.util.reflect.ReflectUtil;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.SwitchButton;
import com.quaralia.ui.widget.dialog.AlertDialogHelper;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigActivity extends FrmBaseActivity implements AdapterView.OnItemLongClickListener {

    /**
     * Reused by every test tool call; each caller clears it first so only its own method key is
     * sent.
     */
    Map<String, String> requestParams;
    @BindView(R.id.lv_platform)
    ListView lvPlatform;
    @BindView(R.id.lv_plugin)
    ListView lvPlugin;
    @BindView(R.id.tb_debug)
    SwitchButton sb;
    @BindView(R.id.ll_debug)
    LinearLayout llDebug;
    @BindView(R.id.tb_setting)
    SwitchButton st;
    @BindView(R.id.ll_setting)
    LinearLayout llSt;

    /**
     * Rows 0 to 3 are, in order, platform type, business address, middle-platform address and
     * appkey; other methods reach rows 2 and 3 by index.
     */
    private List<String> platformInfos;
    private List<String> pluginInfos;
    /**
     * Kept so that edits to platformInfos can be pushed to the list with notifyDataSetChanged.
     */
    private ArrayAdapter platformAdapter;

    public static void go(Context context) {
        Intent intent = new Intent(context, ConfigActivity.class);
        context.startActivity(intent);
    }

    /**
     * Copies every platform row and plugin row to the clipboard as one string, each row followed
     * by a newline. Rows already hold a newline between label and value, so each entry takes two
     * lines.
     */
    @Override
    public void onNbRight(View v, int menuid) {
        super.onNbRight(v, menuid);
        String copyInfo = "";
        for (String info : platformInfos) {
            copyInfo += info + "\n";
        }

        for (String info : pluginInfos) {
            copyInfo += info + "\n";
        }
        AppInfoUtils.copyToClipboard(getContext(), copyInfo);
        toast(getString(R.string.copy_success));
    }

    /**
     * Asks whether the test tool is open and checks sb when isOpenTestTool is 1; a failure is
     * ignored and leaves the switch unchanged.
     */
    private void fetchDebugState() {
        requestParams.clear();
        requestParams.put("method", "getIsOpenTestTool");
        PluginManager.getInstance().invoke(pageControl.getContext().getApplicationContext(), "testtool.provider.operation", requestParams, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject json) {
                int isOpen = json.get("isOpenTestTool").getAsInt();
                sb.setChecked(isOpen == 1);
            }

            @Override
            public void onFailure(int code, @Nullable String msg, @Nullable JsonObject json) {
            }
        });
    }

    /**
     * Builds both lists from config and resources, so it must run after initView. Each row is a
     * label, a newline and a value; the one-character widths in %1s and %2s add no padding to
     * non-empty text.
     */
    private void buildInfoLists() {
        platformInfos = new ArrayList<>();
        platformInfos.add(String.format("%1s\n%2s", "平台类型(1-手机,2-平板,5-通用)：", getString(R.string.platform)));
        platformInfos.add(String.format("%1s\n%2s", "业务接口地址(中间平台配置)：", AppConfig.getInstance().getBaseUrl()));

        // Overrides are editable only when ejs_set_platform_url is exactly "1"; in that case a
        // stored override is shown in place of the built-in resource value.
        if (AppConfig.getConfigValue("ejs_set_platform_url").equals("1")) {
            llSt.setVisibility(View.VISIBLE);
            if (!AppConfig.getConfigValue("ejs_save_platform_url").isEmpty()) {
                platformInfos.add(String.format("%1s\n%2s", "中间平台接口地址：", AppConfig.getConfigValue("ejs_save_platform_url")));
            } else {
                platformInfos.add(String.format("%1s\n%2s", "中间平台接口地址：", getString(R.string.platform_url)));
            }

            if (!AppConfig.getConfigValue("ejs_save_project_guid").isEmpty()) {
                platformInfos.add(String.format("%1s\n%2s", "中间平台appkey：", AppConfig.getConfigValue("ejs_save_project_guid")));
            } else {
                platformInfos.add(String.format("%1s\n%2s", "中间平台appkey：", getString(R.string.app_key)));
            }
            // st is on only when both overrides are stored; a single empty value is enough to show
            // it off.
            if (AppConfig.getConfigValue("ejs_save_platform_url").isEmpty() || AppConfig.getConfigValue("ejs_save_project_guid").isEmpty()) {
                st.setChecked(false);
            } else {
                st.setChecked(true);
            }
        } else {
            platformInfos.add(String.format("%1s\n%2s", "中间平台接口地址：", getString(R.string.platform_url)));
            platformInfos.add(String.format("%1s\n%2s", "中间平台appkey：", getString(R.string.app_key)));
            llSt.setVisibility(View.GONE);
        }

        pluginInfos = new ArrayList<>();
        pluginInfos.add(String.format("%1s\n版本号：%2s", "工作平台客户端", getString(R.string.wpl_version) + "(20210629)"));
        pluginInfos.add(String.format("组件名：%1s\n版本号：%2s", "core", "7.3.33-sp1-SNAPSHOT"));
        pluginInfos.add(String.format("组件名：%1s\n版本号：%2s", "plugin", "1.0.0a"));
        pluginInfos.add(String.format("组件名：%1s\n版本号：%2s", "ui", "1.0.33-sp1-SNAPSHOT"));
        String moduleName;
        // Modules named workplatform are skipped. For every other module the version is read from
        // its BuildConfig by reflection, and the row prints whatever getField returns.
        for (String plugin : PluginManager.getInstance().getPlugins().keySet()) {
            // The module name is the plugin key up to its first dot. For example, "contact.x"
            // gives "contact", and the version is read from
            // com.quaralia.contact.BuildConfig.VERSION_NAME.
            moduleName = plugin.split("\\.")[0];
            if (!"workplatform".equals(moduleName)) {
                Object versionName = ReflectUtil.getField("com.quaralia." + moduleName + ".BuildConfig", "VERSION_NAME");
                pluginInfos.add(String.format("组件名：%1s\n版本号：%2s", moduleName, versionName));
            }
        }

        // The adapter wraps platformInfos itself, so set calls on that list appear once
        // notifyDataSetChanged runs.
        platformAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, platformInfos);
        lvPlatform.setAdapter(platformAdapter);
        lvPlugin.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, pluginInfos));

        lvPlatform.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Editing needs both the feature flag and st to be on; rows 0 and 1 never react to
                // a tap.
                if (AppConfig.getConfigValue("ejs_set_platform_url").equals("1") && st.isChecked()) {
                    if (position == 2) {
                        Intent intent = new Intent(ConfigActivity.this, SettingChangeActivity.class);
                        // Sends the bare value to the editor: the label and the newline are
                        // stripped, so a row made of the label, a newline and abc sends just abc.
                        intent.putExtra("value", platformInfos.get(2).replace("中间平台接口地址：", "").replace("\n", ""));
                        // Request codes 26049 and 26050 tell onActivityResult which row and which
                        // config key to update.
                        startActivityForResult(intent, 26049);
                    } else if (position == 3) {
                        Intent intent = new Intent(ConfigActivity.this, SettingChangeActivity.class);
                        intent.putExtra("value", platformInfos.get(3).replace("中间平台appkey：", "").replace("\n", ""));
                        startActivityForResult(intent, 26050);
                    }
                }
            }
        });
    }

    /**
     * Sends setCloseCallBack and unchecks sb on success; a failure leaves the switch unchanged.
     */
    private void resetDebugSwitch() {
        requestParams.clear();
        requestParams.put("method", "setCloseCallBack");
        PluginManager.getInstance().invoke(pageControl.getContext().getApplicationContext(), "testtool.provider.operation", requestParams, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject json) {
                sb.setChecked(false);
            }

            @Override
            public void onFailure(int code, @Nullable String msg, @Nullable JsonObject json) {
            }
        });
    }

    public void initView() {
        // Turns the first right navigation button into the copy action handled by onNbRight.
        getNbViewHolder().nbRight[0].setText(getString(R.string.copy));
        getNbViewHolder().nbRight[0].setVisibility(View.VISIBLE);
        lvPlatform.setOnItemLongClickListener(this);
        lvPlugin.setOnItemLongClickListener(this);
        // Must exist before fetchDebugState runs, since that method clears it.
        requestParams = new HashMap<>();
        fetchDebugState();
        // fetchDebugState is sent whether or not the testtool plugin is enabled. resetDebugSwitch
        // follows only when the plugin is enabled; otherwise the debug row is hidden.
        if (!AppConfig.getInstance().isPluginEnabled("testtool")) {
            llDebug.setVisibility(View.GONE);
        } else {
            resetDebugSwitch();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies are applied; the returned data extra replaces the shown row and
        // is also stored as the override.
        if (requestCode == 26049 && resultCode == RESULT_OK) {
            platformInfos.set(2, "中间平台接口地址：\n" + data.getStringExtra("data"));
            AppConfig.setConfigValue("ejs_save_platform_url", data.getStringExtra("data"));
            platformAdapter.notifyDataSetChanged();
        } else if (requestCode == 26050 && resultCode == RESULT_OK) {
            platformInfos.set(3, "中间平台appkey：\n" + data.getStringExtra("data"));
            AppConfig.setConfigValue("ejs_save_project_guid", data.getStringExtra("data"));
            platformAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_config_activity);
        setTitle("配置参数");

        initView();
        buildInfoLists();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the page control reference after the base class has finished its own teardown.
        if (pageControl != null) {
            pageControl = null;
        }
    }

    /**
     * Shows the long-pressed row in a dialog with copy and cancel buttons; position indexes the
     * list that belongs to whichever ListView fired. Returning true consumes the long press, so
     * onItemClick does not also run for it.
     */
    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long l) {
        if (parent == lvPlatform) {
            AlertDialogHelper.showConfirmDialog(getContext(), platformInfos.get(position), "", true, getString(R.string.copy), getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppInfoUtils.copyToClipboard(getContext(), platformInfos.get(position));
                            toast(getString(R.string.copy_success));
                        }
                    }, null);
        } else if (parent == lvPlugin) {
            AlertDialogHelper.showConfirmDialog(getContext(), pluginInfos.get(position), "", true, getString(R.string.copy), getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppInfoUtils.copyToClipboard(getContext(), pluginInfos.get(position));
                            toast(getString(R.string.copy_success));
                        }
                    }, null);
        }
        return true;
    }

    @OnClick(R.id.btn_setting)
    public void setChange() {
        // Turning st off clears both overrides and shows the built-in address and appkey again.
        // Turning it on only flips the switch, after which rows 2 and 3 become editable.
        if (st.isChecked()) {
            AppConfig.setConfigValue("ejs_save_project_guid", "");
            AppConfig.setConfigValue("ejs_save_platform_url", "");
            platformInfos.set(2, "中间平台接口地址：" + getString(R.string.platform_url));
            platformInfos.set(3, "中间平台appkey：" + getString(R.string.app_key));
            platformAdapter.notifyDataSetChanged();
        }
        st.setChecked(!st.isChecked());
    }

    @OnClick(R.id.btn_debug)
    public void setDebug() {
        // The request depends on the current switch state: off sends openTestTool and on sends
        // closeTestTool.
        if (!sb.isChecked()) {
            requestParams.clear();
            requestParams.put("method", "openTestTool");
        } else {
            requestParams.clear();
            requestParams.put("method", "closeTestTool");
        }
        PluginManager.getInstance().invoke(pageControl.getContext(), "testtool.provider.operation", requestParams, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject json) {
                // sb is set only when the reply's isOpen is 1; any other value leaves the switch
                // unchanged.
                int isOpen = json.get("isOpen").getAsInt();
                if (isOpen == 1) {
                    sb.setChecked(true);
                }
            }

            @Override
            public void onFailure(int code, @Nullable String msg, @Nullable JsonObject json) {
            }
        });
    }
}
