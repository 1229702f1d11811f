/*
 * Fetches the app's parameters from the platform and writes them into AppConfig. It resets the
 * session first when the stored platform URL or app key no longer matches the current one. The
 * constructor prepares the getAppParams call and registers it with the page control. download runs
 * that call, copies "commonparams" entries into config, records the platform URL and app key it
 * now sees, and refreshes the cached jump URL that getPath returns. init separately sends any
 * stored error log.
 */
package com.quaralia.app.settings;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.api.PlatformApi;
import com.quaralia.app.contract.FileLoader;
import com.quaralia.app.init.AppInitializer;
import com.quaralia.core.util.common.CommonInfo;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.storage.LocalStore;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;
import retrofit2.Call;

import java.util.Map;
import java.util.Set;

public class StartupConfigLoader implements FileLoader {

    private String jumpUrl;

    private String platformUrl;

    private String appKey;

    private Call<ResponseBody> request;

    /**
     * platformUrl and appKey start as the values stored under key_PlatformURL and key_AppKey,
     * which download writes after each successful load.
     */
    public StartupConfigLoader(PageControl control) {
        platformUrl = AppConfig.getConfigValue("key_PlatformURL");
        appKey = AppConfig.getConfigValue("key_AppKey");
        request = PlatformApi.getAppParams();
        control.setResponseCallback(request);
        reloadCachedSettings();
    }

    @Override
    public void init(Context context) {
        String errorLog = LocalStore.getErrorLog();
        // Nothing is sent when no log is stored. The log is cleared only after a successful
        // upload, so after a failure it is sent again on the next init.
        if (!TextUtils.isEmpty(errorLog)) {
            Call<ResponseBody> handle = PlatformApi.uploadErrorLog(errorLog);
            SimpleRequest simpleRequest = new SimpleRequest(context, handle, new ResponseCallback() {
                @Override
                public void onSuccess(Object data) {
                    LocalStore.clearErrorLog();
                }

                @Override
                public void onFailure(int errorCode, String errorMsg, @Nullable JsonObject errorData) {

                }
            });
            simpleRequest.call();
        }
    }

    @Override
    public String getPath() {
        return jumpUrl;
    }

