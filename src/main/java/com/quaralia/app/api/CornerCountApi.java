/*
 * Builds a Retrofit call that posts a type string to the corner-count endpoint. The base URL comes
 * from the caller, or from AppConfig when the caller's is empty, and always gets a trailing slash.
 * A service proxy is made from that URL, and the type string is wrapped in a JSON object.
 */
package com.quaralia.app.api;

import android.text.TextUtils;

import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.net.NetClient;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 角标计数帮助类
 * 
 */
public class CornerCountApi {

    private static String resolveBaseUrl(String baseUrl) {
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = AppConfig.getInstance().getBaseUrl();
        }
        // Retrofit base URLs must end in a slash for relative paths to resolve, so "api" becomes
        // "api/".
        if (baseUrl != null && !baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        return baseUrl;
    }

    /**
     * 获取角标计数列表
     * 
     * @param baseUrl
     *            自定义基础url，可为空，为空时取AppConfig里配置的
     */
    public static Call<ResponseBody> getCornerCountList(String baseUrl, String typestr) {
        CornerCountService service =
                NetClient.create(resolveBaseUrl(baseUrl), CornerCountService.class);
        // A null proxy gives a null call, so callers must check before executing.
        if (service == null) {
            return null;
        }
        JsonObject params = new JsonObject();
        params.addProperty("typestr", typestr);
        return service.getCornerCountList(params.toString());
    }

}
