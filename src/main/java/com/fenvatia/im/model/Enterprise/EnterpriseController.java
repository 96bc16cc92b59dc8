/*
 * Front end for enterprise account calls and attendance data. A single lazily created instance
 * owns an EnterpriseManager bound to a fixed service URL, and most methods forward to it.
 * getErrorCode exposes the manager's error code. bindAipimLogin and getMemberInfo post-process the
 * returned staff record by cutting the user id at the first '#'. getAttendanceList turns a JSON
 * array into Attendance2 objects, and getDecodeYuvImage crops a camera frame to a detected face
 * and saves it as a JPEG.
 */
package com.fenvatia.im.model.Enterprise;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.YuvImage;

import com.arcsoft.facetracking.AFT_FSDKFace;
import com.fendetia.hongruan.IMApplication;
import com.guo.android_extend.java.ExtByteArrayOutputStream;
import com.guo.android_extend.tools.ClassFileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterpriseController {

	/**
	 * ****************** Start 返回码 ********************
	 * */

	/** 注册企业时管理员账号必须是电话号码 */
	public static int ENT_ID_MUST_BE_PHONE = 1001;
	/** 登录的子账号 没有添加至母账号 */
	public static final int ENT_NO_ENT_ACCOUNT = 1002;
	/** 忘记密码时，该手机没有管理员 */
	public static final int ENT_MANAGER_NO_EXIST = -20;
	/** 忘记密码时，该管理员账号下没有设置管理员邮箱 */
	public static final int ENT_EMAIL_NULL = -19;

	/** 找回密码时，输入的管理员账号错误 */
	public static final int ENT_ACCOUNT_ERR = -21;

	/** 找回密码时，输入的管理员账号有多个已绑定手机号的账号 */
	public static final int ENT_MORE_ACCOUNT = -22;

	/** 找回密码时该账号不是管理员账号，没有找回密码的权限 */
	public static final int ENT_NO_PERMISSIONS = -23;

	/** 找回密码时发送邮件失败，请稍后再试 */
	public static final int ENT_SEND_EMAIL_FAIL = -24;
	/** 如果ID中包含这个字符 返回的数据中要去掉这个字符之后的所有字符 */
	public static String ENT_ID_BREAK_FLAG = "#";
	/** ****************** End 返回码 ******************** */

	private static EnterpriseController instance = null;

	EnterpriseManager entManager;

	/**
	 * Creates the instance on the first call; later calls return the same one, so every caller
	 * shares one manager.
	 */
	public static EnterpriseController getInstance() {
		if (instance == null) {
			instance = new EnterpriseController();
		}
		return instance;
	}

	/**
	 * 企业注册
	 */
	public int enterpriseReg(String entId, String pwd, String name, String email, String phoneNum, String verify) {
		return entManager.enterpriseReg(entId, pwd, name, email, phoneNum, verify);
	}

	/**
	 * 热点登录
	 */
	public EnterpriseStaff bindAipimLogin(String aipimId, String aipimPwd) {
		EnterpriseStaff entsStaff = entManager.bindAipimLogin(aipimId, aipimPwd);
		// If the entId contains '#', userId becomes the text before the first '#': entId
		// "alice#team" gives userId "alice". Without a '#', userId is left as the manager set it.
		if (entsStaff != null && entsStaff.getEntId().contains(ENT_ID_BREAK_FLAG)) {
			entsStaff.setUserId(entsStaff.getEntId().substring(0, entsStaff.getEntId().indexOf(ENT_ID_BREAK_FLAG)));
		}
		return entsStaff;
	}

	/**
	 * 获取验证码
	 */
	public int genrateValidateNum(String phoneNum) {
		return entManager.genrateValidateNum(phoneNum);
	}

	/**
	 * 查询所有的企业
	 */
	public List<Enterprise> getEnterpriseList(String userId) {
		return entManager.getEnterpriseList(userId);
	}

	private EnterpriseController() {
		// The manager is bound to one fixed endpoint here, and every forwarded call goes there.
		entManager = new EnterpriseManager("https://api.service.example:5200/SrvXMLAPI");
	}

	/**
	 * 获取成员信息
	 */
	public EnterpriseStaff getMemberInfo(String entid, String pwd) {
		EnterpriseStaff entsStaff = entManager.getMemberInfo(entid, pwd);
		if (entsStaff != null) {
			// The record is stamped with the id and password passed in, replacing whatever the
			// manager returned for them. A null result is returned untouched.
			entsStaff.setEntId(entid);
			entsStaff.setPassWord(pwd);
			// This is the same '#' cut as in bindAipimLogin, but it is taken from the entid
			// argument.
			if (entid.contains(ENT_ID_BREAK_FLAG)) {
				entsStaff.setUserId(entid.substring(0, entid.indexOf(ENT_ID_BREAK_FLAG)));
			}
		}
		return entsStaff;
	}

	// 获取打卡结果，解析失败的条目跳过
	public List<Attendance2> getAttendanceList(JSONArray jsonArray) {
		List<Attendance2> attendanceListTemp = new ArrayList<Attendance2>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				// getString or getLong throws JSONException when a key is missing, so an object
				// lacking any of the seven keys is dropped. The result can therefore be shorter
				// than the array.
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				String image = jsonObject2.getString("image");
				String camera_code = jsonObject2.getString("camera_code");
				String user_id = jsonObject2.getString("user_id");
				String name = jsonObject2.getString("name");
				String position = jsonObject2.getString("position");
				long add_time = jsonObject2.getLong("add_time");
				// The JSON key is img_url, but the value is stored in imageurl.
				String imageurl = jsonObject2.getString("img_url");
				Attendance2 attendance2 = new Attendance2();
				attendance2.setAdd_time(add_time);
				attendance2.setCamera_code(camera_code);
				attendance2.setImage(image);
				attendance2.setPosition(position);
				attendance2.setUser_id(user_id);
				attendance2.setName(name);
				attendance2.setImageurl(imageurl);
				attendanceListTemp.add(attendance2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return attendanceListTemp;
	}

	/**
	 * 获取热点信息
	 */
	public EnterpriseStaff getAipimInfoByENTCC(String entid, String entpwd, String ccid, String aipimId) {
		return entManager.getAipimInfoByENTCC(entid, entpwd, ccid, aipimId);
	}

	public int getErrorCode() {
		return entManager.getErrorCode();
	}

	/**
	 * 找回密码
	 * 
	 * @param userid
	 *            账号名称
	 */
	public List<Enterprise> entFindPWD(String userid) {
		return entManager.entFindPWD(userid);
	}

	// 截取人脸区域并保存为 jpg
	public void getDecodeYuvImage(byte[] data, int mWidth, int mHeight, String imgname, AFT_FSDKFace mFace) {
		YuvImage yuv;
		try {
			// data must be an NV21 frame of mWidth by mHeight pixels.
			yuv = new YuvImage(data, ImageFormat.NV21, mWidth, mHeight, null);
			ExtByteArrayOutputStream ops = new ExtByteArrayOutputStream();
			// Only the face rectangle is encoded, at JPEG quality 80, before being decoded back
			// into a Bitmap.
			yuv.compressToJpeg(mFace.getRect(), 80, ops);
			Bitmap bmp = BitmapFactory.decodeByteArray(ops.getByteArray(), 0,
					ops.getByteArray().length);
			// The file goes under the application's Path, as /peopleface/<imgname>.jpg.
			ClassFileUtils.saveImg1(bmp,IMApplication.getInstance().Path+"/peopleface/" + imgname + ".jpg");
			ops.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
