/*
 * Records one contact or group request event: ContactEventType says what happened,
 * ContactReadStatus tracks whether the user has seen or dismissed it, and the other fields carry
 * the peer id, group id and name, time, reason and apply message. Every field is a plain property
 * with no validation, so eventType and readStatus stay null until a setter assigns them.
 */
package com.pelverix.im.domain;

public class ContactRequest {

    /**
     * Declaration order fixes ordinal(): the five contact entries run from BEINVITED at 0 to
     * AGREED at 4, and the group entries start at GROUP_BEAPPLYED with ordinal 5.
     */
    public enum ContactEventType {
        //环信对应的消息类型
        BEINVITED,//对方发来的request
        BEREFUSED,//对方拒绝了请求
        REFUSED,//自己拒绝了请求
        BEAGREED,//对方已同意自己的请求
        AGREED,
        //群相关的消息类型
        //申请加入，对方申请加群
        GROUP_BEAPPLYED,
        //同意加群
        GROUP_AGREED,
        //拒绝加群
        GROUP_REFUSED,
        //收到邀请
        GROUP_RECEIVED_INVITATION,
        //接受邀请
        GROUP_INVITATION_ACCEPTED,
        //拒绝邀请
        GROUP_INVITATION_DECLINED,
        //申请加群
        GROUP_APPLY_GROUP,
        //已同意申请
        GROUP_APPLY_ACCEPTED,
        //拒绝申请
        GROUP_APPLY_DECLINED,
        //多端已同意
        MULTI_DEVICE_CONTACT_ACCEPT,
        //多端拒绝
        MULTI_DEVICE_CONTACT_DECLINE,
        //多端已添加
        MULTI_DEVICE_CONTACT_ADD,
        MULTI_DEVICE_CONTACT_BAN,
        MULTI_DEVICE_CONTACT_ALLOW
    }

    //当前用户是否已读
    public enum ContactReadStatus {
        USER_UNREAD,//未被读取
        USER_READ,//已被读取
        USER_REMOVED//用户删除这条记录,也就是忽略这条请求
    }

    private String applyMessage;
    private String username;//用户的环信id
    private String groupId;//群的id
    private String groupName;//群名字

    /**
     * Null until setEventType is called.
     */
    private ContactEventType eventType;
    /**
     * Null until setReadStatus is called; the class does not default it to USER_UNREAD.
     */
    private ContactReadStatus readStatus;

    /**
     * Stored as given; the unit and clock come from whoever calls setTime.
     */
    private long time;//用户收到请求的时间
    private String reason;//添加通讯录请求中的理由
    /**
     * Starts at 0 and is reached only through getCount and setCount.
     */
    private int unreadCount;

    /**
     * Returns unreadCount.
     */
    public int getCount() {
        return unreadCount;
    }

    /**
     * Accepts any int, negatives included, with no clamping.
     */
    public void setCount(int count) {
        this.unreadCount = count;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public ContactEventType getEventType() {
        return eventType;
    }

    public void setEventType(ContactEventType eventType) {
        this.eventType = eventType;
    }

    public ContactReadStatus getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(ContactReadStatus readStatus) {
        this.readStatus = readStatus;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getApplyMessage() {
        return applyMessage;
    }

    public void setApplyMessage(String applyMessage) {
        this.applyMessage = applyMessage;
    }
}
