/*
 * Client for the business server. Each public method builds an ordered parameter map and sends it
 * through HttpUtils, either as a URL-encoded form or as multipart with one file part. Failures
 * come back as the empty string from HttpUtils, and timeouts also invoke the caller's callback.
 * Person photos go through postZipped, which zips the image first and returns "-1001" if that
 * fails. The shared instance has no fields of its own, so getInstance only avoids repeated
 * allocation.
 */
package com.fenvatia.gate.httptools;

import com.fenvatia.cc.idcard.utils.FileUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 业务接口请求：每个方法对应服务器的一个接口，失败时返回 ""（超时另会回调 callBack）
 */
public class HttpRequesters {

	private static final String SERVER = "https://api.service.example:5200";
	/** 压缩人脸图片失败 */
	private static final String ZIP_FAIL = "-1001";

	/**
	 * Created lazily on the first getInstance call; synchronized keeps two threads from creating
	 * separate instances.
	 */
	private static HttpRequesters instance;

	private HttpRequesters() {
	}

	public static synchronized HttpRequesters getInstance() {
		if (instance == null) {
			instance = new HttpRequesters();
		}
		return instance;
	}

	/**
	 * 发送短信验证码
	 * 
	 * @param content 短信内容
	 * @param time 有效时间（分钟）
	 * @param length 验证码位数
	 */
	public String getVerifyNum(HttpUtils.TimeOutCallBack callBack, String phone, String content, String time,
			String length) {
		// LinkedHashMap keeps insertion order, so fields are sent in the order they are put.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("phone", phone);
		params.put("content", content);
		params.put("time", time);
		params.put("length", length);
		return HttpUtils.postForm(SERVER + "/getVerifyNum", params, callBack);
	}

	/**
	 * 密码登录，返回 json：code 为 "0" 表示成功
	 */
	public String Postlogin(HttpUtils.TimeOutCallBack callBack, String entid, String pwd) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("entid", entid);
		params.put("pwd", pwd);
		return HttpUtils.postForm(SERVER + "/login", params, callBack);
	}

	/**
	 * 验证码登录
	 */
	public String loginVerify(HttpUtils.TimeOutCallBack callBack, String entid, String code, String time) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("entid", entid);
		params.put("code", code);
		params.put("time", time);
		return HttpUtils.postForm(SERVER + "/loginVerify", params, callBack);
	}

	/**
	 * 上传新登记的人员：图片和同名 .data 特征文件压缩成 zip 上传
	 */
	public String PostStudy(String userid, String name, String phone, String type, String imgPath,
			HttpUtils.TimeOutCallBack callBack) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("userid", userid);
		params.put("name", name);
		params.put("phone", phone);
		params.put("type", type);
		// Without an image path, the record is posted with no file part.
		return postZipped("/postStudy", params, imgPath, callBack);
	}

	/**
	 * 更新人员信息：名字、类型非空时更新，有图片时连同特征文件一起更新
	 * 
	 * @param reserve1 reserve2 reserve3 保留参数，调用方都传空串，不上传
	 */
	public String updateImg(String userid, String imgPath, String name, String reserve1, String reserve2,
			String reserve3, String type, HttpUtils.TimeOutCallBack callBack) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("userid", userid);
		// name and type are always sent. A null value becomes an empty field in HttpUtils.
		params.put("name", name);
		params.put("type", type);
		return postZipped("/updateImg", params, imgPath, callBack);
	}

	/**
	 * 申请访客编号，返回 &lt;data&gt; 中的编号
	 */
	public String PostStudyNumber(HttpUtils.TimeOutCallBack callBack) {
		// An empty map still yields a valid form body of zero length.
		return HttpUtils.postForm(SERVER + "/studyNumber", new LinkedHashMap<String, String>(), callBack);
	}

	/**
	 * 查询人员图片：kind "1" 按企业查全部，"0" 按人员 id 查一个
	 */
	public String loadImg(HttpUtils.TimeOutCallBack callBack, String id, String kind) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("id", id);
		params.put("kind", kind);
		return HttpUtils.postForm(SERVER + "/loadImg", params, callBack);
	}

	/**
	 * 下载文件到 path，成功返回 "ok"
	 */
	public String downLoad(String url, String path, HttpUtils.TimeOutCallBack callBack) {
		// An empty or null url or path is refused before any connection is opened; "" is returned
		// and callBack is not called.
		if (url == null || "".equals(url) || path == null || "".equals(path)) {
			return "";
		}
		return HttpUtils.download(url, path, callBack);
	}

	/**
	 * 删除人员
	 */
	public String deleteImg(HttpUtils.TimeOutCallBack callBack, String userid) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("userid", userid);
		return HttpUtils.postForm(SERVER + "/deleteImg", params, callBack);
	}

	/**
	 * 上传打卡记录，抓拍图片作为文件上传
	 * 
	 * @param cameraCode 设备编号，可为空
	 * @param position 进出状态（"1" 进门，"0" 出门），可为空
	 * @param reserve1 reserve2 保留参数，调用方都传空串，不上传
	 */
	public String PostPunch(String userid, String cameraCode, String position, String reserve1, String reserve2,
			String imagePath, HttpUtils.TimeOutCallBack callBack) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("userid", userid);
		// A null cameraCode or position still produces a field, sent as an empty string.
		params.put("camera_code", cameraCode);
		params.put("position", position);
		// 抓拍图片不在时只上传记录
		File image = null;
		// isFile is also false for a directory, which is treated like a missing image.
		if (imagePath != null && new File(imagePath).isFile()) {
			image = new File(imagePath);
		}
		return HttpUtils.postFile(SERVER + "/punch", params, "file", image, callBack);
	}

	/**
	 * 查询考勤记录，日期格式 yyyy-MM-dd，page 从 1 开始
	 */
	public String SeachAttendance(HttpUtils.TimeOutCallBack callBack, String loginId, String pwd, String startDate,
			String endDate, String userid, String page, String pageSize) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("loginId", loginId);
		params.put("pwd", pwd);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		params.put("userid", userid);
		params.put("page", page);
		params.put("pageSize", pageSize);
		return HttpUtils.postForm(SERVER + "/searchAttendance", params, callBack);
	}

	/** 有图片时把它和同名 .data 压缩成同名 .zip 一起上传；压缩失败返回 "-1001" */
	private String postZipped(String path, Map<String, String> params, String imgPath,
			HttpUtils.TimeOutCallBack callBack) {
		File zip = null;
		// Both null and "" skip zipping, so an update without a new photo sends the fields only.
		if (imgPath != null && !"".equals(imgPath)) {
			zip = zipImage(imgPath);
			if (zip == null) {
				// This code replaces a server reply, so callers have to tell "-1001" apart from
				// both "" and a real response.
				return ZIP_FAIL;
			}
		}
		return HttpUtils.postFile(SERVER + path, params, "file", zip, callBack);
	}

	/** 把图片和同名 .data 压缩成同名 .zip，失败返回 null */
	private File zipImage(String imgPath) {
		try {
			// Replaces everything after the last dot: /x/a.jpg becomes /x/a.zip. With no dot,
			// lastIndexOf returns -1 and substring throws, and the catch turns that into null.
			String zipPath = imgPath.substring(0, imgPath.lastIndexOf(".")) + ".zip";
			// A false result from FileUtil.zip also ends in null.
			if (FileUtil.zip(imgPath, zipPath)) {
				return new File(zipPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
