/*
 * Logs each OkHttp exchange under the tag "Net" at a level that can change at runtime. NONE passes
 * the call through untouched. BASIC logs the request line, then the response code, message, URL
 * and elapsed milliseconds. HEADERS adds both header lists, and BODY adds the request body and up
 * to 1 MB of the response body. A failed call is logged and its IOException rethrown.
 */
package com.quaralia.core.net;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Writes each request and its answer to the log (tag "Net"): the line, with HEADERS the headers,
 * with BODY also the bodies (answers up to 1 MB).
 */
public class LogInterceptor implements Interceptor {

    /**
     * Declaration order matters: the compareTo checks treat each later level as including
     * everything logged at the earlier ones.
     */
    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    private static final String TAG = "Net";
    private static final long MAX_BODY = 1024 * 1024;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * volatile, so a level set on one thread is seen by calls running on OkHttp's threads.
     */
    private volatile Level level = Level.NONE;

    public LogInterceptor setLevel(Level level) {
        this.level = level == null ? Level.NONE : level;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The level is read once, so the request and response of one exchange are logged at the
        // same level even if it changes in between.
        Level level = this.level;
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        StringBuilder out = new StringBuilder("--> ").append(request.method()).append(' ').append(request.url());
        if (level.compareTo(Level.HEADERS) >= 0) {
            appendHeaders(out, request.headers());
        }
        RequestBody requestBody = request.body();
        if (level == Level.BODY && requestBody != null) {
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            // The request body is decoded as UTF-8 whatever its content type.
            out.append('\n').append(buffer.readString(UTF8));
        }
        Log.d(TAG, out.toString());

        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Log.d(TAG, "<-- HTTP FAILED: " + e);
            throw e;
        }
        long ms = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        out = new StringBuilder("<-- ").append(response.code()).append(' ').append(response.message())
                .append(' ').append(response.request().url()).append(" (").append(ms).append("ms)");
        if (level.compareTo(Level.HEADERS) >= 0) {
            appendHeaders(out, response.headers());
        }
        if (level == Level.BODY) {
            // peekBody copies at most MAX_BODY bytes, so the body returned to the caller stays
            // unread. A longer body appears in the log cut at 1 MB.
            ResponseBody peek = response.peekBody(MAX_BODY);
            out.append('\n').append(peek.string());
        }
        Log.d(TAG, out.toString());
        return response;
    }

    private static void appendHeaders(StringBuilder out, Headers headers) {
        for (int i = 0; i < headers.size(); i++) {
            out.append('\n').append(headers.name(i)).append(": ").append(headers.value(i));
        }
    }
}
