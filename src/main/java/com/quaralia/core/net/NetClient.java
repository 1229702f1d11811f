package com.quaralia.core.net;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.quaralia.core.net.client.OkHttpClientConfig;
import com.quaralia.core.util.security.SecurityParam;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Builds the Retrofit services of the platform APIs on the shared OkHttp client settings
 * ({@link OkHttpClientConfig}): with the session's Authorization header, optionally with the
 * "params" field encrypted, or on a client of the caller's. A base URL that is not an http(s)
 * address gives null (the callers then send nothing).
 */
public class NetClient {

    /** Media type of JSON request bodies. */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /** A service whose requests carry the session's Authorization header. */
    public static <T> T create(String baseUrl, Class<T> service) {
        return build(baseUrl, service, OkHttpClientConfig.getBuilderFactory().createBuilder(null, true).build());
    }

    /** A service whose requests carry no Authorization header. */
    public static <T> T createSimple(String baseUrl, Class<T> service) {
        return build(baseUrl, service, OkHttpClientConfig.getBuilderFactory().createBuilder(null, false).build());
    }

    /**
     * A service with the Authorization header whose form field "params" is encrypted as the
     * security parameter says.
     */
    public static <T> T createWithSecurity(String baseUrl, Class<T> service, SecurityParam param) {
        return build(baseUrl, service, OkHttpClientConfig.getBuilderFactory().createBuilder(param, true).build());
    }

    /** A service on the caller's own client. */
    public static <T> T createWithClient(String baseUrl, Class<T> service, OkHttpClient client) {
        return build(baseUrl, service, client);
    }

    /** The JSON text of the object as a request body. */
    public static RequestBody toRequestBody(JsonObject body) {
        return RequestBody.create(JSON, body == null ? "{}" : body.toString());
    }

    private static <T> T build(String baseUrl, Class<T> service, OkHttpClient client) {
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        // Retrofit resolves the relative endpoint paths against a base ending in "/".
        String base = baseUrl.trim();
        if (!base.endsWith("/")) {
            base += "/";
        }
        HttpUrl url = HttpUrl.parse(base);
        if (url == null) {
            return null;
        }
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }
}
