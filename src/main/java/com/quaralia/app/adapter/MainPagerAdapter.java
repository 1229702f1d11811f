package com.quaralia.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quaralia.app.bean.MainPageBean;

import java.util.List;

/**
 * Pager adapter of the main screen: one page per MainPageBean, showing the bean's fragment. As a
 * FragmentPagerAdapter it tags each fragment "android:switcher:<pager id>:<position>", which the
 * main screen looks up to reuse fragments after a restart.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    private final List<MainPageBean> pages;

    public MainPagerAdapter(FragmentManager fm, List<MainPageBean> pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position).fragment;
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).title;
    }

    /**
     * Position of the page holding fragment, or -1 when no page holds it.
     */
    public int indexOf(Fragment fragment) {
        if (pages == null || fragment == null) {
            return -1;
        }
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).fragment == fragment) {
                return i;
            }
        }
        return -1;
    }
}
