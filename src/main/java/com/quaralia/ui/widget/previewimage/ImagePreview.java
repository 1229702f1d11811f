/*
 * Collects image paths in a builder and starts ImagePreviewActivity with them as a string list
 * extra.
 */
package com.quaralia.ui.widget.previewimage;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens ImagePreviewActivity on a list of local image paths.
 */
public class ImagePreview {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ArrayList<String> images = new ArrayList<>();

        public Builder setImages(List<String> paths) {
            // Replaces any earlier paths rather than appending.
            images.clear();
            images.addAll(paths);
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, ImagePreviewActivity.class);
            // The key is the one the activity reads back in onCreate.
            intent.putStringArrayListExtra(ImagePreviewActivity.EXTRA_IMAGES, images);
            activity.startActivity(intent);
        }
    }
}
