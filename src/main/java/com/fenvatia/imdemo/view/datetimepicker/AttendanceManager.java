/*
 * A singleton holding helpers for an XML request protocol. getVerify builds the signed header
 * fields for an action, and getPostXml turns such a map into flat XML elements. getLoginInfo reads
 * the stored credentials, and getXmlOutAttendanceList parses the item elements of a response into
 * Attendance objects.
 */
package com.fenvatia.imdemo.view.datetimepicker;

import android.annotation.SuppressLint;
import android.content.Context;

import com.fenvatia.cc.idcard.utils.MD5;
import com.fenvatia.cc.idcard.utils.SharedPreferenceUtil;
import com.fenvatia.gate.httptools.HttpUtils;
import com.fenvatia.im.model.Enterprise.Attendance;
import com.fenvatia.im.model.Enterprise.XMLFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AttendanceManager {

	private static AttendanceManager mAttendanceManager;
	/**
	 * Holds the same action text as Const.ACTION_FIND_OUTATTENDANCE_LIST.
	 */
	public static final String ACTION_FIND_OUTATTENDANCE_LIST = "officepunch.lists";
	private static int errCode = 0;
	
	private AttendanceManager(){
		
	}
	
	public static synchronized AttendanceManager getInstance(){
		if(mAttendanceManager == null){
			mAttendanceManager = new AttendanceManager();
		}
		return mAttendanceManager;
	}
	
	/**
	 * verify is the uppercased MD5 string of action, rand, t and a key string joined in that
	 * order, so a party holding the key can recompute it. A new UUID and the current millis make
	 * each call's signature differ, even for the same action.
	 */
	@SuppressLint("DefaultLocale")
	private Map<String, String> getVerify(String action){
		Map<String,String> map = new HashMap<String, String>();
		String rand = UUID.randomUUID().toString();
		String t = String.valueOf(System.currentTimeMillis());
		map.put("rand", rand);
		map.put("t", t);
		map.put("verify", MD5.getMD5(action+rand+t+"YOUR_SERVER_VERIFY_KEY").toUpperCase());
		map.put("action", action);
		return map;
	}
	
	public List<Attendance> getOutAttendanceList(Context context,HttpUtils.TimeOutCallBack listener) {
		return null;
	}
	
	/**
	 * Each entry becomes <key>value</key> with no root element. Because the map from getVerify is
	 * a HashMap, the element order is not the order of the put calls.
	 */
	private String getPostXml(Map<String,String> map){
		StringBuilder postBuider = new StringBuilder();
		for(Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();iter.hasNext();){
			Map.Entry<String, String> entry = iter.next();
			Object key = entry.getKey();
			Object val = entry.getValue();
			postBuider.append("<").append(key).append(">").append(val).append("</").append(key).append(">");
		}
		 return postBuider.toString();
	}
	
	/**
	 * Returns the account first, then the password.
	 */
	private String[] getLoginInfo(Context context){
		String aipimAccount = SharedPreferenceUtil.getStringValue(context, SharedPreferenceUtil.KEY_AIPIM_ACCOUNT, "ApproveController");
		String aipimPwd = SharedPreferenceUtil.getStringValue(context, SharedPreferenceUtil.KEY_AIPIM_PASSWORD, "ApproveController");
		return new String[]{aipimAccount,aipimPwd};
	}

	
	private List<Attendance> getXmlOutAttendanceList(String xml) {
		List<Attendance> list = new ArrayList<Attendance>();

		try {

			// Each item element becomes one Attendance: id goes to officepunchid, pic_url to
			// fileNetPath, add_time to date, location to addr and note to memo.
			String[] attendances = XMLFunctions.getXMLValues(xml, "item");

			for (String s : attendances) {
				Attendance att = new Attendance();

				String addTime = XMLFunctions.getXMLValue(s, "add_time");

				String location = XMLFunctions.getXMLValue(s, "location");

				String url = XMLFunctions.getXMLValue(s, "pic_url");

				String id = XMLFunctions.getXMLValue(s, "id");
				
				String remark = XMLFunctions.getXMLValue(s, "note");
								
				att.setOfficepunchid(id);

				att.setFileNetPath(url);
				
				att.setDate(addTime);
				
				att.setAddr(location);
				
				att.setMemo(remark);
				
				list.add(att);
			}

			return list;

		} catch (Exception e) {
			// Any parse failure drops the items read so far, and the method returns null, not a
			// partial or empty list.
			e.printStackTrace();
		}
		return null;
	}
	
}
