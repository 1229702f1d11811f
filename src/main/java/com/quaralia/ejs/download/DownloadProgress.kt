package com.quaralia.ejs.download

/**
 * Mutable progress holder, updated and re-emitted by DownloadManager throughout a download.
 */
class DownloadProgress {
    var total: Long = 0L  //总数据大小
    var downloaded:Long = 0L //已下载数据大小
    var filePath = ""  //文件保存路径
}
