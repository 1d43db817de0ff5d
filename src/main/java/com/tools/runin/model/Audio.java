/*
 * Plays bundled clips on the music stream in a cycle while it steps the volume down and rotates a
 * listening type. turnOn saves the current audio mode and routing, forces normal mode with speaker
 * routing, posts UPDATE and a LOOP delayed by TestPeriod seconds, and starts a Timer. Every 5 s
 * the timer posts mListeningType to handler. handler applies the speakerphone setting for that
 * type, reapplies routing and starts a thread that runs mainRun, which picks a clip by
 * mNowCountNumber and calls playMusic. turnOff cancels the timer, drops queued ticks, stops the
 * player and restores the saved mode and routing.
 */
package com.tools.runin.model;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tools.runin.R;
import com.tools.runin.model.factory.Components;
import com.tools.runin.util.ObjectPoolFactory;
import com.tools.runin.util.RuningLog;

import java.util.Timer;
import java.util.TimerTask;

public class Audio extends Components {

    private static final String TAG = "AudioRunIn";
    private int mMaxVolume;
    private TimerTask mTask;
    private Timer mTimer;
    private AudioManager mAudioManager;
    private int mCurrentVolume;
    private int mMinVolume;
    private int mStreamType;
    private String mContent;
    private MediaPlayer mMediaPlayer;
    private int savedAudioMode;
    private int savedAudioRouting;
    private int mNowCountNumber = 6;//because mNowCountNumber is from 6 to 1
    private TextView mSectionView;


    private String mResult;
    private final int RECEIVER_TYPE = 1;
    private final int SPEAKER_TYPE = 2;
    private final int HEADSET_TYPE = 3;
    private int mListeningType;

    /**
     * musics and musicsName are parallel arrays: the same index pairs a raw resource with the name
     * shown for it.
     */
    private int[] musics = {R.raw.ring01, R.raw.ring02, R.raw.perhaps_you};

    private String[] musicsName = {"ring01", "ring02", "perhaps_you"};

    /**
     * A single space placed between each label and its value in the shown text.
     */
    private String EMPTY = " ";

    public Audio() {
        super();
        // Default test period in seconds. It is turned into milliseconds when the timed LOOP message
        // is posted.
        TestPeriod = 60;

    }

    private void init() {
        RuningLog.Logv(TAG, "init()");

        mTotalView = new TextView(mContext);
        mTitle = mContext.getString(R.string.audio_name);
        mContent = "";
        mSuccessFlag = true;
        mTotalView.setText(mTitle);
        mResult = null;

    }

    @Override
    public int getComponentsType() {
        return 0;
    }

    @Override
    public boolean beginTest() {
        init();
        turnOn();
        return false;
    }

    @Override
    public boolean endTest() {
        turnOff();
        testDataStatistics(mContext.getString(R.string.audio_test_str_pass),
                mContext.getString(R.string.audio_test_str_fail));

        return false;
    }

    @Override
    public boolean turnOn() {
        RuningLog.Logv(TAG, "turnOn()");
        mAudioManager = ObjectPoolFactory
                .newAudioManagerInstance(getContext());
        mStreamType = AudioManager.STREAM_MUSIC;
        mMaxVolume = mAudioManager.getStreamMaxVolume(mStreamType);
        mCurrentVolume = mMaxVolume;
        savedAudioMode = mAudioManager.getMode();
        savedAudioRouting = mAudioManager.getRouting(savedAudioMode);
        Log.i(TAG, "getMode 1: " + mAudioManager.getMode());
        Log.i(TAG, "getRouting 1: " + mAudioManager.getRouting(AudioManager.MODE_NORMAL));

        setAudioRouting();

        mMinVolume = 1;
        // mListeningType is also the message code the timer posts to handler, so its value (1 to
        // 3) selects the case that handleMessage runs.
        mListeningType = RECEIVER_TYPE;

        // Any pending UPDATE is removed first, so only one copy is queued.
        mComponentsHanlder.removeMessages(UPDATE);
        Message msg = new Message();
        msg.arg1 = R.id.audio;
        msg.what = UPDATE;
        mComponentsHanlder.sendMessage(msg);

        mComponentsHanlder.removeMessages(LOOP);
        Message msg1 = new Message();
        msg1.arg1 = R.id.audio;
        msg1.what = LOOP;
        applyRunTestPeriod();
        // With the default period of 60, the LOOP message is delivered after 60000 ms.
        mComponentsHanlder.sendMessageDelayed(msg1, TestPeriod * 1000);

        countDownTimer();
        return false;
    }

