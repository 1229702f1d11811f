/*
 * Retrofit interface with one POST endpoint that sends the registration verification code.
 */
package com.quaralia.app.login.api;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface RegisterApi
{
    /**
     * 发送验证码
     */
    @POST("zwdtRegister/sendCode")
    Call<ResponseBody> sendRegisterCode(@Body RequestBody body);

}
