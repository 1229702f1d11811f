/*
 * Replacement for the Matisse media picker (com.zhihu.matisse), which no registry serves here.
 * It carries only the members this app calls.
 */
package com.zhihu.matisse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.ui.MatisseActivity;

import me.iwf.photopicker.PhotoPickerActivity;

/**
 * The options of one picking screen ({@link MatisseActivity}). The stand-in lists file names
 * with check boxes, so the options about thumbnails and numbering are accepted and have no
 * effect.
 */
public final class SelectionCreator {

    private final Fragment fragment;
    private final Bundle extras = new Bundle();

    SelectionCreator(Fragment fragment, MimeType mimeType) {
        this.fragment = fragment;
        extras.putParcelable(MatisseActivity.EXTRA_CONTENT_URI, mimeType.contentUri);
        extras.putInt(PhotoPickerActivity.EXTRA_MAX_COUNT, 1);
    }

    /** Numbered picks instead of check marks; the stand-in always shows check boxes. */
    public SelectionCreator countable(boolean countable) {
        return this;
    }

    /** Whether the screen offers the camera. */
    public SelectionCreator capture(boolean capture) {
        extras.putBoolean(PhotoPickerActivity.EXTRA_SHOW_CAMERA, capture);
        return this;
    }

    /** Where captures are kept; the stand-in leaves that to the camera app. */
    public SelectionCreator captureStrategy(CaptureStrategy strategy) {
        return this;
    }

    /** How many items may be picked. */
    public SelectionCreator maxSelectable(int maxSelectable) {
        extras.putInt(PhotoPickerActivity.EXTRA_MAX_COUNT, maxSelectable);
        return this;
    }

    /** The screen orientation, an ActivityInfo.SCREEN_ORIENTATION_* value. */
    public SelectionCreator restrictOrientation(int orientation) {
        extras.putInt(MatisseActivity.EXTRA_ORIENTATION, orientation);
        return this;
    }

    /** Lists only the chosen type; the stand-in never lists another. */
    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        return this;
    }

    /** The theme of the screen. */
    public SelectionCreator theme(int themeId) {
        extras.putInt(MatisseActivity.EXTRA_THEME, themeId);
        return this;
    }

    /** Thumbnail size; the stand-in shows no thumbnails. */
    public SelectionCreator thumbnailScale(float scale) {
        return this;
    }

    /** The thumbnail loader; the stand-in shows no thumbnails. */
    public SelectionCreator imageEngine(Object engine) {
        return this;
    }

    /** Starts the screen; the fragment gets the result with this request code. */
    public void forResult(int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), MatisseActivity.class).putExtras(extras);
        fragment.startActivityForResult(intent, requestCode);
    }
}
