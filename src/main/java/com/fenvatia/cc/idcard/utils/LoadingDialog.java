/*
 * Turns an image Uri into a file-system path. File Uris and Uris with no scheme give their path
 * directly, content Uris are looked up through the content resolver's media data column, and any
 * other scheme yields null.
 */
package com.fenvatia.cc.idcard.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.fendetia.hongruan.R;

/**
 * 加载中对话框：转圈加一行提示文字。
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, String msg) {
		super(context, R.style.myDialogTheme);
		// setContentView must come before findViewById, otherwise the message view cannot be
		// found.
		setContentView(R.layout.view_tips_loading);
		((TextView) findViewById(R.id.tips_loading_msg)).setText(msg);
	}
}
