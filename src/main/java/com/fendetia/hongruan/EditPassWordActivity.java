/*
 * Lets a user reset a password by phone number: it requests an SMS verification code with a
 * 60-second countdown on the button, then validates the form and posts an XML change-password
 * request. On submit, a worker thread fetches the enterprises tied to the number. When there are
 * several, a dialog lets the user pick one. The request's account id is the number joined to the
 * chosen enterprise's '#'-prefixed id suffix. The fields userid, password and verify are set in
 * doRegist and read later by the selection listener. The loading dialog and the countdown counter
 * are shared between the UI thread and worker threads.
 */
package com.fendetia.hongruan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenvatia.android.base.BaseActivity;
import com.fenvatia.cc.idcard.utils.EditviewTools;
import com.fenvatia.cc.idcard.utils.LoadingDialog;
import com.fenvatia.cc.idcard.utils.StringUtil;
import com.fenvatia.cc.idcard.utils.TimeCountUtil;
import com.fenvatia.gate.httptools.HttpRequesters;
import com.fenvatia.gate.httptools.HttpUtils;
import com.fenvatia.gate.httptools.XMLFunctions;
import com.fenvatia.im.model.Enterprise.Enterprise;
import com.fenvatia.im.model.Enterprise.GroupApi;
import com.fenvatia.im.model.Enterprise.IMManager;

import java.util.List;

