/*
 * A Parcelable description of one snapshot image: its path, display name, phone, type code and
 * modification time. FaceManageActivity builds these and passes them through an Intent. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so a new field must go
 * in the same position in both.
 */
package com.fenvatia.cc.idcard.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 人脸抓拍图片的信息，随 Intent 传给 EditFaceActivity。
 * type: "0" 员工，"1" 访客，"2" 陌生人。
 */
public class FileInfo implements Parcelable {

	private String absolutePath;
	private String name;
	private String type;
	private String phone;
	/**
	 * Milliseconds taken from File.lastModified; FaceManageActivity sorts on it, newest first.
	 */
	private long lastModified;

	public FileInfo() {
	}

	protected FileInfo(Parcel in) {
		absolutePath = in.readString();
		name = in.readString();
		type = in.readString();
		phone = in.readString();
		lastModified = in.readLong();
	}

	/**
	 * Android uses this to rebuild FileInfo objects from a Parcel, both one at a time and as
	 * arrays.
	 */
	public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
		@Override
		public FileInfo createFromParcel(Parcel in) {
			return new FileInfo(in);
		}

		@Override
		public FileInfo[] newArray(int size) {
			return new FileInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(absolutePath);
		dest.writeString(name);
		dest.writeString(type);
		dest.writeString(phone);
		dest.writeLong(lastModified);
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
}
