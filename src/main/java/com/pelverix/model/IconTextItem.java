/*
 * Adapter row with a left image resource id, title, description, bottom-line flag and a TaskType
 * tag naming the task the row stands for. All fields come from the single constructor; only the
 * description can change later, through setItemDesscription.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;

import java.io.Serializable;

public class IconTextItem implements AdapterItem,Serializable {
    

    private static final long serialVersionUID = 1L;
    private int leftImgId = 0;//图片id
    private String itemTitle;
    private String itemDesscription;
    private boolean showBottomLine;

    /**
     * The none default is always overwritten by the constructor, so passing null leaves itemType
     * null rather than none.
     */
    private IconTextItem.TaskType itemType = TaskType.none;

    public IconTextItem(int leftImgId,String itemTitle,String itemDesscription,IconTextItem.TaskType itemType,boolean showBottomLine){
        this.leftImgId = leftImgId;
        this.itemTitle=itemTitle;
        this.itemDesscription=itemDesscription;
        this.itemType =itemType;
        this.showBottomLine = showBottomLine;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public String getItemDesscription() {
        return itemDesscription;
    }

    public void setItemDesscription(String itemDesscription) {
        this.itemDesscription = itemDesscription;
    }

    public TaskType getItemType() {
        return itemType;
    }

    public boolean isShowBottomLine() {
        return showBottomLine;
    }

    /**
     * Enum fields are serialized by constant name, so renaming a constant makes stored
     * IconTextItem instances holding it fail to deserialize.
     */
    public enum TaskType {
        sign,//签到
        share,//分享
        bind,//绑定手机
        invitation,//邀请码
        read_time_exchange,//阅读时长兑换金币
        download_install,//下载安装领取金币
        recharge,//充值
        follow_wexin,//关注公众号
        invitation_apprentice,//邀请好友注册成学徒
        share_income,//用户分享
        none;//没有类型
    }
}
