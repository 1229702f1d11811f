/*
 * Serves a fixed list of fragments to a ViewPager by index, taking the page count from the list's
 * size and giving every page an empty title.
 */
package com.quaralia.ui.component.filechoose.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class PageAdapter extends FragmentPagerAdapter {
    /**
     * Held by reference, so changes to the caller's list change what getItem and getCount return.
     */
    private List<Fragment> fragments;

    public PageAdapter(FragmentManager manager, List<Fragment> fragments) {
        super(manager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
