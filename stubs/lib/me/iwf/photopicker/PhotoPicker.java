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
 * Starts {@link PhotoPickerActivity}; its result Intent holds the picked paths as an
 * ArrayList&lt;String&gt; under {@link #KEY_SELECTED_PHOTOS}.
 */
public class PhotoPicker {

    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    /**
     * The options of one picking screen.
     */
    public static class PhotoPickerBuilder {

        private final Bundle extras = new Bundle();

        /** How many photos may be picked. */
        public PhotoPickerBuilder setPhotoCount(int photoCount) {
            extras.putInt(PhotoPickerActivity.EXTRA_MAX_COUNT, photoCount);
            return this;
        }

        /** Whether a long press on a photo shows it. */
        public PhotoPickerBuilder setPreviewEnabled(boolean previewEnabled) {
            extras.putBoolean(PhotoPickerActivity.EXTRA_PREVIEW_ENABLED, previewEnabled);
            return this;
        }

        /** Whether the screen offers the camera. */
        public PhotoPickerBuilder setShowCamera(boolean showCamera) {
            extras.putBoolean(PhotoPickerActivity.EXTRA_SHOW_CAMERA, showCamera);
            return this;
        }

        /** Whether GIF images are listed. */
        public PhotoPickerBuilder setShowGif(boolean showGif) {
            extras.putBoolean(PhotoPickerActivity.EXTRA_SHOW_GIF, showGif);
            return this;
        }

        /** The paths shown as already picked. */
        public PhotoPickerBuilder setSelected(ArrayList<String> selected) {
            extras.putStringArrayList(PhotoPickerActivity.EXTRA_SELECTED, selected);
            return this;
        }

        public Intent getIntent(Activity activity) {
            return new Intent(activity, PhotoPickerActivity.class).putExtras(extras);
        }
    }
}
