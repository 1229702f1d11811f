/*
 * Sets the colour of an activity's status-bar text: dark when darkmode is true, meant for a light
 * bar. On Android 6.0 and later it toggles the system light-status-bar flag, and on MIUI it also
 * sets MIUI's own window flag.
 */
package com.quaralia.core.device;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 状态栏字体颜色：深色模式为深色字体(用于浅色状态栏)。Android 6.0起用系统的浅色状态栏标志，
 * MIUI另外设置它自己的窗口标志。
 */
public class StatusBarUtil {

    public static void setDarkMode(Activity activity, boolean darkmode) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // The current flags are read first, so only the light-bar bit changes and other system
            // UI bits stay as they are.
            int flags = decor.getSystemUiVisibility();
            if (darkmode) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
        if (RomUtil.isMiui()) {
            RomUtil.setMiuiWindowDarkMode(activity.getWindow(), darkmode);
        }
    }
}
