// 代替人脸识别 SDK 的人脸特征类（原为本地库）：特征码就是一段字节。
package com.arcsoft.facerecognition;

public class AFR_FSDKFace {
    // 16x16 网格，一格一个字节
    public static final int FEATURE_SIZE = 256;

    private byte[] mFeatureData;

    public AFR_FSDKFace() {
        mFeatureData = new byte[FEATURE_SIZE];
    }

    public AFR_FSDKFace(byte[] data) {
        mFeatureData = data == null ? new byte[0] : data.clone();
    }

    public byte[] getFeatureData() {
        return mFeatureData;
    }

    void setFeatureData(byte[] data) {
        mFeatureData = data;
    }

    @Override
    public AFR_FSDKFace clone() {
        return new AFR_FSDKFace(mFeatureData);
    }
}
