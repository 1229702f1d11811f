package com.quaralia.ui.baseactivity.control;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder of the top-bar themes. The main screen sets them from the platform's
 * head colour (ejs_key_head_bg); page bars read the current one (the first set) when they are
 * built, and keep their own look when none is set.
 */
public class ThemeManager {
    private static final ThemeManager INSTANCE = new ThemeManager();

    private final List<ThemeBean> themes = new ArrayList<>();

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the themes; null or an empty list clears them.
     */
    public synchronized void setThemes(List<ThemeBean> themeBeans) {
        themes.clear();
        if (themeBeans != null) {
            themes.addAll(themeBeans);
        }
    }
}
