// 代替身份证识别引擎（原为本地库）的简单实现：卡面文字从 JPEG 的注释段（COM，0xFFFE）读，
// 每行一个 key=value（name、sex、folk、birth、address、cardno、authority、period，UTF-8）；
// 整张卡另存为 cutImgPath，卡的右三分之一（照片区）存为 headPath。读到姓名时状态为 1，否则为 3。
package com.fenvatia.android.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.fenvatia.android.vo.IDCard;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class OcrEngine {
	private static final String TAG = "OcrEngine";

	public OcrEngine() {
	}

	/**
	 * 识别 imgPath 处的身份证图片。
	 */
	public IDCard recognize(Context context, String imgPath, String cutImgPath, String headPath) {
		byte[] jpeg = null;
		if (imgPath != null) {
			try {
				jpeg = readFile(new File(imgPath));
			} catch (IOException e) {
				Log.e(TAG, "read " + imgPath + ": " + e);
			}
		}
		return recognize(jpeg, cutImgPath, headPath);
	}

	/**
	 * 识别拍到的正面 JPEG（front），背面不用。
	 */
	public IDCard recognize(Context context, byte[] front, byte[] back, String headPath, String cutImgPath) {
		return recognize(front, cutImgPath, headPath);
	}

	private IDCard recognize(byte[] jpeg, String cutImgPath, String headPath) {
		IDCard card = new IDCard();
		if (jpeg == null || jpeg.length == 0) {
			return card;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		if (bitmap == null) {
			return card;
		}
		String text = readComment(jpeg);
		for (String line : text.split("\r?\n")) {
			int eq = line.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String key = line.substring(0, eq).trim();
			String value = line.substring(eq + 1).trim();
			if ("name".equals(key)) {
				card.setName(value);
			} else if ("sex".equals(key)) {
				card.setSex(value);
			} else if ("folk".equals(key)) {
				card.setEthnicity(value);
			} else if ("birth".equals(key)) {
				card.setBirth(value);
			} else if ("address".equals(key)) {
				card.setAddress(value);
			} else if ("cardno".equals(key)) {
				card.setCardNo(value);
			} else if ("authority".equals(key)) {
				card.setAuthority(value);
			} else if ("period".equals(key)) {
				card.setPeriod(value);
			}
		}
		// 整张卡
		saveJpeg(bitmap, cutImgPath);
		// 照片区：右三分之一
		int x = bitmap.getWidth() * 2 / 3;
		if (bitmap.getWidth() - x > 0) {
			Bitmap head = Bitmap.createBitmap(bitmap, x, 0, bitmap.getWidth() - x, bitmap.getHeight());
			saveJpeg(head, headPath);
		}
		card.setRecogStatus(card.getName().length() > 0 ? 1 : 3);
		return card;
	}

	/**
	 * 取出 JPEG 各个注释段（到图像数据 SOS 为止）的文字，按 UTF-8 解码。
	 */
	private static String readComment(byte[] jpeg) {
		StringBuilder text = new StringBuilder();
		if (jpeg.length < 4 || (jpeg[0] & 0xFF) != 0xFF || (jpeg[1] & 0xFF) != 0xD8) {
			return "";
		}
		int pos = 2;
		while (pos + 4 <= jpeg.length) {
			if ((jpeg[pos] & 0xFF) != 0xFF) {
				break;
			}
			int marker = jpeg[pos + 1] & 0xFF;
			if (marker == 0xFF) {
				// 填充字节
				pos++;
				continue;
			}
			if (marker == 0xDA || marker == 0xD9) {
				break;
			}
			int len = ((jpeg[pos + 2] & 0xFF) << 8) | (jpeg[pos + 3] & 0xFF);
			if (len < 2 || pos + 2 + len > jpeg.length) {
				break;
			}
			if (marker == 0xFE) {
				text.append(new String(jpeg, pos + 4, len - 2, Charset.forName("UTF-8"))).append('\n');
			}
			pos += 2 + len;
		}
		return text.toString();
	}

	private static void saveJpeg(Bitmap bitmap, String path) {
		if (path == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			Log.e(TAG, "save " + path + ": " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// 忽略
				}
			}
		}
	}

	private static byte[] readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
