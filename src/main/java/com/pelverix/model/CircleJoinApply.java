/*
 * Describes an application to join a circle, with who applied, who invited, the circle's data and
 * a status. Its status and applySource values are compared with the static state and role
 * constants to tell which kind of pending request this is: owner audit, member audit or member
 * applying. canAction combines the two audit checks.
 */
package com.pelverix.model;

import android.text.TextUtils;

import java.io.Serializable;

public class CircleJoinApply implements Serializable{

    /**
     * These state and role values are public static but not final. The checks below read them at
     * call time.
     */
    public static int State_Apply = 0;
    public static int State_Approve = 1;
    public static int State_Reject = 2;
    public static int Role_Auditor = 1;
    public static int Role_Member = 2;
    private  int  id;
    private  String  iconUrl;
    private  String  circleName;
    private  String  circleId;
    private  String  avatar;
    private  int status;
    private  int applySource;
    private  String applyUserName;
    private  String inviteUserName;
    /**
     * Read through getIsLord, which boxes it into a Boolean.
     */
    private   boolean isLord;
    private  String  applyUserId;
    private  String inviteUserId;
    /**
     * Fourth status value, declared after the fields, next to the other states.
     */
    public static int  State_Invalid = 3;

    public int getId() {
        return id;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCircleName() {
        return circleName;
    }

    public String getCircleId() {
        return circleId;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getApplySource() {
        return applySource;
    }

    public String getApplyUserName() {
        return applyUserName;
    }

    public String getInviteUserName() {
        return inviteUserName;
    }

    public Boolean getIsLord() {
        return isLord;
    }

    /**
     * True when either audit check holds. For example, status 0, applySource 1 and an invite name
     * "x" make isMemberAudit, and so this method, true.
     */
    public boolean canAction(){
        return  isMemberAudit() || isOwnerAudit();
    }

    /**
     * Requires status State_Apply, applySource Role_Auditor and no inviter name. TextUtils.isEmpty
     * treats both null and "" as empty.
     */
    public boolean isOwnerAudit(){
        return  CircleJoinApply.State_Apply == this.getStatus()&&
                CircleJoinApply.Role_Auditor == this.getApplySource()&&
                TextUtils.isEmpty(this.getInviteUserName());
    }

    /**
     * Same checks as isOwnerAudit except that the inviter name must be non-empty, so at most one
     * of the two holds for a given object.
     */
    public boolean isMemberAudit(){
        return  CircleJoinApply.State_Apply == this.getStatus()&&
                CircleJoinApply.Role_Auditor == this.getApplySource()&&
                !TextUtils.isEmpty(this.getInviteUserName());
    }



    /**
     * Pending status, applySource equal to Role_Member and no inviter name; canAction does not
     * include this case.
     */
    public boolean isMemberApplying(){
        return  CircleJoinApply.State_Apply == this.getStatus()&&
                CircleJoinApply.Role_Member == this.getApplySource()&&
                TextUtils.isEmpty(this.getInviteUserName());
    }

    public String getApplyUserId() {
        return applyUserId;
    }

    public String getInviteUserId() {
        return inviteUserId;
    }
}
