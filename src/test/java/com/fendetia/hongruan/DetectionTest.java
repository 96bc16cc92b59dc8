/*
 * Tests the face detection screen. The expired-trial path runs through the real setup;
 * recognition, capture and punching are driven by feeding NV21 frames into a DetecterActivity
 * whose onCreate fields are filled in by reflection after create(). People are seeded in the face
 * database, the local DAO, the picture folder and the stub server. Results are read from toasts,
 * the status text, files under peopleface/ and the server's punch counts. Camera handling is
 * checked with a shadow that cannot open and with an injected list of preview sizes.
 */
package com.fendetia.hongruan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.widget.TextView;

import com.arcsoft.facedetection.AFD_FSDKEngine;
import com.arcsoft.facedetection.AFD_FSDKFace;
import com.arcsoft.facerecognition.AFR_FSDKEngine;
import com.arcsoft.facerecognition.AFR_FSDKFace;
import com.arcsoft.facetracking.AFT_FSDKFace;
import com.fendetia.hongruan.orm.MyDataDao;
import com.fenvatia.baidutts.BaiduTTS;
import com.fenvatia.baidutts.TTSManager;
import com.fenvatia.baidutts.TTSSpeakListener;
import com.fenvatia.gate.httptools.HttpRequesters;
import com.guo.android_extend.image.ImageConverter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/** 考勤检测 */
public class DetectionTest extends AppTestBase {
	private static final String ENT = "13900000000";
	/**
	 * IMGNAME is the &-form of USERID, used for picture file names and face database entries.
	 */
	private static final String USERID = "13800000001#" + ENT, IMGNAME = USERID.replace('#', '&');

	/**
	 * 宿主的部分：YuvImage.compressToJpeg 在设备上是本地库，Robolectric 没有它（总是返回 false），
	 * 这里把 NV21 的 rect 部分转成 Bitmap 再压成 JPEG。
	 */
	@Implements(YuvImage.class)
	public static class JpegYuvImage {
		@RealObject
		YuvImage real;

		@Implementation
		protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
			// NV21 stores w·h luma bytes first, then rows of interleaved V,U pairs at half the
			// vertical resolution.
			byte[] d = real.getYuvData();
			int w = real.getWidth(), h = real.getHeight();
			Bitmap bmp = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
			for (int y = rect.top; y < rect.bottom; y++) {
				for (int x = rect.left; x < rect.right; x++) {
					// This is the offset of the V,U pair covering (x,y). Chroma row y/2 starts at
					// w·h + (y/2)·w, and x&~1 rounds x down to even. For example, w=200, h=240,
					// x=5, y=3 gives 48000 + 200 + 4 = 48204.
					int vu = w * h + (y / 2) * w + (x & ~1);
					// Bytes are masked to 0..255 and the chroma is centred by subtracting 128; the
					// usual full-range YCbCr factors then give R, G and B.
					float l = d[y * w + x] & 0xFF, v = (d[vu] & 0xFF) - 128, u = (d[vu + 1] & 0xFF) - 128;
					bmp.setPixel(x - rect.left, y - rect.top, Color.rgb(clamp(l + 1.402f * v),
							clamp(l - 0.344f * u - 0.714f * v), clamp(l + 1.772f * u)));
				}
			}
			return bmp.compress(Bitmap.CompressFormat.JPEG, quality, stream);
		}