    @Override
    public void download(final Context context, final ResponseCallback callback) {
        // 项目地址与其它公共信息保存
        if (!TextUtils.isEmpty(platformUrl) && !platformUrl.equals(AppConfig.getInstance().getPlatformUrl()) || !TextUtils.isEmpty(appKey) && !appKey.equals(AppConfig.getInstance().getAppGuid())) {
            // These three settings are read before the reset and written back after it, so they
            // keep their earlier values through it.
            String set_platform_url = AppConfig.getConfigValue("ejs_set_platform_url");
            String save_platform_url = AppConfig.getConfigValue("ejs_save_platform_url");
            String save_project_guid = AppConfig.getConfigValue("ejs_save_project_guid");
            AppInitializer initializer = AppInitializer.getInstance();
            if (initializer != null) {
                initializer.release();
            }
            CommonInfo.getInstance().clearSession();
            CommonInfo.getInstance().clearCache();
            CommonInfo.getInstance().setAccessToken(null);
            CommonInfo.getInstance().setSessionId("");
            CommonInfo.getInstance().setFirstRun(false);
            reloadCachedSettings();

            AppConfig.setConfigValue("ejs_set_platform_url", set_platform_url);
            AppConfig.setConfigValue("ejs_save_platform_url", save_platform_url);
            AppConfig.setConfigValue("ejs_save_project_guid", save_project_guid);
        }

        if (request == null) {
            // With no prepared call, download fails at once with code -1 and no message. callback
            // must not be null here or in the answers below.
            callback.onFailure(-1, null, null);
            return;
        }
        // A Retrofit Call can run only once, so a later download clones the spent call to get a
        // fresh one.
        if (request.isExecuted()) {
            request = request.clone();
        }

        SimpleRequest simpleRequest = new SimpleRequest(context, request, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject loadresult) {
                // A null result changes nothing, and neither callback method is called.
                if (loadresult != null) {

                    if (loadresult.has("commonparams")) {
                        JsonObject commonParams = loadresult.get("commonparams").getAsJsonObject();

                        // 默认头图
                        if (!commonParams.has("ejs_key_head_bg")) {
                            // A missing head-background key is stored as "", which replaces any
                            // value from an earlier load.
                            AppConfig.setConfigValue("ejs_key_head_bg", "");
                        }

                        // 公共参数
                        Set<Map.Entry<String, JsonElement>> entries = commonParams.entrySet();
                        for (Map.Entry<String, JsonElement> entry : entries) {
                            String commons_key = entry.getKey();
                            String commons_value = entry.getValue().getAsString();
                            // A non-empty "app-init-jump-url" triggers handleInitJump. Like any
                            // other key, it is still stored by the else branch below.
                            if (TextUtils.equals("app-init-jump-url", commons_key)) {
                                if (!TextUtils.isEmpty(commons_value)) {
                                    AppInitializer.handleInitJump();
                                }
                            }

                            // "ejs_set_platform_url" is stored only while the saved platform URL
                            // is empty or equals the built-in platform_url, and the saved project
                            // guid is empty or equals the built-in app_key. Storing any value
                            // other than "1" blanks both saved keys. For example, a saved URL
                            // equal to platform_url, an empty guid and the value "0" store "0" and
                            // clear the saved URL.
                            if (commons_key.equals("ejs_set_platform_url")) {
                                String ejs_save_project_guid = AppConfig.getConfigValue("ejs_save_project_guid");
                                String ejs_save_platform_url = AppConfig.getConfigValue("ejs_save_platform_url");
                                if (ejs_save_platform_url.isEmpty() || ejs_save_platform_url.equals(context.getString(R.string.platform_url))) {
                                    if (ejs_save_project_guid.isEmpty() || ejs_save_project_guid.equals(context.getString(R.string.app_key))) {
                                        AppConfig.setConfigValue(commons_key, commons_value);

                                        if (!commons_value.equals("1")) {
                                            AppConfig.setConfigValue("ejs_save_project_guid", "");
                                            AppConfig.setConfigValue("ejs_save_platform_url", "");
                                        }
                                    }
                                }
                            } else {
                                AppConfig.setConfigValue(commons_key, commons_value);
                            }
                        }
                        // save runs once, after every entry has been written.
                        CommonInfo.getInstance().save();
                    }

                    if (loadresult.has("entermenuparams")) {
                        AppConfig.setConfigValue("entermenuparams", loadresult.get("entermenuparams").toString());
                    }

                    // The URL and key now in AppConfig are kept in both the fields and config. The
                    // next download compares against them and skips the reset unless they change.
                    platformUrl = AppConfig.getInstance().getPlatformUrl();
                    appKey = AppConfig.getInstance().getAppGuid();
                    AppConfig.setConfigValue("key_PlatformURL", platformUrl);
                    AppConfig.setConfigValue("key_AppKey", appKey);
                    // Reloads jumpUrl so getPath returns any "app-init-jump-url" this load stored,
                    // and only then reports success.
                    reloadCachedSettings();
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, @Nullable JsonObject errorData) {
                callback.onFailure(errorCode, errorMsg, errorData);
            }
        });
        simpleRequest.call();
    }

    @Override
    public boolean isReady() {
        return CommonInfo.getInstance().isConfigured();
    }

    /**
     * Refreshes the cached jump URL from config. The constructor, the reset path and each
     * successful load call it.
     */
    public void reloadCachedSettings() {

        jumpUrl = AppConfig.getConfigValue("app-init-jump-url");
        String firstRun = AppConfig.getConfigValue("key_isFirst");
        if (TextUtils.isEmpty(firstRun)) {
        }
    }
}
