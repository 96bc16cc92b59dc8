/*
 * Carries one attendance entry (image, camera code, user id, name, position, add time and image
 * URL) as a Parcelable. EnterpriseController.getAttendanceList fills it from JSON through the
 * setters. writeToParcel and CREATOR move it across components using a field order that differs
 * from the declaration order.
 */
package com.fenvatia.im.model.Enterprise;

import android.os.Parcel;
import android.os.Parcelable;

public class Attendance2 implements Parcelable {
	/** 上午打卡 */
	public static final int ATTENDANCE_TYPE_MORNING = 1;
	/** 下午打卡 */
	public static final int ATTENDANCE_TYPE_AFTERNOON = 0;
	private String image;
	private String camera_code;
	private String user_id;
	private String name;
	private String position;
	private long add_time;
	private String imageurl;

	public Attendance2() {
		super();
	}
	public String getImageurl() {
		return imageurl;
	}
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getCamera_code() {
		return camera_code;
	}

	public void setCamera_code(String camera_code) {
		this.camera_code = camera_code;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public long getAdd_time() {
		return add_time;
	}

	public void setAdd_time(long add_time) {
		this.add_time = add_time;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The last argument, img_url, is stored in the imageurl field.
	 */
	public Attendance2(String image, String camera_code, String user_id,
			String name, String position, long add_time,String img_url) {
		super();
		this.image = image;
		this.camera_code = camera_code;
		this.user_id = user_id;
		this.name = name;
		this.position = position;
		this.add_time = add_time;
		this.imageurl = img_url;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// Parcel order is image, add_time, camera_code, user_id, name, position, imageurl.
		// createFromParcel reads in the same order, so a new field must be added to both methods
		// at the same position.
		dest.writeString(image);
		dest.writeLong(add_time);
		dest.writeString(camera_code);
		dest.writeString(user_id);
		dest.writeString(name);
		dest.writeString(position);
		dest.writeString(imageurl);
	}

	public static final Parcelable.Creator<Attendance2> CREATOR = new Creator<Attendance2>() {
		@Override
		public Attendance2[] newArray(int size) {
			return new Attendance2[size];
		}

		@Override
		public Attendance2 createFromParcel(Parcel source) {
			Attendance2 attendance = new Attendance2();
			attendance.setImage(source.readString());
			attendance.setAdd_time(source.readLong());
			attendance.setCamera_code(source.readString());
			attendance.setUser_id(source.readString());
			attendance.setName(source.readString());
			attendance.setPosition(source.readString());
			attendance.setImageurl(source.readString());
			return attendance;
		}
	};

}
