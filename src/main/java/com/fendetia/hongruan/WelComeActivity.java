/*
 * Entry screen that either sends a remembered session straight to MainActivity2 or offers login
 * and registration. When IMApplication.mySelf exists and both the stored enterprise id and
 * password are non-empty, the buttons are hidden, mySelf is refilled from SharedPreferences, and
 * MainActivity2 opens after two seconds. Login and registration are started for result with
 * FLAG_CLOSE_ACTIVITY, and RESULT_OK from either finishes this screen. A receiver registered in
 * onResume and unregistered in onDestroy also finishes it when the close action is broadcast.
 */
package com.fendetia.hongruan;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;

import com.fenvatia.android.base.BaseActivity;
import com.fenvatia.cc.idcard.utils.SharedPreferenceUtil;
import com.fenvatia.cc.idcard.utils.StringUtil;
import com.fenvatia.cc.idcard.utils.FenvatiaLog;

import java.util.List;

public class WelComeActivity extends BaseActivity implements View.OnClickListener, ServiceConnection {
	private Button btnLogin;
	/**
	 * The request code shared by the login and register launches; onActivityResult only acts on
	 * this code.
	 */
	private final int FLAG_CLOSE_ACTIVITY = 1;
	private final String MANAGER_PASSWORD = "<MANAGER_PASSWORD>";
	private CloseBroadCast mBroadCast;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.w_welcome_page);

		btnLogin = (Button) findViewById(R.id.login_btn);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(WelComeActivity.this, LoginActivity.class), FLAG_CLOSE_ACTIVITY);
			}
		});

		findViewById(R.id.reg_btn).setOnClickListener(this);
		findViewById(R.id.reg_manager_layout).setOnClickListener(this);

		// All three conditions must hold for auto-login. A logout in MainActivity2 sets mySelf to
		// null and clears the stored password, so after a logout this screen shows the buttons
		// instead.
		if (IMApplication.mySelf != null
				&& !StringUtil.isEmpty(SharedPreferenceUtil.getStringValue(WelComeActivity.this,
						SharedPreferenceUtil.KEY_ENTID, "WelComeActivity"))
				&& !StringUtil.isEmpty(SharedPreferenceUtil.getStringValue(WelComeActivity.this,
						SharedPreferenceUtil.KEY_PASSWORD, "WelComeActivity"))) {
			((Button) findViewById(R.id.login_btn)).setVisibility(View.GONE);
			((Button) findViewById(R.id.reg_btn)).setVisibility(View.GONE);
			findViewById(R.id.reg_manager_layout).setVisibility(View.GONE);
			// The delayed start of MainActivity2 is queued before mySelf is refilled, but it
			// cannot run until onCreate returns, so the fields are set first.
			handler.postDelayed(new LoadingHandler(), 2000);
			IMApplication.mySelf.setEntId(SharedPreferenceUtil.getStringValue(this, SharedPreferenceUtil.KEY_ENTID,
					"WelComeActivity"));
			IMApplication.mySelf.setPassWord(SharedPreferenceUtil.getStringValue(this,
					SharedPreferenceUtil.KEY_PASSWORD, "WelComeActivity"));
			IMApplication.mySelf.setAipimId(SharedPreferenceUtil.getStringValue(this,
					SharedPreferenceUtil.KEY_AIPIM_ACCOUNT, "WelComeActivity"));
			IMApplication.mySelf.setAipimPwd(SharedPreferenceUtil.getStringValue(this,
					SharedPreferenceUtil.KEY_AIPIM_PASSWORD, "WelComeActivity"));
			IMApplication.mySelf.setNickName(SharedPreferenceUtil.getStringValue(this,
					SharedPreferenceUtil.KEY_ENT_NICKNAME, "WelComeActivity"));

			startService();
		}
		// 重置自动连接与登出标记
		SharedPreferenceUtil.saveBooleanValue(this, SharedPreferenceUtil.KEY_NEED_AUTO_CONNECTION, false);
		// Runs on every create, whether or not auto-login happened, so the logout flag set by
		// MainActivity2 is cleared here.
		SharedPreferenceUtil.saveBooleanValue(this, SharedPreferenceUtil.KEY_FLAG_LOGINOUT, false);
	}

	private void startService() {

	}

	/**
	 * Scans the running services for an exact match on the fully qualified class name. It returns
	 * false when the list is empty or nothing matches.
	 */
	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 300 running services are examined.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(300);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	private void showRegisterDialog() {
		startActivityForResult(new Intent(this, RegisterActivity.class), FLAG_CLOSE_ACTIVITY);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_manager_layout:
		case R.id.reg_btn:
			showRegisterDialog();
			break;
		case R.id.login_btn:
			startActivityForResult(new Intent(this, LoginActivity.class), FLAG_CLOSE_ACTIVITY);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code, or a result other than RESULT_OK such as the back button, keeps
		// this screen open.
		switch (requestCode) {
		case FLAG_CLOSE_ACTIVITY:
			if (resultCode == RESULT_OK) {
				this.finish();
			}
			break;
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {

	}

	@Override
	public void onServiceDisconnected(ComponentName name) {

	}

	/**
	 * Posted with a two-second delay in onCreate. It opens the main menu and finishes this screen
	 * so back does not return here.
	 */
	class LoadingHandler implements Runnable {
		@Override
		public void run() {
			Intent intent = new Intent();
			intent.setClass(WelComeActivity.this, MainActivity2.class);
			startActivity(intent);
			WelComeActivity.this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Drops any pending LoadingHandler so MainActivity2 is not started after this screen is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(mBroadCast);
		mBroadCast = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The null check makes sure only one receiver is registered, however many times the screen
		// resumes.
		if (mBroadCast == null) {
			mBroadCast = new CloseBroadCast();
			IntentFilter filter = new IntentFilter();
			filter.addAction(CloseBroadCast.ACTION_CLOSE);
			registerReceiver(mBroadCast, filter);
		}
	}

	class CloseBroadCast extends BroadcastReceiver {
		/**
		 * Any broadcast with this action finishes the welcome screen.
		 */
		public static final String ACTION_CLOSE = "com.fenvatia.cc.CLOSE";

		@Override
		public void onReceive(Context context, Intent intent) {
			FenvatiaLog.d("CloseBroadCast", "关闭");
			WelComeActivity.this.finish();
		}
	}
}
