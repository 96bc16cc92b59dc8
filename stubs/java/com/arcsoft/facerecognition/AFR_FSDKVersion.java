// 代替人脸识别 SDK 的版本类（原为本地库）。
package com.arcsoft.facerecognition;

public class AFR_FSDKVersion {
    @Override
    public String toString() {
        return "AFR stand-in 1.0";
    }
}
