package com.quaralia.app.project.util;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.quaralia.app.bean.ModuleBean;
import com.quaralia.app.module.ModuleRepository;
import com.quaralia.app.project.view.WSSBH5LoginActivity;
import com.quaralia.app.yulingz.YLLoginActivity;
import com.quaralia.core.config.AppConfig;
import com.quaralia.core.net.HttpLoggingInterceptor;
import com.quaralia.core.net.NetConfig;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.user.info.UserInfo;

import g.a0;
import g.d0;
import g.g0;
import g.h0;
import g.i0;

import h.c_2;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginUtil {

    /**
     * 判断手机号是否合法
     * @param mobiles 手机号
     */
    public static boolean isPhoneNumber(String mobiles) {

        // The whole string must match, so "13800000000" passes and "+8613800000000" fails. A null
        // argument throws.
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
     * A null body yields an empty string, and an IOException yields the exception text instead of
     * the body.
     */
    private static String readRequestBody(h0 body) {
        try {
            c_2 requestBuffer = new c_2();
            if (body != null) {
                body.i(requestBuffer);
                return requestBuffer.Y();
            } else {
                return "";
            }
        } catch (IOException e) {
            return e.toString();
        }
    }

    private static d0.b_2 newHttpClientBuilder() {
        d0.b_2 builder = new d0().w();
        builder.c(20, TimeUnit.SECONDS);
        builder.g(30, TimeUnit.SECONDS);
        // The body-level logging interceptor is added only when SimpleRequest.NEED_LOG is set.
        if (SimpleRequest.NEED_LOG) {
            HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
            logger.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.a(logger);
        }
        return builder;
    }

    public static d0 createHttpClient() {
        d0.b_2 builder = newHttpClientBuilder();

        // 添加授权请求头，并以解码后的请求体重新提交
        builder.a(new a0() {


            @Override
            public i0 a(@NonNull a0.a_2 chain) throws IOException {
                g0 originalRequest = chain.b();
                g0.a_2 reqBuilder = originalRequest.g();
                // These headers are read on every send, so a changed authorization applies without
                // rebuilding the client.
                reqBuilder.a("Authorization", NetConfig.authorization());
                reqBuilder.a("Accept", "*/*");

                h0 requestBody = originalRequest.a();
                String encodedBody = readRequestBody(requestBody);
                // URLDecoder turns "a%3D1+b" into "a=1 b", and a malformed % sequence throws
                // IllegalArgumentException. The resent body always uses NetConfig.MEDIA_TYPE.
                String decodedBody = URLDecoder.decode(encodedBody, "UTF-8");
                requestBody = h0.d(NetConfig.MEDIA_TYPE, decodedBody);
                reqBuilder.g(requestBody);
                return chain.f(reqBuilder.b());
            }
        });
        return builder.b();
    }

    /**
     * 打开登录
     * @param context
     */
    public static void openLogin(Context context) {
        // 从菜单中获取登录菜单的跳转配置，如果未配置，就使用原生的登录界面
        List<ModuleBean> moduleBeans = ModuleRepository.getModules("1");
        // Staying empty means the native YLLoginActivity is opened.
        String h5Enter = "";
        for (ModuleBean moduleBean : moduleBeans) {
            // The first module named 登录 or login wins, and its h5Enter may still be empty.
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
            // Any value containing "http" is used as is. Otherwise it is appended to
            // ejs_h5-enter-url, for example base plus "login.html".
            if (h5Enter.contains("http")) {
                loginPageUrl = h5Enter;
            } else {
                loginPageUrl = AppConfig.getString("ejs_h5-enter-url") + h5Enter;
            }
            intent.putExtra("pageUrl", loginPageUrl);
            context.startActivity(intent);
        }
    }

    /**
     * 退出登录
     */
    public static void logout() {
        // Both flags are set to empty strings rather than removed.
        AppConfig.putString("ejs_WSSB_LoginId", "");
        AppConfig.putString("ejs_key_isLogin", "");
        UserInfo.getInstance().clear();

    }
}
