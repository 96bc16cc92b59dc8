/*
 * An Application subclass created before any activity. It exposes itself through getInstance and
 * the static context, creates the image folder and its "peopleface" subfolder on external storage,
 * initialises the image loader, and builds the FaceDB for the enterprise id saved in preferences.
 * initFaceDB can be called later to switch enterprises, and it replaces mFaceDB rather than
 * merging the two.
 */
package com.fendetia.hongruan;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.fenvatia.cc.idcard.utils.SharedPreferenceUtil;
import com.fenvatia.im.model.Enterprise.EnterpriseStaff;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 应用入口：图片目录、人脸库、登录用户。
 */
public class IMApplication extends Application {
	public static Context context;
	// 登录前为 null
	public static EnterpriseStaff mySelf;
	private static IMApplication instance;

	// 图片目录，人脸图片和特征文件(.data)都在这里，抓拍图在 peopleface/ 下
	public String Path;
	public FaceDB mFaceDB;
	private Uri mCaptureImage;

	public static IMApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so that getInstance works for anything called later in this method.
		instance = this;
		context = getApplicationContext();
		Path = Environment.getExternalStorageDirectory() + "/hongruan";
		new File(Path + "/peopleface/").mkdirs();
		// The check avoids a second init of the global image loader.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
		// 载入上次登录企业的人脸
		initFaceDB(SharedPreferenceUtil.getStringValue(this, SharedPreferenceUtil.KEY_ENTID, ""));
	}

	/**
	 * 载入该企业的人脸特征，entid 形如 "13900000000#13900000000"。
	 */
	public void initFaceDB(String entid) {
		mFaceDB = new FaceDB(Path, entid);
	}

	/**
	 * 记住的企业号的 '#' 及其后部分，如 "#13900000000"；没有时返回 ""。
	 */
	public String getendid() {
		String entid = SharedPreferenceUtil.getStringValue(this, SharedPreferenceUtil.KEY_ENTID, "");
		if (entid.indexOf("#") < 0) {
			return "";
		}
		// "13900000000#13900000000" returns "#13900000000", keeping the '#'.
		return entid.substring(entid.indexOf("#"));
	}

	/**
	 * 缩放为偶数宽高的新图，NV21 转换需要。
	 */
	public Bitmap setImgSize(Bitmap bm, int w, int h) {
		// Subtracting w % 2 rounds odd sizes down: 641x481 becomes 640x480, and even sizes are
		// unchanged.
		return Bitmap.createScaledBitmap(bm, w - w % 2, h - h % 2, true);
	}

	/**
	 * 按质量压缩成 JPEG 再解码回来。
	 */
	public Bitmap compressByQuality(Bitmap bitmap, int quality) {
		// Quality follows Bitmap.compress (0 to 100). The result is a new decoded bitmap, and the
		// argument is left as it was.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		byte[] bytes = baos.toByteArray();
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * Holds one capture Uri for the whole process; each call overwrites the previous one.
	 */
	public void setCaptureImage(Uri uri) {
		mCaptureImage = uri;
	}

	public Uri getCaptureImage() {
		return mCaptureImage;
	}
}
