/*
 * Listens for connectivity-change broadcasts, asks NetUtil for the current network type and passes
 * it to the listener held in evevt, if one is set.
 */
package com.fenvatia.imdemo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.fenvatia.android.base.BaseActivity;
import com.fenvatia.cc.idcard.utils.NetUtil;
import com.fenvatia.cc.idcard.utils.FenvatiaLog;

public class NetWorkReceiver extends BroadcastReceiver {

	/**
	 * Read once from BaseActivity.evevt when the receiver is created, so a listener assigned there
	 * later is not seen by this instance.
	 */
	public NetEvevt evevt = BaseActivity.evevt;

	@Override
	public void onReceive(Context context, Intent intent) {
		FenvatiaLog.d("NetWorkReceiver", "onReceive");
		if (intent.getAction().equals(
				ConnectivityManager.CONNECTIVITY_ACTION)) {
			int type = NetUtil.getNetWorkState(context);

			if (evevt != null) {
				evevt.onNetChange(type);
			}

		}
	}

	public interface NetEvevt{
		public void onNetChange(int type);
	}
}
