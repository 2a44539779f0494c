/*
 * Wraps each server endpoint the app calls in one blocking method on a shared ServerApi instance.
 * Each endpoint method picks its request descriptor from ApiRequests and puts any arguments into a
 * map of named parameters. It hands both to the inherited requestByDef, together with a Gson
 * TypeToken describing the expected ApiResponse body. The typed response then goes through the
 * inherited checkResult or checkPostResult. The method then returns the data part, one field of
 * it, or a value derived from it. Failures are not handled here: exceptions from the request, from
 * the checks or from a method's own result-code tests all propagate to the caller.
 */
package app.api;

import ad.model.ApkRemarkParam;

import analytics.AdPositionRequest;
import analytics.LoginResponse;
import analytics.UserData;

import com.google.gson.reflect.TypeToken;
import com.pelverix.im.domain.GroupBookListWrapper;
import com.pelverix.im.domain.GroupPacketSchedule;
import com.pelverix.model.AppConfig;
import com.pelverix.model.ApiRequest;
import com.pelverix.model.ApiRequests;
import com.pelverix.model.ApiResponse;
import com.pelverix.model.BannerConfig;
import com.pelverix.model.ChatUserList;
import com.pelverix.model.CircleCountInfo;
import com.pelverix.model.CircleGroupInfo;
import com.pelverix.model.CircleInvitation;
import com.pelverix.model.EntryPoint;
import com.pelverix.model.GoldConfig;
import com.pelverix.model.GoldInfo;
import com.pelverix.model.InviteReward;
import com.pelverix.model.OpenLimitConfig;
import com.soltebex.pay.impl.PayImplByZFB.PayResult;
import com.pelverix.model.PromoConfig;
import com.pelverix.model.ReadStats;
import com.pelverix.model.RedPacketResponse;
import com.pelverix.model.ResultResponse;
import com.pelverix.model.SignCard;
import com.pelverix.model.SignDetails;
import com.pelverix.model.SignReward;
import com.pelverix.model.User;
import com.pelverix.model.UserResponse;
import com.pelverix.model.VipRemindConfig;
import com.pelverix.model.WelfareInfo;
import com.pelverix.model.WelfareResponse;
import com.pelverix.util.UserManager;

import app.response.WalletInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kit.GsonUtil;
import kit.StringUtil;

/**
 * Declares no fields of its own. Every call builds a fresh parameter map and a fresh TypeToken, so
 * per-call data is not shared between calls. TAG and the request and check helpers used below are
 * not declared in this class.
 */
public class ServerApi extends ApiClient {

    /**
     * Holder idiom: the JVM initializes SingletonHolder, and so constructs the instance, only on
     * the first access to it inside getInstance. Class initialization runs once under the JVM's
     * own locking, so creation is lazy and yields one instance without explicit synchronization.
     */
    private static class SingletonHolder {
        private static final ServerApi instance = new ServerApi();
    }

    /**
     * Returns the same ServerApi object on every call, because the holder's field is static and
     * final.
     */
    public static ServerApi getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Sends no parameters (a null map) and unwraps two levels, the envelope and then
     * WelfareResponse. Only its item list reaches the caller, and any other WelfareResponse fields
     * are dropped here.
     */
    public List<WelfareResponse.WelfareGroup> loadWelfareNew() throws Exception {
        ApiRequest apiRequest = ApiRequests.LOAD_WELFARE_NEW();
        ApiResponse<WelfareResponse> response = null;
        try {
            // The anonymous TypeToken subclass keeps the generic argument available at runtime, so
            // Gson can build an ApiResponse<WelfareResponse> rather than a raw one. The raw cast
            // is unchecked, so a mismatch between the token and the variable type would only show
            // up when the data is read.
            response = (ApiResponse) requestByDef(apiRequest, null, new TypeToken<ApiResponse<WelfareResponse>>() {
            }.getType());
        } catch (Exception e) {
            // Rethrows the same exception object unchanged, so the caller sees exactly what
            // requestByDef threw; the same catch-and-rethrow shape recurs in every endpoint method
            // below.
            throw e;
        }
        // The check runs before any getData call, so a response it rejects never reaches the
        // unwrapping on the next line.
        this.checkResult(response, apiRequest);
        return response.getData().getItems();
    }

