package com.quaralia.ui.lock.finger.util;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.common.AppConfig;

/**
 * The fingerprint-lock setting: whether the device can read fingerprints, whether one is
 * enrolled, and the user's on/off switch (the one {@link FingerprintUtils} checks at start).
 */
public class FingerUtils {

    /** True when the device has a fingerprint sensor the app may use. */
    public static boolean isFingerSupported() {
        FingerprintManager manager = manager();
        try {
            return manager != null && manager.isHardwareDetected();
        } catch (SecurityException e) {
            return false;
        }
    }

    /** True when at least one fingerprint is enrolled on the device. */
    public static boolean isFingerRegistered() {
        FingerprintManager manager = manager();
        try {
            return manager != null && manager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }

    /** The user's switch for the fingerprint lock. */
    public static boolean isFingerEnabled() {
        return "1".equals(AppConfig.getConfigValue(FingerprintUtils.KEY_FINGER_ENABLED));
    }

    public static void enableFinger() {
        AppConfig.setConfigValue(FingerprintUtils.KEY_FINGER_ENABLED, "1");
    }

    public static void disableFinger() {
        AppConfig.setConfigValue(FingerprintUtils.KEY_FINGER_ENABLED, "0");
    }

    private static FingerprintManager manager() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        return (FingerprintManager) AppContext.getContext().getSystemService(Context.FINGERPRINT_SERVICE);
    }
}
