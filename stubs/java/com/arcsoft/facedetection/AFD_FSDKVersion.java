// 代替人脸检测 SDK 的版本类（原为本地库）。
package com.arcsoft.facedetection;

public class AFD_FSDKVersion {
    @Override
    public String toString() {
        return "AFD stand-in 1.0";
    }
}
