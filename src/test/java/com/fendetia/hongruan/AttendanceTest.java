/*
 * Tests the attendance query screen and the detail screen it opens, against the stub server. Each
 * test seeds an enterprise, a remembered login, a registered person and some punches through the
 * app's own HttpRequesters calls. It then drives AttendanceQuerryActivity through its query
 * button, date dialogs, pull-to-refresh and load-more footer, waiting on the list count. The list
 * has a header and a footer besides the data, so n rows give a count of n + 2.
 */
package com.fendetia.hongruan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatia.cc.idcard.utils.LoadingDialog;
import com.fenvatia.gate.httptools.HttpRequesters;
import com.fenvatia.im.model.Enterprise.Attendance2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.ui.xlistview.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** 考勤查询，考勤详情 */
public class AttendanceTest extends AppTestBase {
	private static final String P = "13900000000";
	private static final String PHONE = "13800000001";
	/**
	 * Person id in the form phone#enterprise; file names use the same id with # replaced by &.
	 */
	private static final String USER = PHONE + "#" + P;

	/** 企业 P、已登记的人员"张三"（登记图 100×120），再用应用自己的调用打 n 次卡（抓拍图 200×240） */
	private static void seedPunches(int n) throws Exception {
		server.addEnterprise(P, "测试企业", "abc123");
		rememberLogin(P, "abc123");
		// base is the app's picture path plus the &-form id. The registration picture and a
		// three-byte .data file are written there before PostStudy uploads the picture.
		String base = app().Path + "/" + USER.replace('#', '&');
		saveJpeg(Bitmap.createScaledBitmap(face(0), 100, 120, true), base + ".jpg");
		FileOutputStream data = new FileOutputStream(base + ".data");
		data.write(new byte[] { 1, 2, 3 });
		data.close();
		HttpRequesters http = HttpRequesters.getInstance();
		// The server's reply must contain OK, so a seeding failure stops the test here instead of
		// showing up later as a wrong row count.
		assertTrue(http.PostStudy(USER, "张三", PHONE, "0", base + ".jpg", noTimeout()).contains("OK"));
		String capture = saveJpeg(face(1), app().Path + "/peopleface/" + USER.replace('#', '&') + "_1.jpg");
		for (int i = 0; i < n; i++) {
			// Every punch uploads the same capture file, so the 200-wide capture is the picture
			// the detail screen loads.
			assertTrue(http.PostPunch(USER, "", "", "", "", capture, noTimeout()).contains("OK"));
		}
	}

	private static XListView list(AttendanceQuerryActivity a) {
		return (XListView) a.findViewById(R.id.lv_attendance);
	}

	/** 点查询，等列表有 rows 条数据（另有一个头部和一个尾部） */
	private static void query(AttendanceQuerryActivity a, final int rows) throws Exception {
		a.findViewById(R.id.btn_querry).performClick();
		final XListView lv = list(a);
		// Waits for rows + 2 entries and for the latest dialog to close; for example, query(a,
		// 100) waits for a count of 102.
		waitUntil(rows + " rows", () -> lv.getCount() == rows + 2 && !ShadowDialog.getLatestDialog().isShowing());
	}

	/** 尾部的"查看更多" */
	private static View loadMore(XListView lv) {
		// The footer is the last adapter position, and its first child is the load-more view whose
		// visibility the tests check.
		return ((ViewGroup) lv.getAdapter().getView(lv.getCount() - 1, null, lv)).getChildAt(0);
	}

