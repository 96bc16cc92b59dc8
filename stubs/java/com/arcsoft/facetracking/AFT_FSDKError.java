// 代替人脸跟踪 SDK 的错误码类（原为本地库）：只带回一个错误码。
package com.arcsoft.facetracking;

public class AFT_FSDKError {
    public static final int MOK = 0;

    private final int code;

    public AFT_FSDKError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
