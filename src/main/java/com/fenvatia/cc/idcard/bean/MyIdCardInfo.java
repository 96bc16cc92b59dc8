/*
 * A Serializable holder for the fields read from the front of an ID card. ARecognize fills it and
 * puts it in the result under "idcard". Only the name has a getter here, and the other fields are
 * set only.
 */
package com.fenvatia.cc.idcard.bean;

import java.io.Serializable;

/**
 * 身份证识别结果，随 Intent 传递。
 */
public class MyIdCardInfo implements Serializable {

	/**
	 * A fixed id keeps serialized objects readable after compatible edits to the class.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String sex;
	private String folk; // 民族
	private String birthday;
	private String address;
	private String idNumber;
	private String issueAuthority; // 签发机关
	private String validPeriod; // 有效期限

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setFolk(String folk) {
		this.folk = folk;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public void setIssueAuthority(String issueAuthority) {
		this.issueAuthority = issueAuthority;
	}

	public void setValidPeriod(String validPeriod) {
		this.validPeriod = validPeriod;
	}
}
