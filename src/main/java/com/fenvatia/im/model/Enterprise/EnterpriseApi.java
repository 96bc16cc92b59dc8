/*
 * Builds the XML request bodies for the enterprise service and sends them. Each public method
 * starts the body with GroupApi.getVerify for its own action name and appends one element per
 * argument. It then turns the text into bytes and hands them to GroupApi.sendXmlShortTime with the
 * caller's url, returning that call's String unchanged. Argument text goes through escapeXml first
 * so markup characters cannot break the body. No state is kept between calls; every method is
 * static.
 */
package com.fenvatia.im.model.Enterprise;

import com.fenvatia.cc.idcard.utils.StringUtil;

import java.util.List;

public class EnterpriseApi {

	/**
	 * Action names, one per request method below; each is used by exactly one method as its
	 * getVerify argument.
	 */
	private static final String ACTION_ENT_REG = "ent.reg";
	private static final String ACTION_ENT_ADDLIST = "ent.addList";
	private static final String ACTION_ENT_ENTLIST = "ent.entList";
	private static final String ACTION_ENT_MEMBERLIST = "ent.memberList";
	private static final String ACTION_ENT_MEMBER_INFO = "ent.infoAndroid";
	private static final String ACTION_MY_PRIVILEGES = "privilege.getPrivileges";
	private static final String ACTION_ENT_DEL_MEMBER = "ent.del";

	private static final String ACTION_BIND_CHKBIND = "bind.chkBind";
	private static final String ACTION_BIND_BIND = "bind.bind";
	private static final String ACTION_BIND_LOGIN = "bind.login";
	private static final String ACTION_BIND_REMOVE = "bind.remove";
	private static final String ACTION_SYNC_PASSWORD = "user.syncPass";
	private static final String ACTION_GET_ENT_CC_BY_AIPIM = "user.find";

	private static final String ACTION_GENRATE_VALIDATE_NUM = "ent.GenrateValidateNum";

	private static final String ACTION_USER_INFO = "user.infoNew";
	private static final String ACTION_FIND_PWD = "ent.FindPwdForEnt";
	private static final String ACTION_RESET_PWD = "ent.AdminResetPwd";

