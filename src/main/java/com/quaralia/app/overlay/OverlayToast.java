/*
 * Shows a text banner as a window added directly to the WindowManager, so it can appear over other
 * apps when overlay permission is granted. All state is static: one TextView, one set of layout
 * params and one cached WindowManager. There is therefore at most one banner, and later show calls
 * only replace its text. dismiss removes the view and clears it, letting the next show build a new
 * one.
 */
package com.quaralia.app.overlay;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

public class OverlayToast {
    private static WindowManager.LayoutParams layoutParams;
    private static WindowManager windowManager;
    private static TextView overlayView;

    /**
     * From Android M the user-grantable overlay setting decides; earlier releases check whether
     * SYSTEM_ALERT_WINDOW is granted to this package.
     */
    private static boolean hasOverlayPermission(Context context) {
        String packageName = context.getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        if (context.getPackageManager().checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW, packageName) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    public static void show(Context context, String text) {
        WindowManager windowManager = getWindowManager(context);
        // The view is created and added only when none exists; otherwise show just changes the
        // text.
        if (overlayView == null) {
            overlayView = new TextView(context);
            overlayView.setBackgroundColor(Color.parseColor("#16ABEA"));
            overlayView.setTextColor(Color.WHITE);
            overlayView.setText(text);
            overlayView.setTextSize(20);
            overlayView.setPadding(30, 30, 30, 30);
            overlayView.setGravity(Gravity.CENTER);
            // Layout params survive dismiss, so the window type chosen here is reused for every
            // later banner.
            if (layoutParams == null) {
                layoutParams = new WindowManager.LayoutParams();
                if (hasOverlayPermission(context)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
                    }
                } else {
                    // Without permission on O and later, the new view is dropped and nothing is
                    // shown, so isShowing stays false.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        overlayView = null;
                        layoutParams = null;
                        return;
                    } else {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                    }
                }
                // The banner takes no focus or touches, so input goes to whatever lies beneath it.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.alpha = 0.7f;
            }
            windowManager.addView(overlayView, layoutParams);
        } else {
            overlayView.setText(text);
        }

    }

    private static WindowManager getWindowManager(Context context) {
        // The service from the first context passed is cached and used for all later adds and
        // removes.
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    public static boolean isShowing() {
        return overlayView != null;
    }

    public static void dismiss(Context context) {
        if (overlayView != null) {
            getWindowManager(context).removeView(overlayView);
            // Clearing the field lets the next show create and add a fresh view.
            overlayView = null;
        }
    }
}
