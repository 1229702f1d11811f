/*
 * Provides static handlers that a web page calls through the JS bridge under the group name in
 * RegisterName; each handler takes the host, the WebView, the JSON params and a Callback. A
 * handler reads its options from params with opt defaults. It then either answers at once through
 * applySuccess or applyFail, or stores the callback's port in the EJS controller state
 * (OnChoosePic, OnScanCode or OnPageResult) before it starts a camera, picker, preview, scanner or
 * plugin. The image and video handlers first queue a permission request on the activity's fragment
 * manager and read their options only inside the grant callback. The file handlers forward to
 * IOApi, goSearch forwards to PageApi, and encrypt and decrypt build a SecurityParam either from
 * app config or from the request.
 */
package com.quaralia.ejs.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.ConfigUtil;
import com.quaralia.core.util.common.JsonUtil;
import com.quaralia.core.tools.common.PickerImageEngine;
import com.quaralia.core.device.MediaPicker;
import com.quaralia.core.device.PermissionUtil;
import com.quaralia.core.device.QrCodeUtil;
import com.quaralia.core.util.file.FileUtil;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.permission.PermissionRequestQueue;
import com.quaralia.core.util.security.SecurityParam;
import com.quaralia.core.util.security.SecurityUtil;
import com.quaralia.ejs.R;
import com.quaralia.ejs.control.EJSWebController;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSHost;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.ui.component.search.CommonSearchActivity;
import com.google.gson.JsonObject;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类
 */

public class UtilApi implements IBridgeImpl {

    //默认组名称
    public static String RegisterName = "util";


    /**
     * 打开摄像头拍摄图片
     */
    public static void cameraImage(EJSHost host, WebView webView, JSONObject params, Callback callback) {
        int width = params.optInt("width", 720);//图片的宽度，单位px，默认720
        int quality = params.optInt("quality", 70);//图片质量，默认70
        // Only the exact string "1" selects 1; a missing key, "0", "true" or any other text gives
        // 0.
        int cameraFacing = "1".equals(params.optString("defaultCamera", "0")) ? 1 : 0;//默认摄像头（0前置  1后置），默认前置
        //缓存callback
        host.getEjsControl().putState("OnChoosePic", callback.getPort());

        MediaPicker mediaPicker = host.getEjsControl().getImageChooser();
        mediaPicker.onPermissionGranted(quality);
        mediaPicker.onPermissionDenied(width);

        // The port is stored under OnChoosePic before capture starts, so the stored state exists
        // before any capture result can arrive.
        mediaPicker.captureImageAnyWithCode(host, EJSWebController.REQUEST_CODE_TAKE_PHOTO, cameraFacing);
    }

    /**
     * 生成二维码  返回base64格式的图片,ejs对应base64转img标签
     * <img  v-if="img.length>0" :src="'data:image/jpeg;base64,'+img">
     */
    public static void createQRCode(EJSHost host, WebView webView, JSONObject params, Callback callback) {
        // With no default given, a missing qrCodeStr becomes the empty string, and that still
        // reaches the encoder.
        String qrCodeStr = params.optString("qrCodeStr");//要生成二维码的文字
        int size = params.optInt("size", 200);//二维码尺寸，默认200
        // The accepted size runs from 200 to 2000 inclusive. The default 200 passes; 199 or 2001
        // fail with the parameter error and no image is encoded.
        if (size > 2000 || size < 200) {//不允许太大或者太小
            callback.applyFail("参数异常");
            return;
        }
        try {
            // Width and height both use size, so the image is square; for example, size 300 gives
            // a 300 by 300 image.
            String str = QrCodeUtil.createQrBase64(qrCodeStr, BarcodeFormat.QR_CODE, size, size);

            Map<String, Object> map = new HashMap<>();
            // The returned value already carries the data URI prefix ahead of the base64 text.
            map.put("img", "data:image/jpeg;base64,"+str);

            callback.applySuccess(map);
        } catch (WriterException e) {
            e.printStackTrace();
            callback.applyFail("二维码生成失败");
        }


    }

