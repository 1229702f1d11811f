package com.quaralia.ui.baseactivity.control;

/**
 * One colour theme of the pages' top bar: background colour (a colour value), back icon
 * (a drawable resource id) and button/title text colours (colour resource ids).
 */
public class ThemeBean {
    public String themeId;
    public int topbarBackground;
    public int topbarBackImage;
    public int topbarButtonTextColor;
    public int topbarTitleTextColor;
}
