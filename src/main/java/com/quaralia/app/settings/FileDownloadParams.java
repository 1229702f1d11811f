/*
 * Gathers download options from the launching intent and the app's "previewurl" config, and
 * exposes them through the FieldConfig getters.
 */
package com.quaralia.app.settings;

import android.content.Intent;
import android.text.TextUtils;

import com.quaralia.app.contract.FieldConfig;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.security.StringDigest;

public class FileDownloadParams implements FieldConfig {

    private String url;

    private String previewUrl;

    private String fileName;

    private String type;

    private boolean reDownloaded;

    private boolean openAfterComplete;

    private boolean defaultStart;

    private String cacheName;

    public FileDownloadParams(Intent intent) {
        previewUrl = AppConfig.getInstance().getConfig().optString("previewurl");
        url = intent.getStringExtra("url");
        fileName = intent.getStringExtra("filename");
        type = intent.getStringExtra("type");
        // Missing extras default to true for reDownloaded and openAfterComplete, and to false for
        // defaultStart.
        reDownloaded = intent.getBooleanExtra("reDownloaded", true);
        openAfterComplete = intent.getBooleanExtra("openAfterComplete", true);
        defaultStart = intent.getBooleanExtra("defaultStart", false);
        // cacheName is a digest of the url, or "" when the url is empty.
        cacheName = TextUtils.isEmpty(url) ? "" : StringDigest.digest(url);
    }

    @Override
    public boolean isVisible() {
        return defaultStart;
    }

    @Override
    public String getLabel() {
        return type;
    }

    @Override
    public boolean isEnabled() {
        return reDownloaded;
    }

    @Override
    public boolean isChecked() {
        return openAfterComplete;
    }

    @Override
    public String getHint() {
        return url;
    }

    @Override
    public String getSubtitle() {
        if (url != null && url.startsWith("http://")) {
            previewUrl = previewUrl.replace("ssl=1", "ssl=0");
        }
        return previewUrl + url;
    }

    @Override
    public boolean isRequired() {
        return !TextUtils.isEmpty(previewUrl);
    }

    @Override
    public String getPattern() {
        return cacheName;
    }

    @Override
    public String getDefaultValue() {
        return fileName;
    }

}
