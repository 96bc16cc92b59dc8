/*
 * Times operations and appends the results as lines to text files at the root of external storage.
 * All timestamps are static fields, so every reference from getInstance shares the same values.
 * The intended order is setStartTime, then setEndTime, then the static printTime, which writes the
 * elapsed milliseconds and resets both marks. setStartTag and setEndTag keep a separate pair of
 * marks that only getTotalTimeCount reads.
 */
package com.fenvatia.cc.idcard.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeCountUtil {

	private static long start;
	private static long end = 0;
	private static long startTime;
	private static long endTime = 0;

	private static boolean isPrintTime = true;

	/**
	 * Both paths are worked out once, when the class loads.
	 */
	private static String timePath = Environment.getExternalStorageDirectory()
			.getPath() + "/cc_time.txt";
	private static String txtPath = Environment.getExternalStorageDirectory()
			.getPath() + "/cc_text.txt";

	private static TimeCountUtil instance;

	private TimeCountUtil() {
	}

	/**
	 * Synchronized lazy creation, so concurrent first calls get a single instance.
	 */
	public synchronized static TimeCountUtil getInstance() {

		if (instance == null) {

			instance = new TimeCountUtil();

		}

		return instance;

	}

	public void setStartTag() {

		start = System.currentTimeMillis();
		end = start;

	}

	public void setEndTag() {

		end = System.currentTimeMillis();
	}

	public void setStartTime() {

		startTime = System.currentTimeMillis();
		// Setting endTime to startTime means printTime logs 0 ms if setEndTime is never called.
		endTime = startTime;
	}

	public void setEndTime() {

		endTime = System.currentTimeMillis();
	}

	private long getTotalTimeCount() {

		return end - start;

	}

	public void print(String tag) {
	}

	public static void printTime(String whichAPI) {

		if (isPrintTime) {

			// Zero means a mark is unset, and the write is skipped. Example: startTime 1000 and
			// endTime 1250 append "<whichAPI>250ms   <yyyy-MM-dd HH:mm:ss>" followed by CRLF.
			if (startTime != 0 && endTime != 0) {

				long elapsed = endTime - startTime;

				FileOutputStream fos = null;
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");

				try {
					File f = new File(timePath);
					if (!f.exists()) {
						f.createNewFile();
					}
					// The true flag opens the stream in append mode, so earlier lines are kept.
					fos = new FileOutputStream(f, true);

					fos.write((whichAPI + elapsed + "ms   " + sdf
							.format(new Date()) + "\r\n").getBytes());

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The reset happens in finally, so a failed write also clears both marks, and
					// the next log needs a fresh setStartTime.
					startTime = 0;
					endTime = 0;
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Appends the text exactly as given, with no newline or timestamp. Errors are printed rather
	 * than thrown.
	 */
	public static void printText(String text) {

		FileOutputStream fos = null;

		try {
			File f = new File(txtPath);
			if (!f.exists()) {
				f.createNewFile();
			}
			fos = new FileOutputStream(f, true);
			fos.write(text.getBytes());

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
