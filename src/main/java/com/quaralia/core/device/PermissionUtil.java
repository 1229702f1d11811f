/*
 * Groups runtime permissions into fixed arrays with matching request codes, and offers checks and
 * requests over them, either by array or by an integer type from 0 to 7 resolved in
 * getPermissionsByType. The storage and phone arrays are chosen once in static initializers, using
 * both the app's target SDK and the device SDK. Requests go through requestPermissions2, which
 * accepts an Activity or either Fragment class. The result comes back in that component's
 * permission callback with the request code given.
 */
package com.quaralia.core.device;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

import com.quaralia.core.util.common.AppInfoUtils;

/**
 * 与权限有关的工具类
 */
public class PermissionUtil {

    /** ===============================================通用方法开始============================================== **/

    public static Boolean hasStoragePermission(Context context) {
        // When both the target and the device are Android 11 or later, storage access means
        // all-files access. Otherwise every entry of STORAGE_PERMISSIONS must be granted.
        if (AppInfoUtils.getTargetSdkVersion() >= Build.VERSION_CODES.R && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        } else {
            return hasPermissions(context, STORAGE_PERMISSIONS);
        }
    }

    /**
     * 判断对应权限是否已经被同意了
     *
     * @param context     上下文
     * @param permissions 权限
     * @return boolean
     */
    public static Boolean hasPermissions(Context context, String permissions[]) {
        // The first permission that is not granted returns false, and an empty array returns true.
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 根据权限类型判断是否授权
     *
     * @param context        上下文
     * @param permissionType 权限类型
     * @return Boolean（boolean）
     */
    public static Boolean hasPermissionType(Context context, int permissionType) throws IllegalArgumentException {
        // An unknown type makes getPermissionsByType throw IllegalArgumentException to the caller.
        String[] permissions = getPermissionsByType(permissionType);
        return hasPermissions(context, permissions);
    }

    /**
     * 判断对应权限是否已经被同意了,不弹框
     *
     * @param context    上下文
     * @param permission 许可权
     * @return boolean
     */
    public static Boolean hasPermission(Context context, String permission) {
        boolean hasPermission = false;
        try {
            // Targets of API 23 or later use the runtime grant state. Older targets use
            // PermissionChecker, which also reflects app-op denials.
            if (AppInfoUtils.getTargetSdkVersion(context) >= Build.VERSION_CODES.M) {
                hasPermission = (ContextCompat.checkSelfPermission(context, permission) ==
                        PackageManager.PERMISSION_GRANTED);
            } else {
                hasPermission = (PermissionChecker.checkSelfPermission(context, permission) ==
                        PermissionChecker.PERMISSION_GRANTED);
            }
        } catch (Exception ignored) {
        }
        // Any exception during the check leaves the result false, so a failed check reads as not
        // granted.
        return hasPermission;
    }


    /**
     * 打开应用程序设置
     *
     * @param context 上下文
     */
    public static void openAppSettings(Context context) {
        Intent intent = buildAppSettingsIntent(context);
        context.startActivity(intent);
    }

    /**
     * 在Android11及以上，应用获取所有文件的权限
     *
     * @param context
     */
    public static void openAllFilesAccessSettings(Context context) {
        // Uses the same condition as hasStoragePermission, so the screen opened matches what that
        // method checks: the all-files access page on Android 11 and later, otherwise the app
        // details page.
        if (AppInfoUtils.getTargetSdkVersion() >= Build.VERSION_CODES.R && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            Uri uri = Uri.parse("package:" + context.getPackageName());
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            openAppSettings(context);
        }
    }

    /**
     * 构建打开应用程序设置界面意图
     *
     * @param context 上下文
     * @return Intent
     */
    private static Intent buildAppSettingsIntent(Context context) {
        Intent intent = new Intent();
        // Opens this package's details page. NEW_TASK allows starting from a non-activity context,
        // and NO_HISTORY with EXCLUDE_FROM_RECENTS keeps the settings screen out of the back stack
        // and the recents list.
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    /** ===============================================通用方法结束============================================== **/

    /** ===============================================定位权限开始============================================== **/

    public static int LOCATION_REQUEST_CODE = 1000;

    public static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /** ===============================================定位权限结束============================================== **/

    /** ===============================================存储权限开始============================================== **/

    public static int STORAGE_REQUEST_CODE = 1001;

    /**
     * When both the target and the device are Android 13 or later, the three media read
     * permissions replace WRITE_EXTERNAL_STORAGE. The image and video arrays below follow the same
     * rule, narrowed to one media type each.
     */
    public static final String[] STORAGE_PERMISSIONS;

    static {
        if (AppInfoUtils.getTargetSdkVersion() >= Build.VERSION_CODES.TIRAMISU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            STORAGE_PERMISSIONS = new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO
            };
        } else {
            STORAGE_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
    }

    public static final String[] IMAGE_PERMISSIONS;

    static {
        if (AppInfoUtils.getTargetSdkVersion() >= Build.VERSION_CODES.TIRAMISU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            IMAGE_PERMISSIONS = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        } else {
            IMAGE_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
    }

    public static final String[] VIDEO_PERMISSIONS;

    static {
        if (AppInfoUtils.getTargetSdkVersion() >= Build.VERSION_CODES.TIRAMISU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            VIDEO_PERMISSIONS = new String[]{Manifest.permission.READ_MEDIA_VIDEO};
        } else {
            VIDEO_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
    }
    /** ===============================================存储权限结束============================================== **/

    /** ===============================================电话权限开始============================================== **/

    public static int PHONE_REQUEST_CODE = 1002;

    /**
     * READ_PHONE_NUMBERS is added only when both the target and the device are Android 11 or
     * later. DeviceUtil's dialing and SIM methods check this whole set.
     */
    public static final String[] PHONE_PERMISSIONS;

    static {
        if (AppInfoUtils.getTargetSdkVersion() >= Build.VERSION_CODES.R && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            PHONE_PERMISSIONS = new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_PHONE_NUMBERS
            };
        } else {
            PHONE_PERMISSIONS = new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.CALL_PHONE
            };
        }
    }
    /** ===============================================电话权限结束============================================== **/

    /** ===============================================相机权限开始============================================== **/

    public static int CAMERA_REQUEST_CODE = 1003;

    public static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA
    };

    /** ===============================================相机权限结束============================================== **/

    /** ===============================================短信权限开始============================================== **/

    public static int SMS_REQUEST_CODE = 1004;

    public static final String[] SMS_PERMISSIONS = {
            Manifest.permission.SEND_SMS
    };

    /** ===============================================短信权限结束============================================== **/

    /** ===============================================通讯录权限开始============================================== **/

    public static int CONTACTS_REQUEST_CODE = 1005;

    public static final String[] CONTACTS_PERMISSIONS = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS
    };

