/*
 * Retrofit service for moving files. downloadFile fetches whatever URL is passed through @Url.
 * uploadAttachment posts a multipart form to uploadattach_v7 with six named text parts and one
 * file part.
 */
package com.quaralia.ejs.restapi;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;
import retrofit2.Call;

public interface AttachmentApi
{
    /**
     * 下载服务器文件
     * 
     * @param url
     *            文件地址
     */
    @GET
    Call<ResponseBody> downloadFile(@Url String url);

    @Multipart
    @POST("uploadattach_v7")
    Call<ResponseBody> uploadAttachment(@Part("attachfilename") RequestBody attachFileName,
                             @Part("contenttype") RequestBody contentType, @Part("documenttype") RequestBody docType,
                             @Part("clienttag") RequestBody clientTag, @Part("clientinfo") RequestBody clientInfo,
                             @Part("clientguid") RequestBody clientGuid, @Part MultipartBody.Part part);
}
