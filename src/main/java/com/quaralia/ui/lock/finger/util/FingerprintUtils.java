package com.quaralia.ui.lock.finger.util;

/**
 * Whether the fingerprint lock applies at start: the user switched it on ("1" under
 * {@link #KEY_FINGER_ENABLED} in the app's store) and the device has a fingerprint sensor with at
 * least one fingerprint enrolled.
 */
public class FingerprintUtils {

    /** Store key of the fingerprint-lock switch, "1" when on. */
    public static final String KEY_FINGER_ENABLED = "key_fingerEnabled";

    public static boolean isFingerprintAvailable() {
        return FingerUtils.isFingerEnabled() && FingerUtils.isFingerSupported() && FingerUtils.isFingerRegistered();
    }
}
