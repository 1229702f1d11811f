package com.quaralia.app.bean;

import android.support.v4.app.Fragment;

/**
 * One page of the main screen: the fragment shown in the pager and what its bottom tab shows
 * (title, icons by URL or resource id, title colours, badge count, login requirement).
 */
public class MainPageBean {
    public String title;
    public Fragment fragment;
    public String selectedImageUrl;
    public String unselectedImageUrl;
    public int selectedImageId;
    public int unselectedImageId;
    public String fontColor;
    public String fontSelectedColor;
    /** "1" when the page may be opened only by a logged-in user. */
    public String isNeedLogin = "0";
    public int tips;
}
