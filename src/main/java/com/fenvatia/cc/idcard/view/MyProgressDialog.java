/*
 * Builds a loading dialog from pro_layout using a transparent theme. The back key and touches
 * outside cannot cancel it, so the code that shows it must dismiss it.
 */
package com.fenvatia.cc.idcard.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fendetia.hongruan.R;

public class MyProgressDialog {
 
    public static Dialog createLoadingDialog(Context context) {
         
        View v = LayoutInflater.from(context).inflate(R.layout.pro_layout, null);// 得到加载view
        Dialog loadingDialog = new Dialog(context, R.style.Theme_Transparent);// 创建自定义样式dialog
         // With both cancel paths disabled, dismiss() is the only way to close the dialog.
         loadingDialog.setCancelable(false);
         loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(v, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        return loadingDialog;
 
    }
 
}
