/*
 * A lazily created singleton that forwards attendance-list requests to the AttendanceManager
 * singleton. getInstance is synchronized, so concurrent first calls still create a single
 * instance.
 */
package com.fenvatia.imdemo.view.datetimepicker;

import android.content.Context;

import com.fenvatia.gate.httptools.HttpUtils;
import com.fenvatia.im.model.Enterprise.Attendance;

import java.util.List;

public class AttendanceController {
	
	private static AttendanceController mAttendanceController;	
	
	public static synchronized AttendanceController getInstance(){
		if(mAttendanceController == null){
			mAttendanceController = new AttendanceController();
		}
		return mAttendanceController;
	}
	
	/**
	 * Returns whatever AttendanceManager returns, unchanged.
	 */
	public List<Attendance> getOutAttendanceList(Context context,HttpUtils.TimeOutCallBack listener){
		return AttendanceManager.getInstance().getOutAttendanceList(context,listener);
	}

}
