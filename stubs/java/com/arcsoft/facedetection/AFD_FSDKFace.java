// 代替人脸检测 SDK 的人脸结果类（原为本地库）：人脸框和角度。
package com.arcsoft.facedetection;

import android.graphics.Rect;

public class AFD_FSDKFace {
    private final Rect rect;
    private final int degree;

    public AFD_FSDKFace(Rect rect, int degree) {
        this.rect = new Rect(rect);
        this.degree = degree;
    }

    public Rect getRect() {
        return rect;
    }

    public int getDegree() {
        return degree;
    }

    @Override
    public AFD_FSDKFace clone() {
        return new AFD_FSDKFace(rect, degree);
    }

    @Override
    public String toString() {
        return rect.toString() + "," + degree;
    }
}
