/*
 * Drives the three ways of adding people without typing them in: importing an ID-card image
 * through PersonManage, photographing the card with ACamera, and batch imports from the device's
 * YmImg folder or from the server. cardJpeg builds the card images and hides the card text in a
 * JPEG comment segment. CardCamera hands that JPEG to the app when it takes a picture. Each test
 * builds its activities with Robolectric and drives them by clicks and delivered results. It then
 * checks started intents, toasts, database rows, feature files and the server's records, and later
 * steps rely on state that earlier steps of the same test left behind.
 */
package com.fendetia.hongruan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.arcsoft.facedetection.AFD_FSDKEngine;
import com.arcsoft.facedetection.AFD_FSDKFace;
import com.arcsoft.facerecognition.AFR_FSDKEngine;
import com.arcsoft.facerecognition.AFR_FSDKFace;
import com.fendetia.hongruan.orm.MyDataDao;
import com.fenvatia.android.idcard.ACamera;
import com.fenvatia.cc.idcard.bean.MyIdCardInfo;
import com.fenvatia.gate.httptools.HttpRequesters;
import com.guo.android_extend.image.ImageConverter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** 身份证登记，本机批量导入，在线批量导入 */
public class ImportTest extends AppTestBase {
	/**
	 * Serves as the remembered login account and as the enterprise part after "#" in user ids. The
	 * batch tests name files with "#" plus this value to mark people of the logged-in enterprise.
	 */
	private static final String ENT = "13900000000";
	/**
	 * Card fields as key=value lines. cardJpeg stores them inside the image, and the tests expect
	 * the name value to come out in RegisterActivity2's intent and in the MyIdCardInfo result.
	 */
	private static final String CARD_TEXT = "name=张三\nsex=男\nfolk=汉\nbirth=19900101\ncardno=110101199001011234\n";

	/** 设备的部分：拍照时相机交出身份证 JPEG（Robolectric 的 ShadowCamera 交出空数组） */
	@Implements(Camera.class)
	public static class CardCamera extends ShadowCamera {
		/**
		 * Static, so it is shared by every CardCamera instance and every test using this shadow,
		 * and it must be set before each capture. A null value is passed straight to the JPEG
		 * callback, which is how a test produces an empty picture.
		 */
		static byte[] picture;

