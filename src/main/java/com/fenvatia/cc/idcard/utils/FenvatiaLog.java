/*
 * Forwards debug messages to the Android log under the given tag.
 */
package com.fenvatia.cc.idcard.utils;

import android.util.Log;

/**
 * 日志
 */
public class FenvatiaLog {

	private FenvatiaLog() {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
