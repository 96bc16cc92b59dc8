/*
 * Builds the signed header fragment for the XML API and posts XML bodies with a 15-second read
 * timeout. getVerify signs the action, a random UUID and the current millis together with a shared
 * key, producing four tags. sendXmlShortTime sends raw bytes through HttpUtils.post.
 */
package com.fenvatia.im.model.Enterprise;

import android.annotation.SuppressLint;

import com.fenvatia.cc.idcard.utils.MD5;
import com.fenvatia.gate.httptools.HttpUtils;
import com.fenvatia.imdemo.view.datetimepicker.Const;

import java.util.UUID;

/**
 * SrvXMLAPI 接口：请求校验头和 XML 的发送
 */
public class GroupApi {

	private static final int READ_TIMEOUT = 15 * 1000;

	/**
	 * 校验头：&lt;action&gt;&lt;rand&gt;&lt;t&gt;&lt;verify&gt;，verify 为 action+rand+t+密钥 的 MD5 大写
	 */
	@SuppressLint("DefaultLocale")
	public static StringBuffer getVerify(String action) {
		String rand = UUID.randomUUID().toString();
		String t = String.valueOf(System.currentTimeMillis());
		// A fresh rand and t on each call make every signature different. The DefaultLocale
		// suppression covers this toUpperCase call, which has no Locale argument.
		String verify = MD5.getMD5(action + rand + t + Const.SERVER_VERIFY_KEY).toUpperCase();
		StringBuffer sb = new StringBuffer();
		sb.append("<action>").append(action).append("</action>");
		sb.append("<rand>").append(rand).append("</rand>");
		sb.append("<t>").append(t).append("</t>");
		sb.append("<verify>").append(verify).append("</verify>");
		return sb;
	}

	/**
	 * 短超时发送 XML，返回应答文本，任何失败返回 ""
	 */
	public static String sendXmlShortTime(byte[] data, String url) {
		// No timeout callback is passed, so a timeout just returns "".
		return HttpUtils.post(url, "text/xml; charset=UTF-8", data, READ_TIMEOUT, null);
	}
}
