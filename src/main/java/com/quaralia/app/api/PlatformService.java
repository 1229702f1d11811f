/*
 * Declares the platform server's seven Retrofit endpoints. Each is a form-encoded POST whose body
 * holds one field named params, into which PlatformApi puts a serialized JSON object. Every method
 * returns an unexecuted Call of the raw ResponseBody, leaving execution and parsing to the caller.
 */
package com.quaralia.app.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PlatformService {

    @FormUrlEncoded
    @POST("addReliableDevice")
    Call<ResponseBody> addReliableDevice(@Field("params") String string);
    
    @FormUrlEncoded
    @POST("checkUser")
    Call<ResponseBody> checkUser(@Field("params") String string);

    @FormUrlEncoded
    @POST("feedback")
    Call<ResponseBody> sendFeedback(@Field("params") String string);

    @FormUrlEncoded
    @POST("getAppParams")
    Call<ResponseBody> getAppParams(@Field("params") String string);

    @FormUrlEncoded
    @POST("modulelist")
    Call<ResponseBody> getModuleList(@Field("params") String string);

    @FormUrlEncoded
    @POST("update")
    Call<ResponseBody> checkUpdate(@Field("params") String string);
    
    @FormUrlEncoded
    @POST("uploaderrorlog")
    Call<ResponseBody> uploadErrorLog(@Field("params") String string);
}
