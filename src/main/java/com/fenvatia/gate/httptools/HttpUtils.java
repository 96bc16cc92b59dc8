/*
 * Wraps HttpURLConnection for three request shapes: form POST, multipart POST with at most one
 * file, and GET download to a file. postForm and postFile build the request body in memory and
 * hand it to post. post sends the body with a fixed length and reads a 200 reply back as UTF-8
 * text. Every public method catches its errors and returns "", and a SocketTimeoutException also
 * calls the optional TimeOutCallBack. open sets the connect and read timeouts, and post overrides
 * the read timeout for each call.
 */
package com.fenvatia.gate.httptools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

/**
 * HTTP 请求工具：表单 POST、带一个文件的 multipart POST、GET 下载到文件。
 * 超时（SocketTimeoutException）时回调 callBack() 并返回 ""，其它失败也返回 ""。
 */
public class HttpUtils {

	/**
	 * Values are in milliseconds: 10 s to connect and 30 s per read.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;
	private static final String CHARSET = "UTF-8";

	/** 请求超时回调 */
	public interface TimeOutCallBack {
		/**
		 * Called synchronously on the thread that made the request, just before "" is returned.
		 */
		void callBack();
	}

	/**
	 * 表单 POST（application/x-www-form-urlencoded），返回应答文本
	 */
	public static String postForm(String url, Map<String, String> params, TimeOutCallBack callBack) {
		try {
			// Null params give an empty body. The charset in the content type matches the UTF-8
			// bytes built here.
			return post(url, "application/x-www-form-urlencoded; charset=UTF-8", encodeForm(params).getBytes(CHARSET),
					READ_TIMEOUT, callBack);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * multipart/form-data POST：文本字段加一个文件（file 为 null 时只发字段）
	 */
	public static String postFile(String url, Map<String, String> params, String fileField, File file,
			TimeOutCallBack callBack) {
		// Random boundary made from a UUID without dashes behind four dashes, e.g. "----" followed
		// by 32 hex characters.
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		try {
			// The whole body, including the file, is held in memory, so the memory needed grows
			// with the file size.
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Each part is a delimiter line, headers, a blank line, the value, then CRLF;
					// multipart parsing depends on this order.
					write(body, "--" + boundary + "\r\n");
					write(body, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");
					write(body, "Content-Type: text/plain; charset=UTF-8\r\n\r\n");
					write(body, entry.getValue() == null ? "" : entry.getValue());
					write(body, "\r\n");
				}
			}
			if (file != null) {
				write(body, "--" + boundary + "\r\n");
				write(body, "Content-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
						+ file.getName().replace("\"", "") + "\"\r\n");
				write(body, "Content-Type: application/octet-stream\r\n\r\n");
				FileInputStream in = new FileInputStream(file);
				try {
					copy(in, body);
				} finally {
					in.close();
				}
				write(body, "\r\n");
			}
			// The closing delimiter ends in "--". With null params and a null file, the body is
			// just this line.
			write(body, "--" + boundary + "--\r\n");
			return post(url, "multipart/form-data; boundary=" + boundary, body.toByteArray(), READ_TIMEOUT, callBack);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 发出 POST 并读回应答；超时回调 callBack（可为 null），失败都返回 ""
	 */
	public static String post(String url, String contentType, byte[] body, int readTimeout, TimeOutCallBack callBack) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setReadTimeout(readTimeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			// Fixed-length mode sends a Content-Length of body.length and streams the body without
			// buffering it again.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			// Closing finishes the request body before readReply asks for the status.
			out.close();
			return readReply(conn);
		} catch (SocketTimeoutException e) {
			timeOut(callBack);
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				// disconnect runs on every path, including after a successful read.
				conn.disconnect();
			}
		}
	}

	/**
	 * GET 下载到文件，成功返回 "ok"，失败删除残留文件并返回 ""
	 */
	public static String download(String url, String path, TimeOutCallBack callBack) {
		HttpURLConnection conn = null;
		// Created before the try so both catch blocks can delete it.
		File target = new File(path);
		try {
			conn = open(url);
			conn.setRequestMethod("GET");
			// A non-200 reply returns before the file is opened, so any existing file at path is
			// left as it was.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			File parent = target.getParentFile();
			// Missing parent directories are created; a path with no parent uses the working
			// directory.
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			InputStream in = conn.getInputStream();
			// FileOutputStream truncates any existing file at path.
			OutputStream out = new FileOutputStream(target);
			try {
				copy(in, out);
			} finally {
				out.close();
				in.close();
			}
			return "ok";
		} catch (SocketTimeoutException e) {
			// Once streaming has begun, a failure removes the partial file; delete on a file that
			// does not exist just returns false.
			target.delete();
			timeOut(callBack);
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			target.delete();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		// Shared setup for every request; setUseCaches(false) keeps replies from being served from
		// the HTTP cache.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	/** 只接受 200 的应答，按 UTF-8 读成文本 */
	private static String readReply(HttpURLConnection conn) throws IOException {
		// getResponseCode sends the request if needed and waits for the status. A non-200 reply
		// gives "" with its body left unread.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return "";
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		// Always decoded as UTF-8, whatever charset the server declares.
		return new String(out.toByteArray(), CHARSET);
	}

	private static String encodeForm(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// "&" is added only between pairs: {a=1, b=x y} gives a=1&b=x+y, because
				// URLEncoder turns a space into "+".
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), CHARSET));
			}
		}
		return sb.toString();
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes(CHARSET));
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// Uses an 8 KB buffer until read returns -1. Neither stream is closed here; closing is
		// left to the callers.
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	private static void timeOut(TimeOutCallBack callBack) {
		// callBack may be null; post and download then just return "".
		if (callBack != null) {
			callBack.callBack();
		}
	}
}
