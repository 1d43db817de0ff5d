package com.tools.runin.model;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tools.runin.R;
import com.tools.runin.model.factory.Components;
import com.tools.runin.util.ObjectPoolFactory;
import com.tools.runin.util.RuningLog;
import com.tools.runin.util.SharePreferenceUtil;

import java.io.File;

/**
 * Handset microphone test. Each run records from the microphone for max_record_time seconds into
 * the sdcard_path folder, then plays the recording through the handset earpiece. Runs are not
 * counted, so MainActivity reports this item as NA.
 */
public class HandsetMicrophone extends Components {

	private static final String TAG = "HandsetMicrophone";
	private static final int PLAY_MESSAGE = 10;
	private static final String RECORD_FILE_NAME = "handset_microphone_record.3gp";

	private MediaRecorder mMediaRecorder;
	private MediaPlayer mMediaPlayer;
	private String mRecordFilePath;

	public HandsetMicrophone() {
		// Covers the default 5 s of recording and 5 s of playback.
		TestPeriod = 30;
	}

	@Override
	public int getComponentsType() {
		return 0;
	}

	@Override
	public boolean beginTest() {
		RuningLog.Logv(TAG, "beginTest()");
		mTotalView = new TextView(mContext);
		mTitle = mContext.getString(R.string.handsetmicrophone_text_on);
		mTotalContent = mTitle + "\n";

		int recordTime = SharePreferenceUtil.getConfigINTValues(mContext, "max_record_time");
		// A zero time means the key is unset, so it falls back to the parser's default of 5 s.
		recordTime = (recordTime == 0 ? 5 : recordTime);
		String recordPath = SharePreferenceUtil.getConfigValues(mContext, "sdcard_path");
		if (recordPath.equals("")) {
			recordPath = "/data/media/Download/";
		}
		File recordDir = new File(recordPath);
		recordDir.mkdirs();
		mRecordFilePath = new File(recordDir, RECORD_FILE_NAME).getPath();

		startRecord();
		mHandler.removeMessages(PLAY_MESSAGE);
		mHandler.sendEmptyMessageDelayed(PLAY_MESSAGE, recordTime * 1000);

		mComponentsHanlder.removeMessages(UPDATE);
		Message msg_add = new Message();
		msg_add.arg1 = R.id.HandsetMicrophone;
		msg_add.what = UPDATE;
		mComponentsHanlder.sendMessage(msg_add);
		if (isSingleLoop()) {
			mComponentsHanlder.removeMessages(LOOP);
			Message msg = new Message();
			msg.what = LOOP;
			msg.arg1 = R.id.HandsetMicrophone;
			applyRunTestPeriod();
			mComponentsHanlder.sendMessageDelayed(msg, TestPeriod * 1000);
		}
		return false;
	}

	@Override
	public boolean endTest() {
		RuningLog.Logv(TAG, "endTest()");
		turnOff();
		// No testDataStatistics here, so the pending LOOP is dropped directly.
		mComponentsHanlder.removeMessages(LOOP);
		return false;
	}

	@Override
	public boolean turnOn() {
		return false;
	}

	@Override
	public boolean turnOff() {
		mHandler.removeMessages(PLAY_MESSAGE);
		stopRecord();
		stopPlay();
		return false;
	}

	@Override
	public View getSectionView() {
		return mTotalView;
	}

	/**
	 * Created on the thread that constructs this object (the main thread), so playback starts
	 * there while beginTest may run on MainActivity's loop thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == PLAY_MESSAGE) {
				playRecord();
			}
		}
	};

	private synchronized void startRecord() {
		mMediaRecorder = new MediaRecorder();
		try {
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mMediaRecorder.setOutputFile(mRecordFilePath);
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			Log.i(TAG, "recording to " + mRecordFilePath);
		} catch (Exception e) {
			Log.e(TAG, "start record fail " + e);
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	private synchronized void stopRecord() {
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				// stop() throws when nothing was recorded.
				Log.e(TAG, "stop record fail " + e);
			}
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	// Plays the recording through the earpiece: voice call stream with the speakerphone off.
	private synchronized void playRecord() {
		stopRecord();
		stopPlay();
		AudioManager audioManager = ObjectPoolFactory.newAudioManagerInstance(mContext);
		audioManager.setSpeakerphoneOn(false);
		mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			mMediaPlayer.setDataSource(mRecordFilePath);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			Log.i(TAG, "playing " + mRecordFilePath);
		} catch (Exception e) {
			Log.e(TAG, "play record fail " + e);
		}
	}

	private synchronized void stopPlay() {
		if (mMediaPlayer != null) {
			try {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
			} catch (IllegalStateException e) {
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
}
