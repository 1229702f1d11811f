/*
 * Checks a server for a newer app version, prompts the user with a dialog, and downloads and opens
 * the new APK. requestUpdate fetches an UpdateBean. Without a caller callback it goes on to
 * promptUpdate, which shows a dialog with this object as both click and dismiss listener. Clicking
 * update starts an okdownload task whose listener drives an optional progress dialog and opens the
 * file when done. The busy flag is shared by the check, the dialog and the download, and detach
 * nulls pageControl, which the callbacks test before touching the UI.
 */
package com.quaralia.app.nav;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.api.PlatformApi;
import com.quaralia.app.bean.UpdateBean;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.common.AppInfo;
import com.quaralia.core.util.common.AppInfoUtils;
import com.quaralia.core.util.common.DateUtil;
import com.quaralia.core.util.file.FileUtil;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.dialog.AlertDialogHelper;
import com.quaralia.ui.widget.dialog.progress.DownloadProgressDialog;
import com.quaralia.ui.widget.toast.ToastUtil;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.JsonObject;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend.Listener4SpeedModel;

import okhttp3.ResponseBody;

import retrofit2.Call;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 新版本更新
 */
public class UpdateManager implements DialogInterface.OnDismissListener, DialogInterface.OnClickListener {
    /**
     * Installed version name, read once at construction and compared as a string with the server's
     * versionname.
     */
    private String currentVersion;
    private UpdateBean updateBean;
    private PageControl pageControl;

    /**
     * True while a check request, the update dialog or a download is in progress; requestUpdate
     * and promptUpdate do nothing while it is set.
     */
    private boolean busy = false;
    /**
     * Set by the update button so onDismiss can tell an update choice from a plain dismissal; it
     * is reset on every dismiss.
     */
    private boolean updateChosen = false;


    /**
     * When true and pageControl is present, the prompt appears even if the user already dismissed
     * it today.
     */
    private boolean forceShow;
    private boolean showNoUpdateTip = true;
    /**
     * Read at click time to create the progress dialog and during the download to drive it; the
     * dialog is built once and reused for later clicks.
     */
    private boolean showProgress = false;

    private DownloadProgressDialog progressDialog;

    public UpdateManager(PageControl pageControl) {
        this.pageControl = pageControl;
        currentVersion = AppInfoUtils.getVersionName(pageControl.getContext());
    }

    /**
     * 检查更新，内置一个接口，然后根据相应状态进行提示
     */
    public void checkUpdate() {
        requestUpdate(null);
    }

    public void requestUpdate(final ResponseCallback<UpdateBean> callback) {
        // A detached manager, or one that is already busy, ignores the call, so repeated taps do
        // not send parallel requests.
        if (pageControl == null || busy) {
            return;
        }
        Call<ResponseBody> update = PlatformApi.checkUpdate();
        // A null call is reported only when a callback exists, as failure code -1 with no message
        // or extra data.
        if (update == null && callback != null) {
            callback.onFailure(-1, null, null);
            return;
        }
        busy = true;
        new SimpleRequest(pageControl.getContext(), update, new ResponseCallback<UpdateBean>() {
            @Override
            public void onFailure(int errorCode, @Nullable String message, @Nullable JsonObject ext) {
                busy = false;
                if (callback != null) {
                    callback.onFailure(errorCode, message, ext);
                } else if (pageControl != null) {
                    pageControl.toast(message);
                }
            }

            @Override
            public void onSuccess(UpdateBean t) {
                // The bean is stored before busy is cleared, so promptUpdate, which needs busy to
                // be false, sees the new data.
                setUpdateBean(t);
                busy = false;
                // A caller callback takes over the result. Only the built-in check prompts, and
                // only while its activity is not finishing.
                if (callback != null) {
                    callback.onSuccess(t);
                } else if (pageControl != null && pageControl.getActivity() != null && !pageControl.getActivity().isFinishing()) {
                    promptUpdate();
                }
            }
        }).call();
    }