    /** ===============================================通讯录权限结束============================================== **/

    /** ===============================================麦克风权限开始============================================== **/

    public static int AUDIO_REQUEST_CODE = 1006;

    public static final String[] AUDIO_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO
    };

    /** ===============================================麦克风权限结束============================================== **/


    /** ===============================================组合权限开始============================================== **/
    public static int COMBINED_REQUEST_CODE = 1007;
    /** ===============================================组合权限结束============================================== **/

    //根据权限类型获取权限数组
    private static String[] getPermissionsByType(int permissionType) {
        String[] permissions;
        // 0 is location, 1 storage, 2 phone, 3 camera, 4 SMS, 5 contacts, 6 audio and 7 camera
        // plus audio. Any other value throws.
        switch (permissionType) {
            case 0:
                permissions = LOCATION_PERMISSIONS;
                break;
            case 1:
                permissions = STORAGE_PERMISSIONS;
                break;
            case 2:
                permissions = PHONE_PERMISSIONS;
                break;
            case 3:
                permissions = CAMERA_PERMISSIONS;
                break;
            case 4:
                permissions = SMS_PERMISSIONS;
                break;
            case 5:
                permissions = CONTACTS_PERMISSIONS;
                break;
            case 6:
                permissions = AUDIO_PERMISSIONS;
                break;
            case 7:
                //相机加麦克风
                int length = CAMERA_PERMISSIONS.length + AUDIO_PERMISSIONS.length;
                permissions = new String[length];
                for (int i = 0; i < length; i++) {
                    if (i < CAMERA_PERMISSIONS.length) {
                        permissions[i] = CAMERA_PERMISSIONS[i];
                    } else {
                        permissions[i] = AUDIO_PERMISSIONS[i - CAMERA_PERMISSIONS.length];
                    }
                }
                break;
            default:
                throw new IllegalArgumentException("permissionType:" + permissionType + " is not supported");
        }
        return permissions;
    }

    //是否需要向用户说明申请该类权限的理由
    public static Boolean shouldShowRationaleForType(Activity activity, int permissionType) throws IllegalArgumentException {
        boolean result = true;
        String[] permissions = getPermissionsByType(permissionType);
        // Gives true only when every permission of the type calls for a rationale; the first false
        // ends the loop.
        for (String permission : permissions) {
            boolean flag = shouldShowRationale(activity, permission);
            if (!flag) {
                return false;
            }
        }
        return result;
    }

    public static Boolean shouldShowRationale(Activity activity, String permission) {
        // Targets below API 23 have no runtime prompts, so no rationale is ever needed.
        if (AppInfoUtils.getTargetSdkVersion(activity) >= Build.VERSION_CODES.M) {
            return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        return false;
    }

    //申请权限
    public static void requestPermissions2(Object object, String[] permission, int requestCode) {
        // Activities request directly. On API 23 and later, fragments request through themselves
        // so the result reaches the fragment's own callback; below that, they go through their
        // host activity. Any other object, such as an application context, matches no branch, and
        // no request is made.
        if (object instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) object, permission, requestCode);
        } else if (object instanceof android.app.Fragment) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ((android.app.Fragment) object).requestPermissions(permission, requestCode);
            } else {
                ActivityCompat.requestPermissions(((android.app.Fragment) object).getActivity(), permission, requestCode);
            }
        } else if (object instanceof android.support.v4.app.Fragment) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ((android.support.v4.app.Fragment) object).requestPermissions(permission, requestCode);
            } else {
                ActivityCompat.requestPermissions(((android.support.v4.app.Fragment) object).getActivity(), permission, requestCode);
            }
        }
    }

    public static void requestPermissionsByType(Object object, int permissionType,
                                                int requestCode) throws IllegalArgumentException {
        // The type is resolved first, so an unsupported type throws before any request is made.
        String[] permissions = getPermissionsByType(permissionType);
        requestPermissions2(object, permissions, requestCode);
    }
}
