package com.quaralia.core.tools.common;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * 媒体选择界面的图片加载(交给选择器的imageEngine)，用UniversalImageLoader按目标尺寸加载缩略图和大图
 */
public class PickerImageEngine {

    public void loadThumbnail(Context context, int resize, ImageView imageView, Uri uri) {
        ImageLoader.getInstance().displayImage(uri.toString(), imageView, new ImageSize(resize, resize));
    }

    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        ImageLoader.getInstance().displayImage(uri.toString(), imageView, new ImageSize(resizeX, resizeY));
    }
}
