/*
 * Reads the active network from the system connectivity service and reduces it to a small int
 * code, treating every connected type other than mobile alike.
 */
package com.fenvatia.cc.idcard.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前网络状态
 */
public class NetUtil {

	private static final int NETWORK_NONE = -1;
	private static final int NETWORK_MOBILE = 0;
	private static final int NETWORK_WIFI = 1;

	private NetUtil() {
	}

	/**
	 * -1 无网络，0 移动网络，1 wifi（其它已连接的网络，如有线，也按 1 算）。
	 */
	public static int getNetWorkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService can return null; that is reported as no network rather than as a
		// failure.
		if (cm == null) {
			return NETWORK_NONE;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// An active network that is not yet connected counts as none.
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return NETWORK_MOBILE;
		}
		return NETWORK_WIFI;
	}
}