	/** 经日期对话框选一天 */
	private static void pickDate(AttendanceQuerryActivity a, int layoutId, Calendar day) {
		a.findViewById(layoutId).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// Pressing the positive button sends the date to the activity, and the idle then runs the
		// resulting UI updates.
		d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void queryListsTodaysPunchesWithTheName() throws Exception {
		seedPunches(2);
		AttendanceQuerryActivity a = Robolectric.buildActivity(AttendanceQuerryActivity.class).setup().get();
		// Both date fields are expected to start at today in yyyy-MM-dd.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(today, text(a, R.id.tv_start_time));
		assertEquals(today, text(a, R.id.tv_end_time));

		query(a, 2);
		XListView lv = list(a);
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("姓名 :张三", ((TextView) row.findViewById(R.id.attendance_type)).getText().toString());
		// 全部取到了：没有"查看更多"
		assertEquals(View.GONE, loadMore(lv).getVisibility());

		// 又打了一次卡：在顶部下拉刷新后列出
		HttpRequesters.getInstance().PostPunch(USER, "", "", "", "", "", noTimeout());
		// DOWN at y=10, MOVE to y=400 and UP form a downward drag from the top, which the list
		// treats as pull-to-refresh.
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 400, 0));
		waitUntil("3 rows", () -> lv.getCount() == 3 + 2);
	}

	@Test
	public void startAfterEndIsRefusedAndEmptyRangeToasts() throws Exception {
		seedPunches(1);
		AttendanceQuerryActivity a = Robolectric.buildActivity(AttendanceQuerryActivity.class).setup().get();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		String tomorrowText = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime());

		pickDate(a, R.id.ll_start_time, tomorrow);
		assertEquals(tomorrowText, text(a, R.id.tv_start_time));
		a.findViewById(R.id.btn_querry).performClick();
		// The refusal is checked right after the click without waiting, so it must happen
		// synchronously.
		assertTrue(ShadowToast.showedToast(str(R.string.attendance_start_more_end_date)));
		// 没有发请求：没有弹加载框
		assertFalse(ShadowDialog.getLatestDialog() instanceof LoadingDialog);

		// 明天到明天：今天的打卡不在其中
		pickDate(a, R.id.ll_end_time, tomorrow);
		assertEquals(tomorrowText, text(a, R.id.tv_end_time));
		a.findViewById(R.id.btn_querry).performClick();
		waitForToast(str(R.string.err_no_data));
		// A count of 2 is the header and footer alone.
		assertEquals(2, list(a).getCount());
	}

	@Test
	public void loadMoreAppendsThePageBeyondTheFirstHundred() throws Exception {
		// With 101 punches, the first query must show 100 rows and a visible footer; one click
		// appends the last row, giving 101 + 2 = 103.
		seedPunches(101);
		AttendanceQuerryActivity a = Robolectric.buildActivity(AttendanceQuerryActivity.class).setup().get();
		query(a, 100);
		XListView lv = list(a);
		View more = loadMore(lv);
		assertEquals(View.VISIBLE, more.getVisibility());

		more.performClick();
		waitUntil("101 rows", () -> lv.getCount() == 103);
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void rowOpensDetailWithNameTimePhoneStatusAndPictures() throws Exception {
		seedPunches(1);
		// 别的测试可能用过同样的服务器文件名
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
		AttendanceQuerryActivity a = Robolectric.buildActivity(AttendanceQuerryActivity.class).setup().get();
		query(a, 1);
		XListView lv = list(a);
		// Position 1 is the first data row, after the header.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(FaceDetailActivity.class.getName(), intent.getComponent().getClassName());

		FaceDetailActivity d = Robolectric.buildActivity(FaceDetailActivity.class, intent).setup().get();
		assertEquals("张三", text(d, R.id.tv_face_username));
		assertTrue(text(d, R.id.tv_face_time).startsWith(new SimpleDateFormat("yyyy-MM-dd ").format(new Date())));
		assertEquals(PHONE, text(d, R.id.tv_face_camera_code));
		assertEquals(str(R.string.face_in), text(d, R.id.tv_face_status));
		// 抓拍图（200 宽）与登记图（100 宽）从服务器载入
		final ImageView capture = (ImageView) d.findViewById(R.id.iv_source_image);
		final ImageView registered = (ImageView) d.findViewById(R.id.iv_source_image1);
		// The two sizes tell the images apart: the capture is 200 wide and the registration
		// picture was scaled to 100, so the wait also proves each view got the right file.
		waitUntil("both pictures", () -> width(capture) == 200 && width(registered) == 100);

		// 人员号里没有 "#"：整个号码照样显示
		Attendance2 bare = intent.getParcelableExtra("attendance");
		// The parcelled record is reused with a user id that has no #, so only the phone display
		// changes.
		bare.setUser_id(PHONE);
		FaceDetailActivity plain = Robolectric.buildActivity(FaceDetailActivity.class,
				new Intent().putExtra("attendance", bare)).setup().get();
		assertEquals(PHONE, text(plain, R.id.tv_face_camera_code));
	}

	private static int width(ImageView v) {
		Drawable dr = v.getDrawable();
		// Returns -1 while no bitmap drawable is set, so the wait keeps polling.
		return dr instanceof BitmapDrawable ? ((BitmapDrawable) dr).getBitmap().getWidth() : -1;
	}
}
