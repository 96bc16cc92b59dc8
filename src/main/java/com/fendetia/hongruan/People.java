/*
 * ORMLite entity for the people table. It is also Serializable, so whole rows can be put into
 * Intents. Only the annotated fields are stored. userid, imgname and phone are kept as separate
 * columns, and FaceManageActivity matches snapshot file names against imgname.
 */
package com.fendetia.hongruan;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 人员表。userid 为 "手机号#企业号"，imgname 为把 '#' 换成 '&' 的 userid。
 */
@DatabaseTable
public class People implements Serializable {
	/**
	 * A fixed id keeps serialized People readable after compatible edits to the class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Assigned by the database on insert, so a new object keeps 0 until it is created.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String userid;
	// MyDataDao 按列名 imgname 查询
	@DatabaseField(columnName = "imgname")
	private String imgname;
	@DatabaseField
	private String phone;
	@DatabaseField
	private String name;
	@DatabaseField
	private String imgPath;
	// 服务器上的图片地址
	@DatabaseField
	private String absolute;
	// 0 员工，1 访客
	@DatabaseField
	private String type;
	// 服务器上的特征文件地址
	@DatabaseField
	private String feature_android;

	/**
	 * ORMLite builds rows through this no-argument constructor when querying.
	 */
	public People() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getImgname() {
		return imgname;
	}

	public void setImgname(String imgname) {
		this.imgname = imgname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getAbsolute() {
		return absolute;
	}

	public void setAbsolute(String absolute) {
		this.absolute = absolute;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFeature_android() {
		return feature_android;
	}

	public void setFeature_android(String feature_android) {
		this.feature_android = feature_android;
	}
}
