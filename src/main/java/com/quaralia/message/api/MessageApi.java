/*
 * Declares the Retrofit endpoints of the message REST service. Every method posts a single
 * form-encoded field named "params", whose value is a JSON string the caller builds, to a relative
 * path. It returns an unexecuted Call that yields the raw ResponseBody. The paths resolve against
 * the base URL of whatever Retrofit instance creates the proxy, so the same interface serves any
 * configured server.
 */
package com.quaralia.message.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Every endpoint has the same signature, so the server sees only the path and the JSON text in
 * "params". No key or type in that JSON is checked here, and the key names must be kept in step
 * with the builders in MessageRequests by hand.
 */
public interface MessageApi {
    // 删除个人消息
    // "messageguids"->string[]
    @FormUrlEncoded
    @POST("delmessage_v7")
    Call<ResponseBody> deleteMessage(@Field("params") String params);


    // 读取某种消息是否可推送
    // "typeid"->string
    // "channelid"->string
    @FormUrlEncoded
    @POST("getisenable_v7")
    Call<ResponseBody> getIsEnable(@Field("params") String params);


    // 读取消息已读未读状态
    // "messageguid"->string
    @FormUrlEncoded
    @POST("getstatus_v7")
    Call<ResponseBody> getStatus(@Field("params") String params);


    // 设定某种消息的状态
    // "typeid"->string
    // "isenable"->string
    // "channelid"->string
    @FormUrlEncoded
    @POST("setisenable_v7")
    Call<ResponseBody> setIsEnable(@Field("params") String params);

    // 设置会话列表消息的置顶状态
    // "typeid"->string
    // "istop"->string
    @FormUrlEncoded
    @POST("setistop_v7")
    Call<ResponseBody> setIsTop(@Field("params") String params);

    // 设置消息是否已读
    // "messageguid"->string
    // "status"->int
    @FormUrlEncoded
    @POST("setstatus_v7")
    Call<ResponseBody> setStatus(@Field("params") String params);

    // 设置某一类型的所有消息的已读状态
    // "typeid"->string
    // "status"->int
    @FormUrlEncoded
    @POST("updateallmessagebytype_v7")
    Call<ResponseBody> updateAllMessageByType(@Field("params") String params);

    // 获取会话列表(返回某一类消息的第一条)
    // "channelid"->string
    @FormUrlEncoded
    @POST("listfirstmessageeachtype_v7")
    Call<ResponseBody> listFirstMessageEachType(@Field("params") String params);

    // 获取消息类型
    // "channelid"->string
    @FormUrlEncoded
    @POST("listallmessagetype_v7")
    Call<ResponseBody> listAllMessageTypes(@Field("params") String params);

    // 删除某种类型的消息
    // "typeid"->string
    @FormUrlEncoded
    @POST("delmessagebytype_v7")
    Call<ResponseBody> deleteMessageByType(@Field("params") String params);

    // 获取某种类型的消息内容（带分页加载）
    // "channelid"->string
    // "typeid"->string
    // "currentpageindex"->int
    // "pagesize"->int
    @FormUrlEncoded
    @POST("listmessagebytype_v7")
    Call<ResponseBody> listMessageByType(@Field("params") String params);

    // 获取某种类型的消息内容（带分页加载，按状态筛选）
    // "channelid"->string
    // "typeid"->string
    // "currentpageindex"->int
    // "pagesize"->int
    // "status"->int
    @FormUrlEncoded
    @POST("listallmessagebytype_v7")
    Call<ResponseBody> listAllMessageByType(@Field("params") String params);
}
