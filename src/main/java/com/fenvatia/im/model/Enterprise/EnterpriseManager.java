/*
 * Wraps server calls for enterprise accounts: registration, SMS validation codes, enterprise
 * lists, privileges, member details, binding an existing login, and password recovery. Each public
 * method checks its inputs locally, then calls EnterpriseApi with the stored server URL and turns
 * the reply into a result. XML replies go through GroupManager.getResultCode and XMLFunctions,
 * while privilege and staff-info replies are read as JSON. Methods returning an int return the
 * status code directly. The others return a list or an EnterpriseStaff and leave the status in the
 * shared ErrorCode field, which the caller reads with getErrorCode after the call.
 */
package com.fenvatia.im.model.Enterprise;

import com.fenvatia.cc.idcard.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterpriseManager {
    private String URL = null;
    /**
     * Holds the status of the last list- or staff-returning call: -1106 means a required input was
     * empty, and -1107 means an exception while fetching the enterprise list. Success paths do not
     * reset it, so it can still hold a code from an earlier call; read it right after the call it
     * belongs to.
     */
    private int ErrorCode = 0;

    /**
     * Package-private, so only classes in this package can create a manager. The URL is passed
     * unchanged to every EnterpriseApi call.
     */
    EnterpriseManager(String URL) {
        this.URL = URL;
    }

    /**
     * The checks run in order: -1106 if entId or pwd is empty, 3 if entId contains
     * IMManager.LIMIT_CHAR, ENT_ID_MUST_BE_PHONE if entId is not a mobile number, and otherwise
     * the server's numeric code. Only entId must be a mobile number; phoneNum and the other fields
     * are sent as given.
     */
    public int enterpriseReg(String entId, String pwd, String name,
            String email, String phoneNum, String verify) {
        int result = 0;
        String s = null;
        try {
            if (StringUtil.isEmpty(entId) || StringUtil.isEmpty(pwd)) {
                result = -1106;
            } else if (entId.contains(IMManager.LIMIT_CHAR)) {
                result = 3;
            } else if(!StringUtil.isMobile(entId)){
                result = EnterpriseController.ENT_ID_MUST_BE_PHONE;
            } else {
                s = EnterpriseApi.entReg(entId, pwd, name, email, phoneNum, verify,
                        URL);
                s = GroupManager.getResultCode(s);
                result = Integer.valueOf(s).intValue();
            }
        } catch (Exception ex) {
            // Any exception, including a reply that is not an integer, returns 0, so a caller
            // cannot tell 0 from the server apart from a failed call.
            result = 0;
        }
        return result;
    }

    /**
     * Returns the status directly, with the same checks as enterpriseReg except the LIMIT_CHAR
     * test: -1106 for an empty number, ENT_ID_MUST_BE_PHONE for a non-mobile number, and 0 on any
     * exception.
     */
    public int genrateValidateNum(String phoneNum){
        int result = 0;
        String s = null;
        try {
            if (StringUtil.isEmpty(phoneNum)) {
                result = -1106;
            }else if(!StringUtil.isMobile(phoneNum)){
                result = EnterpriseController.ENT_ID_MUST_BE_PHONE;
            }else{
                s = EnterpriseApi.genrateValidateNum(phoneNum,URL);
                s = GroupManager.getResultCode(s);
                result = Integer.valueOf(s).intValue();
            }
        }catch(Exception ex){
            result = 0;
        }
        return result;
    }

    public List<Enterprise> getEnterpriseList(String userId) {
        // Never returns null; on failure the list stays empty, so callers check getErrorCode
        // rather than testing for null.
        List<Enterprise> list = new ArrayList<Enterprise>();
        List<Enterprise> l = null;
        String s = null;
        try{
            if (StringUtil.isEmpty(userId) ) {
                ErrorCode = -1106;
            } else {
                s = EnterpriseApi.getEntList(userId, URL);
                s = GroupManager.getResultCode(s);
                // A reply containing "<data>" carries enterprise items; any other reply is a bare
                // numeric code.
                if (s.contains("<data>")) {
                    l = getXMLEnts(s);
                    // getXMLEnts returns null when parsing throws; both that and an empty result
                    // are reported as -1108.
                    if (l == null || l.size() == 0) {
                        ErrorCode = -1108;
                    } else {
                        list.addAll(l);
                    }
                } else {
                    ErrorCode = Integer.valueOf(s).intValue();
                    // The server code -1 is mapped to ENT_NO_ENT_ACCOUNT; any other code is stored
                    // as received.
                    if (ErrorCode == -1) {
                        ErrorCode = EnterpriseController.ENT_NO_ENT_ACCOUNT;
                    }
                }
            }
        } catch (Exception ex) {
            ErrorCode = -1107;
        }
        return list;
    }

    /**
     * 获取企业权限
     * @param username 企业ID
     * @param password 企业密码
     * @return List<Integer> privilegeList
     */
    public List<Integer> getPrivileges(String username, String password) {
        // Null means no privileges were read: empty input (which also sets ErrorCode to -1106), an
        // empty reply, or an empty myPrivileges array. Exceptions, including a missing
        // myPrivileges key, are only printed and leave ErrorCode unchanged.
        List<Integer> privilegeList=null;
        String s = null;
        try {

            if (StringUtil.isEmpty(username) || StringUtil.isEmpty(password)) {
                ErrorCode=-1106;
            } else {
                // The reply is parsed as JSON directly, without GroupManager.getResultCode.
                s = EnterpriseApi.getPrivileges(username, password, URL);
                if(s!=null && !"".equals(s)) {
                    JSONObject jsonOb=new JSONObject(s);
                    JSONArray ja=jsonOb.getJSONArray("myPrivileges");
                    if(ja!=null && ja.length()>0) {
                        // The list is created before the loop, so an exception on a later element
                        // returns the ids read so far. For example,
                        // [{"privilegeId":2},{"privilegeId":5}] yields [2, 5].
                        privilegeList=new ArrayList<Integer>();
                        for(int i=0;i<ja.length();i++){
                            JSONObject jo=ja.getJSONObject(i);
                            privilegeList.add(jo.getInt("privilegeId"));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return privilegeList;
    }

    /**
     * Any exception, including a non-numeric code or subordinatenum, is swallowed: null is
     * returned with ErrorCode 0, as the other calls report a failed call.
     */
    public EnterpriseStaff getMemberInfo(String entid, String password) {
        EnterpriseStaff s = null;
        try {
            if (StringUtil.isEmpty(entid)
                    || StringUtil.isEmpty(password)) {
                ErrorCode = -1106;
            } else {
                String result = EnterpriseApi.getMenberInfo(entid, password, URL);
                result = GroupManager.getResultCode(result);
                // A "<data>" reply becomes a staff record; otherwise the reply is a numeric code,
                // which is stored in ErrorCode while null is returned.
                if (result.contains("<data>")) {
                    s = getXMLMemberInfo(entid, password, result);
                } else {
                    ErrorCode = Integer.valueOf(result).intValue();
                }
            }
        } catch (Exception ex) {
            ErrorCode = 0;
        }
        return s;
    }

    /**
     * Maps name to nickName and aipimid and aipimpwd to the login fields, and also copies email,
     * subordinatenum and entMemberId. The enterprise id and password are not set on the record.
     */
    private EnterpriseStaff getXMLMemberInfo(String entid, String password,
            String result) {
        EnterpriseStaff es = new EnterpriseStaff();
        es.setEMail(XMLFunctions.getXMLValue(result, "email"));
        es.setNickName(XMLFunctions.getXMLValue(result, "name"));
        es.setAipimId(XMLFunctions.getXMLValue(result, "aipimid"));
        es.setAipimPwd(XMLFunctions.getXMLValue(result, "aipimpwd"));
        es.setSubordinatenum((Integer.valueOf(XMLFunctions.getXMLValue(result, "subordinatenum")).intValue()));
        es.setEntMemberId(XMLFunctions.getXMLValue(result, "entMemberId"));
        return es;
    }
    // Bind Exiting Aipim Login...
    public EnterpriseStaff bindAipimLogin(String aipimId, String aipimPwd) {
        // An empty id or password sets ErrorCode to -1106 and returns null before any request is
        // sent. A "<data>" reply gives a record holding only entid and entpwd; a numeric reply
        // goes to ErrorCode; any exception sets ErrorCode to 0 and returns null.
        EnterpriseStaff entStaff = null;
        String result;

        if (StringUtil.isEmpty(aipimPwd) || StringUtil.isEmpty(aipimId)) {
            ErrorCode = -1106;
            return entStaff;
        }

        try {
            result = EnterpriseApi.bindAipimLogin(aipimId, aipimPwd, URL);
            result = GroupManager.getResultCode(result);
            if (result.contains("<data>")) {
                entStaff = new EnterpriseStaff();
                entStaff.setEntId(XMLFunctions.getXMLValue(result, "entid"));
                entStaff.setPassWord(XMLFunctions.getXMLValue(result, "entpwd"));
            } else {
                ErrorCode = Integer.valueOf(result).intValue();
            }

        } catch (Exception e) {
            ErrorCode = 0;
        }
        return entStaff;
    }

    /**
     * get the staff info, including parent and common-contact flags
     * 
     * @param entid
     * @param entpwd
     * @param ccid
     * @param aipimId
     */
    public EnterpriseStaff getAipimInfoByENTCC(String entid, String entpwd, String ccid, String aipimId) {
        // entid, entpwd and ccid must be non-empty; aipimId is passed on unchecked. A reply that
        // fails to parse, or has a non-zero code, returns null without touching ErrorCode.
        EnterpriseStaff mEnterpriseStaff = null;
        if (!StringUtil.isEmpty(entid) && !StringUtil.isEmpty(entpwd)
                && !StringUtil.isEmpty(ccid)) {
            String res = EnterpriseApi.getAipimInfoByENTCC(entid, entpwd, ccid, URL, aipimId);
            mEnterpriseStaff = getJsonEnterpriseStaff(res);
        } else {
            ErrorCode = -1106;
        }
        return mEnterpriseStaff;
    }


    public List<Enterprise> entFindPWD(String userid) {
        // The result may still become null if getXMLEnts fails, even though it starts as an empty
        // list.
        List<Enterprise> ents = new ArrayList<Enterprise>();
        String result;
        if (StringUtil.isEmpty(userid)) {
            ErrorCode = -1106;
        } else {
            try {
                String res = EnterpriseApi.entFindPWD(userid, URL);
                result = GroupManager.getResultCode(res);
                if (result.contains("<data>")) {
                    ents = getXMLEnts(result);
                    // On a "<data>" reply, ErrorCode is 1 when emailResult is "OK" and 0
                    // otherwise.
                    if (XMLFunctions.getXMLValue(result, "emailResult").equals("OK")) {
                        ErrorCode = 1;
                    } else {
                        ErrorCode = 0;
                    }
                } else {
                    ErrorCode = Integer.valueOf(result).intValue();
                    if (ErrorCode == EnterpriseController.ENT_MORE_ACCOUNT) {
                        // For ENT_MORE_ACCOUNT, the items are parsed from the unprocessed reply
                        // res, not from result.
                        ents = getXMLEnts(res);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                ErrorCode = 0;
            }
        }
        return ents;
    }

    /**
     * Null unless code is 0 and every user field parses; a JSONException returns null.
     */
    private EnterpriseStaff getJsonEnterpriseStaff(String result) {
        // The record is created before parsing, so each failure branch must reset it to null. A
        // null or empty reply returns null without parsing. JSON keys map as username to aipimId,
        // title to position, parentaipim to parentAipimId, and isccontant to isCommon.
        EnterpriseStaff mEnterpriseStaff = null;
        if (result != null && !"".equals(result)) {
            mEnterpriseStaff = new EnterpriseStaff();
            try {
                JSONObject js = new JSONObject(result);
                if (js != null) {
                    int code = js.getInt("code");
                    if (code == 0) {
                        JSONObject userJson = js.getJSONObject("user");
                        if (userJson != null) {
                            mEnterpriseStaff.setAipimId(userJson.getString("username"));
                            mEnterpriseStaff.setEMail(userJson.getString("email"));
                            mEnterpriseStaff.setDepartment(userJson.getString("department"));
                            mEnterpriseStaff.setPosition(userJson.getString("title"));
                            mEnterpriseStaff.setParentname(userJson.getString("parentname"));
                            mEnterpriseStaff.setParentAipimId(userJson.getString("parentaipim"));
                            mEnterpriseStaff.setIsCommon(userJson.getBoolean("isccontant"));
                            mEnterpriseStaff.setViewable(userJson.getBoolean("viewable"));
                        }else {
                            mEnterpriseStaff = null;
                        }
                    }else {
                        mEnterpriseStaff = null;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                mEnterpriseStaff = null;
            }
        }
        return mEnterpriseStaff;
    }

    /**
     * Builds one Enterprise per item element, copying entid, entname and email. Any exception
     * discards the entries built so far and returns null.
     */
    private List<Enterprise> getXMLEnts(String result) {
        List<Enterprise> list = null;
        Enterprise ent;
        try {
            list = new ArrayList<Enterprise>();
            String[] entsStr = XMLFunctions.getXMLValues(result, "item");
            for (String entStr : entsStr) {
                ent = new Enterprise();
                ent.setEntId(XMLFunctions.getXMLValue(entStr, "entid"));
                ent.setEntName(XMLFunctions.getXMLValue(entStr, "entname"));
                ent.setEmail(XMLFunctions.getXMLValue(entStr, "email"));
                list.add(ent);
            }
        } catch (Exception e) {
            list = null;
        }
        return list;
    }



    public int getErrorCode() {
        return ErrorCode;
    }

    /**
     * Lets a caller set the shared code, for example to 0 before a call whose success path does
     * not write it.
     */
    public void setErrorCode(int errcode) {
        this.ErrorCode = errcode;
    }
}
