// 代替人脸跟踪 SDK 的跟踪引擎（原为本地库）的简单实现：每一帧都按检测引擎的办法
// （亮度与边框不同的区域）找人脸，不做帧间跟踪。
package com.arcsoft.facetracking;

import com.arcsoft.facedetection.AFD_FSDKEngine;
import com.arcsoft.facedetection.AFD_FSDKFace;

import java.util.ArrayList;
import java.util.List;

public class AFT_FSDKEngine {
    public static final int CP_PAF_NV21 = 2050;

    private final AFD_FSDKEngine detector = new AFD_FSDKEngine();

    /**
     * The appid and key are ignored and MOK always comes back, unlike the real engine, which
     * checks them.
     */
    public AFT_FSDKError AFT_FSDK_InitialFaceEngine(String appid, String key, int orient, int scale, int maxFaces) {
        return new AFT_FSDKError(AFT_FSDKError.MOK);
    }

    public AFT_FSDKError AFT_FSDK_GetVersion(AFT_FSDKVersion version) {
        return new AFT_FSDKError(AFT_FSDKError.MOK);
    }

    public AFT_FSDKError AFT_FSDK_UninitialFaceEngine() {
        return new AFT_FSDKError(AFT_FSDKError.MOK);
    }

    /**
     * 在一帧预览上找人脸，找到的加进 list。
     */
    public AFT_FSDKError AFT_FSDK_FaceFeatureDetect(byte[] data, int width, int height, int format, List<AFT_FSDKFace> list) {
        List<AFD_FSDKFace> found = new ArrayList<AFD_FSDKFace>();
        int code = detector.AFD_FSDK_StillImageFaceDetection(data, width, height, format, found).getCode();
        if (code == AFT_FSDKError.MOK && list != null) {
            for (AFD_FSDKFace face : found) {
                list.add(new AFT_FSDKFace(face.getRect(), face.getDegree()));
            }
        }
        return new AFT_FSDKError(code);
    }
}
