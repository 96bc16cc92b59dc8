// 代替人脸检测 SDK 的检测引擎（原为本地库）的简单实现，只看像素：
// 在 NV21 的亮度平面（前 width*height 字节）上，亮度与画面边框均值相差超过 STEP 的像素，
// 其外接矩形够大时就算一张人脸；纯色画面没有人脸。
package com.arcsoft.facedetection;

import android.graphics.Rect;

import java.util.List;

public class AFD_FSDKEngine {
    public static final int CP_PAF_NV21 = 2050;
    // 检测方向选项，这里不区分方向
    public static final int AFD_OPF_0_HIGHER_EXT = 5;

    // 与边框均值相差超过此值的像素算作前景
    static final int STEP = 40;
    // 人脸框最小边长和最少前景像素数
    static final int MIN_SIDE = 8;
    static final int MIN_PIXELS = 36;

    /**
     * The appid and key are ignored and MOK always comes back, unlike the real engine, which
     * checks them.
     */
    public AFD_FSDKError AFD_FSDK_InitialFaceEngine(String appid, String key, int orient, int scale, int maxFaces) {
        return new AFD_FSDKError(AFD_FSDKError.MOK);
    }

    public AFD_FSDKError AFD_FSDK_GetVersion(AFD_FSDKVersion version) {
        return new AFD_FSDKError(AFD_FSDKError.MOK);
    }

    public AFD_FSDKError AFD_FSDK_UninitialFaceEngine() {
        return new AFD_FSDKError(AFD_FSDKError.MOK);
    }

    /**
     * 检测一张图：找到人脸时往 list 里加一个 AFD_FSDKFace。
     */
    public AFD_FSDKError AFD_FSDK_StillImageFaceDetection(byte[] data, int width, int height, int format, List<AFD_FSDKFace> list) {
        if (data == null || list == null || width < 3 || height < 3 || data.length < width * height) {
            return new AFD_FSDKError(AFD_FSDKError.MERR_INVALID_PARAM);
        }
        // 边框一圈像素的平均亮度
        long sum = 0;
        int n = 0;
        for (int x = 0; x < width; x++) {
            sum += (data[x] & 0xFF) + (data[(height - 1) * width + x] & 0xFF);
            n += 2;
        }
        for (int y = 1; y < height - 1; y++) {
            sum += (data[y * width] & 0xFF) + (data[y * width + width - 1] & 0xFF);
            n += 2;
        }
        int border = (int) (sum / n);

        int left = width, top = height, right = -1, bottom = -1, count = 0;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                if (Math.abs((data[row + x] & 0xFF) - border) > STEP) {
                    count++;
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                }
            }
        }
        if (count >= MIN_PIXELS && right - left + 1 >= MIN_SIDE && bottom - top + 1 >= MIN_SIDE) {
            list.add(new AFD_FSDKFace(new Rect(left, top, right + 1, bottom + 1), 0));
        }
        return new AFD_FSDKError(AFD_FSDKError.MOK);
    }
}
