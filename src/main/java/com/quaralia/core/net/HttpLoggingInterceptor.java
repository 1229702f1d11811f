package com.quaralia.core.net;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * OkHttp interceptor that writes each request and its answer to the log: the line, and at BODY
 * level the bodies too. The answer body is read through a peek, so the caller still gets it whole.
 */
public class HttpLoggingInterceptor implements Interceptor {

    private static final String TAG = "HttpLog";
    /** Bodies longer than this are cut in the log. */
    private static final long MAX_BODY = 64 * 1024;

    public enum Level {
        NONE, BASIC, BODY
    }

    private volatile Level level = Level.NONE;

    public void setLevel(Level level) {
        this.level = level == null ? Level.NONE : level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        Log.d(TAG, "--> " + request.method() + " " + request.url());
        RequestBody requestBody = request.body();
        if (level == Level.BODY && requestBody != null) {
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            MediaType type = requestBody.contentType();
            Log.d(TAG, (type == null ? "" : type + " ") + buffer.readUtf8());
        }
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        long ms = (System.nanoTime() - start) / 1000000L;
        Log.d(TAG, "<-- " + response.code() + " " + request.url() + " (" + ms + "ms)");
        if (level == Level.BODY) {
            ResponseBody peek = response.peekBody(MAX_BODY);
            Log.d(TAG, peek.string());
        }
        return response;
    }
}
