package com.fenvatia.cc.idcard.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片 Uri 工具
 */
public class ImageUtils {

	private ImageUtils() {
	}

	/**
	 * file: Uri 取路径；content: Uri（媒体库）查 _data 列。取不到返回 null。
	 */
	public static String getRealPathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A null scheme is handled like file:, so a bare path parsed as a Uri comes back
		// unchanged.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, projection, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					// getColumnIndex gives -1 when the provider has no such column, and that case
					// falls through to the final null.
					if (index >= 0) {
						return cursor.getString(index);
					}
				}
			} finally {
				// The cursor is closed on every path, including the early return from inside the
				// try.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}
}
