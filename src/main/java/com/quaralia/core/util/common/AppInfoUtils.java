package com.quaralia.core.util.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quaralia.core.application.AppContext;

/**
 * Static facts about the installed app (version, package, target SDK), its launch intent, restart
 * and the clipboard.
 */
public class AppInfoUtils {

    /** versionName of the installed package, or "" when it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String packageName(Context context) {
        return (context != null ? context : AppContext.getContext()).getPackageName();
    }

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    public static int getTargetSdkVersion() {
        return getTargetSdkVersion(AppContext.getContext());
    }

    /** The launcher intent of the app (its splash), for starting it from outside a page. */
    public static Intent getLaunchIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(context.getPackageName());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** The launcher intent on top of a cleared stack: the app starts again at its splash. */
    public static Intent getMainIntent(Context context) {
        Intent intent = getLaunchIntent(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /** Starts the app again from its launcher in a fresh task; the caller finishes itself. */
    public static void restartApp(Activity activity) {
        Intent intent = getLaunchIntent(activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        }
    }
}
