package com.quaralia.ui.util.lockpattern.gesture.constant;

/**
 * The request codes GestureLoginActivity reads back from its "requestCode" extra to choose its
 * back-key handling and what follows an unlock.
 */
public class GestureConstants {

    /** No code given: the lock in front of the app, where back leaves for the home screen. */
    public static final int DEFAULT_REQUEST = -1;

    /** A check asked for by a settings page (the lock is switched off after it); back closes it. */
    public static final int REQUEST_MAIN = 0x101;

    /** A check before a new gesture is drawn: a match opens CreateGestureActivity. */
    public static final int REQUEST_CREATE = 0x102;
}
