/*
 * Drives the back camera used to photograph the card. The call order is openCamera, then
 * setPreviewSize and initDisplay for the preview, then setTakeIdcardA to arm a single shot, and
 * finally requestFocuse to focus and take it. Results reach the handler as messages, with the JPEG
 * bytes under "picData" on success. mPreviewing tracks the preview so that size changes know
 * whether to stop it first. closeCamera resets the flags, and openCamera calls closeCamera first,
 * so reopening releases the previous camera.
 */
package com.fenvatia.android.other;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * 拍身份证用的后置摄像头。
 * 拍照结果发给 handler：what 1 成功（Bundle 里 "picData" 为 JPEG 数据），what 3 失败。
 */
public class CameraManager {
	private static final String TAG = "CameraManager";
	private static final int MSG_PICTURE_TAKEN = 1;
	private static final int MSG_PICTURE_FAILED = 3;

	private Context mContext;
	private Handler mHandler;
	private Camera mCamera;
	/**
	 * Set by initDisplay, and cleared by stopping, closing or a taken picture.
	 */
	private boolean mPreviewing = false;
	/** 下一张拍的是身份证正面 */
	private boolean mTakeIdcardA = false;

	public CameraManager(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	/**
	 * 打开后置摄像头并设置预览界面，打不开时抛出异常。
	 */
	public void openCamera(SurfaceHolder holder) throws IOException {
		closeCamera();
		// The no-argument Camera.open opens the first back-facing camera and returns null when the
		// device has none.
		Camera camera = Camera.open();
		if (camera == null) {
			throw new IOException("no back camera");
		}
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			// Released before rethrowing so that a failed setup holds no camera; mCamera stays
			// null because closeCamera ran first.
			camera.release();
			throw e;
		} catch (RuntimeException e) {
			camera.release();
			throw e;
		}
		mCamera = camera;
		// The preview is not running yet; initDisplay must be called to start it.
		mPreviewing = false;
		setDisplayOrientation();
		Parameters parameters = mCamera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		// Auto focus is set only if it is listed. Otherwise the default mode stays, and a failing
		// autoFocus call is handled in requestFocuse.
		if (focusModes != null && focusModes.contains(Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
			mCamera.setParameters(parameters);
		}
	}

	/**
	 * 停止预览并释放摄像头，可重复调用。
	 */
	public void closeCamera() {
		if (mCamera == null) {
			return;
		}
		try {
			// A stopPreview failure is only logged, so the camera is still released.
			mCamera.stopPreview();
		} catch (RuntimeException e) {
			Log.e(TAG, "stopPreview", e);
		}
		mCamera.release();
		mCamera = null;
		mPreviewing = false;
		mTakeIdcardA = false;
	}

	/**
	 * 选最接近 width x height 的预览尺寸。
	 */
	public void setPreviewSize(int width, int height) {
		if (mCamera == null) {
			return;
		}
		Parameters parameters = mCamera.getParameters();
		List<Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes == null || sizes.isEmpty()) {
			return;
		}
		Size best = null;
		int bestDiff = Integer.MAX_VALUE;
		for (Size size : sizes) {
			// Sums the width and height gaps. For a request of 1280x720, 1280x960 scores 240 and
			// 1024x768 scores 304, so 1280x960 is chosen.
			int diff = Math.abs(size.width - width) + Math.abs(size.height - height);
			// The strict comparison keeps the earliest size in the list when two sizes tie.
			if (diff < bestDiff) {
				bestDiff = diff;
				best = size;
			}
		}
		// 预览中不能改尺寸
		if (mPreviewing) {
			mCamera.stopPreview();
			mPreviewing = false;
		}
		parameters.setPreviewSize(best.width, best.height);
		mCamera.setParameters(parameters);
	}

	/**
	 * 开始预览（已在预览则不动）。
	 */
	public void initDisplay() {
		// Calling this again while previewing, or after close, does nothing.
		if (mCamera == null || mPreviewing) {
			return;
		}
		try {
			mCamera.startPreview();
			mPreviewing = true;
		} catch (RuntimeException e) {
			Log.e(TAG, "startPreview", e);
		}
	}

	/**
	 * 设置闪光灯模式，不支持的模式忽略。
	 */
	public void setCameraFlashMode(String mode) {
		if (!isSupportFlash(mode)) {
			return;
		}
		// isSupportFlash returns false when no camera is open, so mCamera is non-null here.
		Parameters parameters = mCamera.getParameters();
		parameters.setFlashMode(mode);
		mCamera.setParameters(parameters);
	}

	public boolean isSupportFlash(String mode) {
		if (mCamera == null || mode == null) {
			return false;
		}
		List<String> modes = mCamera.getParameters().getSupportedFlashModes();
		return modes != null && modes.contains(mode);
	}

	public void setTakeIdcardA() {
		mTakeIdcardA = true;
	}

	/**
	 * 对焦；对焦完成后若要拍身份证正面就拍照。
	 */
	public void requestFocuse() {
		if (mCamera == null) {
			sendFailed();
			return;
		}
		try {
			// The success flag is ignored, so an armed shot is taken whether or not focus locked.
			mCamera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					// 对焦没成功也照样拍
					takePictureIfRequested();
				}
			});
		} catch (RuntimeException e) {
			// 不能对焦（如定焦或未预览）时直接拍
			Log.e(TAG, "autoFocus", e);
			takePictureIfRequested();
		}
	}

	private void takePictureIfRequested() {
		// When not armed, focusing only focuses and no message is sent to the handler.
		if (!mTakeIdcardA) {
			return;
		}
		// Cleared before shooting so that a later focus callback cannot take a second picture;
		// each arming yields at most one shot.
		mTakeIdcardA = false;
		if (mCamera == null) {
			sendFailed();
			return;
		}
		try {
			mCamera.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					// 拍照后预览自动停止
					mPreviewing = false;
					// After this the preview is stopped, and initDisplay must be called before the
					// next shot.
					Message msg = mHandler.obtainMessage(MSG_PICTURE_TAKEN);
					Bundle bundle = new Bundle();
					bundle.putByteArray("picData", data);
					msg.setData(bundle);
					msg.sendToTarget();
				}
			});
		} catch (RuntimeException e) {
			Log.e(TAG, "takePicture", e);
			sendFailed();
		}
	}

	private void sendFailed() {
		mHandler.sendEmptyMessage(MSG_PICTURE_FAILED);
	}

	/**
	 * 按屏幕方向旋转预览（取第一个后置摄像头的安装角度）。
	 */
	private void setDisplayOrientation() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		boolean found = false;
		// info keeps the last camera queried, so found confirms that it holds the back camera's
		// data.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				found = true;
				break;
			}
		}
		if (!found) {
			return;
		}
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int degrees = 0;
		switch (wm.getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			default:
				break;
		}
		// Example: a sensor at 90 with the screen at rotation 90 gives 0, and at rotation 0 gives
		// 90. Adding 360 keeps the result non-negative, so 0 at rotation 270 gives 90.
		mCamera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
	}
}
