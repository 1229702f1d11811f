package com.quaralia.sso.api;

import android.text.TextUtils;

import com.quaralia.core.net.NetClient;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.sso.bean.SsoConfigBean;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Calls of the OAuth sign-in service (base address oauth-rest-url): the password grant, the
 * refresh grant, the token check and the service's client settings. Each builder returns null
 * when no service address is configured.
 */
public class SsoApi {

    /** Form posts of the sign-in service, relative to its base address. */
    public interface SsoService {
        @FormUrlEncoded
        @POST("token")
        Call<ResponseBody> token(@FieldMap Map<String, String> fields);

        @FormUrlEncoded
        @POST("check")
        Call<ResponseBody> check(@FieldMap Map<String, String> fields);

        @FormUrlEncoded
        @POST("config")
        Call<ResponseBody> config(@FieldMap Map<String, String> fields);
    }

    private static SsoService service(String baseUrl) {
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        return NetClient.create(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/", SsoService.class);
    }

    private static Map<String, String> clientFields(SsoConfigBean config) {
        Map<String, String> fields = new HashMap<>();
        fields.put("client_id", config.oauthclientid == null ? "" : config.oauthclientid);
        fields.put("client_secret", config.oauthclientsecret == null ? "" : config.oauthclientsecret);
        fields.put("scope", config.oauthscope == null ? "" : config.oauthscope);
        return fields;
    }

    /**
     * The client settings the service holds for this app.
     */
    public static Call<ResponseBody> getConfigCall(SsoConfigBean config) {
        SsoService service = service(config.oauthresturl);
        return service == null ? null : service.config(clientFields(config));
    }

    /**
     * Whether the stored access token is still valid.
     */
    public static Call<ResponseBody> getCheckCall() {
        SsoService service = service(AppConfig.getConfigValue("oauth-rest-url"));
        if (service == null) {
            return null;
        }
        Map<String, String> fields = new HashMap<>();
        fields.put("access_token", AppConfig.getInstance().getTokenInfo().optString("access_token"));
        return service.check(fields);
    }

    /**
     * Password grant for account and password; extra, when given, is sent along.
     */
    public static Call<ResponseBody> getLoginCall(SsoConfigBean config, String account, String password, Map<String, String> extra) {
        return tokenCall(config, extra, "grant_type", "password", "username", account == null ? "" : account,
                "password", password == null ? "" : password);
    }

    /**
     * Refresh grant with the stored refresh token; extra, when given, is sent along.
     */
    public static Call<ResponseBody> getTokenCall(SsoConfigBean config, Map<String, String> extra) {
        return tokenCall(config, extra, "grant_type", "refresh_token",
                "refresh_token", AppConfig.getInstance().getTokenInfo().optString("refresh_token"));
    }

    /**
     * The token request: the client fields, extra, then the grant's fields (name, value, ...).
     */
    private static Call<ResponseBody> tokenCall(SsoConfigBean config, Map<String, String> extra, String... grant) {
        SsoService service = service(config.oauthresturl);
        if (service == null) {
            return null;
        }
        Map<String, String> fields = clientFields(config);
        if (extra != null) {
            fields.putAll(extra);
        }
        for (int i = 0; i < grant.length; i += 2) {
            fields.put(grant[i], grant[i + 1]);
        }
        return service.token(fields);
    }
}
