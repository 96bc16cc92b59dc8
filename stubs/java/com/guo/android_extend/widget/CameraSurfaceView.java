// 代替 android_extend 库的相机预览视图：surface 建好后向监听者要相机并开预览，
// 每帧交给 onPreview，把返回值包成 CameraFrameData 交给 onBeforeRender / onAfterRender，
// surface 销毁时释放相机。
package com.guo.android_extend.widget;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "CameraSurfaceView";

    public interface OnCameraListener {
        /**
         * 打开并设置好相机后返回它。
         */
        Camera setupCamera();

        void setupChanged(int format, int width, int height);

        /**
         * 返回 true 时由调用方自己开预览。
         */
        boolean startPreviewLater();

        /**
         * 每一帧预览数据，返回值放进 CameraFrameData 的 params。
         */
        Object onPreview(byte[] data, int width, int height, int format, long timestamp);

        void onBeforeRender(CameraFrameData data);

        void onAfterRender(CameraFrameData data);
    }

    private OnCameraListener mOnCameraListener;
    private CameraGLSurfaceView mGLSurfaceView;
    private boolean mAutoFocus;
    private Camera mCamera;
    private int mWidth;
    private int mHeight;
    private int mFormat;
    // 帧率调试输出
    private boolean mDebugFps;
    private long mFpsStart;
    private int mFpsCount;

    public CameraSurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnCameraListener(OnCameraListener listener) {
        mOnCameraListener = listener;
    }

    /**
     * 关联画框用的视图：autofocus 连续对焦，mirror 镜像，rotate 旋转角度。
     */
    public void setupGLSurafceView(CameraGLSurfaceView view, boolean autofocus, boolean mirror, int rotate) {
        mGLSurfaceView = view;
        mAutoFocus = autofocus;
        if (view != null) {
            view.setRenderConfig(mirror, rotate);
        }
    }

    /**
     * print 为 true 时每秒在日志里打一次帧率；show 不用（没有屏幕上的帧率显示）。
     */
    public void debug_print_fps(boolean print, boolean show) {
        mDebugFps = print;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mOnCameraListener == null) {
            return;
        }
        mCamera = mOnCameraListener.setupCamera();
        if (mCamera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            mWidth = parameters.getPreviewSize().width;
            mHeight = parameters.getPreviewSize().height;
            mFormat = parameters.getPreviewFormat();
            if (mAutoFocus) {
                List<String> modes = parameters.getSupportedFocusModes();
                if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    mCamera.setParameters(parameters);
                }
            }
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(this);
            if (!mOnCameraListener.startPreviewLater()) {
                mCamera.startPreview();
            }
        } catch (IOException e) {
            Log.e(TAG, "surfaceCreated: " + e);
        } catch (RuntimeException e) {
            Log.e(TAG, "surfaceCreated: " + e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mOnCameraListener != null) {
            mOnCameraListener.setupChanged(format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            try {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
            } catch (RuntimeException e) {
                Log.e(TAG, "surfaceDestroyed: " + e);
            }
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mOnCameraListener == null || data == null) {
            return;
        }
        if (mWidth == 0 && camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            mWidth = parameters.getPreviewSize().width;
            mHeight = parameters.getPreviewSize().height;
            mFormat = parameters.getPreviewFormat();
        }
        long timestamp = System.currentTimeMillis();
        Object params = mOnCameraListener.onPreview(data, mWidth, mHeight, mFormat, timestamp);
        CameraFrameData frame = new CameraFrameData(mWidth, mHeight, mFormat, data, timestamp, params);
        mOnCameraListener.onBeforeRender(frame);
        if (mGLSurfaceView != null) {
            mGLSurfaceView.requestRender(frame);
        }
        mOnCameraListener.onAfterRender(frame);
        if (mDebugFps) {
            mFpsCount++;
            if (timestamp - mFpsStart >= 1000) {
                Log.d(TAG, "fps = " + mFpsCount * 1000 / Math.max(1, timestamp - mFpsStart));
                mFpsStart = timestamp;
                mFpsCount = 0;
            }
        }
    }
}
