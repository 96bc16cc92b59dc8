// 代替身份证识别引擎（原为本地库）的识别结果类：识别状态和卡面文字。
package com.fenvatia.android.vo;

public class IDCard {
	// 1 读到了，3 没读到
	private int recogStatus = 3;
	private String name = "";
	private String sex = "";
	private String ethnicity = "";
	private String birth = "";
	private String address = "";
	private String cardNo = "";
	private String authority = "";
	private String period = "";

	public int getRecogStatus() {
		return recogStatus;
	}

	public void setRecogStatus(int recogStatus) {
		this.recogStatus = recogStatus;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getEthnicity() {
		return ethnicity;
	}

	public void setEthnicity(String ethnicity) {
		this.ethnicity = ethnicity;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getAuthority() {
		return authority;
	}

	public void setAuthority(String authority) {
		this.authority = authority;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}
}