    /**
     * Returns the deserialized list of promo entries exactly as the server sent it, with no
     * filtering or ordering applied here.
     */
    public List<PromoConfig> getAdHelp() throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_AD_HELP();
        ApiResponse<List<PromoConfig>> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, null,
                    new TypeToken<ApiResponse<List<PromoConfig>>>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkResult(response, apiRequest);
        return response.getData();
    }

    /**
     * The welfare argument goes under the key "Welfare". Of the returned WalletInfo, only the gold
     * value is handed back. Several methods below reuse WalletInfo as the response type and each
     * reads a different single field of it.
     */
    public int circleTask(String welfare) throws Exception {
        ApiRequest apiRequest = ApiRequests.CIRCLE_TASK();
        Map<String, Object> map = new HashMap<>();
        map.put("Welfare", welfare);
        ApiResponse<WalletInfo> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, map, new TypeToken<ApiResponse<WalletInfo>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkResult(response, apiRequest);
        return response.getData().getGold();
    }

    /**
     * Same shape as circleTask, but with no parameters; the caller receives only the gold value
     * from the WalletInfo body.
     */
    public int playGame() throws Exception {
        ApiRequest apiRequest = ApiRequests.PLAY_GAME();
        ApiResponse<WalletInfo> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, null, new TypeToken<ApiResponse<WalletInfo>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkResult(response, apiRequest);
        return response.getData().getGold();
    }

    /**
     * Parameterless request whose WalletInfo response is reduced to its gold value, like playGame.
     */
    public int focusDouYin() throws Exception {
        ApiRequest apiRequest = ApiRequests.FOCUS_DOU_YIN();
        ApiResponse<WalletInfo> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, null, new TypeToken<ApiResponse<WalletInfo>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkResult(response, apiRequest);
        return response.getData().getGold();
    }

    /**
     * Parameterless read; the whole CircleCountInfo body is returned once checkResult accepts the
     * envelope.
     */
    public CircleCountInfo getCircleUnreadMsgCount() throws Exception{
        ApiRequest apiRequest = ApiRequests.GET_CIRCLE_UNREAD_MSG_COUNT();
        ApiResponse<CircleCountInfo> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, null, new TypeToken<ApiResponse<CircleCountInfo>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkResult(response, apiRequest);
        return response.getData();
    }

    /**
     * Sends the circle id under the lowercase key "circleId"; other methods spell this key
     * differently, and each spelling is sent exactly as written.
     */
    public GroupPacketSchedule loadSchedule(String circleId) throws Exception {
        ApiRequest apiRequest = ApiRequests.LOAD_SCHEDULE();
        Map<String, Object> map = new HashMap<>();
        map.put("circleId", circleId);
        ApiResponse<GroupPacketSchedule> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, map, new TypeToken<ApiResponse<GroupPacketSchedule>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkResult(response, apiRequest);
        return response.getData();
    }

    /**
     * The int id is autoboxed to Integer when it is put into the parameter map, under the key
     * "Id".
     */
    public RedPacketResponse receivePacket(int id) throws Exception{
        ApiRequest apiRequest = ApiRequests.RECEIVE_PACKET();
        Map<String,Object> map=new HashMap<>();
        map.put("Id",id);
        ApiResponse<RedPacketResponse> response=null;
        try {
            response=(ApiResponse)requestByDef(apiRequest,map,new TypeToken<ApiResponse<RedPacketResponse>>(){}.getType());
        }catch (Exception e){
            throw e;
        }
        this.checkResult(response,apiRequest);
        return response.getData();
    }

    /**
     * Uses the keys "CirCleId" and "BookId" with this exact casing. The TypeToken is the raw
     * ApiResponse because no data payload is read, only the envelope's code.
     */
    public boolean shareGroupBook(String circleId, String bookId) throws Exception {
        ApiRequest apiRequest = ApiRequests.SHARE_GROUP_BOOK();
        Map<String, Object> map = new HashMap<>();
        map.put("CirCleId", circleId);
        map.put("BookId", bookId);
        ApiResponse response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, map, new TypeToken<ApiResponse>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkResult(response, apiRequest);
        // The result comes from the envelope code, not from a data field. A response that passes
        // checkResult with code 200 gives true; one that passes with any other code, say 201,
        // gives false.
        return 200 == response.getCode();
    }

    /**
     * Paging values are passed through unvalidated under "PageIndex" and "PageSize", and the
     * circle id under "CirCleId". Whatever range or base the server expects for the index is not
     * enforced here.
     */
    public GroupBookListWrapper loadCircleFiles(String circleId, int pageIndex, int pageSize) throws Exception {
        ApiRequest apiRequest = ApiRequests.CIRCLE_FILE_LIST();
        Map<String, Object> map = new HashMap<>();
        map.put("CirCleId", circleId);
        map.put("PageIndex", pageIndex);
        map.put("PageSize", pageSize);
        ApiResponse<GroupBookListWrapper> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, map, new TypeToken<ApiResponse<GroupBookListWrapper>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkResult(response, apiRequest);
        return response.getData();
    }

    /**
     * From here through dissolveOrExitCircle, and in bindTel, changeBindTel and userSign,
     * responses go through checkPostResult instead of checkResult. The two are separate inherited
     * methods, so keep each method's choice when moving code between them.
     */
    public ResultResponse changeCircleName(String circleId, String newName) throws Exception {
        ApiRequest apiRequest = ApiRequests.CHANGE_CIRCLE_NAME();
        Map<String, Object> map = new HashMap<>();
        // The new name travels under "name", next to the lowercase "circleId" used by all
        // circle-management calls in this group.
        map.put("circleId", circleId);
        map.put("name", newName);
        ApiResponse<ResultResponse> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, map, new TypeToken<ApiResponse<ResultResponse>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkPostResult(response, apiRequest);
        return response.getData();
    }

    /**
     * Loads one circle's details by id and returns the CircleInvitation body after checkPostResult
     * accepts the envelope.
     */
    public CircleInvitation loadCircleInfo(String circleId) throws Exception {
        ApiRequest apiRequest = ApiRequests.LOAD_CIRCLE_INFO_BY_ID();
        Map<String, Object> map = new HashMap<>();
        map.put("circleId", circleId);
        ApiResponse<CircleInvitation> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, map, new TypeToken<ApiResponse<CircleInvitation>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkPostResult(response, apiRequest);
        return response.getData();
    }

    /**
     * Returns the member list wrapper as a whole; paging or filtering of members, if any, is not
     * applied by this method.
     */
    public ChatUserList loadCircleMembers(String circleId) throws Exception {
        ApiRequest apiRequest = ApiRequests.LOAD_CIRCLE_MEMBER_LIST();
        Map<String, Object> map = new HashMap<>();
        map.put("circleId", circleId);
        ApiResponse<ChatUserList> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, map, new TypeToken<ApiResponse<ChatUserList>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkPostResult(response, apiRequest);
        return response.getData();
    }

    /**
     * The id list object itself is placed in the map under "memberIds", so turning it into request
     * data is left to requestByDef. An empty list is sent as it is, not short-circuited.
     */
    public ResultResponse removeCircleMembers(String circleId, List<String> ids) throws Exception {
        ApiRequest apiRequest = ApiRequests.REMOVE_CIRCLE_MEMBERS();
        Map<String, Object> map = new HashMap<>();
        map.put("circleId", circleId);
        map.put("memberIds", ids);
        ApiResponse<ResultResponse> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, map, new TypeToken<ApiResponse<ResultResponse>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkPostResult(response, apiRequest);
        return response.getData();
    }

    /**
     * The notice text is sent under "content", not under a notice-specific key.
     */
    public ResultResponse changeCircleNotice(String circleId, String newNotice) throws Exception {
        ApiRequest apiRequest = ApiRequests.CHANGE_CIRCLE_NOTICE();
        Map<String, Object> map = new HashMap<>();
        map.put("circleId", circleId);
        map.put("content", newNotice);
        ApiResponse<ResultResponse> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, map, new TypeToken<ApiResponse<ResultResponse>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkPostResult(response, apiRequest);
        return response.getData();
    }

    public ResultResponse dissolveOrExitCircle(String circleId, boolean isDissolve) throws Exception {
        // The flag only selects the request descriptor: true uses DISSOLVE_CIRCLE and false uses
        // EXIT_CIRCLE. The parameter map and the result handling are identical for both.
        ApiRequest apiRequest = isDissolve ? ApiRequests.DISSOLVE_CIRCLE() : ApiRequests.EXIT_CIRCLE();
        Map<String, Object> map = new HashMap<>();
        map.put("circleId", circleId);
        ApiResponse<ResultResponse> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, map, new TypeToken<ApiResponse<ResultResponse>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkPostResult(response, apiRequest);
        return response.getData();
    }

    /**
     * Parameterless fetch of the circle message overview, checked with checkResult rather than
     * checkPostResult.
     */
    public CircleGroupInfo getBookCircleMessages() throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_BOOK_CIRCLE_MESSAGE_LIST();
        ApiResponse<CircleGroupInfo> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, null, new TypeToken<ApiResponse<CircleGroupInfo>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkResult(response, apiRequest);
        return response.getData();
    }

    /**
     * Unlike the other two login methods, this one returns the whole LoginResponse without
     * inspecting resultType. Interpreting the outcome is left to the caller.
     */
    public LoginResponse loginByPhone(String phone, String code, String from) throws Exception {
        ApiRequest apiRequest = ApiRequests.USER_LOGIN_BY_PHONE();
        Map<String, Object> map = new HashMap<>();
        map.put("call_from", from);
        // perfId is added only when UserManager reports one, so its key is absent from the request
        // rather than sent empty. The call_from value and the constant isInstantMessageUser=true
        // are sent on every call.
        if (UserManager.hasPerfId())
            map.put("perfId", UserManager.getPerfId());
        map.put("PhoneNum", phone);
        map.put("Yzm", code);
        map.put("isInstantMessageUser", true);
        ApiResponse<LoginResponse> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, map, new TypeToken<ApiResponse<LoginResponse>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkResult(response, apiRequest);
        return response.getData();
    }

    /**
     * Sends the third-party profile fields, plus the same call_from, optional perfId and
     * isInstantMessageUser values as the other login calls. The resultType in the reply is then
     * turned into a User or an exception.
     */
    public User loginByOther(String username, String nickname, String icon, String unionId, String from) throws Exception {
        ApiRequest apiRequest = ApiRequests.USER_LOGIN_By_OTHER();
        Map<String, Object> map = new HashMap<>();
        map.put("call_from", from);
        if (UserManager.hasPerfId())
            map.put("perfId", UserManager.getPerfId());
        map.put("UserName", username);
        map.put("NickName", nickname);
        map.put("Icon", icon);
        map.put("WxUniqueId", unionId);
        map.put("isInstantMessageUser", true);
        ApiResponse<LoginResponse> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, map, new TypeToken<ApiResponse<LoginResponse>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkResult(response, apiRequest);
        LoginResponse loginResponse = response.getData();
        // resultType 1 is the only path that returns. The expiry value is saved to UserManager
        // before the user is converted, so it is stored by the time the caller gets the User.
        if (loginResponse.getResultType() == 1) {
            UserData tempUsr = loginResponse.getUser();
            if (tempUsr != null) {
                UserManager.saveHaExpireDate(tempUsr.getHaExpireDate());
                com.core.sdk.core.Logger.e(TAG, "login_by_other,expire=" + tempUsr.getHaExpireDate());
                return tempUsr.toUser();
            }
            // With resultType 1 but no user object, execution falls out of the if-chain after this
            // log. It reaches the final throw, so the caller gets "unknown resultType:1".
            com.core.sdk.core.Logger.e(TAG, "login_by_other,tempUsr is null");
        } else if (loginResponse.getResultType() == 2) {
            // resultTypes 2, 3 and 4 each map to their own fixed message, so callers can show a
            // specific text.
            throw new Exception("登录失败");
        } else if (loginResponse.getResultType() == 3) {
            throw new Exception("无效的用户名");
        } else if (loginResponse.getResultType() == 4) {
            throw new Exception("密码错误");
        }
        // Any resultType not matched above, for example 0 or 5, ends here with the number in the
        // message, e.g. "unknown resultType:5".
        throw new Exception("unknown resultType:" + loginResponse.getResultType());
    }

    /**
     * Sends the same call_from, optional perfId and isInstantMessageUser values as the other
     * logins, plus the user name and password. The reply goes through the same resultType decision
     * table as loginByOther, and only the log tags differ.
     */
    public User loginByPassword(String username, String pwd, String from) throws Exception {
        ApiRequest apiRequest = ApiRequests.USER_LOGIN_By_PWD();
        Map<String, Object> map = new HashMap<>();
        map.put("call_from", from);
        if (UserManager.hasPerfId())
            map.put("perfId", UserManager.getPerfId());
        map.put("UserName", username);
        map.put("PassWord", pwd);
        map.put("isInstantMessageUser", true);
        ApiResponse<LoginResponse> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, map, new TypeToken<ApiResponse<LoginResponse>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkResult(response, apiRequest);
        LoginResponse loginResponse = response.getData();
        // resultType 1 with a user saves the expiry value, logs it and returns the converted User.
        // Type 1 without a user, or any other type, ends in an exception below.
        if (loginResponse.getResultType() == 1) {
            UserData tempUser = loginResponse.getUser();
            if (tempUser != null) {
                UserManager.saveHaExpireDate(tempUser.getHaExpireDate());
                com.core.sdk.core.Logger.e(TAG, "login_by_pwd,expire=" + tempUser.getHaExpireDate());
                return tempUser.toUser();
            }
            com.core.sdk.core.Logger.e(TAG, "login_by_pwd,tempUser is null");
        } else if (loginResponse.getResultType() == 2) {
            throw new Exception("登录失败");
        } else if (loginResponse.getResultType() == 3) {
            throw new Exception("无效的用户名");
        } else if (loginResponse.getResultType() == 4) {
            throw new Exception("密码错误");
        }
        throw new Exception("unknown resultType:" + loginResponse.getResultType());
    }

    /**
     * Returns the GoldInfo body after checkPostResult; the code and phone number go under "Code"
     * and "Tel".
     */
    public GoldInfo bindTel(String code, String tel) throws Exception {
        ApiRequest apiRequest = ApiRequests.USER_BIND_TEL();
        Map<String, Object> map = new HashMap<>();
        map.put("Code", code);
        map.put("Tel", tel);
        ApiResponse<GoldInfo> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, map, new TypeToken<ApiResponse<GoldInfo>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkPostResult(response, apiRequest);
        return response.getData();
    }

    /**
     * Reuses the LoginResponse body but returns only its raw resultType, with no mapping to
     * exceptions. The user part is ignored, and the caller must interpret the number itself.
     */
    public int verifyCode(String phone, String code) throws Exception {
        ApiRequest apiRequest = ApiRequests.USER_VERIFY_CODE();
        Map<String, Object> map = new HashMap<>();
        map.put("PhoneNum", phone);
        map.put("Yzm", code);
        ApiResponse<LoginResponse> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, map, new TypeToken<ApiResponse<LoginResponse>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkResult(response, apiRequest);
        LoginResponse loginResponse = response.getData();
        return loginResponse.getResultType();
    }

    /**
     * Uses the same resultType table as the login methods, but with no expiry save and no logging
     * on success.
     */
    public User changePassword(String phone, String code, String pwd) throws Exception {
        ApiRequest apiRequest = ApiRequests.USER_CHANGE_PWD();
        Map<String, Object> map = new HashMap<>();
        map.put("Yzm", code);
        map.put("PhoneNum", phone);
        map.put("PassWord", pwd);
        ApiResponse<LoginResponse> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, map, new TypeToken<ApiResponse<LoginResponse>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkResult(response, apiRequest);
        LoginResponse loginResponse = response.getData();
        if (loginResponse.getResultType() == 1) {
            UserData tempUsr = loginResponse.getUser();
            // A resultType of 1 with a null user skips this return and reaches the final throw,
            // giving "unknown resultType:1".
            if (tempUsr != null)
                return tempUsr.toUser();
        } else if (loginResponse.getResultType() == 2) {
            throw new Exception("登录失败");
        } else if (loginResponse.getResultType() == 3) {
            throw new Exception("无效的用户名");
        } else if (loginResponse.getResultType() == 4) {
            throw new Exception("密码错误");
        }
        throw new Exception("unknown resultType:" + loginResponse.getResultType());
    }

    /**
     * Returns the LoginResponse as is after checkPostResult; resultType is not inspected here.
     */
    public LoginResponse changeBindTel(String code, String oldTel, String newTel) throws Exception {
        ApiRequest apiRequest = ApiRequests.CHANGE_BIND_TEL();
        Map<String, Object> map = new HashMap<>();
        map.put("Yzm", code);
        map.put("OldPhone", oldTel);
        map.put("NewPhone", newTel);
        ApiResponse<LoginResponse> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, map, new TypeToken<ApiResponse<LoginResponse>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkPostResult(response, apiRequest);
        return response.getData();
    }

    /**
     * The code is sent under the lowercase key "code", and the InviteReward body is returned
     * unchanged.
     */
    public InviteReward bindMaster(String code) throws Exception {
        ApiRequest apiRequest = ApiRequests.BIND_MASTER();
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        ApiResponse<InviteReward> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, map, new TypeToken<ApiResponse<InviteReward>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkResult(response, apiRequest);
        return response.getData();
    }

    /**
     * Besides returning the ReadStats body, stamps it with a date taken from the response envelope
     * rather than from the data part.
     */
    public ReadStats loadUserInfo() throws Exception {
        ApiRequest apiRequest = ApiRequests.LOAD_USERINFO();
        ApiResponse<ReadStats> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, null, new TypeToken<ApiResponse<ReadStats>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkResult(response, apiRequest);
        ReadStats stats = response.getData();
        // Keeps characters 0 to 9 of the envelope's T value; for example, "0123456789XYZ" becomes
        // "0123456789". A T shorter than ten characters throws StringIndexOutOfBoundsException,
        // and a null T throws NullPointerException, after checkResult has already passed.
        String serverDate = response.getT().substring(0, 10);
        stats.setServerDate(serverDate);
        return stats;
    }

    /**
     * 根据code获取用户信息
     */
    public UserResponse getUserInfoByCode(String code) throws Exception {
        // Sends only the code under "code" and returns the UserResponse body after checkResult.
        ApiRequest apiRequest = ApiRequests.GET_USER_INFO_BY_CODE();
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        ApiResponse<UserResponse> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, map, new TypeToken<ApiResponse<UserResponse>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkResult(response, apiRequest);
        return response.getData();
    }

    /**
     * Returns the whole WelfareInfo body, while loadWelfareNew reduces its response to an item
     * list.
     */
    public WelfareInfo loadWelfare() throws Exception {
        ApiRequest apiRequest = ApiRequests.LOAD_WELFARE();
        ApiResponse<WelfareInfo> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, null, new TypeToken<ApiResponse<WelfareInfo>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkResult(response, apiRequest);
        return response.getData();
    }

    /**
     * Parameterless sign request whose GoldInfo reply is validated with checkPostResult.
     */
    public GoldInfo userSign() throws Exception {
        ApiRequest apiRequest = ApiRequests.USER_SIGN();
        ApiResponse<GoldInfo> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, null, new TypeToken<ApiResponse<GoldInfo>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkPostResult(response, apiRequest);
        return response.getData();
    }

    /**
     * Parameterless read of the reading configuration, returned as the GoldConfig body.
     */
    public GoldConfig loadReadConfig() throws Exception {
        ApiRequest apiRequest = ApiRequests.LOAD_READ_CONFIG();
        ApiResponse<GoldConfig> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, null, new TypeToken<ApiResponse<GoldConfig>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkResult(response, apiRequest);
        return response.getData();
    }

    /**
     * Sends the count, gold amount and date string as given under "Number", "Gold" and "ReadDate".
     * Nothing is returned, so success is signalled only by the absence of an exception.
     */
    public void uploadReadTime(int number, int gold, String date) throws Exception {
        ApiRequest apiRequest = ApiRequests.UPLOAD_READ_TIME();
        Map<String, Object> map = new HashMap<>();
        map.put("Number", number);
        map.put("Gold", gold);
        map.put("ReadDate", date);
        // The Void type argument reflects that no data field is read from this reply.
        ApiResponse<Void> response = null;
        try {
            // Failures from requestByDef are rethrown, and the response is passed to checkResult,
            // so a rejected or failed upload reaches the caller as an exception.
            response = (ApiResponse) requestByDef(apiRequest, map, new TypeToken<ApiResponse<Void>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkResult(response, apiRequest);
    }

    /**
     * Parameterless share-reward call that returns the GoldInfo body after checkResult.
     */
    public GoldInfo shareReward() throws Exception {
        ApiRequest apiRequest = ApiRequests.SHARE_REWARD();
        ApiResponse<GoldInfo> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, null, new TypeToken<ApiResponse<GoldInfo>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkResult(response, apiRequest);
        return response.getData();
    }

    /**
     * Reads only the isClose flag from the WalletInfo body and returns it as the result.
     */
    public boolean isSpecificAdClosed() throws Exception {
        ApiRequest apiRequest = ApiRequests.SPECIFIC_AD_TOGGLE();
        ApiResponse<WalletInfo> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, null, new TypeToken<ApiResponse<WalletInfo>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkResult(response, apiRequest);
        return response.getData().isClose();
    }

    /**
     * Reads only the token field from the WalletInfo body; the other WalletInfo fields are
     * ignored.
     */
    public String getDownloadToken() throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_TOKEN_FOR_DOWNLOAD_FILE();
        ApiResponse<WalletInfo> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, null, new TypeToken<ApiResponse<WalletInfo>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkResult(response, apiRequest);
        return response.getData().getToken();
    }

    /**
     * The int source is sent under "BookSource", and only the gold value of the reply is returned.
     */
    public int openBoxReward(int bookSource) throws Exception {
        ApiRequest apiRequest = ApiRequests.OPEN_BOX_REWARD();
        Map<String, Object> map = new HashMap<>();
        map.put("BookSource", bookSource);
        ApiResponse<WalletInfo> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, map, new TypeToken<ApiResponse<WalletInfo>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkResult(response, apiRequest);
        return response.getData().getGold();
    }

    /**
     * Parameterless read of the cycle box reward configuration, returned unchanged.
     */
    public OpenLimitConfig getCycleBoxRewardConf() throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_CYCLE_BOX_REWARD_CONF();
        ApiResponse<OpenLimitConfig> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, null, new TypeToken<ApiResponse<OpenLimitConfig>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkResult(response, apiRequest);
        return response.getData();
    }

    /**
     * Parameterless read of the server-side AppConfig, returned as the whole body.
     */
    public AppConfig getGlobalServerConfig() throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_GLOBAL_SERVER_CONFIG();
        ApiResponse<AppConfig> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, null, new TypeToken<ApiResponse<AppConfig>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkResult(response, apiRequest);
        return response.getData();
    }

    public ApkRemarkParam loadPromotionBook() throws Exception {
        ApiRequest apiRequest = ApiRequests.LOAD_PROMOTION_BOOK();
        ApiResponse<ApkRemarkParam> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, null, new TypeToken<ApiResponse<ApkRemarkParam>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkResult(response, apiRequest);
        // If checkResult returns normally for a null response, this branch gives null instead of
        // calling getData on it. Otherwise the caller gets whatever getData returns.
        if (response != null) {
            return response.getData();
        }
        return null;
    }

    /**
     * 上报全量设备信息.
     *
     * @return 上报成功返回true.
     */
    public boolean uploadFullDeviceInfo() throws Exception {
        ApiRequest apiRequest = ApiRequests.UPLOAD_FULL_DEVICE_INFO();
        // No initializer is needed here: the try block either assigns the response or rethrows, so
        // the variable is definitely assigned when checkResult runs.
        ApiResponse<Void> response;
        try {
            response = (ApiResponse) requestByDef(apiRequest, null, new TypeToken<ApiResponse<Void>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(response, apiRequest);
        // Reached only when no exception was thrown, so the method never returns false. Every
        // failure reaches the caller as an exception.
        return true;
    }

    /**
     * Sends the given position string under "adPosition" and returns the AdPositionRequest body.
     */
    public AdPositionRequest getZhiKeAdvConf(String adPosition) throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_ZHI_KE_ADV_CONF();
        Map<String, Object> map = new HashMap<>();
        map.put("adPosition", adPosition);
        ApiResponse<AdPositionRequest> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, map, new TypeToken<ApiResponse<AdPositionRequest>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkResult(response, apiRequest);
        return response.getData();
    }

    /**
     * Sends the video source and order id, then reads one flag out of an untyped map body.
     */
    public boolean getSigMobAdCall(int videoSource, String orderId) throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_SIG_MOB_ADCALL();
        Map<String, Object> map = new HashMap<>();
        map.put("VideoSource", videoSource);
        map.put("OrderId", orderId);
        ApiResponse<Map<String, Object>> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, map, new TypeToken<ApiResponse<Map<String, Object>>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkResult(response, apiRequest);
        Map<String, Object> data = response.getData();
        // With Map<String, Object> as the target type, Gson turns a JSON boolean into a Boolean.
        // Other JSON types become other classes, for example a string becomes a String.
        Object obj = data.get("isvalid");
        boolean isvalid = false;
        // Only a real Boolean value counts. A missing key, a null, or the string "true" all leave
        // isvalid false.
        if (obj instanceof Boolean)
            isvalid = (boolean) obj;
        return isvalid;
    }

    /**
     * The user id is passed in explicitly by the caller and sent under "userId", not read from
     * UserManager here.
     */
    public SignDetails getSignWelfareDetails(String userId) throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_SIGN_WELFARE_DETAILS();
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        ApiResponse<SignDetails> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, map, new TypeToken<ApiResponse<SignDetails>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkResult(response, apiRequest);
        return response.getData();
    }

    /**
     * Sends the user id and date, and reads the gold amount out of a string-to-Integer map body.
     */
    public Integer signWelfare(String userId, String date) throws Exception {
        ApiRequest apiRequest = ApiRequests.SIGN_WELFARE();
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("signinDate", date);
        ApiResponse<HashMap<String, Integer>> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, map, new TypeToken<ApiResponse<HashMap<String, Integer>>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        // Code 1001 is tested before checkResult so that it gets its own fixed message. If this
        // test came after checkResult, it would run only for responses that checkResult lets
        // through.
        if (response.getCode() == 1001)
            throw new Exception("签到失败");
        this.checkResult(response, apiRequest);
        // Returns the Integer stored under "gold". If the key is absent this is null, which the
        // Integer return type passes on; a caller unboxing it to int would get a
        // NullPointerException.
        return response.getData().get("gold");
    }

    /**
     * Sends the user id under "userId" and returns the SignCard body after checkResult.
     */
    public SignCard getSignWelfareCard(String userId) throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_SIGN_WELFARE_CARD();
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        ApiResponse<SignCard> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, map, new TypeToken<ApiResponse<SignCard>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkResult(response, apiRequest);
        return response.getData();
    }

    /**
     * Same request shape as getSignWelfareCard, returning the SignReward body instead.
     */
    public SignReward getSignWelfareRewardBox(String userId) throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_SIGN_WELFARE_REWARD_BOX();
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        ApiResponse<SignReward> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, map, new TypeToken<ApiResponse<SignReward>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkResult(response, apiRequest);
        return response.getData();
    }


    /**
     * Sends point.getValue() under "BannerPosition". A null point throws NullPointerException
     * while the map is being built, before any request is made.
     */
    public BannerConfig loadGlobalBanner(EntryPoint point) throws Exception {
        ApiRequest apiRequest = ApiRequests.LOAD_GLOBAL_BANNER();
        Map<String, Object> map = new HashMap<>();
        map.put("BannerPosition", point.getValue());
        ApiResponse<BannerConfig> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, map, new TypeToken<ApiResponse<BannerConfig>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkResult(response, apiRequest);
        return response.getData();
    }

    /**
     * Parameterless request whose VipRemindConfig body is returned after checkResult.
     */
    public VipRemindConfig remindVip() throws Exception {
        ApiRequest apiRequest = ApiRequests.VIP_RE_MIND();
        ApiResponse<VipRemindConfig> response = null;
        try {
            response = (ApiResponse) requestByDef(apiRequest, null, new TypeToken<ApiResponse<VipRemindConfig>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        this.checkResult(response, apiRequest);
        return response.getData();
    }

    /**
     * Both branches send the same descriptor and the same two parameters. isWeChat only decides
     * how the reply's data is read and whether the extra pay-result check runs.
     */
    public Map<String, String> newSubscribe(String productId, String orderType, boolean isWeChat) throws Exception {
        ApiRequest apiRequest = ApiRequests.NEW_SUBSCRIBE();
        Map<String, Object> map = new HashMap<>();
        map.put("productId", productId);
        map.put("OrderType", orderType);
        try {
            if (isWeChat) {
                // In this branch the data field is a JSON string, and it is parsed a second time
                // below into a PayResult.
                ApiResponse<String> response = (ApiResponse) requestByDef(apiRequest, map, new TypeToken<ApiResponse<String>>() {
                }.getType());
                this.checkResult(response, apiRequest);
                String json = response.getData();
                PayResult payResult = GsonUtil.getGson()
                        .fromJson(json, new TypeToken<PayResult>() {
                        }.getType());
                // The pay result is validated before its response map is returned, so the caller
                // only gets a map that passed checkPayResult.
                checkPayResult(payResult);
                return payResult.getResponseData();
            }
            // The other branch deserializes data directly as a string map and applies no check
            // beyond checkResult.
            ApiResponse<Map<String, String>> response = (ApiResponse) requestByDef(apiRequest, map, new TypeToken<ApiResponse<Map<String, String>>>() {
            }.getType());
            this.checkResult(response, apiRequest);
            return response.getData();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Passes only when the result code equals "SUCCESS" ignoring case and responseData holds a
     * redirectUrl that StringUtil.isNotEmpty accepts. For example, "success" with redirectUrl "x"
     * passes, while "SUCCESS" with no redirectUrl key fails.
     */
    private void checkPayResult(PayResult result) throws Exception {
        boolean checkPass = false;
        // Calling equalsIgnoreCase on the constant means a null result code simply fails the test
        // instead of throwing.
        if ("SUCCESS".equalsIgnoreCase(result.getResultCode())) {
            Map<String, String> data = result.getResponseData();
            if (data != null) {
                String r = data.get("redirectUrl");
                if (StringUtil.isNotEmpty(r)) {
                    checkPass = true;
                }
            }
        }

        // Every failing case, whether a wrong code, missing data or an empty URL, ends at this one
        // throw with the same message.
        if (!checkPass) {
            throw new Exception("now pay result is not available");
        }
    }
}
