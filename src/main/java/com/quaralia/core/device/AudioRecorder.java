/*
 * Records microphone audio as mono 8 kHz AMR-NB through one shared instance obtained from
 * getInstance. start() builds a fresh MediaRecorder that writes to getFilePath(), and it schedules
 * an automatic stop() after maxDuration seconds through the handler. stop() and reset() cancel
 * that message and release the recorder. stop() keeps the file only if at least minDuration
 * seconds have passed, and it stores the whole-second length for getDuration(). reset() always
 * deletes the current file and clears the name.
 */
package com.quaralia.core.device;

import android.annotation.SuppressLint;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.AppInfo;
import com.quaralia.core.util.file.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * 语音录制
 */

public class AudioRecorder {

	private static AudioRecorder instance;

	private MediaRecorder recorder = null;

	/**
	 * 保存路径
	 */
	private String saveDir;

	/**
	 * 标志录音是否开始
	 */
	private boolean recording = false;
	/**
	 * 最大录制时间
	 */
	private int maxDuration = 300;
	private int minDuration = 1;
	/**
	 * Wall-clock milliseconds of the last start(). It stays zero until then, and stop() treats
	 * zero as never started; getFilePath() uses it as the default file name.
	 */
	private long startTime;
	/**
	 * 用户录音的文件名
	 */
	private String fileName;
	/**
	 * 录音时长
	 */
	private int lastDuration;

	/**
	 * Handler() binds to the Looper of the thread that builds the singleton, so the first
	 * getInstance() call must come from a thread with a Looper. Any message it receives ends the
	 * recording through stop().
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AudioRecorder.this.stop();
		}
	};

	/**
	 * 防止被外部实例化
	 */
	private AudioRecorder() {
		saveDir = AppInfo.getStoragePath();
	}

	/**
	 * 单例模式
	 * @return AudioRecorder对象
	 */
	public static synchronized AudioRecorder getInstance() {
		if (instance == null) {
			synchronized (AppConfig.class) {
				if (instance == null) {
					instance = new AudioRecorder();
				}
			}
		}
		return instance;
	}

	/**
	 * 重置
	 */
	public void reset() {
		if(handler!=null) {
			handler.removeMessages(0);
		}
		recording = false;
		// The file is deleted before fileName is cleared, so the file removed is the one the
		// current name points to.
		FileUtil.deleteFile(new File(getFilePath()));
		fileName = "";
		if (recorder != null) {
			// MediaRecorder.stop() throws RuntimeException when nothing valid was recorded;
			// catching it lets reset() and release() still run.
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			recorder.reset();
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * 获取音频数据时长
	 * @return 秒
	 */
	public int getDuration() {
		return lastDuration;
	}

	/**
	 * 获取音频文件路径
	 * @return 文件路径
	 */
	public String getFilePath() {
		FileUtil.createDirs(saveDir);
		String actualFileName = "";
		// Example: with no name set and startTime 12345, the file is saveDir plus "12345.amr".
		if (TextUtils.isEmpty(fileName)) {
			actualFileName = String.valueOf(startTime);
		} else {
			actualFileName = fileName;
		}
		if (!actualFileName.endsWith(".amr")) {
			actualFileName += ".amr";
		}
		// The separator is appended to the field itself, so later calls see the directory already
		// ending in a slash.
		if (!saveDir.endsWith("/")) {
			saveDir += "/";
		}
		return saveDir + actualFileName;
	}

	/**
	 * 设置音频数据保存的目录位置
	 * @param dir 目录
	 */
	public void setSaveDir(String dir) {
		this.saveDir = dir;
	}

	public void setMaxDuration(int second) {
		this.maxDuration = second;
	}

	public void setMinDuration(int second) {
		this.minDuration = second;
	}

	public void setFileName(String name) {
		this.fileName = name;
	}

	/**
	 * 开始录音
	 */
	public void start() {
		recording = true;
		// This is set before getFilePath() below so that the default file name comes from this
		// start and stop() resolves the same path.
		startTime = System.currentTimeMillis();
		if (recorder != null) {
			recorder.reset();
			recorder.release();
		}
		recorder = new MediaRecorder();
		// MediaRecorder needs the audio source before the output format, and the output format
		// before the encoder, all before prepare(); another order makes it throw
		// IllegalStateException.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioSamplingRate(8000);
		recorder.setAudioChannels(1);
		recorder.setOutputFile(getFilePath());
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		try {
			recorder.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			// Cleans up before rethrowing, so the singleton is left not recording and holding no
			// recorder.
			recorder.release();
			recorder = null;
			recording = false;
			throw new IllegalStateException(e);
		}
		recorder.start();
		// 到达最大的录音时间后，直接保存当前录音
		handler.sendEmptyMessageDelayed(0, maxDuration * 1000);
	}

	/**
	 * 结束录音
	 *
	 * @return 0：未保存录音(未在录音或时长不足) 1：保存录音成功
	 */
	public int stop() {
		if(handler!=null){
			handler.removeMessages(0);
		}
		String filePath = getFilePath();

		int result = 1;
		// Example with minDuration 1: stopping 800 ms after start fails the 1000 ms check, so the
		// file is deleted and 0 is returned. Stopping at 2900 ms keeps the file with lastDuration
		// 2.
		long time = System.currentTimeMillis();
		// Saves only while recording and after at least minDuration seconds; otherwise 0 is
		// returned, and a recording that was too short has its file deleted.
		if (recording && (time - startTime >= minDuration * 1000) && startTime != 0 && recorder != null) {
			recorder.stop();
			// Integer division truncates to whole seconds.
			lastDuration = (int) ((time - startTime) / 1000);
		} else {
			if (recording) {
				FileUtil.deleteFile(new File(filePath));
				lastDuration = 0;
			}
			result = 0;
		}
		recording = false;

		if (recorder != null) {
			recorder.reset();
			recorder.release();
			recorder = null;
		}

		return result;
	}

}
