/*
 * Declares the Retrofit endpoint that form-posts a JSON string, as the single field params, to
 * getcornercountlist_v7.
 */
package com.quaralia.app.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CornerCountService {

    @FormUrlEncoded
    @POST("getcornercountlist_v7")
    Call<ResponseBody> getCornerCountList(@Field("params") String string);

}
