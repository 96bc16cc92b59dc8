/*
 * Tests MainActivity2 after a remembered login: the account labels, which screen each button
 * opens, the exit dialog's logout and move-to-background choices, the help and about pages with
 * their back buttons, and the offline banner. main() logs in and builds the menu. started() pops
 * the next started activity, so each check sees only the newest start. The banner test calls the
 * manifest-registered NetWorkReceiver directly after changing the shadow ConnectivityManager's
 * active network.
 */
package com.fendetia.hongruan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvatia.cc.idcard.utils.SharedPreferenceUtil;
import com.fenvatia.cc.idcard.view.ExitMenuDialog;
import com.fenvatia.im.model.Enterprise.EnterpriseStaff;
import com.fenvatia.imdemo.receiver.NetWorkReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

/** 主菜单、注销、退出；帮助、关于；断网提示 */
public class OfflineAndMenuTest extends AppTestBase {
	/**
	 * Used as both the account and the enterprise number, so the menu shows the same value on both
	 * labels.
	 */
	private static final String P = "13900000000";

	/**
	 * The login is remembered before the activity is built, because MainActivity2 reads the
	 * account while it is created.
	 */
	private static MainActivity2 main() {
		rememberLogin(P, "abc123");
		return Robolectric.buildActivity(MainActivity2.class).setup().get();
	}

	/**
	 * Reading removes the intent from the queue; this returns null when nothing was started.
	 */
	private static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void mainMenuShowsAccountAndOpensEachScreen() {
		MainActivity2 a = main();
		assertEquals("账号 : " + P, ((TextView) a.findViewById(R.id.tv_01)).getText().toString());
		assertEquals("企业号 : " + P, ((TextView) a.findViewById(R.id.tv_02)).getText().toString());

		// The two arrays are paired by index and must keep the same length and order.
		int[] buttons = { R.id.bt_01, R.id.bt_02, R.id.bt_03, R.id.bt_05, R.id.chatting_help_btn, R.id.bt_06 };
		Class<?>[] screens = { DetecterActivity.class, PersonManage.class, FaceManageActivity.class,
				AttendanceQuerryActivity.class, HelpListActivity.class, AboutActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			a.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), started(a));
		}
	}

	@Test
	public void exitDialogLogsOutOrMovesToBackground() throws Exception {
		// Gives logout a staff object to clear, so the wait further down can tell when logout is
		// done.
		IMApplication.mySelf = new EnterpriseStaff();
		final MainActivity2 a = main();
		a.findViewById(R.id.bt_04).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ExitMenuDialog);
		// 注销：在线程中进行，回到登录页，密码忘掉
		d.findViewById(R.id.ll_logout_current_account).performClick();
		// The login page is started at once, but clearing the user happens on another thread,
		// hence the wait.
		assertEquals(LoginActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
		waitUntil("logged out", () -> IMApplication.mySelf == null);
		assertEquals("", SharedPreferenceUtil.getStringValue(app(), SharedPreferenceUtil.KEY_PASSWORD, ""));
		assertTrue(a.isFinishing());

		// 退出：转到后台
		MainActivity2 b = main();
		b.findViewById(R.id.bt_04).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_close_enter_cc).performClick();
		assertTrue(b.isFinishing());
		// Exiting only finishes the activity; it starts no other screen.
		assertNull(started(b));

		// 没有监听者的菜单：点哪一行都只是关掉它
		MainActivity2 c = main();
		for (int row : new int[] { R.id.ll_logout_current_account, R.id.ll_close_enter_cc }) {
			// A new dialog is made for each row because a click dismisses the dialog.
			ExitMenuDialog bare = new ExitMenuDialog(c);
			bare.show();
			bare.findViewById(row).performClick();
			assertFalse(bare.isShowing());
		}
		// Without a listener, neither row reaches the activity.
		assertFalse(c.isFinishing());
	}

	@Test
	public void helpAndAboutShowTheirPagesAndBackCloses() {
		Activity help = Robolectric.buildActivity(HelpListActivity.class).setup().get();
		assertTrue(hasText(help.getWindow().getDecorView(), str(R.string.guide1)));
		help.findViewById(R.id.back).performClick();
		assertTrue(help.isFinishing());

		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertTrue(hasText(about.getWindow().getDecorView(), str(R.string.version_info)));
		about.findViewById(R.id.back).performClick();
		assertTrue(about.isFinishing());
	}

	/**
	 * Searches depth-first for a TextView whose whole text equals the given string, stopping at
	 * the first match.
	 */
	private static boolean hasText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (hasText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** 像系统给清单里的接收者发广播那样：每次一个新的 NetWorkReceiver */
	private static void broadcastConnectivity() {
		new NetWorkReceiver().onReceive(app(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void offlineBannerFollowsTheNetwork() {
		// 清单为 CONNECTIVITY_ACTION 登记了 NetWorkReceiver
		List<ResolveInfo> receivers = app().getPackageManager()
				.queryBroadcastReceivers(new Intent(ConnectivityManager.CONNECTIVITY_ACTION), 0);
		// Exactly one receiver is registered for the connectivity action, and it is
		// NetWorkReceiver.
		assertEquals(1, receivers.size());
		assertEquals(NetWorkReceiver.class.getName(), receivers.get(0).activityInfo.name);

		// Built without main(); the banner does not depend on a login.
		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
		View banner = main.findViewById(R.id.ll_offline_msg);
		assertEquals(View.GONE, banner.getVisibility());

		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network counts as offline and must show the banner.
		shadowOf(cm).setActiveNetworkInfo(null);
		broadcastConnectivity();
		assertEquals(View.VISIBLE, banner.getVisibility());

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		broadcastConnectivity();
		assertEquals(View.GONE, banner.getVisibility());
	}
}
