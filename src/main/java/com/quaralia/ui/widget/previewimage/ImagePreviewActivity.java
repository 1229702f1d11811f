/*
 * Shows the paths passed under EXTRA_IMAGES in a ViewPager built in code, with one ImageView per
 * page, and decodes each file with a downscale factor when its page is created.
 */
package com.quaralia.ui.widget.previewimage;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Full-screen pager over local images; a tap closes it. Images are scaled down to about the
 * screen's width when decoded.
 */
public class ImagePreviewActivity extends Activity {
    static final String EXTRA_IMAGES = "images";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra leaves images null, which getCount turns into zero pages.
        final ArrayList<String> images = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
        final int screenWidth = getResources().getDisplayMetrics().widthPixels;
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images == null ? 0 : images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its ImageView itself.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ImagePreviewActivity.this);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // The first decode only reads the image's size into opts and does not allocate
                // pixels.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(images.get(position), opts);
                // The sample size is the image width divided by the screen width, at least 1. A
                // 4000-pixel-wide image on a 1080-pixel screen gives 3. An image narrower than the
                // screen gives 0, which is raised to 1. The inner max avoids dividing by zero.
                opts.inSampleSize = Math.max(1, opts.outWidth / Math.max(1, screenWidth));
                opts.inJustDecodeBounds = false;
                image.setImageBitmap(BitmapFactory.decodeFile(images.get(position), opts));
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The view is removed, so returning to this page builds it and decodes the file
                // again in instantiateItem.
                container.removeView((View) object);
            }
        });
        setContentView(pager);
    }
}
