/*
 * Covers the people screens: the PersonManage list, registering from an album photo with
 * RegisterActivity2, visitors, editing and deleting, and FaceManageActivity turning captured faces
 * into employees. Before each test the server knows the enterprise and its login is remembered.
 * seedPerson puts a person in local storage and, if asked, on the server. Checks then cover four
 * places that must agree: the local database, the image and feature files under app().Path, the
 * in-memory face database and the server. The wait helpers poll activities, dialogs and reflected
 * fields because registration and uploads finish off the main thread.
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
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.arcsoft.facedetection.AFD_FSDKEngine;
import com.arcsoft.facedetection.AFD_FSDKFace;
import com.arcsoft.facerecognition.AFR_FSDKEngine;
import com.arcsoft.facerecognition.AFR_FSDKFace;
import com.arcsoft.facerecognition.AFR_FSDKMatching;
import com.fendetia.hongruan.orm.MyDataDao;
import com.fenvatia.cc.idcard.bean.FileInfo;
import com.guo.android_extend.image.ImageConverter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** 人员：列表、照片注册、编辑、删除、人脸管理 */
public class PeopleTest extends AppTestBase {
	/**
	 * Used as the account, the enterprise number and the enterprise part after "#" in user ids.
	 */
	private static final String P = "13900000000";
	/**
	 * The account#enterprise key that a newly opened FaceDB is given in
	 * registerEmployeeFromAlbumPhoto.
	 */
	private static final String ENT = P + "#" + P;

	@Before
	public void login() {
		// The server must know the enterprise and its password before any upload or delete is
		// accepted.
		server.addEnterprise(P, "测试企业", "abc123");
		rememberLogin(P, "abc123");
	}