@SuppressLint("ClickableViewAccessibility") public class EditPassWordActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout backLayout;
	private Button btnRegister;
	private EditText et_user, et_password, et_verify;
	private String userid, password, verify;
	private Button btnVerify;
	private String time = "10";
	private String length = "4";
	private LoadingDialog dialog;
	private List<Enterprise> ents;
	private String[] entsName;
	/**
	 * Reached only from the list shown by doRegist, so ents is filled and which indexes it. It
	 * keeps the entId tail from '#' on, '#' included: entId "abc#7" gives "#7", so userid
	 * "13800000000" is sent as "13800000000#7". It shows a loading dialog unless one is already
	 * showing, and sends the request off the UI thread because newChangePassword blocks on network
	 * I/O.
	 */
	final DialogInterface.OnClickListener entsSelect = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dia, int which) {
			chose_ent = ents.get(which).getEntId()
					.substring(ents.get(which).getEntId().indexOf("#"));
			if (dialog == null || !dialog.isShowing()) {
				dialog = new LoadingDialog(EditPassWordActivity.this,
						getResources().getString(
								R.string.login_activity_setting));
				dialog.setCancelable(false);
				dialog.show();
			}
			new Thread(new Runnable() {
				@Override public void run() {
					newChangePassword(userid + chose_ent, password, "1", verify);

				}
			}).start();
		}
	};
	/**
	 * Holds the '#'-prefixed enterprise suffix; both selection paths write it just before calling
	 * newChangePassword.
	 */
	private String chose_ent = "";

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_psd);
		btnRegister = (Button) findViewById(R.id.btn_reg);
		// Runs doRegist on ACTION_UP and returns false, so the touch is not consumed and the
		// button's normal press handling still runs.
		btnRegister.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					doRegist();
					break;

				default:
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
		et_verify = (EditText) findViewById(R.id.et_verify);
		btnVerify = (Button) findViewById(R.id.bt_verify);
		btnVerify.setOnClickListener(this);
	}

	/**
	 * Checks run in this order: empty number, mobile format, empty code, empty password, password
	 * length. The first failure shows its toast and nothing is sent; for example, a 5-character
	 * password gets the password toast.
	 */
	public void doRegist() {
		userid = et_user.getText().toString();
		password = et_password.getText().toString();
		verify = et_verify.getText().toString();
		if (StringUtil.isEmpty(userid)) {
			Toast.makeText(this, getResources().getString(R.string.reg_activity_account_null),
					Toast.LENGTH_SHORT).show();
		} else if (!StringUtil.isMobile(userid)) {
			Toast.makeText(this, getResources().getString(R.string.reg_activity_account_wrong1),
					Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isEmpty(verify)) {
			Toast.makeText(this,
					getResources().getString(R.string.reg_activity_validatenum_null),
					Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isEmpty(password)) {
			Toast.makeText(this, getResources().getString(R.string.reg_activity_password_wrong),
					Toast.LENGTH_SHORT).show();
		} else if (password.length() < 6
				|| password.length() > 12) {
			Toast.makeText(this, getResources().getString(R.string.reg_activity_password_wrong),
					Toast.LENGTH_SHORT).show();
		} else {
			dialog = new LoadingDialog(this,
					getResources().getString(R.string.reg_activity_password_comfirm));
			dialog.show();
			// The enterprise lookup blocks, so it runs on a worker thread; every view change from
			// here goes through runOnUiThread.
			new Thread(new Runnable() {
				@Override public void run() {
					// The timing calls around getEnterpriseList only log how long the lookup took.
					TimeCountUtil.getInstance().setStartTime();
					ents = IMManager.getImManager().getEnterpriseController()
							.getEnterpriseList(userid);
					TimeCountUtil.getInstance().setEndTime();
					TimeCountUtil.getInstance().printTime("登录界面<>openfire(login)==>获取企业列表");
					// For a null or empty list, the loading dialog is dismissed; error code -1107
					// selects the no-network message and any other code the no-enterprise message.
					if (ents == null || ents.size() == 0) {
						runOnUiThread(new Runnable() {
							@Override public void run() {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog = null;
								}
								if (-1107 == IMManager.getImManager()
										.getEnterpriseController().getErrorCode()) {
									Toast.makeText(
											EditPassWordActivity.this,
											getString(R.string.main_activity_no_active_network),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(
											EditPassWordActivity.this,
											getString(R.string.login_activity_no_ent_account),
											Toast.LENGTH_SHORT).show();
								}
							}
						});
					} else {
						// Names are copied in list order, so the index the dialog passes to
						// entsSelect points back to the same element of ents.
						if (ents.size() != 1) {
							entsName = new String[ents.size()];
							for (int i = 0; i < ents.size(); i++) {
								entsName[i] = ents.get(i).getEntName();
							}
							runOnUiThread(new Runnable() {
								@Override public void run() {
									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
										dialog = null;
									}
									AlertDialog filedialog = new AlertDialog.Builder(
											EditPassWordActivity.this)
											.setItems(entsName, entsSelect).create();
									filedialog.show();
								}
							});

						} else {
							// With exactly one enterprise, no dialog is shown and the request goes
							// out on this worker thread; the loading dialog from doRegist stays up
							// until newChangePassword dismisses it.
							chose_ent = ents.get(0).getEntId()
									.substring(ents.get(0).getEntId().indexOf("#"));
							newChangePassword(userid + chose_ent, password, "1", verify);
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Builds the body from GroupApi.getVerify("ent.changePwd") plus four elements, each
	 * HTML-encoded so characters like '<' or '&' in a password cannot break the XML. It posts the
	 * body and turns the reply into a toast. Both callers run it on a worker thread and pass "1"
	 * for isneed.
	 */
	public void newChangePassword(String entid, String newPwd, String isneed, String validateNum) {
		String url = new StringBuilder("https://api.server.example:5200/").append("SrvXMLAPI")
				.toString();
		StringBuffer sb = GroupApi.getVerify("ent.changePwd");
		sb.append("<entid>").append(TextUtils.htmlEncode(entid)).append("</entid>");
		sb.append("<newpwd>").append(TextUtils.htmlEncode(newPwd)).append("</newpwd>");
		sb.append("<isNeedValidateNum>").append(TextUtils.htmlEncode(isneed)).append("</isNeedValidateNum>");
		sb.append("<validateNum>").append(TextUtils.htmlEncode(validateNum)).append("</validateNum>");
		try {
			Log.e("", "sb111/=" + entid);
			// A blocking send; any exception goes to the catch block, which dismisses the dialog
			// and shows the HTTP error toast on the UI thread.
			final String res = GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			Log.e("", "sb/=" + res);
			runOnUiThread(new Runnable() {
				@Override public void run() {
					// Success is a substring match on the status element; the activity finishes
					// and the success toast is shown.
					if (res.contains("<status>OK</status>")) {
						finish();
						Toast.makeText(EditPassWordActivity.this, R.string.dialog_change_pwd_success, Toast.LENGTH_SHORT).show();
					} else {
						XMLFunctions.getXMLValue(res, "status");
						// Codes are matched as substrings anywhere in the reply and tested in
						// order: -999/-997, then -998, then -996. An empty reply shows the HTTP
						// error; any other non-OK reply shows no toast.
						if (res.contains("-999") || res.contains("-997")) {
							Toast.makeText(EditPassWordActivity.this, R.string.reg_activity_account_phone, Toast.LENGTH_SHORT).show();
						} else if (res.contains("-998")) {
							Toast.makeText(EditPassWordActivity.this, R.string.reg_activity_validatenum_wrong, Toast.LENGTH_SHORT).show();
						} else if (res.contains("-996")) {
							Toast.makeText(EditPassWordActivity.this, R.string.reg_activity_validatenum_more_three, Toast.LENGTH_SHORT).show();
						} else if (StringUtil.isEmpty(res)) {
							Toast.makeText(EditPassWordActivity.this, R.string.err_http_error, Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		} catch (Exception e) {
			runOnUiThread(new Runnable() {
				@Override public void run() {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
					Toast.makeText(EditPassWordActivity.this, R.string.err_http_error, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_back_btn:
			finish();
			break;
		// Validates the number as doRegist does, then checks the network. It disables the button
		// and starts the countdown thread and the code-request thread side by side.
		case R.id.bt_verify:
			final String phoneNum = et_user.getText().toString();
			if (StringUtil.isEmpty(phoneNum)) {
				Toast.makeText(this, getResources().getString(R.string.reg_activity_account_null),
						Toast.LENGTH_SHORT).show();
			} else if (!StringUtil.isMobile(phoneNum)) {
				Toast.makeText(this,
						getResources().getString(R.string.reg_activity_account_errphone),
						Toast.LENGTH_SHORT).show();
			} else {
				if (!inspectNet()) {
					Toast.makeText(this, getResources().getString(R.string.upgrade_No_network),
							Toast.LENGTH_SHORT).show();
					return;
				}
				btnVerify.setEnabled(false);
				new Thread(new TimeCut()).start();
				new Thread(new Runnable() {
					@Override public void run() {
						// Asks for a code with the time field "10" and the length field "4". An
						// empty result shows the HTTP error toast, a reply containing the OK
						// status the success toast, and anything else the failure toast.
						final String result = HttpRequesters.getInstance().getVerifyNum(
								new HttpUtils.TimeOutCallBack() {
									@Override public void callBack() {

									}
								}, phoneNum,
								getResources().getString(R.string.login_verify_content), time,
								length);
						runOnUiThread(new Runnable() {
							@Override public void run() {
								if (StringUtil.isEmpty(result)) {
									Toast.makeText(
											EditPassWordActivity.this,
											getResources().getString(R.string.err_http_error),
											Toast.LENGTH_SHORT).show();
								} else {
									if (result.contains("<status>OK</status>")) {

										Toast.makeText(
												EditPassWordActivity.this,
												getResources()
														.getString(R.string.reg_activity_validatenum_success),
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(
												EditPassWordActivity.this,
												getResources()
														.getString(R.string.reg_activity_get_validatenum_fail),
												Toast.LENGTH_SHORT).show();
									}
								}
							}
						});
					}
				}).start();

			}
			break;

		case R.id.btn_reg:
			doRegist();
			break;

		default:
			break;
		}
	}

	/**
	 * Seconds left on the resend countdown; the TimeCut thread and onDestroy both write it.
	 */
	private int TIME = 60;// 倒计时时间

	/**
	 * Counts TIME down once per second and posts each label through mHandler, so the view updates
	 * run on the main thread. Starting from 60, the first label shows 59 and the last 0, about a
	 * minute later. The button is then re-enabled with its original background and a fixed resend
	 * label, and TIME is reset to 60 for the next request.
	 */
	class TimeCut implements Runnable {
		@Override public void run() {
			while (TIME > 0) {
				TIME--;
				mHandler.post(new Runnable() {
					@Override public void run() {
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
			mHandler.post(new Runnable() {
				@Override public void run() {
					btnVerify.setEnabled(true);
					btnVerify.setBackgroundResource(R.drawable.d_register_get_verify_code);
					btnVerify.setText("重新发送");
				}
			});
			TIME = 60;
		}
	}

	/**
	 * Created during construction on the main thread, so posts from TimeCut run on the main
	 * looper.
	 */
	private Handler mHandler = new Handler();

	@Override protected void onDestroy() {
		// 让倒计时线程在一秒内结束
		TIME = 0;
		super.onDestroy();
	}
}
