/*
 * Shows the state of one file download and lets the user start, pause or open it. onCreate sets
 * the layout, registers for EventBus messages and sets up the views before it creates and starts
 * DownloadPresenter, which gets this activity as its listener and reports the file name and size
 * through onResult. Progress also arrives as event code 4101 messages. These are matched against
 * this screen's url extra and turned into calls to onBegin, onProgress, onFailure or onSuccess.
 * onDestroy unregisters from the event bus before the presenter is released.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.quaralia.app.contract.DownloadListener2;
import com.quaralia.app.contract.PlaybackView;
import com.quaralia.app.presenter.DownloadPresenter;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.common.ConfigUtil;
import com.quaralia.core.util.file.FileUtil;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.NbImageView;
import com.quaralia.workplatform.wssb.ykb.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadActivity extends FrmBaseActivity implements DownloadListener2{
    private PlaybackView downloader;

    @BindView(R.id.iv_download_filetype)
    ImageView ivFileType;
    @BindView(R.id.tv_download_filename)
    TextView tvFileName;
    @BindView(R.id.tv_download_filesize)
    TextView tvFileSize;
    @BindView(R.id.tv_download_status)
    TextView tvDownloadStatus;
    @BindView(R.id.tv_download_percent)
    TextView tvDownloadPercent;
    @BindView(R.id.pb_download_progress)
    ProgressBar pb;
    @BindView(R.id.niv_download_stop)
    NbImageView nivStop;
    @BindView(R.id.ntv_download_open)
    Button ntvOpen;
    @BindView(R.id.ntv_download_start)
    Button ntvStart;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_download_activity);
        EventBus.getDefault().register(this);
        initView();
        downloader = new DownloadPresenter(pageControl, this);
        downloader.start();
    }

    /**
     * Every option travels as an intent extra, and the url extra is also the key that incoming
     * download events are matched against.
     */
    public static void go(Context context, String url, String filename, String type, boolean reDownloaded, boolean openAfterComplete, boolean defaultStart){
        Intent intent = new Intent(context, DownloadActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("filename", filename);
        intent.putExtra("type", type);
        intent.putExtra("reDownloaded", reDownloaded);
        intent.putExtra("openAfterComplete", openAfterComplete);
        intent.putExtra("defaultStart", defaultStart);
        context.startActivity(intent);
    }

    @Override
    public void onProgress(long soFarBytes, long totalBytes, String speed){
        // Float division avoids integer truncation to zero: with 512 of 1024 bytes and a maximum
        // of 100, the bar is set to 50. The caller must pass a non-zero total.
        pb.setProgress((int)((float)soFarBytes / (float)totalBytes * (float)pb.getMax()));
        tvFileSize.setText(FileUtil.formatFileSize(totalBytes));
        // The same byte pair also fills the start button's label through the download_continue
        // format.
        String percentStr = "(" + FileUtil.formatFileSize(soFarBytes) + "/" + FileUtil.formatFileSize(totalBytes) + ")";
        tvDownloadPercent.setText(percentStr);
        ntvStart.setText(String.format(getString(R.string.download_continue), percentStr));
    }

    @Override
    public void onBegin(){
        tvDownloadStatus.setText(getString(R.string.download_downloading));
        pb.setVisibility(View.VISIBLE);
        nivStop.setVisibility(View.VISIBLE);
        ntvOpen.setVisibility(View.GONE);
        ntvStart.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess(){
        // On success the status texts are cleared, the bar and stop control are hidden, and only
        // the start button stays visible.
        tvDownloadStatus.setText("");
        tvDownloadPercent.setText("");
        pb.setVisibility(View.GONE);
        nivStop.setVisibility(View.GONE);
        ntvOpen.setVisibility(View.GONE);
        ntvStart.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailure(){
        // The bar is filled before it is hidden, and the open button becomes the only visible
        // action.
        pb.setProgress(pb.getMax());
        tvDownloadStatus.setText(getString(R.string.download_openremind));
        tvDownloadPercent.setText("");
        pb.setVisibility(View.GONE);
        nivStop.setVisibility(View.GONE);
        ntvOpen.setVisibility(View.VISIBLE);
        ntvStart.setVisibility(View.GONE);
    }

    public void initView(){
        tvDownloadStatus.setText("");
        pb.setVisibility(View.GONE);
        nivStop.setVisibility(View.GONE);
        ntvOpen.setVisibility(View.GONE);
        ntvStart.setVisibility(View.VISIBLE);
        ntvStart.setText(getString(R.string.download_start));

        // The three controls call reloadData, pause and stopPlayback on the presenter. The
        // presenter exists before any tap can arrive, because onCreate creates it right after
        // initView.
        ntvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                downloader.reloadData();
            }
        });

        nivStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                downloader.pause();
            }
        });

        ntvOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                downloader.stopPlayback();
            }
        });

    }

    @Override
    public void onResult(String filename, String fileSize){
        if (TextUtils.isEmpty(filename))
        {
            setTitle(getString(R.string.download_title));
            tvFileName.setText(getString(R.string.unknown));
        }
        else
        {
            setTitle(filename);
            tvFileName.setText(filename);
        }

        if (!TextUtils.isEmpty(fileSize))
        {
            tvFileSize.setText(fileSize);
        }

        // A zero resource id, which includes the case of an empty name, falls back to the default
        // image.
        int type = FileUtil.getFileIcon(this, filename);
        if (type == 0)
        {
            type = R.drawable.img_default;
        }
        ivFileType.setImageResource(type);

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Unregistering first stops event callbacks from touching the views while the presenter's
        // init runs.
        EventBus.getDefault().unregister(this);
        downloader.init();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent event){
        if (4101 == event.code)
        {
            Object objUrl = event.data.get("url");
            // Events for other downloads are ignored by comparing their url with the one this
            // screen was started with; a missing url is read as an empty string.
            String url = objUrl == null ? "" : event.data.get("url").toString();
            String targetUrl = getIntent().getStringExtra("url");

            if (TextUtils.equals(targetUrl, url))
            {
                // State 1 shows progress, state 3 runs onFailure, and states 0 and 2 run
                // onSuccess. A missing or unparsable state becomes -1 and is ignored.
                int state = ConfigUtil.parseInt(event.data.get("state"), -1);
                if (state == 1)
                {
                    // Byte counts are parsed as int, and a missing total becomes 1, so the
                    // progress division never divides by zero.
                    int soFarBytes = ConfigUtil.parseInt(event.data.get("sofar"), 0);
                    int totalBytes = ConfigUtil.parseInt(event.data.get("total"), 1);
                    Object objSpeed = event.data.get("speed");
                    String speed = objSpeed == null ? "" : objSpeed.toString();
                    onBegin();
                    onProgress(soFarBytes, totalBytes, speed);

                }
                else if (state == 3)
                {
                    onFailure();
                }
                else if (state == 2 || state == 0)
                {
                    onSuccess();
                }

            }
        }
    }
}