		/**
		 * Calls the JPEG callback at once on the calling thread and ignores the shutter and raw
		 * callbacks. The picture therefore arrives synchronously as soon as the app calls
		 * takePicture.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			jpeg.onPictureTaken(picture, null);
		}
	}

	@Test
	public void idCardImportedFromAnImage() throws Exception {
		// setup() runs create, start and resume, so the add button is ready to click.
		PersonManage pm = Robolectric.buildActivity(PersonManage.class).setup().get();

		// 卡面没有文字：提示看不清，不进登记
		importCard(pm, cardJpeg(null));
		// A card with no text in its comment segment is rejected before recognition gets any
		// further.
		waitForToast(str(R.string.reco_dialog_blur));
		// chooseAdd has already drained the picker's start record, so any intent seen here would
		// come from the rejected import itself.
		assertNull(shadowOf(pm).getNextStartedActivity());

		importCard(pm, cardJpeg(CARD_TEXT));
		// Registration is started only after the image has been processed, so the test waits for
		// the start instead of reading the queue once.
		Intent reg = waitForStarted(pm);
		assertEquals(RegisterActivity2.class.getName(), reg.getComponent().getClassName());
		assertEquals("张三", reg.getStringExtra("name"));
		// imagePath must name a file that really exists, not just carry a string.
		assertTrue(new File(reg.getStringExtra("imagePath")).isFile());
	}

	@Test
	@Config(shadows = CardCamera.class)
	public void idCardTakenWithTheCamera() throws Exception {
		PersonManage pm = Robolectric.buildActivity(PersonManage.class).setup().get();
		// Item 2 of the add dialog opens the card camera for a result.
		ShadowActivity.IntentForResult toCamera = chooseAdd(pm, 2);
		assertEquals(ACamera.class.getName(), toCamera.intent.getComponent().getClassName());

		CardCamera.picture = cardJpeg(CARD_TEXT);
		// The camera activity gets the exact intent PersonManage launched, which lets its result
		// be routed back with receiveResult further down.
		final ACamera cam = Robolectric.buildActivity(ACamera.class, toCamera.intent).setup().get();
		// surfaceCreated with a BitmapHolder opens the camera as a real surface would. The Camera
		// object is then read by reflection through the camera manager.
		cam.surfaceCreated(new BitmapHolder());
		Camera camera = getField(getField(cam, "mCameraManager"), "mCamera");

		// 闪光灯按钮轮换 关 → 开 → 自动 → 关
		Button flash = (Button) cam.findViewById(R.id.camera_flash);
		// Three clicks walk the whole cycle back to off. The last check reads the Camera's own
		// parameters, so the label and the hardware setting must agree.
		flash.performClick();
		assertEquals("闪光灯开", flash.getText().toString());
		flash.performClick();
		assertEquals("闪光灯自动", flash.getText().toString());
		flash.performClick();
		assertEquals("闪光灯关", flash.getText().toString());
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

		// The button alone does not shoot; the successful autofocus callback has to be fired by
		// hand before CardCamera delivers the JPEG.
		cam.findViewById(R.id.takepic).performClick();
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		// Recognition runs asynchronously, and the activity finishes only after its result has
		// been set.
		waitUntil("ACamera finishes", () -> cam.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());
		Intent card = shadowOf(cam).getResultIntent();
		assertEquals("张三", ((MyIdCardInfo) card.getSerializableExtra("idcard")).getName());
		String head = card.getStringExtra("headimg");
		assertTrue(new File(head).isFile());

		// 回到人员管理：带着卡上的名字和照片去登记
		shadowOf(pm).receiveResult(toCamera.intent, Activity.RESULT_OK, card);
		Intent reg = shadowOf(pm).getNextStartedActivity();
		assertEquals(RegisterActivity2.class.getName(), reg.getComponent().getClassName());
		assertEquals("张三", reg.getStringExtra("name"));
		// The head image produced by the camera is passed on unchanged as imagePath.
		assertEquals(head, reg.getStringExtra("imagePath"));
	}

	/** 拍到空图、拍照失败、识别中取消之后，拍照键照样能用 */
	@Test
	@Config(shadows = CardCamera.class)
	public void cameraStaysUsableAfterAFailedOrCancelledCapture() throws Exception {
		// Built without an intent, because only ACamera's own recovery is checked here.
		final ACamera cam = Robolectric.buildActivity(ACamera.class).setup().get();
		BitmapHolder holder = new BitmapHolder();
		cam.surfaceCreated(holder);

		// An empty picture must give the prompt to shoot the card front, and it must leave the
		// shutter enabled.
		CardCamera.picture = null;
		shoot(cam);
		waitForToast("请拍摄证件正面");
		assertTrue(cam.findViewById(R.id.camera_shutter_a).isEnabled());

		// 相机已关，拍不了
		cam.surfaceDestroyed(holder);
		// With the surface destroyed there is no open camera, so the click ends in the
		// take-picture error toast.
		cam.findViewById(R.id.takepic).performClick();
		waitForToast(str(R.string.camera_take_picture_error));
		// Reopens the camera so that the later shots have one.
		cam.surfaceCreated(holder);

		// 识别还没开始就取消了进度框
		final TestScheduler held = new TestScheduler();
		// Replaces the new-thread scheduler with a TestScheduler that nothing advances. Work
		// scheduled on Schedulers.newThread then stays queued, and the progress dialog is still up
		// when it is cancelled.
		RxJavaHooks.setOnNewThreadScheduler(s -> held);
		try {
			CardCamera.picture = cardJpeg(CARD_TEXT);
			shoot(cam);
			waitUntil("recognising", () -> ShadowDialog.getLatestDialog() != null);
			ShadowDialog.getLatestDialog().cancel();
			// Runs the main-thread tasks the cancel posted, so the dialog's cancel handling is
			// done before the next shot.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// The hook is global to RxJava. Left in place, it would stall recognition in the final
			// shot and in every later test.
			RxJavaHooks.reset();
		}

		// The same JPEG now goes through recognition, showing that the cancelled attempt left
		// nothing behind that blocks the shutter.
		shoot(cam);
		waitUntil("ACamera finishes", () -> cam.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());
	}

