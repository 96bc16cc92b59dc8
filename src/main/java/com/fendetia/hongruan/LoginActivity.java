/*
 * Runs the login screen, where a phone number is signed in with either a password or an SMS
 * verification code. A login button release calls doLogin, which checks the input, shows a
 * LoadingDialog and works on background threads. It fetches the enterprises for the number and
 * either uses the only one or lets the user pick one through entsSelect. The chosen enterprise
 * suffix (chose_ent) is then appended to the number and sent to loginInThread for a password, or
 * to loginVerify and then loginResult for a code. Both paths store the profile in
 * SharedPreferenceUtil and open MainActivity2 on success. Fields such as username, password,
 * chose_ent, ents and dialog are written by worker threads and read by later UI callbacks.
 */
package com.fendetia.hongruan;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenvatia.android.base.BaseActivity;
import com.fenvatia.cc.idcard.utils.EditviewTools;
import com.fenvatia.cc.idcard.utils.ErrorMsg;
import com.fenvatia.cc.idcard.utils.LoadingDialog;
import com.fenvatia.cc.idcard.utils.NetWorkUtil;
import com.fenvatia.cc.idcard.utils.SharedPreferenceUtil;
import com.fenvatia.cc.idcard.utils.StringUtil;
import com.fenvatia.cc.idcard.utils.TimeCountUtil;
import com.fenvatia.cc.idcard.utils.FenvatiaLog;
import com.fenvatia.cc.idcard.view.ClearEditText;
import com.fenvatia.cc.idcard.view.EditTextDiloag;
import com.fenvatia.gate.httptools.HttpRequesters;
import com.fenvatia.gate.httptools.HttpUtils;
import com.fenvatia.gate.httptools.XMLFunctions;
import com.fenvatia.im.model.Enterprise.Enterprise;
import com.fenvatia.im.model.Enterprise.EnterpriseController;
import com.fenvatia.im.model.Enterprise.EnterpriseStaff;
import com.fenvatia.im.model.Enterprise.IMManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private Button btnLogin;
	private String username;
	private String password;
	private ClearEditText et_user;
	private ClearEditText et_password;
	private LinearLayout backLayout;
	/**
	 * Set from the launching Intent; when true, the back button reopens WelComeActivity before
	 * finishing.
	 */
	private boolean isFromSettingActivity;
	/**
	 * The single "logging in" spinner shared by every login path; each path dismisses it and
	 * usually nulls it so the next step can tell whether it must show a new one.
	 */
	private LoadingDialog dialog = null;
	/**
	 * Enterprises returned for the typed number, kept so the list dialogs' click listeners can
	 * index them by position.
	 */
	private List<Enterprise> ents;

	public static boolean isPlayingSound = false;
	static boolean isPlayingThreadRun = false;
	public static boolean isPlayingLongSound = false;
	private Button mTvLogin, mBtverify;
	/**
	 * Suffix of the chosen enterprise id, from its "#" onward, appended to the phone number to
	 * form the login account; for example an id "a#b" gives "#b" and account "138...#b".
	 */
	private String chose_ent = "";
	/**
	 * Display names parallel to ents, index for index, used as the items of the enterprise-choice
	 * dialogs.
	 */
	private String[] entsName;
	/**
	 * Ids accepted by onCreateDialog; any other id yields no dialog.
	 */
	private final int DIALOG_CHOSE_ENT = 1;
	private final int DIALOG_FINDPWD_CHOSE_ENT = 2;
	/**
	 * 0 means password login and 1 means verification-code login; toggled by the tv_login button
	 * and read by doLogin and both enterprise-selection paths.
	 */
	private int loginmethod = 0;
	private LinearLayout ll_offline_msg;
	/**
	 * Passed unchanged as strings to getVerifyNum and loginVerify; length is only sent when
	 * requesting a code.
	 */
	private String time = "10";
	private String length = "4";
	/**
	 * Created during construction on the main thread, so runnables posted from TimeCut update the
	 * button on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Seconds left in the resend countdown; TimeCut counts it down to 0 and then puts it back to
	 * 60 for the next request.
	 */
	private int TIME = 60;
	private String curUser; // 用户输入的当前用户

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		btnLogin = (Button) findViewById(R.id.btn_login);
		// Login fires on the finger lifting (ACTION_UP) rather than through onClick; ACTION_DOWN
		// is ignored so a press alone does nothing.
		btnLogin.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					doLogin();
					break;
				}
				// Returning false leaves the event unconsumed, so the button still gets its normal
				// pressed-state handling.
				return false;
			}
		});
		findViewById(R.id.btn_reg).setOnClickListener(this);
		findViewById(R.id.rl_find_pwd).setOnClickListener(this);
		backLayout = (LinearLayout) findViewById(R.id.chatting_back_btn);
		backLayout.setOnClickListener(this);
		et_user = (ClearEditText) findViewById(R.id.et_user);
		et_password = (ClearEditText) findViewById(R.id.et_password);
		EditviewTools.getInstance().TextChangedListener2(et_password);

		// Prefills both fields from the last saved credentials; an empty stored value leaves the
		// field untouched.
		String userid = SharedPreferenceUtil.getStringValue(this,
				SharedPreferenceUtil.KEY_USERNAME, "LoginActivity");
		String pwd = SharedPreferenceUtil.getStringValue(this,
				SharedPreferenceUtil.KEY_PASSWORD, "LoginActivity");
		if (!StringUtil.isEmpty(userid)) {
			et_user.setText(userid);
		}
		if (!StringUtil.isEmpty(pwd)) {
			et_password.setText(pwd);
		}

		isFromSettingActivity = getIntent().getBooleanExtra(
				"isFromSettingActivity", false);
		mTvLogin = (Button) findViewById(R.id.tv_login);
		mTvLogin.setOnClickListener(this);
		mBtverify = (Button) findViewById(R.id.bt_verify);
		mBtverify.setOnClickListener(this);
		ll_offline_msg = (LinearLayout) findViewById(R.id.ll_offline_msg);
	}

	/**
	 * Runs on a worker thread for password login with account username + chose_ent. It first
	 * fetches member info and, if found, saves the profile fields and then posts the login
	 * request. The outcome is applied on the UI thread. A null member shows the controller's error
	 * message. Any exception logs out of IM, clears every stored identity key and shows a generic
	 * login error.
	 */
	private void loginInThread(final String username,
			final String chose_ent, final String password) {
		try {
			FenvatiaLog.d("username", "0<>" + username + "<>" + chose_ent);
			// Stored privileges are reset before each attempt so that values from a previous
			// account do not carry over.
			SharedPreferenceUtil.saveStringValue(
					LoginActivity.this,
					"my_privileges", "", "LoginActivity");
			// A null result means the account or password was rejected; the reason is read
			// afterwards from the controller's getErrorCode.
			final EnterpriseStaff es = EnterpriseController
					.getInstance().getMemberInfo(
							username + chose_ent, password);
			if (es != null) {
				IMApplication.mySelf = es;
				SharedPreferenceUtil.saveStringValue(LoginActivity.this,
						SharedPreferenceUtil.KEY_ENT_NICKNAME, es.getNickName(),
						"LoginActivity");
				SharedPreferenceUtil.saveStringValue(LoginActivity.this,
						SharedPreferenceUtil.KEY_AIPIM_ACCOUNT, es.getAipimId(),
						"LoginActivity");
				SharedPreferenceUtil.saveStringValue(LoginActivity.this,
						SharedPreferenceUtil.KEY_AIPIM_PASSWORD,
						es.getAipimPwd(), "LoginActivity");
				SharedPreferenceUtil.saveStringValue(LoginActivity.this,
						SharedPreferenceUtil.KEY_ENTID, es.getEntId(),
						"LoginActivity");
				SharedPreferenceUtil.saveStringValue(LoginActivity.this,
						SharedPreferenceUtil.KEY_ENT_MEMBERID, es.getEntMemberId(),
						"LoginActivity");
				// The stored username is only replaced when the server returned a non-empty user
				// id, so the prefilled field keeps the typed value otherwise.
				if (es.getUserId() != null && !"".equals(es.getUserId())) {
					SharedPreferenceUtil.saveStringValue(LoginActivity.this,
							SharedPreferenceUtil.KEY_USERNAME, es.getUserId(),
							"LoginActivity");
				}
				SharedPreferenceUtil.saveStringValue(
						LoginActivity.this,
						SharedPreferenceUtil.KEY_PASSWORD, es.getPassWord(),
						"LoginActivity");
				SharedPreferenceUtil.saveStringValue(LoginActivity.this,
						SharedPreferenceUtil.KEY_SUBORDINATENUM, String.valueOf(es.getSubordinatenum()),
						"LoginActivity");
				// The timeout callback is empty, so a timeout is seen only through the returned
				// string, which the UI step treats as an HTTP error when it is empty.
				final String result = HttpRequesters.getInstance().Postlogin(
						new HttpUtils.TimeOutCallBack() {
							@Override
							public void callBack() {
							}
						}, username + chose_ent, password);

				// The spinner is closed before the outcome is posted, so it is gone whether the
				// result is success or failure.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Three outcomes. An empty response shows an HTTP error. A chose_ent that
						// contains the typed number parses the JSON reply. Any other chose_ent
						// wipes the profile just saved. For example, number "123" with chose_ent
						// "#123" is accepted, while "#456" is refused with a no-authority message.
						if (StringUtil.isEmpty(result)) {
							Toast.makeText(
									LoginActivity.this,
									getResources()
											.getString(R.string.err_http_error),
									Toast.LENGTH_SHORT).show();
						} else if (chose_ent.contains(username)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								String code = jsonObject.getString("code");
								// A JSON code of "0" is success: other login screens listening for
								// the close broadcast are told to close, MainActivity2 opens, and
								// the face database is set up for the saved enterprise id before
								// this activity finishes.
								if ("0".equals(code)) {
									setResult(RESULT_OK);
									Intent closeIntent = new Intent();
									closeIntent.setAction("com.fenvatia.cc.CLOSE");
									sendBroadcast(closeIntent);
									Intent intent1 = new Intent();
									intent1.setClass(LoginActivity.this,
											MainActivity2.class);
									intent1.putExtra("TAG_FROM_LOGIN", 1);
									startActivity(intent1);
									String entid = SharedPreferenceUtil.getStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_ENTID, "");
									IMApplication.getInstance().initFaceDB(entid);
									finish();
									TimeCountUtil.getInstance().setEndTime();
									TimeCountUtil.getInstance().printTime("登录界面成功跳转出去");
								} else {
									// Any other code shows the server's msg text and clears the
									// saved password, so it is not prefilled next time.
									String msg = jsonObject.getString("msg");
									Toast.makeText(LoginActivity.this, msg,
											Toast.LENGTH_SHORT).show();
									SharedPreferenceUtil
											.saveStringValue(
													LoginActivity.this,
													SharedPreferenceUtil.KEY_PASSWORD,
													"", "LoginActivity");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(LoginActivity.this, R.string.err_sax_error, Toast.LENGTH_SHORT).show();
							}
						} else {
							// The profile saved a moment earlier is rolled back here, except the
							// user id, which is stored again when present.
							IMApplication.mySelf = null;
							SharedPreferenceUtil.saveStringValue(
									LoginActivity.this,
									SharedPreferenceUtil.KEY_ENT_NICKNAME, "",
									"LoginActivity");
							SharedPreferenceUtil.saveStringValue(
									LoginActivity.this,
									SharedPreferenceUtil.KEY_AIPIM_ACCOUNT, "",
									"LoginActivity");
							SharedPreferenceUtil.saveStringValue(
									LoginActivity.this,
									SharedPreferenceUtil.KEY_AIPIM_PASSWORD,
									"", "LoginActivity");
							SharedPreferenceUtil.saveStringValue(
									LoginActivity.this,
									SharedPreferenceUtil.KEY_ENTID, "",
									"LoginActivity");
							SharedPreferenceUtil.saveStringValue(
									LoginActivity.this,
									SharedPreferenceUtil.KEY_ENT_MEMBERID, "",
									"LoginActivity");
							if (es.getUserId() != null && !"".equals(es.getUserId())) {
								SharedPreferenceUtil.saveStringValue(
										LoginActivity.this,
										SharedPreferenceUtil.KEY_USERNAME, es.getUserId(),
										"LoginActivity");
							}
							SharedPreferenceUtil.saveStringValue(
									LoginActivity.this,
									SharedPreferenceUtil.KEY_PASSWORD, "",
									"LoginActivity");
							SharedPreferenceUtil.saveStringValue(
									LoginActivity.this,
									SharedPreferenceUtil.KEY_SUBORDINATENUM, "",
									"LoginActivity");
							Toast.makeText(
									LoginActivity.this,
									getString(R.string.err_no_authority),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			} else {
				// The member lookup failed, so nothing was saved and only the controller's error
				// message is shown.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								LoginActivity.this,
								ErrorMsg.getErrMsg(EnterpriseController
										.getInstance().getErrorCode()),
								Toast.LENGTH_SHORT).show();
						isLoginSuccess = false;
					}
				});
			}
		} catch (Exception e) {
			// Unlike the other failure branches, this one clears the username and the enterprise
			// account as well, so the next launch starts with empty fields.
			e.printStackTrace();
			IMManager.getImManager().loginOut();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}

					SharedPreferenceUtil
							.saveStringValue(LoginActivity.this,
									SharedPreferenceUtil.KEY_ENT_NICKNAME, "",
									"LoginActivity");
					SharedPreferenceUtil.saveStringValue(LoginActivity.this,
							SharedPreferenceUtil.KEY_AIPIM_ACCOUNT, "",
							"LoginActivity");
					SharedPreferenceUtil.saveStringValue(LoginActivity.this,
							SharedPreferenceUtil.KEY_AIPIM_PASSWORD, "",
							"LoginActivity");
					SharedPreferenceUtil.saveStringValue(LoginActivity.this,
							SharedPreferenceUtil.KEY_ENTID, "", "LoginActivity");
					SharedPreferenceUtil
							.saveStringValue(LoginActivity.this,
									SharedPreferenceUtil.KEY_ENT_MEMBERID, "",
									"LoginActivity");
					SharedPreferenceUtil.saveStringValue(LoginActivity.this,
							SharedPreferenceUtil.KEY_USERNAME, "",
							"LoginActivity");
					SharedPreferenceUtil.saveStringValue(LoginActivity.this,
							SharedPreferenceUtil.KEY_PASSWORD, "",
							"LoginActivity");
					SharedPreferenceUtil.saveStringValue(LoginActivity.this,
							SharedPreferenceUtil.KEY_SUBORDINATENUM, "",
							"LoginActivity");
					SharedPreferenceUtil.saveStringValue(LoginActivity.this,
							SharedPreferenceUtil.KEY_ENT_ACCOUNT, "",
							"LoginActivity");
					Toast.makeText(
							LoginActivity.this,
							getResources().getString(
									R.string.login_activity_login_err),
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private boolean isLoginSuccess = false;

	/**
	 * Checks, in order, the network, a non-empty username, that the username passes isMobile, and
	 * a non-empty password or code, whichever loginmethod asks for. The first failed check shows a
	 * toast and returns before any dialog appears. It then hides the keyboard, shows a
	 * non-cancelable spinner and continues on a new thread.
	 */
	private void doLogin() {
		if (!NetWorkUtil.isNetworkConnectionActive(this)) {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.login_activity_no_network),
					Toast.LENGTH_SHORT).show();
			return;
		}
		username = et_user.getText().toString();
		password = et_password.getText().toString();
		if (username == null || username.equals("")) {
			Toast.makeText(this,
					getResources()
							.getString(R.string.login_activity_no_username),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!StringUtil.isMobile(username)) {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.reg_activity_account_wrong1),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Both modes read the same et_password field; only the missing-value message differs (no
		// password or no code).
		if (loginmethod == 0) {
			if (password == null || password.equals("")) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.login_activity_no_password),
						Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			if (password == null || password.equals("")) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.login_activity_no_code),
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		// setCancelable(false) keeps the user from dismissing the spinner while the worker thread
		// still owns the login.
		dialog = new LoadingDialog(this, getResources().getString(
				R.string.login_activity_logining));
		dialog.setCancelable(false);
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A non-numeric username goes through bindAipimLogin, and only a null result is
				// handled here: the spinner closes and the controller error is shown.
				if (!StringUtil.isNumeric(username)) {
					TimeCountUtil.getInstance().setStartTime();
					EnterpriseStaff entStaff = EnterpriseController
							.getInstance().bindAipimLogin(username, password);
					TimeCountUtil.getInstance().setEndTime();
					TimeCountUtil.getInstance().printTime("登录界面<>openfire(login)==>获取企业列表");
					if (entStaff == null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog = null;
								}
								Toast.makeText(
										LoginActivity.this,
										ErrorMsg.getErrMsg(EnterpriseController
												.getInstance().getErrorCode()),
										Toast.LENGTH_SHORT).show();
							}
						});
						return;
					}
				} else {
					TimeCountUtil.getInstance().setStartTime();
					// Numeric usernames fetch the enterprise list. Its size decides the path: 0
					// shows an error, 1 logs in directly, and 2 or more ask the user to choose.
					ents = IMManager.getImManager().getEnterpriseController()
							.getEnterpriseList(username);
					TimeCountUtil.getInstance().setEndTime();
					TimeCountUtil.getInstance().printTime("登录界面<>openfire(login)==>获取企业列表");
					// A null or empty list ends the attempt. Error code -1107 chooses the
					// no-active-network message; any other code shows the no-enterprise-account
					// message.
					if (ents == null || ents.size() == 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog = null;
								}
								if (-1107 == IMManager.getImManager()
										.getEnterpriseController()
										.getErrorCode()) {
									Toast.makeText(
											LoginActivity.this,
											getString(R.string.main_activity_no_active_network),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(
											LoginActivity.this,
											getString(R.string.login_activity_no_ent_account),
											Toast.LENGTH_SHORT).show();
								}
							}
						});
						return;
					}
					// With several enterprises the spinner is closed and set to null so that
					// entsSelect knows it must show a new one after the user picks.
					if (ents.size() != 1) {
						entsName = new String[ents.size()];
						for (int i = 0; i < ents.size(); i++) {
							entsName[i] = ents.get(i).getEntName();
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog = null;
								}
								AlertDialog filedialog = new AlertDialog.Builder(
										LoginActivity.this).setItems(entsName,
										entsSelect).create();
								filedialog.show();
							}
						});
					} else {
						// Takes the suffix from "#" to the end of the only enterprise's id; the id
						// is expected to contain "#".
						chose_ent = ents.get(0)
								.getEntId()
								.substring(
										ents.get(0).getEntId().indexOf("#"));
						// A further worker thread runs the chosen login mode, so this branch
						// behaves the same as a pick made in entsSelect.
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (loginmethod == 0) {
									loginInThread(username, chose_ent, password);
								} else {
									// Code login sends the account with the code and the time
									// value; a non-empty reply is handed to loginResult on the UI
									// thread.
									final String result = HttpRequesters
											.getInstance()
											.loginVerify(
													new HttpUtils.TimeOutCallBack() {
														@Override
														public void callBack() {
														}
													}, username + chose_ent,
													password, time);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (StringUtil.isEmpty(result)) {
												Toast.makeText(
														LoginActivity.this,
														getResources()
																.getString(
																		R.string.err_http_error),
														Toast.LENGTH_SHORT)
														.show();
											} else {
												loginResult(result, username);
											}
										}
									});
								}
							}
						}).start();
					}
				}
			}
		}).start();
	}

	private void updateMycard() {
	}

	/**
	 * Handles a pick from the enterprise list built in doLogin or onCreateDialog. It sets
	 * chose_ent from the picked enterprise and runs the same password or code branch as the
	 * single-enterprise case.
	 */
	final DialogInterface.OnClickListener entsSelect = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(final DialogInterface dia, final int which) {
			chose_ent = ents.get(which)
					.getEntId()
					.substring(ents.get(which).getEntId().indexOf("#"));
			// The spinner was dismissed and nulled before the list was shown, so a new one is
			// created here; an already showing spinner is reused.
			if (dialog == null || !dialog.isShowing()) {
				dialog = new LoadingDialog(LoginActivity.this,
						getResources().getString(
								R.string.login_activity_logining));
				dialog.setCancelable(false);
				dialog.show();
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (loginmethod == 0) {
						loginInThread(username, chose_ent, password);
					} else {
						final String result = HttpRequesters.getInstance()
								.loginVerify(new HttpUtils.TimeOutCallBack() {
									@Override
									public void callBack() {
									}
								}, username + chose_ent, password, time);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (StringUtil.isEmpty(result)) {
									Toast.makeText(
											LoginActivity.this,
											getResources().getString(
													R.string.err_http_error),
											Toast.LENGTH_SHORT).show();
								} else {
									loginResult(result, username);
								}
							}
						});
					}
				}
			}).start();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing on destroy keeps a still-showing spinner from outliving the activity window.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Routes the register, back, verification-code, mode-toggle and change-password buttons;
		// the login button itself is handled by the touch listener in onCreate.
		switch (v.getId()) {
		case R.id.btn_reg:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.chatting_back_btn:
			if (isFromSettingActivity) {
				startActivity(new Intent(this, WelComeActivity.class));
				finish();
			} else {
				finish();
			}
			break;
		case R.id.bt_verify:
			// The code request checks the number with the same rules as login, plus inspectNet,
			// before disabling the button.
			final String phoneNum = et_user.getText().toString();
			if (StringUtil.isEmpty(phoneNum)) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.reg_activity_account_null),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!StringUtil.isMobile(phoneNum)) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.reg_activity_account_errphone),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!inspectNet()) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.upgrade_No_network),
						Toast.LENGTH_SHORT).show();
				return;
			}
			mBtverify.setEnabled(false);
			// The countdown starts at once, on its own thread, independent of whether the code
			// request later succeeds.
			new Thread(new TimeCut()).start();
			new Thread(new Runnable() {

				@Override
				public void run() {
					final String result = HttpRequesters.getInstance()
							.getVerifyNum(new HttpUtils.TimeOutCallBack() {
								@Override
								public void callBack() {
								}
							}, phoneNum,
									getResources().getString(
											R.string.login_verify_content),
									time, length);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Success is detected only by finding the literal
							// "<status>OK</status>" in the reply; any other non-empty reply shows
							// the fetch-failed message.
							if (StringUtil.isEmpty(result)) {
								Toast.makeText(
										LoginActivity.this,
										getResources().getString(
												R.string.err_http_error),
										Toast.LENGTH_SHORT).show();
							}
							else if (result.contains("<status>OK</status>")) {
								Toast.makeText(
										LoginActivity.this,
										getResources()
												.getString(
														R.string.reg_activity_validatenum_success),
										Toast.LENGTH_SHORT).show();

							} else {
								Toast.makeText(
										LoginActivity.this,
										getResources()
												.getString(
														R.string.reg_activity_get_validatenum_fail),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}).start();
			break;
		case R.id.tv_login:
			// Switching mode always empties the field, so a password is never sent as a code or
			// the other way round.
			et_password.setText("");
			if (loginmethod == 0) {
				loginmethod = 1;
				String digits = "0123456789";
				// Code mode limits input to the digits 0 to 9 and shows the text unmasked; the
				// verify button becomes visible.
				DigitsKeyListener digitsKeyListener = DigitsKeyListener
						.getInstance(digits);
				et_password.setKeyListener(digitsKeyListener);
				et_password.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				mTvLogin.setText(getResources().getString(
						R.string.login_activity_psd));
				et_password.setHint(getResources().getString(
						R.string.login_inport_code_hint));
				mBtverify.setVisibility(View.VISIBLE);
			} else if (loginmethod == 1) {
				
				// Password mode masks the text again, reapplies the field's text-change listener
				// and hides the verify button.
				loginmethod = 0;
				et_password
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				EditviewTools.getInstance().TextChangedListener2(et_password);
				mTvLogin.setText(getResources().getString(
						R.string.login_activity_code));
				et_password.setHint(getResources().getString(
						R.string.login_activity_password_hint));
				mBtverify.setVisibility(View.GONE);
			}
			break;
		case R.id.rl_find_pwd:
			Intent intent = new Intent(LoginActivity.this,EditPassWordActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * Shows a spinner, then calls entFindPWD on a worker thread and reacts to the controller's
	 * error code on the UI thread. Code 1 with exactly one enterprise shows a success toast naming
	 * that enterprise's email. ENT_MORE_ACCOUNT shows a list to choose from. Any other code shows
	 * its error message.
	 */
	private void findPWDOnThread(final String userid) {
		dialog = new LoadingDialog(this, getResources()
				.getString(R.string.login_activity_setting));
		dialog.setCancelable(false);
		dialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				final List<Enterprise> temp = EnterpriseController
						.getInstance().entFindPWD(userid);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							dialog = null;
						}
						if (EnterpriseController.getInstance().getErrorCode() == 1) {
							if (temp.size() == 1) {
								Toast.makeText(
										LoginActivity.this,
										String.format(
												getString(R.string.login_activity_find_pwd_success),
												temp.get(0).getEmail()),
										Toast.LENGTH_SHORT).show();
							}
						} else if (EnterpriseController.getInstance()
								.getErrorCode() == EnterpriseController.ENT_MORE_ACCOUNT) {
							// The results are copied into a new list, so entsSelectFindPWD indexes
							// this set rather than the one from login.
							ents = new ArrayList<Enterprise>();
							ents.addAll(temp);
							entsName = new String[ents.size()];
							for (int i = 0; i < ents.size(); i++) {
								entsName[i] = ents.get(i).getEntName();
							}
							AlertDialog entdialog = new AlertDialog.Builder(
									LoginActivity.this).setItems(entsName,
									entsSelectFindPWD).create();
							entdialog.show();
						} else {
							Toast.makeText(
									LoginActivity.this,
									ErrorMsg.getErrMsg(EnterpriseController
											.getInstance().getErrorCode()),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Handles a pick from the find-password list by retrying findPWDOnThread with the typed
	 * account plus the chosen enterprise suffix.
	 */
	final DialogInterface.OnClickListener entsSelectFindPWD = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(final DialogInterface dia, final int which) {
			chose_ent = ents.get(which)
					.getEntId()
					.substring(ents.get(which).getEntId().indexOf("#"));
			findPWDOnThread(curUser + chose_ent);
		}
	};

	/**
	 * Asks for the account in an edit dialog prefilled from the username field; only a numeric
	 * entry starts the lookup, while anything else shows the account-error message.
	 */
	private void showFindPWDDialog() {
		curUser = et_user.getText().toString();
		EditTextDiloag mEditTextDiloag = new EditTextDiloag(LoginActivity.this,
				getResources().getString(R.string.login_activity_input_account), curUser,
				new EditTextDiloag.EditTextDialogListener() {
					@Override
					public void onConfirm(String text) {
						curUser = text;
						if (StringUtil.isNumeric(curUser)) {
							findPWDOnThread(curUser);
						} else {
							Toast.makeText(
									LoginActivity.this,
									ErrorMsg.getErrMsg(EnterpriseController.ENT_ACCOUNT_ERR),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onCancel() {
					}
				});
		mEditTextDiloag.show();
	}

	/**
	 * Builds the enterprise list dialogs for the legacy showDialog ids from the current entsName;
	 * the two ids differ only in which click listener they attach.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// This local variable hides the spinner field of the same name inside this method.
		Dialog dialog;
		switch (id) {
		case DIALOG_CHOSE_ENT:
			dialog = new AlertDialog.Builder(this).setItems(entsName, entsSelect)
					.create();
			break;
		case DIALOG_FINDPWD_CHOSE_ENT:
			dialog = new AlertDialog.Builder(this).setItems(entsName,
					entsSelectFindPWD).create();
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	private void startService() {
	}

	/**
	 * Handles the verification-code login reply on the UI thread. It first reads the "root"
	 * element's contents, then checks for an OK status and that chose_ent contains the typed
	 * number, as loginInThread does. On success it saves the profile from the XML fields and opens
	 * MainActivity2.
	 */
	private void loginResult(String result, String phone) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		String data = XMLFunctions.getXMLValue(result, "root");
		if (data.contains("<status>OK</status>")) {
			if (chose_ent.contains(username)) { // 防止登感域，不是同一个账号
				SharedPreferenceUtil
						.saveStringValue(
								this,
								SharedPreferenceUtil.KEY_ENT_NICKNAME,
								XMLFunctions.getXMLValue(data, "name"),
								"LoginActivity");
				SharedPreferenceUtil
						.saveStringValue(
								this,
								SharedPreferenceUtil.KEY_AIPIM_ACCOUNT,
								XMLFunctions.getXMLValue(data, "aipimid"),
								"LoginActivity");
				SharedPreferenceUtil
						.saveStringValue(
								this,
								SharedPreferenceUtil.KEY_AIPIM_PASSWORD,
								XMLFunctions.getXMLValue(data, "aipimpwd"),
								"LoginActivity");
				// The "username" element of the reply is stored as the enterprise id, which
				// initFaceDB then reads back below.
				SharedPreferenceUtil
						.saveStringValue(
								this,
								SharedPreferenceUtil.KEY_ENTID,
								XMLFunctions.getXMLValue(data, "username"),
								"LoginActivity");
				// The typed phone number, not a server value, becomes the stored username.
				SharedPreferenceUtil.saveStringValue(this,
						SharedPreferenceUtil.KEY_USERNAME, phone,
						"LoginActivity");
				SharedPreferenceUtil
						.saveStringValue(
								this,
								SharedPreferenceUtil.KEY_PASSWORD,
								XMLFunctions.getXMLValue(data, "password"),
								"LoginActivity");
				setResult(RESULT_OK);
				Intent closeIntent = new Intent();
				closeIntent.setAction("com.fenvatia.cc.CLOSE");
				sendBroadcast(closeIntent);
				Intent intent1 = new Intent();
				intent1.setClass(LoginActivity.this, MainActivity2.class);
				intent1.putExtra("TAG_FROM_LOGIN", 1);
				startActivity(intent1);
				String entid = SharedPreferenceUtil.getStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_ENTID, "");
				IMApplication.getInstance().initFaceDB(entid);
				finish();
				TimeCountUtil.getInstance().setEndTime();
				TimeCountUtil.getInstance().printTime("登录界面成功跳转出去");
				Toast.makeText(
						LoginActivity.this,
						getResources().getString(
								R.string.login_activity_login_success),
						Toast.LENGTH_SHORT).show();
			} else {
				IMApplication.mySelf = null;
				Toast.makeText(this, getString(R.string.err_no_authority),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// Failure codes found anywhere in the data choose the toast: -999 or -997 give
			// reg_activity_account_phone, -998 gives validatenum_wrong and -996 gives
			// validatenum_more_three. Any other content shows no toast, but the stored password is
			// cleared in every failure case.
			if (data.contains("-999") || data.contains("-997")) {
				Toast.makeText(this, R.string.reg_activity_account_phone,
						Toast.LENGTH_SHORT).show();
			} else if (data.contains("-998")) {
				Toast.makeText(this, R.string.reg_activity_validatenum_wrong,
						Toast.LENGTH_SHORT).show();
			} else if (data.contains("-996")) {
				Toast.makeText(this,
						R.string.reg_activity_validatenum_more_three,
						Toast.LENGTH_SHORT).show();
			}
			SharedPreferenceUtil.saveStringValue(this,
					SharedPreferenceUtil.KEY_PASSWORD, "", "LoginActivity");
		}
	}

	/**
	 * Counts the resend button down once per second on a background thread. The label text is
	 * always set through mHandler on the UI thread.
	 */
	class TimeCut implements Runnable {
		@Override
		public void run() {
			while (TIME > 0) {
				TIME--;
				// TIME is decremented before posting and read when the runnable runs, so the first
				// label normally shows 59 and the last shows 0, about 60 seconds in all.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mBtverify.setText(TIME + " "
								+ getResources().getString(R.string.d_second));
						mBtverify
								.setBackgroundResource(R.drawable.d_register_send_again);
					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// After the loop the button is enabled again with its original background and a resend
			// label.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mBtverify.setEnabled(true);
					mBtverify
							.setBackgroundResource(R.drawable.d_register_get_verify_code);
					mBtverify.setText("重新发送");
				}
			});
			// The reset comes after the final post, so a later countdown starts again from 60.
			TIME = 60;
		}
	}

	/**
	 * Reports whether a service with exactly this class name appears among at most 300 running
	 * services returned by ActivityManager; an empty list returns false.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(300);

		if (!(serviceList.size() > 0)) {
			return false;
		}

		for (int i = 0; i < serviceList.size(); i++) {
			// Matching uses the full class name, so a short or partial name never matches.
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * The system back key always just finishes, unlike the on-screen back button, which may reopen
	 * WelComeActivity first.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Shows the offline banner when the reported value is -1 and hides it for any other value.
	 */
	@Override
	public void onNetChange(int netMobile) {
		super.onNetChange(netMobile);
		if(netMobile == -1) {
			ll_offline_msg.setVisibility(View.VISIBLE);
		} else {
			ll_offline_msg.setVisibility(View.GONE);
		}
	}

	/**
	 * Closes the spinner, reports RESULT_OK, opens MainActivity2 with the same login flag as the
	 * other success paths, and then finishes with a slide-in transition.
	 */
	class LoadingHandler implements Runnable {

		@Override
		public void run() {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			setResult(RESULT_OK);
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, MainActivity2.class);
			intent.putExtra("TAG_FROM_LOGIN", 1);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}

	};
}
