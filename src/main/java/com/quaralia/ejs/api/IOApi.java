/*
 * Carries out the JS bridge's file calls: rename, delete, copy, size, open, file picking,
 * screenshots and downloads, each given a path or URL in the request JSON and each answering the
 * bridge callback. Most are synchronous checks on a java.io.File followed by success or failure.
 * screenShot and selectFile hand off to other components: screenShot waits on a permission queue,
 * and selectFile starts a chooser and stores the call's port under "OnChooseFile" in the EJS
 * control state. downloadFile either runs an OkDownload task with a listener that retries or falls
 * back to DownloadManager, or passes the request to a plugin. onFileDownloadSuccess reports the
 * finished path and can open the file.
 */
package com.quaralia.ejs.api;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.common.AppInfo;
import com.quaralia.core.device.PermissionUtil;
import com.quaralia.core.util.file.FileUtil;
import com.quaralia.core.permission.PermissionRequestQueue;
import com.quaralia.core.net.AuthUtil;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ejs.R;
import com.quaralia.ejs.control.EJSWebController;
import com.quaralia.ejs.download.DownloadManager;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.jsbridge.JSBridgeAuth;
import com.quaralia.ejs.screenshot.ScreenShotHelper;
import com.quaralia.ejs.view.EJSHost;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.component.filechoose.FileChoose2Activity;
import com.quaralia.ui.component.filechoose.FileChooseActivity;
import com.google.gson.JsonObject;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.exception.ResumeFailedException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public class IOApi implements IBridgeImpl {

    public static String RegisterName = "io";
    /**
     * The rename stays inside the file's parent directory.
     */
    public static void renameFile(EJSHost ejsHost, WebView webView, JSONObject jsonObject, Callback callback){
        String path = jsonObject.optString("path");
        String newName = jsonObject.optString("newName");
        File file = new File(path);
        if(!file.exists() && !file.isFile()){
            callback.applyFail(webView.getContext().getString(R.string.file_not_found));
        }else{
            // A given newSuffix is appended as-is, so it must include its own dot. Otherwise the
            // old extension is kept: renaming "/a/report.pdf" to "final" gives "final.pdf", and
            // with newSuffix ".txt" it gives "final.txt".
            if(jsonObject.has("newSuffix")){
                String newSuffix = jsonObject.optString("newSuffix");
                newName = newName + newSuffix;
            }else{
                String oldName = file.getName();
                // A name with no dot gains no extension; lastIndexOf picks the last dot, so
                // "a.tar.gz" keeps only ".gz".
                if (oldName.contains(".")) {
                    String oldSuffix = oldName.substring(oldName.lastIndexOf("."), oldName.length());
                    newName = newName + oldSuffix;
                }
            }
            File dir = file.getParentFile();
            File newFile = new File(dir, newName);
            // The result is the absolute path of the renamed file, which the page needs because
            // its name changed.
            if (file.renameTo(newFile)) {
                Map<String, String> resultParams = new HashMap<>();
                resultParams.put("path", newFile.getAbsolutePath());
                callback.applySuccess(resultParams);
            } else {
                callback.applyFail("重命名失败");
            }
        }
    }

    public static void deleteFile(EJSHost ejsHost,WebView webView, JSONObject jsonObject, Callback callback) {
        String path = jsonObject.optString("path");
        File file = new File(path);
        // Success or failure depends only on what FileUtil.deleteFile returns; no existence check
        // is made first.
        if(FileUtil.deleteFile(file)){
            callback.applySuccess();
        }else{
            callback.applyFail("文件删除失败");
        }
    }

    public static void copyFile(EJSHost ejsHost,WebView webView, JSONObject jsonObject, Callback callback) {
        String oldPath = jsonObject.optString("path");
        String newPath = jsonObject.optString("newPath");
        File oldFile = new File(oldPath);
        // Only the source is checked. Any IOException from the copy is logged, and its message is
        // passed back as the failure text.
        if(oldFile.exists()){
            try {
                FileUtil.copy(oldPath, newPath);
                callback.applySuccess();
            } catch (IOException e) {
                e.printStackTrace();
                callback.applyFail(e.getMessage());
            }
        }else{
            callback.applyFail(webView.getContext().getString(R.string.file_not_found));
        }
    }

    public static void getFileSize(EJSHost ejsHost,WebView webView, JSONObject jsonObject, Callback callback) {
        String path = jsonObject.optString("path");
        File file = new File(path);
        if(!file.exists()){
            callback.applyFail(webView.getContext().getString(R.string.file_not_found));
        }else{
            Map<String, String> resultParams = new HashMap<>();
            // The size is in bytes and is returned as a decimal string, for example "2048".
            long size = file.length();
            resultParams.put("size", size + "");
            callback.applySuccess(resultParams);
        }
    }

    public static void screenShot(EJSHost ejsHost, final WebView webView, JSONObject jsonObject, final Callback callback) {
        Activity activity = ejsHost.getBaseControl().getActivity();
        // The permission queue needs a support FragmentManager, so a host that is not a
        // FragmentActivity is rejected with the no-permission message.
        if(!(activity instanceof FragmentActivity)){
            callback.applyFail(ejsHost.getBaseControl().getContext().getString(R.string.toast_no_permission));
            return;
        }
        FragmentActivity fragmentActivity = (FragmentActivity)activity;

        int captureType = jsonObject.optInt("captureType", 1);

        // captureType defaults to 1. Only the value 1 maps to execute type 1 and every other value
        // maps to 0; for example, captureType 2 is sent to the helper as "0".
        final int executeType = (captureType == 1 ? 1 : 0);

        PermissionRequestQueue.instance.enqueueRequest(fragmentActivity.getSupportFragmentManager(), PermissionUtil.IMAGE_PERMISSIONS, new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean aBoolean) {
                // If permission is denied the call fails here, and no directory or file is
                // created.
                if (!aBoolean) {
                    callback.applyFail(ejsHost.getBaseControl().getContext().getString(R.string.toast_no_permission));
                    return null;
                }
                String dir = AppInfo.getScreenshotDirectory();
                File screenFile = new File(dir);
                // The screenshot directory is created on demand before capture, because the helper
                // writes into it.
                if(!screenFile.exists()){
                    screenFile.mkdirs();
                }

                // The file name is the current epoch milliseconds plus ".jpg", so captures in
                // different milliseconds get different names.
                String fileName = System.currentTimeMillis() + ".jpg";
                ScreenShotHelper screenShotHelper = ScreenShotHelper.getInstance();
                // capture sets up the job and the callback, and execute starts it; this order is
                // needed because execute runs what capture prepared. The helper, not this method,
                // answers the callback.
                screenShotHelper.capture(webView, dir, String.valueOf(executeType), fileName, ejsHost.getBaseControl().getContext(),callback);
                screenShotHelper.execute();
                return null;
            }
        });
    }

    public static void selectFile(EJSHost ejsHost, WebView webView, JSONObject jsonObject, Callback callback){
        int multi = jsonObject.optInt("multi");

        Boolean exists;
        // The class is checked by name at runtime. FileChoose2Activity, which takes the multi
        // flag, is used when it is present; otherwise the older chooser starts without
        // multi-select.
        try {
            Class.forName("com.quaralia.ui.component.filechoose.FileChoose2Activity");
            exists = true;
        } catch (ClassNotFoundException e) {
            exists = false;
            e.printStackTrace();
        }
        if(exists){
            FileChoose2Activity.start(ejsHost.getBaseControl().getFragment(),multi,true,EJSWebController.REQUEST_CODE_CHOOSE_FILE);
        }else{
            FileChooseActivity.startWithSupportFragment(ejsHost.getBaseControl().getFragment(), EJSWebController.REQUEST_CODE_CHOOSE_FILE);
        }
        // The callback is not answered here; its port is stored under "OnChooseFile" so the
        // chooser's result can later be sent to this call.
        ejsHost.getEjsControl().putState("OnChooseFile", callback.getPort());
    }

    public static void openFile(EJSHost ejsHost, WebView webView, JSONObject jsonObject, Callback callback){
        String path = jsonObject.optString("path");
        File file = new File(path);
        // A missing path or a directory gets the generic request-error text, while a file that
        // exists but cannot be opened gets the open-failure text.
        if(file.exists() && !file.isDirectory()){
            boolean success = FileUtil.openFile(ejsHost.getBaseControl().getActivity(), file);
            if(success){
                callback.applySuccess();
            }else{
                callback.applyFail(webView.getContext().getString(R.string.file_open_fail));
            }
        }else{
            callback.applyFail(ejsHost.getBaseControl().getContext().getString(R.string.status_request_error));
        }
    }

    public static void downloadFile(EJSHost ejsHost, WebView webView, JSONObject jsonObject, Callback callback) {
        String url = jsonObject.optString("url");
        String fileName = jsonObject.optString("fileName");
        String type = jsonObject.optString("type");
        // Every flag is true only when its value is exactly the string "1"; a missing value,
        // "true" or 1 as a number all count as false.
        boolean reDownload = "1".equals(jsonObject.optString("reDownloaded"));
        boolean isBackground = "1".equals(jsonObject.optString("isBackground"));
        // 进入下载列表后默认是否自动开始
        boolean defaultStart = "1".equals(jsonObject.optString("defaultStart"));
        // 下载完成后是否自动打开该文件
        boolean openAfterComplete = "1".equals(jsonObject.optString("openAfterComplete"));

        if (TextUtils.isEmpty(url)) {
            callback.applyFail("地址不能为空");
            return;
        }
        // Only http and https URLs are accepted, and the prefix check is case-sensitive.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            callback.applyFail("地址有误");
            return;
        }
        // A base name longer than 40 characters is cut to 40 and the extension is kept: a
        // 50-character name plus ".pdf" becomes its first 40 characters plus ".pdf". With no dot
        // the whole name is the base and the suffix is empty. Slashes become colons so the name
        // cannot point into a subdirectory.
        if(!TextUtils.isEmpty(fileName)) {
            int index = fileName.lastIndexOf(".");
            if (index < 0) {
                index = fileName.length();
            }
            String name = fileName.substring(0, index);
            int length = name.length();
            if(length > 40){
                String suffix = fileName.substring(index);
                fileName = fileName.substring(0, 40) + suffix;
            }
            fileName = fileName.replace("/",":");

        }

        // Background downloads run in-process through OkDownload; the other branch hands the whole
        // request to a plugin page.
        if (isBackground) {
            Map<String, List<String>> headers = new HashMap<>();
            List<String> values = new ArrayList<>();
            // 登录凭证只发往平台自己的主机
            if (!JSBridgeAuth.isForeignUrl(url)) {
                values.add(AuthUtil.token());
                headers.put("Authorization", values);
            }
            String directory = AppInfo.getTypeDirectory(type);
            // A one-element array holds the current task so the listener can swap in a rebuilt
            // task and re-enqueue it, which a final local could not do.
            final DownloadTask[] tasks = new DownloadTask[1];
            DownloadTask.Builder builder = new DownloadTask.Builder(url,
                    directory,
                    fileName);
            // A single connection is used, and progress callbacks come at most every 150 ms.
            builder.setConnectionCount(1);
            builder.setMinIntervalMillisCallbackProcess(150);
            // 是否使用已下载的文件
            builder.setPassIfAlreadyCompleted(!reDownload);
            // 添加头部
            builder.setHeaderMapFields(headers);

            final String finalFileName = fileName;
            tasks[0] = builder.build();
            tasks[0].enqueue(new com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed() {
                // Holds the path from DownloadManager's last emission until its completion handler
                // reports it.
                private String filePath;
                // Empty callbacks are only needed to satisfy the listener interface; all the
                // handling is in taskEnd and connectTrialEnd.
                @Override
                public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> responseHeaderFields) {

                }

                @Override
                public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull SpeedCalculator model) {
                    // If a resume fails because the server rejected the precondition, the download
                    // is restarted through DownloadManager on an IO thread, with results observed
                    // on the main thread. An error reports the original OkDownload cause, not the
                    // throwable, and completion passes the last path to onFileDownloadSuccess.
                    if (cause == EndCause.ERROR && realCause instanceof ResumeFailedException && ((ResumeFailedException) realCause).getResumeFailedCause() == com.liulishuo.okdownload.core.cause.ResumeFailedCause.RESPONSE_PRECONDITION_FAILED) {
                        // 续传条件不满足时改用下载管理器重新下载
                        DownloadManager.instance
                                .download(url, directory, finalFileName)
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(downloadTaskInfo -> {
                                    filePath = downloadTaskInfo.getFilePath();
                                }, (throwable) -> {
                                    callback.applyFail(cause.toString());
                                }, () -> {
                                    onFileDownloadSuccess(new File(filePath), callback, openAfterComplete, ejsHost, webView);
                                });
                        return;
                    }
                    // The "redownload" tag is set in connectTrialEnd. The task is cancelled and
                    // its breakpoint removed so no partial data is reused, then it is rebuilt with
                    // one connection, its tag cleared, and enqueued again with this same listener.
                    if (task.getTag() != null && TextUtils.equals("redownload", task.getTag().toString())) {
                        com.liulishuo.okdownload.OkDownload.with().downloadDispatcher().cancel(task.getId());
                        com.liulishuo.okdownload.OkDownload.with().breakpointStore().remove(task.getId());
                        DownloadTask.Builder builder = task.toBuilder();
                        builder.setConnectionCount(1);
                        tasks[0] = builder.build();
                        tasks[0].removeTag();
                        tasks[0].enqueue(this);
                        return;
                    }

                    File outFile = task.getFile();
                    // The tag is cleared before the cause is handled, so a later end of this task
                    // is not mistaken for a redownload.
                    task.setTag(null);
                    if (cause == EndCause.COMPLETED) {
                        Map<String, Object> resultParams = new HashMap<String, Object>();
                        String path = (outFile != null ? outFile.getAbsolutePath() : "");
                        resultParams.put("filePath", path);
                        callback.applySuccess(resultParams);
                        if (openAfterComplete && outFile != null && outFile.exists()) {
                            // The file is opened with the page's activity if there is one,
                            // otherwise the WebView's context if it is an Activity. If neither is
                            // usable, the first non-finishing activity known to AppContext is
                            // used, and the file is not opened when none is found.
                            Activity activity;
                            PageControl pageControl = ejsHost.getBaseControl();
                            if (pageControl != null) {
                                activity = pageControl.getActivity();
                            } else {
                                Context context = webView.getContext();
                                activity = (context instanceof Activity ? (Activity) context : null);
                            }
                            if (activity == null || activity.isFinishing()) {
                                for (Activity temp : AppContext.getInstance().getActivities()) {
                                    if (temp != null && !temp.isFinishing()) {
                                        activity = temp;
                                        break;
                                    }
                                }
                            }
                            if (activity != null && !activity.isFinishing()) {
                                FileUtil.openFile(activity,outFile);
                            }
                        }
                    } else if (cause == EndCause.SAME_TASK_BUSY) {
                        // 删除旧文件后重新下载
                        if (outFile != null && outFile.exists()) {
                            outFile.delete();
                        }
                        // When the same task is already busy, the old file is deleted and this
                        // task is cancelled, then enqueued again with this listener; the callback
                        // waits for that later end.
                        tasks[0].cancel();
                        tasks[0].removeTag();
                        tasks[0].enqueue(this);
                    } else if (cause == EndCause.CANCELED) {
                        if (outFile != null && outFile.exists()) {
                            outFile.delete();
                        }
                    } else {
                        // Any other end cause fails the call with the cause's name.
                        callback.applyFail(cause.toString());
                    }
                }

                @Override
                public void connectTrialEnd(@NonNull DownloadTask task, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
                    super.connectTrialEnd(task, responseCode, responseHeaderFields);
                    // Returns early when the task was set to exactly one connection.
                    Integer isFirst = task.getSetConnectionCount();
                    if (isFirst != null && task.getSetConnectionCount() == 1) {
                        return;
                    } else {
                        boolean useCacheDir = false;
                        // Otherwise the Content-Range header is searched case-insensitively for a
                        // value with "/", such as "bytes 0-99/500". If none is found, the task is
                        // tagged "redownload" and cancelled, and taskEnd then restarts it.
                        if (responseHeaderFields.toString().toLowerCase().contains("content-range")) {
                            Set<String> keys = responseHeaderFields.keySet();
                            for (String key : keys) {
                                if ("content-range".equalsIgnoreCase(key)) {
                                    List<String> values = responseHeaderFields.get(key);
                                    for (String value : values) {
                                        if (value.contains("/")) {
                                            useCacheDir = true;
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                        if (!useCacheDir) {
                            task.setTag("redownload");
                            // 取消任务
                            task.cancel();
                        }
                    }
                }

                @Override
                public void progress(@NonNull DownloadTask task, long contentLength, @NonNull SpeedCalculator model) {

                }

                @Override
                public void connectEnd(@NonNull DownloadTask task, int blockIndex, int contentLength, @NonNull Map<String, List<String>> responseHeaderFields) {

                }

                @Override
                public void blockEnd(@NonNull DownloadTask task, int blockIndex, com.liulishuo.okdownload.core.breakpoint.BlockInfo info, @NonNull SpeedCalculator model) {

                }

                @Override
                public void taskStart(@NonNull DownloadTask task) {

                }

                @Override
                public void infoReady(@NonNull DownloadTask task, @NonNull com.liulishuo.okdownload.core.breakpoint.BreakpointInfo info, boolean fromBreakpoint, @NonNull com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend.Listener4SpeedModel model) {

                }

                @Override
                public void progressBlock(@NonNull DownloadTask task, int blockIndex, long increaseBytes, @NonNull SpeedCalculator model) {

                }
            });
        } else {
            // The plugin takes the parsed options as "1"/"0" strings. The callback only reports
            // whether the plugin call succeeded, not whether the download finished.
            Map<String, String> params = new HashMap<>();
            params.put("method","goDownloadFile");
            params.put("url", url);
            params.put("filename", fileName);
            params.put("redownload",reDownload?"1":"0");
            params.put("type",type);
            params.put("autoopen",openAfterComplete?"1":"0");
            params.put("autostart",defaultStart?"1":"0");
            PluginManager.getInstance().invoke(webView.getContext(), "workplatform.provider.openNewPage", params, new ResponseCallback<JsonObject>() {

                @Override
                public void onSuccess(JsonObject data) {
                    callback.applySuccess();
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject errorData) {
                    callback.applyFail(errorMessage);
                }
            });
        }
    }

    /**
     * Used by the DownloadManager fallback. It reports the absolute path, or an empty string for a
     * null file, before trying to open the file. It picks the activity the same way the COMPLETED
     * branch does: page activity, then WebView context, then the first live activity in
     * AppContext.
     */
    private static void onFileDownloadSuccess(File outFile,Callback callback,boolean openAfterComplete,EJSHost ejsHost,WebView webView){
        Map<String, Object> resultParams = new HashMap<String, Object>();
        String path = (outFile != null ? outFile.getAbsolutePath() : "");
        resultParams.put("filePath", path);
        callback.applySuccess(resultParams);
        if (openAfterComplete && outFile != null && outFile.exists()) {
            Activity activity;
            PageControl pageControl = ejsHost.getBaseControl();
            if (pageControl != null) {
                activity = pageControl.getActivity();
            } else {
                Context context = webView.getContext();
                activity = (context instanceof Activity ? (Activity) context : null);
            }
            if (activity == null || activity.isFinishing()) {
                for (Activity temp : AppContext.getInstance().getActivities()) {
                    if (temp != null && !temp.isFinishing()) {
                        activity = temp;
                        break;
                    }
                }
            }
            if (activity != null && !activity.isFinishing()) {
                FileUtil.openFile(activity,outFile);
            }
        }
    }
}
