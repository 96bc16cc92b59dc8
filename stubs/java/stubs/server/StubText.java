/*
 * Stand-in for the app's back-end server (see StubServer): the text helpers of its replies and
 * requests — XML values and escaping, JSON strings, MD5, number parsing.
 */
package stubs.server;

import java.security.MessageDigest;

final class StubText {

	private StubText() {
	}

	static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	static int clamp(int v, int min, int max) {
		return Math.max(min, Math.min(max, v));
	}

	static String result(String code) {
		return "<root><result>" + code + "</result></root>";
	}

	static String status(String code) {
		return "<root><status>" + code + "</status></root>";
	}

	static String tag(String name, String value) {
		return value == null || value.length() == 0 ? "<" + name + "/>" : "<" + name + ">" + esc(value) + "</" + name + ">";
	}

	/** 请求 XML 中某个标签的值（还原转义字符） */
	static String xml(String xml, String tag) {
		String open = "<" + tag + ">";
		int start = xml.indexOf(open);
		if (start < 0) {
			return "";
		}
		start += open.length();
		int end = xml.indexOf("</" + tag + ">", start);
		return end < 0 ? "" : unesc(xml.substring(start, end));
	}

	static String esc(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String unesc(String s) {
		StringBuilder out = new StringBuilder();
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i) : -1;
			if (semi > i && semi - i <= 10) {
				String ent = s.substring(i + 1, semi);
				String rep = null;
				if ("amp".equals(ent)) {
					rep = "&";
				} else if ("lt".equals(ent)) {
					rep = "<";
				} else if ("gt".equals(ent)) {
					rep = ">";
				} else if ("quot".equals(ent)) {
					rep = "\"";
				} else if ("apos".equals(ent)) {
					rep = "'";
				} else if (ent.matches("#[0-9]{1,7}")) {
					rep = new String(Character.toChars(clamp(Integer.parseInt(ent.substring(1)), 0, 0x10FFFF)));
				} else if (ent.matches("#[xX][0-9a-fA-F]{1,6}")) {
					rep = new String(Character.toChars(clamp(Integer.parseInt(ent.substring(2), 16), 0, 0x10FFFF)));
				}
				if (rep != null) {
					out.append(rep);
					i = semi + 1;
					continue;
				}
			}
			out.append(c);
			i++;
		}
		return out.toString();
	}

	/** JSON 字符串（含引号）；&lt; &gt; 也转义，便于放进 &lt;root&gt; 中 */
	static String json(String s) {
		StringBuilder sb = new StringBuilder("\"");
		if (s != null) {
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20 || c == '<' || c == '>' || c == '&') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.append('"').toString();
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StubRequest.UTF8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
