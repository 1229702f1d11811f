/*
 * Shows the about page: the version, a provision text built from string resources, an optional
 * filing number, and rows that check for updates, open the update log page, open the privacy
 * agreement, or open ConfigActivity after ten quick icon taps. Clicks reach the annotated methods
 * through the generated binding. onCreate runs a silent update check that only toggles the
 * new-version badge. Tapping the update row repeats the check with a loading dialog and a prompt,
 * reusing the same UpdateManager. The tap counter is shared between showDebug and a Handler that
 * clears it one second after the last tap, and onDestroy drops pending messages, detaches the
 * update manager and clears pageControl.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.bean.UpdateBean;
import com.quaralia.app.nav.PageNavigator;
import com.quaralia.app.nav.PageUrls;
import com.quaralia.app.nav.UpdateManager;
import com.quaralia.app.project.view.WSSBWebActivity;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.ConfigUtil;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.reflect.ResManager;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.BadgeView;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class AboutActivity extends FrmBaseActivity {

    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.tv_tips)
    BadgeView tvBadge;
    @BindView(R.id.tv_noupdate)
    TextView tvNoupdate;
    @BindView(R.id.tv_provision)
    TextView tvProvision;
    @BindView(R.id.tv_filing_number)
    TextView tv_filing_number;
    @BindView(R.id.rl_updateLogs)
    RelativeLayout rlUpdateLogs;

    /**
     * Created on the first requestUpdate call and reused after that, so its busy state keeps
     * checks from overlapping; onDestroy detaches and clears it.
     */
    private UpdateManager updateChecker;

    public static void go(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    /**
     * Number of icon taps in the current burst; the handler resets it to zero one second after the
     * last tap.
     */
    private int debugTapCount = 0;
    /**
     * Any message that reaches this handler ends a tap burst; showDebug posts message 0 with a
     * one-second delay and cancels the previous one on each tap.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            debugTapCount = 0;
        }
    };

    @OnClick(R.id.rl_update)
    public void checkUpdate() {
        requestUpdate(false);
    }

    @OnClick(R.id.rl_updateLogs)
    public void goShowUpdateLogs() {
        Map<String, String> param = new HashMap<>();
        // For a platform_url shaped like a/EMP7/b, the cut below keeps a/EMP7, and the version
        // update path is appended to that.
        String url = pageControl.getContext().getString(R.string.platform_url);
        int substringindex = url.indexOf("EMP7") + 4;
        url = url.substring(0, substringindex);
        param.put("pageurl", url + PageUrls.versionUpdatePath);
        // The page opens through the plugin bridge. Only failures are reported, as a toast, and
        // only while onDestroy has not yet cleared pageControl.
        PluginManager.getInstance().invoke(pageControl.getContext(), "ejs.provider.openNewPage", param, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject jsonObject) {

            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject dataObject) {
                if (pageControl != null) {
                    pageControl.toast(errorMessage);
                }
            }
        });
    }

    @OnClick(R.id.rl_xieyi)
    public void goYsxy() {
        String url = "";
        // A non-empty secret_url config value wins; otherwise the privacy page bundled in the
        // assets is shown.
        if (!AppConfig.getConfigValue("secret_url").equals("")) {
            url = AppConfig.getConfigValue("secret_url");
        } else {
            url = "file:///android_asset/secret.html";
        }
        Intent intent1 = new Intent(this, WSSBWebActivity.class);
        intent1.putExtra("url", url);
        intent1.putExtra("title", "隐私协议");
        startActivity(intent1);
    }

    @OnClick(R.id.iv_icon)
    public void showDebug() {
        // Restarting the delayed reset on every tap means the count survives only while taps come
        // less than one second apart. Example: ten quick taps see counts 0 to 9, and the tenth
        // opens ConfigActivity. An eleventh tap sees 10 and opens nothing until the count resets.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 1000);
        if (debugTapCount == 9) {
            ConfigActivity.go(getContext());
        }
        debugTapCount++;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // use layout
        setLayout(R.layout.wpl_about_activity);

        // set title
        setTitle(getString(R.string.about_title));

        // The versions are compared part by part as numbers. For example, "7.10" sorts above
        // "7.2".
        if (ConfigUtil.compareVersion(AppConfig.getInstance().getPlatformVersion(), "7.2") >= 0) {
            rlUpdateLogs.setVisibility(View.VISIBLE);
        }

        // data init
        tvVersion.setText("V1.0.3");
        // getProvisionText fills the %name% placeholders from string resources before the text is
        // shown.
        tvProvision.setText(getProvisionText());
        // The badge starts hidden; the silent check started next shows it if a newer version
        // exists.
        tvBadge.hide();
        requestUpdate(true);
        // When app_filing_number is not configured, the row is hidden. Otherwise, tapping it opens
        // filing_number_queryurl in the app, and the tap does nothing if that URL is not set.
        if (!TextUtils.isEmpty(AppConfig.getConfigValue("app_filing_number"))) {
            tv_filing_number.setText(AppConfig.getConfigValue("app_filing_number"));
            tv_filing_number.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(AppConfig.getConfigValue("filing_number_queryurl"))) {
                        new PageNavigator(pageControl).openPage(AppConfig.getConfigValue("filing_number_queryurl"), false);
                    }
                }
            });
        } else {
            tv_filing_number.setVisibility(View.GONE);
        }


    }

    /**
     * 发起版本更新请求
     *
     * @param silence 为true时静默检查，不显示加载框和更新提示
     */
    private void requestUpdate(final boolean silence) {
        // The manager is built once, and only while pageControl exists. forceShow and showProgress
        // are set only at creation, while the no-update tip follows each call's silence flag.
        if (pageControl != null && updateChecker == null) {
            updateChecker = new UpdateManager(pageControl);
            updateChecker.setForceShow(true);
            updateChecker.setShowProgress(true);
        }
        updateChecker.setShowNoUpdateTip(!silence);
        // While a check is in flight this call does nothing, so repeated taps do not stack
        // requests or loading dialogs.
        if (!updateChecker.isBusy()) {
            if (!silence) {
                showLoading(getString(R.string.about_checkupdate));
            }
            updateChecker.requestUpdate(new ResponseCallback<UpdateBean>() {
                @Override
                public void onSuccess(UpdateBean updateBean) {
                    hideLoading();
                    // The badge and the no-update label are never shown together: a newer version
                    // shows the badge, otherwise the label.
                    if (updateChecker.hasNewVersion()) {
                        tvBadge.setVisibility(View.VISIBLE);
                        tvNoupdate.setVisibility(View.GONE);
                    } else {
                        tvBadge.setVisibility(View.GONE);
                        tvNoupdate.setVisibility(View.VISIBLE);
                    }
                    if (!silence) {
                        // Only a check the user started asks the manager to prompt; the startup
                        // check stays silent.
                        updateChecker.promptUpdate();
                    }
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject dataObject) {
                    // When pageControl is null this callback does nothing, not even hideLoading.
                    if (pageControl != null) {
                        hideLoading();
                        pageControl.toast(errorMessage);
                    }
                }
            });
        }
    }

    /**
     * 将内容里的 %资源名% 占位符替换为对应的字符串资源
     */
    private String getProvisionText() {
        String template = getString(R.string.about_provision);
        if (TextUtils.isEmpty(template)) {
            return "";
        }

        StringBuilder sb = new StringBuilder(template);
        // Any exception during lookup or replacement ends the loop, and the text substituted so
        // far is still returned.
        try {
            // Each pass takes the first % and the next % after it, looks up the text between them
            // as a string resource name, and replaces the whole %name% span. Example: "Read %a%
            // and %b%" becomes "Read " plus the text of a, " and ", plus the text of b. An unknown
            // name (id 0) becomes an empty string. A single unmatched % ends the loop and stays in
            // the text.
            int prefixIdx = sb.indexOf("%");
            int lastIdx = sb.indexOf("%", prefixIdx + 1);
            while (prefixIdx > -1 && lastIdx > prefixIdx) {
                int pk = ResManager.getStringInt(sb.substring(prefixIdx + 1, lastIdx));
                String text = pk == 0 ? "" : getString(pk);
                sb.replace(prefixIdx, lastIdx + 1, text);
                prefixIdx = sb.indexOf("%");
                lastIdx = sb.indexOf("%", prefixIdx + 1);
            }
        } catch (Exception e) {

        }

        return sb.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all callbacks keeps the delayed counter reset from firing after destruction.
        // The update manager is detached, and pageControl is cleared, which the failure callbacks
        // check before they use it.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (updateChecker != null) {
            updateChecker.detach();
            updateChecker = null;
        }
        if (pageControl != null) {
            pageControl = null;
        }
    }
}
