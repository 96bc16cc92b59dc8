/*
 * Keeps the in-memory list of registered face features and mirrors each entry to a "<name>.data"
 * file in the directory given to the constructor. The constructor fills the list from disk for one
 * enterprise. addFace stores a freshly extracted feature and writes its bytes, addFace1 reloads
 * one file, and delete drops both the list entry and the file. Both add methods go through
 * putRegist, so adding a name that is already listed replaces that entry in place instead of
 * appending.
 */
package com.fendetia.hongruan;

import android.util.Log;

import com.arcsoft.facerecognition.AFR_FSDKFace;
import com.fenvatia.cc.idcard.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 人脸特征库。每人一个特征文件 Path/<imgname>.data，内容为特征数据；
 * imgname 是把 userid 中的 '#' 换成 '&'，如 "13800000001&13900000000"。
 */
public class FaceDB {
	private final String TAG = this.getClass().toString();

	// 人脸引擎的授权信息，未随代码提供，使用前填入
	public static String appid = "YOUR_FACE_APPID";
	public static String ft_key = "YOUR_FACE_FT_KEY";
	public static String fd_key = "YOUR_FACE_FD_KEY";
	public static String fr_key = "YOUR_FACE_FR_KEY";

	private String mDBPath;
	// 识别线程遍历时界面线程可能增删，用写时复制的列表
	public List<FaceRegist> mRegister = new CopyOnWriteArrayList<FaceRegist>();

	/**
	 * One person's features, keyed by the same name used as the file stem; both add methods put
	 * exactly one feature into the list.
	 */
	public class FaceRegist {
		public String mName;
		public List<AFR_FSDKFace> mFaceList;

		public FaceRegist(String name) {
			mName = name;
			mFaceList = new ArrayList<AFR_FSDKFace>();
		}
	}

	/**
	 * 载入该企业已保存的特征：entid "13900000000#13900000000" 载入名字以 "&13900000000" 结尾的 .data 文件。
	 */
	public FaceDB(String path, String entid) {
		mDBPath = path;
		// Example: entid "A#B" gives suffix "&B", so "X&B.data" loads as name "X&B" and "X&C.data"
		// is skipped. A null entid or one without '#' leaves the list empty.
		if (entid == null || entid.indexOf("#") < 0) {
			return;
		}
		String suffix = "&" + entid.substring(entid.indexOf("#") + 1);
		// listFiles returns null when the directory is missing or unreadable, which leaves the
		// list empty.
		File[] files = new File(mDBPath).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String fileName = f.getName();
			if (f.isFile() && fileName.endsWith(".data")) {
				// Strips the ".data" extension, so the name matches what addFace and delete use to
				// build the path.
				String name = fileName.substring(0, fileName.length() - ".data".length());
				if (name.endsWith(suffix)) {
					addFace1(name);
				}
			}
		}
	}

	/**
	 * 保存一个人的特征（同名的替换掉），并写入 Path/<name>.data。
	 */
	public void addFace(String name, AFR_FSDKFace face) {
		// 特征尚未提取出来时没有可存的
		if (face == null) {
			Log.e(TAG, "addFace: no feature for " + name);
			return;
		}
		// The list is updated before the file is written. If the write fails, the face is still
		// recognised for this run but will be missing after the next constructor load.
		FaceRegist frface = new FaceRegist(name);
		frface.mFaceList.add(face);
		putRegist(frface);
		FileOutputStream fs = null;
		try {
			fs = new FileOutputStream(mDBPath + "/" + name + ".data");
			fs.write(face.getFeatureData());
			fs.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 从 Path/<name>.data 读入一个人的特征（如在线导入下载的文件）。
	 */
	public void addFace1(String name) {
		File file = new File(mDBPath + "/" + name + ".data");
		if (!file.exists()) {
			Log.e(TAG, "addFace1: no file " + file.getAbsolutePath());
			return;
		}
		// 读不全时返回 null
		byte[] data = FileUtil.getBytesFromFile(file.getAbsolutePath());
		if (data == null) {
			return;
		}
		FaceRegist frface = new FaceRegist(name);
		frface.mFaceList.add(new AFR_FSDKFace(data));
		putRegist(frface);
	}

	/**
	 * 删除一个人的特征和他的 .data 文件。
	 */
	public void delete(String name) {
		// The copy-on-write iterator walks a snapshot, so removing inside the loop does not throw,
		// and every entry with this name is removed.
		for (FaceRegist frface : mRegister) {
			if (frface.mName.equals(name)) {
				mRegister.remove(frface);
			}
		}
		// The file is removed even when no list entry matched, so a name loaded only on disk is
		// still cleaned up.
		File file = new File(mDBPath + "/" + name + ".data");
		if (file.exists()) {
			file.delete();
		}
	}

	// 同名的替换，否则加到末尾
	private void putRegist(FaceRegist frface) {
		// A linear scan by name. set keeps the replaced entry at its old position in the order.
		for (int i = 0; i < mRegister.size(); i++) {
			if (mRegister.get(i).mName.equals(frface.mName)) {
				mRegister.set(i, frface);
				return;
			}
		}
		mRegister.add(frface);
	}
}
