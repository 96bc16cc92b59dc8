/*
 * Subclass of the platform DatePickerDialog that works with this package's 1-based Date instead of
 * 0-based months. The static helpers convert the start date on the way in, since they run before
 * super. The wrapped listener converts the chosen date back and passes it to
 * DateCallBackListener.refreshActivity.
 */
package com.fenvatia.imdemo.view.datetimepicker;

import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * 选择日期的对话框，按确定后把选中的日期交给 DateCallBackListener.refreshActivity。
 */
public class DatePickerDialog extends android.app.DatePickerDialog {

	/**
	 * 从 date 开始（date 为 null 时从今天开始），title 作为标题，cancelable 决定能否按返回键取消。
	 */
	public DatePickerDialog(Context context, Date date, DateCallBackListener listener,
			String title, boolean cancelable) {
		// Only static helpers can run here, because instance code cannot run before super.
		super(context, wrap(listener), yearOf(date), monthOf(date), dayOf(date));
		// A blank title is ignored, so the platform's default title stays.
		if (title != null && title.trim().length() > 0) {
			setTitle(title.trim());
		}
		setCancelable(cancelable);
	}

	/**
	 * 从今天开始。
	 */
	public DatePickerDialog(Context context, DateCallBackListener listener, boolean cancelable) {
		this(context, null, listener, null, cancelable);
	}

	/**
	 * A null listener is allowed; the dialog then closes without reporting a date.
	 */
	private static OnDateSetListener wrap(final DateCallBackListener listener) {
		return new OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				if (listener != null) {
					// DatePicker 的月份从 0 开始
					listener.refreshActivity(new Date(year, monthOfYear + 1, dayOfMonth));
				}
			}
		};
	}

	private static int yearOf(Date date) {
		return date != null ? date.getYear() : Calendar.getInstance().get(Calendar.YEAR);
	}

	private static int monthOf(Date date) {
		// Converts back to 0-based for the platform: month 3 in Date becomes 2 here.
		return date != null ? date.getMonth() - 1 : Calendar.getInstance().get(Calendar.MONTH);
	}

	private static int dayOf(Date date) {
		return date != null ? date.getDay() : Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}
}