	/**
	 * 企业注册
	 */
	public static String entReg(String entId, String pwd, String name, String email, String phoneNum, String verify,
			String url) {
		// Each field is guarded: a value that StringUtil.isEmpty flags is sent as an empty
		// element, for example <email></email>, instead of being escaped.
		StringBuffer sb = new StringBuffer();
		sb.append(GroupApi.getVerify(ACTION_ENT_REG)).append("<entid>").append(StringUtil.isEmpty(entId) ? "" : escapeXml(entId))
				.append("</entid>").append("<entpwd>").append(StringUtil.isEmpty(pwd) ? "" : escapeXml(pwd)).append("</entpwd>")
				.append("<name>").append(StringUtil.isEmpty(name) ? "" : escapeXml(name)).append("</name>").append("<email>")
				.append(StringUtil.isEmpty(email) ? "" : escapeXml(email)).append("</email>").append("<mobile>")
				.append(StringUtil.isEmpty(phoneNum) ? "" : escapeXml(phoneNum)).append("</mobile>").append("<validateNum>")
				.append(StringUtil.isEmpty(verify) ? "" : escapeXml(verify)).append("</validateNum>");
		// getBytes() without a charset uses the platform default encoding, so non-ASCII names and
		// emails are encoded with it.
		return GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 * 获取验证码
	 */
	public static String genrateValidateNum(String phoneNum, String url) {
		StringBuffer sb = new StringBuffer();
		sb.append(GroupApi.getVerify(ACTION_GENRATE_VALIDATE_NUM)).append("<phoneNum>")
				.append(StringUtil.isEmpty(phoneNum) ? "" : escapeXml(phoneNum)).append("</phoneNum>");
		return GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 * 添加成员
	 * 
	 * @param list
	 *            每个成员写成一个 item：
	 *            <member>
	 *            <item>
	 *            <userid>USERID</userid>
	 *            <pwd>PWD</pwd>
	 *            <name>NAME</name>
	 *            <email>EMAIL</email>
	 *            </item>
	 *            </member>
	 */
	public static String entAddList(String entId, String pwd, List<EnterpriseStaff> list, String url) {
		StringBuffer sb = new StringBuffer();
		sb.append(GroupApi.getVerify(ACTION_ENT_ADDLIST)).append("<entid>").append(StringUtil.isEmpty(entId) ? "" : escapeXml(entId))
				.append("</entid>").append("<entpwd>").append(StringUtil.isEmpty(pwd) ? "" : escapeXml(pwd)).append("</entpwd>");
		// Members are wrapped in one <member> element with one <item> per staff entry. An empty
		// list still sends <member></member>, while a null list throws before anything is sent.
		sb.append("<member>");
		for (EnterpriseStaff es : list) {
			sb.append("<item>");
			// User id and nickname are trimmed before escaping, but password and email are not; a
			// user id of " bob " is sent as <userid>bob</userid>.
			sb.append("<userid>").append(StringUtil.isEmpty(es.getUserId()) ? "" : escapeXml(es.getUserId().trim()))
					.append("</userid>").append("<pwd>")
					.append(StringUtil.isEmpty(es.getPassWord()) ? "" : escapeXml(es.getPassWord())).append("</pwd>")
					.append("<name>").append(StringUtil.isEmpty(es.getNickName()) ? "" : escapeXml(es.getNickName().trim()))
					.append("</name>").append("<email>").append(StringUtil.isEmpty(es.getEMail()) ? "" : escapeXml(es.getEMail()))
					.append("</email>");
			sb.append("</item>");
		}
		sb.append("</member>");
		return GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 * 查询企业
	 */
	public static String getEntList(String userId, String url) {
		StringBuffer sb = new StringBuffer();
		sb.append(GroupApi.getVerify(ACTION_ENT_ENTLIST)).append("<userid>").append(StringUtil.isEmpty(userId) ? "" : escapeXml(userId))
				.append("</userid>");
		return GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 * 获取成员列表
	 */
	public static String getEntMemberList(String username, String pwd, String url) {
		StringBuffer sb = new StringBuffer();
		// Member list and privileges requests both send a username and password, but under
		// different element names: <username>/<pwd> here, <loginid>/<password> in getPrivileges.
		sb.append(GroupApi.getVerify(ACTION_ENT_MEMBERLIST)).append("<username>").append(StringUtil.isEmpty(username) ? "" : escapeXml(username))
				.append("</username>").append("<pwd>").append(StringUtil.isEmpty(pwd) ? "" : escapeXml(pwd)).append("</pwd>");
		return GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 * 获取我的权限
	 */
	public static String getPrivileges(String username, String pwd, String url) {
		StringBuffer sb = new StringBuffer();
		sb.append(GroupApi.getVerify(ACTION_MY_PRIVILEGES)).append("<loginid>").append(StringUtil.isEmpty(username) ? "" : escapeXml(username))
				.append("</loginid>").append("<password>").append(StringUtil.isEmpty(pwd) ? "" : escapeXml(pwd)).append("</password>")
				.append("<dataType>").append("json").append("</dataType>");
		return GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 * 获取成员信息
	 */
	public static String getMenberInfo(String entid, String pwd, String url) {
		StringBuffer sb = new StringBuffer();
		// Sends the same <entid>/<entpwd> element pair that entReg and entAddList send.
		sb.append(GroupApi.getVerify(ACTION_ENT_MEMBER_INFO)).append("<entid>").append(StringUtil.isEmpty(entid) ? "" : escapeXml(entid))
				.append("</entid>").append("<entpwd>").append(StringUtil.isEmpty(pwd) ? "" : escapeXml(pwd)).append("</entpwd>");
		return GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 * 删除企业成员
	 */
	public static String delMember(String entid, String pwd, String entMember, String url) {
		StringBuffer sb = new StringBuffer();
		// From here on, each value goes straight to escapeXml with no StringUtil.isEmpty guard.
		sb.append(GroupApi.getVerify(ACTION_ENT_DEL_MEMBER)).append("<entid>").append(escapeXml(entid)).append("</entid>")
				.append("<entpwd>").append(escapeXml(pwd)).append("</entpwd>").append("<entmember>").append(escapeXml(entMember)).append("</entmember>");
		return GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 * 检查绑定状态
	 */
	public static String bindCheckBind(String entid, String entpwd, String url) {
		StringBuffer sb = new StringBuffer();
		sb.append(GroupApi.getVerify(ACTION_BIND_CHKBIND).append("<entid>")).append(escapeXml(entid)).append("</entid>")
				.append("<entpwd>").append(escapeXml(entpwd)).append("</entpwd>");
		return GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 * 绑定
	 */
	public static String bindBindAipim(String entid, String entpwd, String aipimId, String aipimPwd, String url) {
		StringBuffer sb = new StringBuffer();
		sb.append(GroupApi.getVerify(ACTION_BIND_BIND)).append("<entid>").append(escapeXml(entid)).append("</entid>").append("<entpwd>")
				.append(escapeXml(entpwd)).append("</entpwd>").append("<aipimid>").append(escapeXml(aipimId)).append("</aipimid>")
				.append("<aipimpwd>").append(escapeXml(aipimPwd)).append("</aipimpwd>");
		return GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 * 绑定后，用AIPIM登录
	 */
	public static String bindAipimLogin(String aipimId, String aipimPwd, String url) {
		StringBuffer sb = new StringBuffer();
		// The login request always carries <type>2</type> after the id and password.
		sb.append(GroupApi.getVerify(ACTION_BIND_LOGIN)).append("<aipimid>").append(escapeXml(aipimId)).append("</aipimid>")
				.append("<aipimpwd>").append(escapeXml(aipimPwd)).append("</aipimpwd>").append("<type>2</type>");
		return GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 * 根据AIPIM获取企业信息
	 */
	public static String getEntCCByAipim(String entCC, String pwd, String aipimAccount, String url) {
		StringBuffer sb = new StringBuffer();
		sb.append(GroupApi.getVerify(ACTION_GET_ENT_CC_BY_AIPIM)).append("<entid>").append(escapeXml(entCC)).append("</entid>")
				.append("<entpwd>").append(escapeXml(pwd)).append("</entpwd>").append("<aipimid>").append(escapeXml(aipimAccount))
				.append("</aipimid>");
		return GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 * 移除绑定
	 */
	public static String removeBind(String entCC, String pwd, String url) {
		StringBuffer sb = new StringBuffer();
		sb.append(GroupApi.getVerify(ACTION_BIND_REMOVE)).append("<entid>").append(escapeXml(entCC)).append("</entid>")
				.append("<entpwd>").append(escapeXml(pwd)).append("</entpwd>");
		return GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 * 同步密码
	 */
	public static String syncPassword(String entid, String entpwd, String aipimid, String aipimpwd, String url) {
		StringBuffer sb = new StringBuffer();
		sb.append(GroupApi.getVerify(ACTION_SYNC_PASSWORD)).append("<entid>").append(escapeXml(entid)).append("</entid>")
				.append("<entpwd>").append(escapeXml(entpwd)).append("</entpwd>").append("<aipimid>").append(escapeXml(aipimid))
				.append("</aipimid>").append("<aipimpwd>").append(escapeXml(aipimpwd)).append("</aipimpwd>");
		return GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 * 获取热点用户信息
	 * 
	 * @param entid
	 *            企业账号
	 * @param pwd
	 *            企业密码
	 * @param ccid
	 *            会畅码
	 */
	public static String getAipimInfoByENTCC(String entid, String pwd, String ccid, String url, String aipimId) {
		StringBuffer sb = new StringBuffer();
		// Element order is entid, entpwd, ccid, dataType, aipimId. The signature takes url before
		// aipimId, so callers must pass the two in that order.
		sb.append(GroupApi.getVerify(ACTION_USER_INFO)).append("<entid>").append(escapeXml(entid)).append("</entid>")
				.append("<entpwd>").append(escapeXml(pwd)).append("</entpwd>").append("<ccid>").append(escapeXml(ccid)).append("</ccid>")
				.append("<dataType>").append("json").append("</dataType>")
				.append("<aipimId>").append(escapeXml(aipimId)).append("</aipimId>");
		return GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 * 通过用户名进行找回密码
	 * 
	 * @param userid
	 *            用户名
	 */
	public static String entFindPWD(String userid, String url) {
		StringBuffer sb = new StringBuffer();
		sb.append(GroupApi.getVerify(ACTION_FIND_PWD)).append("<userid>").append(escapeXml(userid)).append("</userid>");
		return GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 * 管理员重置密码
	 * 
	 * @param managerId
	 *            管理员id
	 * @param managerPwd
	 *            管理员密码
	 * @param userid
	 *            被管理员id
	 */
	public static String entResetPWD(String managerId, String managerPwd, String userid, String url) {
		StringBuffer sb = new StringBuffer();
		// userid is written before the manager credentials even though it is the last data
		// parameter.
		sb.append(GroupApi.getVerify(ACTION_RESET_PWD)).append("<userid>").append(escapeXml(userid)).append("</userid>")
				.append("<managerId>").append(escapeXml(managerId)).append("</managerId>").append("<managerPwd>").append(escapeXml(managerPwd))
				.append("</managerPwd>");
		return GroupApi.sendXmlShortTime(sb.toString().getBytes(), url);
	}

	/**
	 * Replaces the five XML-reserved characters with their entity forms and copies every other
	 * char; for example a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. A null input returns null. The
	 * builder starts at the input length and grows when entities lengthen the text.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			// Characters are handled one UTF-16 unit at a time; surrogate pairs pass through
			// unchanged because neither half matches a case.
			char c = value.charAt(i);
			switch (c) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&apos;");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}
}
