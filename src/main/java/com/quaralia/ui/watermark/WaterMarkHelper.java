package com.quaralia.ui.watermark;

import android.text.TextUtils;

import com.quaralia.core.util.common.AppConfig;

public class WaterMarkHelper {
    /**
     * Key is per login id, so each user keeps separate watermark text; loginid "abc" gives
     * "abc_Key_WaterMark".
     */
    private static String getWaterMarkKey() {
        return String.format("%s_Key_WaterMark", AppConfig.getInstance().getUserInfo().optString("loginid"));
    }

    // Falls back to the user's display name when no watermark text is stored
    public static String getWaterMarkText() {
        if (TextUtils.isEmpty(AppConfig.getConfigValue(getWaterMarkKey())))
            return AppConfig.getInstance().getUserInfo().optString("displayname");
        else {
            return AppConfig.getConfigValue(getWaterMarkKey());
        }
    }
}
