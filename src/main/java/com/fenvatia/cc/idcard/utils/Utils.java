/*
 * Holds the trial-period check and builds unique jpg paths in the directory named by the
 * application's Path field. saveImg writes the captured bytes to such a path, while newHeadPath
 * and newCutimgPath only reserve a name.
 */
package com.fenvatia.cc.idcard.utils;

import com.fendetia.hongruan.IMApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 试用期检查与身份证图片路径
 */
public class Utils {

	/**
	 * 试用截止日（当天起不再可用）。已过期，checkOutTime 一律返回 false。
	 */
	private static final String TRIAL_END_DATE = "2018-12-31";

	/**
	 * Sequence number added to every generated name. It is read and incremented only inside the
	 * synchronized newPath, so two calls in the same millisecond still get different names.
	 */
	private static int sSeq = 0;

	private Utils() {
	}

	/**
	 * 试用期检查：今天早于截止日返回 true，否则 false。
	 */
	public static boolean checkOutTime() {
		try {
			// The end date parses to midnight local time, so the check turns false from the start
			// of that day.
			Date end = new SimpleDateFormat("yyyy-MM-dd").parse(TRIAL_END_DATE);
			return new Date().before(end);
		} catch (ParseException e) {
			// 截止日解析不了也按过期处理
			return false;
		}
	}

	/**
	 * 把拍到的身份证图片写成新的 jpg，返回它的路径。
	 */
	public static String saveImg(byte[] data) throws IOException {
		String path = newPath("idcard_");
		FileOutputStream out = new FileOutputStream(path);
		// The stream is closed even when write throws; the IOException then reaches the caller.
		try {
			out.write(data);
		} finally {
			out.close();
		}
		return path;
	}

	/** 身份证头像的新路径（文件由识别引擎写入） */
	public static String newHeadPath() {
		return newPath("head_");
	}

	/** 身份证裁切图的新路径（文件由识别引擎写入） */
	public static String newCutimgPath() {
		return newPath("cut_");
	}

	private static synchronized String newPath(String prefix) {
		File dir = new File(IMApplication.getInstance().Path);
		if (!dir.exists()) {
			// Creates any missing directories before the first file is placed there.
			dir.mkdirs();
		}
		File file;
		do {
			// Names take the form prefix + millis + "_" + sequence, e.g. idcard_<millis>_3.jpg. If
			// that file already exists, the loop tries again with the next sequence number.
			file = new File(dir, prefix + System.currentTimeMillis() + "_" + (sSeq++) + ".jpg");
		} while (file.exists());
		return file.getAbsolutePath();
	}
}
