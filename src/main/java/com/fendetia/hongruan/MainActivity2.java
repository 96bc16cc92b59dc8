/*
 * Main menu screen shown after login. onCreate picks a camera value from the device's UI mode,
 * wires the menu buttons to onClick, and shows the stored account and enterprise id. onClick opens
 * one screen per button and passes the camera value only to DetecterActivity. The logout button
 * opens a dialog whose result either logs out or sends the task to the background. The inherited
 * netMobile value drives the offline banner, which is refreshed on create, on resume and on every
 * onNetChange callback.
 */
package com.fendetia.hongruan;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatia.android.base.BaseActivity;
import com.fenvatia.cc.idcard.utils.NetUtil;
import com.fenvatia.cc.idcard.utils.SharedPreferenceUtil;
import com.fenvatia.cc.idcard.view.ExitMenuDialog;
import com.fenvatia.cc.idcard.view.MyMenuDialogListener;
import com.fenvatia.im.model.Enterprise.IMManager;

public class MainActivity2 extends BaseActivity implements View.OnClickListener {
	private static final int REQUEST_CODE_OP = 1;
	private LinearLayout ll_offline_msg;
	private int deault = 0;// 传给考勤检测页的摄像头参数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_activity2);
		// 判断是否是智能电视--是TV
		UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
		int currentModeType = uiModeManager.getCurrentModeType();
		// A TV gets 0 and every other UI mode gets 1. The value only leaves this class as the
		// "Camera" extra sent to DetecterActivity.
		if (currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) {
			// 智能电视
			this.deault = 0;
		} else {
			this.deault = 1;
		}

		findViewById(R.id.bt_01).setOnClickListener(this);
		findViewById(R.id.bt_02).setOnClickListener(this);
		findViewById(R.id.bt_03).setOnClickListener(this);
		findViewById(R.id.bt_04).setOnClickListener(this);
		findViewById(R.id.bt_05).setOnClickListener(this);

		TextView tv_01 = (TextView) findViewById(R.id.tv_01);
		TextView tv_02 = (TextView) findViewById(R.id.tv_02);
		// The last argument is the default value, so a missing entry shows as an empty string
		// rather than null.
		String entid = SharedPreferenceUtil.getStringValue(this,
				SharedPreferenceUtil.KEY_ENTID, "");
		// Keeps the text after the first '#'. For example, "abc#123" gives "123". When there is no
		// '#', indexOf returns -1 and substring(0) keeps the whole string, and the empty default
		// stays empty.
		String mEntid = entid.substring(entid.indexOf("#") + 1);
		String username = SharedPreferenceUtil.getStringValue(this,
				SharedPreferenceUtil.KEY_USERNAME, "");
		tv_01.setText("账号 : " + username);
		tv_02.setText("企业号 : " + mEntid);

		findViewById(R.id.chatting_help_btn).setOnClickListener(this);
		findViewById(R.id.bt_06).setOnClickListener(this);

		// Must be assigned before shownetMobile below, which dereferences it.
		ll_offline_msg = (LinearLayout) findViewById(R.id.ll_offline_msg);

		shownetMobile();
	}

	public void onClick(View v) {
		// A single Intent is built per click, and it is only started in the branches that give it
		// a target class. The logout and default branches leave it unused.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.bt_01:// 考勤检测
			intent.setClass(this, DetecterActivity.class);
			intent.putExtra("Camera", this.deault);
			startActivity(intent);
			break;
		case R.id.bt_02:// 人员管理
			intent.setClass(this, PersonManage.class);
			startActivity(intent);
			break;
		case R.id.bt_03:// 人脸管理
			intent.setClass(this, FaceManageActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_04:// 退出登录
			showChooseDialog();
			break;
		case R.id.bt_05:// 考勤查询
			intent.setClass(this, AttendanceQuerryActivity.class);
			startActivity(intent);
			break;
		case R.id.chatting_help_btn:// 帮助
			intent.setClass(this, HelpListActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_06:// 关于
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	// 退出选择对话框
	private void showChooseDialog() {
		ExitMenuDialog dialog = new ExitMenuDialog(this,
				new MyMenuDialogListener() {
					@Override
					public void processResult(int reslutCode) {
						switch (reslutCode) {
						case ExitMenuDialog.LOGOUT_CURRENT_ACCOUNT:// 退出登录
							logoutCurrentAccount();
							break;
						case ExitMenuDialog.EXIT_APPLICATION:// 退出程序
							moveTaskToBackground();
							break;
						default:
							break;
						}
					}
				}, R.style.myDialogTheme);
		// Tapping outside the dialog dismisses it, and then processResult is not called with
		// either exit code.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 后台运行
	 */
	private void moveTaskToBackground() {
		// Passing true moves the whole task to the back even if this activity is not its root.
		// finish() then removes this screen, so returning to the task does not land on the menu
		// again.
		moveTaskToBack(true);
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Its return value is not used here. shownetMobile then reads the current netMobile to
		// show or hide the banner.
		inspectNet();
		shownetMobile();
	}

	// 注销当前账号
	public void logoutCurrentAccount() {
		try {
			// The session reset and the start of LoginActivity run on a worker thread, while
			// finish() below runs at once on the UI thread without waiting for it. The network
			// logout in loginOut() is the last step.
			new Thread(new Runnable() {
				@Override
				public void run() {
					IMApplication.mySelf = null;
					SharedPreferenceUtil.saveBooleanValue(MainActivity2.this,
							SharedPreferenceUtil.KEY_FLAG_LOGINOUT, true);
					SharedPreferenceUtil.saveStringValue(MainActivity2.this,
							SharedPreferenceUtil.KEY_PASSWORD, "",
							"SettingActivity");
					Intent mIntent = new Intent();
					// Marks the launch so LoginActivity can tell it came from a logout.
					mIntent.putExtra("isFromSettingActivity", true);
					mIntent.setClass(MainActivity2.this, LoginActivity.class);
					MainActivity2.this.startActivity(mIntent);
					// 登出方法执行断开
					IMManager.getImManager().loginOut();

				}
			}).start();
			finish();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetChange(int netMobile) {
		// The passed netMobile is not used; the state is queried again through NetUtil and stored
		// in the inherited field.
		this.netMobile = NetUtil.getNetWorkState(this);
		shownetMobile();
	}

	private void shownetMobile() {
		// -1 is the only value that shows the offline banner; any other state hides it.
		if (netMobile == -1) {
			ll_offline_msg.setVisibility(View.VISIBLE);
		} else {
			ll_offline_msg.setVisibility(View.GONE);
		}
	}
}
