/*
 * Sends the SMS code for registration. It posts to the zwdt base URL through an HTTP client built
 * by LoginUtil and wraps the mobile number in a nested params object with a service token beside
 * it.
 */
package com.quaralia.app.login.api;

import com.quaralia.app.project.util.LoginUtil;
import com.quaralia.core.net.NetClient;
import com.quaralia.core.util.common.AppConfig;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class RegisterRequests
{
    /**
     * 注册发送验证码
     */
    public static Call<ResponseBody> sendCode(String mobile) {
        RegisterApi registerApi = NetClient.createWithClient(zwdtBaseUrl(), RegisterApi.class,
                LoginUtil.createHttpClient());

        JsonObject params = new JsonObject();
        params.addProperty("mobile", mobile);
        params.addProperty("type", "4");//来自注册功能

        // The server expects {"params":{"mobile":...,"type":"4"},"token":...}, so params is nested
        // rather than flattened.
        JsonObject body = new JsonObject();
        body.add("params", params);
        body.addProperty("token", "YOUR_SERVICE_TOKEN");

        return registerApi.sendRegisterCode(NetClient.toRequestBody(body));
    }

    private static String zwdtBaseUrl() {
        // Unlike the base-URL helpers in LoginRequests, a null config value is passed through
        // unchanged; only non-null URLs get the trailing slash.
        String url = AppConfig.getConfigValue("ejs_zwdt-rest-url");
        if (url != null && !url.endsWith("/")) {
            url = url + "/";
        }
        return url;
    }

}
