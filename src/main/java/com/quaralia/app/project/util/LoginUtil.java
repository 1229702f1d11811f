/*
 * Gathers the helpers around logging in. Requests sent with a client from createHttpClient pass
 * through an interceptor that sets the token header and resends the body URL-decoded under a JSON
 * type. openLogin reads the module list to choose between an H5 login page and the native screen.
 * logout clears what a login left in CommonInfo and AppConfig.
 */
package com.quaralia.app.project.util;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.quaralia.app.bean.ModuleBean;
import com.quaralia.app.data.ModuleRepository;
import com.quaralia.app.project.view.WSSBH5LoginActivity;
import com.quaralia.app.yulingz.YLLoginActivity;
import com.quaralia.core.net.AuthUtil;
import com.quaralia.core.net.LogInterceptor;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.CommonInfo;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginUtil {

    /**
     * Type of the bodies the shared client resends after decoding them (JSON, as RegisterRequests
     * builds them).
     */
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * 判断手机号是否合法
     * @param mobiles 手机号
     */
    public static boolean isPhoneNumber(String mobiles) {

        // The pattern is a 1 followed by exactly ten digits, and matches() needs the whole string
        // to fit. So "10000000000" passes, while a 10- or 12-digit string or one with a leading
        // "+" fails.
        String regex = "1[0-9]{10}";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(mobiles);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes the body into an okio Buffer and reads it back as UTF-8 text. A null body gives "",
     * and a write failure gives the exception's text in place of the body.
     */
    private static String readRequestBody(RequestBody body) {
        try {
            Buffer requestBuffer = new Buffer();
            if (body != null) {
                body.writeTo(requestBuffer);
                return requestBuffer.readUtf8();
            } else {
                return "";
            }
        } catch (IOException e) {
            return e.toString();
        }
    }

    /**
     * Sets a 20 s connect timeout and a 30 s read timeout. The body-level logger is added before
     * createHttpClient adds its own interceptor, so the logger receives each request before it is
     * rewritten.
     */
    private static OkHttpClient.Builder newHttpClientBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.connectTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        if (SimpleRequest.NEED_LOG) {
            LogInterceptor logger = new LogInterceptor();
            logger.setLevel(LogInterceptor.Level.BODY);
            builder.addInterceptor(logger);
        }
        return builder;
    }

    /**
     * Each call builds a separate client with its own interceptor chain.
     */
    public static OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = newHttpClientBuilder();

        // 添加授权请求头，并以解码后的请求体重新提交
        builder.addInterceptor(new Interceptor() {


            @Override
            public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
                Request originalRequest = chain.request();
                Request.Builder reqBuilder = originalRequest.newBuilder();
                // header() replaces any Authorization or Accept value already present instead of
                // adding a second one.
                reqBuilder.header("Authorization", AuthUtil.token());
                reqBuilder.header("Accept", "*/*");

                RequestBody requestBody = originalRequest.body();
                // A request without a body reads as "" here.
                String encodedBody = readRequestBody(requestBody);
                // URLDecoder turns "a%3D1+b" into "a=1 b", and a malformed % sequence throws
                // IllegalArgumentException. The resent body always uses MEDIA_TYPE.
                String decodedBody = URLDecoder.decode(encodedBody, "UTF-8");
                requestBody = RequestBody.create(MEDIA_TYPE, decodedBody);
                // post() turns every request through this client into a POST, so a GET arriving
                // without a body goes out as a POST with an empty JSON-typed body.
                reqBuilder.post(requestBody);
                return chain.proceed(reqBuilder.build());
            }
        });
        return builder.build();
    }

    /**
     * 打开登录
     * @param context
     */
    public static void openLogin(Context context) {
        // 从菜单中获取登录菜单的跳转配置，如果未配置，就使用原生的登录界面
        List<ModuleBean> moduleBeans = ModuleRepository.getModules("1");
        // Stays "" when no module matches, which selects the native YLLoginActivity below.
        String h5Enter = "";
        for (ModuleBean moduleBean : moduleBeans) {
            // The first module named "登录" or "login" wins, and later matches are ignored.
            if (moduleBean.modulename.equals("登录") || moduleBean.modulename.equals("login")) {
                h5Enter = moduleBean.loadBean.h5Enter;
                break;
            }
        }

        if (h5Enter.isEmpty()) {
            context.startActivity(new Intent(context, YLLoginActivity.class));
        } else {
            Intent intent = new Intent(context, WSSBH5LoginActivity.class);
            // 拼接url
            String loginPageUrl;
            // Any value containing "http" anywhere is used as a whole URL. Any other value is
            // appended as-is to the "ejs_h5-enter-url" config value, with no separator added.
            if (h5Enter.contains("http")) {
                loginPageUrl = h5Enter;
            } else {
                loginPageUrl = AppConfig.getConfigValue("ejs_h5-enter-url") + h5Enter;
            }
            intent.putExtra("pageUrl", loginPageUrl);
            context.startActivity(intent);
        }
    }

    /**
     * 退出登录
     */
    public static void logout() {
        // The token goes with the session, so no later refresh brings the user back.
        CommonInfo.getInstance().clearSession();
        // The login id and login flag are set to empty strings rather than removed. Called without
        // an id, TokenManager.getToken then reads this empty "ejs_WSSB_LoginId".
        AppConfig.setConfigValue("ejs_WSSB_LoginId", "");
        AppConfig.setConfigValue("ejs_key_isLogin", "");
        AppConfig.getInstance().setUserInfo(null);

    }
}
