/*
 * Replacement for the Matisse media picker (com.zhihu.matisse), which no registry serves here.
 * It carries only the members this app calls.
 */
package com.zhihu.matisse;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * The kind of media a picking screen lists, given by the MediaStore collection it comes from.
 */
public final class MimeType {

    final Uri contentUri;

    private MimeType(Uri contentUri) {
        this.contentUri = contentUri;
    }

    /** Videos of any format. */
    public static MimeType ofVideo() {
        return new MimeType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }
}
