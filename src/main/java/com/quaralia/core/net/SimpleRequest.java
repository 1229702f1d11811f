package com.quaralia.core.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.plugin.manager.PluginManager;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends one platform request (a Retrofit call answering the platform's JSON) and answers a
 * {@link ResponseCallback} on the main thread. The platform answers
 * {@code {"status":{"code":1|200,"text":...},"custom":...}}: a success hands {@code custom}
 * converted to the callback's type (JsonObject, JsonArray, JsonElement, String or a bean), any
 * other status fails with the status code and text. An answer without "status" is handed whole.
 * When the server answers 401 and a session token exists, the token is refreshed once through
 * the "sso.provider.serverOperation" plug-in and the request sent again (see
 * {@link #setAutoRefreshToken}).
 */
public class SimpleRequest<T> {

    /** Whether the HTTP clients log requests and answers (read when a client is built). */
    public static boolean NEED_LOG = false;

    /** Failure code when no answer came (no network, timeout, unreadable answer). */
    public static final int CODE_NO_RESPONSE = -1;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private Call<ResponseBody> call;
    private final ResponseCallback<T> callback;
    private final Callback<ResponseBody> rawCallback;
    private boolean autoRefreshToken = true;
    private final Gson gson = new Gson();

    public SimpleRequest(Call<ResponseBody> call, ResponseCallback<T> callback) {
        this(null, call, callback);
    }

    public SimpleRequest(Context context, Call<ResponseBody> call, ResponseCallback<T> callback) {
        this.context = context == null ? null : context.getApplicationContext();
        this.call = call;
        this.callback = callback;
        this.rawCallback = null;
    }

    /**
     * A request whose caller reads the HTTP answer itself; only the token refresh on 401 is done
     * here.
     */
    public SimpleRequest(Call<ResponseBody> call, Callback<ResponseBody> rawCallback) {
        this(null, call, rawCallback);
    }

    public SimpleRequest(Context context, Call<ResponseBody> call, Callback<ResponseBody> rawCallback) {
        this.context = context == null ? null : context.getApplicationContext();
        this.call = call;
        this.callback = null;
        this.rawCallback = rawCallback;
    }

    /**
     * Whether a 401 answer refreshes the token and resends the request once (default true). The
     * token requests themselves turn it off.
     */
    public SimpleRequest<T> setAutoRefreshToken(boolean autoRefreshToken) {
        this.autoRefreshToken = autoRefreshToken;
        return this;
    }

    /** Sends the request; an already sent call is cloned first. */
    public void call() {
        if (call == null) {
            fail(CODE_NO_RESPONSE, "请求无效", null);
            return;
        }
        if (call.isExecuted()) {
            call = call.clone();
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> c, Response<ResponseBody> response) {
                if (response.code() == 401 && autoRefreshToken && !TextUtils.isEmpty(AuthUtil.token())) {
                    closeQuietly(response);
                    refreshTokenAndResend();
                    return;
                }
                deliver(c, response);
            }

            @Override
            public void onFailure(Call<ResponseBody> c, Throwable t) {
                deliverFailure(c, t);
            }
        });
    }

    private void refreshTokenAndResend() {
        final Map<String, String> params = new HashMap<>();
        params.put("method", "refreshToken");
        params.put("isforce", "1");
        params.put("isautologout", "1");
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                PluginManager.getInstance().invoke(context, "sso.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        // The resent request does not refresh again.
                        autoRefreshToken = false;
                        call();
                    }

                    @Override
                    public void onFailure(int code, String message, JsonObject data) {
                        fail(401, TextUtils.isEmpty(message) ? "登录已过期" : message, data);
                    }
                });
            }
        });
    }

    private void deliver(Call<ResponseBody> c, Response<ResponseBody> response) {
        if (rawCallback != null) {
            postRaw(c, response, null);
            return;
        }
        String text;
        try {
            ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
            text = body == null ? null : body.string();
        } catch (IOException e) {
            fail(CODE_NO_RESPONSE, "读取响应失败", null);
            return;
        }
        JsonElement root = parse(text);
        JsonObject whole = root != null && root.isJsonObject() ? root.getAsJsonObject() : null;
        if (!response.isSuccessful()) {
            String message = statusText(whole);
            fail(response.code(), TextUtils.isEmpty(message) ? "请求失败(" + response.code() + ")" : message, whole);
            return;
        }
        if (root == null) {
            fail(response.code(), "响应格式错误", null);
            return;
        }
        JsonElement data = root;
        if (whole != null && whole.has("status") && whole.get("status").isJsonObject()) {
            JsonObject status = whole.getAsJsonObject("status");
            int code = CODE_NO_RESPONSE;
            try {
                if (status.has("code") && status.get("code").isJsonPrimitive()) {
                    code = status.get("code").getAsInt();
                }
            } catch (NumberFormatException ignored) {
                // A code that is not a number is no success.
            }
            if (code != 1 && code != 200) {
                fail(code, statusText(whole), whole);
                return;
            }
            data = whole.get("custom");
        }
        final T result;
        try {
            result = convert(data);
        } catch (RuntimeException e) {
            fail(response.code(), "响应格式错误", whole);
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null && !call.isCanceled()) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    private void deliverFailure(Call<ResponseBody> c, Throwable t) {
        if (rawCallback != null) {
            postRaw(c, null, t);
            return;
        }
        if (c.isCanceled()) {
            return;
        }
        fail(CODE_NO_RESPONSE, "网络连接失败，请检查网络", null);
    }

    private void postRaw(final Call<ResponseBody> c, final Response<ResponseBody> response, final Throwable t) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (response != null) {
                    rawCallback.onResponse(c, response);
                } else {
                    rawCallback.onFailure(c, t);
                }
            }
        });
    }

    private void fail(final int code, final String message, final JsonObject data) {
        if (callback == null && rawCallback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(code, message, data);
                } else {
                    rawCallback.onFailure(call, new IOException(code + " " + message));
                }
            }
        });
    }

    /**
     * Converts the answer's data to the type the callback was declared with; an undeclared type
     * gets the JSON element itself.
     */
    @SuppressWarnings("unchecked")
    private T convert(JsonElement data) {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        Type type = callbackType();
        if (type == null || type == Object.class || type == JsonElement.class) {
            return (T) data;
        }
        if (type == JsonObject.class) {
            return (T) data.getAsJsonObject();
        }
        if (type == String.class) {
            return (T) (data.isJsonPrimitive() ? data.getAsString() : data.toString());
        }
        if (type instanceof Class && JsonElement.class.isAssignableFrom((Class<?>) type)) {
            if (!((Class<?>) type).isInstance(data)) {
                throw new IllegalStateException("answer is not a " + type);
            }
            return (T) data;
        }
        return gson.fromJson(data, type);
    }

    /** The type argument of ResponseCallback on the callback's class, or null when not declared. */
    private Type callbackType() {
        if (callback == null) {
            return null;
        }
        for (Class<?> c = callback.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == ResponseCallback.class) {
                    Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                    return arg instanceof Class || arg instanceof ParameterizedType ? arg : null;
                }
            }
        }
        return null;
    }

    private static JsonElement parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new JsonParser().parse(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String statusText(JsonObject whole) {
        if (whole != null && whole.has("status") && whole.get("status").isJsonObject()) {
            JsonObject status = whole.getAsJsonObject("status");
            if (status.has("text") && status.get("text").isJsonPrimitive()) {
                return status.get("text").getAsString();
            }
        }
        return null;
    }

    private static void closeQuietly(Response<ResponseBody> response) {
        ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
        if (body != null) {
            body.close();
        }
    }
}
