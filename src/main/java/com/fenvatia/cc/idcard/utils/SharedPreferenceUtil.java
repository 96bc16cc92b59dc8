/*
 * Wraps Android SharedPreferences behind static helpers that open the file, change one entry and
 * commit it on every call. The generic string, long and boolean methods all use the "account" file
 * under a key the caller passes, usually one of the KEY_ constants. The message,
 * speech-recognition and speaker settings each use a file named by their constant, with that same
 * constant as the key inside it. The bizcard state uses a file named by KEY_BIZCARD_REMOTE but
 * stores its entry under the SPEAKER_SETTING key. Nothing is cached between calls, so every getter
 * reopens the file.
 */
package com.fenvatia.cc.idcard.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharedPreferenceUtil {
	/**
	 * Name of the preferences file that all the generic save/get methods share.
	 */
	private static String sharepreference = "account";
	private static SharedPreferences spf;

	/**
	 * Keys for the shared "account" file. Two keys with the same string would read and write a
	 * single entry.
	 */
	public static String KEY_SERVER = "server";
	public static String KEY_USERNAME = "username";
	public static String KEY_ENTID = "entid";
	public static String KEY_ENT_MEMBERID = "entmemberId";
	public static String KEY_PASSWORD = "password";
	public static String KEY_ENT_ACCOUNT = "account";
	public static String KEY_FLAG_LOGINOUT = "loginout";
	public static String KEY_AIPIM_ACCOUNT = "aipim_account";
	public static String KEY_AIPIM_PASSWORD = "aipim_pwd";
	public static String KEY_ENT_NICKNAME = "nickname";
	public static String KEY_BIND_AIPIM_REMIND = "bind_remind";
	public static String KEY_NEED_AUTO_CONNECTION = "need_connection";
	public static String KEY_SUBORDINATENUM = "subordinatenum";
	public static String KEY_ATTENDANCE_TYPE_MORNING = "attendance_morning";
	public static String KEY_ATTENDANCE_TYPE_AFTERNOON = "attendance_afternoon";
	public static String KEY_ATTENDANCE_TYPE_OUT_START = "attendance_out_start";
	public static String KEY_ATTENDANCE_TYPE_OUT_END = "attendance_out_end";
	public static String KEY_ATTENDANCE_TYPE_OUT_NOT_BACK_END = "attendance_out_not_back_end";

	public static String KEY_LOCATION_LATITUDE = "location_latitude";
	public static String KEY_LOCATION_LONGITUDE = "location_longitude";
	public static String KEY_JOIN_CHAT_ROOM = "join_chat_room";

	public static String KEY_BIZCARD_REMOTE = "bizcard_remote";

	public static String KEY_BATCH_NUMBER = "BATCH_NUMBER";

	public static String KEY_OPEN_CAMERA = "open_camera";

	/**
	 * Each of these final names is used both as a preferences file name and as the key stored
	 * inside that file.
	 */
	public static final String MESSAGE_SETTING = "message_setting";

	public static final String REGNIZE_SETTING = "regnize_setting";

	public static final String SPEAKER_SETTING = "speaker_setting";

	public static final String MY_PRIVILEGES = "my_privileges";

	public static final String ACTIVITY_CHANGE = "activity_change";

	/**
	 * The activityName argument is never read. commit() writes before it returns, so a
	 * getStringValue call made right afterwards sees the new value.
	 */
	public static void saveStringValue(Context context, String key,
			String value, String activityName) {
		SharedPreferences sp = context.getSharedPreferences(sharepreference,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(key, value);
		ed.commit();
	}

	/**
	 * Returns "" when the key is absent, so a missing key reads the same as a stored empty string.
	 */
	public static String getStringValue(Context context, String key,
			String activityName) {
		SharedPreferences sp = context.getSharedPreferences(sharepreference,
				Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	public static void saveLongValue(Context context, String key, long value,
			String activityName) {
		SharedPreferences sp = context.getSharedPreferences(sharepreference,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putLong(key, value);
		ed.commit();
	}

	/**
	 * Returns 0 when the key is absent.
	 */
	public static long getLongValue(Context context, String key,
			String activityName) {
		SharedPreferences sp = context.getSharedPreferences(sharepreference,
				Context.MODE_PRIVATE);
		return sp.getLong(key, 0);
	}

	/**
	 * value is unboxed for putBoolean, so passing a null Boolean throws NullPointerException.
	 */
	public static void saveBooleanValue(Context context, String key,
			Boolean value) {
		SharedPreferences sp = context.getSharedPreferences(sharepreference,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean(key, value);
		ed.commit();
	}

	/**
	 * Returns false when the key is absent.
	 */
	public static Boolean getBooleanValue(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(sharepreference,
				Context.MODE_PRIVATE);
		return sp.getBoolean(key, false);
	}

	/**
	 * The file and the key are both MESSAGE_SETTING. The state reads as false until it is first
	 * saved.
	 */
	public static void saveMesFilterState(Context context, Boolean state) {
		SharedPreferences preferences = context
				.getSharedPreferences(MESSAGE_SETTING, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean(MESSAGE_SETTING, state);
		editor.commit();
	}

	public static boolean getMesFilterState(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(MESSAGE_SETTING,
				Context.MODE_PRIVATE);
		boolean mesState = prefs.getBoolean(MESSAGE_SETTING, false);
		return mesState;
	}

	public static void saveSpeechRegnizeState(Context context, Boolean state) {
		SharedPreferences preferences = context.getSharedPreferences(
				REGNIZE_SETTING, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean(REGNIZE_SETTING, state);
		editor.commit();
	}

	public static boolean getSpeechRegnizeState(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(REGNIZE_SETTING,
				Context.MODE_PRIVATE);
		return prefs.getBoolean(REGNIZE_SETTING, false);
	}

	public static void saveSpeakerState(Context context, Boolean state) {
		SharedPreferences preferences = context.getSharedPreferences(
				SPEAKER_SETTING, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean(SPEAKER_SETTING, state);
		editor.commit();
	}

	public static boolean getSpeakerState(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(SPEAKER_SETTING,
				Context.MODE_PRIVATE);
		return prefs.getBoolean(SPEAKER_SETTING, false);
	}

	/**
	 * The file is named by KEY_BIZCARD_REMOTE and the entry key is SPEAKER_SETTING. Because the
	 * file is different, this does not touch the value that saveSpeakerState writes.
	 */
	public static void saveBizcardSaveState(Context context, Boolean state) {
        SharedPreferences preferences = context.getSharedPreferences(SharedPreferenceUtil.KEY_BIZCARD_REMOTE,
                Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean(SPEAKER_SETTING, state);
        editor.commit();
    }

    /**
     * Unlike the other boolean getters, this one defaults to true, so a state that was never saved
     * reads as on.
     */
    public static boolean getBizcardSaveState(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SharedPreferenceUtil.KEY_BIZCARD_REMOTE,
                Context.MODE_PRIVATE);
        return prefs.getBoolean(SPEAKER_SETTING, true);
    }
}
