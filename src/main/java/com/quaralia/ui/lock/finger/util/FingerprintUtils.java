package com.quaralia.ui.lock.finger.util;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.storage.LocalStore;

/**
 * Whether the fingerprint lock applies at start: the user switched it on ("1" under
 * {@link #KEY_FINGER_ENABLED} in the app's store) and the device has a fingerprint sensor with at
 * least one fingerprint enrolled.
 */
public class FingerprintUtils {

    /** Store key of the fingerprint-lock switch, "1" when on. */
    public static final String KEY_FINGER_ENABLED = "key_fingerEnabled";

    public static boolean isFingerprintAvailable() {
        if (!"1".equals(LocalStore.getString(KEY_FINGER_ENABLED))) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        FingerprintManager manager = (FingerprintManager) AppContext.getContext().getSystemService(Context.FINGERPRINT_SERVICE);
        try {
            return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            // USE_FINGERPRINT not granted.
            return false;
        }
    }
}
