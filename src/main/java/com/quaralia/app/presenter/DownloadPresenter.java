package com.quaralia.app.presenter;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.quaralia.app.contract.DownloadListener2;
import com.quaralia.app.contract.PlaybackView;
import com.quaralia.app.settings.FileDownloadParams;
import com.quaralia.core.net.AuthUtil;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.common.AppInfo;
import com.quaralia.core.util.file.FileUtil;
import com.quaralia.ejs.jsbridge.JSBridgeAuth;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.workplatform.wssb.ykb.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Download page presenter: downloads the intent's url with okdownload into the type directory
 * and reports to the page, progress and end as the 4101 events of its url. The page shows the paused state on onSuccess and the finished
 * ("open file") state on onFailure.
 */
public class DownloadPresenter implements PlaybackView {

    private PageControl control;
    private DownloadListener2 view;
    private FileDownloadParams params;
    private File file;
    private DownloadTask task;

    public DownloadPresenter(PageControl control, DownloadListener2 view) {
        this.control = control;
        this.view = view;
        params = new FileDownloadParams(control.getActivity().getIntent());
        String name = params.getDefaultValue();
        if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(params.getHint())) {
            name = Uri.parse(params.getHint()).getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            name = params.getPattern();
        }
        file = new File(AppInfo.getTypeDirectory(params.getLabel()), name.replace("/", ":"));
    }

    /**
     * Shows the file; a file already there that may not be downloaded again is shown finished,
     * otherwise the download starts at once when the caller asked for it.
     */
    @Override
    public void start() {
        view.onResult(file.getName(), file.exists() ? FileUtil.formatFileSize(file.length()) : "");
        if (file.exists() && !params.isEnabled()) {
            view.onFailure();
            if (params.isChecked()) {
                stopPlayback();
            }
        } else if (params.isVisible()) {
            reloadData();
        }
    }

    /**
     * Starts the download, or resumes a paused one from where it stopped.
     */
    @Override
    public void reloadData() {
        if (TextUtils.isEmpty(params.getHint())) {
            control.toast("url is empty");
            return;
        }
        Map<String, List<String>> headers = new HashMap<>();
        List<String> values = new ArrayList<>();
        // The session token goes only to the platform's own hosts.
        if (!JSBridgeAuth.isForeignUrl(params.getHint())) {
            values.add(AuthUtil.token());
            headers.put("Authorization", values);
        }
        task = new DownloadTask.Builder(params.getHint(), file.getParentFile())
                .setFilename(file.getName())
                .setConnectionCount(1)
                .setMinIntervalMillisCallbackProcess(150)
                .setPassIfAlreadyCompleted(!params.isEnabled())
                .setHeaderMapFields(headers)
                .build();
        task.enqueue(new DownloadListener1() {
            @Override
            public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
                if (view != null) {
                    view.onBegin();
                }
            }

            @Override
            public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
            }

            @Override
            public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {
            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                if (view != null && totalLength > 0) {
                    post(1, currentOffset, totalLength);
                }
            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {
                if (view == null) {
                    return;
                }
                if (cause == EndCause.COMPLETED) {
                    post(3, 0, 1);
                    if (params.isChecked()) {
                        stopPlayback();
                    }
                } else {
                    if (cause != EndCause.CANCELED) {
                        control.toast(control.getContext().getString(R.string.download_error));
                    }
                    post(cause == EndCause.CANCELED ? 0 : 2, 0, 1);
                }
            }
        });
    }

    /**
     * Posts the download state as the 4101 event the download screen of this url listens for
     * (0 stopped, 1 progress, 2 failed, 3 finished).
     */
    private void post(int state, long sofar, long total) {
        Map<String, Object> data = new HashMap<>();
        data.put("url", params.getHint());
        data.put("state", state);
        data.put("sofar", sofar);
        data.put("total", total);
        data.put("speed", "");
        EventBus.getDefault().post(new MessageEvent(4101, data));
    }

    @Override
    public void pause() {
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Opens the downloaded file with the app the system offers for it.
     */
    @Override
    public void stopPlayback() {
        if (control != null && file.exists()) {
            FileUtil.openFile(control.getActivity(), file);
        }
    }

    /**
     * Teardown: stops the download and lets go of the page.
     */
    @Override
    public void init() {
        pause();
        view = null;
        control = null;
    }
}
