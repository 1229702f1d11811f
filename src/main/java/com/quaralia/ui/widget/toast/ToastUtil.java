/*
 * Keeps the last toast in a static field and cancels it before showing the next one, always on the
 * main thread.
 */
package com.quaralia.ui.widget.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts from any thread; a new toast replaces the one still showing. Empty messages are
 * not shown.
 */
public class ToastUtil {

    private static Toast current;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(final Context context, final String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        // Off the main thread, the call is posted to the main looper and runs again there, so
        // current is only touched on that thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    show(context, message);
                }
            });
            return;
        }
        if (current != null) {
            current.cancel();
        }
        // Using the application context keeps the toast from holding on to an activity.
        current = Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                message, Toast.LENGTH_SHORT);
        current.show();
    }
}
