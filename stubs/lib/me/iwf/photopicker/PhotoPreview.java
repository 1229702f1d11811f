/*
 * Replacement for the PhotoPicker library (me.iwf.photopicker), which no registry serves here.
 * It carries only the members this app calls.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Starts {@link PhotoPreviewActivity}; its result Intent holds the photos left after any
 * deletions under {@link PhotoPicker#KEY_SELECTED_PHOTOS}.
 */
public class PhotoPreview {

    public static PhotoPreviewBuilder builder() {
        return new PhotoPreviewBuilder();
    }

    /**
     * The options of one preview screen.
     */
    public static class PhotoPreviewBuilder {

        private final Bundle extras = new Bundle();

        public PhotoPreviewBuilder setPhotos(ArrayList<String> photos) {
            extras.putStringArrayList(PhotoPreviewActivity.EXTRA_PHOTOS, photos);
            return this;
        }

        public PhotoPreviewBuilder setCurrentItem(int index) {
            extras.putInt(PhotoPreviewActivity.EXTRA_CURRENT_ITEM, index);
            return this;
        }

        public PhotoPreviewBuilder setShowDeleteButton(boolean show) {
            extras.putBoolean(PhotoPreviewActivity.EXTRA_SHOW_DELETE, show);
            return this;
        }

        public Intent getIntent(Activity activity) {
            return new Intent(activity, PhotoPreviewActivity.class).putExtras(extras);
        }
    }
}
