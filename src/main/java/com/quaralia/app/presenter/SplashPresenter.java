/*
 * Runs splash-screen startup on a Handler timer. start initialises the FileLoader, starts the
 * config download, and sends message 0 after 3 s. Message 0 schedules message 1 after a further 20
 * s if startup has not redirected. Message 1 reports failure or sends the user to reconfiguration.
 * Message 2 repeats the download every 2 s after each failure until finished is set. When a string
 * resource turns it on, the installed APK's SHA-1 must appear in the "app-apk-hash" config value,
 * or startup fails.
 */
package com.quaralia.app.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.contract.FileLoader;
import com.quaralia.app.contract.MessageView;
import com.quaralia.app.contract.SimpleView;
import com.quaralia.app.settings.StartupConfigLoader;
import com.quaralia.app.view.ConfigActivity;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.CommonInfo;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.dialog.AlertDialogHelper;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

public class SplashPresenter implements SimpleView
{

    private FileLoader model;

    /**
     * 业务层页面控制器
     */
    private PageControl activityControl;
    /**
     * 展示页面
     */
    private MessageView view;
    /**
     * Message codes: 0 is the first check, 1 the final check, and 2 a download retry.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // If the hash fails, checkRedirect is skipped by short-circuit evaluation and the
                // final check is still scheduled. Otherwise checkRedirect returns true only when
                // no route is ready yet.
                if (!verifyApkHash() || checkRedirect()) {
                    handler.sendEmptyMessageDelayed(1, 20000);
                }
            } else if (msg.what == 1) {
                if (!verifyApkHash() || checkRedirect()) {
                    finished = true;
                    if (view != null && activityControl != null) {
                        // The flag "1" with a saved platform URL or a saved project guid sends the
                        // user to ConfigActivity through a dialog. In every other case the view
                        // gets the recorded message, or the init_exit string when there is none.
                        if ("1".equals(AppConfig.getConfigValue("ejs_set_platform_url"))
                                && (!AppConfig.getConfigValue("ejs_save_platform_url").isEmpty() || !AppConfig.getConfigValue("ejs_save_project_guid").isEmpty())){
                            AlertDialogHelper.showAlert(activityControl.getActivity(), "提示", "检测到您开启了平台配置项，不能访问可能由于配置导致，即将跳往重新配置", false, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ConfigActivity.go(activityControl.getActivity());
                                    activityControl.getActivity().finish();
                                }
                            });
                        }else {
                            view.onInitFailed(TextUtils.isEmpty(message) ? activityControl.getContext().getString(R.string.init_exit) : message);
                        }

                    }
                }
            } else if (msg.what == 2) {
                loadAppConfig();
            }
        }
    };
    /**
     * Last error text, set by a failed download or a failed hash check and shown when startup
     * fails.
     */
    private String message;
    /**
     * Set once startup has failed; it stops further download retries.
     */
    private boolean finished = false;

    public SplashPresenter(PageControl activityControl, MessageView view) {
        this.activityControl = activityControl;
        this.view = view;
        model = new StartupConfigLoader(activityControl);
    }

    /**
     * Reads the APK at its installed path in 1 KB blocks through SHA-1 and returns the digest as
     * hex. BigInteger.toString(16) drops leading zero digits, so stored hashes must be in the same
     * form. Returns "" if the path is empty or reading fails.
     */
    private String computeApkHash(Context context) {
        String apkPath = getApkPath(context);
        if (TextUtils.isEmpty(apkPath)) {
            return "";
        }
        FileInputStream fis = null;
        try {
            MessageDigest messageDigest = null;
            messageDigest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[1024];
            int len = 0;
            fis = new FileInputStream(new File(apkPath));
            while ((len = fis.read(buffer)) > 0) {
                messageDigest.update(buffer, 0, len);
            }
            BigInteger bi = new BigInteger(1, messageDigest.digest());
            return bi.toString(16);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Returns publicSourceDir of this app's own package, or "" if the package lookup fails.
     */
    private String getApkPath(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            return applicationInfo.publicSourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * On failure, the message is recorded and a retry is scheduled 2 s later, unless startup has
     * finished or the activity is closing. On success only the hash is checked again. Redirecting
     * after a good download is left to the timed checks of messages 0 and 1.
     */
    private void loadAppConfig() {

        model.download(activityControl.getContext(), new ResponseCallback() {
            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {
                message = errorMsg;
                if (null == activityControl || activityControl.getActivity().isFinishing()) {
                    return;
                }
                if (!finished) {
                    handler.sendEmptyMessageDelayed(2, 2000);
                }


            }

            @Override
            public void onSuccess(Object obj) {
                if (null == activityControl) {
                    return;
                }
                if (!verifyApkHash()) {
                    finished = true;
                    if (view != null && activityControl != null) {
                        // Clearing every pending message stops the 3 s and 20 s checks, so failure
                        // is reported once, with the message set by verifyApkHash.
                        handler.removeCallbacksAndMessages(null);
                        view.onInitFailed(message);
                    }
                }
            }
        });
    }

    /**
     * 检查启动跳转，已跳转时返回 false
     */
    private boolean checkRedirect() {
        // Tried in order: a ready model leads to view.refresh, a non-empty model path to
        // view.showMessage, and a stored token to view.clear. Every branch cancels all pending
        // handler messages, which ends the timer loop.
        if (model.isReady() && null != view) {
            view.refresh();
            handler.removeCallbacksAndMessages(null);
            return false;
        } else if (!TextUtils.isEmpty(model.getPath()) && null != view) {
            view.showMessage(model.getPath());

            handler.removeCallbacksAndMessages(null);
            return false;
        } else if (!TextUtils.isEmpty(CommonInfo.getInstance().getToken()) && null != view) {
            view.clear();
            handler.removeCallbacksAndMessages(null);
            return false;
        }
        return true;
    }

    /**
     * The check runs only when the app_checkhash_enable resource is "1". A match is a substring
     * test against the config value, so that value can hold several accepted hashes. An empty
     * computed hash always fails.
     */
    private boolean verifyApkHash() {
        if("1".equals(activityControl.getActivity().getString(R.string.app_checkhash_enable))){
            String validHashes = AppConfig.getConfigValue("app-apk-hash");
            String apkHash = computeApkHash(activityControl.getActivity());
            if (!TextUtils.isEmpty(apkHash) && validHashes.contains(apkHash)) {
                return true;
            } else {
                message = activityControl.getActivity().getString(R.string.warn_hash_wrong);
                return false;
            }
        }else{
            return true;
        }

    }

    @Override
    public void onDestroy() {
        // Pending messages are removed before the handler is dropped, so no delayed check runs
        // after the screen is destroyed.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (null != view) {
            view = null;
        }
        if (null != activityControl) {
            activityControl = null;
        }

    }

    @Override
    public void start() {
        // The download and the 3 s first check start together. The download's retries run beside
        // the timer until one side ends startup.
        if (canStart()) {
            if (activityControl != null) {
                model.init(activityControl.getContext());
                loadAppConfig();
                handler.sendEmptyMessageDelayed(0, 3000);
            }

        }
    }

    public boolean canStart() {
        return true;
    }
}