    /**
     * 二维码识别，传入imgPath参数 或者 imgBase64参数
     */
    public static void recognizeQRCode(EJSHost host, WebView webView, JSONObject params, Callback callback) {
        String imgPath = params.optString("imgPath");//图片路径
        String base64 = params.optString("imgBase64");//图片的base64（二选一）
        String str;
        // imgPath takes precedence, and imgBase64 is read only when the path is empty or missing.
        if (!TextUtils.isEmpty(imgPath)) {
            str = QrCodeUtil.decodeQrFromSource(imgPath);
        } else if (!TextUtils.isEmpty(base64)) {
            str = QrCodeUtil.decodeQrFromBase64(base64);
        } else {
            // When neither input is given, the reply is the generic request-error string from
            // resources.
            callback.applyFail(host.getBaseControl().getContext().getString(R.string.status_request_error));
            return;
        }
        // A null or empty decode result counts as a failed recognition, because TextUtils.isEmpty
        // covers both.
        if (TextUtils.isEmpty(str)) {
            callback.applyFail("二维码识别失败");
        } else {
            Map<String, Object> map = new HashMap<>();
            // The decoded text is returned under the key corePath.
            map.put("corePath", str);
            callback.applySuccess(map);
        }
    }

    /**
     * 获取预览地址
     */
    public static void getPreviewUrl(EJSHost host, WebView webView, JSONObject params, Callback callback) {
        Map<String, Object> map = new HashMap<>();
        // previewUrl is always present in the reply; it is the empty string when the config lacks
        // previewurl, because optString defaults to "".
        map.put("previewUrl", AppConfig.getInstance().getConfig().optString("previewurl"));
        String previebnwurl = AppConfig.getInstance().getConfig().optString("previebnwurl");
        String repalceurl = AppConfig.getInstance().getConfig().optString("repalceurl");
        // The other two keys are added only when non-empty, so the page must treat previebnwurl
        // and repalceurl as optional.
        if (!TextUtils.isEmpty(previebnwurl))
            map.put("previebnwurl", previebnwurl);
        if (!TextUtils.isEmpty(repalceurl))
            map.put("repalceurl", repalceurl);
        callback.applySuccess(map);
    }

    /**
     * 扫码
     */
    public static final String PARAM_KEY_SCAN_NEEDRESULT = "ejs.util.scan#needResult";

    public static void scan(EJSHost host, WebView webView, JSONObject params, Callback callback) {
        String showHistory = params.optString("showHistory");
        // A missing needResult defaults to 1, which gives true; 0 or any other number gives false.
        boolean needResult = 1 == params.optInt("needResult", 1); //是否需要返回扫码结果
        // The flag is written to extras before the fragment check, so it is set even when the
        // scanner never opens.
        host.getEjsControl().extras.put(PARAM_KEY_SCAN_NEEDRESULT, needResult);
        Fragment fragment = host.getBaseControl().getFragment();
        // Without a fragment the method returns without calling the callback, so the page gets no
        // reply.
        if (null == fragment) return;
        //缓存callback
        host.getEjsControl().putState("OnScanCode", callback.getPort());
        // showHistory is passed through as the raw string from params, and the scanner is launched
        // from the fragment.
        ScanCaptureActivity.go(fragment, showHistory);
    }

    /**
     * 打开搜索页面
     */
    public static void goSearch(EJSHost host, WebView webView, JSONObject params, Callback callback) {
        try {
            // className is written into the caller's params object itself, and that object is then
            // handed to openLocal.
            params.putOpt("className", CommonSearchActivity.class.getName());
        } catch (JSONException e) {
            // A failure here is only logged, and openLocal still runs with params as they were.
            e.printStackTrace();
        }
        PageApi.openLocal(host, webView, params, callback);
    }

    /**
     * 调用插件接口
     */
    public static void invokePluginApi(EJSHost host, WebView webView, JSONObject params, Callback callback) {
        // The port string becomes the request code, and a non-numeric port gives -1. Only 0 to
        // 65535 passes the check below; for example, port "12" gives 12, while "70000" or "abc"
        // fail.
        int requestCode = ConfigUtil.parseInt(callback.getPort(), -1);
        //判断port值不可以大于等于2的16次方
        if (requestCode < 0 || requestCode >= 65536) {
            callback.applyFail("回调id异常，请确认前端框架版本已升级至7.3.2+");
            return;
        }
        // The request code is stored as a string under OnPageResult before the plugin is invoked.
        host.getEjsControl().putState("OnPageResult", requestCode + "");

        Map<String, String> map = new HashMap<>();
        // port and requestcode are put first, so a dataMap entry with either name overwrites them.
        // Every dataMap value is copied through optString, so numbers and nested objects arrive in
        // their string form.
        map.put("port", callback.getPort());
        map.put("requestcode", requestCode + "");
        JSONObject dataMap = params.optJSONObject("dataMap");
        if (dataMap != null) {
            Iterator<String> iterator = dataMap.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                map.put(key, dataMap.optString(key));
            }
        }