    /**
     * 是否有新版本
     */
    public boolean hasNewVersion() {
        // Any non-empty server version name that differs from the installed one counts as new. For
        // example, installed 1.2.0 and server 1.3.0 gives true, while an equal or empty server
        // name gives false. The versions are not ordered, only compared for equality.
        return updateBean != null && !TextUtils.isEmpty(updateBean.versionname) && !TextUtils.equals(currentVersion, updateBean.versionname);
    }

    /**
     * 是否在检查更新中，如果忙，则不执行操作
     */
    public boolean isBusy() {
        return busy;
    }

    /**
     * 解除control绑定
     */
    public void detach() {
        // Later callbacks see null and skip their UI work.
        if (pageControl != null) {
            pageControl = null;
        }
    }

    /**
     * 强制显示更新提示。当有新版本更新时，当日的隔日询问会在此时失效
     */
    public void setForceShow(boolean forceShow) {
        this.forceShow = forceShow;
    }

    /**
     * 显示下载进度窗
     */
    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * 无需更新时显示无需要提示
     *
     * @param showNoUpdateTip true-显示，false-不显示
     */
    public void setShowNoUpdateTip(boolean showNoUpdateTip) {
        this.showNoUpdateTip = showNoUpdateTip;
    }

    public void setUpdateBean(UpdateBean updateBean) {
        this.updateBean = updateBean;
    }

