package com.quaralia.ui.lock.gesture.util.codes;

import com.quaralia.ui.util.lockpattern.gesture.constant.GestureConstants;

/**
 * The request codes the security settings open the lock screens with; their results come back
 * under the same codes. The gesture checks share GestureConstants' codes, which the lock screen
 * acts on.
 */
public class RequestCodes {

    /** Draw a new gesture, switching the gesture lock on. */
    public static final int CREATE_GESTURE = 0x103;

    /** Check the gesture, then draw a new one (reset). */
    public static final int LOGIN_GESTURE = GestureConstants.REQUEST_CREATE;

    /** Check the gesture, then switch the gesture lock off. */
    public static final int CLOSE_GESTURE = GestureConstants.REQUEST_MAIN;

    /** Check the fingerprint, then switch the fingerprint lock on or off. */
    public static final int FINGER_TOGGLE = 0x104;
}
