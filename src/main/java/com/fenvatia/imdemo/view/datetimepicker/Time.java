/*
 * Holds mutable year, month, day, hour and minute fields. They can be parsed from "yyyy-MM-dd
 * HH:mm" text, printed back as padded strings, or turned into epoch milliseconds, and a static
 * helper formats epoch milliseconds with any pattern. getTime treats month as 1-based, and
 * getDateString treats month 0 as December of the year before.
 */
package com.fenvatia.imdemo.view.datetimepicker;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Time {
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	public int getYear() {
		return year;
	}
	public void setYear(int year) {
		this.year = year;
	}
	public int getMonth() {
		return month;
	}
	public void setMonth(int month) {
		this.month = month;
	}
	public int getDay() {
		return day;
	}
	public void setDay(int day) {
		this.day = day;
	}
	public int getHour() {
		return hour;
	}
	public void setHour(int hour) {
		this.hour = hour;
	}
	public int getMinute() {
		return minute;
	}
	public void setMinute(int minute) {
		this.minute = minute;
	}
	@SuppressLint("SimpleDateFormat")
	public long getTime() {
		// The fields are joined unpadded, so hour 9 and minute 7 give "-9-7", which the pattern
		// still parses. The result uses the device's default time zone.
		String time = year + "-" + month + "-" + day + "-" + hour + "-" + minute;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
		java.util.Date date = null;
		try {
			date = format.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}
	public static Time changeStrToTime(String timeText) {
		Time time = null;
		if (timeText != null) {
			// Expects a date and a time separated by a single space, as in "yyyy-MM-dd HH:mm".
			// Trailing seconds are ignored because only the first two time parts are read, and
			// null input returns null.
			String[] temp = timeText.split(" ");
			if (temp[0] != null && temp[1] != null) {
				String[] date = temp[0].split("-");
				String[] hourMinute = temp[1].split(":");
				time = new Time();
				time.year = Integer.valueOf(date[0]);
				time.month = Integer.valueOf(date[1]);
				time.day = Integer.valueOf(date[2]);
				time.hour = Integer.valueOf(hourMinute[0]);
				time.minute = Integer.valueOf(hourMinute[1]);
			}
		}
		return time;
	}
	public String getTimeString() {
	    String hourStr = hour + "";
        String minStr = minute + "";
        String monthStr = month + "";
        String dayStr = day + "";
        // Each field below 10 gets a leading zero, so hour 9 and minute 7 print as 09:07. The
        // result starts with a space, and the year is not padded.
        if (hour < 10) {
            hourStr = "0" + hour;
        } else {
            hourStr = hour + "";
        }
        if (minute < 10) {
            minStr = "0" + minute;
        } else {
            minStr = minute + "";
        }
        if (month < 10) {
            monthStr = "0" + month;
        } else {
            monthStr = month + "";
        }
        if (day < 10) {
            dayStr = "0" + day;
        } else {
            dayStr = day + "";
        }
	    return " " + year + "-" + monthStr + "-" + dayStr + " " +hourStr + ":" + minStr;
	}
	public String getDateString() {
	    String hourStr = hour + "";
	    String minStr = minute + "";
	    String monthStr = month + "";
	    String dayStr = day + "";
	    String dateStr = "";
	    if (hour < 10) {
	        hourStr = "0" + hour;
	    } else {
	        hourStr = hour + "";
	    }
	    if (minute < 10) {
	        minStr = "0" + minute;
	    } else {
	        minStr = minute + "";
	    }
	    if (month < 10) {
	        monthStr = "0" + month;
	    } else {
	        monthStr = month + "";
	    }
	    if (day < 10) {
	        dayStr = "0" + day;
	    } else {
	        dayStr = day + "";
	    }
	    // month 0 rolls back to December of the previous year
	    if (monthStr.equals("00")) {
	        monthStr = "12";
            dateStr = (year - 1) + "-" + monthStr + "-" + dayStr;
        } else {
            dateStr = year + "-" + monthStr + "-" + dayStr;
        }
	    return dateStr;
    }
	
	/**
	 * Formats in the default time zone with a new SimpleDateFormat on each call. A null millSec
	 * throws when it is unboxed.
	 */
	public static String transferLongToDate(String dateFormat,Long millSec){
		SimpleDateFormat sdf= new SimpleDateFormat(dateFormat);
		java.util.Date date= new java.util.Date(millSec);
		return sdf.format(date);
	}

}
