/*
 * Reduces a server XML reply to what callers act on: the whole data block when one exists,
 * otherwise the trimmed result value.
 */
package com.fenvatia.im.model.Enterprise;

/**
 * 服务器 XML 应答的结果解析
 */
public class GroupManager {

	/**
	 * 有 &lt;data&gt; 时返回 &lt;data&gt;…&lt;/data&gt;（含标签），否则返回 &lt;result&gt; 的值
	 */
	public static String getResultCode(String reply) {
		if (reply == null) {
			return "";
		}
		int start = reply.indexOf("<data>");
		if (start >= 0) {
			// lastIndexOf takes the last closing tag, so repeated <data> blocks come back
			// together. If </data> is missing or comes before <data>, the code falls back to
			// result.
			int end = reply.lastIndexOf("</data>");
			if (end > start) {
				return reply.substring(start, end + "</data>".length());
			}
		}
		return XMLFunctions.getXMLValue(reply, "result").trim();
	}
}
