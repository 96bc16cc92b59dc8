// 代替 android_extend 库的图像转换器（原用本地库）：把 Bitmap 的 ARGB 像素转成 NV21（BT.601）。
package com.guo.android_extend.image;

import android.graphics.Bitmap;

public class ImageConverter {
    public static final int CP_PAF_NV21 = 2050;

    private int mWidth;
    private int mHeight;
    private int mFormat;

    public void initial(int width, int height, int format) {
        mWidth = width;
        mHeight = height;
        mFormat = format;
    }

    /**
     * 转换整张图：先是 width*height 个 Y，后面每 2x2 像素一对 V、U（VU 交错）。
     */
    public boolean convert(Bitmap bitmap, byte[] data) {
        if (bitmap == null || data == null || mFormat != CP_PAF_NV21) {
            return false;
        }
        int w = mWidth;
        int h = mHeight;
        if (w <= 0 || h <= 0 || bitmap.getWidth() < w || bitmap.getHeight() < h
                || data.length < w * h + (w / 2) * (h / 2) * 2) {
            return false;
        }
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        for (int i = 0; i < w * h; i++) {
            int c = argb[i];
            int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
            data[i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
        }
        // 色度取 2x2 块的平均
        int uv = w * h;
        for (int y = 0; y + 1 < h; y += 2) {
            for (int x = 0; x + 1 < w; x += 2) {
                int r = 0, g = 0, b = 0;
                for (int k = 0; k < 4; k++) {
                    int c = argb[(y + k / 2) * w + x + k % 2];
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                }
                r /= 4;
                g /= 4;
                b /= 4;
                int pos = uv + (y / 2) * (w / 2) * 2 + (x / 2) * 2;
                data[pos] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                data[pos + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
            }
        }
        return true;
    }

    public void destroy() {
        mWidth = 0;
        mHeight = 0;
    }
}
