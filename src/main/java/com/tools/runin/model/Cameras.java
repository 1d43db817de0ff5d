/*
 * Camera run-in test built around an inflated PreviewFrameLayout and judged by its static mCapture
 * flag. beginTest may schedule the end-of-run LOOP message, inflates the preview once, opens the
 * camera through enterOtherCamera and, when the front/main switch setting is on, schedules
 * FRONT_MAIN_SWITCH at half the period. That handler records whether the first camera captured,
 * releases it, flips mSwitchToId and calls beginTest again, which saves the new id and reopens the
 * camera without scheduling another switch. endTest counts the run as a success only if the
 * capture checks pass, then releases the camera and resets the switch state.
 */
package com.tools.runin.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.tools.runin.MainActivity;
import com.tools.runin.R;
import com.tools.runin.model.factory.Components;
import com.tools.runin.model.view.PreviewFrameLayout;
import com.tools.runin.util.RuningLog;
import com.tools.runin.util.SharePreferenceUtil;

public class Cameras extends Components {

    private PreviewFrameLayout mCameraControlView;
    private int mSwitchToId = 0;
    /**
     * Read from settings on every beginTest; when true, each run tests two camera ids in turn.
     */
    private boolean mFrontMainSwitch = false;
    public static final int FRONT_MAIN_SWITCH = 1100;
    /**
     * Stays true until the single switch of a run has happened, which stops the re-entered
     * beginTest from scheduling another.
     */
    private boolean isSwitchCameraID = true;
    /**
     * Set by the switch handler when the first camera captured, and forced true in endTest when
     * switching is off.
     */
    private boolean mCameraSuccess = false;
    private boolean singleLoop;
    private Context mContext;

    public Cameras() {
        isSwitchCameraID = true;
        TestPeriod = 120;
    }

    public Cameras(Context context) {
        this.mContext = context;
        isSwitchCameraID = true;
    }

    @Override
    public int getComponentsType() {
        return 0;
    }

    @Override
    public boolean beginTest() {
        Log.i("XL", "beginTest()+");
        if (isSingleLoop()) {
            Message msg = new Message();
            msg.what = LOOP;
            msg.arg1 = R.id.front_camera;
            mComponentsHanlder.removeMessages(LOOP);
            // The period comes from MainActivity's camera setting before applyRunTestPeriod.
            // Because the old LOOP is removed first, a re-entry from the switch handler restarts
            // the full period from that moment.
            setRunTestPeriod(MainActivity.getInstance().int_cameraPeriod);
            applyRunTestPeriod();
            mComponentsHanlder.sendMessageDelayed(msg, TestPeriod * 1000);
        }
        mFrontMainSwitch = SharePreferenceUtil.getForntMainCameraTest(getContext());
        Log.i("XL", "mFrontMainSwitch=" + mFrontMainSwitch);
        if (mFrontMainSwitch) {
            Log.i("XL", "mSwitchToId=" + mSwitchToId);
            // Stores the id for this pass: 0 first, and 1 after a switch.
            SharePreferenceUtil.saveLastCameraID(getContext(), mSwitchToId);
        }
        if (mCameraControlView == null) {
            try {
                Log.i("XL", "------------------");
                mCameraControlView = (PreviewFrameLayout) ((LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cameratest, null, false);
                Log.i("XL", "----------mSwitchToId=" + mSwitchToId);
            } catch (AssertionError e) {
                // One retry of the same inflation; if it fails again the view stays null.
                try {
                    mCameraControlView = (PreviewFrameLayout) ((LayoutInflater) getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cameratest, null, false);
                } catch (AssertionError x) {
                    x.printStackTrace();
                }

            }

        }
        Log.i("XL", "mSwitchToId=" + mSwitchToId);

        try {
            // Any exception, including one caused by a null view, is swallowed here, so the run
            // continues and is judged only by the capture flag at the end.
            mCameraControlView.enterOtherCamera();
        } catch (Exception e) {

        }

        if (mFrontMainSwitch && isSwitchCameraID) {
            mCameraSwitchHandler.removeMessages(FRONT_MAIN_SWITCH);
            // The delay uses integer seconds halved, so TestPeriod 120 switches at 60000 ms and
            // 121 also switches at 60000 ms.
            mCameraSwitchHandler.sendEmptyMessageDelayed(FRONT_MAIN_SWITCH, (TestPeriod / 2) * 1000);
        }
        Log.i("XL", "beginTest()-");
        return true;
    }

    @Override
    public boolean endTest() {
        Log.i("XL", "endTest()+");
        mComponentsHanlder.removeMessages(LOOP);
        // Resetting these lets the next run start on id 0 and switch again.
        isSwitchCameraID = true;
        mSwitchToId = 0;
        // Every end counts as a run. A success also needs the capture flag, which is reset on
        // either path, so the next run is judged on its own frames.
        int testSum = super.getRunTestSum() + 1;
        super.setRunTestSum(testSum);
        if (mFrontMainSwitch) {
            mCameraSwitchHandler.removeMessages(FRONT_MAIN_SWITCH);
        } else {
            mCameraSuccess = true;
        }
        Log.i("XL", "mCameraSuccess=" + mCameraSuccess);
        if ((PreviewFrameLayout.mCapture) && (mCameraSuccess)) {
            int successCount = super.getSuccessCount() + 1;
            super.setSuccessCount(successCount);
            PreviewFrameLayout.mCapture = false;
            Log.i("XL", "success success ");
        } else {
            int failCount = super.getFailCount() + 1;
            super.setFailCount(failCount);
            PreviewFrameLayout.mCapture = false;
            Log.i("XL", "fail fail...... ");
        }
        turnOff();
        mCameraSuccess = false;
        Log.i("XL", "endTest()+");
        return false;
    }

    public void destoryDrawingCache() {
        if (mCameraControlView != null) {
            // Dropping the reference makes the next beginTest inflate a fresh preview.
            mCameraControlView = null;
        }
    }

    @Override
    public boolean turnOn() {
        return false;
    }

    @Override
    public boolean turnOff() {
        if (mCameraControlView != null)
            mCameraControlView.realeaseCamera();
        return false;
    }

    @Override
    public View getSectionView() {
        return null;
    }

    @Override
    public View getTotalView() {
        RuningLog.Logv("MainRunActivity", "getTotalView(");
        return mCameraControlView;
    }

    @Override
    public boolean isSingleLoop() {
        return singleLoop;
    }

    @Override
    public void setSingleLoop(boolean singleLoop) {
        this.singleLoop = singleLoop;
    }

    private final Handler mCameraSwitchHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.i("XL", "msg.what = " + msg.what);
            // A capture seen on the first camera marks success, and the flag is cleared so that
            // endTest sees the second camera's own frames. The camera is released before the id
            // changes and beginTest reopens it.
            if (msg.what == FRONT_MAIN_SWITCH) {
                Log.i("XL", "FRONT_MAIN_SWITCH+");
                if (PreviewFrameLayout.mCapture) {
                    mCameraSuccess = true;
                }
                PreviewFrameLayout.mCapture = false;
                Log.i("XL", "mCameraSuccess=" + mCameraSuccess);
                if (mCameraControlView != null) {
                    mCameraControlView.realeaseCamera();
                }
                isSwitchCameraID = false;
                Log.i("XL", "mSwitchToId=" + mSwitchToId);
                // Toggles between 0 and 1; any nonzero id goes to 0.
                mSwitchToId = mSwitchToId != 0 ? 0 : 1;
                Log.i("XL", "mSwitchToId=" + mSwitchToId);
                beginTest();
                Log.i("XL", "FRONT_MAIN_SWITCH-");
            }
        }
    };
}
