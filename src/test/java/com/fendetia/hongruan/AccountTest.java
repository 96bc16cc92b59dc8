/*
 * Robolectric tests that drive RegisterActivity, LoginActivity and EditPassWordActivity against
 * the server set up by AppTestBase. Each test builds an activity, types into its fields and
 * presses buttons. It then waits for a toast, a started activity or a dialog, and checks saved
 * preferences and EnterpriseController state. stopCountdowns stops the code countdowns that
 * sendCode starts after every test, so their work does not leak into the next test.
 */
package com.fendetia.hongruan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fenvatia.cc.idcard.utils.SharedPreferenceUtil;
import com.fenvatia.cc.idcard.view.EditTextDiloag;
import com.fenvatia.im.model.Enterprise.EnterpriseController;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.ArrayList;
import java.util.List;

/** 注册企业管理员、密码登录、验证码登录、找回密码，以及两个界面的输入检查 */
public class AccountTest extends AppTestBase {
	/**
	 * Phone number used as the login account; the phone's own enterprise account comes out as P +
	 * "#" + P.
	 */
	private static final String P = "13912345678";

	/**
	 * Activities whose code countdown has started; sendCode adds to this list and stopCountdowns
	 * reads it.
	 */
	private final List<Activity> counting = new ArrayList<Activity>();

	/** 点"获取验证码"并等发出；界面随后倒数 60 秒，测试结束时让它停下 */
	private void sendCode(Activity a) throws Exception {
		a.findViewById(R.id.bt_verify).performClick();
		counting.add(a);
		// Waiting for the success toast makes sure the server has issued a code before lastCode
		// reads it.
		waitForToast(str(R.string.reg_activity_validatenum_success));
	}

