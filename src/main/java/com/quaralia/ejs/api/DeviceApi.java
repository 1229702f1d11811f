/*
 * Exposes device features to web pages through static bridge methods. These cover permission
 * checks and requests, device, screen and network info, calls and SMS, sharing, shake events, a
 * beep, vibration, orientation, screenshot blocking and hiding the keyboard. Each method reads its
 * arguments from the request JSON, with defaults where given, works through the host's activity or
 * context, and answers through the callback. A permission request completes outside this class,
 * using state that requestPermissions stores on the EJS controller. The beep sound is loaded once
 * and cached in static fields for later calls.
 */
package com.quaralia.ejs.api;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.WebView;

import com.quaralia.core.util.common.AppInfo;
import com.quaralia.core.util.common.DateUtil;
import com.quaralia.core.device.DeviceUtil;
import com.quaralia.core.util.file.FileUtil;
import com.quaralia.core.util.shake.ShakeListener;
import com.quaralia.core.util.shake.ShakeManager;
import com.quaralia.core.device.PermissionUtil;
import com.quaralia.ejs.R;
import com.quaralia.ejs.control.EJSWebController;
import com.quaralia.ejs.extend.CallHelper;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSHost;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * device类
 *
 */
public class DeviceApi implements IBridgeImpl {
    /**
     * Name this API is registered under on the bridge.
     */
    public static String RegisterName = "device";

    /**
     * Created on the first beep and reused afterwards. It and beepSoundId are only touched under
     * the DeviceApi class lock.
     */
    private static SoundPool beepPool;
    /**
     * Sample id that load returned for the beep asset; it is set before loading completes.
     */
    private static int beepSoundId;

    /**
     * 检测权限组
     *
     * @param host     context
     * @param data     提交的json数据
     * @param callback 回调
     */
    public static void checkPermissions(EJSHost host, WebView view, JSONObject data, Callback callback) {
        // A missing permissionsType reads as 0. An IllegalArgumentException from the lookup is
        // reported as a failure.
        int requestPermissions = data.optInt("permissionsType");

        try {
            Map<String, Object> info = new HashMap<String, Object>();
            // The answer is sent as 1 or 0, not as a boolean.
            int permissions = PermissionUtil.hasPermissionType(host.getBaseControl().getContext(), requestPermissions) ? 1 : 0;
            info.put("permissionGranted", permissions);
            callback.applySuccess(info);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            callback.applyFail(e.toString());
        }
    }

