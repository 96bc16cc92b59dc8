/*
 * Year-month-day value with no setters, used by the date picker, with parsing from and formatting
 * to yyyy-MM-dd text.
 */
package com.fenvatia.imdemo.view.datetimepicker;

/**
 * 年月日，月份从 1 开始（与 Time 相同）。
 */
public class Date {
	private int year;
	private int month;
	private int day;

	public Date(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	/**
	 * 解析 "yyyy-MM-dd"（前后空格忽略）。null 或格式不对返回 null。
	 */
	public static Date changeStrToTime(String dateText) {
		if (dateText == null) {
			return null;
		}
		// Splits on every dash, so unpadded parts such as y-M-d also parse. A leading minus sign
		// or an extra part changes the part count and gives null.
		String[] parts = dateText.trim().split("-");
		if (parts.length != 3) {
			return null;
		}
		try {
			// Values are not range-checked, so month 13 or day 0 are kept as given.
			return new Date(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
					Integer.parseInt(parts[2].trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * 补零成 "yyyy-MM-dd"，如 2019-03-07。
	 */
	public String getTimeString() {
		// Locale.US keeps ASCII digits whatever the device locale is.
		return String.format(java.util.Locale.US, "%04d-%02d-%02d", year, month, day);
	}
}
