/*
 * Downloads a URL into a file under a given directory and reports progress as a Flowable. download
 * validates the arguments and rejects file names that resolve outside the directory. It then
 * issues a streaming Retrofit GET and flat-maps the response into a Flowable that copies the body
 * to disk in 8 KB chunks. The same DownloadProgress instance is updated and emitted after each
 * chunk, and the LATEST backpressure strategy keeps only the newest emission for slow consumers. A
 * failed copy deletes the partial file.
 */
package com.quaralia.ejs.download

import android.net.Uri
import com.quaralia.core.application.AppContext
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.io.File
import java.io.InputStream
import java.io.OutputStream

object DownloadManager {
    @JvmField val instance = this // the name the Java callers use
    /**
     * Canonicalizes both paths, resolving .. and symlinks, then walks up from the target's parent
     * looking for the directory. Example: dir /d with a/b.bin gives parent /d/a, whose own parent
     * /d matches, so true; with ../x the parent is /, which never reaches /d, so false.
     */
    private fun isInsideDir(dir: String, fileName: String): Boolean {
        val base = File(dir).canonicalFile
        var parent = File(dir, fileName).canonicalFile.parentFile
        while (parent != null) {
            if (parent == base) return true
            parent = parent.parentFile
        }
        return false
    }

    private fun buildFlowable(
        response: Response<ResponseBody>,
        dir:String,
        fileName:String,
    ): Flowable<DownloadProgress> {
        val fileDir = File(dir)
        // The directory is created when this Flowable is built, before anyone subscribes.
        if (!fileDir.exists()) {
            fileDir.mkdirs()
        }
        val file = File(dir, fileName)
        return Flowable.create({ emitter: FlowableEmitter<DownloadProgress> ->
            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null
            var failed = false
            val downloadProgress = DownloadProgress();
            // Retrofit leaves body() null for non-2xx responses, so an error status ends here with
            // an error.
            if (response.body() == null) {
                emitter.onError(
                    Throwable("empty response body")
                )
                return@create;
            } else {
                downloadProgress.filePath = dir + fileName
                try {
                    var len: Int
                    var sum = 0L
                    val buf = ByteArray(8192)
                    inputStream = response.body()!!.byteStream()
                    outputStream = AppContext.getContext().contentResolver.openOutputStream(Uri.fromFile(file))
                    // Completion in finally requires downloaded to equal this value unless it is -1;
                    // OkHttp returns -1 when the length is unknown.
                    downloadProgress.total = response.body()!!.contentLength()

                    // A cancel stops the copy before the next chunk is written; the partial file
                    // is kept, since only an exception deletes it.
                    while ((inputStream.read(buf).also { len = it }) != -1 && !emitter.isCancelled) {
                        outputStream!!.write(buf, 0, len)
                        sum += len.toLong()
                        downloadProgress.downloaded = sum
                        emitter.onNext(downloadProgress)
                    }
                    outputStream!!.flush()
                } catch (e: Exception) {
                    file.delete()
                    failed = true
                    emitter.onError(e)
                } finally {
                    inputStream?.close()
                    outputStream?.close()
                    // Runs after success, failure or cancel, and signals only if neither an error nor a
                    // cancel has ended the stream. A byte count equal to total, or an unknown total,
                    // completes the stream.
                    if (failed || emitter.isCancelled) {
                        // already ended
                    } else if (downloadProgress.downloaded == downloadProgress.total || downloadProgress.total < 0) {
                        emitter.onComplete()
                    } else {
                        emitter.onError(Throwable("download unfinished"))
                    }
                }
            }

        }, BackpressureStrategy.LATEST)
    }


     fun download(
        url: String?,
        dir: String?,
        fileName: String?,
    ): Flowable<DownloadProgress> {
        if (url.isNullOrEmpty()) {
            return Flowable.error(Throwable("empty url"))
        }
        if (dir.isNullOrEmpty()) {
            return Flowable.error(Throwable("empty dir"))
        }
        if (fileName.isNullOrEmpty()) {
            return Flowable.error(Throwable("empty fileName"))
        }
        if (!isInsideDir(dir, fileName)) {
            return Flowable.error(Throwable("invalid fileName"))
        }
         // Built without a client, so Retrofit uses its own default OkHttp client rather than one
         // from OkHttpClientConfig. Retrofit requires a base URL, and the absolute @Url value
         // replaces it.
         val retrofit = Retrofit.Builder()
         retrofit.baseUrl("https://f.s/")
         retrofit.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
         val downloadApi = retrofit.build().create(DownloadApi::class.java)

         return downloadApi.downloadFile(url)
             .flatMap { responseBodyResponse ->
                 buildFlowable(responseBodyResponse, dir, fileName)
             }

    }

}