	@Test
	public void listShowsThisEnterprisesPeopleWithPhotos() throws Exception {
		seedPerson("13800000001", P, "张三", false);
		// The second person belongs to another enterprise and must not appear in the list.
		seedPerson("13800000002", "13700000000", "李四", false);
		PersonManage pm = Robolectric.buildActivity(PersonManage.class).setup().get();
		final ListView lv = (ListView) pm.findViewById(R.id.lv);
		waitUntil("list", new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() > 0;
			}
		});
		assertEquals(1, lv.getAdapter().getCount());
		// populateItems creates the row views so that getChildAt returns a real row.
		shadowOf(lv).populateItems();
		View row = lv.getChildAt(0);
		assertEquals("张三", ((TextView) row.findViewById(R.id.name)).getText().toString());
		Bitmap head = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.head)).getDrawable()).getBitmap();
		// A width of 200 shows the stored photo was loaded rather than the default head.
		assertEquals(200, head.getWidth()); // 照片，不是默认头像
	}

	@Test
	public void registerEmployeeFromAlbumPhoto() throws Exception {
		PersonManage pm = Robolectric.buildActivity(PersonManage.class).setup().get();
		pm.findViewById(R.id.add).performClick();
		// Item 0 of the add dialog picks an album photo through the content picker.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult pick = shadowOf(pm).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		String photo = saveJpeg(face(0), app().getCacheDir() + "/album/a.jpg");
		shadowOf(pm).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(photo))));
		Intent reg = shadowOf(pm).getNextStartedActivity();
		assertEquals(RegisterActivity2.class.getName(), reg.getComponent().getClassName());
		assertEquals(photo, reg.getStringExtra("imagePath"));

		RegisterActivity2 r = Robolectric.buildActivity(RegisterActivity2.class, reg).setup().get();
		BitmapHolder holder = new BitmapHolder();
		// surfaceCreated starts face detection and draws the result into the holder.
		r.surfaceCreated(holder);
		Dialog form = waitForForm();
		// Exactly one frame has been posted, carrying the outlined face.
		assertEquals(1, holder.posts);
		// Orange pixels in the posted frame mean the face box was drawn.
		assertTrue("face outlined", countColor(holder.bitmap, getColor(R.color.orange)) > 0);

		((EditText) form.findViewById(R.id.et_name)).setText("张三");
		((EditText) form.findViewById(R.id.et_phone)).setText("13800000001");
		form.findViewById(R.id.confirm).performClick();
		waitFinished(r);
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());

		// The user id joins phone and enterprise with '#', and file names use '&' in its place.
		String userid = "13800000001#" + P;
		String imgname = "13800000001&" + P;
		assertTrue(new File(app().Path + "/" + imgname + ".jpg").exists());
		assertTrue(new File(app().Path + "/" + imgname + ".data").exists());
		assertTrue(MyDataDao.getInstance(app()).querybyuserid(userid));
		assertEquals("张三", server.personName(userid));

		// 新载入的特征库有这个人，特征能认出同一张脸
		FaceDB fresh = new FaceDB(app().Path, ENT);
		// A FaceDB built anew reads what was saved on disk, so this checks the stored feature, not
		// just memory.
		AFR_FSDKFace saved = regist(fresh, imgname);
		assertNotNull(saved);
		assertNotNull(regist(app().mFaceDB, imgname));
		// The saved feature must match a fresh feature of the same face with a score above 0.6.
		assertTrue(score(saved, feature(face(0))) > 0.6f);

		// 回到列表：重新读库
		shadowOf(pm).receiveResult(reg, Activity.RESULT_OK, null);
		assertEquals(1, ((ListView) pm.findViewById(R.id.lv)).getAdapter().getCount());
	}

	@Test
	public void pictureWithoutFaceIsRefused() throws Exception {
		// A plain light picture gives the detector no face.
		Bitmap plain = Bitmap.createBitmap(200, 240, Bitmap.Config.ARGB_8888);
		plain.eraseColor(Color.rgb(235, 235, 235));
		RegisterActivity2 r = startRegister(saveJpeg(plain, app().getCacheDir() + "/plain.jpg"));
		r.surfaceCreated(new BitmapHolder());
		waitForToast(str(R.string.err_msg_nofind_FEATURE));
		assertTrue(r.isFinishing());
		// The refusal stores nothing in the database.
		assertEquals(0, MyDataDao.getInstance(app()).queryAll().size());
	}

	@Test
	public void visitorGetsNumberFromServer() throws Exception {
		RegisterActivity2 r = startRegister(saveJpeg(face(0), app().getCacheDir() + "/v.jpg"));
		r.surfaceCreated(new BitmapHolder());
		Dialog form = waitForForm();
		((Spinner) form.findViewById(R.id.sp_type)).setSelection(1);
		// Lets the Spinner's selection handling take effect before the phone field is checked.
		idle();
		// Visitors have no phone field; the server supplies their number instead.
		assertEquals(View.GONE, form.findViewById(R.id.layout_phone).getVisibility());
		((EditText) form.findViewById(R.id.et_name)).setText("访客");
		form.findViewById(R.id.confirm).performClick();
		waitFinished(r);
		String userid = "10000001#" + P; // 替身服务器的第一个访客号
		assertEquals("访客", server.personName(userid));
		assertTrue(MyDataDao.getInstance(app()).querybyuserid(userid));
		// The visitor's number from the server is also stored as the phone.
		assertEquals("10000001", MyDataDao.getInstance(app()).queryAll().get(0).getPhone());
	}

	@Test
	public void editRenamesPerson() throws Exception {
		People people = seedPerson("13800000001", P, "张三", true);
		Intent intent = new Intent(app(), EditFaceActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("people", people);
		intent.putExtras(b);
		EditFaceActivity e = Robolectric.buildActivity(EditFaceActivity.class, intent).setup().get();
		waitForFeature(e);
		Button confirm = (Button) e.findViewById(R.id.confirm);
		EditText name = (EditText) e.findViewById(R.id.et_name);
		// Confirm is clickable only once the name differs from the stored one; the same name keeps
		// it disabled.
		assertFalse(confirm.isClickable());
		name.setText("张三");
		assertFalse(confirm.isClickable());
		name.setText("张四");
		assertTrue(confirm.isClickable());

		confirm.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits because the rename is sent to the server before the activity finishes.
		waitFinished(e);
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		assertEquals("张四", MyDataDao.getInstance(app()).queryAll().get(0).getName());
		assertEquals("张四", server.personName(people.getUserid()));

		// update3 takes the key column and value followed by the column and value to set.
		MyDataDao.getInstance(app()).update3("userid", people.getUserid(), "name", "张五");
		assertEquals("张五", MyDataDao.getInstance(app()).queryAll().get(0).getName());
	}

	/** 服务器不收（图片旁没有特征文件，压缩失败）：提示失败，按失败返回 */
	@Test
	public void refusedUploadOfANewPersonReturnsFailure() throws Exception {
		// The activity only hosts the upload thread here; no detection is started.
		RegisterActivity2 r = startRegister(saveJpeg(face(0), app().getCacheDir() + "/a.jpg"));
		People p = new People();
		p.setUserid("13800000001#" + P);
		p.setImgname("13800000001&" + P);
		p.setName("张三");
		// The image is saved, but no .data file is written beside it.
		p.setImgPath(saveJpeg(face(0), app().Path + "/" + p.getImgname() + ".jpg"));
		// Reflection is needed to reach the constructor; as an inner class it takes the
		// RegisterActivity2 instance first.
		Constructor<?> c = RegisterActivity2.UploadThread2.class.getDeclaredConstructor(RegisterActivity2.class,
				People.class);
		c.setAccessible(true);
		((Thread) c.newInstance(r, p)).start();
		waitForToast(str(R.string.study_un));
		waitFinished(r);
		// A refused upload returns RESULT_CANCELED to the caller.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(r).getResultCode());
	}

	@Test
	public void deleteRemovesPersonOnlyWhenServerAgrees() throws Exception {
		People known = seedPerson("13800000001", P, "张三", true);
		// The second person is only local, so the server's delete for them fails.
		People unknown = seedPerson("13800000002", P, "李四", false);
		PersonManage pm = Robolectric.buildActivity(PersonManage.class).setup().get();
		final ListView lv = (ListView) pm.findViewById(R.id.lv);
		waitUntil("list", new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == 2;
			}
		});

		// 服务器上没有的人：显示服务器的 msg，什么都不删
		longClickAndConfirm(lv, 1);
		// The toast shows the server's own message for the unknown person.
		waitForToast("人员不存在");
		assertEquals(2, lv.getAdapter().getCount());
		assertTrue(MyDataDao.getInstance(app()).querybyuserid(unknown.getUserid()));
		// Nothing is deleted on refusal, not even the image file.
		assertTrue(new File(unknown.getImgPath()).exists());

		// Position 0 is the first-seeded person, the one the server knows.
		longClickAndConfirm(lv, 0);
		waitUntil("row removed", new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == 1;
			}
		});
		assertEquals("李四", ((People) lv.getAdapter().getItem(0)).getName());
		assertFalse(server.hasPerson(known.getUserid()));
		assertFalse(MyDataDao.getInstance(app()).querybyuserid(known.getUserid()));
		// A delete the server agrees to removes the person from the face database, the feature
		// file and the image file as well.
		assertNull(regist(app().mFaceDB, known.getImgname()));
		assertFalse(new File(app().Path + "/" + known.getImgname() + ".data").exists());
		assertFalse(new File(known.getImgPath()).exists());
	}

	@Test
	public void faceManagementRegistersStranger() throws Exception {
		People known = seedPerson("13800000001", P, "张三", false);
		// A stranger's capture is named "@" followed by a time.
		File stranger = new File(saveJpeg(face(1), app().Path + "/peopleface/@1500000002000.jpg"));
		// Setting the modification times fixes the order to newest first, whatever the write
		// order.
		stranger.setLastModified(1500000002000L);
		// A known person's capture is named with their image name, "_" and a time.
		File capture = new File(saveJpeg(face(0), app().Path + "/peopleface/" + known.getImgname() + "_1500000001000.jpg"));
		capture.setLastModified(1500000001000L);

		FaceManageActivity fm = Robolectric.buildActivity(FaceManageActivity.class).setup().get();
		GridView gv = (GridView) fm.findViewById(R.id.gv_attendance);
		shadowOf(gv).populateItems();
		assertEquals(2, gv.getChildCount());
		// 新的在前：陌生人，然后是张三
		assertEquals(str(R.string.moshengren), ((TextView) gv.getChildAt(0).findViewById(R.id.face_name)).getText().toString());
		assertEquals("张三", ((TextView) gv.getChildAt(1).findViewById(R.id.face_name)).getText().toString());

		gv.performItemClick(gv.getChildAt(0), 0, 0);
		Intent edit = shadowOf(fm).getNextStartedActivity();
		assertEquals(EditFaceActivity.class.getName(), edit.getComponent().getClassName());
		// Flag "1" sends the stranger's capture to EditFaceActivity together with its FileInfo.
		assertEquals("1", edit.getStringExtra("flag"));
		FileInfo info = edit.getParcelableExtra("fileInfo");
		assertEquals(stranger.getAbsolutePath(), info.getAbsolutePath());

		EditFaceActivity e = Robolectric.buildActivity(EditFaceActivity.class, edit).setup().get();
		confirmEmployee(e, "王五", "13800000003");
		waitFinished(e);
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());

		String userid = "13800000003#" + P;
		String imgname = "13800000003&" + P;
		assertEquals("王五", server.personName(userid));
		assertTrue(MyDataDao.getInstance(app()).querybyuserid(userid));
		assertNotNull(regist(app().mFaceDB, imgname));
		assertTrue(new File(app().Path + "/" + imgname + ".data").exists());
		assertTrue(new File(app().Path + "/" + imgname + ".jpg").exists());
		// 抓拍图改成新人的名字
		assertFalse(stranger.exists());
		// The stranger's capture must now start with the new person's image name followed by "_".
		boolean renamed = false;
		for (String f : new File(app().Path + "/peopleface/").list()) {
			renamed |= f.startsWith(imgname + "_");
		}
		assertTrue(renamed);

		// 又一张陌生人抓拍认作王五：确认覆盖，王五的特征换成这张的，照样在库里
		saveJpeg(face(1), app().Path + "/peopleface/@1500000003000.jpg");
		// A new FaceManageActivity is built so the grid lists the new capture.
		fm = Robolectric.buildActivity(FaceManageActivity.class).setup().get();
		gv = (GridView) fm.findViewById(R.id.gv_attendance);
		shadowOf(gv).populateItems();
		// Position 0 is the newest capture, the second stranger.
		gv.performItemClick(gv.getChildAt(0), 0, 0);
		e = Robolectric.buildActivity(EditFaceActivity.class, shadowOf(fm).getNextStartedActivity()).setup().get();
		confirmEmployee(e, "王五", "13800000003");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFinished(e);
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		// After the overwrite the person is still in the face database.
		assertNotNull(regist(app().mFaceDB, imgname));
		assertTrue(new File(app().Path + "/" + imgname + ".data").exists());
	}

	// ---------------------------------------------------------------- 帮手

	/** 库中一人：图片 face(0)、特征、数据库行；onServer 时也在服务器上 */
	private People seedPerson(String phone, String ent, String name, boolean onServer) throws Exception {
		People p = new People();
		p.setUserid(phone + "#" + ent);
		p.setImgname(phone + "&" + ent);
		p.setPhone(phone);
		p.setName(name);
		p.setType("0");
		p.setImgPath(saveJpeg(face(0), app().Path + "/" + p.getImgname() + ".jpg"));
		// Registers a feature of face(0) in the in-memory face database under the image name.
		app().mFaceDB.addFace(p.getImgname(), feature(face(0)));
		MyDataDao.getInstance(app()).insert(p);
		if (onServer) {
			putOnServer(p);
		}
		return p;
	}

	private static void putOnServer(People p) {
		// Posts with an empty image path; the assertion then checks the server itself rather than
		// the reply, which serves only as the failure message.
		String reply = com.fenvatia.gate.httptools.HttpRequesters.getInstance()
				.PostStudy(p.getUserid(), p.getName(), p.getPhone(), p.getType(), "", noTimeout());
		assertTrue(reply, server.hasPerson(p.getUserid()));
	}

	private RegisterActivity2 startRegister(String path) {
		Intent intent = new Intent(app(), RegisterActivity2.class);
		// RegisterActivity2 reads the photo path from the imagePath extra.
		intent.putExtra("imagePath", path);
		return Robolectric.buildActivity(RegisterActivity2.class, intent).setup().get();
	}

	private static Dialog waitForForm() throws Exception {
		waitUntil("the form", new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// The form is told apart from other dialogs, such as progress boxes, by its name
				// field.
				return d != null && d.isShowing() && d.findViewById(R.id.et_name) != null;
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	private static void waitFinished(final Activity a) throws Exception {
		waitUntil("finish", new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	private static void waitForFeature(final EditFaceActivity e) throws Exception {
		waitUntil("feature", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Reads the private feature field by reflection; the form cannot be confirmed
				// until it is set.
				return getField(e, "mAFR_FSDKFace") != null;
			}
		});
	}

	private static void idle() throws Exception {
		// Calls waitUntil with a condition that is true at once; callers use it right after a
		// Spinner selection, before reading what the selection changed.
		waitUntil("idle", new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
	}

	private static void longClickAndConfirm(ListView lv, int position) {
		// Calls the long-click listener directly, with a null view and the position as the id,
		// then confirms the delete dialog.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, position, position);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static int getColor(int id) {
		return app().getResources().getColor(id);
	}

	/**
	 * Counts pixels that match the colour exactly, alpha included, over the whole bitmap.
	 */
	private static int countColor(Bitmap bmp, int color) {
		int n = 0;
		for (int y = 0; y < bmp.getHeight(); y++) {
			for (int x = 0; x < bmp.getWidth(); x++) {
				if (bmp.getPixel(x, y) == color) {
					n++;
				}
			}
		}
		return n;
	}

	/** 等特征取好，填成员工（名字、手机号）并确认 */
	private static void confirmEmployee(EditFaceActivity e, String name, String phone) throws Exception {
		waitForFeature(e);
		((Spinner) e.findViewById(R.id.Spinner_sex)).setSelection(0); // 员工
		idle();
		((EditText) e.findViewById(R.id.et_name)).setText(name);
		((EditText) e.findViewById(R.id.et_phone)).setText(phone);
		e.findViewById(R.id.confirm).performClick();
	}

	/**
	 * Returns the engine's pair-matching score for two features; the test above expects it to be
	 * above 0.6 for the same face.
	 */
	private static float score(AFR_FSDKFace a, AFR_FSDKFace b) {
		AFR_FSDKMatching m = new AFR_FSDKMatching();
		new AFR_FSDKEngine().AFR_FSDK_FacePairMatching(a, b, m);
		return m.getScore();
	}
}
