/*
 * Registration screen where a phone number is the account, together with a display name, a
 * password and an SMS verification code. The verify button checks the phone number, disables
 * itself and starts two threads: TimeCut counts down on the button label, and a request thread
 * turns the server reply into a toast. doRegist checks the fields in a fixed order and only calls
 * the enterprise registration, on a background thread, once all of them pass. It maps the integer
 * result to a toast on the UI thread. On success it stores the credentials, returns RESULT_OK to
 * its caller and opens LoginActivity.
 */
package com.fendetia.hongruan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenvatia.android.base.BaseActivity;
import com.fenvatia.cc.idcard.utils.EditviewTools;
import com.fenvatia.cc.idcard.utils.ErrorMsg;
import com.fenvatia.cc.idcard.utils.LoadingDialog;
import com.fenvatia.cc.idcard.utils.SharedPreferenceUtil;
import com.fenvatia.cc.idcard.utils.StringUtil;
import com.fenvatia.gate.httptools.HttpRequesters;
import com.fenvatia.gate.httptools.HttpUtils;
import com.fenvatia.im.model.Enterprise.IMManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("ClickableViewAccessibility")
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout backLayout;
	private Button btnRegister;
	private EditText et_user, et_username, et_password, et_verify;
	private Button btnVerify;
	/**
	 * time and length are passed unchanged, as strings, as the last two arguments of getVerifyNum.
	 */
	private String time = "10";
	private String length = "4";
	/**
	 * Rejects any inserted text that contains a character other than an ASCII letter, digit,
	 * underscore or a character in U+4E00–U+9FA5. Returning null keeps the input as typed.
	 * Returning "" drops the whole inserted chunk, so pasting "ab!" discards all three characters,
	 * not just "!".
	 */
	InputFilter inputFilter = new InputFilter() {
		Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_]");

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			Matcher matcher = pattern.matcher(source);
			if (!matcher.find()) {
				return null;
			} else {
				Toast.makeText(RegisterActivity.this, "只能输入汉字,英文,数字", Toast.LENGTH_SHORT).show();
				return "";
			}
		}
	};

	/**
	 * Created during field initialisation on the UI thread, so runnables posted from TimeCut run
	 * on the UI thread and may touch the button.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Seconds left in the resend countdown. TimeCut and the runnables it posts share this value,
	 * and TimeCut sets it back to 60 when it finishes.
	 */
	private int TIME = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		btnRegister = (Button) findViewById(R.id.btn_reg);
		// Registration fires when the finger is lifted. Returning false leaves the event
		// unconsumed, so the button's normal press handling still runs.
		btnRegister.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					doRegist();
					break;
				}
				return false;
			}
		});
		backLayout = (LinearLayout) findViewById(R.id.reg_back_btn);
		backLayout.setOnClickListener(this);

		et_user = (EditText) findViewById(R.id.et_user);
		et_password = (EditText) findViewById(R.id.et_password);
		EditviewTools.getInstance().TextChangedListener2(et_password);
		et_username = (EditText) findViewById(R.id.et_username);
		et_verify = (EditText) findViewById(R.id.et_verify);
		btnVerify = (Button) findViewById(R.id.bt_verify);
		btnVerify.setOnClickListener(this);

		// The character filter runs before the 12-character length limit, so rejected text never
		// counts toward the limit.
		et_username.setFilters(new InputFilter[] { inputFilter, new InputFilter.LengthFilter(12), });

	}

	// 注册逻辑 --
	public void doRegist() {
		String userid = et_user.getText().toString();
		final String password = et_password.getText().toString();
		final String username = et_username.getText().toString();
		final String verify = et_verify.getText().toString();
		// Checks stop at the first failure and show only that toast: name, account present,
		// account is a mobile number, code present, then password length.
		if (StringUtil.isEmpty(username)) {
			Toast.makeText(this, getResources().getString(R.string.reg_activity_username_wrong), Toast.LENGTH_SHORT)
					.show();
		} else if (StringUtil.isEmpty(userid)) {
			Toast.makeText(this, getResources().getString(R.string.reg_activity_account_null), Toast.LENGTH_SHORT)
					.show();
		} else if (!StringUtil.isMobile(userid)) {
			Toast.makeText(this, getResources().getString(R.string.reg_activity_account_wrong1), Toast.LENGTH_SHORT)
					.show();
		} else if (StringUtil.isEmpty(verify)) {
			Toast.makeText(this, getResources().getString(R.string.reg_activity_validatenum_null), Toast.LENGTH_SHORT)
					.show();
		} else if (!(password.length() >= 6 && password.length() <= 12)) {
			Toast.makeText(this, getResources().getString(R.string.reg_activity_password_wrong), Toast.LENGTH_SHORT)
					.show();
		} else {
			// Shown before the worker starts and dismissed on both the result path and the
			// exception path, so it never stays up after the call returns or throws.
			final LoadingDialog dialog = new LoadingDialog(RegisterActivity.this,
					getResources().getString(R.string.login_activity_setting));
			dialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// A blocking network call, so it runs off the UI thread. The phone number
						// is passed as both the first and the fifth argument, and the fourth
						// argument is an empty string.
						final int reg = IMManager.getImManager().getEnterpriseController().enterpriseReg(userid,
								password, username, "", userid, verify);
						Log.e("", "reg//=" + reg);
						// Toasts, preference writes and navigation must run on the UI thread, so
						// the result is handed back through runOnUiThread.
						runOnUiThread(new Runnable() {
							public void run() {
								dialog.dismiss();
								switch (reg) {
								// -999 and -997 both show the same phone-number message.
								case -999:
									Toast.makeText(RegisterActivity.this,
											RegisterActivity.this.getResources()
													.getString(R.string.reg_activity_account_phone),
											Toast.LENGTH_SHORT).show();
									break;
								case -997:
									Toast.makeText(RegisterActivity.this,
											RegisterActivity.this.getResources()
													.getString(R.string.reg_activity_account_phone),
											Toast.LENGTH_SHORT).show();
									break;
								case -998:
									Toast.makeText(RegisterActivity.this,
											RegisterActivity.this.getResources()
													.getString(R.string.reg_activity_validatenum_wrong),
											Toast.LENGTH_SHORT).show();
									break;
								case 0:
									Toast.makeText(RegisterActivity.this,
											RegisterActivity.this.getResources()
													.getString(R.string.reg_activity_reg_fail),
											Toast.LENGTH_SHORT).show();
									break;
								case 1:
									Toast.makeText(RegisterActivity.this,
											RegisterActivity.this.getResources()
													.getString(R.string.reg_activity_reg_success),
											Toast.LENGTH_SHORT).show();
									// 记录注册成功的用户名
									SharedPreferenceUtil.saveStringValue(RegisterActivity.this,
											SharedPreferenceUtil.KEY_USERNAME, userid, "RegisterActivity");
									SharedPreferenceUtil.saveStringValue(RegisterActivity.this,
											SharedPreferenceUtil.KEY_PASSWORD, password, "RegisterActivity");
									// Clears any stored value for this key so it does not carry
									// over from an earlier account.
									SharedPreferenceUtil.saveStringValue(RegisterActivity.this,
											SharedPreferenceUtil.KEY_AIPIM_ACCOUNT, "", "RegisterActivity");
									// WelComeActivity starts this screen with FLAG_CLOSE_ACTIVITY
									// and finishes itself when it gets RESULT_OK.
									RegisterActivity.this.setResult(RESULT_OK);
									Intent intent = new Intent();
									intent.setClass(RegisterActivity.this, LoginActivity.class);
									startActivity(intent);
									finish();
									break;
								case 2:
									Toast.makeText(RegisterActivity.this,
											RegisterActivity.this.getResources()
													.getString(R.string.reg_activity_account_exist),
											Toast.LENGTH_SHORT).show();
									break;
								case 3:
									Toast.makeText(RegisterActivity.this,
											RegisterActivity.this.getResources()
													.getString(R.string.reg_activity_account_contain_limitchar),
											Toast.LENGTH_SHORT).show();
									break;
								// Any code not listed above is turned into text by ErrorMsg.
								default:
									Toast.makeText(RegisterActivity.this, ErrorMsg.getErrMsg(reg),
											Toast.LENGTH_SHORT).show();
									break;
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								dialog.dismiss();
								Toast.makeText(RegisterActivity.this,
										RegisterActivity.this.getResources().getString(R.string.reg_activity_reg_fail),
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_back_btn:
			finish();
			break;
		case R.id.bt_verify: // 获取验证码
			final String phoneNum = et_user.getText().toString();
			if (StringUtil.isEmpty(phoneNum)) {
				Toast.makeText(this, getResources().getString(R.string.reg_activity_account_null), Toast.LENGTH_SHORT)
						.show();
			} else if (!StringUtil.isMobile(phoneNum)) {
				Toast.makeText(this, getResources().getString(R.string.reg_activity_account_errphone),
						Toast.LENGTH_SHORT).show();
			} else {
				// The network check comes after the phone checks, so an invalid number is reported
				// even when the device is offline.
				if (!inspectNet()) {
					Toast.makeText(this, getResources().getString(R.string.upgrade_No_network), Toast.LENGTH_SHORT)
							.show();
				} else {
					// Disabled before the two threads start, so another tap cannot start a second
					// countdown or request. Only TimeCut enables the button again.
					btnVerify.setEnabled(false);
					new Thread(new TimeCut()).start();
					new Thread(new Runnable() {

						@Override
						public void run() {
							// Blocks until the server answers. The timeout callback does nothing,
							// so the outcome is judged only from the returned string.
							final String result = HttpRequesters.getInstance().getVerifyNum(new HttpUtils.TimeOutCallBack() {

								@Override
								public void callBack() {
								}
							}, phoneNum, getResources().getString(R.string.login_verify_content), time, length);
							runOnUiThread(new Runnable() {
								public void run() {
									// An empty reply is reported as an HTTP error. A non-empty
									// reply counts as success only if it contains the literal
									// <status>OK</status> tag.
									if (StringUtil.isEmpty(result)) {
										Toast.makeText(RegisterActivity.this,
												RegisterActivity.this.getResources()
														.getString(R.string.err_http_error),
												Toast.LENGTH_SHORT).show();
									} else {
										if (result.contains("<status>OK</status>")) {
											Toast.makeText(RegisterActivity.this, RegisterActivity.this.getResources()
													.getString(R.string.reg_activity_validatenum_success),
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(RegisterActivity.this, RegisterActivity.this.getResources()
													.getString(R.string.reg_activity_get_validatenum_fail),
													Toast.LENGTH_SHORT).show();
										}
									}
								};
							});
						}
					}).start();
				}
			}
			break;

		case R.id.btn_reg: // 注册
			doRegist();
			break;

		default:
			break;
		}
	}

	/**
	 * Runs on its own thread and ticks once a second. Starting from 60, the label shows 59 after
	 * the first tick and 0 after the 60th, about a minute later.
	 */
	class TimeCut implements Runnable {

		@Override
		public void run() {
			while (TIME > 0) {
				TIME--;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// TIME is read when the posted runnable runs, not when it was posted, so
						// the label shows the counter's value at that moment.
						btnVerify.setText(TIME + " " + getResources().getString(R.string.d_second));
						btnVerify.setBackgroundResource(R.drawable.d_register_send_again);
					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Posted after the loop ends, so the button comes back enabled with the resend text
			// only once the count reaches 0.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					btnVerify.setEnabled(true);
					btnVerify.setBackgroundResource(R.drawable.d_register_get_verify_code);
					btnVerify.setText("重新发送");
				}
			});

			// Reset after the final post so the next tap on the verify button starts again from
			// 60.
			TIME = 60;
		}
	}
}