	@Test
	public void batchImportFromTheDevice() throws Exception {
		// Batch import needs a remembered login to know which enterprise it imports for.
		rememberLogin(ENT, "abc123");

		// 还没有 YmImg 目录：提示没有照片并关闭
		BatchRegisterActivity none = Robolectric.buildActivity(BatchRegisterActivity.class).setup().get();
		// surfaceCreated is what starts the batch import.
		none.surfaceCreated(new BitmapHolder());
		waitForToast(str(R.string.nofindphoto));
		assertTrue(none.isFinishing());

		// 名字里没有企业号：不是本企业的人
		String dir = Environment.getExternalStorageDirectory() + "/YmImg/";
		// The only file has no "#" plus enterprise part in its name, so the import finds no
		// employee of this enterprise and closes.
		saveJpeg(face(0), dir + "13800000004_赵六_1.jpg");
		BatchRegisterActivity nobody = Robolectric.buildActivity(BatchRegisterActivity.class).setup().get();
		nobody.surfaceCreated(new BitmapHolder());
		waitForToast(str(R.string.nofindyuangong));
		assertTrue(nobody.isFinishing());

		// 解不开的图片当作没有人脸，接着导下一个
		Files.write(new File(dir + "13800000005#" + ENT + "_坏图_1.jpg").toPath(), new byte[] { 1, 2, 3 });
		// Ids take the form phone#enterprise. other belongs to a different enterprise and must be
		// skipped.
		final String zhang = "13800000001#" + ENT, li = "13800000002#" + ENT, other = "13800000003#13700000000";
		saveJpeg(face(0), dir + zhang + "_张三_1.jpg");
		saveJpeg(face(1), dir + li + "_李四_1.jpg");
		saveJpeg(face(0), dir + other + "_王五_1.jpg");

		final BatchRegisterActivity a = Robolectric.buildActivity(BatchRegisterActivity.class).setup().get();
		a.surfaceCreated(new BitmapHolder());
		// The waits cover the local database and the server, because registration and upload
		// finish at different times.
		final MyDataDao dao = MyDataDao.getInstance(app());
		waitUntil("both registered", () -> a.isFinishing() && dao.querybyuserid(zhang) && dao.querybyuserid(li)
				&& server.hasPerson(zhang) && server.hasPerson(li));
		// The undecodable file only raised the no-feature toast; the import carried on to the next
		// files.
		assertTrue(ShadowToast.showedToast(str(R.string.err_msg_nofind_FEATURE)));
		assertEquals("张三", server.personName(zhang));
		for (String userid : new String[] { zhang, li }) {
			// Feature files are named with '#' replaced by '&'.
			assertTrue(new File(app().Path + "/" + userid.replace('#', '&') + ".data").isFile());
		}
		assertFalse(dao.querybyuserid(other));
		assertFalse(server.hasPerson(other));
		// Exactly two rows: the bad image, the other-enterprise file and the earlier file without
		// an enterprise added nothing.
		assertEquals(2, dao.queryAll().size());

		// 再导一次已有的张三而上传失败：原来的登记留着
		for (File f : new File(dir).listFiles()) {
			// Keeps only the first person's image, so the rerun meets nobody but an already
			// registered person.
			if (!f.getName().startsWith(zhang)) {
				f.delete();
			}
		}
		final BatchRegisterActivity again = Robolectric.buildActivity(BatchRegisterActivity.class).setup().get();
		again.surfaceCreated(new BitmapHolder());
		// A person who is already registered makes the import ask before overwriting.
		waitUntil("overwrite question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The server is stopped after the question appears and before it is confirmed, so only the
		// upload fails.
		stopServer();
		try {
			ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE)
					.performClick();
			waitUntil("upload failed", () -> again.isFinishing());
		} finally {
			// Restarted in finally so that the later tests get a server even when this wait times
			// out.
			restartServer();
		}
		assertTrue(ShadowToast.showedToast(str(R.string.err_http_error)));
		assertTrue(dao.querybyuserid(zhang));
		assertTrue(new File(app().Path + "/" + zhang.replace('#', '&') + ".data").isFile());
		// The failed overwrite also left the in-memory face database entry in place.
		assertNotNull(regist(app().mFaceDB, zhang.replace('#', '&')));
	}

