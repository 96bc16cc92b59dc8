/*
 * String constants that name server actions in module.method form, grouped by feature: approvals,
 * field attendance, clock-in, calendar meetings, common contacts and groups, and authorities. Also
 * holds the approval status codes, a response status fragment, a shared key and an intent extra
 * key.
 */
package com.fenvatia.imdemo.view.datetimepicker;

public class Const {
	    public static final String ACTION_USERINFO = "approve.userInfo";
	    public static final String ACTION_ITEMLIST = "approve.eventList";
	    public static final String ACTION_ITEMINFO = "approve.eventInfo";
	    public static final String ACTION_LEAVECATE = "approve.leaveCate";
	    public static final String ACTION_EVENTTYPE = "approve.eventTypeList";
	    public static final String ACTION_APPROVEUSER = "approve.approverList";
	    public static final String ACTION_ADD_ITEM = "approve.addEvent";
	    public static final String ACTION_DELEEVENT = "approve.deleteEvent";
	    public static final String ACTION_ITEM_APPROVE = "approve.replyEvent";
	    public static final String ACTION_ENTMEMBERLIST = "approve.entMemberList";
	    
	    /**
	     * Same text as AttendanceManager.ACTION_FIND_OUTATTENDANCE_LIST. The two are separate
	     * fields, so changing one leaves the other as it was.
	     */
	    public static final String ACTION_FIND_OUTATTENDANCE_LIST = "officepunch.lists";
		public static final String ACTION_FIND_OUTATTENDANCE_DETAILS = "officepunch.attendanceInfo";
		public static final String ACTION_FIND_OUTATTENDANCE_UPDATE = "officepunch.update";
	    
	    /**
	     * The clock-in actions use the pClock module, except ACTION_ADDATTENDANCE, which uses
	     * approve. ACTION_ADDATTENDANCE_NEW is its pClock counterpart.
	     */
	    public static final String ACTION_FIND_ATTENDANCE_LIST = "pClock.findSignInRecord";
	    public static final String ACTION_ADDATTENDANCE = "approve.addAttendance";
	    public static final String ACTION_ADDATTENDANCE_NEW = "pClock.addAttendance";
	    public static final String ACTION_ADDATTENDANCE_CONFIG = "pClock.add";
	    public static final String ACTION_ADDATTENDANCE_UPDATE_CONFIG = "pClock.upd";
	    public static final String ACTION_ADDATTENDANCE_QUERY_CONFIG = "pClock.punchClockList";
	    public static final String ACTION_ADDATTENDANCE_DEL_CONFIG = "pClock.del";
	    

	    public static final String ACTION_CURRCATE = "approve.currCate";	    
	    public static final String ACTION_SEARCHRESULT = "approve.searchResult";
	    public static final String ACTION_ONEDAY_ONLINE_TIME = "online.onedayOnlineTime";
	    
	    /**
	     * AttendanceManager.getVerify appends a literal with this same text instead of reading
	     * this field, so the key must be changed in both places to stay in step.
	     */
	    public static final String SERVER_VERIFY_KEY = "YOUR_SERVER_VERIFY_KEY";
	    /**
	     * An exact literal of an ok status element, so a string test against it only matches that
	     * exact spelling.
	     */
	    public static final String TAG_STATUS_OK = "<status>ok</status>";
	    
	    public static final String ACTION_ADD_MEETING = "calendar.addCalendar";
	    public static final String ACTION_UPDATE_MEETING = "calendar.updCalendar";
	    public static final String ACTION_GET_MEETING_LIST = "calendar.calendarList";
	    
	    public static final String ACTION_ADD_COMMON_CONTACT = "cContact.add";
	    public static final String ACTION_DEL_COMMON_CONTACT = "cContact.del";
	    public static final String ACTION_LIST_COMMON_CONTACT = "cContact.list";
	    public static final String ACTION_ADD_COMMON_GROUP = "cGroup.add";
	    public static final String ACTION_DEL_COMMON_GROUP = "cGroup.del";
	    public static final String ACTION_LIST_COMMON_GROUP = "cGroup.list";
	    
	    /**
	     * Approval status codes: 1 waiting, 2 approved, 3 initiated, 4 taken part in. They are
	     * declared out of numeric order, so rely on the names, not the order.
	     */
	    public static final int STATUS_CODE_INITIATE = 3;
	    public static final int STATUS_CODE_MYPARTAKE = 4;
	    public static final int STATUS_CODE_APPROVED = 2;
	    public static final int STATUS_CODE_WAIT = 1;
	    
	    /**
	     * The authority actions: list, lookups by authority or by user, add, delete, update, and
	     * the two settings calls that link users and authorities.
	     */
	    public static final String  ACTION_QUERY_USER_CREATE_AUTHORITY_LIST = "auth.authList";
	    public static final String  ACTION_QUERY_CONTACT_BY_ID = "auth.queryContactByAuthId";
	    public static final String  ACTION_QUERY_AUTHORITY_BY_USER = "auth.queryAuthByUser";
	    public static final String  ACTION_ADD_AUTHORITY = "auth.add";
	    public static final String  ACTION_DEL_AUTHORITY = "auth.del";
	    public static final String  ACTION_MODIFY_AUTHORITY = "auth.upd";
	    public static final String  ACTION_AUTHORITY_ADD_USER = "auth.authSettingAuth";
	    public static final String  ACTION_USER_ADD_AUTHORITY = "auth.contactSettingAuths";
	    
	    public static final String INTENT_APPROVE_ITEM_KEY = "list_view_approve_item";
}
