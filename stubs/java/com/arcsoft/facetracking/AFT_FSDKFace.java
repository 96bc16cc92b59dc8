// 代替人脸跟踪 SDK 的人脸结果类（原为本地库）：人脸框和角度。
package com.arcsoft.facetracking;

import android.graphics.Rect;

public class AFT_FSDKFace {
    private final Rect rect;
    private final int degree;

    public AFT_FSDKFace(Rect rect, int degree) {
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
    public AFT_FSDKFace clone() {
        return new AFT_FSDKFace(rect, degree);
    }

    @Override
    public String toString() {
        return rect.toString() + "," + degree;
    }
}
