// 代替人脸跟踪 SDK 的版本类（原为本地库）。
package com.arcsoft.facetracking;

public class AFT_FSDKVersion {
    @Override
    public String toString() {
        return "AFT stand-in 1.0";
    }
}
