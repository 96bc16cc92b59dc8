// 代替 android_extend 库的 GL 预览视图：这里是一个透明的普通 View，盖在预览上，
// 用 Canvas 画出 getGLES2Render().draw_rect() 交来的最近一组框（按帧尺寸缩放到视图）。
package com.guo.android_extend.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class CameraGLSurfaceView extends View {
    private final GLES2Render mRender = new GLES2Render();
    private final Paint mPaint = new Paint();
    private boolean mMirror;
    private int mRotate;
    private volatile int mFrameWidth;
    private volatile int mFrameHeight;

    public CameraGLSurfaceView(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public GLES2Render getGLES2Render() {
        return mRender;
    }

    // CameraSurfaceView 调用：镜像、旋转角度
    void setRenderConfig(boolean mirror, int rotate) {
        mMirror = mirror;
        mRotate = rotate;
    }

    // CameraSurfaceView 每帧调用：记下帧尺寸，画框时按它缩放
    void requestRender(CameraFrameData frame) {
        mFrameWidth = frame.getWidth();
        mFrameHeight = frame.getHeight();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect[] rects;
        int color, thickness;
        synchronized (mRender) {
            rects = mRender.mRects;
            color = mRender.mColor;
            thickness = mRender.mThickness;
        }
        if (rects == null || rects.length == 0) {
            return;
        }
        boolean swap = mRotate == 90 || mRotate == 270;
        int fw = swap ? mFrameHeight : mFrameWidth;
        int fh = swap ? mFrameWidth : mFrameHeight;
        float sx = fw > 0 ? (float) getWidth() / fw : 1f;
        float sy = fh > 0 ? (float) getHeight() / fh : 1f;
        mPaint.setColor(color);
        mPaint.setStrokeWidth(thickness);
        for (Rect r : rects) {
            if (r == null) {
                continue;
            }
            float left = r.left * sx, right = r.right * sx;
            if (mMirror) {
                left = getWidth() - r.right * sx;
                right = getWidth() - r.left * sx;
            }
            canvas.drawRect(left, r.top * sy, right, r.bottom * sy, mPaint);
        }
    }

    /**
     * 画框的渲染器：记下最近一组框、颜色和线宽，并让视图重画。
     */
    public class GLES2Render {
        Rect[] mRects;
        int mColor;
        int mThickness;

        public void draw_rect(Rect[] rects, int color, int thickness) {
            synchronized (this) {
                mRects = rects == null ? null : rects.clone();
                mColor = color;
                mThickness = thickness;
            }
            postInvalidate();
        }

        public Rect[] getRects() {
            synchronized (this) {
                return mRects == null ? new Rect[0] : mRects.clone();
            }
        }
    }
}
