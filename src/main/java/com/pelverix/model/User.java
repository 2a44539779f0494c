/*
 * ORMLite entity for table _user, keyed by userID, that also serves as an AdapterItem and a
 * Serializable account record. Besides plain accessors it derives display values. isTempUser tests
 * userRoleID for the 04 or 4 role, and getTempNickNameBy and getPlatformText put a temp label
 * ahead of the nickname or login platform. getCoupon parses extra1 as an int, and
 * getNewUserExpireTime parses emailAddress as a timestamp that the static getFreeTimeOnGlobalFree
 * turns into a countdown for the user from UserManager.getLoginUser.
 */
package com.pelverix.model;

import app.device.DeviceInfo;
import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.util.UserManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import share.SharePlatform;

import java.io.Serializable;
import java.util.Locale;
import kit.DateUtil2;
import kit.StringUtil;

@DatabaseTable(tableName = "_user")
public class User implements AdapterItem,Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * userID
	 */
	@DatabaseField(columnName = "userID",id = true)
	private String userID;
	
	/**
	 * nickName
	 */
	@DatabaseField(columnName = "nickName")
	private String nickName;
	
	/**
	 * userIconURL
	 */
	@DatabaseField(columnName = "userIconURL")
	private String userIconURL;
	
	/**
	 * firstName
	 */
	@DatabaseField(columnName = "firstName")
	private String firstName;
	
	/**
	 * emailAddress
	 */
	@DatabaseField(columnName = "emailAddress")
	private String emailAddress;
	
	/**
	 * userRoleID (普通用户—01，合作商家—02，运营管理人员—03)
	 */
	@DatabaseField(columnName = "userRoleID")
	private String userRoleID;

	/**
	 * 是否vip
	 */
	@DatabaseField(columnName = "isSubscriber")
	private String isSubscriber;

	/**
	 * vip等级
	 */
	@DatabaseField(columnName = "userlevelname")
	private String userlevelname;
	
	/**
	 * platform用户登陆平台(default，weixin，qq， sina)
	 */
	@DatabaseField(columnName = "platform")
	private String platform = "unknown";
	
	/**
	 * IsLogin
	 */
	@DatabaseField(columnName = "IsLogin")
	private String IsLogin = "false";
	
	/**
	 * isInstantMessageUser
	 */
	@DatabaseField(columnName = "isInstantMessageUser")
	private boolean isInstantMessageUser = false;
	
	/**
	 * Not annotated, so ORMLite neither stores nor loads it; the value lives only in the object
	 * and its Java serialization.
	 */
	private String IsSuccess = "";
	
	/**
	 * timeNow
	 */
	@DatabaseField(columnName = "timeNow")
	private String timeNow;

	/**
	 * 获取最新关注作者返回的数据
	 */
	@DatabaseField(columnName = "lgaxy")
	private String lgaxy;

	/**
	 * 金币数
	 */
	@DatabaseField(columnName = "AndroidGoldNum")
	private float AndroidGoldNum;

	/**
	 * Kept as text; getCoupon reads it as an integer count.
	 */
	@DatabaseField(columnName = "extra1")
	private String extra1;

	/**
	 * 读书时长 单位:分
	 */
	@DatabaseField(columnName = "extra2")
	private String extra2;

	/**
	 * tel
	 */
	@DatabaseField(columnName = "tel")
	private String tel;
	//用户性别
	@DatabaseField(columnName = "gender")
	private String gender;
	//用户简介
	@DatabaseField(columnName = "userIntro")
	private String userIntro;

	/**
	 * Not persisted either, so a user loaded from the table keeps unknown until setPt is called,
	 * which changes what getPlatformText returns.
	 */
	private String pt="unknown";

	/** The user's cloud shelf kind: 1 = it has an uploads category. */
	private int a3;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserIconURL() {
		return userIconURL;
	}

	public void setUserIconURL(String userIconURL) {
		this.userIconURL = userIconURL;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getUserRoleID() {
		return userRoleID;
	}

	public void setUserRoleID(String userRoleID) {
		this.userRoleID = userRoleID;
	}

	public void setIsSubscriber(String isSubscriber) {
		this.isSubscriber = isSubscriber;
	}

	public void setUserlevelname(String userlevelname) {
		this.userlevelname = userlevelname;
	}

	public void setInstantMessageUser(boolean isInstantMessageUser) {
		this.isInstantMessageUser = isInstantMessageUser;
	}

	public void setTimeNow(String timeNow) {
		this.timeNow = timeNow;
	}

	public String getLgaxy() {
		return lgaxy;
	}

	public void setLgaxy(String lgaxy) {
		this.lgaxy = lgaxy;
	}

	public float getAndroidGoldNum() {
		return AndroidGoldNum;
	}

	public void setAndroidGoldNum(float androidGoldNum) {
		AndroidGoldNum = androidGoldNum;
	}

	public String getExtra1() {
		return extra1;
	}

	public void setExtra1(String extra1) {
		this.extra1 = extra1;
	}

	public void setExtra2(String extra2) {
		this.extra2 = extra2;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public boolean isTempUser() {
		// The string literals are the receivers, so a null userRoleID gives false instead of
		// throwing.
		if("04".equals(userRoleID) || "4".equalsIgnoreCase(userRoleID)){
			return true;
		}
		if(StringUtil.isNotEmpty(tel)){
		}
		return false;
	}

	public boolean isReallyTempUser(){
		return "04".equals(userRoleID) || "4".equalsIgnoreCase(userRoleID);
	}

	public String getTempNickNameBy(){
		String nickName=getNickName();
		if(isTempUser()){
			return "临时账户";
		}
		return nickName;
	}

	public String getIsSuccess() {
		return IsSuccess;
	}

	public void setIsSuccess(String isSuccess) {
		IsSuccess = isSuccess;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getUserIntro() {
		return userIntro;
	}

	public void setUserIntro(String userIntro) {
		this.userIntro = userIntro;
	}

	public int getA3() {
		return a3;
	}

	public void setA3(int a3) {
		this.a3 = a3;
	}

	/**
	 * Empty extra1 gives 0; a non-integer value such as 12.5 makes parseInt throw, which is caught
	 * and printed, so 0 is returned then too.
	 */
	public int getCoupon(){
		int result=0;
		if(StringUtil.isEmpty(extra1)){
			return result;
		}
		try {
			result= Integer.parseInt(extra1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean hasGlobalFree(){
		return false;
	}

	public static String getTextOnGlobalFree(){
		// If the time text is empty, meaning no logged-in user, it is returned as is without the
		// prefix.
		String time=getFreeTimeOnGlobalFree();
		if(StringUtil.isEmpty(time)){
			return time;
		}
		return "全场免费 "+time;
	}
	public static String getFreeTimeOnGlobalFree(){
		User user= UserManager.getLoginUser();
		if(user==null){
			return "";
		}
		// Uses the absolute gap, so an expiry already past counts the elapsed time instead of
		// going negative.
		long expireTime=user.getNewUserExpireTime()-DeviceInfo.getCurrentTime();
		if(expireTime<0l){
			expireTime=-expireTime;
		}
		// The int constants stay within int range: 86,400,000 for a day. E.g. a gap of 90,061,000
		// ms gives 1 day, leaves 3,661,000 for 1 hour, then 61,000 for 1 minute; the 1 leftover
		// second is dropped.
		long dayCount=expireTime/(24*3600*1000);
		expireTime=expireTime%(24*3600*1000);
		long hourCount=expireTime/(3600*1000);
		expireTime=expireTime%(3600*1000);
		long minCount=expireTime/(60*1000);
		return String.format(Locale.CHINA,"还剩%d天%d时%d分",dayCount,hourCount,minCount);
	}

	/**
	 * Checks run in order and the first hit wins: empty pt, then temp role, then pt against
	 * SharePlatform names ignoring case. A userID ending in weixin or sina picks those labels even
	 * when pt says otherwise.
	 */
	public String getPlatformText(){
		if(StringUtil.isEmpty(pt)){
			return "empty";
		}
		if(isTempUser()){
			return "临时用户";
		}
		String userid=getUserID();
		if(SharePlatform.yzm.name().equalsIgnoreCase(pt)){
			return "手机号";
		}
		if((userid!=null&&userid.endsWith("weixin"))|| SharePlatform.other_weixin.name().equalsIgnoreCase(pt)){
			return "微信";
		}
		if((userid!=null&&userid.endsWith("sina"))|| SharePlatform.other_sina.name().equalsIgnoreCase(pt)){
			return "新浪";
		}
		if(SharePlatform.other_qq.name().equalsIgnoreCase(pt)){
			return "QQ";
		}
		if(SharePlatform.other_hw.name().equalsIgnoreCase(pt)){
			return "华为";
		}
		if(SharePlatform.pwd.name().equalsIgnoreCase(pt)){
			return "账号密码";
		}
		return "unknown";
	}

	/**
	 * An empty emailAddress, or text DateUtil2 cannot read in yyyy-MM-dd HH:mm:ss form, yields 0.
	 */
	public long getNewUserExpireTime(){
		if(StringUtil.isEmpty(emailAddress)){
			return 0;
		}
		long time=0,res=0;
		try {
			time=DateUtil2.getMillonsByDateStr(emailAddress,"yyyy-MM-dd HH:mm:ss");
			res=time;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public void setPt(String pt){
		this.pt=pt;
	}
}
