/*
 * Launches the system camera, gallery and file pickers for a result, then turns the returned
 * Intents into paths or Uris and compresses images with Luban. Each capture entry point first
 * checks camera permissions through PermissionUtil. If any permission is missing, it only requests
 * them and returns without launching, so the caller must start the capture again once permission
 * is granted. A launched capture goes through buildCaptureUri, which creates a time-named file
 * under getSaveDir(), remembers it in capturePath and gives the camera a FileProvider Uri for it.
 * The same instance must therefore be used afterwards for getCapturePath() or compressCapture().
 * compressCapture() also applies the width and quality limits set through onPermissionDenied and
 * onPermissionGranted.
 */
package com.quaralia.core.device;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.util.common.AppInfo;
import com.quaralia.core.util.common.DateUtil;
import com.quaralia.core.util.file.FileUtil;
import com.quaralia.core.provider.FileProviderSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ServiceLoader;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 媒体文件选择工具类
 * <p/>
 * 拍照、视频拍摄、相册及文件选择，结果在
 * {@link android.app.Activity#onActivityResult(int, int, Intent)}回调中处理
 *
 * 可用的公共方法主要包括：
 *
 * getPathFromIntent：从intent中解析文件路径
 * getCapturePath：获取拍照得到的文件路径(视频也是相同的)
 * getIntentUris：从Intent中解析多个URI
 *
 * 图片压缩：
 * compressCapture：压缩拍照返回的图片
 * compressImages：压缩多张图片
 * compressIntentImage：压缩Intent返回的图片
 */

public class MediaPicker {
    /**
     * Receives the path of a finished result; compressCapture and compressIntentImage call it only
     * after a successful compression.
     */
    public interface ResultCallback {
        void onResult(String path);
    }
    /**
     * Returns true when some camera reports the given facing. Below Gingerbread the per-camera
     * info calls are unavailable, so it returns false.
     */
    private static boolean hasCameraFacing(int facing) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return false;
        }
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (facing == cameraInfo.facing) return true;
        }
        return false;
    }

    /** 待回调结果 **/
    private String pendingPath;

    /** 图片保存目录 **/
    private String saveDir;

    /** 系统拍照、视频回调输出路径(压缩前) **/
    private String capturePath;

    /**
     * The Handler built here binds to the constructing thread's Looper, so the constructor must
     * run on a thread that has one. For a message with what 4097 and a ResultCallback in obj, it
     * passes pendingPath to that callback.
     */
    public MediaPicker() {
        // 结果回调Handler，未保存引用
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 4097) {
                    ResultCallback callback = (ResultCallback) msg.obj;
                    if (callback != null) {
                        callback.onResult(MediaPicker.this.pendingPath);
                    }
                }
            }
        };
    }

    /** 拍照压缩后的最大宽度(px)，0为不限 **/
    private int maxWidth;

    /** 拍照压缩后的JPEG质量(1~100)，0为不改 **/
    private int quality;

    /**
     * 设置拍照压缩后的最大宽度(px)
     */
    public void onPermissionDenied(int permissionDenied) {
        // Stores the value as the maximum width in pixels that applySize uses after
        // compressCapture; 0 or less means no width limit.
        maxWidth = permissionDenied;
    }

    /**
     * 设置拍照压缩后的JPEG质量
     */
    public void onPermissionGranted(int requestCode) {
        // Stores the value as the JPEG quality that applySize uses; 0 or less means 100 whenever a
        // width limit still forces a re-save.
        quality = requestCode;
    }

    /**
     * 转到系统媒体拍摄界面
     * @param contexts Fragment 或 support v4 Fragment
     * @param requestCode 回调请求码
     */
    public void captureImageAny(Object contexts, int requestCode) {
        startActionAny(contexts, MediaStore.ACTION_IMAGE_CAPTURE,
                requestCode);
    }

    public void captureImageAnyWithCode(Object contexts, int requestCode, int cameraFace) {
        // cameraFace 1 asks for the front camera when the device has one.
        startActionFor(contexts, MediaStore.ACTION_IMAGE_CAPTURE,
                requestCode, cameraFace);
    }

    /**
     * 转到系统媒体拍摄界面
     * @param context Fragment 或 support v4 Fragment
     * @param action  拍摄行为
     * @param requestCode 回调请求码
     */
    public void startActionAny(Object context, String action,
                                       int requestCode) {
        // Dispatches by Fragment type; any other object, including an Activity or null, launches
        // nothing.
        if (context instanceof Fragment) {
            startCaptureFragment((Fragment) context, action, requestCode);
        } else if (context instanceof android.support.v4.app.Fragment) {
            startCaptureV4((android.support.v4.app.Fragment) context, action,
                    requestCode);
        }
    }

    public void startActionFor(Object context, String action,
                                  int requestCode, int cameraFace) {
        if (context instanceof Fragment) {
            startCaptureFragmentWithCode((Fragment) context, action,
                    requestCode, cameraFace);
        } else if (context instanceof android.support.v4.app.Fragment) {
            startCaptureV4WithCode((android.support.v4.app.Fragment) context, action,
                    requestCode, cameraFace);
        }
    }

    /**
     * 使用系统原生相册，获取一张图片文件
     * @param activity Activity
     * @param requestCode 请求码
     */
    public void pickImage(Activity activity, int requestCode) {
        // ACTION_PICK on the external images table returns a content Uri in the result's
        // getData(), which getPathFromIntent resolves.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 使用系统原生相册获取图片, 支持单选和多选
     * @param fragment Fragment
     * @param requestCode 回调请求码
     * @param allowMultiple 是否允许多选
     */
    public void pickImages(android.support.v4.app.Fragment fragment, int requestCode, boolean allowMultiple) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // On the multi-select path, applyContentAction may switch to ACTION_GET_CONTENT, whose
        // selections arrive as ClipData; getIntentUris reads both forms.
        if (allowMultiple) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            applyContentAction(true, intent);
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 从文件管理中获取文件的URI地址
     * @param fragment Fragment
     * @param requestCode 请求码
     * @param allowMultiple 是否允许多选
     */
    public void pickFiles(android.support.v4.app.Fragment fragment, int requestCode, boolean allowMultiple) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        // Passes allowMultiple as the flag, so ACTION_GET_CONTENT is used only for multi-select on
        // the ROMs that applyContentAction checks.
        applyContentAction(allowMultiple, intent);
        intent.setType("*/*");

        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 拍摄一张图片
     * @param activity Activity
     * @param requestCode 请求码
     */
    public void captureImage(Activity activity, int requestCode) {
        startCaptureActivity(activity, MediaStore.ACTION_IMAGE_CAPTURE, requestCode, 0);
    }

    public void startCaptureActivity(Activity activity, String imageCapture, int requestCode, int facing) {
        // Without permission this requests it with CAMERA_REQUEST_CODE and returns. The answer
        // arrives in the activity's permission callback, not under requestCode.
        if (!PermissionUtil.hasPermissions(activity, PermissionUtil.CAMERA_PERMISSIONS)) {
            PermissionUtil.requestPermissions2(activity, PermissionUtil.CAMERA_PERMISSIONS, PermissionUtil.CAMERA_REQUEST_CODE);
            return ;
        }
        Intent intent = new Intent(imageCapture);
        intent.putExtra("orientation", 0);
        // Facing 1 is Camera.CameraInfo.CAMERA_FACING_FRONT. The extra is added only when such a
        // camera exists; otherwise the camera app uses its default.
        if (facing == 1 && hasCameraFacing(facing)) {
            intent.putExtra("android.intent.extras.CAMERA_FACING", facing);
        }

        // This call also sets capturePath, which getCapturePath() and compressCapture() read once
        // the result returns.
        Uri uri = buildCaptureUri(imageCapture);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, requestCode);
    }
    
    /**
     * 拍摄图片或者视频
     * @param fragment Fragment
     * @param action Intent Action
     * @param requestCode 请求码
     */
    public void startCaptureFragment(Fragment fragment, String action, int requestCode) {
        startCaptureFragmentWithCode(fragment, action, requestCode, 0);
    }

    public void startCaptureFragmentWithCode(Fragment fragment, String action,
                                                int requestCode, int cameraFace) {
        // The check and the request go through the hosting Activity, so the fragment must be
        // attached for getActivity() to return it.
        if (!PermissionUtil.hasPermissions(fragment.getActivity(), PermissionUtil.CAMERA_PERMISSIONS)) {
            PermissionUtil.requestPermissions2(fragment.getActivity(), PermissionUtil.CAMERA_PERMISSIONS, PermissionUtil.CAMERA_REQUEST_CODE);
            return ;
        }
        Intent intent = new Intent(action);
        intent.putExtra("orientation", 0);
        if (cameraFace == 1 && hasCameraFacing(cameraFace)) {
            intent.putExtra("android.intent.extras.CAMERA_FACING", cameraFace);
        }
        Uri imgUri = buildCaptureUri(action);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        fragment.startActivityForResult(intent, requestCode);
    }
    /**
     * 拍摄一张图片
     * @param fragment Fragment
     * @param requestCode 请求码
     */
    public void captureImageV4(android.support.v4.app.Fragment fragment, int requestCode) {
        startCaptureV4WithCode(fragment, MediaStore.ACTION_IMAGE_CAPTURE, requestCode, 0);
    }

    /**
     * support v4 fragment
     * 拍摄图片或者视频
     * @param fragment Fragment
     * @param action Intent Action
     * @param requestCode 请求码
     */
    public void startCaptureV4(android.support.v4.app.Fragment fragment, String action,
                               int requestCode) {
        startCaptureV4WithCode(fragment, action, requestCode, 0);
    }

    public void startCaptureV4WithCode(android.support.v4.app.Fragment fragment,
                                          String action, int requestCode, int cameraFace) {
        if (!PermissionUtil.hasPermissions(fragment.getContext(), PermissionUtil.CAMERA_PERMISSIONS)) {
            PermissionUtil.requestPermissions2(fragment.getContext(), PermissionUtil.CAMERA_PERMISSIONS, PermissionUtil.CAMERA_REQUEST_CODE);
            return ;
        }
        Intent intent = new Intent(action);
        intent.putExtra("orientation", 0);
        if (cameraFace == 1 && hasCameraFacing(cameraFace)) {
            intent.putExtra("android.intent.extras.CAMERA_FACING", cameraFace);
        }

        Uri uri = buildCaptureUri(action);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 条件满足时改用系统的ACTION_GET_CONTENT
     * @param intent Intent
     */
    public void applyContentAction(Boolean isVideo, Intent intent) {
        // The action changes only when the flag is true and RomUtil reports MIUI or EMUI;
        // otherwise the intent keeps its action.
        if (isVideo && (RomUtil.isMiui() || RomUtil.isEmui())) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
    }

    /**
     * 拍摄文件保存目录
     * @return 目录
     */
    public String getSaveDir() {
        // The directory is resolved lazily and cached. buildOutputPath relies on this call having
        // filled saveDir before it reads the field directly.
        if (TextUtils.isEmpty(saveDir)) {
            saveDir = AppInfo.getStoragePath();
        }
        return saveDir;
    }

    /**
     * 从Intent中获取文件路径
     * @param context 上下文对象
     * @param intent Intent
     * @return 文件路径
     */
    public String getPathFromIntent(Context context, Intent intent) {
        String path = "";
        // A null getData(), as in a multi-select ClipData result, yields an empty string.
        Uri uri = intent.getData();
        if (uri != null) {
            path = getPathFromUri(context, uri);
        }
        return path;
    }

    /**
     * 从URI中获取文件路径
     * @param context 上下文对象
     * @param uri Uri对象
     * @return 文件路径
     */
    public String getPathFromUri(Context context, Uri uri) {
        String path = "";
        if (uri == null) {
            return path;
        }
        Cursor cursor = null;
        try {
            // Queries every column and takes the MediaStore DATA column of the first row. An empty
            // cursor makes getString throw, and the catch turns that into an empty string; a
            // missing DATA column also gives an empty string.
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                for (int index = 0; index < cursor.getColumnCount(); index++) {
                    if (TextUtils.equals(cursor.getColumnName(index), MediaStore.Images.ImageColumns.DATA)) {
                        path = cursor.getString(index);
                        break;
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }


    /**
     * 获取 拍照得到的文件
     * @return 文件路径
     */
    public String getCapturePath() {
        return capturePath;
    }

    /**
     * 获取intent包含的文件Uri
     * @param intent Intent
     * @return Uri数组
     */
    public Uri[] getIntentUris(Intent intent) {
        // Multi-select results carry ClipData, and any item without a Uri is skipped. Otherwise
        // getData() is added as it is, so a result with no data yields an array with one null
        // element.
        List<Uri> uriList = new ArrayList<>();
        ClipData clipData = intent.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                Uri uri = clipData.getItemAt(i).getUri();
                if (uri != null) {
                    uriList.add(uri);
                }
            }
        } else {
            uriList.add(intent.getData());
        }
        Uri[] uris = uriList.toArray(new Uri[uriList.size()]);

        return uris;
    }

    /**
     * 构建拍摄图片或者视频输出URI
     * @param action Intent.Action
     * @return 返回Uri
     */
    private Uri buildCaptureUri(String action) {
        // Any action other than ACTION_VIDEO_CAPTURE gets a .jpg name; video gets .mp4.
        boolean isVideo = TextUtils.equals(action, MediaStore.ACTION_VIDEO_CAPTURE);
        capturePath = buildOutputPath(isVideo);
        Uri uri=null;
        FrmApplication instance = AppContext.getApplication();
        boolean isOk= false;
        // If a FileProviderSource implementation is registered, the first one gets getFileProvider()
        // before the URI is built.
        ServiceLoader<FileProviderSource> load = ServiceLoader.load(FileProviderSource.class);
        if(load!=null&&load.iterator().hasNext()){
            load.iterator().next().getFileProvider();
            isOk= true;
        }
        if(isOk) {
            // getUriForFile throws IllegalArgumentException unless the file lies under a path
            // configured for FileUtil.AUTHORITY.
            uri = FileProvider.getUriForFile(instance, FileUtil.AUTHORITY, new File(capturePath));
        }else{
            uri = FileProvider.getUriForFile(instance, FileUtil.AUTHORITY, new File(capturePath));
        }
        return uri;
    }

    /**
     * The name is the formatted current time plus "s" and the extension, so two captures that
     * format to the same time string share one file name.
     */
    private String buildOutputPath(Boolean isVideo) {
        String DATE_FORMAT = "yyyyMMddHHmss";
        String dateFormat = DateUtil.format(new Date(), DATE_FORMAT);
        String fileName;
        if (isVideo) {
            fileName = dateFormat + "s"+".mp4";
        } else {
            fileName = dateFormat + "s"+".jpg";
        }
        File file = new File(getSaveDir());
        if (!file.exists()) {
            file.mkdirs();
        }
        // getSaveDir() above filled saveDir. The name is joined without a separator, so the
        // directory string must end with one.
        return saveDir + fileName;
    }

    /**
     * 拍照返回图片压缩
     * @param callback 回调
     * @return 拍照返回图片路径
     */
    public String compressCapture(final ResultCallback callback) {
        // Compression runs asynchronously after launch(). This method returns the uncompressed
        // capturePath at once, and the compressed path reaches the callback later.
        Luban.Builder builder = Luban.with(AppContext.getApplication());
        builder.setTargetDir(AppInfo.getStoragePath());
        builder.load(capturePath);
        builder.filter(new CompressionPredicate() {
            @Override
            public boolean apply(String path) {
                // Empty paths and GIF files are excluded from compression.
                return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
            }
        });
        builder.setCompressListener(new OnCompressListener() {
            @Override
            public void onSuccess(File file) {
                // The compressed file gets the width and quality limits applied in place before
                // its path is passed on.
                callback.onResult(applySize(file).getPath());
            }

            @Override
            public void onError(Throwable e) {
                // On failure the callback is never called.
                e.printStackTrace();
            }

            @Override
            public void onStart() {

            }
        });
        builder.launch();
        return capturePath;
    }

    /**
     * 按设置的最大宽度(等比缩小)和质量重新保存压缩后的图片；都未设置时原样返回
     */
    private File applySize(File file) {
        // Example: a 4000x3000 image with maxWidth 1080 becomes 1080x810, since 3000 * 1080 / 4000
        // = 810. Images already narrower keep their size but are still re-encoded when a quality
        // is set.
        if (maxWidth <= 0 && quality <= 0) {
            return file;
        }
        // A file that BitmapFactory cannot decode is returned untouched.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            return file;
        }
        if (maxWidth > 0 && bitmap.getWidth() > maxWidth) {
            bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, bitmap.getHeight() * maxWidth / bitmap.getWidth(), true);
        }
        // Overwrites the same file as JPEG, whatever its earlier format; quality 0 or less falls
        // back to 100.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality > 0 ? quality : 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 对于Intent中的图片文件进行压缩
     * @param context 上下文对象
     * @param intent Intent
     * @return 图片路径
     */
    public String compressIntentImage(Context context, Intent intent, final ResultCallback callback) {
        // The source path is resolved synchronously and returned as it is. Only the compressed
        // path arrives through the callback, and no width or quality limit is applied here.
        final String path = getPathFromIntent(context, intent);

        Luban.Builder builder = Luban.with(AppContext.getApplication());
        builder.setTargetDir(AppInfo.getStoragePath());
        builder.load(path);
        builder.filter(new CompressionPredicate() {
            @Override
            public boolean apply(String inputPath) {
                return !TextUtils.isEmpty(inputPath) && !inputPath.toLowerCase().endsWith(".gif");
            }
        });
        builder.setCompressListener(new OnCompressListener() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(File file) {
                callback.onResult(file.getPath());
            }
        });
        builder.launch();
        return path;
    }

    /**
     * Compresses each image Uri in order on an io thread and emits one array of the same length
     * and order on the main thread. Each entry is the compressed file's Uri when Luban produced a
     * file that exists; otherwise it is the input Uri unchanged. An exception thrown inside map
     * ends the Observable with onError.
     */
    public io.reactivex.Observable<Uri[]> compressImages(final Context context, final Uri[] inputUri) {
        return  io.reactivex.Observable.just(1)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()) // 生产在子线程
                .map(new io.reactivex.functions.Function<Integer, Uri[]>() {
                    @Override
                    public Uri[] apply(Integer integer) throws Exception {
                        Uri[] outputs = new Uri[inputUri.length];
                        for (int i = 0; i < inputUri.length; i++) {
                            Luban.Builder builder = Luban.with(AppContext.getApplication());
                            builder.load(getPathFromUri(context, inputUri[i]));
                            builder.filter(new CompressionPredicate() {
                                @Override
                                public boolean apply(String path) {
                                    // Only bmp, jpg, png and jpeg paths are compressed here; GIFs
                                    // and other types keep their original Uri.
                                    return !TextUtils.isEmpty(path) && (path.toLowerCase().endsWith(".bmp") || path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".png") || path.toLowerCase().endsWith(".jpeg"));
                                }
                            });
                            // get() compresses synchronously on the io thread, so the loop handles
                            // every file before the array is emitted.
                            List<File> files = builder.get();
                            // 如果可以压缩，将压缩后的图片Uri地址设置进去
                            if (files != null && files.size() > 0 && files.get(0).exists()) {
                                outputs[i] = FileUtil.getUri(files.get(0));
                            } else {
                                outputs[i] = inputUri[i];
                            }
                        }
                        return outputs;
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()); // 接受在主线程
    }
}