	@Test
	public void onlineBatchImport() throws Exception {
		// Online import asks the server for the remembered enterprise's people.
		rememberLogin(ENT, "abc123");
		// 服务器连不上：提示，加载框关掉
		stopServer();
		try {
			PersonManage down = Robolectric.buildActivity(PersonManage.class).setup().get();
			chooseAdd(down, 5);
			waitForToast(str(R.string.err_http_error));
			// On a connection error the loading dialog must be dismissed as well as the toast
			// shown.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			restartServer();
		}

		// 服务器上有本企业的两个人（经应用自己的上传）
		File tmp = Files.createTempDirectory("study").toFile();
		final String zhang = "13800000001#" + ENT, li = "13800000002#" + ENT;
		// Uploads through the app's own HTTP client, so the server holds images and features in
		// the form the download reads back.
		upload(tmp, zhang, "张三", face(0));
		upload(tmp, li, "李四", face(1));

		PersonManage pm = Robolectric.buildActivity(PersonManage.class).setup().get();
		final ListView lv = (ListView) pm.findViewById(R.id.lv);
		// Nothing is stored locally yet, so the list starts empty.
		assertEquals(0, lv.getAdapter().getCount());
		// 特征文件在后台下载，主线程不等它们
		MainThreadWatch watch = new MainThreadWatch(".data", PersonManage.class.getName() + ".loadimage");
		// The try ensures the watch is closed even when the wait fails.
		try {
			chooseAdd(pm, 5);
			waitUntil("list rebuilt", () -> lv.getAdapter().getCount() == 2);
		} finally {
			watch.close();
		}
		// Compares with an empty list so that a failure prints whatever the watch recorded in
		// blocked.
		assertEquals(new ArrayList<String>(), watch.blocked);

		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 2; i++) {
			// getView builds each row directly, so no layout pass is needed to read the names.
			names.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.name)).getText().toString());
		}
		assertTrue(names.contains("张三") && names.contains("李四"));
		for (String userid : new String[] { zhang, li }) {
			String imgname = userid.replace('#', '&');
			// Each downloaded person needs an image, a feature file, a face database entry and a
			// database row.
			assertTrue(new File(app().Path + "/" + imgname + ".jpg").isFile());
			assertTrue(new File(app().Path + "/" + imgname + ".data").isFile());
			assertNotNull(regist(app().mFaceDB, imgname));
			assertTrue(MyDataDao.getInstance(app()).querybyuserid(userid));
		}
	}

	/** 按拍照键，相机对好焦 */
	private static void shoot(ACamera cam) throws Exception {
		// The camera is fetched after each click rather than cached, so the callback goes to the
		// Camera that is open now.
		cam.findViewById(R.id.takepic).performClick();
		Camera camera = getField(getField(cam, "mCameraManager"), "mCamera");
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
	}

	/** 人员管理的"添加"对话框里选第 item 项，返回它要启动的界面 */
	private static ShadowActivity.IntentForResult chooseAdd(PersonManage pm, int item) {
		pm.findViewById(R.id.add).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// A startActivityForResult lands in both Robolectric queues. Taking it from each means
		// later getNextStartedActivity calls see only newer starts; idCardImportedFromAnImage
		// relies on this for its null check.
		ShadowActivity.IntentForResult started = shadowOf(pm).getNextStartedActivityForResult();
		shadowOf(pm).getNextStartedActivity(); // 两个记录各取走一次
		return started;
	}

	/** "导入身份证"，在选图界面选中这张卡的图片 */
	private static void importCard(PersonManage pm, byte[] jpeg) throws Exception {
		// Item 3 of the add dialog imports a card through the system content picker.
		ShadowActivity.IntentForResult pick = chooseAdd(pm, 3);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The image is written under the app's storage path and delivered as a file Uri, the way a
		// gallery pick would return it.
		File f = File.createTempFile("card", ".jpg", new File(app().Path));
		FileOutputStream out = new FileOutputStream(f);
		out.write(jpeg);
		out.close();
		shadowOf(pm).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}

	/** 身份证图片：浅色卡面，右三分之一是照片；text 不为 null 时写进紧跟 SOI 的注释段（FF FE） */
	private static byte[] cardJpeg(String text) throws Exception {
		// A 600 by 240 light card; the face drawn at x 400 fills the right third, from 400 to 600.
		Bitmap card = Bitmap.createBitmap(600, 240, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(card);
		c.drawColor(Color.rgb(235, 235, 235));
		c.drawBitmap(face(0), 400, 0, null);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		card.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
		byte[] b = jpeg.toByteArray();
		// Without text the plain JPEG is returned, which is the unreadable card in
		// idCardImportedFromAnImage.
		if (text == null) {
			return b;
		}
		byte[] t = text.getBytes(Charset.forName("UTF-8"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The first two bytes are the JPEG start-of-image marker, and the new segment has to come
		// right after it.
		out.write(b, 0, 2);
		// A comment marker followed by a big-endian length that counts its own two bytes.
		// CARD_TEXT is 70 UTF-8 bytes, so the length is 72, written as 0x00 0x48. Each cast keeps
		// only the low 8 bits, so the text must be at most 65533 bytes.
		out.write(new byte[] { (byte) 0xFF, (byte) 0xFE, (byte) ((t.length + 2) >> 8), (byte) (t.length + 2) });
		out.write(t);
		// Appends the rest of the original JPEG after its start marker.
		out.write(b, 2, b.length - 2);
		return out.toByteArray();
	}

	/** 经 PostStudy 上传一个人：图片和引擎替身从图上取出的特征文件 */
	private static void upload(File dir, String userid, String name, Bitmap face) throws Exception {
		String imgname = userid.replace('#', '&');
		String img = saveJpeg(face, dir + "/" + imgname + ".jpg");
		// The feature file sits beside the image under the same '&' name;
		// refusedUploadOfANewPersonReturnsFailure shows that an upload fails without it.
		Files.write(new File(dir, imgname + ".data").toPath(), feature(face).getFeatureData());
		// The first 11 characters of the user id serve as the phone number, and type "0" is passed
		// for the person.
		String reply = HttpRequesters.getInstance().PostStudy(userid, name, userid.substring(0, 11), "0", img,
				noTimeout());
		// The server's reply is used as the failure message, so a refusal shows its text.
		assertTrue(reply, reply.contains("<status>OK</status>"));
	}

}
