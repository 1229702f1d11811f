/*
 * Builds OkHttp client builders that share one host-keyed cookie store and one list of extra
 * interceptors held in this object. Each builder gets fixed timeouts, a short-lived connection
 * pool, the socket factory, trust manager and hostname verifier from SslUtils, and optional body
 * logging. It also gets an interceptor that adds the Authorization header, encrypts the form field
 * named params and rewrites configured status codes to 403. Interceptors added to the shared list
 * after a builder is created do not reach that builder.
 */
package com.quaralia.core.net.client

import android.text.TextUtils
import com.quaralia.core.util.common.AppConfig
import com.quaralia.core.net.AuthUtil
import com.quaralia.core.net.LogInterceptor
import com.quaralia.core.net.SimpleRequest
import com.quaralia.core.net.SslUtils
import com.quaralia.core.util.security.SecurityParam
import com.quaralia.core.util.security.SecurityUtil
import okhttp3.ConnectionPool
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import java.util.concurrent.TimeUnit

object OkHttpClientConfig {

    /**
     * Extra interceptors appended after the built-in ones; the list is read once each time a
     * builder is created.
     */
    val interceptors = ArrayList<Interceptor>()

    val cookieStore = HashMap<String, List<Cookie>>()

    @JvmStatic
    val builderFactory: ClientBuilderFactory = object : ClientBuilderFactory {
        override fun createBuilder(param: SecurityParam?, withAuth: Boolean): OkHttpClient.Builder {
            val builder = OkHttpClient().newBuilder()
            builder.cookieJar(object : CookieJar {
                override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
                    // Each save replaces all cookies stored for that host, so cookies from an
                    // earlier response for the same host are dropped.
                    synchronized(cookieStore) { cookieStore[url.host()] = cookies }
                }

                override fun loadForRequest(url: HttpUrl): List<Cookie> {
                    val cookies = synchronized(cookieStore) { cookieStore[url.host()] }
                    return cookies ?: ArrayList<Cookie>()
                }
            })
            builder.connectTimeout(20, TimeUnit.SECONDS)
            builder.readTimeout(30, TimeUnit.SECONDS)
            // Keeps at most 5 idle connections, each evicted after 1 second of idleness.
            builder.connectionPool(ConnectionPool(5, 1, TimeUnit.SECONDS))
            builder.sslSocketFactory(SslUtils.sslSocketFactory(), SslUtils.trustManager())
            builder.hostnameVerifier(SslUtils.hostnameVerifier())
            if (SimpleRequest.NEED_LOG) {
                val logInterceptor = LogInterceptor()
                logInterceptor.setLevel(LogInterceptor.Level.BODY)
                builder.addInterceptor(logInterceptor)
            }
            // Added after the log interceptor, so that interceptor runs first and receives the
            // request before this one changes it.
            builder.addInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    val request = chain.request()
                    val newReqBuilder = request.newBuilder()
                    if (withAuth) {
                        newReqBuilder.addHeader("Authorization", AuthUtil.token())
                    }
                    val body = request.body()
                    // Only form bodies are rebuilt; any other body type passes through unencrypted
                    // even when security is enabled.
                    if (param != null && param.isSecurityEnable && body is FormBody) {
                        val params = FormBody.Builder()
                        for (index in 0 until body.size()) {
                            if (TextUtils.equals(body.name(index), "params")) {
                                // value() yields the decoded text, so the plain value is encrypted
                                // and add() encodes the resulting cipher text.
                                val encryptedValue = SecurityUtil.encrypt(body.value(index), param)
                                params.add("params", encryptedValue)
                            } else {
                                // Other fields are copied in their already-encoded form so they
                                // are not encoded twice.
                                params.addEncoded(body.encodedName(index), body.encodedValue(index))
                            }
                        }
                        // Keeps the original HTTP method and swaps only the body.
                        newReqBuilder.method(request.method(), params.build())
                    }
                    var response = chain.proceed(newReqBuilder.build())
                    val code = response.code()
                    val codes = AppConfig.getConfigValue("ejs_error-status-code")
                    if (!TextUtils.isEmpty(codes)) {
                        // Plain substring test on the configured string: with "500,502" a 502
                        // response becomes 403 with its body and headers unchanged; with no
                        // configured value every code passes through.
                        if (codes.contains(code.toString())) {
                            response = response.newBuilder().code(403)
                                .build()
                        }
                    }
                    return response
                }
            })
            for (globalInterceptor in interceptors) {
                builder.addInterceptor(globalInterceptor)
            }
            return builder
        }
    }
}
