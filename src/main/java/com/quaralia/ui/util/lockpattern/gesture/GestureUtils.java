package com.quaralia.ui.util.lockpattern.gesture;

import android.text.TextUtils;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ui.component.lockpattern.widget.LockPatternView;
import com.quaralia.ui.util.lockpattern.gesture.storage.GestureStorage;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

/**
 * Gesture-lock rules: a pattern is stored as the SHA-1 of its cells (row * 3 + column, in drawing
 * order) under a key per user, and the lock is on when the user switched it on and a pattern is
 * stored.
 */
public class GestureUtils {

    /** Store key of the per-user "gesture lock on" switch. */
    private static final String KEY_ENABLED = "key_gestureEnabled_";

    /** GestureStorage key of the current user's pattern hash. */
    public static String getGestureKey() {
        return "gesture_" + AppConfig.getInstance().getUserAccount();
    }

    /** SHA-1 of the pattern's cells; an empty array for an empty pattern. */
    public static byte[] toBytes(List<LockPatternView.Cell> pattern) {
        if (pattern == null || pattern.isEmpty()) {
            return new byte[0];
        }
        byte[] cells = new byte[pattern.size()];
        for (int i = 0; i < pattern.size(); i++) {
            LockPatternView.Cell cell = pattern.get(i);
            cells[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        try {
            return MessageDigest.getInstance("SHA-1").digest(cells);
        } catch (NoSuchAlgorithmException e) {
            return cells;
        }
    }

    /** True when the drawn pattern is the stored one; never for no stored pattern. */
    public static boolean matches(List<LockPatternView.Cell> pattern, byte[] saved) {
        if (saved == null || saved.length == 0 || pattern == null || pattern.isEmpty()) {
            return false;
        }
        return Arrays.equals(toBytes(pattern), saved);
    }

    public static boolean isGestureEnabled() {
        if (!"1".equals(AppConfig.getConfigValue(enabledKey()))) {
            return false;
        }
        return !TextUtils.isEmpty(GestureStorage.getInstance(AppContext.getContext()).loadString(getGestureKey()));
    }

    public static void enableGesture() {
        AppConfig.setConfigValue(enabledKey(), "1");
    }

    public static void disableGesture() {
        AppConfig.setConfigValue(enabledKey(), "0");
    }

    /** Switches the lock off for the current user (the caller removes the stored pattern). */
    public static void clear() {
        AppConfig.deleteConfigValue(enabledKey());
    }

    private static String enabledKey() {
        return KEY_ENABLED + AppConfig.getInstance().getUserAccount();
    }
}
