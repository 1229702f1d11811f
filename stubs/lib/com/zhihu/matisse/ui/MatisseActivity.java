/*
 * Replacement for the Matisse media picker (com.zhihu.matisse), which no registry serves here:
 * a plain stand-in for its picking screen, built on the PhotoPicker replacement's screen.
 */
package com.zhihu.matisse.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.zhihu.matisse.Matisse;

import java.util.ArrayList;

import me.iwf.photopicker.PhotoPickerActivity;

/**
 * Lists the media of the chosen MediaStore collection (videos here) with check boxes and
 * returns the checked paths under {@link Matisse#EXTRA_RESULT_SELECTION_PATH}.
 */
public class MatisseActivity extends PhotoPickerActivity {

    public static final String EXTRA_CONTENT_URI = "content_uri";
    public static final String EXTRA_ORIENTATION = "orientation";
    public static final String EXTRA_THEME = "theme";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        setRequestedOrientation(getIntent().getIntExtra(EXTRA_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Uri mediaUri() {
        Uri uri = getIntent().getParcelableExtra(EXTRA_CONTENT_URI);
        return uri != null ? uri : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected String captureAction() {
        return MediaStore.ACTION_VIDEO_CAPTURE;
    }

    @Override
    protected boolean accept(String path) {
        return true;
    }

    @Override
    protected void deliver(ArrayList<String> picked) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, picked));
        finish();
    }
}
