// 代替 android_extend 库的 HListView：调用方只声明这种类型的字段，这里就是一个 ListView。
package com.guo.android_extend.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class HListView extends ListView {

    public HListView(Context context) {
        super(context);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
