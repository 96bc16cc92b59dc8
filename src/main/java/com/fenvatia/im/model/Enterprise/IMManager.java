/*
 * Singleton entry point for login state. It hands out the shared EnterpriseController, and logs
 * out by clearing IMApplication.mySelf.
 */
package com.fenvatia.im.model.Enterprise;

import com.fendetia.hongruan.IMApplication;

/**
 * 登录管理入口
 */
public class IMManager {
	/** 账号与企业号之间的分隔符，注册的账号中不能包含 */
	public static final String LIMIT_CHAR = "#";

	private static IMManager imManager;

	private IMManager() {
	}

	public static synchronized IMManager getImManager() {
		if (imManager == null) {
			imManager = new IMManager();
		}
		return imManager;
	}

	public EnterpriseController getEnterpriseController() {
		return EnterpriseController.getInstance();
	}

	/** 退出登录：清除当前登录人员 */
	public void loginOut() {
		// Only this static reference is cleared; nothing else is reset here.
		IMApplication.mySelf = null;
	}
}
