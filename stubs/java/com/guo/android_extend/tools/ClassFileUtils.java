// 代替 android_extend 库的文件工具：把 Bitmap 存成 JPEG。
package com.guo.android_extend.tools;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ClassFileUtils {
    private static final String TAG = "ClassFileUtils";

    /**
     * 存成 JPEG，成功时返回 path，失败返回 null。
     */
    public static String saveImg(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return null;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
            out.flush();
            return path;
        } catch (IOException e) {
            Log.e(TAG, "saveImg " + path + ": " + e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // 忽略
                }
            }
        }
    }

    /**
     * 同 saveImg，先建好上级目录。
     */
    public static String saveImg1(Bitmap bitmap, String path) {
        if (path != null) {
            File parent = new File(path).getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
        }
        return saveImg(bitmap, path);
    }
}
