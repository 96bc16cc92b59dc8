/*
 * Plain data holder for one enterprise: account id, name and email. The setters do no checking.
 */
package com.fenvatia.im.model.Enterprise;

/**
 * 企业信息（企业列表中的一项）
 */
public class Enterprise {
	/** 企业账号，形如 手机号#企业号 */
	private String entId;
	private String entName;
	private String email;

	public String getEntId() {
		return entId;
	}

	public void setEntId(String entId) {
		this.entId = entId;
	}

	public String getEntName() {
		return entName;
	}

	public void setEntName(String entName) {
		this.entName = entName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
