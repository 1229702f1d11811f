/*
 * Builds ready-to-run Retrofit calls for the login flow. Each public method reads a base URL from
 * AppConfig, builds a LoginApi through one of the NetClient factories, fills in the request body
 * and returns the Call without running it. Image-code and SMS-code requests share one base URL and
 * a SecurityParam client; login and refresh use a second URL, and the user-info upload uses a
 * third. Every method returns null when the factory returns null, so callers must check before
 * running the call.
 */
package com.quaralia.app.login.api;

import com.quaralia.core.net.NetClient;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.security.SecurityParam;
import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginRequests
{
    
    private static String sfbssoBaseUrl() {
        String url = AppConfig.getConfigValue("ejs_sfbsso_rest_url");
        if (url.endsWith("/")) {
            return url;
        } else {
            return url + "/";
        }
    }
    /**
     * 获取图片验证码
     */
    public static Call<ResponseBody> fetchImageCode() {
        // The captcha client is created with a fresh SecurityParam; requestValidateCode builds the
        // same kind of client against the same base URL.
        LoginApi loginApi = NetClient.createWithSecurity(sfbssoBaseUrl(), LoginApi.class, new SecurityParam());
        if (loginApi == null)
            return null;
        return loginApi.getImageCode();
    }

    private static String mobileAppBaseUrl() {
        String url = AppConfig.getConfigValue("ejs_mobileapp_rest_url");
        if (url.endsWith("/")) {
            return url;
        } else {
            return url + "/";
        }
    }
    /**
     * 请求短信验证码
     */
    public static Call<ResponseBody> requestValidateCode(String mobile,String uuid,String imgcode) {
        LoginApi loginApi = NetClient.createWithSecurity(sfbssoBaseUrl(), LoginApi.class, new SecurityParam());
        if (loginApi == null)
            return null;

        // The mobile number goes under three key spellings in one body. If a put throws, the trace
        // is printed and the body is still sent with the keys added before the failure.
        JSONObject body = new JSONObject();
        try {
            body.put("userMobile", mobile);
            body.put("usermobile", mobile);
            body.put("mobile", mobile);
            body.put("validateCodeType", "22");
            body.put("imguuid", uuid);
            body.put("imgcode", imgcode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent as a JSON body, matching the Content-Type header declared on sendValidateCode.
        return loginApi.sendValidateCode(RequestBody.create(MediaType.parse("application/json"),body.toString()));
    }

    private static String userInfoBaseUrl() {
        String url = AppConfig.getConfigValue("ejs_userinfointodb_url");
        if (url.endsWith("/")) {
            return url;
        } else {
            return url + "/";
        }
    }
    /**
     * 请求登录
     */
    public static Call<ResponseBody> login(String logno, String pwd, boolean isYzm) {
        // Unlike the captcha calls, login uses the plain factory with the mobile-app base URL.
        LoginApi loginApi = NetClient.create(mobileAppBaseUrl(), LoginApi.class);
        if (loginApi == null)
            return null;

        JsonObject params = new JsonObject();
        params.addProperty("loadtype", "0");//内部固定为0
        params.addProperty("password", "随机数");//内部固定为固定字符
        params.addProperty("username", "随机数");//内部固定为固定字符
        params.addProperty("platform", "mobile");//内部固定为mobile
        // isYzm picks the SMS-code login (P, 10, AU09, with mobile and validatecode) or the
        // account login (L, 20, AU01, with loginno and loginpassword). The same logno and pwd
        // arguments fill whichever pair is chosen.
        params.addProperty("usertype", isYzm?"P":"L");//两种类型可选
        params.addProperty("acctType", isYzm?"10":"20");//两种类型可选
        params.addProperty("loginType", isYzm?"AU09":"AU01");//两种类型可选
        if (isYzm) {
            params.addProperty("mobile", logno);
            params.addProperty("validatecode", pwd);
        } else {
            params.addProperty("loginno", logno);
            params.addProperty("loginpassword", pwd);
        }
        params.addProperty("ep3rdplatid", "YOUR_3RD_PARTY_ID");
        params.addProperty("ep3rdappid", "YOUR_3RD_PARTY_ID");

        // The whole object is serialized to a string and sent as the "params" form field, not as a
        // JSON body.
        return loginApi.mobileLogin(params.toString());
    }

    /**
     * 刷新登录
     */
    public static Call<ResponseBody> refreshLogin(String loginno) {
        LoginApi loginApi = NetClient.create(mobileAppBaseUrl(), LoginApi.class);
        if (loginApi == null)
            return null;

        JsonObject params = new JsonObject();
        // The argument is sent under the key refresh_token, so callers pass the refresh token here
        // despite the parameter name.
        params.addProperty("refresh_token", loginno);
        return loginApi.refreshMobileLogin(params.toString());
    }

    /**
     * 用户信息上传
     */
    public static Call<ResponseBody> uploadUserInfo() {
        LoginApi loginApi = NetClient.createSimple(userInfoBaseUrl(), LoginApi.class);
        if (loginApi == null)
            return null;

        Map<String, Object> map = new HashMap<>();
        map.put("token", "YOUR_SERVICE_TOKEN");
        Map<String, String> params = new HashMap<>();
        // The body holds only the token map, sent as UTF-8 JSON, e.g. {"token":"..."}.
        return loginApi.uploadUserInfo(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(map).toString()));
    }
}
