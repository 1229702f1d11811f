package com.quaralia.core.util.image;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quaralia.core.application.AppContext;

/**
 * Shows a person's avatar: the photo from its URL when it loads, otherwise the short form of the
 * name (its last two characters, e.g. 张三丰 -> 三丰) in the text view laid over the image slot.
 */
public class AvatarBinder {

    public static void bindAvatar(ImageView imageView, TextView textView, String name, String url) {
        bindAvatar(imageView, textView, name, url, 0, 0);
    }

    /**
     * Photo when the URL loads, else the short name. defaultRes (when > 0) is shown while loading
     * and instead of a photo that fails; cornerRadius > 0 rounds the photo's corners.
     */
    public static void bindAvatar(final ImageView imageView, final TextView textView, String name, String url,
                                  int defaultRes, int cornerRadius) {
        if (textView != null) {
            textView.setText(shortName(name));
            textView.setVisibility(View.VISIBLE);
        }
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().cancelDisplayTask(imageView);
            if (defaultRes > 0) {
                imageView.setImageResource(defaultRes);
            } else {
                imageView.setImageDrawable(null);
            }
            return;
        }
        ImageLoader.getInstance().displayImage(url, imageView,
                AppContext.getImageOptions(Math.max(cornerRadius, 0), Math.max(defaultRes, 0), true, true),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null && textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        if (textView != null) {
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /** The last two characters of a name (a Latin name: its first letter, upper case); "" for none. */
    private static String shortName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String trimmed = name.trim();
        if (trimmed.isEmpty()) {
            return "";
        }
        char first = trimmed.charAt(0);
        if (first < 0x80) {
            return String.valueOf(Character.toUpperCase(first));
        }
        return trimmed.length() <= 2 ? trimmed : trimmed.substring(trimmed.length() - 2);
    }
}
