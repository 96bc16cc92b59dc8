// 代替人脸检测 SDK 的错误码类（原为本地库）：只带回一个错误码。
package com.arcsoft.facedetection;

public class AFD_FSDKError {
    public static final int MOK = 0;
    // 输入无效（数据为空、尺寸不对）
    public static final int MERR_INVALID_PARAM = 2;

    private final int code;

    public AFD_FSDKError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
