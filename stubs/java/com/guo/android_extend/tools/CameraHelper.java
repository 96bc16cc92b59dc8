// 代替 android_extend 库的相机工具：按触摸点对焦。
package com.guo.android_extend.tools;

import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CameraHelper {
    private static final String TAG = "CameraHelper";
    // 对焦区域的半边长（相机坐标 -1000..1000）
    private static final int AREA_HALF = 100;

    /**
     * 手指按下时，把触摸点换算成相机坐标里的对焦区域，再自动对焦，结果交给 callback。
     */
    public static void touchFocus(Camera camera, MotionEvent event, View view, Camera.AutoFocusCallback callback) {
        if (camera == null || event == null || view == null || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return;
        }
        int w = Math.max(1, view.getWidth());
        int h = Math.max(1, view.getHeight());
        int cx = clamp((int) (event.getX() / w * 2000 - 1000), -1000 + AREA_HALF, 1000 - AREA_HALF);
        int cy = clamp((int) (event.getY() / h * 2000 - 1000), -1000 + AREA_HALF, 1000 - AREA_HALF);
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> areas = new ArrayList<Camera.Area>();
                areas.add(new Camera.Area(new Rect(cx - AREA_HALF, cy - AREA_HALF, cx + AREA_HALF, cy + AREA_HALF), 1000));
                parameters.setFocusAreas(areas);
            }
            List<String> modes = parameters.getSupportedFocusModes();
            if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.setParameters(parameters);
            camera.cancelAutoFocus();
            camera.autoFocus(callback);
        } catch (RuntimeException e) {
            Log.e(TAG, "touchFocus: " + e);
        }
    }

    private static int clamp(int v, int min, int max) {
        return v < min ? min : (v > max ? max : v);
    }
}