		private static int clamp(float c) {
			// The conversion can overshoot in either direction, so each channel is rounded and
			// limited to 0..255.
			return Math.max(0, Math.min(255, Math.round(c)));
		}
	}

	@Test
	public void expiredTrialClosesDetection() throws Exception {
		rememberLogin(ENT, "abc123");
		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
		// bt_01 must start DetecterActivity; building it with setup() runs the trial check, which
		// shows the expiry toast and finishes the activity.
		main.findViewById(R.id.bt_01).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(DetecterActivity.class.getName(), next.getComponent().getClassName());

		DetecterActivity d = Robolectric.buildActivity(DetecterActivity.class, next).setup().get();
		assertTrue(ShadowToast.showedToast("时间过期"));
		assertTrue(d.isFinishing());
	}

	/** 试用期检查照旧拒绝，这里从它后面开始：补上 onCreate 本该设好的字段，再喂预览帧 */
	private static DetecterActivity startDetector(int width, int height) throws Exception {
		final DetecterActivity d = Robolectric.buildActivity(DetecterActivity.class).create().get();
		setField(d, "mTextView", d.findViewById(R.id.openState));
		setField(d, "mImageView2", d.findViewById(R.id.imageView2));
		setField(d, "mImageView3", d.findViewById(R.id.imageView3));
		setField(d, "mTextView5", d.findViewById(R.id.textView5));
		setField(d, "mPhotoLayout", d.findViewById(R.id.photo_layout));
		setField(d, "list", MyDataDao.getInstance(app()).queryAll());
		// mWidth and mHeight are statics, so the frame size set here stays in force for later
		// tests until it is overwritten.
		setStatic(DetecterActivity.class, "mWidth", width);
		setStatic(DetecterActivity.class, "mHeight", height);
		// TTS is initialised with no-op callbacks and the activity's mHandler3, then wrapped in
		// the TTSManager that the activity speaks through.
		BaiduTTS tts = new BaiduTTS();
		tts.initTTS(d, new TTSSpeakListener() {
			public void onSpeechStart(String utteranceId) {
			}

			public void onSpeechProgressChanged(String utteranceId, int progress) {
			}

			public void onSpeechFinish(String utteranceId) {
			}
		}, (Handler) getField(d, "mHandler3"));
		setField(d, "ttsManager", TTSManager.getInstance(tts));
		// Returns only once mFRAbsLoop is set, because callers feed it frames and shut it down in
		// finally.
		waitUntil("recognition loop", () -> d.mFRAbsLoop != null);
		return d;
	}

	/** 登记一个人：特征、数据库、图片、服务器 */
	private static People seedPerson(Bitmap known) throws Exception {
		rememberLogin(ENT, "abc123");
		People p = new People();
		p.setUserid(USERID);
		p.setImgname(IMGNAME);
		p.setPhone("13800000001");
		p.setName("张三");
		p.setType("0");
		p.setImgPath(saveJpeg(known, app().Path + "/" + IMGNAME + ".jpg"));
		// The person is recorded in four places: the face database under IMGNAME, the local DAO,
		// the JPEG under Path, and the stub server via PostStudy, which hasPerson confirms.
		app().mFaceDB.addFace(IMGNAME, feature(known));
		MyDataDao.getInstance(app()).insert(p);
		HttpRequesters.getInstance().PostStudy(USERID, "张三", "13800000001", "0", p.getImgPath(), noTimeout());
		assertTrue(server.hasPerson(USERID));
		return p;
	}

	@Test
	@Config(shadows = JpegYuvImage.class)
	public void recognisedFaceIsGreetedAndPunched() throws Exception {
		Bitmap known = face(0);
		seedPerson(known);

		final DetecterActivity d = startDetector(known.getWidth(), known.getHeight());

		try {
			// onPreview returns the tracked face rectangles; one face in the frame must give
			// exactly one.
			Rect[] tracked = (Rect[]) d.onPreview(nv21(known), known.getWidth(), known.getHeight(), ImageFormat.NV21, 0);
			assertEquals(1, tracked.length);
			waitForToast(str(R.string.welcome_name) + "张三");
			assertEquals("张三", ((TextView) d.findViewById(R.id.openState)).getText().toString());
			// Captures are counted by file-name prefix: IMGNAME_ for this person, and @ for the
			// stranger checked below.
			assertEquals(1, captures(IMGNAME + "_").size());
			waitForToast(str(R.string.login_daka_ok));
			assertEquals(1, server.punchCount(USERID));

			// 另一张脸：当作陌生人抓拍，不算这个人
			d.onPreview(nv21(face(1)), known.getWidth(), known.getHeight(), ImageFormat.NV21, 0);
			waitUntil("stranger capture", () -> captures("@").size() == 1);
			assertEquals(1, captures(IMGNAME + "_").size());
			assertEquals(1, server.punchCount(USERID));
		} finally {
			// Shutting the loop down in finally stops its thread so it does not keep running into
			// the next test.
			d.mFRAbsLoop.shutdown();
		}
	}

	/** 本地没有这个人的图片时不打卡，改为从服务器取回他的图片 */
	@Test
	public void missingPictureIsFetchedInsteadOfPunching() throws Exception {
		People p = seedPerson(face(0));
		new File(p.getImgPath()).delete();
		DetecterActivity d = Robolectric.buildActivity(DetecterActivity.class).create().get();
		// The enclosing DetecterActivity is the first constructor argument, because UploadThread
		// is an inner class.
		Constructor<?> c = DetecterActivity.UploadThread.class.getDeclaredConstructor(DetecterActivity.class,
				People.class, String.class);
		c.setAccessible(true);
		// With method null, only requests issued on the main thread itself count as blocked.
		MainThreadWatch watch = new MainThreadWatch(".jpg", null);
		try {
			((Thread) c.newInstance(d, p, "")).start();
			// The fetched file is named with the #-form id plus _ and the name, not with IMGNAME.
			final File fetched = new File(app().Path + "/" + USERID + "_张三.jpg");
			waitUntil("the fetched picture", () -> fetched.exists());
		} finally {
			watch.close();
		}
		assertEquals(0, server.punchCount(USERID));
		// 图片不在主线程上下载
		assertEquals(new ArrayList<String>(), watch.blocked);
	}

	/** 一帧里两个认识的人：第二个人的分数低于第一个人的，也照样认出来 */
	@Test
	@Config(shadows = JpegYuvImage.class)
	public void twoKnownFacesInOneFrameAreBothGreeted() throws Exception {
		seedPerson(face(0));
		// 李四登记的是另一张照片（脸上多一个浅色圆点）
		Bitmap other = face(1).copy(Bitmap.Config.ARGB_8888, true);
		Paint light = new Paint();
		light.setColor(Color.rgb(235, 235, 235));
		new Canvas(other).drawCircle(100, 130, 6, light);
		People li = new People();
		li.setUserid("13800000002#" + ENT);
		li.setImgname("13800000002&" + ENT);
		li.setName("李四");
		li.setImgPath(saveJpeg(other, app().Path + "/" + li.getImgname() + ".jpg"));
		app().mFaceDB.addFace(li.getImgname(), feature(other));
		MyDataDao.getInstance(app()).insert(li);

		// A 400×240 frame holds the two 200×240 faces side by side, so the right face's rect is
		// shifted by 200 to match.
		Bitmap frame = Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(frame);
		c.drawBitmap(face(0), 0, 0, null);
		c.drawBitmap(face(1), 200, 0, null);
		List<AFT_FSDKFace> faces = new ArrayList<AFT_FSDKFace>();
		faces.add(new AFT_FSDKFace(faceRect(face(0)), 0));
		Rect right = faceRect(face(1));
		right.offset(200, 0);
		faces.add(new AFT_FSDKFace(right, 0));

		final DetecterActivity d = startDetector(frame.getWidth(), frame.getHeight());
		try {
			// Rather than calling onPreview, the tracked faces and the NV21 frame are set directly
			// for the recognition loop to pick up.
			setField(d, "detetFaceList", faces);
			d.mImageNV21 = nv21(frame);
			// The welcome toast joins the names without a space, while the status text separates
			// them with one.
			waitForToast(str(R.string.welcome_name) + "张三李四");
			assertEquals("张三 李四", ((TextView) d.findViewById(R.id.openState)).getText().toString());
			// 两人的打卡回复（李四没在服务器登记）都到了再结束，免得回复的 toast 落进下一个测试
			waitForToast(str(R.string.login_daka_ok));
			waitForToast(str(R.string.login_daka_un));
		} finally {
			d.mFRAbsLoop.shutdown();
		}
	}

	/** 设备的部分：打不开的相机 */
	@Implements(Camera.class)
	public static class BrokenCamera extends ShadowCamera {
		@Implementation
		protected static Camera open(int cameraId) {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = BrokenCamera.class)
	public void cameraThatWillNotOpenIsReported() throws Exception {
		DetecterActivity d = Robolectric.buildActivity(DetecterActivity.class).create().get();
		assertNull(d.setupCamera());
		waitForToast(str(R.string.camera_open_error));
	}

	/** 竖屏：预览尺寸照相机给的横向尺寸设 */
	@Test
	public void portraitScreenGetsASupportedPreviewSize() throws Exception {
		DetecterActivity d = Robolectric.buildActivity(DetecterActivity.class).create().get();
		// The camera's parameters are given three sizes. With a 720×1280 portrait screen,
		// setupCamera must return the same camera set to 1280×720, the screen size with width and
		// height swapped.
		Camera camera = Camera.open(0);
		Camera.Parameters params = camera.getParameters();
		params.set("preview-size-values", "320x240,640x480,1280x720");
		camera.setParameters(params);
		setField(d, "mCamera", camera);
		setStatic(DetecterActivity.class, "mWidth", 720);
		setStatic(DetecterActivity.class, "mHeight", 1280);
		assertSame(camera, d.setupCamera());
		Camera.Size size = camera.getParameters().getPreviewSize();
		assertEquals(1280, size.width);
		assertEquals(720, size.height);
	}

	/** 单张图上的人脸框 */
	private static Rect faceRect(Bitmap bmp) {
		List<AFD_FSDKFace> found = new ArrayList<AFD_FSDKFace>();
		new AFD_FSDKEngine().AFD_FSDK_StillImageFaceDetection(nv21(bmp), bmp.getWidth(), bmp.getHeight(),
				AFD_FSDKEngine.CP_PAF_NV21, found);
		// found.get(0) throws if no face is detected; the rect is copied so offsetting it does not
		// change the detector's object.
		return new Rect(found.get(0).getRect());
	}

	/** peopleface/ 下以 prefix 开头的抓拍 */
	private static List<String> captures(String prefix) {
		List<String> found = new ArrayList<String>();
		String[] names = new File(app().Path + "/peopleface/").list();
		// list() returns null when the folder does not exist yet, which counts as no captures.
		for (String n : names == null ? new String[0] : names) {
			if (n.startsWith(prefix) && n.endsWith(".jpg")) {
				found.add(n);
			}
		}
		return found;
	}

}
