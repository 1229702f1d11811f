/*
 * Replacement for the PhotoPicker library (me.iwf.photopicker), which no registry serves here:
 * a plain stand-in for its picking screen. The Matisse replacement's MatisseActivity reuses it
 * for videos.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's images (from MediaStore) after the ones already picked, each with a check
 * box; OK returns the checked paths. Optionally offers the camera, whose shot joins the list
 * checked, and shows a photo on a long press.
 */
public class PhotoPickerActivity extends Activity {

    public static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    public static final String EXTRA_SHOW_CAMERA = "SHOW_CAMERA";
    public static final String EXTRA_SHOW_GIF = "SHOW_GIF";
    public static final String EXTRA_PREVIEW_ENABLED = "PREVIEW_ENABLED";
    public static final String EXTRA_SELECTED = "ORIGINAL_PHOTOS";
    private static final int REQUEST_CAMERA = 1;

    private final ArrayList<String> paths = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView list;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        maxCount = Math.max(1, intent.getIntExtra(EXTRA_MAX_COUNT, 9));
        List<String> selected = intent.getStringArrayListExtra(EXTRA_SELECTED);
        if (selected != null) {
            paths.addAll(selected);
        }
        for (String path : queryMedia()) {
            if (!paths.contains(path) && accept(path)) {
                paths.add(path);
            }
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        if (intent.getBooleanExtra(EXTRA_SHOW_CAMERA, false)) {
            ImageButton camera = new ImageButton(this);
            camera.setImageResource(android.R.drawable.ic_menu_camera);
            camera.setOnClickListener(v -> openCamera());
            bar.addView(camera);
        }
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> deliver(checkedPaths()));
        bar.addView(ok);
        root.addView(bar);

        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Each row shows only the file's name, with no picture, unlike the PhotoPicker library,
        // whose picking screen is a grid of photo thumbnails.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<String>());
        list.setAdapter(adapter);
        refresh();
        for (int i = 0; selected != null && i < selected.size() && i < maxCount; i++) {
            list.setItemChecked(i, true);
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (list.getCheckedItemCount() > maxCount) {
                list.setItemChecked(position, false);
                Toast.makeText(this, "max " + maxCount, Toast.LENGTH_SHORT).show();
            }
        });
        if (intent.getBooleanExtra(EXTRA_PREVIEW_ENABLED, true)) {
            list.setOnItemLongClickListener((AdapterView<?> parent, View view, int position, long id) -> {
                ArrayList<String> one = new ArrayList<>();
                one.add(paths.get(position));
                startActivity(PhotoPreview.builder().setPhotos(one).getIntent(this));
                return true;
            });
        }
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    /** The media this screen lists. */
    protected Uri mediaUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    /** The camera action the camera button starts. */
    protected String captureAction() {
        return MediaStore.ACTION_IMAGE_CAPTURE;
    }

    /** Whether a listed file is offered: GIFs only when asked for. */
    protected boolean accept(String path) {
        return getIntent().getBooleanExtra(EXTRA_SHOW_GIF, false) || !path.toLowerCase().endsWith(".gif");
    }

    /** Ends the screen with the picked paths. */
    protected void deliver(ArrayList<String> picked) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, picked));
        finish();
    }

    private void refresh() {
        adapter.clear();
        for (String path : paths) {
            adapter.add(new File(path).getName());
        }
        adapter.notifyDataSetChanged();
    }

    private ArrayList<String> checkedPaths() {
        ArrayList<String> picked = new ArrayList<>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < paths.size(); i++) {
            if (checked.get(i)) {
                picked.add(paths.get(i));
            }
        }
        return picked;
    }

    private List<String> queryMedia() {
        List<String> found = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(mediaUri(), new String[]{MediaStore.MediaColumns.DATA}, null, null,
                    MediaStore.MediaColumns.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).isFile()) {
                    found.add(path);
                }
            }
        } catch (RuntimeException e) {
            // no media provider or no permission: only the given paths are listed
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return found;
    }

    private void openCamera() {
        Intent capture = new Intent(captureAction());
        if (capture.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(capture, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null) {
            return;
        }
        String path = capturedPath(data);
        if (path == null) {
            return;
        }
        paths.add(0, path);
        // the checks follow their rows down by one
        ArrayList<String> picked = checkedPaths();
        list.clearChoices();
        refresh();
        for (int i = 0; i < paths.size(); i++) {
            list.setItemChecked(i, i == 0 && picked.size() < maxCount || picked.contains(paths.get(i)));
        }
    }

    /** The file the camera made: the returned content's path, or its thumbnail saved as JPEG. */
    private String capturedPath(Intent data) {
        Uri uri = data.getData();
        if (uri != null) {
            if ("file".equals(uri.getScheme())) {
                return uri.getPath();
            }
            try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            return null;
        }
        Object thumbnail = data.getExtras() == null ? null : data.getExtras().get("data");
        if (!(thumbnail instanceof Bitmap)) {
            return null;
        }
        File file = new File(getCacheDir(), "capture_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            ((Bitmap) thumbnail).compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
