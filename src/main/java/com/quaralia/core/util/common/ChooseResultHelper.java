package com.quaralia.core.util.common;

import android.app.Activity;
import android.content.Intent;

/**
 * Hands a chooser's or login page's answer back to the page that started it: RESULT_OK with the
 * answer in the "resultData" extra (and "groupData" / "roomData" for a person chooser with
 * groups). The caller finishes the activity itself.
 */
public class ChooseResultHelper {

    public static void sendResult(Activity activity, String resultData) {
        Intent intent = new Intent();
        intent.putExtra("resultData", resultData);
        activity.setResult(Activity.RESULT_OK, intent);
    }

    public static void setChooseResultWithGroups(Activity activity, String resultData, String groupData, String roomData) {
        Intent intent = new Intent();
        intent.putExtra("resultData", resultData);
        intent.putExtra("groupData", groupData);
        intent.putExtra("roomData", roomData);
        activity.setResult(Activity.RESULT_OK, intent);
    }
}
