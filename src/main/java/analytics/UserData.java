/*
 * Serializable user profile as read from JSON, where Gson takes isVIP from either "isVIP" or
 * "isvip". toUser converts it into the app's User model. The fields are copied one by one, and
 * numbers and booleans are turned into strings for User fields that take text. For example,
 * vIPLevelId 3 becomes "3" and isVIP true becomes "true".
 */
package analytics;

import com.google.gson.annotations.SerializedName;
import com.pelverix.model.User;

import java.io.Serializable;

public class UserData implements Serializable
{
    private static final long serialVersionUID=1L;
    private String id;
    private String name;
    private String icon;
    private String roleId;
    private String timeNow;
    private String tel;
    private String pwd;
    private String intro;
    private int gender;
    private int goldNum;
    private int vIPLevelId;
    @SerializedName(value="isVIP",alternate={"isvip"})
    private boolean isVIP;
    private boolean isNewUser;
    private String haExpireDate;
    private String newUserExpireTime;
    private boolean isInstantMessageUser;
    /** The user's cloud shelf kind (User.getA3). */
    private int a3;

    /**
     * The mapping goes by setter, not by field name. pwd goes to setLgaxy, isNewUser goes to
     * setFirstName as text, and newUserExpireTime goes to setEmailAddress. haExpireDate is not
     * copied. Readers of User must use these same fields.
     */
    public User toUser(){
        User user = new User();
        user.setUserID(this.id);
        user.setNickName(this.name);
        user.setUserIconURL(this.icon);
        user.setUserRoleID(this.roleId);
        user.setTimeNow(this.timeNow);
        user.setTel(this.tel);
        user.setLgaxy(this.pwd);
        user.setUserIntro(this.intro);
        user.setAndroidGoldNum(this.goldNum);
        user.setUserlevelname(this.vIPLevelId+"");
        user.setIsSubscriber(this.isVIP+"");
        user.setGender(this.gender+"");
        user.setFirstName(this.isNewUser+"");
        user.setEmailAddress(this.newUserExpireTime);
        user.setInstantMessageUser(this.isInstantMessageUser);
        user.setA3(this.a3);
        return user;
    }

    public String getTel()
    {
        return tel;
    }

    public String getHaExpireDate()
    {
        return haExpireDate;
    }
    
    
}
