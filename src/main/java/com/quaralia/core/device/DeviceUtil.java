/*
 * Static helpers that read device facts and perform device actions: identifiers and build text,
 * WLAN MAC, network type, screen and status bar sizes, SIM account labels, dialing, SMS, soft
 * keyboard and full-screen flags. The dialing and SIM methods first check
 * PermissionUtil.PHONE_PERMISSIONS. When any permission is missing, they request it with
 * PermissionUtil.PHONE_REQUEST_CODE and return at once, with nothing, null or false, so the caller
 * has to call again after the permission result arrives. Nothing is stored between calls. The
 * keyboard helpers get the input method service from AppContext's context rather than from the
 * view's own context.
 */
package com.quaralia.core.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.quaralia.core.application.AppContext;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * 设备信息
 *
 */
public class DeviceUtil {

    /**
     * 双卡手机，通过sim卡的标识以及手机号打电话
     *
     * @param context     上下文
     * @param simIdentity 可拨号账户列表中的序号，从0开始
     * @param phoneNumber 电话号码
     */
    @SuppressLint("MissingPermission")
    public static void callBySim(Context context, int simIdentity, String phoneNumber) {
        // The permission gate comes before any telecom access. If context is neither an Activity
        // nor a Fragment, requestPermissions2 makes no request, and the method still returns
        // without dialing.
        String[] phonePermissions = PermissionUtil.PHONE_PERMISSIONS;
        boolean flag = PermissionUtil.hasPermissions(context, phonePermissions);
        if (!flag) {
            //缺少电话拨号权限
            PermissionUtil.requestPermissions2(context, phonePermissions, PermissionUtil.PHONE_REQUEST_CODE);
            return;
        }

        // Below API 23 the account list is not consulted, and the call goes through callPhone,
        // whose intent carries no account handle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (telecomManager != null) {
                // simIdentity indexes this list directly, so 0 is the first call-capable account
                // and 1 the second on a dual-SIM phone. An index at or past list.size() makes
                // list.get throw IndexOutOfBoundsException.
                List<PhoneAccountHandle> list = telecomManager.getCallCapablePhoneAccounts();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                // ACTION_CALL dials immediately instead of opening a dialer, which is why
                // CALL_PHONE is part of the checked set.
                intent.setData(Uri.parse("tel:" + phoneNumber));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The account handle tells the system which SIM account places the call.
                    intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, list.get(simIdentity));
                }
                context.startActivity(intent);
            }
        } else {
            callPhone(context, phoneNumber);
        }
    }

    /**
     * Dials at once with ACTION_CALL after the same permission gate as callBySim. The number is
     * appended unchanged to the tel: scheme, so 12345 becomes tel:12345.
     */
    public static void callPhone(Context context, String phoneNumber) {
        String[] phonePermissions = PermissionUtil.PHONE_PERMISSIONS;
        boolean flag = PermissionUtil.hasPermissions(context, phonePermissions);
        if (!flag) {
            //缺少电话拨号权限
            PermissionUtil.requestPermissions2(context, phonePermissions, PermissionUtil.PHONE_REQUEST_CODE);
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        context.startActivity(intent);
    }

    /**
     * Returns the ANDROID_ID string, or Build.SERIAL when that string is null or empty. A null
     * context gives an empty string.
     */
    public static String getDeviceId(Context context) {
        if (context != null) {
            String androidID = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return TextUtils.isEmpty(androidID) ? Build.SERIAL : androidID;
        }
        return "";
    }

    //设备信息：厂商/型号/系统版本/构建时间
    public static String getDeviceInfo() {
        // Build.TIME is the build time in milliseconds, so the result has the shape
        // Maker/Model/android12/<millis>.
        return Build.MANUFACTURER + "/" + Build.MODEL + "/android" + Build.VERSION.RELEASE + "/" + Build.TIME;
    }

    /**
     * 获取wlan的mac地址
     */
    public static String getWlanMacAddress() {
        try {

            // Every interface is enumerated, but only the one named wlan0, matched
            // case-insensitively, is examined. If no interface has that name, the loop ends and an
            // empty string is returned.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {

                if (!networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }

                // getHardwareAddress returns null when no address is available, which also gives
                // an empty string.
                byte[] macBytes = networkInterface.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                } else {
                    StringBuilder mac = new StringBuilder();
                    for (byte b : macBytes) {
                        // %02X prints a Byte as two unsigned upper-case hex digits, so -1 becomes
                        // FF. Each byte is followed by a colon, and the trailing colon is removed
                        // below.
                        mac.append(String.format("%02X:", b));
                    }

                    // The length check keeps an empty address array from reaching
                    // deleteCharAt(-1).
                    if (mac.length() > 0) {
                        mac.deleteCharAt(mac.length() - 1);
                    }
                    return mac.toString();
                }

            }

        } catch (Exception ex) {
            // Any exception is printed, and the method falls through to return an empty string.
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Builds one label per call-capable account, in the same order callBySim indexes, so names[i]
     * labels simIdentity i. Returns null when permission is missing, below API 23, without a
     * telecom service, with no accounts, or when any label stays empty.
     */
    @SuppressLint("MissingPermission")
    public static String[] getSimCardNames(Context context) {
        String[] phonePermissions = PermissionUtil.PHONE_PERMISSIONS;
        boolean flag = PermissionUtil.hasPermissions(context, phonePermissions);
        if (!flag) {
            //缺少电话号码读取权限
            PermissionUtil.requestPermissions2(context, phonePermissions, PermissionUtil.PHONE_REQUEST_CODE);
            return null;
        }
        String[] names = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            List<SubscriptionInfo> subscriptions = subscriptionManager.getActiveSubscriptionInfoList();
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (telecomManager != null) {
                // Each account is paired with the subscription whose ICC ID equals the account
                // handle's ID string, and the first match wins.
                List<PhoneAccountHandle> accounts = telecomManager.getCallCapablePhoneAccounts();
                if (accounts.size() > 0) {
                    names = new String[accounts.size()];
                    for (int i = 0; i < names.length; i++) {
                        SubscriptionInfo subscriptionInfo = null;
                        for (SubscriptionInfo info : subscriptions) {
                            if (TextUtils.equals(info.getIccId(), accounts.get(i).getId())) {
                                subscriptionInfo = info;
                                break;
                            }
                        }
                        if (subscriptionInfo != null) {
                            // The label is the carrier name followed by the one-based slot number,
                            // so carrier X in slot index 0 gives X1.
                            names[i] = subscriptionInfo.getCarrierName().toString() + (subscriptionInfo.getSimSlotIndex() + 1);
                        }
                        if (TextUtils.isEmpty(names[i])) {
                            // When no subscription matched, or the carrier label came out empty,
                            // the phone account's own label is used instead.
                            PhoneAccount account = telecomManager.getPhoneAccount(accounts.get(i));
                            String number = telecomManager.getLine1Number(accounts.get(i));
                            if (account != null) {
                                names[i] = String.valueOf(account.getLabel());
                            }
                        }
                    }

                    //只要有一个取不到，就返回null
                    for (int i = 0; i < names.length; i++) {
                        if (TextUtils.isEmpty(names[i])) {
                            names = null;
                            break;
                        }
                    }
                }
            }
        }
        return names;
    }

    /**
     * Returns TYPE_WIFI, TYPE_MOBILE or TYPE_ETHERNET for a connected active network. A null
     * context, no active network, a network that is not yet connected, or any other type gives -1.
     */
    public static int getNetworkType(Context context) {
        int type = -1;

        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // 仅在网络已连接时判断类型
            if (info != null && info.isConnected()) {
                int networkType = info.getType();
                if (networkType == ConnectivityManager.TYPE_WIFI) {
                    type = ConnectivityManager.TYPE_WIFI;
                } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
                    type = ConnectivityManager.TYPE_MOBILE;
                } else if (networkType == ConnectivityManager.TYPE_ETHERNET) {
                    type = ConnectivityManager.TYPE_ETHERNET;
                }
            }
        }
        return type;
    }

    /**
     * 获取设备屏幕的高度
     *
     * @param context 上下文
     * @return 屏幕高度
     */
    public static int getScreenHeight(Context context) {
        return getScreenSize(context).y;
    }

    /**
     * 获取设备屏幕的尺寸
     *
     * @param context 上下文
     * @return 屏幕尺寸
     */
    public static Point getScreenSize(Context context) {
        Point point = new Point();
        // A null context or a missing window service returns the point at (0, 0), so
        // getScreenWidth and getScreenHeight report 0.
        if (context == null) {
            return point;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return point;
        }
        // The size is in pixels for the default display and follows the current rotation.
        wm.getDefaultDisplay().getSize(point);
        return point;
    }

    /**
     * 获取设备屏幕的宽度
     *
     * @param context 上下文
     * @return 屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        return getScreenSize(context).x;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the framework dimension by name in the android package. An identifier of 0
        // means it was not found and the height stays 0; otherwise the dimension is converted to
        // whole pixels.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            // Only the focused view's window token can hide the keyboard, so nothing happens when
            // no view in the activity has focus.
            View view = activity.getCurrentFocus();
            if (view != null) {
                hideSoftInput(view);
            }
        }
    }

    public static void hideSoftInput(View view) {
        if (view != null) {
            // The view only supplies its window token. Flags 0 hide the keyboard whether it was
            // shown explicitly or implicitly.
            InputMethodManager imm = (InputMethodManager) AppContext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * 判断是否为双sim卡手机
     *
     * @param context
     */
    @SuppressLint("MissingPermission")
    public static boolean isDualSim(Context context) {
        // Counts call-capable phone accounts rather than physical slots: two or more accounts give
        // true. Missing permission, API below 23 or no telecom service give false.
        String[] phonePermissions = PermissionUtil.PHONE_PERMISSIONS;
        boolean flag = PermissionUtil.hasPermissions(context, phonePermissions);
        if (!flag) {
            //缺少电话号码读取权限
            PermissionUtil.requestPermissions2(context, phonePermissions, PermissionUtil.PHONE_REQUEST_CODE);
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //获取电话相关的系统服务
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            return telecomManager != null && telecomManager.getCallCapablePhoneAccounts().size() >= 2;
        }
        return false;
    }


    public static boolean isTablet(Context context) {
        // Masks out the size bits of screenLayout, so LARGE and XLARGE count as tablets while
        // SMALL, NORMAL and UNDEFINED do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void sendSms(Context context, String mobile) {
        sendSmsWithBody(context, mobile, "");
    }

    public static void sendSmsWithBody(Context context, String mobile, String body) {
        // ACTION_SENDTO with smsto: opens a composer addressed to mobile rather than sending, so
        // no SMS permission is checked. The sms_body extra pre-fills the text.
        Uri uri = Uri.parse("smsto:" + mobile);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", body);
        context.startActivity(it);
    }

    /**
     * 设置是否全屏
     *
     * @param activity
     * @param enable
     */
    public static void setFullScreen(Activity activity, boolean enable) {
        int fullScreenFlag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        int flag = enable ? 0 : fullScreenFlag;
        // setFlags changes only the bits in the mask FLAG_FULLSCREEN, so other window flags are
        // kept and the fullscreen bit takes the value of flag.
        activity.getWindow().setFlags(flag, fullScreenFlag);
    }

    public static void showSoftInput(View view) {
        if (view != null) {
            // The view is made focusable, including in touch mode, and focused first, because the
            // keyboard is shown for the focused view.
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            // Inside an activity, the whole window's soft input mode is set to always visible and
            // stays that way. Otherwise the input method service is asked directly with
            // SHOW_FORCED.
            if (view.getContext() instanceof Activity) {
                ((Activity) view.getContext()).getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                );
            } else {
                InputMethodManager imm = (InputMethodManager) AppContext.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                }
            }
        }
    }

}
