package com.tools.runin.model;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.tools.runin.MainActivity;
import com.tools.runin.R;
import com.tools.runin.model.factory.Components;
import com.tools.runin.util.RuningLog;
import com.tools.runin.util.SharePreferenceUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Plays a test video; a player error clears the success flag.
 */
public class Video extends Components implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener{
	private static final String VIDEO_NAME = "testVideo.mp4";
	private static final String PACKAGE_PATH = "/data/data/com.tools.runin/";
	private static String sVideoPath = PACKAGE_PATH + VIDEO_NAME;
	private VideoView mVideoView;
	public Video(){
		TestPeriod = 120;
	}

	/**
	 * This constructor does not run the no-argument one, so TestPeriod is not set to 120 here.
	 */
	public Video(Context context) {
		super();
		mContext = context;
	}

	@Override
	public int getComponentsType() {
		return 0;
	}

	@Override
	public boolean beginTest() {
		mSuccessFlag = true;
		
		// In single loop mode the run is limited to the video period; the old timeout is dropped
		// first so only one LOOP is queued.
		if(this.isSingleLoop()){
			Log.i("MainActivity", "isSingleLoop");
			Message mVideoTimeOver = new Message();
			mVideoTimeOver.what = LOOP;
			mVideoTimeOver.arg1 = R.id.video;
			this.getHanlder().removeMessages(LOOP);
			this.setRunTestPeriod(MainActivity.getInstance().int_videoPeriod);
			this.applyRunTestPeriod();
			mComponentsHanlder.sendMessageDelayed(mVideoTimeOver, TestPeriod*1000);
		}
		
		RuningLog.Logv("Fly","beginTest--Video");
		mVideoView = new VideoView(this.getContext());
		// sVideoPath is static and an earlier run may have switched it to a custom file, so it is
		// reset before checking for the copied asset.
		sVideoPath = PACKAGE_PATH + VIDEO_NAME;
		File file = new File(sVideoPath);
		// copy the bundled test video out of the assets on first run
		if(!file.exists()){
			RuningLog.Logv("beginTest--Copy Video");
			byte [] buf = new byte[512];  
			BufferedOutputStream bos = null;
			BufferedInputStream bis = null;
			try {
				RuningLog.Logv("beginTest--chmod 644 Video");
				bos = new BufferedOutputStream(new FileOutputStream(file)); 
				bis = new BufferedInputStream(getContext().getAssets().open(VIDEO_NAME)); 
				int len = 0;
				while((len = bis.read(buf))!=-1){
					bos.write(buf, 0, len);
				}
				bos.flush();
				bos.close();
				bis.close();
				// Lets the media playback process, which runs outside this app, read a file in the
				// app's private directory; only this app may write it.
				String chmodCommand = "chmod 644 " + sVideoPath;  
	            try {  
	                Process chmodProcess = Runtime.getRuntime().exec(chmodCommand);  
	                chmodProcess.waitFor();  
	                chmodProcess.destroy();  
	            } catch (Exception e) {  
	            	RuningLog.Logv("beginTest--RuntimeException"+ e.getMessage());
	            }  
				
			} catch (IOException e) {
				RuningLog.Logv("beginTest--IOException"+ e.getMessage());
				// The streams are closed and a partial copy removed, so the next run copies again.
				try {
					if (bos != null) bos.close();
					if (bis != null) bis.close();
				} catch (IOException x) {
				}
				file.delete();
			}
		}

		RuningLog.Logv("turnOn--Video");
		try {
			String videoPath = SharePreferenceUtil.getVideoPath(getContext());
			File customFile = new File(videoPath);
			// A custom path is used only when it names an existing, non-empty file; otherwise the
			// copied asset plays.
			if(customFile!=null && customFile.exists() && customFile.length()>0){
				sVideoPath = videoPath;
			}
			mVideoView.setVideoPath(sVideoPath);
			mVideoView.requestFocus();
			mVideoView.bringToFront();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
			mVideoView.setLayoutParams(params);
			mVideoView.start();
			mVideoView.setOnCompletionListener(this);
			mVideoView.setOnErrorListener(this);
			return true;
		} catch (Exception e) {
			RuningLog.Logv("turnOn--Video Exception"+ e.getMessage());
			mSuccessFlag = false;
			return false;
		} 
	}

	@Override
	public boolean endTest() {
		RuningLog.Logv("MainActivity","stop Video");
		Log.i("Gary", "video_endTest");
		testDataStatistics(mContext.getString(R.string.wifi_test_str_pass),mContext.getString(R.string.wifi_test_str_fail));
		
		// Drops the pending timeout so it cannot fire after the test has ended.
		this.getHanlder().removeMessages(LOOP);
		if(mVideoView!=null){
			mVideoView.stopPlayback();
			mVideoView = null;
		}
		return true;
	}

	@Override
	public boolean turnOn() {
		// Needs the view created in beginTest; turnOff keeps it paused, and endTest sets it to null.
		mVideoView.resume();
		return false;
	}

	@Override
	public boolean turnOff() {
		if (mVideoView!=null){
			mVideoView.pause();
		}
		return false;
	}
	
	@Override
	public View getTotalView() {
		RuningLog.Logv("getTotalView--Video");
		return mVideoView;
	}

	@Override
	public View getSectionView() {
		return mVideoView;
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		RuningLog.Loge("onCompletion!!");
		mSuccessFlag = true;
	}

	@Override
	public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
		RuningLog.Loge("onError!!");
		mSuccessFlag = false;
		// Handled here: false would make the player go on to onCompletion, which sets the flag again.
		return true;
	}
	
	private boolean singleLoop;
	@Override
	public boolean isSingleLoop() {
		return singleLoop;
	}
	@Override	
	public void setSingleLoop(boolean singleLoop) {
		this.singleLoop = singleLoop;	
	}
}
