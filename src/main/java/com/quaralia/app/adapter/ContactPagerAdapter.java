package com.quaralia.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.quaralia.ui.component.filechoose.adapter.PageAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of contact pages, one fragment per tab.
 */
public class ContactPagerAdapter extends PageAdapter {

    public ContactPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
