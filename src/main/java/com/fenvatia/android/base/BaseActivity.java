/*
 * Keeps a network-state code for each activity. The code is read from NetUtil at creation,
 * refreshed when NetWorkReceiver reports a change through onNetChange, and turned into a connected
 * flag by isNetConnect.
 */
package com.fenvatia.android.base;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.fenvatia.cc.idcard.utils.NetUtil;
import com.fenvatia.imdemo.receiver.NetWorkReceiver;

/**
 * Base for activities that track network state. The static evevt field refers to the most recently
 * resumed instance, until that instance is destroyed.
 */
public abstract class BaseActivity extends Activity implements NetWorkReceiver.NetEvevt {

	public static final int REQUEST_CODE_RECOG = 113;
	public static final int RESULT_RECOG_SUCCESS = 103;
	public static final int RESULT_RECOG_FAILED = 104;
	public static NetWorkReceiver.NetEvevt evevt;
	public int netMobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inspectNet();
	}

	@Override
	protected void onResume() {
		super.onResume();
		evevt = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference only if no other activity has resumed since, so a newer
		// activity keeps receiving events.
		if (evevt == this) {
			evevt = null;
		}
	}

	public boolean inspectNet() {
		this.netMobile = NetUtil.getNetWorkState(BaseActivity.this);

		return isNetConnect();
	}

	@Override
	public void onNetChange(int netMobile) {
		this.netMobile = netMobile;
		isNetConnect();

		Log.e("", "netMobile//="+netMobile);
	}

	/**
	 * Codes 1 and 0 count as connected; -1 and any other value count as disconnected.
	 */
	public boolean isNetConnect() {
		if (netMobile == 1) {
			return true;
		} else if (netMobile == 0) {
			return true;
		} else if (netMobile == -1) {
			return false;
		}
		return false;

	}
}
