/*
 * Shared base for Robolectric tests of the app, with one stub server started before each test
 * class. A per-test reset clears the server's data, nulls the DAO, database-helper and application
 * statics, and clears recorded toasts. Subclasses start activities or background work, then call
 * waitUntil and its wrappers, which pump the main looper until results posted back to the UI
 * thread appear. It also supplies synthetic face bitmaps with their NV21 bytes and features, a
 * SurfaceHolder that draws into a bitmap, a ProxySelector that records requests made while the
 * main thread is busy, and reflection helpers for private fields.
 */
package com.fendetia.hongruan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.arcsoft.facedetection.AFD_FSDKEngine;
import com.arcsoft.facedetection.AFD_FSDKFace;
import com.arcsoft.facerecognition.AFR_FSDKEngine;
import com.arcsoft.facerecognition.AFR_FSDKFace;
import com.fendetia.hongruan.orm.MyDataDao;
import com.fendetia.hongruan.orm.MyDatabaseHelper;
import com.fenvatia.cc.idcard.utils.SharedPreferenceUtil;
import com.guo.android_extend.image.ImageConverter;
import com.fenvatia.gate.httptools.HttpUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.StubServer;

/**
 * 测试公共部分：进程内启动替身服务器，每个测试前清空服务器数据与应用的单例，
 * 并提供等待后台线程、造人脸图片、模拟 SurfaceHolder 等帮手。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
	/**
	 * Shared by all tests in a class, and stopServer/restartServer replace it. A test that stops
	 * it must restart it, or later tests in the class run against a stopped server.
	 */
	protected static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = StubServer.start();
	}

	@Before
	public void resetState() throws Exception {
		server.reset();
		setStatic(MyDataDao.class, "instance", null);
		// The helper's static field of its own type is found by type, not by name; findStaticField
		// raises an AssertionError if there is none.
		setStatic(MyDatabaseHelper.class, findStaticField(MyDatabaseHelper.class, MyDatabaseHelper.class), null);
		IMApplication.mySelf = null;
		// Without this, toasts from an earlier test would satisfy waitForToast at once.
		ShadowToast.reset();
	}

	/** 服务器停下，此后的请求都连不上；测试在 finally 中调 restartServer() */
	protected static void stopServer() {
		server.stop();
	}

	/** 重新起一个（空的）服务器 */
	protected static void restartServer() {
		server = StubServer.start();
	}

	protected static IMApplication app() {
		return (IMApplication) RuntimeEnvironment.getApplication();
	}

	/** 空转主线程直到条件成立（后台线程经 runOnUiThread 回到主线程） */
	protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		// The deadline is 20 s of wall time. Each round first idles the main looper so runnables
		// posted by background threads run, then checks the condition, then sleeps 20 ms to let
		// those threads progress.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		// Reaching here means the condition never held before the deadline; the message carries
		// the caller's description.
		throw new AssertionError("timed out waiting for " + what);
	}

	protected static void waitForToast(final String text) throws Exception {
		waitUntil("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	protected static Intent waitForStarted(final Activity activity) throws Exception {
		// A one-element array lets the anonymous Callable pass the intent out, because captured
		// locals must be effectively final.
		final Intent[] found = new Intent[1];
		waitUntil("a started activity", new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity consumes the intent it returns, so each intent is
				// reported once.
				found[0] = shadowOf(activity).getNextStartedActivity();
				return found[0] != null;
			}
		});
		return found[0];
	}

	protected static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** 按钮在 ACTION_UP 时登录/注册（首个提交用 OnTouchListener） */
	protected static void touchUp(View v) {
		// DOWN is sent before UP so the listener sees a complete gesture at (1,1).
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** 记住一次登录：企业号 phone#phone */
	protected static void rememberLogin(String phone, String pwd) {
		// The enterprise id is stored as phone#phone, and initFaceDB gets the same string so the
		// face database matches the remembered enterprise.
		SharedPreferenceUtil.saveStringValue(app(), SharedPreferenceUtil.KEY_ENTID, phone + "#" + phone, "");
		SharedPreferenceUtil.saveStringValue(app(), SharedPreferenceUtil.KEY_USERNAME, phone, "");
		SharedPreferenceUtil.saveStringValue(app(), SharedPreferenceUtil.KEY_PASSWORD, pwd, "");
		app().initFaceDB(phone + "#" + phone);
	}

	protected static HttpUtils.TimeOutCallBack noTimeout() {
		return new HttpUtils.TimeOutCallBack() {
			public void callBack() {
			}
		};
	}

	/** 浅色背景上的一张"脸"：深色椭圆加上随 variant 变化的五官 */
	protected static Bitmap face(int variant) {
		// Draws on a 200×240 canvas: a light grey background and a brown oval spanning 50–150 by
		// 40–200, then dark features on top. Variant 0 gets two eyes and a mouth; any other value
		// gets a bar and one large circle, giving two different layouts.
		Bitmap bmp = Bitmap.createBitmap(200, 240, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawColor(Color.rgb(235, 235, 235));
		Paint p = new Paint();
		p.setColor(Color.rgb(120, 80, 60));
		c.drawOval(new android.graphics.RectF(50, 40, 150, 200), p);
		p.setColor(Color.rgb(20, 20, 20));
		if (variant == 0) {
			c.drawCircle(80, 100, 10, p);
			c.drawCircle(120, 100, 10, p);
			c.drawRect(80, 160, 120, 170, p);
		} else {
			c.drawRect(60, 60, 140, 80, p);
			c.drawCircle(100, 130, 25, p);
		}
		return bmp;
	}

	/** 图转成 NV21，如相机的预览帧 */
	protected static byte[] nv21(Bitmap bmp) {
		// NV21 holds a full luma plane plus a half-height interleaved chroma plane, so the buffer
		// is w·h·3/2 bytes; for a 200×240 face that is 72000.
		byte[] data = new byte[bmp.getWidth() * bmp.getHeight() * 3 / 2];
		ImageConverter convert = new ImageConverter();
		convert.initial(bmp.getWidth(), bmp.getHeight(), ImageConverter.CP_PAF_NV21);
		convert.convert(bmp, data);
		// Each call builds and destroys its own converter.
		convert.destroy();
		return data;
	}

	/** 与应用相同的引擎从图上取出的特征 */
	protected static AFR_FSDKFace feature(Bitmap bmp) {
		byte[] data = nv21(bmp);
		List<AFD_FSDKFace> faces = new ArrayList<AFD_FSDKFace>();
		new AFD_FSDKEngine().AFD_FSDK_StillImageFaceDetection(data, bmp.getWidth(), bmp.getHeight(),
				AFD_FSDKEngine.CP_PAF_NV21, faces);
		AFR_FSDKFace f = new AFR_FSDKFace();
		// Extraction uses the first detected face's rect and degree, so a bitmap with no
		// detectable face makes faces.get(0) throw IndexOutOfBoundsException.
		new AFR_FSDKEngine().AFR_FSDK_ExtractFRFeature(data, bmp.getWidth(), bmp.getHeight(),
				AFR_FSDKEngine.CP_PAF_NV21, faces.get(0).getRect(), faces.get(0).getDegree(), f);
		return f;
	}

	/** 特征库中该名字的第一个特征，没有时为 null */
	protected static AFR_FSDKFace regist(FaceDB db, String name) {
		// Registrations are scanned in list order; the first exact name match returns its first
		// stored feature.
		for (FaceDB.FaceRegist r : db.mRegister) {
			if (r.mName.equals(name)) {
				return r.mFaceList.get(0);
			}
		}
		return null;
	}

	protected static String saveJpeg(Bitmap bmp, String path) throws Exception {
		// Missing folders such as peopleface/ are created first; the path is returned so callers
		// can pass the call inline.
		new java.io.File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return path;
	}

	/** 宿主的部分：Robolectric 的 SurfaceView 不给画布，这里给一个画在 Bitmap 上的 SurfaceHolder */
	protected static class BitmapHolder implements SurfaceHolder {
		/**
		 * Fixed 480×640 target. Every lockCanvas wraps this same bitmap, so drawings accumulate
		 * across frames and tests read them from here.
		 */
		public final Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		/**
		 * Counts unlockCanvasAndPost calls, so a test can see how many frames were posted.
		 */
		public int posts;

		public void addCallback(Callback callback) {
		}

		public void removeCallback(Callback callback) {
		}

		public boolean isCreating() {
			return false;
		}

		public void setType(int type) {
		}

		public void setFixedSize(int width, int height) {
		}

		public void setSizeFromLayout() {
		}

		public void setFormat(int format) {
		}

		public void setKeepScreenOn(boolean screenOn) {
		}

		public Canvas lockCanvas() {
			return new Canvas(bitmap);
		}

		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		public void unlockCanvasAndPost(Canvas canvas) {
			posts++;
		}

		public Rect getSurfaceFrame() {
			return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}

		public Surface getSurface() {
			return null;
		}
	}

	/**
	 * 看请求发出时主线程在做什么（HttpURLConnection 连接前都问 ProxySelector）：路径以 suffix
	 * 结尾的请求若在主线程上发出，或发出时主线程停在 method（"类名.方法名"）中，就记进 blocked。
	 */
	protected static class MainThreadWatch extends ProxySelector {
		/**
		 * This is the selector in effect at construction. select and connectFailed delegate to it
		 * so connections behave as before, and close reinstates it.
		 */
		private final ProxySelector before = ProxySelector.getDefault();
		private final Thread main = Looper.getMainLooper().getThread();
		private final String suffix, method;
		public final List<String> blocked = new CopyOnWriteArrayList<String>();

		public MainThreadWatch(String suffix, String method) {
			this.suffix = suffix;
			this.method = method;
			// Installing itself in the constructor makes the watch active at once. It stays the
			// process-wide default until close is called, which tests do in a finally block.
			ProxySelector.setDefault(this);
		}

		@Override
		public List<Proxy> select(URI uri) {
			if (uri.getPath() != null && uri.getPath().endsWith(suffix)) {
				// A request counts as busy if it runs on the main thread itself, or if any frame
				// on the main thread's current stack matches method. With method null the equals
				// check is always false, so only the first test counts.
				boolean busy = Thread.currentThread() == main;
				for (StackTraceElement e : main.getStackTrace()) {
					busy |= (e.getClassName() + "." + e.getMethodName()).equals(method);
				}
				if (busy) {
					// A copy-on-write list, because select runs on whichever thread opens the
					// connection while the test thread reads the list.
					blocked.add(uri.getPath());
				}
			}
			return before.select(uri);
		}

		@Override
		public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			before.connectFailed(uri, sa, ioe);
		}

		public void close() {
			ProxySelector.setDefault(before);
		}
	}

	protected static void setField(Object target, String name, Object value) throws Exception {
		Field f = findField(target.getClass(), name);
		f.setAccessible(true);
		f.set(target, value);
	}

	@SuppressWarnings("unchecked")
	protected static <T> T getField(Object target, String name) throws Exception {
		Field f = findField(target.getClass(), name);
		f.setAccessible(true);
		return (T) f.get(target);
	}

	private static Field findField(Class<?> c, String name) throws NoSuchFieldException {
		// The search walks up from the runtime class so private fields declared in superclasses
		// are found; if a name is shadowed, the nearest declaration wins.
		for (Class<?> k = c; k != null; k = k.getSuperclass()) {
			try {
				return k.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				// 父类中再找
			}
		}
		throw new NoSuchFieldException(name);
	}

	private static String findStaticField(Class<?> c, Class<?> type) {
		for (Field f : c.getDeclaredFields()) {
			// The first static field of exactly this type that getDeclaredFields returns is used.
			if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == type) {
				return f.getName();
			}
		}
		throw new AssertionError("no static " + type.getSimpleName() + " in " + c.getSimpleName());
	}

	protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
		// Unlike findField, only fields declared on c itself are looked up; the null target is
		// what makes this a static write.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
