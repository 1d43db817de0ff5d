package com.tools.runin.model.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.tools.runin.model.camera.CameraHardwareException;
import com.tools.runin.util.Const;
import com.tools.runin.util.SharePreferenceUtil;

import java.io.IOException;

/**
 * Root of R.layout.cameratest. It holds a SurfaceView for the camera preview, opens the camera
 * whose id SharePreferenceUtil.getLastCameraID gives and shows its preview.
 */
public class PreviewFrameLayout extends FrameLayout implements SurfaceHolder.Callback {
	private static final String TAG = "PreviewFrameLayout";

	/**
	 * Set when a preview frame arrives. Cameras reads it to judge a run and clears it at the
	 * front/main switch and at the end of each run.
	 */
	public static boolean mCapture = false;

	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private Camera mCamera;

	public PreviewFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSurfaceView = new SurfaceView(context);
		addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mSurfaceView.getHolder().addCallback(this);
	}

	/**
	 * Opens the camera and starts its preview. When the surface does not exist yet, the preview
	 * starts without a display, and surfaceCreated attaches it later.
	 */
	public void enterOtherCamera() throws CameraHardwareException {
		int cameraId = SharePreferenceUtil.getLastCameraID(getContext());
		Log.i(TAG, "enterOtherCamera() cameraId=" + cameraId);
		try {
			mCamera = Camera.open(cameraId);
		} catch (RuntimeException e) {
			Log.e(TAG, "open camera fail " + e);
			throw new CameraHardwareException(e);
		}
		mCamera.setDisplayOrientation(SharePreferenceUtil.getConfigINTValues(getContext(),
				Const.CAMERA_ORINTATION));
		mCamera.setPreviewCallback(mPreviewCallback);
		if (mSurfaceHolder != null) {
			try {
				mCamera.setPreviewDisplay(mSurfaceHolder);
			} catch (IOException e) {
				Log.e(TAG, "setPreviewDisplay fail " + e);
			}
		}
		mCamera.startPreview();
	}

	/**
	 * Stops the preview and releases the camera; does nothing when no camera is open.
	 */
	public void realeaseCamera() {
		Log.i(TAG, "realeaseCamera()");
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			mCapture = true;
		}
	};

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		if (mCamera != null) {
			try {
				mCamera.setPreviewDisplay(holder);
			} catch (IOException e) {
				Log.e(TAG, "setPreviewDisplay fail " + e);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceHolder = null;
	}
}