	/** 倒计时线程每秒往主线程投递一次，留着会落到下一个测试里 */
	@After
	public void stopCountdowns() throws Exception {
		for (Activity a : counting) {
			// Each tracked activity's TIME field is set to 0 before waiting for the countdown
			// threads to end.
			setField(a, "TIME", 0);
		}
		// Polls until no live thread has a frame from a class whose name ends in $TimeCut.
		waitUntil("the countdowns to end", () -> {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				for (StackTraceElement e : t.getStackTrace()) {
					if (e.getClassName().endsWith("$TimeCut")) {
						return false;
					}
				}
			}
			return true;
		});
	}

	@Test
	public void registerAdminWithSmsCode() throws Exception {
		// setup() takes the activity through create, start and resume, so its views are ready to
		// use.
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.et_username, "测试企业");
		type(a, R.id.et_user, P);
		type(a, R.id.et_password, "abc123");
		sendCode(a);
		String code = server.lastCode(P);
		assertNotNull(code);

		// A wrong code of the same length is rejected with validatenum_wrong.
		type(a, R.id.et_verify, wrong(code));
		touchUp(a.findViewById(R.id.btn_reg));
		waitForToast(str(R.string.reg_activity_validatenum_wrong));

		type(a, R.id.et_verify, code);
		touchUp(a.findViewById(R.id.btn_reg));
		// With the right code, the admin is registered, LoginActivity opens, and both phone and
		// password are saved. The account then exists as P#P with the chosen password.
		assertEquals(LoginActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
		assertEquals(P, pref(SharedPreferenceUtil.KEY_USERNAME));
		assertEquals("abc123", pref(SharedPreferenceUtil.KEY_PASSWORD));
		assertNotNull(EnterpriseController.getInstance().getMemberInfo(P + "#" + P, "abc123"));

		// 同一手机号再注册一次
		RegisterActivity b = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(b, R.id.et_username, "另一企业");
		type(b, R.id.et_user, P);
		type(b, R.id.et_password, "xyz789");
		type(b, R.id.et_verify, code);
		touchUp(b.findViewById(R.id.btn_reg));
		waitForToast(str(R.string.reg_activity_account_exist));
		assertNull(shadowOf(b).getNextStartedActivity());
	}

	@Test
	public void registerChecksEachFieldInOrderBeforeAskingTheServer() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// 每组：企业名, 手机号, 验证码, 密码 → 提示
		Object[][] cases = {
				{ "", P, "1234", "abc123", R.string.reg_activity_username_wrong },
				{ "企业", "", "1234", "abc123", R.string.reg_activity_account_null },
				{ "企业", "139123456789", "1234", "abc123", R.string.reg_activity_account_wrong1 },
				{ "企业", "12912345678", "1234", "abc123", R.string.reg_activity_account_wrong1 },
				{ "企业", P, "", "abc123", R.string.reg_activity_validatenum_null },
				{ "企业", P, "1234", "abc12", R.string.reg_activity_password_wrong },
				{ "企业", P, "1234", "abc1234567890", R.string.reg_activity_password_wrong }, };
		// The same activity is reused and all four fields are retyped each round, so each row
		// breaks one field. A 12-digit number and a second digit of 2 both give account_wrong1;
		// passwords of 5 and 13 characters both give password_wrong.
		for (Object[] c : cases) {
			type(a, R.id.et_username, (String) c[0]);
			type(a, R.id.et_user, (String) c[1]);
			type(a, R.id.et_verify, (String) c[2]);
			type(a, R.id.et_password, (String) c[3]);
			touchUp(a.findViewById(R.id.btn_reg));
			// The assertion message shows phone/password so a failing row can be identified.
			assertEquals(c[1] + "/" + c[3], str((Integer) c[4]), ShadowToast.getTextOfLatestToast());
		}
		// 发请求之前总会先显示"正在设置"的对话框
		assertNull(ShadowDialog.getLatestDialog());
		// One toast per row means each bad input produced exactly one message.
		assertEquals(cases.length, ShadowToast.shownToastCount());
	}

	@Test
	public void passwordBoxRefusesEmojiAndSpaces() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		EditText pwd = (EditText) a.findViewById(R.id.et_password);
		pwd.setText("abc123");
		// Appends one emoji as a surrogate pair; the box must drop it and show the contains_emoji
		// toast.
		pwd.append("\uD83D\uDE00");
		assertEquals("abc123", pwd.getText().toString());
		assertEquals(str(R.string.contains_emoji), ShadowToast.getTextOfLatestToast());
		// A space is refused too, leaving the text unchanged.
		pwd.append(" ");
		assertEquals("abc123", pwd.getText().toString());
	}

	@Test
	public void passwordLoginOpensMainAndRefusesWrongPassword() throws Exception {
		server.addEnterprise(P, "测试企业", "abc123");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.et_user, P);
		type(a, R.id.et_password, "wrong1");
		login(a);
		waitForToast(str(R.string.err_account_pwd_error));
		// After a wrong password, no one is logged in and no activity has started.
		assertNull(IMApplication.mySelf);
		assertNull(shadowOf(a).getNextStartedActivity());

		type(a, R.id.et_password, "abc123");
		login(a);
		Intent next = waitForStarted(a);
		assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
		assertEquals(P + "#" + P, pref(SharedPreferenceUtil.KEY_ENTID));
		assertEquals("abc123", pref(SharedPreferenceUtil.KEY_PASSWORD));
		assertEquals(P + "#" + P, IMApplication.mySelf.getEntId());
		// LoginActivity finishes itself after a successful login.
		assertTrue(a.isFinishing());
	}

	@Test
	public void loginChecksInputAndUnknownPhone() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Empty phone, 12 digits, a second digit of 2, and an empty password; the expected toast
		// for each is at the same index in toasts.
		String[][] cases = { { "", "abc123" }, { "139123456789", "abc123" }, { "12912345678", "abc123" },
				{ P, "" } };
		int[] toasts = { R.string.login_activity_no_username, R.string.reg_activity_account_wrong1,
				R.string.reg_activity_account_wrong1, R.string.login_activity_no_password };
		for (int i = 0; i < cases.length; i++) {
			type(a, R.id.et_user, cases[i][0]);
			type(a, R.id.et_password, cases[i][1]);
			login(a);
			assertEquals(str(toasts[i]), ShadowToast.getTextOfLatestToast());
		}
		// No dialog at all shows that none of these inputs reached the server.
		assertNull(ShadowDialog.getLatestDialog());

		// 服务器上没有这个手机号的企业
		type(a, R.id.et_password, "abc123");
		login(a);
		waitForToast(str(R.string.login_activity_no_ent_account));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void phoneInTwoEnterprisesChoosesOne() throws Exception {
		inTwoEnterprises();
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.et_user, P);
		type(a, R.id.et_password, "abc123");
		login(a);
		// Since P is in two enterprises, a choice dialog opens, listing the other enterprise first
		// and P's own second.
		AlertDialog d = waitForChoice(null);
		assertEquals(2, d.getListView().getAdapter().getCount());
		assertEquals("别家企业", d.getListView().getAdapter().getItem(0).toString());
		assertEquals("自家企业", d.getListView().getAdapter().getItem(1).toString());

		// 别家企业里的成员账号：不是本手机号的企业，不许登录
		shadowOf(d).clickOnItem(0);
		waitForToast(str(R.string.err_no_authority));
		assertNull(shadowOf(a).getNextStartedActivity());
		// Nothing is saved for the refused login.
		assertEquals("", pref(SharedPreferenceUtil.KEY_PASSWORD));

		// Retyped before the second attempt. waitForChoice(d) then waits for a new dialog, not the
		// one already clicked.
		type(a, R.id.et_password, "abc123");
		login(a);
		shadowOf(waitForChoice(d)).clickOnItem(1);
		assertEquals(MainActivity2.class.getName(), waitForStarted(a).getComponent().getClassName());
		assertEquals(P + "#" + P, pref(SharedPreferenceUtil.KEY_ENTID));
		assertEquals(P + "#" + P, IMApplication.mySelf.getEntId());
	}

	@Test
	public void smsCodeLogin() throws Exception {
		server.addEnterprise(P, "测试企业", "abc123");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The code button stays hidden until tv_login switches to SMS-code login, where
		// et_password takes the code.
		assertEquals(View.GONE, a.findViewById(R.id.bt_verify).getVisibility());
		a.findViewById(R.id.tv_login).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.bt_verify).getVisibility());
		type(a, R.id.et_user, P);
		sendCode(a);
		String code = server.lastCode(P);

		type(a, R.id.et_password, wrong(code));
		login(a);
		waitForToast(str(R.string.reg_activity_validatenum_wrong));
		assertNull(shadowOf(a).getNextStartedActivity());
		// A rejected code leaves the password preference empty.
		assertEquals("", pref(SharedPreferenceUtil.KEY_PASSWORD));

		type(a, R.id.et_password, code);
		login(a);
		assertEquals(MainActivity2.class.getName(), waitForStarted(a).getComponent().getClassName());
		assertEquals(P + "#" + P, pref(SharedPreferenceUtil.KEY_ENTID));
		// After a code login, the saved password is the enterprise's own password, not the code.
		assertEquals("abc123", pref(SharedPreferenceUtil.KEY_PASSWORD));
	}

	@Test
	public void resetPasswordFromLogin() throws Exception {
		server.addEnterprise(P, "测试企业", "abc123");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.rl_find_pwd).performClick();
		Intent i = shadowOf(login).getNextStartedActivity();
		assertEquals(EditPassWordActivity.class.getName(), i.getComponent().getClassName());

		// The intent from LoginActivity is passed in, so the reset screen starts as it would from
		// login.
		EditPassWordActivity a = Robolectric.buildActivity(EditPassWordActivity.class, i).setup().get();
		type(a, R.id.et_user, P);
		sendCode(a);
		type(a, R.id.et_verify, server.lastCode(P));
		type(a, R.id.et_password, "new456");
		touchUp(a.findViewById(R.id.btn_reg));
		waitForToast(str(R.string.dialog_change_pwd_success));
		assertTrue(a.isFinishing());

		EnterpriseController ec = EnterpriseController.getInstance();
		// The old password no longer finds the member; the new one does.
		assertNull(ec.getMemberInfo(P + "#" + P, "abc123"));
		assertNotNull(ec.getMemberInfo(P + "#" + P, "new456"));
	}

	/** 选企业时服务器连不上：提示网络失败 */
	@Test
	public void resetPasswordReportsAnUnreachableServer() throws Exception {
		inTwoEnterprises();
		EditPassWordActivity a = Robolectric.buildActivity(EditPassWordActivity.class).setup().get();
		type(a, R.id.et_user, P);
		sendCode(a);
		type(a, R.id.et_verify, server.lastCode(P));
		type(a, R.id.et_password, "new456");
		touchUp(a.findViewById(R.id.btn_reg));
		AlertDialog choice = waitForChoice(null);
		// The server is stopped only once the choice dialog shows, so the failure hits the request
		// sent after choosing.
		stopServer();
		try {
			shadowOf(choice).clickOnItem(1);
			waitForToast(str(R.string.err_http_error));
		} finally {
			// Restarted in finally so later tests have a working server even if the wait fails.
			restartServer();
		}
		// The screen stays open after the network error.
		assertFalse(a.isFinishing());
	}

	/** 没有监听者的输入对话框：两个按钮都只是关掉它 */
	@Test
	public void editDialogWithoutListenerJustCloses() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		for (int button : new int[] { R.id.tv_dialog_confirm, R.id.tv_dialog_cancel }) {
			// A new dialog is made for each button, since each click is expected to close it.
			EditTextDiloag d = new EditTextDiloag(a);
			d.show();
			d.findViewById(button).performClick();
			assertFalse(d.isShowing());
		}
	}

	// ---- 帮手 ----

	/** P 既是别家企业的成员，又有自家企业 */
	private static void inTwoEnterprises() {
		String other = "13800000000";
		// P joins the other enterprise as a member with abc123 and also owns an enterprise with
		// the same password, so one login matches both.
		server.addEnterprise(other, "别家企业", "pwd999");
		server.addMember(P, other, "成员", "abc123");
		server.addEnterprise(P, "自家企业", "abc123");
	}

	private static void type(android.app.Activity a, int id, String text) {
		EditText e = (EditText) a.findViewById(id);
		// Focus comes first, as it would for a user, and then the whole text is replaced.
		e.requestFocus();
		e.setText(text);
	}

	/** 像用户一样先让输入框有焦点，再松开登录按钮（Robolectric 的 getCurrentFocus 只认 setCurrentFocus） */
	private static void login(LoginActivity a) {
		View pwd = a.findViewById(R.id.et_password);
		pwd.requestFocus();
		shadowOf(a).setCurrentFocus(pwd);
		touchUp(a.findViewById(R.id.btn_login));
	}

	private static String pref(String key) {
		// A missing key reads as "", which these tests take to mean nothing was saved.
		return SharedPreferenceUtil.getStringValue(app(), key, "");
	}

	/** 一个不等于 code 的同长验证码 */
	private static String wrong(String code) {
		// Returns "0000" unless code already is "0000", so the result always differs from code.
		return code.equals("0000") ? "1111" : "0000";
	}

	/** 等到出现一个不同于 previous 的选择企业对话框 */
	private static AlertDialog waitForChoice(final AlertDialog previous) throws Exception {
		waitUntil("enterprise choice", new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// Needs a dialog that is new and showing; a null previous accepts any showing
				// dialog.
				return d != null && d != previous && d.isShowing();
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
