// 代替人脸识别 SDK 的错误码类（原为本地库）：只带回一个错误码。
package com.arcsoft.facerecognition;

public class AFR_FSDKError {
    public static final int MOK = 0;
    // 输入无效（数据为空、人脸框不在图内）
    public static final int MERR_INVALID_PARAM = 2;
    // 人脸框内亮度处处相同，取不到特征
    public static final int MERR_NO_FEATURE = 3;

    private final int code;

    public AFR_FSDKError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
