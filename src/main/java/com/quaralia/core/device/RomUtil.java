/*
 * Detects the vendor ROM family and switches the status-bar text between dark and light. Flyme is
 * detected through the hidden android.os.SystemProperties.get, reached by reflection. EMUI and
 * MIUI are detected by running the getprop shell command and reading the first line of its output.
 * Every check runs again on each call, and nothing is cached.
 */
package com.quaralia.core.device;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Window;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 手机rom的版本信息
 *
 */
public class RomUtil {

    private static String getBuildDisplayId() {
        // An unavailable property returns the empty default, and isFlyme then returns false.
        return RomUtil.getSystemProperty("ro.build.display.id", "");
    }

    private static String readProp(String propName) {
        String line = null;
        BufferedReader input = null;
        try {
            // Only the first line of the command output is read. Any failure returns null, which
            // the callers treat as empty.
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (Throwable ex) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    // android.os.SystemProperties
    private static String getSystemProperty(final String key, final String defaultValue) {
        try {
            // SystemProperties is not in the public SDK, so it is reached by reflection. Any
            // failure to look it up or invoke it returns defaultValue.
            final Class<?> clazz = Class.forName("android.os.SystemProperties");
            final Method get = clazz.getMethod("get", new Class<?>[]{String.class, String.class});
            return (String) get.invoke(clazz, new Object[]{key, defaultValue});
        } catch (final Exception e) {
            return defaultValue;
        }
    }

    public static boolean isFlyme() {
        // Lower-cases the display ID first, so flyme matches in any letter case anywhere in the
        // ID.
        return getBuildDisplayId().toLowerCase().contains("flyme");
    }

    public static boolean isEmui() {
        // A missing or empty EMUI version property means the ROM is not EMUI.
        return !TextUtils.isEmpty(readProp("ro.build.version.emui"));
    }

    public static boolean isMiui() {
        // A non-empty MIUI version name marks a MIUI ROM, and null from readProp counts as empty.
        return !TextUtils.isEmpty(readProp("ro.miui.ui.version.name"));
    }

    public static void setStatusBarDarkMode(Activity activity, boolean darkmode) {
        StatusBarUtil.setDarkMode(activity, darkmode);
    }

    // 修改 MIUI 状态栏字体颜色

    public static void setMiuiWindowDarkMode(Window window, boolean darkmode) {
        try {
            // The flag value is read from a MIUI LayoutParams field, and setExtraFlags is found on
            // the window's class, both by reflection. On other ROMs the lookup throws, and the
            // exception is only printed.
            Class<? extends Window> clazz = window.getClass();
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags takes a value and a mask. Passing the flag as both sets it, and
            // passing 0 with the flag as mask clears it.
            if (darkmode) {
                extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏黑色字体
            } else {
                extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
