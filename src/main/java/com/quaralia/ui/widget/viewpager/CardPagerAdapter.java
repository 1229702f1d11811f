/*
 * Adapts a list of CardPage objects to a ViewPager and uses each page's own view as its key
 * object.
 */
package com.quaralia.ui.widget.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * PagerAdapter over pages that build their own views (CardPage.getView).
 */
public class CardPagerAdapter extends PagerAdapter {

    /**
     * One page of the pager; getView returns the same view each time.
     */
    public interface CardPage {
        View getView();
    }

    private final List<CardPage> pages;

    public CardPagerAdapter(List<CardPage> pages) {
        this.pages = pages;
    }

    /**
     * Returns the live list; after changing it, call notifyDataSetChanged so the pager follows.
     */
    public List<CardPage> getPages() {
        return pages;
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pages.get(position).getView();
        // The same view may still be attached to an earlier container, and a view can have only
        // one parent, so it is detached before being added.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
