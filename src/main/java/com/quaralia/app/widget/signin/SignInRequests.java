/*
 * Creates Retrofit calls on SignInApi without executing them. Each method resolves the base url,
 * gets the api from NetClient, and packs its arguments into a JSON string sent as the params
 * field. Callers run the returned call through SimpleRequest.
 */
package com.quaralia.app.widget.signin;

import android.text.TextUtils;

import com.quaralia.core.net.NetClient;
import com.quaralia.core.util.common.AppConfig;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Builds the sign-in calls; each returns null when NetClient cannot create the api, so callers
 * must check.
 */
public class SignInRequests {

    public static Call<ResponseBody> fetchServerTime(String restUrl) {
        restUrl = resolveBaseUrl(restUrl);
        SignInApi api = (SignInApi) NetClient.create(restUrl, SignInApi.class);
        if (api == null) {
            return null;
        }
        // The server time request sends an empty JSON object, "{}".
        JsonObject params = new JsonObject();
        Call<ResponseBody> handle = api.getServerTime(params.toString());
        return handle;
    }

    public static Call<ResponseBody> fetchAttendanceRecords(String restUrl, String date) {
        restUrl = resolveBaseUrl(restUrl);
        SignInApi api = (SignInApi) NetClient.create(restUrl, SignInApi.class);
        if (api == null) {
            return null;
        }
        JsonObject params = new JsonObject();
        params.addProperty("dt", date);
        Call<ResponseBody> handle = api.getAttendanceRecords(params.toString());
        return handle;
    }

    public static Call<ResponseBody> submitAttendance(String restUrl, String info) {
        restUrl = resolveBaseUrl(restUrl);
        SignInApi api = (SignInApi) NetClient.create(restUrl, SignInApi.class);
        if (api == null) {
            return null;
        }
        JsonObject attendObj = new JsonObject();
        // info arrives already encrypted and Base64-encoded by SignInRepositoryImpl; it is only
        // wrapped under attendinfo.
        attendObj.addProperty("attendinfo", info);
        Call<ResponseBody> handle = api.insertAttendance(attendObj.toString());
        return handle;
    }

    /**
     * An empty or null url falls back to the platform url. A slash is appended when missing,
     * because Retrofit resolves the relative paths in SignInApi against this base, e.g.
     * "host/rest" becomes "host/rest/". A null platform url is returned as null.
     */
    private static String resolveBaseUrl(String restUrl) {
        if (TextUtils.isEmpty(restUrl)) {
            restUrl = AppConfig.getInstance().getPlatformUrl();
        }
        if (restUrl != null && !restUrl.endsWith("/")) {
            restUrl = restUrl + "/";
        }
        return restUrl;
    }
}