    /**
     * 提示更新
     */
    public void promptUpdate() {
        // UpdateCancel holds the yyyyMMdd day of the last plain dismissal; when it equals today's
        // string, the prompt stays hidden unless forceShow is set.
        if (hasNewVersion()) {
            // 强制显示或当日未关闭过提示，且当前页面位于前台时才弹出
            if ((pageControl != null && forceShow || !AppConfig.getConfigValue("UpdateCancel").equals(DateUtil.format(new Date(), "yyyyMMdd")))
                    && AppContext.getInstance().getCurrentActivity() == pageControl.getActivity() && !busy) {
                // busy stays true until onDismiss, so a second promptUpdate while the dialog is
                // open does nothing. The boolean argument is false only when must equals 1.
                busy = true;
                AlertDialogHelper.showImageDialog(pageControl.getContext(), R.mipmap.img_update_pic, pageControl.getContext().getString(R.string.about_hasnew) + ":V" + updateBean.versionname, updateBean.message, updateBean.must != 1, pageControl.getContext().getString(R.string.update_now), this, this);
            }
        } else {
            // With no new version, busy is released and the user is told there is no update unless
            // setShowNoUpdateTip(false) was called.
            busy = false;
            if (pageControl != null && showNoUpdateTip) {
                pageControl.toast(pageControl.getContext().getString(R.string.about_noupdate));
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismissing without pressing update stores today's date, which keeps promptUpdate silent
        // for the rest of the day.
        if (!updateChosen) {
            AppConfig.setConfigValue("UpdateCancel", DateUtil.format(new Date(), "yyyyMMdd"));
        }
        updateChosen = false;
        busy = false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The choice is marked before any early return, so the following dismiss records no
        // cancellation even if the download cannot start.
        updateChosen = true;
        if (pageControl != null && TextUtils.isEmpty(updateBean.url)) {
            ToastUtil.show(pageControl.getContext(), pageControl.getContext().getString(R.string.download_error));
            return;
        }
        if (pageControl != null && progressDialog == null && showProgress) {
            progressDialog = new DownloadProgressDialog(pageControl.getContext());
            progressDialog.setIcon(R.mipmap.img_refresh_pic);
            progressDialog.setMessage(pageControl.getContext().getString(R.string.update_downloading));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }

        //创建下载任务
        String path = AppInfo.getDownloadPath() + updateBean.versionname + ".apk";
        File apk = new File(path);
        // The file must be named exactly versionname plus .apk. If versionname contained a path
        // separator, getName would differ and the download is refused; for example, a/1.0 gives
        // 1.0.apk instead of a/1.0.apk.
        if (!apk.getName().equals(updateBean.versionname + ".apk")) {
            if (pageControl != null) {
                ToastUtil.show(pageControl.getContext(), pageControl.getContext().getString(R.string.download_error));
            }
            return;
        }
        // A stale file with the same name is removed, so the download writes a fresh copy.
        if (apk.exists()) {
            apk.delete();
        }
        DownloadTask.Builder builder = new DownloadTask.Builder(updateBean.url, apk);
        // Progress callbacks come at most about every 150 ms over one connection, and an earlier
        // completed record does not let the task skip downloading.
        builder.setMinIntervalMillisCallbackProcess(150);
        builder.setConnectionCount(1);
        builder.setPassIfAlreadyCompleted(false);
        final DownloadTask task = builder.build();
        // Any earlier run with this task id is cancelled and its breakpoint data dropped, so the
        // download starts from zero instead of resuming.
        OkDownload.with().downloadDispatcher().cancel(task.getId());
        OkDownload.with().breakpointStore().remove(task.getId());
        task.enqueue(new DownloadListener4WithSpeed() {
            // Total length from infoReady; -1 means the length is unknown.
            private long totalBytes;

            @Override
            public void taskStart(@NonNull DownloadTask task) {
                // busy is held for the whole download, so no new check or prompt starts.
                busy = true;
                if (showProgress) {
                    if (progressDialog != null) {
                        progressDialog.show();
                        progressDialog.startProgress();
                        progressDialog.setProgress(0, 0);
                    }
                }
            }

            @Override
            public void blockEnd(@NonNull DownloadTask task, int blockIndex, com.liulishuo.okdownload.core.breakpoint.BlockInfo cause, @NonNull SpeedCalculator info) {
            }

            @Override
            public void progressBlock(@NonNull DownloadTask task, int blockIndex, long contentLength, @NonNull SpeedCalculator info) {
            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, @NonNull SpeedCalculator taskSpeed) {
                if (showProgress) {
                    if (progressDialog != null) {
                        // An unknown length makes the dialog indeterminate. Otherwise the fraction
                        // is scaled to the dialog's max; for example, 512 of 2048 bytes with a max
                        // of 100 gives 25.
                        if (totalBytes == -1) {
                            progressDialog.setIndeterminate(true);
                        } else {
                            float vv = (float) currentOffset / totalBytes;
                            progressDialog.setProgress((int) (vv * progressDialog.getMax()), totalBytes);
                        }
                    }
                }
            }

            @Override
            public void connectEnd(@NonNull DownloadTask task, int responseCode, int requestCount, @NonNull Map<String, List<String>> responseHeaderFields) {

            }

            @Override
            public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> responseHeaderFields) {
            }

            @Override
            public void infoReady(@NonNull DownloadTask task, @NonNull com.liulishuo.okdownload.core.breakpoint.BreakpointInfo blockInfo, boolean fromBreakpoint, @NonNull Listener4SpeedModel taskSpeed) {
                // Records the length that progress uses to scale the bar.
                totalBytes = blockInfo.getTotalLength();
            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull SpeedCalculator taskSpeed) {
                task.setTag(null);
                // busy is released whatever the end cause.
                busy = false;
                // Only a completed download is opened. Any other cause dismisses the dialog and
                // shows the file name followed by the error text.
                if (pageControl != null && cause == EndCause.COMPLETED) {
                    if (progressDialog != null && progressDialog.isShowing() && pageControl.getActivity() != null && !pageControl.getActivity().isFinishing()) {
                        progressDialog.dismiss();
                    }
                    // Without a context the file is not opened.
                    if (pageControl.getContext() == null) {
                        return;
                    }
                    FileUtil.openFile(pageControl.getActivity(), task.getFile(), false);
                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (pageControl != null) {
                        ToastUtil.show(pageControl.getContext(), task.getFilename() + pageControl.getContext().getString(R.string.download_error));
                    }
                }
            }
        });

    }
}
