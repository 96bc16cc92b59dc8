/*
 * Holds one clock-in record (type, timestamp, date string, coordinates, address, memo, attached
 * file paths, device code and offline flag) so it can be passed between Android components as a
 * Parcelable. Values come in through the full constructor or the setters. writeToParcel flattens
 * all twelve fields in a fixed order, and CREATOR.createFromParcel reads them back through the
 * setters in that same order, so the two sequences must always change together.
 */
package com.fenvatia.im.model.Enterprise;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 每日打卡信息
 */
public class Attendance implements Parcelable {
	/** 上午打卡 */
	public static final int ATTENDANCE_TYPE_MORNING = 1;
	/** 下午打卡 */
	public static final int ATTENDANCE_TYPE_AFTERNOON = 2;
	/** 外出打卡 */
	public static final int ATTENDANCE_TYPE_OUT = 3;
	/** 外出打卡开始 */
	public static final int ATTENDANCE_TYPE_OUT_START = 4;
	/** 外出打卡回来并完结 */
	public static final int ATTENDANCE_TYPE_OUT_END = 5;
	/** 外出打卡回来不完结 */
	public static final int ATTENDANCE_TYPE_OUT_NOT_BACK_END = 6;
	/** 打卡记录流水号 */
	private String id;
	/** 打卡类型，默认 -1 */
	private int attendanceType = -1;
	private long time;
	private String date;
	/** 纬度 */
	private String latitude;
	/** 经度 */
	private String longitude;
	/** 物理地址 */
	private String addr;
	/** 备注 */
	private String memo;
	/** 文件网络路径 */
	private String fileNetPath;
	/** 文件本地路径 */
	private String fileLocalPath;
	/** 机器码 */
	private String imei;
	/** 离线打卡标志 */
	private String officepunchid;

	/**
	 * The no-argument form leaves every String null, time at 0 and attendanceType at -1;
	 * createFromParcel starts from this state and then fills each field.
	 */
	public Attendance() {
		super();
	}

	/**
	 * The argument order matches the parcel order, from id through officepunchid.
	 */
	public Attendance(String id, int attendanceType, long time, String date,
			String latitude, String longitude, String addr, String memo,
			String fileNetPath, String fileLocalPath, String imei, String officepunchid) {
		super();
		this.id = id;
		this.attendanceType = attendanceType;
		this.time = time;
		this.date = date;
		this.latitude = latitude;
		this.longitude = longitude;
		this.addr = addr;
		this.memo = memo;
		this.fileNetPath = fileNetPath;
		this.fileLocalPath = fileLocalPath;
		this.imei = imei;
		this.officepunchid = officepunchid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getAttendanceType() {
		return attendanceType;
	}

	public void setAttendanceType(int attendanceType) {
		this.attendanceType = attendanceType;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getFileNetPath() {
		return fileNetPath;
	}

	public void setFileNetPath(String fileNetPath) {
		this.fileNetPath = fileNetPath;
	}

	public String getFileLocalPath() {
		return fileLocalPath;
	}

	public void setFileLocalPath(String fileLocalPath) {
		this.fileLocalPath = fileLocalPath;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getOfficepunchid() {
		return officepunchid;
	}

	public void setOfficepunchid(String officepunchid) {
		this.officepunchid = officepunchid;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// The parcel layout is one String, one int, one long, then nine Strings. A null String is
		// written as a null marker and read back as null, so unset fields survive the round trip.
		dest.writeString(id);
		dest.writeInt(attendanceType);
		dest.writeLong(time);
		dest.writeString(date);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(addr);
		dest.writeString(memo);
		dest.writeString(fileNetPath);
		dest.writeString(fileLocalPath);
		dest.writeString(imei);
		dest.writeString(officepunchid);
	}

	/**
	 * Android unparcels through this static field, so its name and its public static final form
	 * are required by the Parcelable contract.
	 */
	public static final Parcelable.Creator<Attendance> CREATOR = new Creator<Attendance>() {
		@Override
		public Attendance[] newArray(int size) {
			return new Attendance[size];
		}

		@Override
		public Attendance createFromParcel(Parcel source) {
			Attendance attendance = new Attendance();
			// Reads must follow writeToParcel exactly. Reading an int or long where a String was
			// written would shift every later field and corrupt the record.
			attendance.setId(source.readString());
			attendance.setAttendanceType(source.readInt());
			attendance.setTime(source.readLong());
			attendance.setDate(source.readString());
			attendance.setLatitude(source.readString());
			attendance.setLongitude(source.readString());
			attendance.setAddr(source.readString());
			attendance.setMemo(source.readString());
			attendance.setFileNetPath(source.readString());
			attendance.setFileLocalPath(source.readString());
			attendance.setImei(source.readString());
			attendance.setOfficepunchid(source.readString());
			return attendance;
		}
	};

}
