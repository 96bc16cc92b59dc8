// 代替人脸识别 SDK 的识别引擎（原为本地库）的简单实现，只看像素：
// 特征 = 人脸框（外加一圈窄边，让纯色的框也有对比）的亮度按 16x16 网格取平均，
// 去均值、归一化后存成字节；比对分 = 两个网格的相关系数（负数记 0）的 16 次方，
// 同一张图（缩放后也一样）约为 1，轮廓相近而内容不同的图压到 0.6 以下。
package com.arcsoft.facerecognition;

import android.graphics.Rect;

public class AFR_FSDKEngine {
    public static final int CP_PAF_NV21 = 2050;

    private static final int GRID = 16;

    /**
     * The appid and key are ignored and MOK always comes back, unlike the real engine, which
     * checks them.
     */
    public AFR_FSDKError AFR_FSDK_InitialEngine(String appid, String key) {
        return new AFR_FSDKError(AFR_FSDKError.MOK);
    }

    public AFR_FSDKError AFR_FSDK_GetVersion(AFR_FSDKVersion version) {
        return new AFR_FSDKError(AFR_FSDKError.MOK);
    }

    public AFR_FSDKError AFR_FSDK_UninitialEngine() {
        return new AFR_FSDKError(AFR_FSDKError.MOK);
    }

    /**
     * 从 NV21 图的人脸框里取特征，写进 face。
     */
    public AFR_FSDKError AFR_FSDK_ExtractFRFeature(byte[] data, int width, int height, int format, Rect rect, int degree, AFR_FSDKFace face) {
        if (data == null || face == null || rect == null || width <= 0 || height <= 0 || data.length < width * height) {
            return new AFR_FSDKError(AFR_FSDKError.MERR_INVALID_PARAM);
        }
        // 外加一圈窄边（框宽高的 1/16），再截到图内
        int mx = Math.max(1, rect.width() / 16);
        int my = Math.max(1, rect.height() / 16);
        int left = Math.max(0, rect.left - mx);
        int top = Math.max(0, rect.top - my);
        int right = Math.min(width, rect.right + mx);
        int bottom = Math.min(height, rect.bottom + my);
        if (right - left < 1 || bottom - top < 1 || rect.width() <= 0 || rect.height() <= 0) {
            return new AFR_FSDKError(AFR_FSDKError.MERR_INVALID_PARAM);
        }

        double[] v = new double[GRID * GRID];
        double mean = 0;
        for (int j = 0; j < GRID; j++) {
            int y0 = top + (bottom - top) * j / GRID;
            int y1 = Math.max(y0 + 1, top + (bottom - top) * (j + 1) / GRID);
            for (int i = 0; i < GRID; i++) {
                int x0 = left + (right - left) * i / GRID;
                int x1 = Math.max(x0 + 1, left + (right - left) * (i + 1) / GRID);
                long sum = 0;
                for (int y = y0; y < y1; y++) {
                    for (int x = x0; x < x1; x++) {
                        sum += data[y * width + x] & 0xFF;
                    }
                }
                v[j * GRID + i] = (double) sum / ((y1 - y0) * (x1 - x0));
                mean += v[j * GRID + i];
            }
        }
        mean /= v.length;
        double len = 0;
        for (int k = 0; k < v.length; k++) {
            v[k] -= mean;
            len += v[k] * v[k];
        }
        len = Math.sqrt(len);
        if (len < 1e-6) {
            face.setFeatureData(new byte[AFR_FSDKFace.FEATURE_SIZE]);
            return new AFR_FSDKError(AFR_FSDKError.MERR_NO_FEATURE);
        }
        // 单位长度后按最大绝对值放大到字节范围
        double max = 0;
        for (int k = 0; k < v.length; k++) {
            v[k] /= len;
            max = Math.max(max, Math.abs(v[k]));
        }
        byte[] feature = new byte[AFR_FSDKFace.FEATURE_SIZE];
        for (int k = 0; k < v.length; k++) {
            feature[k] = (byte) Math.round(v[k] / max * 127);
        }
        face.setFeatureData(feature);
        return new AFR_FSDKError(AFR_FSDKError.MOK);
    }

    /**
     * 比对两个特征，分数写进 score：长度不同或为空时为 0。
     */
    public AFR_FSDKError AFR_FSDK_FacePairMatching(AFR_FSDKFace ref, AFR_FSDKFace input, AFR_FSDKMatching score) {
        if (ref == null || input == null || score == null) {
            return new AFR_FSDKError(AFR_FSDKError.MERR_INVALID_PARAM);
        }
        byte[] a = ref.getFeatureData();
        byte[] b = input.getFeatureData();
        score.setScore(0f);
        if (a == null || b == null || a.length == 0 || a.length != b.length) {
            return new AFR_FSDKError(AFR_FSDKError.MOK);
        }
        double ma = 0, mb = 0;
        for (int k = 0; k < a.length; k++) {
            ma += a[k];
            mb += b[k];
        }
        ma /= a.length;
        mb /= b.length;
        double sab = 0, saa = 0, sbb = 0;
        for (int k = 0; k < a.length; k++) {
            double da = a[k] - ma;
            double db = b[k] - mb;
            sab += da * db;
            saa += da * da;
            sbb += db * db;
        }
        if (saa > 0 && sbb > 0) {
            double r = Math.max(0, Math.min(1, sab / Math.sqrt(saa * sbb)));
            score.setScore((float) Math.pow(r, 16));
        }
        return new AFR_FSDKError(AFR_FSDKError.MOK);
    }
}
