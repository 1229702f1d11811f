/*
 * Declares three form-encoded POST endpoints, for server time, attendance records and attendance
 * insert. Each sends one params field holding a JSON string, and the paths resolve against the
 * base url given to NetClient.
 */
package com.quaralia.app.widget.signin;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SignInApi {
    @FormUrlEncoded
    @POST("user_getdatetime_v7")
    Call<ResponseBody> getServerTime(@Field("params") String params);

    @FormUrlEncoded
    @POST("kq_getworkattendancerecord")
    Call<ResponseBody> getAttendanceRecords(@Field("params") String params);

    @FormUrlEncoded
    @POST("kq_mobileworkattendanceinsertmulti")
    Call<ResponseBody> insertAttendance(@Field("params") String params);
}
