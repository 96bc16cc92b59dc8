/*
 * Passes a Date to a listener to refresh its screen. Date here is this package's own class, since
 * nothing imports java.util.Date.
 */
package com.fenvatia.imdemo.view.datetimepicker;

public interface DateCallBackListener{
	public void refreshActivity(Date date);
}
