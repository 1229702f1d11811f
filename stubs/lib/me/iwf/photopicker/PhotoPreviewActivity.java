/*
 * Replacement for the PhotoPicker library (me.iwf.photopicker), which no registry serves here:
 * a plain stand-in for its preview screen.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Shows the given photos one at a time with previous/next buttons and, when asked, a delete
 * button; OK or back returns the photos that are left.
 */
public class PhotoPreviewActivity extends Activity {

    public static final String EXTRA_PHOTOS = "PHOTOS";
    public static final String EXTRA_CURRENT_ITEM = "CURRENT_ITEM";
    public static final String EXTRA_SHOW_DELETE = "SHOW_DELETE";
    /** Photos are decoded down to about this many pixels on their longer side. */
    private static final int MAX_SIDE = 2048;

    private ArrayList<String> photos;
    private int current;
    private ImageView image;
    private TextView position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        photos = intent.getStringArrayListExtra(EXTRA_PHOTOS);
        if (photos == null) {
            photos = new ArrayList<>();
        }
        current = Math.max(0, Math.min(intent.getIntExtra(EXTRA_CURRENT_ITEM, 0), photos.size() - 1));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.addView(button(android.R.drawable.ic_media_previous, () -> show(current - 1)));
        bar.addView(button(android.R.drawable.ic_media_next, () -> show(current + 1)));
        if (intent.getBooleanExtra(EXTRA_SHOW_DELETE, false)) {
            bar.addView(button(android.R.drawable.ic_menu_delete, this::deleteCurrent));
        }
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> finishWithPhotos());
        bar.addView(ok);
        position = new TextView(this);
        bar.addView(position);
        root.addView(bar);
        image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        show(current);
    }

    @Override
    public void onBackPressed() {
        finishWithPhotos();
    }

    private ImageButton button(int icon, Runnable action) {
        ImageButton button = new ImageButton(this);
        button.setImageResource(icon);
        button.setOnClickListener(v -> action.run());
        return button;
    }

    private void show(int index) {
        if (photos.isEmpty()) {
            image.setImageDrawable(null);
            position.setText("0 / 0");
            return;
        }
        current = Math.max(0, Math.min(index, photos.size() - 1));
        String path = photos.get(current);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        image.setImageBitmap(decode(path, options));
        position.setText((current + 1) + " / " + photos.size());
    }

    /** The photo at path decoded with options, or null when it cannot be read. */
    private static android.graphics.Bitmap decode(String path, BitmapFactory.Options options) {
        try (InputStream stream = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(stream, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    private void deleteCurrent() {
        if (!photos.isEmpty()) {
            photos.remove(current);
            show(current);
        }
    }

    private void finishWithPhotos() {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos));
        finish();
    }
}
