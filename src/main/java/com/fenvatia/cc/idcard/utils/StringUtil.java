/*
 * Input checks for text fields: emptiness, mainland mobile numbers, digit-only strings and emoji.
 * Every check returns false for null except isEmpty, which treats null as empty.
 */
package com.fenvatia.cc.idcard.utils;

import java.util.regex.Pattern;

/**
 * 字符串校验工具
 */
public class StringUtil {

	/** 大陆手机号：1 开头，第二位 3-9，共 11 位 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/**
	 * The + needs at least one digit, so "" is not numeric.
	 */
	private static final Pattern NUMERIC = Pattern.compile("^[0-9]+$");

	private StringUtil() {
	}

	/**
	 * null 或 "" 为空；只含空格不算空。
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * The whole string must match: "13800001111" passes, while "138000011112" (12 digits) and
	 * "12800001111" (second digit 2) fail.
	 */
	public static boolean isMobile(String str) {
		return str != null && MOBILE.matcher(str).matches();
	}

	/**
	 * 非空且全是数字 0-9。
	 */
	public static boolean isNumeric(String str) {
		return str != null && NUMERIC.matcher(str).matches();
	}

	/**
	 * 是否含有表情符号。汉字（含扩展区）不算表情。
	 */
	public static boolean containsEmoji(String str) {
		if (str == null) {
			return false;
		}
		int i = 0;
		// Walks by code point rather than by char, so a surrogate pair above 0xFFFF is tested as
		// one value. charCount advances by 2 for such a pair and by 1 otherwise.
		while (i < str.length()) {
			int cp = str.codePointAt(i);
			if (isEmojiCodePoint(cp)) {
				return true;
			}
			i += Character.charCount(cp);
		}
		return false;
	}

	/**
	 * One match is enough, so a lone variation selector or zero-width joiner also makes
	 * containsEmoji return true.
	 */
	private static boolean isEmojiCodePoint(int cp) {
		return (cp >= 0x1F000 && cp <= 0x1FAFF) // 表情、符号、旗帜等
				|| (cp >= 0x2600 && cp <= 0x27BF) // 杂项符号、装饰符号
				|| (cp >= 0x2300 && cp <= 0x23FF) // 技术符号（⌚ ⏰ 等）
				|| (cp >= 0x2B00 && cp <= 0x2BFF) // 箭头、星形（⭐ 等）
				|| (cp >= 0x2190 && cp <= 0x21FF) // 箭头
				|| (cp >= 0xFE00 && cp <= 0xFE0F) // 变体选择符
				|| cp == 0x200D // 零宽连接符
				|| cp == 0x20E3 // 键帽组合符
				|| cp == 0x3030 || cp == 0x303D || cp == 0x3297 || cp == 0x3299
				|| cp == 0x00A9 || cp == 0x00AE || cp == 0x2122;
	}
}
