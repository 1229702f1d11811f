/*
 * Exposes audio recording and playback to web pages through static bridge methods. Each method
 * takes the host, the web view, the request JSON and a callback, and answers through the callback.
 * Recording goes through the shared AudioRecorder singleton: startRecord configures and starts it,
 * stopRecord reads back the file path and duration, and cancelRecord resets it. Playback shares
 * one static MediaPlayer guarded by the AudioApi class lock. That lock lets startPlay, stopPlay
 * and the completion listener, which run on different threads, see a single player at a time.
 */
package com.quaralia.ejs.api;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.webkit.WebView;

import com.quaralia.core.device.AudioRecorder;
import com.quaralia.core.device.PermissionUtil;
import com.quaralia.ejs.R;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSHost;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * audio类
 *
 */
public class AudioApi implements IBridgeImpl {
    /**
     * Name this API is registered under on the bridge.
     */
    public static String RegisterName ="audio";//注册名称
    /**
     * Player shared by startPlay, stopPlay and the completion listener. It is null when nothing is
     * loaded, and every read or write of it here happens under the AudioApi class lock.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * 开始录制音频
     *
     * @param host     context
     * @param view     webView
     * @param data
     * @param callback 回调
     */
    public static void startRecord(EJSHost host, WebView view, JSONObject data, Callback callback) {
        // 校验权限
        if (!PermissionUtil.hasPermissions(host.getBaseControl().getContext(), PermissionUtil.AUDIO_PERMISSIONS)) {
            // 请求权限
            PermissionUtil.requestPermissions2(
                    host.getBaseControl().getContext(), PermissionUtil.AUDIO_PERMISSIONS, PermissionUtil.AUDIO_REQUEST_CODE);
            // The permission prompt is only started here, and the call fails at once instead of
            // waiting for the user's answer, so the page has to call again after the user grants
            // it.
            callback.applyFail(host.getBaseControl().getContext().getString(R.string.toast_no_permission));
            return;
        }

        String folderPath = data.optString("folderPath");// 保存文件夹路径（可选）
        int maxDuration = data.optInt("maxDuration", 120); // 最大音频录制时长 (单位秒，可选），默认120秒
        int minduration = data.optInt("minduration", 1);//最小音频录制时长 (单位秒，可选），默认1秒
        String fileName = data.optString("fileName");// 音频文件名称
        AudioRecorder recorder = AudioRecorder.getInstance();

        // An absent folderPath or fileName reads as an empty string and leaves the recorder's
        // current setting unchanged.
        if (!TextUtils.isEmpty(folderPath)) recorder.setSaveDir(folderPath);
        if (!TextUtils.isEmpty(fileName)) {
            recorder.setFileName(fileName);
        }

        // minduration is checked first because maxDuration is compared against it. Values 0 and 1
        // pass but are not applied, so the recorder's minimum stays as it was.
        if (minduration < 0 || minduration > 120) {
            callback.applyFail("音频录制最短时间在1-120秒之间");
            return;
        } else if (minduration > 1) {
            recorder.setMinDuration(minduration);
        }

        // For example, minduration 5 with maxDuration 5 fails, while maxDuration 6 is applied. A
        // maxDuration of 120 or more passes without being set.
        if (maxDuration <= minduration || maxDuration < 1) {
            callback.applyFail("音频录制最长时间不能小于最短时间");
            return;
        } else if (maxDuration < 120) {
            recorder.setMaxDuration(maxDuration);
        }


        recorder.start();

        // Success only means recording has started; the file path and duration come later from
        // stopRecord.
        callback.applySuccess();

    }

    /**
     * 中断音频的录制
     *
     * @param host
     * @param view
     * @param data
     * @param callback
     */
    public static void cancelRecord(EJSHost host, WebView view, JSONObject data, Callback callback) {
        // Discards the current recording on the shared recorder without returning any file.
        AudioRecorder.getInstance().reset();
        callback.applySuccess();
    }

    /**
     * 结束音频的录制
     *
     * @param host
     * @param view
     * @param data
     * @param callback
     */
    public static void stopRecord(EJSHost host, WebView view, JSONObject data, Callback callback) {
        // Only a stop() result of 1 counts as success; any other value fails with an empty
        // message.
        int result = AudioRecorder.getInstance().stop();
        if (result == 1) {
            Map<String, Object> info = new HashMap<String, Object>();
            info.put("path", AudioRecorder.getInstance().getFilePath());
            info.put("duration", AudioRecorder.getInstance().getDuration());
            callback.applySuccess(info);
        } else {
            callback.applyFail("");
        }
    }


    /**
     * 播放录制好的音频
     *
     * @param host
     * @param view
     * @param data
     * @param callback
     */
    public static void startPlay(EJSHost host, WebView view, JSONObject data, Callback callback) {
        // An absent path becomes an empty string, which fails the exists check below.
        final String path = data.optString("path");
        // The file check and player setup run on a new thread because prepare() loads the file
        // synchronously.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                if (!file.exists()) {
                    callback.applyFail(view.getContext().getString(R.string.file_not_found));
                    return;
                }
                // The lock keeps this setup from interleaving with stopPlay or with a completion
                // listener releasing the player.
                synchronized (AudioApi.class) {
                try {
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                    }

                    // A player that is still playing is stopped, released and replaced, so a new
                    // startPlay cuts off the previous sound instead of reusing its player.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        mediaPlayer = new MediaPlayer();
                    }

                    mediaPlayer.setDataSource(file.getAbsolutePath());
                    mediaPlayer.prepare();
                    mediaPlayer.start();

                    //播放完毕释放资源
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Releases the finished player, but clears the field only if it still
                            // points to that player, so a newer player from a later startPlay is
                            // left in place.
                            synchronized (AudioApi.class) {
                                mp.release();
                                if (mediaPlayer == mp) {
                                    mediaPlayer = null;
                                }
                            }
                        }
                    });
                    callback.applySuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any failure the partly set up player is released and cleared, so the next
                    // call starts with a new one.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    callback.applyFail(e.toString());
                }
                }

            }
        }).start();
    }


    /**
     * 停止播放录制好的音频
     *
     * @param host
     * @param view
     * @param data
     * @param callback
     */
    public static void stopPlay(EJSHost host, WebView view, JSONObject data, Callback callback) {
        // Only a player that is currently playing is stopped and released; an idle player stays in
        // the field. Success is reported in both cases.
        synchronized (AudioApi.class) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        }
        callback.applySuccess();
    }
}
