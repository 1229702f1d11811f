package com.quaralia.app.widget.signin;

/**
 * One attendance record of the sign-in widget: where and when the user signed in (the server's
 * "kqinfo" items, and the records kept locally until they are sent).
 */
public class SignInBean {
    public String attendlocation;
    public String attendtime;
}
