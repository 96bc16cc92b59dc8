/*
 * Pulls text out of XML-like strings with plain indexOf searches for <tag> and </tag>, with no
 * parsing. A tag written with attributes is not matched, because the search looks only for the
 * exact bare form.
 */
package com.fenvatia.gate.httptools;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单的 XML 取值工具：按标签名截取文本，不做转义还原，嵌套的标签原样保留
 */
public class XMLFunctions {

	/**
	 * 取第一个 &lt;tag&gt; 与其后第一个 &lt;/tag&gt; 之间的原始文本，没有时返回 ""
	 */
	public static String getXMLValue(String xml, String tag) {
		if (xml == null || tag == null) {
			return "";
		}
		String open = "<" + tag + ">";
		String close = "</" + tag + ">";
		int start = xml.indexOf(open);
		if (start < 0) {
			return "";
		}
		start += open.length();
		// The close tag is searched for after the open tag, so <a>x</a><a>y</a> gives "x".
		int end = xml.indexOf(close, start);
		if (end < 0) {
			return "";
		}
		return xml.substring(start, end);
	}

	/**
	 * 依次取出所有 &lt;tag&gt;…&lt;/tag&gt; 的文本，没有时返回空数组
	 */
	public static String[] getXMLValues(String xml, String tag) {
		List<String> values = new ArrayList<String>();
		if (xml != null && tag != null) {
			String open = "<" + tag + ">";
			String close = "</" + tag + ">";
			int from = 0;
			while (true) {
				int start = xml.indexOf(open, from);
				if (start < 0) {
					break;
				}
				start += open.length();
				int end = xml.indexOf(close, start);
				if (end < 0) {
					break;
				}
				values.add(xml.substring(start, end));
				// Resumes after the close tag just used, so <a>x</a><a>y</a> yields [x, y]. An
				// open tag with no later close tag ends the loop and is dropped.
				from = end + close.length();
			}
		}
		return values.toArray(new String[values.size()]);
	}
}
