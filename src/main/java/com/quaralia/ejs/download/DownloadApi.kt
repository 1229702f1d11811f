/*
 * Declares a Retrofit streaming GET to an absolute URL, returning the raw response as an RxJava
 * Flowable.
 */
package com.quaralia.ejs.download

import io.reactivex.Flowable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 *describe：下载文件
 */
interface DownloadApi {
    @Streaming
    @GET
    fun downloadFile(@Url url: String): Flowable<Response<ResponseBody>>
}
