/*
 * Shows pages from a MainPageBean list with a selected index, and accepts support-library
 * Fragments with an Object title.
 */
package com.quaralia.app.contract;

import android.support.v4.app.Fragment;

import com.quaralia.app.bean.MainPageBean;

import java.util.List;

public interface FragmentHost {
    void showPages(List<MainPageBean> pages, int selectedIndex);
    void init();
    void attachFragment(Fragment fragment, Object title);
}
