// 代替人脸识别 SDK 的比对结果类（原为本地库）：0 到 1 的相似度。
package com.arcsoft.facerecognition;

public class AFR_FSDKMatching {
    private float score;

    public float getScore() {
        return score;
    }

    void setScore(float score) {
        this.score = score;
    }
}