        // path selects the plugin. On success the Gson JsonObject is converted to a map for the
        // reply; on failure the plugin's message is used, or a fixed text when that message is
        // null or empty.
        PluginManager.getInstance().invoke(webView.getContext(), params.optString("path"), map, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                //分发结果
                callback.applySuccess(JsonUtil.toMap(jsonObject));
            }

            @Override
            public void onFailure(int i, @Nullable String msg, @Nullable JsonObject data) {
                callback.applyFail(TextUtils.isEmpty(msg) ? "API调用异常" : msg);
            }
        });
    }

    /**
     * 选择图片
     */
    public static void selectImage(final EJSHost host, WebView webView, JSONObject params, final Callback callback) {
        // The permission queue needs a FragmentActivity's fragment manager; any other activity
        // gets the no-permission reply at once.
        Activity activity = host.getBaseControl().getActivity();
        if (activity instanceof FragmentActivity) {
            // Every path of the lambda returns null; the options are read only after the grant
            // arrives.
            PermissionRequestQueue.instance.enqueueRequest(((FragmentActivity) activity).getSupportFragmentManager(), PermissionUtil.IMAGE_PERMISSIONS, isGranted -> {
                if (isGranted) {
                    int photoCount = params.optInt("photoCount", 9);//选择图片的数量，默认9
                    boolean showCamera = "1".equals(params.optString("showCamera", "0"));//是否显示相机（默认否）
                    boolean showGif = "1".equals(params.optString("showGif", "0"));//是否显示Gif图片
                    boolean previewEnabled = "1".equals(params.optString("previewEnabled", "1"));//是否可以预览图片 (默认可以)
                    // A missing selectedPhotos array becomes an empty array, so the picker starts
                    // with nothing selected.
                    String[] selectedPhotos = JsonUtil.toStringArray(params.optJSONArray("selectedPhotos"), new String[]{});//默认选中的图片
                    ArrayList<String> originalPhotos = new ArrayList<>(Arrays.asList(selectedPhotos));

                    // A photoCount of 0 or less fails after the grant, before the callback port is
                    // stored.
                    if (photoCount < 1) {
                        callback.applyFail(host.getBaseControl().getContext().getString(R.string.status_request_error));
                        return null;
                    }
                    //缓存callback
                    host.getEjsControl().putState("OnChoosePic", callback.getPort());
                    PhotoPicker.PhotoPickerBuilder builder = PhotoPicker.builder();
                    builder.setPhotoCount(photoCount);
                    builder.setShowCamera(showCamera);
                    builder.setShowGif(showGif);
                    builder.setSelected(originalPhotos);
                    builder.setPreviewEnabled(previewEnabled);
                    Intent intent = builder.getIntent(host.getBaseControl().getActivity());
                    Fragment fragment = host.getBaseControl().getFragment();
                    if (fragment != null) {
                        // Request code 233 is used. When there is no fragment, nothing launches,
                        // even though the port has already been stored.
                        fragment.startActivityForResult(intent, 233);
                    }
                } else {
                    callback.applyFail(host.getBaseControl().getContext().getString(R.string.toast_no_permission));
                }
                return null;
            });
        } else {
            callback.applyFail(host.getBaseControl().getContext().getString(R.string.toast_no_permission));
        }
    }

    /**
     * 预览图片
     */
    public static void prevImage(final EJSHost host, WebView webView, JSONObject params, final Callback callback) {
        Activity activity = host.getBaseControl().getActivity();
        if (activity instanceof FragmentActivity) {
            PermissionRequestQueue.instance.enqueueRequest(((FragmentActivity) activity).getSupportFragmentManager(), PermissionUtil.IMAGE_PERMISSIONS, isGranted -> {
                if (isGranted) {
                    // index defaults to 0, the first photo.
                    int index = params.optInt("index", 0);
                    boolean showDeleteButton = "1".equals(params.optString("showDeleteButton", "0"));
                    String[] selectedPhotos = JsonUtil.toStringArray(params.optJSONArray("selectedPhotos"), new String[]{});
                    ArrayList<String> originalPhotos = new ArrayList<>(Arrays.asList(selectedPhotos));
                    // index must be below the number of photos; with 3 photos, index 2 passes and
                    // 3 fails, and an empty list fails even with the default 0.
                    if (index >= originalPhotos.size()) {
                        callback.applyFail(host.getBaseControl().getContext().getString(R.string.status_request_error));
                        return null;
                    }
                    //缓存callback
                    host.getEjsControl().putState("OnChoosePic", callback.getPort());
                    PhotoPreview.PhotoPreviewBuilder builder = PhotoPreview.builder();
                    builder.setPhotos(originalPhotos);
                    builder.setCurrentItem(index);
                    builder.setShowDeleteButton(showDeleteButton);
                    Intent intent = builder.getIntent(host.getBaseControl().getActivity());

                    Fragment fragment = host.getBaseControl().getFragment();
                    if (fragment != null) {
                        // Request code 666 is used, and nothing launches without a fragment.
                        fragment.startActivityForResult(intent, 666);
                    }
                } else {
                    callback.applyFail(host.getBaseControl().getContext().getString(R.string.toast_no_permission));
                }
                return null;
            });
        } else {
            callback.applyFail(host.getBaseControl().getContext().getString(R.string.toast_no_permission));
        }

    }

    /**
     * 选择视频
     */
    public static void selectVideo(final EJSHost host, WebView webView, JSONObject params, final Callback callback) {
        Activity activity = host.getBaseControl().getActivity();
        if (activity instanceof FragmentActivity) {
            PermissionRequestQueue.instance.enqueueRequest(((FragmentActivity) activity).getSupportFragmentManager(), PermissionUtil.VIDEO_PERMISSIONS, isGranted -> {
                if (isGranted) {
                    // At least one video is required; the default is one.
                    int videoCount = params.optInt("videoCount", 1); //选择视频的数量，默认1
                    if (videoCount < 1) {
                        callback.applyFail(host.getBaseControl().getContext().getString(R.string.status_request_error));
                        return null;
                    }
                    Fragment fragment = host.getBaseControl().getFragment();
                    // Without a fragment the lambda returns before storing the port, and the page
                    // gets no reply.
                    if (null == fragment) return null;
                    //缓存callback
                    host.getEjsControl().putState("OnChoosePic", callback.getPort());
                    //配置视频选择器并打开
                    SelectionCreator selectionCreator = Matisse.from(fragment).choose(MimeType.ofVideo());
                    // The picker shows videos only, with no numbered selection badges. Capture is
                    // enabled and uses FileUtil.AUTHORITY as the content provider authority.
                    selectionCreator.showSingleMediaType(true);
                    selectionCreator.countable(false);
                    selectionCreator.captureStrategy(new CaptureStrategy(true, FileUtil.AUTHORITY));
                    selectionCreator.capture(true);
                    // videoCount becomes the upper limit on how many videos can be selected.
                    selectionCreator.maxSelectable(videoCount);
                    selectionCreator.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    selectionCreator.thumbnailScale(0.8f);
                    selectionCreator.theme(R.style.Matisse_Dracula);
                    selectionCreator.imageEngine(new PickerImageEngine());
                    // The result arrives under REQUEST_CODE_CHOOSE_PIC, and the port is stored
                    // under the same OnChoosePic key that the image handlers use.
                    selectionCreator.forResult(EJSWebController.REQUEST_CODE_CHOOSE_PIC);

                } else {
                    callback.applyFail(host.getBaseControl().getContext().getString(R.string.toast_no_permission));
                }
                return null;
            });
        } else {
            callback.applyFail(host.getBaseControl().getContext().getString(R.string.toast_no_permission));
        }
    }

    /**
     * 预览视频
     */
    public static void playVideo(final EJSHost host, WebView webView, JSONObject params, final Callback callback) {
        String targetFile = params.optString("videoUrl");//要预览的文件地址，可以是本地路径或者网络地址
        if (TextUtils.isEmpty(targetFile)) {
            callback.applyFail(host.getBaseControl().getContext().getString(R.string.status_request_error));
            return;
        } else {
            // The unencoded value is kept for the local-file check, since the encoded form would
            // not match a path on disk.
            String rawFile = targetFile;
            try {
                targetFile = URLEncoder.encode(targetFile, "utf-8").replaceAll("\\+", "%20").replaceAll("%3A", ":").replaceAll("%2F", "/")
                        .replaceAll("%3F", "?").replaceAll("%3D", "=").replaceAll("%26", "&").replaceAll("%23", "#").replaceAll("%25", "%");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Any value starting with "http", including https, skips the local-file check.
            if (!rawFile.startsWith("http")) {
                File file = new File(rawFile);
                // A non-http path that does not exist falls through to the view intent, which
                // receives the encoded string.
                if (file.exists()) {
                    FileUtil.openFile(host.getBaseControl().getActivity(), file);
                    callback.applySuccess();
                    return;
                }
            }

            Uri content_url = Uri.parse(targetFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(content_url, "video/*");
            host.getBaseControl().getActivity().startActivity(intent);
            // Success is reported as soon as the viewer activity is started, not when playback
            // ends.
            callback.applySuccess();
        }
    }

    /**
     * 打开文件
     */
    @Deprecated
    public static void openFile(EJSHost host, WebView webView, JSONObject params, Callback callback) {
        // The same four arguments are forwarded to IOApi, which does the work and answers the
        // callback.
        IOApi.openFile(host, webView, params, callback);
    }

    /**
     * 选择文件
     */
    @Deprecated
    public static void selectFile(EJSHost host, WebView webView, JSONObject params, Callback callback) {
        // The same four arguments are forwarded to IOApi.selectFile unchanged.
        IOApi.selectFile(host, webView, params, callback);
    }

    /**
     * 下载文件
     */
    @Deprecated
    public static void downloadFile(EJSHost host, WebView webView, JSONObject params, Callback callback) {
        // The same four arguments are forwarded to IOApi.downloadFile unchanged.
        IOApi.downloadFile(host, webView, params, callback);
    }

    /**
     * 加密
     */
    public static void encrypt(EJSHost host, WebView webView, JSONObject params, Callback callback) {
        try {
            String content = params.optString("text");
            String type = params.optString("type");
            SecurityParam securityParam;
            // An empty type selects the app-wide SecurityParam from config; otherwise type is
            // parsed to an int, with 0 when it is not numeric.
            if (TextUtils.isEmpty(type)) {
                securityParam = AppConfig.getInstance().getSecurityParam();
            } else {
                int i = ConfigUtil.parseInt(type, 0);
                // keys falls back to an empty array; for example, type "2" with keys ["a","b"]
                // gives SecurityParam(2, {"a","b"}).
                String[] keys = params.has("keys") ? JsonUtil.toStringArray(params.optJSONArray("keys"), new String[]{}) : new String[]{};
                securityParam = new SecurityParam(i, keys);
            }
            // The encrypted result is returned under the same "text" key that carried the input.
            String result = SecurityUtil.encrypt(content, securityParam);

            Map<String, Object> map = new HashMap<>();
            map.put("text", result);
            callback.applySuccess(map);
        } catch (Exception e) {
            // Any exception while building the parameters or encrypting produces this one fixed
            // failure text.
            callback.applyFail("请升级core组件至7.3.8+");
        }

    }

    /**
     * 解密
     */
    public static void decrypt(EJSHost host, WebView webView, JSONObject params, Callback callback) {
        try {
            String base64 = params.optString("text");
            String type = params.optString("type");
            SecurityParam securityParam;
            if (TextUtils.isEmpty(type)) {
                // SecurityParam is chosen the same way as in encrypt, so data encrypted with a
                // given type and keys needs the same type and keys here.
                securityParam = AppConfig.getInstance().getSecurityParam();
            } else {
                int i = ConfigUtil.parseInt(type, 0);
                String[] keys = params.has("keys") ? JsonUtil.toStringArray(params.optJSONArray("keys"), new String[]{}) : new String[]{};
                securityParam = new SecurityParam(i, keys);
            }
            String result = SecurityUtil.decrypt(base64, securityParam);
            Map<String, Object> map = new HashMap<>();
            map.put("text", result);
            callback.applySuccess(map);

        } catch (Exception e) {
            // Any exception while decrypting produces the same fixed failure text that encrypt
            // uses.
            callback.applyFail("请升级core组件至7.3.8+");
        }
    }
}
