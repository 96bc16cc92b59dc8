// 代替 android_extend 库的预览帧数据：一帧的尺寸、格式、数据、时间，以及 onPreview 返回的参数。
package com.guo.android_extend.widget;

public class CameraFrameData {
    private final int mWidth;
    private final int mHeight;
    private final int mFormat;
    private final byte[] mData;
    private final long mTimestamp;
    private final Object mParams;

    public CameraFrameData(int width, int height, int format, byte[] data, long timestamp, Object params) {
        mWidth = width;
        mHeight = height;
        mFormat = format;
        mData = data;
        mTimestamp = timestamp;
        mParams = params;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getFormat() {
        return mFormat;
    }

    public byte[] getData() {
        return mData;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public Object getParams() {
        return mParams;
    }
}