    /**
     * handler calls this on every tick, so speaker routing in normal mode is reapplied every 5 s,
     * not only at turnOn.
     */
    public void setAudioRouting() {
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        mAudioManager.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_SPEAKER, 0xFFFFFFFF);
    }


    @Override
    public synchronized boolean turnOff() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        // Codes 1 to 3 cover every value mListeningType can hold, so no tick stays queued.
        handler.removeMessages(HEADSET_TYPE);
        handler.removeMessages(mListeningType);
        handler.removeMessages(RECEIVER_TYPE);
        handler.removeMessages(SPEAKER_TYPE);
        stopPlayMusic();
        mMediaPlayer = null;
        // The mode and routing saved by turnOn are given back.
        if (mAudioManager != null) {
            mAudioManager.setMode(savedAudioMode);
            mAudioManager.setRouting(savedAudioMode, savedAudioRouting, 0xFFFFFFFF);
        }
        return false;
    }

    @Override
    public View getSectionView() {
        RuningLog.Logv(TAG, "getSectionView()");
        mSectionView = mTotalView;
        return mSectionView;
    }

    /**
     * The task first runs at delay 0, so the first clip starts at once. It then repeats every 5000
     * ms on the Timer's own thread and only posts to handler, so the audio switching runs on
     * handler's thread.
     */
    private void countDownTimer() {
        RuningLog.Logv(TAG, "countDownTimer()");
        mTask = new TimerTask() {

            @Override
            public void run() {
                RuningLog.Logv(TAG, "countDownTimer()");
                // Removing a pending copy first keeps at most one tick of this code queued if
                // handler falls behind.
                handler.removeMessages(mListeningType);
                handler.sendEmptyMessage(mListeningType);
            }
        };
        mTimer = new Timer();
        mTimer.schedule(mTask, 0, 5000);
    }

    /**
     * With no Looper given, handler is bound to the thread that constructs this Audio object.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            RuningLog.Logv(TAG, "handleMessage() msg.what=" + msg.what);
            RuningLog.Logv(TAG, "handleMessage() mNowCountNumber=" + mNowCountNumber);
            switch (msg.what) {
                case RECEIVER_TYPE:
                    RuningLog.Logv(TAG, "case:receiver type0");
                    mAudioManager.setMode(AudioManager.MODE_NORMAL);
                    // falls through: the speakerphone is switched on as well
                case SPEAKER_TYPE:
                    RuningLog.Logv(TAG, "case:speaker type");
                    mAudioManager.setSpeakerphoneOn(true);
                    break;
                case HEADSET_TYPE:
                    RuningLog.Logv(TAG, "case:headset type");
                    if (mAudioManager.isSpeakerphoneOn()) {
                        mAudioManager.setSpeakerphoneOn(false);
                    }
                    if (!mAudioManager.isWiredHeadsetOn()) {
                    }
                    break;
            }

            setAudioRouting();
            // A new worker thread per tick keeps player creation and preparation off handler's
            // thread.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    mainRun();
                }
            };
            thread.start();
        }

        ;
    };

    /**
     * One tick of the clip cycle. Counts 6, 5, 4, 3 and 2 play clips 0, 1, 2, 2 and 1. At count 1
     * the count resets to 6, mListeningType advances (3 wraps to 1) and clip 0 plays. playMusic
     * then drops the count to 5, so after the first pass each listening type lasts 5 ticks, or 25
     * s. The new type takes effect from the next posted tick.
     */
    private void mainRun() {

        if (mNowCountNumber == 6) {
            adjustVolume();
            playMusic(musicsName[0], musics[0]);
        } else if (mNowCountNumber == 5) {
            adjustVolume();
            playMusic(musicsName[1], musics[1]);
        } else if (mNowCountNumber == 4) {
            adjustVolume();
            playMusic(musicsName[2], musics[2]);
        } else if (mNowCountNumber == 3) {
            adjustVolume();
            playMusic(musicsName[2], musics[2]);
        } else if (mNowCountNumber == 2) {
            RuningLog.Logv(TAG, "Volume down");
            adjustVolume();
            playMusic(musicsName[1], musics[1]);
        } else if (mNowCountNumber == 1) {
            mNowCountNumber = 6;
            mListeningType++;
            if (mListeningType > HEADSET_TYPE) {
                mListeningType = RECEIVER_TYPE;
            }
            stopPlayMusic();
            adjustVolume();
            playMusic(musicsName[0], musics[0]);
        }
    }

    /**
     * Updates the shown text and replaces the player with one for musicResource. It then sets the
     * volume and steps both counters. A tick whose worker gets here after turnOff plays nothing.
     */
    private synchronized void playMusic(String musicName, int musicResource) {
        if (mTimer == null) {
            return;
        }
        String musicStr = mContext.getString(R.string.audio_str_music);
        String volumeStr = mContext.getString(R.string.audio_str_volumn);
        // Example: clip ring02 at volume 12 gives a line with the music label, a space and ring02,
        // then a line with the volume label, a space and 12.
        mContent = "\n\t" + musicStr + EMPTY + musicName + "\n\t" + volumeStr
                + EMPTY + mCurrentVolume;
        mTotalContent = mTitle + mContent + "\n";
        if (null != mResult) {
            mTotalContent = mTotalContent + mResult;
        }
        mComponentsHanlder.removeMessages(UPDATE);
        Message msg = new Message();
        msg.arg1 = R.id.audio;
        msg.what = UPDATE;
        mComponentsHanlder.sendMessage(msg);
        // The previous player is released before a new one replaces it, so only one player is held
        // at a time.
        if (mMediaPlayer != null) try {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.reset();
            }
            mMediaPlayer.release();
        } catch (Exception exception) {
            Log.e(TAG, "mMediaPlayer != null" + exception.getMessage());
        }
        // MediaPlayer.create returns a player that is already prepared, so the prepare call below
        // can throw IllegalStateException, which is only logged before start is tried.
        mMediaPlayer = MediaPlayer.create(mContext, musicResource);
        try {
            mMediaPlayer.prepare();
        } catch (IllegalStateException e) {
            RuningLog.Logv(TAG, "e.getMessage()" + e.getMessage());
        } catch (Exception e) {
            RuningLog.Logv(TAG, "e.getMessage()" + e.getMessage());
        }

        try {
            mMediaPlayer.start();
        } catch (IllegalStateException exception) {

        }
        RuningLog.Logv(TAG, "Volume up");
        // The volume is applied after the clip starts, and the value shown in the text is the same
        // mCurrentVolume.
        mAudioManager.setStreamVolume(mStreamType, mCurrentVolume, 0);
        // Each tick lowers the volume by 3, and adjustVolume wraps it before the next clip.
        // Example with a maximum of 15: 15, 12, 9, 6, 3, then 0 drops below mMinVolume 1 and
        // resets to 15.
        mCurrentVolume -= 3;
        mNowCountNumber--;
        if (mNowCountNumber <= 0) {
            mNowCountNumber = 6;
        }
    }

    /**
     * Keeps mCurrentVolume between mMinVolume and mMaxVolume. Below the range it jumps to the top,
     * so the volume cycles downward. Above the range it jumps to the bottom.
     */
    private void adjustVolume() {
        if (mCurrentVolume < mMinVolume) {
            mCurrentVolume = mMaxVolume;
        }
        if (mCurrentVolume > mMaxVolume) {
            mCurrentVolume = mMinVolume;
        }
    }

    /**
     * Any exception ends this sequence and releases the player. turnOff then drops the reference
     * either way.
     */
    private synchronized void stopPlayMusic() {
        if (mMediaPlayer != null) try {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.prepare();
            }
            mMediaPlayer.pause();
            mMediaPlayer.stop();
            mMediaPlayer.release();
        } catch (Exception exception) {
            mMediaPlayer.release();
        }
    }
}
