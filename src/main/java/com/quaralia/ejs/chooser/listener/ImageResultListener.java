/*
 * Receives an image outcome: a bitmap with a thumbnail flag, an error, or a cancel.
 */
package com.quaralia.ejs.chooser.listener;

import android.graphics.Bitmap;

public interface ImageResultListener
{
    void onImageReady(Bitmap bitmap, boolean isThumb);

    void onError(int errCode, String errMsg);

    void onCancel();

}