    /**
     * 申请权限组
     *
     * @param host     context
     * @param view
     * @param data     提交的json数据
     * @param callback 回调
     */
    public static void requestPermissions(final EJSHost host, final WebView view, JSONObject data, final Callback callback) {
        final int permissionRequestCode = data.optInt("permissionsType");


        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The request type and the callback's port are saved on the controller, under
                    // the OnRequestPermissions key, before the system prompt starts. This method
                    // sends no success itself and leaves the answer to whatever reads that state.
                    host.getEjsControl().setPermissionRequestCode(permissionRequestCode);
                    host.getEjsControl().putState("OnRequestPermissions", callback.getPort());
                    PermissionUtil.requestPermissionsByType(host.getBaseControl().getActivity(), permissionRequestCode, EJSWebController.REQUEST_CODE_PERMISSION);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    callback.applyFail(e.toString());
                }
            }
        }).start();
    }

    /**
     * 获取设备信息
     *
     * @param host     context
     * @param data     提交的json数据
     * @param callback 回调
     */
    public static void getDeviceInfo(EJSHost host, WebView view, JSONObject data, Callback callback) {
        // osVersion comes from Build.VERSION.SDK, the API level as a string such as "28", not the
        // release name.
        Map<String, Object> info = new HashMap<String, Object>();
        //手机制造商名称
        info.put("deviceName", Build.MANUFACTURER);
        //系统类型
        info.put("osType", "android");
        //系统版本
        info.put("osVersion", Build.VERSION.SDK);
        //设备ID
        info.put("deviceID", DeviceUtil.getDeviceId(host.getBaseControl().getActivity()));
        callback.applySuccess(info);
    }

    /**
     * 拨打电话
     *
     * @param host
     * @param view
     * @param data
     * @param callback
     */
    public static void callPhone(EJSHost host, WebView view, JSONObject data, Callback callback) {
        String num = data.optString("phoneNum");
        Activity activity = host.getBaseControl().getActivity();
        // A registered CallHelper provider takes over dialing; otherwise DeviceUtil dials. Success
        // means the call was handed off, not that it connected.
        if (CallHelper.Provider.isSupported()) {
            CallHelper.Provider.getInstance().call(activity, num);
        } else {
            DeviceUtil.callPhone(activity, num);
        }
        callback.applySuccess();
    }

    /**
     * 发送短信
     *
     * @param host
     * @param view
     * @param data
     * @param callback
     */
    public static void sendMsg(EJSHost host, WebView view, JSONObject data, Callback callback) {
        String num = data.optString("phoneNum");
        String body = data.optString("message");
        // Absent phoneNum or message fields are passed on as empty strings.
        DeviceUtil.sendSmsWithBody(host.getBaseControl().getActivity(), num, body);
        callback.applySuccess();
    }

    /**
     * 设置是否显示缩放控件
     *
     * @param host
     * @param view
     * @param data
     * @param callback
     */
    public static void setZoomControl(EJSHost host, WebView view, JSONObject data, Callback callback) {
        String isshow = data.optString("isShow");
        // Only the string "1" shows the zoom controls; any other value, including none, hides
        // them.
        view.getSettings().setDisplayZoomControls("1".equals(isshow));
        callback.applySuccess();
    }

    /**
     * 注册摇一摇事件
     *
     * @param host
     * @param view
     * @param data
     * @param callback
     */
    public static void shakeEnable(EJSHost host, WebView view, JSONObject data, final Callback callback) {
        // Nothing is sent when the shake listener is registered. The callback is applied once for
        // each shake detected afterwards.
        ShakeManager.getInstance().register(view.getContext());
        //设置摇晃监听器
        ShakeManager.getInstance().setListener(new ShakeListener() {
            @Override
            public void onShake() {
                callback.applySuccess();
            }
        });
        //启动摇一摇
        ShakeManager.getInstance().start();
    }

    /**
     * 解除摇一摇事件
     *
     * @param host
     * @param view
     * @param data
     * @param callback
     */
    public static void shakeDisable(EJSHost host, WebView view, JSONObject data, Callback callback) {
        // Stops shake detection; later shakes no longer reach the callback set by shakeEnable.
        ShakeManager.getInstance().unregister();
        callback.applySuccess();
    }


    /**
     * 发送信息到外部模块
     *
     * @param host
     * @param view
     * @param data
     * @param callback
     */
    public static void sendTo(EJSHost host, WebView view, JSONObject data, final Callback callback) {
        final String title = data.optString("title");
        final String url = data.optString("url");
        final String imgBase64 = data.optString("imgBase64");
        final String imgURL = data.optString("imgURL");
        final String sdPath = data.optString("sdPath");


        // The share intent is built on a new thread because a base64 image is first decoded and
        // written to a file.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // EXTRA_TEXT holds the title. When url is given, the later put overwrites it with
                // the title and url on two lines.
                intent.putExtra(Intent.EXTRA_TEXT, title);
                if (!TextUtils.isEmpty(url)) {
                    intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + url);
                }
                intent.setType("text/plain");
                if (!TextUtils.isEmpty(imgBase64)) {
                    try {
                        // The image file is named from the current time with the pattern
                        // yyyy-MM-ddHH:mm:ss under the app image directory. If saving throws, the
                        // share goes on as plain text with no stream.
                        String imgPath = AppInfo.getImageDir() + DateUtil.format(new Date(),
                                "yyyy-MM-ddHH:mm:ss") + ".jpg";
                        FileUtil.saveBase64(imgBase64, imgPath);
                        intent.putExtra(Intent.EXTRA_STREAM, FileUtil.getUri(new File(imgPath)));
                        intent.setType("image/*");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // An sdPath file is attached after the image, so it replaces any decoded image in
                // EXTRA_STREAM. The type is left as already set.
                if (!TextUtils.isEmpty(sdPath)) {
                    intent.putExtra(Intent.EXTRA_STREAM, FileUtil.getUri(new File(sdPath)));
                }
                // Always opens a chooser titled with the send string, and success follows right
                // after it is started.
                host.getBaseControl().getContext().startActivity(Intent.createChooser(intent,
                        host.getBaseControl().getContext().getString(R.string.send)));
                callback.applySuccess();
            }
        }).start();
    }

    /**
     * 打开app信息
     *
     * @param host
     * @param view
     * @param data
     * @param callback
     */
    public static void goAppSetting(EJSHost host, WebView view, JSONObject data, Callback callback) {
        // Success is sent once the settings screen is requested, without waiting for the user to
        // return.
        PermissionUtil.openAppSettings(host.getBaseControl().getActivity());
        callback.applySuccess();
    }

    /**
     * 设置软件定向
     *
     * @param host
     * @param view
     * @param data
     * @param callback
     */
    public static void setOrientation(EJSHost host, WebView view, JSONObject data, Callback callback) {
        // A missing orientation defaults to 1. Values from -1 to 14 go to setRequestedOrientation,
        // and anything else fails; for example, 15 is rejected.
        int orientation = data.optInt("orientation", 1);
        if (orientation < -1 || orientation > 14) {
            callback.applyFail("orientation值超出范围，请设置-1到14");
        } else {
            host.getBaseControl().getActivity().setRequestedOrientation(orientation);
            callback.applySuccess();
        }
    }

    /**
     * 获取系统的网络状态
     *
     * @param host
     * @param view
     * @param data
     * @param callback
     */
    public static void getNetWorkInfo(EJSHost host, WebView view, JSONObject data, Callback callback) {
        Map<String, Object> info = new HashMap<String, Object>();
        // Whatever DeviceUtil returns for the activity is sent unchanged as netWorkType.
        info.put("netWorkType", DeviceUtil.getNetworkType(host.getBaseControl().getActivity()));
        callback.applySuccess(info);
    }


    /**
     * 发出提示音
     *
     * @param host
     * @param view
     * @param data
     * @param callback
     */
    public static void beep(EJSHost host, WebView view, JSONObject data, Callback callback) {
        try {
            synchronized (DeviceApi.class) {
                if (beepPool != null) {
                    // A cached pool plays its sample directly at full volume on both channels,
                    // with priority 0, no loop and normal rate.
                    beepPool.play(beepSoundId, 1, 1, 0, 0, 1);
                } else {
                    // On the first call the asset is loaded asynchronously and played from the
                    // load-complete listener, only when status is 0. The pool is cached, so later
                    // calls skip loading.
                    AssetFileDescriptor afd = view.getContext().getAssets().openFd("audio/NewMsg.mp3");
                    // Up to 10 simultaneous streams on the system stream; the quality argument is
                    // 0.
                    SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
                    soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                        @Override
                        public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                            if (status == 0) {
                                pool.play(sampleId, 1, 1, 0, 0, 1);
                            }
                        }
                    });
                    beepSoundId = soundPool.load(afd, 1);
                    beepPool = soundPool;
                    afd.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Success is reported even when opening or loading the sound throws, since the exception
        // is only logged.
        callback.applySuccess();
    }

    /**
     * 设置是否允许截屏
     *
     * @param host
     * @param view
     * @param data
     * @param callback
     */
    public static void isEnableShot(EJSHost host, WebView view, JSONObject data, Callback callback) {
        String isEnableShot = data.optString("isEnableShot");
        // Any value other than "1", including none, sets FLAG_SECURE and blocks screenshots; only
        // "1" clears the flag.
        if (!TextUtils.equals(isEnableShot, "1")) {
            host.getBaseControl().getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            host.getBaseControl().getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        callback.applySuccess();
    }

    /**
     * 控制设备震动
     *
     * @param host
     * @param view
     * @param data
     * @param callback
     */
    public static void vibrate(EJSHost host, WebView view, JSONObject data, Callback callback) {
        // duration is in milliseconds and defaults to 200. Without a vibrator service the call
        // still succeeds.
        long duration = data.optLong("duration", 200);  //默认0.2秒

        Vibrator vibrator = (Vibrator) host.getBaseControl().getActivity().getSystemService(Service.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(duration);//震动
        }

        callback.applySuccess();
    }

    /**
     * 获取系统屏幕的分辨率
     *
     * @param host
     * @param view
     * @param data
     * @param callback
     */
    public static void getScreenInfo(EJSHost host, WebView view, JSONObject data, Callback callback) {
        Point point = DeviceUtil.getScreenSize(host.getBaseControl().getActivity());
        Map<String, Object> info = new HashMap<String, Object>();
        // pixel is sent as width*height, for example 1080*1920, from the size DeviceUtil reports.
        info.put("pixel", point.x + "*" + point.y);
        callback.applySuccess(info);
    }

    /**
     * 获取设备ID
     *
     * @param host
     * @param view
     * @param data
     * @param callback
     */
    public static void getDeviceId(EJSHost host, WebView view, JSONObject data, Callback callback) {
        Map<String, Object> info = new HashMap<String, Object>();
        // Same id as the deviceID field that getDeviceInfo returns.
        info.put("deviceId", DeviceUtil.getDeviceId(host.getBaseControl().getActivity()));
        callback.applySuccess(info);
    }

    /**
     * 获取设备的厂商信息
     *
     * @param host
     * @param view
     * @param data
     * @param callback
     */
    public static void getVendorInfo(EJSHost host, WebView view, JSONObject data, Callback callback) {
        Map<String, Object> info = new HashMap<String, Object>();
        // uaInfo has the form "android <manufacturer> <model>".
        String uaInfo = Build.MANUFACTURER + " " + Build.MODEL;
        info.put("uaInfo", "android " + uaInfo);

        // The remaining fields repeat getScreenInfo, getDeviceId and getNetWorkInfo in one answer.
        Point point = DeviceUtil.getScreenSize(host.getBaseControl().getActivity());
        info.put("pixel", point.x + "*" + point.y);
        info.put("deviceId", DeviceUtil.getDeviceId(host.getBaseControl().getActivity()));
        info.put("netWorkType", DeviceUtil.getNetworkType(host.getBaseControl().getActivity()));
        callback.applySuccess(info);
    }


    /**
     * 判断设备是否是平板
     *
     * @param host
     * @param view
     * @param data
     * @param callback
     */
    public static void isTablet(EJSHost host, WebView view, JSONObject data, Callback callback) {
        Map<String, Object> info = new HashMap<String, Object>();
        boolean isTablet = DeviceUtil.isTablet(host.getBaseControl().getActivity());
        // Sent as 1 or 0, not as a boolean.
        info.put("isTablet", isTablet ? 1 : 0);
        callback.applySuccess(info);
    }

    /**
     * 获取设备的MAC信息
     *
     * @param host
     * @param view
     * @param data
     * @param callback
     */
    public static void getMacAddress(EJSHost host, WebView view, JSONObject data, Callback callback) {
        Map<String, Object> info = new HashMap<String, Object>();
        // The value comes from DeviceUtil without the host or activity.
        info.put("macAddress", DeviceUtil.getWlanMacAddress());
        callback.applySuccess(info);
    }

    /**
     * 强制关闭输入框键盘
     *
     * @param host
     * @param view
     * @param data
     * @param callback
     */
    public static void closeInputKeyboard(final EJSHost host, WebView view, JSONObject data, final Callback callback) {
        // The keyboard is hidden 200 ms later through the view's message queue, and success is
        // sent only after that.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceUtil.hideKeyboard(host.getBaseControl().getActivity());
                callback.applySuccess();
            }
        }, 200);
    }


}
