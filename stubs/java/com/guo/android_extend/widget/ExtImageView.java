// 代替 android_extend 库的 ExtImageView：调用方只声明这种类型的字段，这里就是一个 ImageView。
package com.guo.android_extend.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ExtImageView extends ImageView {

    public ExtImageView(Context context) {
        super(context);
    }

    public ExtImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
