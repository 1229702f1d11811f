package com.quaralia.core.provider

import android.support.v4.content.FileProvider

/**
 * Supplies the FileProvider used to share files by content URI.
 */
interface FileProviderSource {
    fun getFileProvider(): FileProvider
}
