/*
 * Retrofit interface declaring five POST endpoints, each resolved against the base URL its caller
 * supplies and returning an unparsed ResponseBody. The two login calls send one form field,
 * "params", that holds a JSON string; the upload and SMS-code calls send a raw body; the
 * image-code call sends nothing.
 */
package com.quaralia.app.login.api;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Implementations come from the NetClient factories in LoginRequests, each bound to a different
 * base URL.
 */
public interface LoginApi
{
    /**
     * 登录接口
     */
    @FormUrlEncoded
    @POST("mobilelogin")
    Call<ResponseBody> mobileLogin(@Field("params") String params);

    /**
     * 刷新登录
     */
    @FormUrlEncoded
    @POST("mobilerefreshlogin")
    Call<ResponseBody> refreshMobileLogin(@Field("params") String params);

    /**
     * 用户信息上传
     */
    @POST("userInfoIntoDb")
    Call<ResponseBody> uploadUserInfo(@Body RequestBody body);

    /**
     * 获取图片验证码
     */
    @POST("getimagecode")
    Call<ResponseBody> getImageCode();

    /**
     * 验证图片并发送短信验证码
     */
    @Headers("Content-Type:application/json")
    @POST("getValidateCode")
    Call<ResponseBody> sendValidateCode(@Body RequestBody body);
}
