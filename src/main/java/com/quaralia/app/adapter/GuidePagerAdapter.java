package com.quaralia.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Pages of the guide (IntroActivity): one full-screen image per page, given as an image URI
 * (http, file://, assets:// or drawable://), each page reporting its taps to the listener.
 */
public class GuidePagerAdapter extends PagerAdapter {

    /** Told of a tap on a guide page with the page's position. */
    public interface GuidePageListener {
        void onGuidePageClick(View v, int position);
    }

    private final Context context;
    private final String[] pages;
    private GuidePageListener listener;

    public GuidePagerAdapter(Context context, String[] pages) {
        this.context = context;
        this.pages = pages;
    }

    public void setGuidePageListener(GuidePageListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(pages[position], imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGuidePageClick(v, position);
                }
            }
        });
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
