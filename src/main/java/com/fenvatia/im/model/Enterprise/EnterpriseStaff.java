/*
 * Holds one enterprise staff member's account and profile data; EnterpriseManager fills it from
 * XML or JSON replies, and it can be carried in an Android Parcel. writeToParcel and
 * CREATOR.createFromParcel must handle the same fields in the same order, because a Parcel carries
 * values without names. Only thirteen of the sixteen fields make that trip: subordinatenum,
 * isCommon and viewable are not written, so a copy rebuilt from a Parcel has 1, false and false.
 */
package com.fenvatia.im.model.Enterprise;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class EnterpriseStaff implements Parcelable {
    private String userId;
    private String entId;
    private String passWord;
    private String aipimId;
    private String aipimPwd;
    private String nickName;
    private String eMail;
    private String department;
    private String position;
    private String parentname;
    /**
     * Starts at 1; getXMLMemberInfo overwrites it with the parsed subordinatenum value.
     */
    private int subordinatenum=1;
    private String entMemberId;
    private String parentAipimId;
    private boolean isCommon;
    private boolean viewable;
    /**
     * Set only through setmParentAipimIdList or when the record is rebuilt from a Parcel;
     * otherwise it stays null.
     */
    private List<String> mParentAipimIdList;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getEMail() {
        return eMail;
    }

    public void setEMail(String eMail) {
        this.eMail = eMail;
    }

    public String getAipimId() {
        return aipimId;
    }

    public void setAipimId(String aipimId) {
        this.aipimId = aipimId;
    }

    public String getAipimPwd() {
        return aipimPwd;
    }

    public void setAipimPwd(String aipimPwd) {
        this.aipimPwd = aipimPwd;
    }

    public String getEntId() {
        return entId;
    }

    public void setEntId(String entId) {
        this.entId = entId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getParentname() {
        return parentname;
    }

    public void setParentname(String parentname) {
        this.parentname = parentname;
    }

    public int getSubordinatenum() {
        return subordinatenum;
    }

    public void setSubordinatenum(int subordinatenum) {
        this.subordinatenum = subordinatenum;
    }

    public String getEntMemberId() {
        return entMemberId;
    }

    public void setEntMemberId(String entMemberId) {
        this.entMemberId = entMemberId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(entId);
        dest.writeString(passWord);
        dest.writeString(nickName);
        dest.writeString(eMail);
        dest.writeString(aipimId);
        dest.writeString(aipimPwd);
        dest.writeString(department);
        dest.writeString(position);
        dest.writeString(parentname);
        dest.writeString(parentAipimId);
        // The list sits between parentAipimId and entMemberId, so the reader calls readList at
        // exactly that point.
        dest.writeList(mParentAipimIdList);
        dest.writeString(entMemberId);
    }

    public static final Parcelable.Creator<EnterpriseStaff> CREATOR = new Creator<EnterpriseStaff>() {
        @Override
        public EnterpriseStaff[] newArray(int size) {
            return new EnterpriseStaff[size];
        }
        @Override
        public EnterpriseStaff createFromParcel(Parcel source) {
            // This new list is always stored on the record, so a rebuilt record holds a list
            // object even if none was set before writing.
            List<String> tempList = new ArrayList<String>();
            EnterpriseStaff mEnterpriseStaff = new EnterpriseStaff();
            mEnterpriseStaff.setUserId(source.readString());
            mEnterpriseStaff.setEntId(source.readString());
            mEnterpriseStaff.setPassWord(source.readString());
            mEnterpriseStaff.setNickName(source.readString());
            mEnterpriseStaff.setEMail(source.readString());
            mEnterpriseStaff.setAipimId(source.readString());
            mEnterpriseStaff.setAipimPwd(source.readString());
            mEnterpriseStaff.setDepartment(source.readString());
            mEnterpriseStaff.setPosition(source.readString());
            mEnterpriseStaff.setParentname(source.readString());
            mEnterpriseStaff.setParentAipimId(source.readString());
            source.readList(tempList, List.class.getClassLoader());
            mEnterpriseStaff.setmParentAipimIdList(tempList);
            mEnterpriseStaff.setEntMemberId(source.readString());
            return mEnterpriseStaff;
        }
    };


    /**
     * Boxes the primitive field, so this getter never returns null. setIsCommon unboxes its
     * argument, so passing null throws a NullPointerException.
     */
    public Boolean getIsCommon() {
        return isCommon;
    }

    public void setIsCommon(Boolean isCommon) {
        this.isCommon = isCommon;
    }




    public String getParentAipimId() {
        return parentAipimId;
    }

    public void setParentAipimId(String parentAipimId) {
        this.parentAipimId = parentAipimId;
    }

    public List<String> getmParentAipimIdList() {
        return mParentAipimIdList;
    }

    public void setmParentAipimIdList(List<String> mParentAipimIdList) {
        this.mParentAipimIdList = mParentAipimIdList;
    }

    /**
     * Filled from the JSON viewable flag; it is not parceled, so a copy rebuilt from a Parcel
     * reports false.
     */
    public boolean isViewable() {
        return viewable;
    }

    public void setViewable(boolean viewable) {
        this.viewable = viewable;
    }
}
