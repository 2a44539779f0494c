/*
 * Wraps the app's server endpoints as blocking methods. Each builds a parameter map, sends one
 * request through helpers inherited from ApiClient, and turns the reply into a model, a flag or an
 * exception. Two styles coexist. URL-based calls fetch the body as a String, parse it with Gson
 * into ApiResult and require status "1". Descriptor-based calls pass an ApiRequest from
 * ApiRequests to requestByDef with a TypeToken type, then call checkResult before reading getData.
 * Errors are mostly raised as ApiException2, tagged with the endpoint's last path segment. One
 * shared instance comes from getInstance.
 */
package app.api;

import ad.model.AdConfig;
import ad.model.AdConfig2;
import ad.model.RankAdData;
import ad.model.UploadPage;

import analytics.AuthToken;
import analytics.EmptyModel;
import analytics.OrderResult;
import analytics.PurchaseRecord;

import android.graphics.Bitmap;

import app.response.ActivityListResult;
import app.response.ConfigResult;
import app.response.FontListResult;
import app.response.IrcInfo;
import app.response.MessageListResult;
import app.response.MonthPreference;
import app.response.ResponseHandler;
import app.response.ScreenListResult;
import app.response.UrlResult;

import app.device.DeviceInfo;

import exception.ApiException2;
import exception.ValidCodeException;

import pay.DiscountInfo;
import pay.PayConfig;
import app.pay.ReceiveReward;

import app.stat.PageKey;
import app.stat.RecordBatch;
import app.stat.StatBase;
import app.stat.StatRecord;
import app.stat.StatResult;

import com.google.gson.reflect.TypeToken;
import com.core.sdk.core.Logger;
import com.pelverix.base.SupperApplication;
import com.pelverix.im.domain.IMUser;
import com.pelverix.model.ApiRequest;
import com.pelverix.model.ApiRequests;
import com.pelverix.model.ApiResponse;
import app.stat.ApiResult;
import com.pelverix.model.ApprenticeInviteInfo;
import com.pelverix.model.AppTask;
import com.pelverix.model.AuthorBooks;
import com.pelverix.model.Apprentice;
import com.pelverix.model.BalanceRecordPage;
import com.pelverix.model.BannerList;
import com.pelverix.model.DividerItem2;
import com.pelverix.model.BeanCouponInfo;
import com.pelverix.model.Book;
import com.pelverix.model.BookDigest;
import com.pelverix.model.BookListPage;
import com.pelverix.model.BookListResult2;
import com.pelverix.model.BookTagsResult;
import com.pelverix.model.BuyInfo;
import com.pelverix.model.CoinBalance;
import com.pelverix.model.CommunityPost;
import com.pelverix.model.CommunityTop;
import com.pelverix.model.CopywritingList;
import com.pelverix.model.CouponRecord;
import com.pelverix.model.Activity2;
import com.pelverix.model.DiscussDetail;
import com.pelverix.model.DiscussListResult;
import com.pelverix.model.ExchangeStatus;
import com.pelverix.model.FavoriteCategory;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.HomeCardList;
import com.pelverix.model.HomeItem;
import com.pelverix.model.HotWord;
import com.pelverix.model.HotWordList;
import com.pelverix.model.LandImage;
import com.pelverix.model.Message2;
import com.pelverix.model.BookCountInfo;
import com.pelverix.model.NoteProgress;
import com.pelverix.model.OperateAd;
import com.pelverix.model.PrizeInfo;
import com.pelverix.model.ReadProgress2;
import com.pelverix.model.ReadTime;
import com.pelverix.model.RecBooks;
import com.pelverix.model.ResultWrapper2;
import com.pelverix.model.RewardInfo;
import com.pelverix.model.ScreenItem;
import com.pelverix.model.SearchBookPage;
import com.pelverix.model.SearchFilter;
import com.pelverix.model.SignInfo;
import com.pelverix.model.TaskList;
import com.pelverix.model.TransListResult;
import com.pelverix.model.User;
import com.pelverix.model.UserBasicInfo;
import com.pelverix.model.UserExperience;
import com.pelverix.model.UserList;
import com.pelverix.model.UserListPage;
import com.pelverix.model.UserProfile;
import com.pelverix.model.VipProduct;
import com.pelverix.model.Welfare;
import com.pelverix.model.WelfareList;

import com.pelverix.util.CollectionUtils;
import com.pelverix.util.PickGoldConfig;
import com.pelverix.util.SignUtil;
import com.pelverix.util.UserManager;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kit.GsonUtil;
import kit.Md5Util;
import kit.PhoneUtil;
import kit.StringUtil;
import kit.UrlParams;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Declares no instance fields, so each call builds its own parameter map and carries nothing over
 * to the next call in this class. Anything kept between calls lives in the inherited ApiClient
 * helpers or in global managers such as UserManager.
 */
public class ReaderApi extends ApiClient {

    /**
     * Passes Bitmap.class as the target type, so requestGet is asked to hand back a decoded image
     * instead of text. The path is appended to getMainBaseUrl directly rather than built with
     * getMainUrl as most calls below are.
     */
    public Bitmap getValidCodeImage() throws Exception {
        String url = getMainBaseUrl() + "/JpegImage.aspx";
        return requestGet(url, Bitmap.class);
    }



    public boolean register(String userName, String userPwd, String userEmail, String userNick, String verify) throws Exception {
        // Form fields are sent as a String map through requestPost. The key strings are part of
        // what goes on the wire, so username, password, nickname, email and the verification text
        // under yzm must keep these exact spellings.
        Map<String, String> params = new HashMap<>();
        params.put("username", userName);
        params.put("password", userPwd);
        params.put("nickname", userNick);
        params.put("email", userEmail);
        params.put("yzm", verify);

        String url = getMainBaseUrl() + "/CN/RegisterForAjax.aspx";
        String resultStr = requestPost(url, params, String.class);
        // The reply is plain text and the checks run in this order. Any-case "success" returns
        // true. Text that starts with "error" after lowercasing throws with the raw text. The
        // exact text "yzm error" throws ValidCodeException so callers can tell a wrong code apart.
        // For example " Error: taken " trims to "error: taken" and throws with the untrimmed
        // string, while "yzm error" does not start with "error" and so reaches the third check.
        if (resultStr != null && resultStr.trim().equalsIgnoreCase("success")) return true;
        if (resultStr != null && StringUtil.toLowerCase(resultStr.trim()).startsWith("error"))
            throw new Exception(resultStr);
        if (resultStr != null && resultStr.trim().equalsIgnoreCase("yzm error"))
            throw new ValidCodeException("验证码输入错误，请重新输入!");
        // Any other non-blank reply becomes the exception message after trimming, so server
        // wording reaches the caller unchanged.
        if (resultStr != null && resultStr.trim().length() > 0)
            throw new Exception(resultStr.trim());
        // Reached only for a null or all-whitespace reply, which gets a fixed busy-server message
        // instead of empty text.
        throw new Exception("服务器繁忙，请稍后再试!");
    }

    /**
     * 把未同步至云端的阅读数据同步至服务端
     */
    public boolean syncCloudBooks(List<ReadProgress2> data) throws Exception {
        // The whole progress list is serialized by Gson into one JSON string under BookData, so
        // the request carries it as a single string parameter rather than as nested fields. AppId
        // is a fixed constant.
        ApiRequest apiRequest= ApiRequests.SYNC_CLOUD_BOOKS();
        Map<String, Object> params = new HashMap<>();
        params.put("BookData", GsonUtil.getGson().toJson(data));
        params.put("AppId", "YOUR_APP_ID");

        ApiResponse apiResponse=null;
        try {
            // A raw ApiResponse type is requested because no data is read from the reply. The
            // catch rethrows the original exception unchanged.
            apiResponse = requestByDef(apiRequest,params,new TypeToken<ApiResponse>(){}.getType());
        }catch (Exception e){
            throw e;
        }
        checkResult(apiResponse,apiRequest);
        // Returns true once checkResult returns normally. Every failure leaves by an exception, so
        // this method never returns false.
        return true;
    }

    public boolean sendValidCode(String idfa, String number) throws Exception {
        String url = getMainUrl("SendValidCode");
        // nowTime from RequestSigner enters only the signature string below. Unlike the other
        // signed fields, it is not added to params.
        String nowTime = RequestSigner.getRequestTime();
        String password = "YOUR_PASS_ID";
        // idVersion joins a package-style id and the device version with "|". It is both signed
        // and sent as idAndVer.
        String idVersion = "com.example.app|" + DeviceInfo.getInstance().getVersion();
        String appID = "YOUR_APP_ID";
        // deviceID holds the same value as idfa, so that value appears twice in the signed string
        // and twice in params, under deviceID and idfa.
        String deviceID = idfa;
        String deviceType = "Android";
        String channel = SupperApplication.getChannel();

        // 请求签名
        String md5Str = String.format("%s_%s_%s_%s_%s_%s_%s_%s_%s", number, password, idVersion, idfa, deviceType, appID, channel, deviceID, nowTime);
        // The MD5 input is nine fields joined by underscores in a fixed order: number, password,
        // idVersion, idfa, deviceType, appID, channel, deviceID, nowTime. Changing the order or
        // any field changes the sign, so it must stay in step with the values sent. With
        // placeholders the input has the shape N_P_V_D_Android_A_C_D_T.
        String sign = Md5Util.toMd5(md5Str);

        Map<String, Object> statParams = new HashMap<>();
        statParams.put("phone_num", PhoneUtil.getAnonymousPhoneNum(number));

        // Parameters go out as a GET query. passID carries the same constant that was signed as
        // password, and sign carries the MD5 result.
        Map<String, String> params = new HashMap<>();
        params.put("tel", number);
        params.put("passID", password);
        params.put("idAndVer", idVersion);
        params.put("deviceID", idfa);
        params.put("deviceType", deviceType);
        params.put("appID", appID);
        params.put("channelID", channel);
        params.put("idfa", idfa);
        params.put("sign", sign);
        // httpString only labels errors and is the text after the last slash. A URL ending in
        // /SendValidCode gives SendValidCode, and a URL with no slash gives the whole string,
        // because lastIndexOf returns -1 and substring starts at 0.
        String httpString = url.substring(url.lastIndexOf("/") + 1);
        String respStr = null;
        try {
            // Transport failures are wrapped in ApiException2 with the endpoint label, keeping the
            // original exception as the cause.
            respStr = requestGet(url, params, String.class);
        }catch (Exception e){
            throw new ApiException2(httpString, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ApiException2(httpString, "respStr is empty");
        }
        // The body is parsed as an ApiResult holding a String-to-String map. A Gson failure is
        // swallowed and leaves resultJson null, which the next check reports as a conversion
        // error.
        Type type = new TypeToken<ApiResult<HashMap<String, String>>>() {
        }.getType();
        ApiResult<HashMap<String, String>>  resultJson=null;
        try {
            resultJson= GsonUtil.getGson().fromJson(respStr, type);
        }catch (Exception e){
        }
        if(resultJson==null){
            throw new ApiException2(httpString, "data convert exception");
        }
        HashMap<String, String> data= resultJson.getReturnJSON();
        // A missing or empty returnJSON map counts as failure. This method never reads the
        // ApiResult status field, so the map's contents decide the outcome.
        if(data==null || data.size()==0){
            throw new ApiException2(httpString, "data empty");
        }
        String msg= data.get("msg");
        // Success means the map's msg entry trims to "success" in any case. Otherwise msg itself,
        // possibly null, becomes the error text.
        if(msg==null || !msg.trim().equalsIgnoreCase("success")){
            throw new ApiException2(httpString, msg);
        }
        return true;
    }

    public  boolean sendVerifyCode(String number) throws Exception {
        // Unlike sendValidCode, this path uses an ApiRequest descriptor. Its URL is read only to
        // build the error label.
        ApiRequest apiRequest= ApiRequests.GET_VERIFY_CODE_POST();
        String url = apiRequest.getUrl();
        String httpString = url.substring(url.lastIndexOf("/") + 1);
        Map<String, Object> params = new HashMap<>();
        params.put("tel", number);

        ApiResponse<ResultWrapper2> apiResponse = null;
        try {
            // A request failure is wrapped with the endpoint label, whereas most descriptor-based
            // methods below rethrow the raw exception.
            apiResponse = requestByDef(apiRequest, params, new TypeToken<ApiResponse<ResultWrapper2>>() {
            }.getType());
        }catch (Exception e){
            throw new ApiException2(httpString, e);
        }
        if(apiResponse==null){
            throw new ApiException2(httpString, "data convert exception");
        }
        // The data check runs before the status check. A non-200 reply without data therefore
        // gives the generic send-failed message rather than the status code.
        int apiResultCode= apiResponse.getStatus();
        ResultWrapper2 res= apiResponse.getData();
        if(res==null){
            throw new Exception("验证码发送失败，稍后再试");
        }else{
            if (apiResultCode == 200) {
                // resultType decides the outcome: 0 returns true, and 1 to 4 each throw their own
                // fixed message. Any other value, for example 7, throws with the number appended.
                // A status other than 200 with data present throws with that status appended, for
                // example 500.
                int isSuccess= res.getResultType();
                if(isSuccess==0){
                    return true;
                }else if(isSuccess==1){
                    throw new Exception("非法的电话号码");
                }else if(isSuccess==2){
                    throw new Exception("超出发送次数上限");
                }else if(isSuccess==3){
                    throw new Exception("未超过发送时间间隔");
                }else if(isSuccess==4){
                    throw new Exception("验证码发送失败");
                }else{
                    throw new Exception("获取验证码失败，错误码：" + isSuccess);
                }
            }else{
                throw new Exception("获取验证码失败，错误码：" + apiResultCode);
            }
        }
    }

    public boolean registerByPhone(String number, String password, String verify) throws Exception {
        // Posts tel, password and the code as yzm and reads a plain-text reply, the same way
        // register does.
        String url = getMainUrl("RegisterByTel");
        Map<String, String> params = new HashMap<>();
        params.put("tel", number);
        params.put("password", password);
        params.put("yzm", verify);
        Map<String, Object> statParams = new HashMap<>();
        statParams.put("phone_num", PhoneUtil.getAnonymousPhoneNum(number));
        String httpString = url.substring(url.lastIndexOf("/") + 1);
        String resultStr = null;
        try {
            resultStr=requestPost(url, params, String.class);
        }catch (Exception e){
            throw new ApiException2(httpString, e);
        }
        if (resultStr != null && resultStr.trim().equalsIgnoreCase("success")) return true;
        // The already-registered check trims, strips spaces and lowercases first, so "Tel Exists"
        // and "telexists" both match. Any reply that matches none of the checks, including null,
        // ends in ApiException2 carrying "err =" and the raw text.
        if (resultStr != null && StringUtil.toLowerCase(resultStr.trim().replace(" ", "")).startsWith("telexists")) {
            throw new Exception("该手机已注册");
        }
        if (resultStr != null && resultStr.trim().equalsIgnoreCase("yzm error"))
            throw new ValidCodeException("验证码输入错误，请重新获取!");
        throw new ApiException2(httpString, "err ="+resultStr);
    }

    public Map<String, Integer> reportTaskSuccess(String userId, String source) throws Exception {
        // Posts the completed task's user and source, then returns the server's String-to-Integer
        // map from returnJSON.
        String url = getApiUrl("/User/TaskSuccess");
        Map<String, String> params = new HashMap<>();
        params.put("userID",userId);
        params.put("Source",source);

        String httpString = url.substring(url.lastIndexOf("/") + 1);
        String respStr = null;
        try {
            respStr = (String) requestPost(url, params, String.class);
        }catch (Exception e){
            throw new ApiException2(httpString, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ApiException2(httpString, "respStr is empty");
        }

        // Parse failures are swallowed so that a null result is reported uniformly as a conversion
        // error.
        ApiResult<Map<String, Integer>>  resultJson=null;
        try {
            resultJson= GsonUtil.getGson().fromJson(respStr, new TypeToken<ApiResult<Map<String, Integer>>>() {}.getType());
        }catch (Exception e){
        }
        if(resultJson==null){
            throw new ApiException2(httpString, "data convert exception");
        }
        // The status is normalized with StringUtil.replaceTrim_R_N and compared as text with "1".
        // Any other value throws ApiException2 carrying the server message.
        if (!"1".equals(StringUtil.replaceTrim_R_N(resultJson.getStatus()))) {
            throw new ApiException2(httpString,resultJson.getMessage());
        }
        return resultJson.getReturnJSON();
    }

    /**
     * Declares no checked exceptions and swallows request failures, leaving resultJson as the
     * empty string. Bodies that fail isValidJsonStr and Gson failures both return null, and no
     * status is checked, so callers cannot tell "no users" from an error.
     */
    public List<User> getUsersByIdfa() {
        String url = getMainUrl("getUsersByIdfa");
        Map<String, String> params = new HashMap<>();
        // The device id comes from DeviceInfo's cached value, not from a caller argument.
        params.put("idfa", DeviceInfo.getCachedDeviceId());
        String resultJson = "";
        try {
            resultJson = requestPost(url, params, String.class);
        } catch (Exception e) {
        }
        if (!StringUtil.isValidJsonStr(resultJson)) return null;
        ApiResult<List<User>> resultJsonEntity;
        Type type = new TypeToken<ApiResult<List<User>>>() {
        }.getType();
        try {
            resultJsonEntity = GsonUtil.getGson().fromJson(resultJson, type);
        } catch (Exception e) {
            resultJsonEntity = null;
        }
        return resultJsonEntity == null ? null : resultJsonEntity.getReturnJSON();
    }

    public PickGoldConfig getPickGoldConfig() throws Exception {
        String url = getMainUrl("GetPickGoldNumConfig");
        // Posts with null params. A null body, a blank body, or a body that is exactly "0" after
        // trimming throws a fixed message.
        String resultJson = requestPost(url, null, String.class);
        if (resultJson == null || resultJson.trim().length() == 0 || resultJson.trim().equalsIgnoreCase("0"))
            throw new Exception("获取捡金币参数失败");
        ApiResult<PickGoldConfig> resultJsonEntity;
        Type type = new TypeToken<ApiResult<PickGoldConfig>>() {
        }.getType();
        try {
            // A parse failure returns null instead of throwing. The method can therefore throw for
            // a bad body yet return null for an unparsable one, and it never checks the status.
            resultJsonEntity = GsonUtil.getGson().fromJson(resultJson, type);
        } catch (Exception e) {
            resultJsonEntity = null;
        }
        return resultJsonEntity == null ? null : resultJsonEntity.getReturnJSON();
    }


    public List<AppTask> getAdApps() throws Exception {
        // Uses a fixed external address instead of the base URL helpers.
        String url = "http://ads.example/android/YOUR_APP_KEY/YOUR_APP_SECRET";
        String respStr = "";
        try {
            // Transport errors are swallowed and the body stays empty, so the isValidJsonStr check
            // below is the only gate before parsing.
            respStr = requestGet(url, null, String.class);
        } catch (Exception e) {
        }
        if (!StringUtil.isValidJsonStr(respStr)) throw new Exception("数据格式异常!");
        TaskList res = null;
        // The body is parsed directly as TaskList, with no ApiResult wrapper, and its items are
        // returned. A null parse result throws a fixed lookup-failed message.
        Type type = new TypeToken<TaskList>() {
        }.getType();
        try {
            res = GsonUtil.getGson().fromJson(respStr, type);
        } catch (Exception e) {
        }
        if (res == null) throw new Exception("获取应用信息失败");
        return res.getItems();
    }

    public String clickAd(int appId, String idfa, String userId) throws Exception {
        // Starts from getCommonParams and adds the click details. uuid and idfa2 both carry the
        // cached device id, while idfa is the caller's value. appId is sent as a decimal string,
        // for example 42 as "42".
        Map<String, String> params= getCommonParams();
        params.put("userId", userId);
        params.put("appid", String.valueOf(appId));
        params.put("uuid", DeviceInfo.getCachedDeviceId());
        params.put("idfa", idfa);
        params.put("idfa2", DeviceInfo.getCachedDeviceId());
        params.put("osversion", DeviceInfo.getInstance().getVersion());
        String adClickUrl = "http://ads.example/click/YOUR_APP_KEY/YOUR_APP_SECRET";
        // Returns the raw reply text. Any failure is replaced by a fixed server-error message, so
        // the original cause does not reach the caller.
        try {
            return requestGet(adClickUrl, params, String.class);
        } catch (Exception e) {
            throw new Exception("服务器错误,请稍候再试!");
        }
    }


    /**
     * 获取搜索联想词列表
     */
    public SearchFilter searchLenovo(String keyword) throws Exception {

        // Shows the descriptor-based flow used throughout: build params, then call requestByDef
        // with a TypeToken so Gson keeps the generic SearchFilter type. checkResult comes next,
        // and getData is returned last.
        ApiRequest apiRequest = ApiRequests.GET_SEARCH_LENOVO();

        Map<String, Object> params = new HashMap<>();
        params.put("keyword", keyword);

        ApiResponse<SearchFilter> apiResponse = null;
        try {
            apiResponse = requestByDef(apiRequest, params, new TypeToken<ApiResponse<SearchFilter>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResponse, apiRequest);
        // getData is returned without a null check of its own, so a reply that passes checkResult
        // but carries no data yields null.
        return apiResponse.getData();
    }

    /**
     * 更换头像，个人信息
     *
     * @param UserGenderString 用户性别
     * @param introduce        个人介绍
     */
    public boolean updateUserDetail(String userId,String userNick, String UserGenderString, String introduce, File userIcon) throws Exception {
        // Text fields are sent together with the optional avatar through uploadFiles. The avatar
        // goes under the part name userIconFile.
        String url=getMainUrl("/Api/User/UpdateUserDetail");
        Map<String, String>params=new HashMap<>();
        params.put("userId", userId);
        params.put("NickName", userNick);
        params.put("Gender", UserGenderString);
        params.put("Intro", introduce);

        Map<String, File> files = null;
        // The icon is attached only when non-null and non-empty. File.length() returns 0 for a
        // missing file, so a nonexistent path sends the text fields alone with files left null.
        if (userIcon != null && userIcon.length() > 0) {
            files = new HashMap<>();
            files.put("userIconFile", userIcon);
        }
        String httpString = url.substring(url.lastIndexOf("/") + 1);
        String respStr = null;
        try{
            respStr=uploadFiles(files,url,params,String.class);
        }catch (Exception e){
            throw new ApiException2(httpString, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ApiException2(httpString, "respStr is empty");
        }
        ApiResult<String> resultJson=null;
        try{
            resultJson= GsonUtil.getGson().fromJson(respStr, new TypeToken<ApiResult<String>>() {}.getType());
        }catch (Exception e){
        }
        if(resultJson==null){
            throw new ApiException2(httpString, "data convert exception");
        }
        // The returned String payload is not used. Success is only the normalized status being
        // "1", after which true is returned.
        if (!"1".equals(StringUtil.replaceTrim_R_N(resultJson.getStatus()))) {
            throw new ApiException2(httpString,resultJson.getMessage());
        }
        return true;
    }

    public UserExperience getUserExperience(String userId) throws Exception {
        // Sends a GET with UserId, capital U, on the api base. Returns the parsed UserExperience,
        // which is null if a status-"1" reply has no returnJSON.
        String url = getApiUrl("/User/FindUserExperience");
        Map<String, String> params = new HashMap<>();
        params.put("UserId", userId);
        String httpString = url.substring(url.lastIndexOf("/") + 1);
        String respStr = null;
        try {
            respStr=requestGet(url, params, String.class);
        }catch (Exception e){
            throw new ApiException2(httpString, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ApiException2(httpString, "respStr is empty");
        }
        ApiResult<UserExperience> resultJson=null;
        try {
            resultJson= GsonUtil.getGson().fromJson(respStr, new TypeToken<ApiResult<UserExperience>>() {}.getType());
        }catch (Exception e){
        }
        if(resultJson==null){
            throw new ApiException2(httpString, "data convert exception");
        }
        if (!"1".equals(StringUtil.replaceTrim_R_N(resultJson.getStatus()))) {
            throw new ApiException2(httpString,resultJson.getMessage());
        }
        return resultJson.getReturnJSON();
    }

    public List<FavoriteCategory> getUserFavoriteCategories(String userId) throws Exception {
        // Follows the same GET, parse and status flow as getUserExperience, returning the favorite
        // category list.
        String url = getApiUrl("/User/FindUserFavoriteCategories");
        Map<String, String> params = new HashMap<>();
        params.put("UserId", userId);
        String httpString = url.substring(url.lastIndexOf("/") + 1);
        String respStr = null;
        try {
            respStr=requestGet(url, params, String.class);
        }catch (Exception e){
            throw new ApiException2(httpString, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ApiException2(httpString, "respStr is empty");
        }

        ApiResult<List<FavoriteCategory>> resultJson=null;
        try {
            resultJson= GsonUtil.getGson().fromJson(respStr, new TypeToken<ApiResult<List<FavoriteCategory>>>() {}.getType());
        }catch (Exception e){
        }
        if(resultJson==null){
            throw new ApiException2(httpString, "data convert exception");
        }
        if (!"1".equals(StringUtil.replaceTrim_R_N(resultJson.getStatus()))) {
            throw new ApiException2(httpString,resultJson.getMessage());
        }
        return resultJson.getReturnJSON();
    }

    public List<ReadTime> getUserReadTimes(String userId) throws Exception {
        // Follows the same flow again, returning read-time entries. The key here is UserId, while
        // getUserDetail below sends userId.
        String url = getApiUrl("/User/FindUserReadTimes");
        Map<String, String> params = new HashMap<>();
        params.put("UserId", userId);
        String httpString = url.substring(url.lastIndexOf("/") + 1);
        String respStr = null;
        try {
            respStr=requestGet(url, params, String.class);
        }catch (Exception e){
            throw new ApiException2(httpString, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ApiException2(httpString, "respStr is empty");
        }
        ApiResult<List<ReadTime>> resultJson=null;
        try {
            resultJson= GsonUtil.getGson().fromJson(respStr, new TypeToken<ApiResult<List<ReadTime>>>() {}.getType());
        }catch (Exception e){
        }
        if(resultJson==null){
            throw new ApiException2(httpString, "data convert exception");
        }
        if (!"1".equals(StringUtil.replaceTrim_R_N(resultJson.getStatus()))) {
            throw new ApiException2(httpString,resultJson.getMessage());
        }
        return resultJson.getReturnJSON();
    }



    /**
     * 发送POST请求并携带cookie
     *
     * @param url 请求地址
     * @param jsonData 数据
     * @param cookie 会话ID
     */
    public boolean postWithSessionCookie( String url,String jsonData,String cookie) throws Exception {
        // The caller's JSON text travels as one form field named param. The session id becomes a
        // Cookie header of the form ASP.NET_SessionId=value, so cookie "abc" sends
        // "ASP.NET_SessionId=abc".
        Map<String, String> params = new HashMap<>();
        params.put("param", jsonData);
        Map<String, String> headerParams=new HashMap<>();
        headerParams.put("Cookie","ASP.NET_SessionId="+cookie);
        String httpString = url.substring(url.lastIndexOf("/") + 1);
        String respStr = null;
        try {
            // Uses the requestPost overload that also takes a header map.
            respStr=requestPost(url,params, String.class,headerParams);
        }catch (Exception e){
            throw new ApiException2(httpString, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ApiException2(httpString, "respStr is empty");
        }
        ApiResult<String> resultJson=null;
        try {
            resultJson= GsonUtil.getGson().fromJson(respStr, new TypeToken<ApiResult<String>>() {}.getType());
        }catch (Exception e){
            // Unlike the other parsers in this class, a Gson failure here prints its stack trace
            // before falling through to the null check.
            e.printStackTrace();
        }
        if(resultJson==null){
            throw new ApiException2(httpString, "data convert exception");
        }
        // Only status "0" counts as failure and throws a plain Exception with the server message.
        // Any other status, such as "2", returns true.
        if (resultJson.getStatus().equals("0")){
            throw new  Exception(resultJson.getMessage());
        }
        return true;
    }


    /**
     * 获取搜索默认提示词
     */
    public BookListResult2 getSearchDefaultWords() throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_SEARCH_DEFAULT_WORDS();
        Map<String, Object> params = new HashMap<>();
        // Sends UserManager's current big tag type as bigTagType, so the result depends on global
        // user state, not only on arguments.
        params.put("bigTagType",UserManager.getBigTagType());

        ApiResponse<BookListResult2> apiResponse = null;
        try {
            apiResponse = requestByDef(apiRequest, params, new TypeToken<ApiResponse<BookListResult2>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResponse, apiRequest);
        return apiResponse.getData();
    }

    /**
     * 获取分类信息
     */
    public UploadPage getCategories() throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_CATEGORY();
        ApiResponse<UploadPage> apiResponse = null;
        try {
            // No parameters are needed, so null is passed as params.
            apiResponse = requestByDef(apiRequest, null, new TypeToken<ApiResponse<UploadPage>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResponse, apiRequest);
        return apiResponse.getData();
    }


    public List<ReadProgress2> getProgressBooksByUserId( String userID, String pageNumber) throws Exception {
        String url=getMainUrl("GetProgressBookByUserID");
        Map<String, String> params=new HashMap<>();
        params.put("userid", userID);
        // The page number travels under the key password. The key strings are what the endpoint
        // receives, so they are kept as written.
        params.put("password", pageNumber);

        String httpString = url.substring(url.lastIndexOf("/") + 1);
        String respStr = null;
        try {
            respStr=requestPost(url, params, String.class);
        }catch (Exception e){
            throw new ApiException2(httpString, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ApiException2(httpString, "respStr is empty");
        }

        ApiResult<List<ReadProgress2>> resultJson=null;
        try {
            resultJson= GsonUtil.getGson().fromJson(respStr, new TypeToken<ApiResult<List<ReadProgress2>>>() {}.getType());
        }catch (Exception e){
        }
        if(resultJson==null){
            throw new ApiException2(httpString, "data convert exception");
        }
        // This family checks only that returnJSON is non-null, never the status field. Any
        // non-null list, empty or not, is returned as is.
        if(resultJson.getReturnJSON()==null){
            throw new ApiException2(httpString, "data empty");
        }
        return resultJson.getReturnJSON();
    }


    public List<ReadProgress2> getProgressBooksByCategory( String userId, String pageNumber, String categoryId, String type) throws Exception {
        String url=getMainUrl("getProgrossBookByCategoryID");
        Map<String,String>params=new HashMap<>();
        params.put("userid",userId);
        // Keys differ from argument names: pageNumber goes under password, type goes under
        // pageNumber, and categoryId goes under categoryID.
        params.put("password",pageNumber);
        params.put("pageNumber",type);
        params.put("categoryID",categoryId);

        String httpString = url.substring(url.lastIndexOf("/") + 1);
        String respStr = null;
        try {
            respStr=requestPost(url, params, String.class);
        }catch (Exception e){
            throw new ApiException2(httpString, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ApiException2(httpString, "respStr is empty");
        }
        ApiResult<List<ReadProgress2>> resultJson=null;
        try {
            resultJson= GsonUtil.getGson().fromJson(respStr, new TypeToken<ApiResult<List<ReadProgress2>>>() {}.getType());
        }catch (Exception e){
        }
        if(resultJson==null){
            throw new ApiException2(httpString, "data convert exception");
        }
        // Same acceptance rule as getProgressBooksByUserId: a non-null list passes whatever the
        // status.
        if(resultJson.getReturnJSON()==null){
            throw new ApiException2(httpString, "data empty");
        }
        return resultJson.getReturnJSON();
    }

    /**
     * 删除进度
     */
    public boolean deleteBookProgress(String userId, String bookId) throws Exception {
        // Removes one book's progress for a user. Only the outcome is reported; the String[]
        // payload is never read.
        String url = getMainUrl("DeleteBookProgressByID");
        Map<String, String> params = new HashMap<>();
        params.put("userID",userId);
        params.put("bookID",bookId);

        String httpString = url.substring(url.lastIndexOf("/") + 1);
        String respStr = null;
        try {
            respStr = requestPost(url, params, String.class);
        } catch (Exception e) {
            throw new ApiException2(httpString, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ApiException2(httpString, "respStr is empty");
        }
        ApiResult<String[]> resultJson = null;
        try {
            resultJson = GsonUtil.getGson().fromJson(respStr, new TypeToken<ApiResult<String[]>>() {
            }.getType());
        } catch (Exception e) {
        }
        if (resultJson == null) {
            throw new ApiException2(httpString, "data convert exception");
        }
        // The status must equal "1" exactly, without the replaceTrim_R_N step used elsewhere. A
        // status with surrounding whitespace fails here.
        if (!resultJson.getStatus().equals("1")) {
            throw new ApiException2(httpString, resultJson.getMessage());
        }
        return true;
    }

    /**
     * 获取进度书籍列表 关键字搜索
     */
    public List<ReadProgress2> searchProgressBooks(String userId, String keywords) throws Exception {
        String url=getMainUrl("GetProgrossBooksByKeyWords");
        Map<String,String>params=new HashMap<>();
        params.put("userID",userId);
        // Keywords are posted as given, alongside userID. Reply handling matches
        // getProgressBooksByUserId.
        params.put("keywords",keywords);

        String httpString = url.substring(url.lastIndexOf("/") + 1);
        String respStr = null;
        try {
            respStr=requestPost(url, params, String.class);
        }catch (Exception e){
            throw new ApiException2(httpString, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ApiException2(httpString, "respStr is empty");
        }
        ApiResult<List<ReadProgress2>> resultJson=null;
        try {
            resultJson= GsonUtil.getGson().fromJson(respStr, new TypeToken<ApiResult<List<ReadProgress2>>>() {}.getType());
        }catch (Exception e){
        }
        if(resultJson==null){
            throw new ApiException2(httpString, "data convert exception");
        }
        if(resultJson.getReturnJSON()==null){
            throw new ApiException2(httpString, "data empty");
        }
        return resultJson.getReturnJSON();
    }


    /**
     * 同步笔记 云同步
     */
    public boolean updateNoteProgress(String userId, String jsonData) throws Exception {
        String url = getMainUrl("UpdateUserNoteProgress");
        Map<String, String> params = new HashMap<>();
        params.put("userID", userId);
        // platFormType is fixed to android. jsonData is the caller's already-serialized note data,
        // passed through untouched.
        params.put("platFormType", "android");
        params.put("jsonData", jsonData);

        String httpString = url.substring(url.lastIndexOf("/") + 1);
        String respStr = null;
        try {
            respStr = requestPost(url, params, String.class);
        } catch (Exception e) {
            throw new ApiException2(httpString, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ApiException2(httpString, "respStr is empty");
        }
        ApiResult<String[]> resultJson = null;
        try {
            resultJson = GsonUtil.getGson().fromJson(respStr, new TypeToken<ApiResult<String[]>>() {
            }.getType());
        } catch (Exception e) {
        }
        if (resultJson == null) {
            throw new ApiException2(httpString, "data convert exception");
        }
        // Returns false instead of throwing when the status is not "1", so callers must check the
        // result. Transport, empty-body and parse failures still throw.
        return resultJson.getStatus().equals("1");
    }

    /**
     * 获取用户有笔记的图书id  云同步
     */
    public List<BookCountInfo> getNoteBookIds(String userId) throws Exception {
        String url = getMainUrl("getUserNoteBookIDForUserID");
        Map<String, String> params = new HashMap<>();
        params.put("userID", userId);
        // Collects the books that have notes for the user. A non-null empty list is accepted here;
        // only a null returnJSON is rejected.
        params.put("platFormType", "android");
        String httpString = url.substring(url.lastIndexOf("/") + 1);
        String respStr = null;
        try {
            respStr = requestPost(url, params, String.class);
        } catch (Exception e) {
            throw new ApiException2(httpString, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ApiException2(httpString, "respStr is empty");
        }
        ApiResult<List<BookCountInfo>> resultJson = null;
        try {
            resultJson = GsonUtil.getGson().fromJson(respStr, new TypeToken<ApiResult<List<BookCountInfo>>>() {
            }.getType());
        } catch (Exception e) {
        }
        if (resultJson == null) {
            throw new ApiException2(httpString, "data convert exception");
        }
        if (resultJson.getReturnJSON() == null) {
            throw new ApiException2(httpString, "data empty");
        }
        return resultJson.getReturnJSON();
    }


    /**
     * 根据图书id获取笔记记录  云同步
     */
    public List<NoteProgress> getNoteProgressByBook(String userId, String bookId) throws Exception {
        String url = getMainUrl("getUserNoteProgressByBookID");
        Map<String, String> params = new HashMap<>();
        params.put("userID", userId);
        params.put("bookID", bookId);
        params.put("platFormType", "android");
        String httpString = url.substring(url.lastIndexOf("/") + 1);
        String respStr = null;
        try {
            respStr = requestPost(url, params, String.class);
        } catch (Exception e) {
            throw new ApiException2(httpString, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ApiException2(httpString, "respStr is empty");
        }

        ApiResult<List<NoteProgress>> resultJson = null;
        try {
            resultJson = GsonUtil.getGson().fromJson(respStr, new TypeToken<ApiResult<List<NoteProgress>>>() {
            }.getType());
        } catch (Exception e) {
        }
        if (resultJson == null) {
            throw new ApiException2(httpString, "data convert exception");
        }
        // An empty list is also rejected here as data empty, unlike getNoteBookIds. A book with no
        // notes therefore surfaces as ApiException2.
        if (resultJson.getReturnJSON() == null || resultJson.getReturnJSON().size() == 0) {
            throw new ApiException2(httpString, "data empty");
        }
        return resultJson.getReturnJSON();
    }

    /**
     * 获取用户基本信息
     */
    public UserBasicInfo getUserDetail(String userID) throws Exception {
        // The path given to getMainUrl starts with /Api, while other calls pass bare method names
        // to it. Sends a GET keyed by userId.
        String url=getMainUrl("/Api/User/UserDetail");
        Map<String, String>params=new HashMap<>();
        params.put("userId", userID);
        String httpString = url.substring(url.lastIndexOf("/") + 1);
        String respStr = null;
        try {
            respStr = requestGet(url, params, String.class);
        } catch (Exception e) {
            throw new ApiException2(httpString, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ApiException2(httpString, "respStr is empty");
        }
        ApiResult<UserBasicInfo> resultJson = null;
        try {
            resultJson = GsonUtil.getGson().fromJson(respStr, new TypeToken<ApiResult<UserBasicInfo>>() {
            }.getType());
        } catch (Exception e) {
        }
        if (resultJson == null) {
            throw new ApiException2(httpString, "data convert exception");
        }
        if (!"1".equals(StringUtil.replaceTrim_R_N(resultJson.getStatus()))) {
            throw new ApiException2(httpString, resultJson.getMessage());
        }
        return resultJson.getReturnJSON();
    }



    public List<Book> getBookProgressList( String userId, String page) throws Exception {
        String url=getMainUrl("/WebApi/User/FindBookProgressList");
        Map<String, String>params=new HashMap<>();
        params.put("userId", userId);
        // page is sent as the caller's string, for example "1". The normalized status must be "1"
        // before the Book list is returned.
        params.put("page", page);
        String httpString = url.substring(url.lastIndexOf("/") + 1);
        String respStr = null;
        try {
            respStr = (String) requestGet(url, params, String.class);
        } catch (Exception e) {
            throw new ApiException2(httpString, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ApiException2(httpString, "respStr is empty");
        }
        ApiResult<List<Book>> resultJson = null;
        try {
            resultJson = GsonUtil.getGson().fromJson(respStr, new TypeToken<ApiResult<List<Book>>>() {
            }.getType());
        } catch (Exception e) {
        }
        if (resultJson == null) {
            throw new ApiException2(httpString, "data convert exception");
        }
        if (!"1".equals(StringUtil.replaceTrim_R_N(resultJson.getStatus()))) {
            throw new ApiException2(httpString, resultJson.getMessage());
        }
        return resultJson.getReturnJSON();
    }


    public List<String> getUserCategories(String userID) throws Exception {
        String url=getMainUrl("/WebApi/User/FindUserCategories");
        Map<String, String>params=new HashMap<>();
        // Returns the user's saved categories as strings. A status-"1" reply without returnJSON
        // yields null.
        params.put("userId", userID);
        String httpString = url.substring(url.lastIndexOf("/") + 1);
        String respStr = null;
        try {
            respStr = (String) requestGet(url, params, String.class);
        } catch (Exception e) {
            throw new ApiException2(httpString, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ApiException2(httpString, "respStr is empty");
        }
        ApiResult<List<String>> resultJson = null;
        try {
            resultJson = GsonUtil.getGson().fromJson(respStr, new TypeToken<ApiResult<List<String>>>() {
            }.getType());
        } catch (Exception e) {
        }
        if (resultJson == null) {
            throw new ApiException2(httpString, "data convert exception");
        }
        if (!"1".equals(StringUtil.replaceTrim_R_N(resultJson.getStatus()))) {
            throw new ApiException2(httpString, resultJson.getMessage());
        }
        return resultJson.getReturnJSON();
    }


    public boolean saveUserCategories(String userID, String selectedCatIds) throws Exception {
        String url=getMainUrl("/WebApi/User/SaveUserCategory");
        Map<String, String>params=new HashMap<>();
        params.put("userId", userID);
        // CategoryIds carries the caller's selection already joined into one string, in whatever
        // format the caller built.
        params.put("CategoryIds", selectedCatIds);

        String httpString = url.substring(url.lastIndexOf("/") + 1);
        String respStr = null;
        try {
            respStr = (String) requestPost(url, params, String.class);
        } catch (Exception e) {
            throw new ApiException2(httpString, e);
        }

        if (StringUtil.isEmpty(respStr)) {
            throw new ApiException2(httpString, "respStr is empty");
        }
        // The reply is read with org.json instead of Gson and must contain isSuccess. A parse
        // failure, a missing key and a non-boolean value all throw ApiException2 with the same
        // "respStr is empty" text, so that text alone does not identify the cause.
        JSONObject  resultJson=null;
        try {
            resultJson=new JSONObject(respStr);
        }catch (Exception e){
        }
        if(resultJson==null){
            throw new ApiException2(httpString, "respStr is empty");
        }
        try {
            // org.json's getBoolean also accepts the strings "true" and "false" in any case, so
            // either a JSON boolean or such a string is read.
            return  resultJson.getBoolean("isSuccess");
        }catch (Exception e){
            throw new ApiException2(httpString, "respStr is empty");
        }
    }

    public List<Book> getUserCategoryBooks(String userID) throws Exception {
        String url=getMainUrl("/WebApi/User/FindUserCategoryBooks");
        Map<String, String>params=new HashMap<>();
        // Uses the same ApiResult<List<Book>> GET flow as getBookProgressList, keyed only by
        // userId.
        params.put("userId", userID);
        String httpString = url.substring(url.lastIndexOf("/") + 1);
        String respStr = null;
        try {
            respStr = (String) requestGet(url, params, String.class);
        } catch (Exception e) {
            throw new ApiException2(httpString, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ApiException2(httpString, "respStr is empty");
        }
        ApiResult<List<Book>> resultJson = null;
        try {
            resultJson = GsonUtil.getGson().fromJson(respStr, new TypeToken<ApiResult<List<Book>>>() {
            }.getType());
        } catch (Exception e) {
        }
        if (resultJson == null) {
            throw new ApiException2(httpString, "data convert exception");
        }
        if (!"1".equals(StringUtil.replaceTrim_R_N(resultJson.getStatus()))) {
            throw new ApiException2(httpString, resultJson.getMessage());
        }
        return resultJson.getReturnJSON();
    }

    /**
     * 获取书籍的摘要
     */
    public List<BookDigest> getMd5ByUserId(String userID) throws Exception {
        String url=getMainUrl("GetMD5ByUserID");
        Map<String, String>params=new HashMap<>();
        // Posts userId and returns BookDigest entries once the normalized status is "1".
        params.put("userId", userID);
        String httpString = url.substring(url.lastIndexOf("/") + 1);
        String respStr = null;
        try {
            respStr = requestPost(url, params, String.class);
        } catch (Exception e) {
            throw new ApiException2(httpString, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ApiException2(httpString, "respStr is empty");
        }

        ApiResult<List<BookDigest>> resultJson = null;
        try {
            resultJson = GsonUtil.getGson().fromJson(respStr, new TypeToken<ApiResult<List<BookDigest>>>() {
            }.getType());
        } catch (Exception e) {
        }
        if (resultJson == null) {
            throw new ApiException2(httpString, "data convert exception");
        }
        if (!"1".equals(StringUtil.replaceTrim_R_N(resultJson.getStatus()))) {
            throw new ApiException2(httpString, resultJson.getMessage());
        }
        return resultJson.getReturnJSON();
    }

    /**
     * 创建支付宝订单
     *
     * @param params         创建支付宝订单所需要的参数
     */
    public Map<String, String> createAlipayOrder(Map<String, String> params, String rechargeConfigId) throws Exception {
        String URL=getApiUrl("/Order/CreateAlipayOrder");
        Map<String, String> res=null;
        try {

            // Mutates the caller's params map. RechargeConfigId is always added, and IsDiscount is
            // added only when UserManager holds discount info, as "true" or "false" from isValid.
            params.put("RechargeConfigId", rechargeConfigId);
            DiscountInfo discountInfo = UserManager.getDiscountInfo();
            if (discountInfo != null) {
                boolean isDis = discountInfo.isValid();
                params.put("IsDiscount", String.valueOf(isDis));
            }

            String resultStr = (String) requestPost(URL, params, String.class);
            // The raw reply is logged at error level before parsing, which helps trace order
            // failures.
            Logger.e(TAG, "createAlipayPayOrder(),resultStr=" + resultStr);
            Type type = new TypeToken<ApiResult<Map<String, String>>>() {
            }.getType();
            ApiResult<Map<String, String>> result = GsonUtil.getGson().fromJson(resultStr, type);
            res= result == null ? null : result.getReturnJSON();
        }catch (Exception e){
            // Every exception inside the try, including request and Gson errors, is replaced by a
            // fixed order-failed message, and the cause is dropped.
            throw new Exception("支付宝订单创建失败");
        }
        // A null or empty map also fails with that same message. Callers therefore get either a
        // non-empty map or that exception.
        if(res==null || res.size()==0){
            throw new Exception("支付宝订单创建失败");
        }
        return res;
    }
    /**
     * 创建微信订单
     *
     * @param params         订单参数
     * @param RechargeConfigId 充值配置id
     */
    public Map<String, String> createWechatOrder(Map<String, String> params,String RechargeConfigId) throws Exception {
        String URL=getApiUrl("/Order/CreateWechatOrder");
        Map<String, String> res=null;
        try {
            // Adds to params the same way createAlipayOrder does. It then uses the requestPost
            // overload that takes a Type and returns the parsed ApiResult directly, with no logged
            // string step.
            params.put("RechargeConfigId",RechargeConfigId);
            DiscountInfo discountInfo = UserManager.getDiscountInfo();
            if (discountInfo != null) {
                boolean isDis = discountInfo.isValid();
                params.put("IsDiscount", String.valueOf(isDis));
            }
            ApiResult<Map<String, String>> result = requestPost(URL, params,new TypeToken<ApiResult<Map<String, String>>>() {
            }.getType());
            res= result == null ? null : result.getReturnJSON();
        }catch (Exception e){
             throw new Exception("微信订单创建失败");
        }
        if(res==null || res.size()==0){
            throw new Exception("微信订单创建失败");
        }
        return res;
    }

    /**
     * 获取用户优惠券信息
     */
    public String getCouponList(String userId) throws Exception {
        String url=getApiUrl("/User/FindCouponList");
        Map<String, String> params=new HashMap<>();
        params.put("UserId", userId);
        String httpString = url.substring(url.lastIndexOf("/") + 1);
        String respStr = null;
        // Returns the reply text unparsed. Only transport errors and empty bodies are rejected, so
        // parsing and the status check are left to the caller.
        try {
            respStr = requestPost(url, params, String.class);
        } catch (Exception e) {
            throw new ApiException2(httpString, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ApiException2(httpString, "respStr is empty");
        }else{
            return respStr;
        }
    }

    /**
     * 获取某天优惠券明细
     */
    public List<CouponRecord> getCouponItemList(String userId, String date) throws Exception {
        String url = getApiUrl("/User/FindCouponItemList");
        Map<String, String> params = new HashMap<>();
        params.put("UserId", userId);
        // Date is the caller's string, passed through unchanged. The method returns that day's
        // coupon records.
        params.put("Date", date);

        String httpString = url.substring(url.lastIndexOf("/") + 1);
        String respStr = null;
        try {
            respStr = requestPost(url, params, String.class);
        } catch (Exception e) {
            throw new ApiException2(httpString, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ApiException2(httpString, "respStr is empty");
        }
        ApiResult<List<CouponRecord>> resultJson = null;
        try {
            resultJson = GsonUtil.getGson().fromJson(respStr, new TypeToken<ApiResult<List<CouponRecord>>>() {
            }.getType());
        } catch (Exception e) {
        }
        if (resultJson == null) {
            throw new ApiException2(httpString, "data convert exception");
        }
        if (!"1".equals(StringUtil.replaceTrim_R_N(resultJson.getStatus()))) {
            throw new ApiException2(httpString, resultJson.getMessage());
        }
        return resultJson.getReturnJSON();
    }


    /**
     * 获取用户弹窗活动
     */
    public List<Activity2> getDialogActivities(String userId, String channelId) throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_DIALOG_ACTIVITY();

        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("channelId", channelId);
        // Predilection is the big tag type turned into text by string concatenation, for example 2
        // becomes "2".
        params.put("Predilection", UserManager.getBigTagType() + "");

        ApiResponse<ActivityListResult> apiResponse = null;
        try {
            apiResponse = requestByDef(apiRequest, params, new TypeToken<ApiResponse<ActivityListResult>>() {
            }.getType());
        } catch (Exception e) {
            // A failed request is logged here and rethrown.
            Logger.e(TAG,"Exception:",e);
            throw e;
        }
        checkResult(apiResponse, apiRequest);
        // getData is dereferenced directly, and the activity list itself may still be null. Its
        // size is logged only when present.
        List<Activity2> lst= apiResponse.getData().getAcivities();
        if(lst!=null){
            Logger.e(TAG,"loadHuoDongModel,lst.size()="+lst.size());
        }
        return lst;
    }


    /**
     * 获取用户签到信息
     */
    public ApiResult getSignDetails(String userId) throws Exception {
        String url = getApiUrl("/User/FindSignDetails");
        // Starts from getCommonParams and adds userID. It returns the whole ApiResult rather than
        // its returnJSON, so callers read the SignInfo and message themselves.
        Map<String,String> params=getCommonParams();
        params.put("userID",userId);

        String httpString = url.substring(url.lastIndexOf("/") + 1);
        String respStr = null;
        try {
            respStr = (String) requestPost(url, params, String.class);
        }catch (Exception e){
            throw new ApiException2(httpString, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ApiException2(httpString, "respStr is empty");
        }
        ApiResult<SignInfo> resultJson=null;
        try {
            resultJson= GsonUtil.getGson().fromJson(respStr, new TypeToken<ApiResult<SignInfo>>() {}.getType());
        }catch (Exception e){
        }
        if(resultJson==null){
            throw new ApiException2(httpString, "data convert exception");
        }
        // The status is compared ignoring case after normalization. Failure throws a plain
        // Exception prefixed with "msg:" instead of ApiException2.
        if(!"1".equalsIgnoreCase(StringUtil.replaceTrim_R_N(resultJson.getStatus()))){
            throw new Exception("msg:" + resultJson.getMessage());
        }
        return resultJson;
    }

    /**
     * 用户签到
     */
    public BuyInfo sign(String userId) throws Exception {
        String url = getApiUrl("/User/Sign");
        // Follows the same flow and error style as getSignDetails, but returns the BuyInfo inside
        // the result.
        Map<String,String> params=getCommonParams();
        params.put("userID",userId);
        String httpString = url.substring(url.lastIndexOf("/") + 1);
        String respStr = null;
        try {
            respStr = (String) requestPost(url, params, String.class);
        }catch (Exception e){
            throw new ApiException2(httpString, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ApiException2(httpString, "respStr is empty");
        }
        ApiResult<BuyInfo> resultJson=null;
        try {
            resultJson= GsonUtil.getGson().fromJson(respStr, new TypeToken<ApiResult<BuyInfo>>() {}.getType());
        }catch (Exception e){
        }
        if(resultJson==null){
            throw new ApiException2(httpString, "data convert exception");
        }
        if(!"1".equalsIgnoreCase(StringUtil.replaceTrim_R_N(resultJson.getStatus()))){
            throw new Exception("msg:" + resultJson.getMessage());
        }
        return resultJson.getReturnJSON();
    }

    /**
     *    补签
     */
   public BuyInfo repairSign(String userId, String RepairDate, boolean isVip) throws Exception {
        String url = getApiUrl("/User/RepairSign");
        Map<String,String> params=getCommonParams();
        params.put("userID",userId);
        params.put("RepairDate",RepairDate);
        // isVip is sent as "true" or "false" via String.valueOf. RepairDate is passed as the
        // caller's string.
        params.put("isVip",String.valueOf(isVip));

        String httpString = url.substring(url.lastIndexOf("/") + 1);
        String respStr = null;
        try {
            respStr = (String) requestPost(url, params, String.class);
        }catch (Exception e){
            throw new ApiException2(httpString, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ApiException2(httpString, "respStr is empty");
        }
        ApiResult<BuyInfo> resultJson=null;
        try {
            resultJson= GsonUtil.getGson().fromJson(respStr, new TypeToken<ApiResult<BuyInfo>>() {}.getType());
        }catch (Exception e){
        }
        if(resultJson==null){
            throw new ApiException2(httpString, "data convert exception");
        }
        if(!"1".equalsIgnoreCase(StringUtil.replaceTrim_R_N(resultJson.getStatus()))){
            throw new Exception("msg:" + resultJson.getMessage());
        }
        return resultJson.getReturnJSON();
    }

    /**
     * 签到抽奖
     */
    public PrizeInfo getSignLuckyDetail(String userId) throws Exception {
        String url = getApiUrl("/User/FindSignLuckyDetail");
        Map<String,String> params= getCommonParams();
        params.put("userID",userId);
        // getFileName produces the error label here, where neighbouring methods cut the URL by
        // hand.
        String httpString = getFileName(url);
        String respStr = null;
        try {
            respStr = (String) requestPost(url, params, String.class);
        }catch (Exception e){
            throw new ApiException2(httpString, e);
        }

        if (StringUtil.isEmpty(respStr)) {
            throw new ApiException2(httpString, "respStr is empty");
        }

        ApiResult<PrizeInfo> resultJson=null;
        try {
            resultJson= GsonUtil.getGson().fromJson(respStr, new TypeToken<ApiResult<PrizeInfo>>() {}.getType());
        }catch (Exception e){
        }
        if(resultJson==null){
            throw new ApiException2(httpString, "data convert exception");
        }
        if(!"1".equalsIgnoreCase(StringUtil.replaceTrim_R_N(resultJson.getStatus()))){
            throw new Exception("msg:" + resultJson.getMessage());
        }
        return resultJson.getReturnJSON();
    }



    /**
     * 获取消息列表
     */
    public List<Message2> getMessageListC(String userId) throws Exception {
        ApiRequest apiRequest= ApiRequests.GET_MESSAGE_LIST_C();
        String  url =apiRequest.getUrl();
        Map<String,Object>params=new HashMap<>();
        params.put("UserID",userId);

        // Does the checks inline instead of calling checkResult. A null reply, a status rejected
        // by isNotSuccessCode and null data each raise ApiException2 with their own text. The
        // returned list may still be null.
        String httpString=getFileName(url);
        ApiResponse<MessageListResult> apiResponse = null;
        Type type=new TypeToken<ApiResponse<MessageListResult>>(){}.getType();
        try {
            apiResponse = requestByDef(apiRequest,params,type);
        }catch (Exception e){
            throw e;
        }
        if(apiResponse==null){
            throw new ApiException2(httpString,"data convert exception");
        }
        int resultCode=apiResponse.getStatus();
        if(isNotSuccessCode(resultCode)){
            throw new ApiException2(httpString,"status invalid");
        }
        MessageListResult res= apiResponse.getData();
        if(res==null ){
            throw new ApiException2(httpString,"data empty");
        }
        return res.getMsgs();
    }

    /**
     * 获取消息列表
     */
    public List<Message2> getMessageListU(String userId) throws Exception {
        ApiRequest apiRequest= ApiRequests.GET_MESSAGE_LIST_U();
        Map<String,Object> params=new HashMap<>();
        params.put("UserID",userId);
        ApiResponse<MessageListResult> apiResponse = null;
        try {
            apiResponse = requestByDef(apiRequest,params,new TypeToken<ApiResponse<MessageListResult>>() {}.getType());
        }catch (Exception e){
            throw e;
        }
        // Uses the same request shape as getMessageListC but validates with checkResult. getData
        // is then dereferenced without a null check of its own.
        checkResult(apiResponse,apiRequest);
        MessageListResult res= apiResponse.getData();
        return res.getMsgs();
    }
    /**
     * 获取开屏信息
     */
    public List<ScreenItem> getOpenScreens()throws Exception{
        ApiRequest apiRequest= ApiRequests.GET_OPEN_SCREEN_INFO();
        // Sends an empty params map rather than null and returns the screens list as given.
        Map<String,Object> params=new HashMap<>();
        ApiResponse<ScreenListResult> apiResponse = null;
        try {
            apiResponse = requestByDef(apiRequest,params,new TypeToken<ApiResponse<ScreenListResult>>() {}.getType());
        }catch (Exception e){
            throw e;
        }
        checkResult(apiResponse,apiRequest);
        ScreenListResult res= apiResponse.getData();
        return res.getScreens();
    }

    /**
     * 获取字体列表
     */
    public List<DividerItem2>  getFontList() throws Exception {
        ApiRequest apiRequest= ApiRequests.GET_FONT_LIST();
        ApiResponse<FontListResult> apiResponse = null;
        try {
            apiResponse = requestByDef(apiRequest,null,new TypeToken<ApiResponse<FontListResult>>() {}.getType());
        }catch (Exception e){
            throw e;
        }
        checkResult(apiResponse,apiRequest);
        // Passes null params. After checkResult, a missing or empty font list is rejected with
        // ApiException2 labelled via getFileName.
        List<DividerItem2> data=apiResponse.getData().getFonts();
        if(data==null || data.size()==0){
            String httpString=getFileName(apiRequest.getUrl());
            throw  new ApiException2(httpString,"data empty");
        }
        return data;
    }

    /**
     * 获取应用设置
     */
    public Map<String, String> getAppConfigs() throws Exception {
        ApiRequest apiRequest=ApiRequests.GET_APP_CONFIGS();
        String  url =apiRequest.getUrl();
        Map<String,Object> params=new HashMap<>();
        String httpString= getFileName(url);
        ApiResponse<ConfigResult> apiResponse = null;
        try {
            apiResponse = requestByDef(apiRequest,params,new TypeToken<ApiResponse<ConfigResult>>() {}.getType());
        }catch (Exception e){
            throw e;
        }
        checkResult(apiResponse,apiRequest);
        // Returns the config detail map. A missing or empty map is rejected, so callers always get
        // at least one entry.
        Map<String, String> data=apiResponse.getData().getConfigDetail();
        if(data==null || data.size()==0){
            throw new ApiException2(httpString,"data empty");
        }
        return data;
    }

    public DiscussListResult getChapterDiscuss(String chapterId, int pageIndex, int pageSize) throws Exception {
        ApiRequest apiRequest=ApiRequests.GET_CHAPTER_DISCUSS();
        Map<String, Object> params=new HashMap<>();
        params.put("ChapterId",chapterId);
        // PageIndex and PageSize go in as Integer objects because the map holds Object values;
        // requestByDef decides how they are encoded.
        params.put("PageIndex",pageIndex);
        params.put("PageSize",pageSize);
        ApiResponse<DiscussListResult> apiResult= null;
        Type  type=new TypeToken<ApiResponse<DiscussListResult>>(){}.getType();
        try {
            apiResult = requestByDef(apiRequest,params,type);
        }catch (Exception e){
           throw  e;
        }
        checkResult(apiResult,apiRequest);
        return apiResult.getData();
    }

    public DiscussDetail getChapterDiscussReply(String id, int pageIndex, int pageSize) throws Exception {
        ApiRequest apiRequest=ApiRequests.GET_CHAPTER_DISCUSS_REPLY();
        Map<String, Object> params=new HashMap<>();
        // Id names the discussion whose replies are paged by PageIndex and PageSize.
        params.put("Id",id);
        params.put("PageIndex",pageIndex);
        params.put("PageSize",pageSize);
        ApiResponse<DiscussDetail> apiResult= null;
        Type type=new TypeToken<ApiResponse<DiscussDetail>>(){}.getType();
        try {
            apiResult = requestByDef(apiRequest,params,type);
        }catch (Exception e){
            throw  e;
        }
        checkResult(apiResult,apiRequest);
        return apiResult.getData();
    }

    public boolean  createDiscuss(String chapterId, String discussContent) throws Exception {
        ApiRequest apiRequest=ApiRequests.CREATE_DISCUSS();
        Map<String, Object> params=new HashMap<>();
        params.put("ChapterId",chapterId);
        params.put("Content",discussContent);
        // A raw ApiResponse type is used because no data is read. The method returns true or
        // throws.
        ApiResponse apiResult= null;
        Type type=new TypeToken<ApiResponse>(){}.getType();
        try {
            apiResult = requestByDef(apiRequest,params,type);
        }catch (Exception e){
            throw  e;
        }
        checkResult(apiResult,apiRequest);
        return true;
    }
    public boolean addBookComment(String bookId, String content, int rating) throws Exception {
        ApiRequest apiRequest=ApiRequests.POST_ADD_BOOK_COMMENT();
        Map<String, Object> params=new HashMap<>();
        params.put("BookId",bookId);
        params.put("Content",content);
        params.put("Rating",rating);
        Type type=new TypeToken<ApiResponse>(){}.getType();
        // Has no try/catch wrapper, so request exceptions propagate directly. The effect matches
        // the rethrowing methods. Rating is sent as an Integer.
        ApiResponse apiResult = requestByDef(apiRequest,params,type);
        checkResult(apiResult,apiRequest);
        return true;
    }
    public boolean praiseDiscuss(String id) throws Exception {
        ApiRequest apiRequest=ApiRequests.PRAISE_DISCUSS();
        Map<String, Object> params=new HashMap<>();
        // Likes one discussion by id and returns true once checkResult passes.
        params.put("DiscussId",id);
        ApiResponse apiResult= null;
        Type type=new TypeToken<ApiResponse>(){}.getType();
        try {
            apiResult = requestByDef(apiRequest,params,type);
        }catch (Exception e){
            throw  e;
        }
        checkResult(apiResult,apiRequest);
        return true;
    }
    public boolean createDiscussReply(String discussId, String replyId, String replyContent) throws Exception {
        ApiRequest apiRequest=ApiRequests.CREATE_DISCUSS_REPLY();
        Map<String, Object> params=new HashMap<>();
        params.put("DiscussId",discussId);
        // An empty or null replyId is replaced by the Integer 0, so the value is either that
        // Integer or the caller's String. For example "" sends 0 and "17" sends "17".
        params.put("ReplyId",StringUtil.isEmpty(replyId)?0:replyId);
        params.put("Content",replyContent);
        ApiResponse apiResult= null;
        Type type=new TypeToken<ApiResponse>(){}.getType();
        try {
            apiResult = requestByDef(apiRequest,params,type);
        }catch (Exception e){
            throw  e;
        }
        checkResult(apiResult,apiRequest);
        return true;
    }


    public IrcInfo getIrcGeneralInfo() throws Exception {
        ApiRequest apiRequest=ApiRequests.GET_IRC_GENERAL_INFO();
        // Sends an empty map and returns the IrcInfo payload as is.
        Map<String, Object> params=new HashMap<>();
        ApiResponse<IrcInfo> apiResponse= null;
        Type type=new TypeToken<ApiResponse<IrcInfo>>(){}.getType();
        try {
            apiResponse = requestByDef(apiRequest,params,type);
        }catch (Exception e){
            throw  e;
        }
        checkResult(apiResponse,apiRequest);
        return apiResponse.getData();
    }

    public UserProfile getUserHomePage(String id) throws Exception {
        ApiRequest apiRequest= ApiRequests.GET_USER_HOME_PAGE();
        Map<String, Object> params=new HashMap<>();
        // Fetches the profile for the given Id and returns it without further checks.
        params.put("Id",id);
        ApiResponse<UserProfile> apiResponse= null;
        Type type=new TypeToken<ApiResponse<UserProfile>>(){}.getType();
        try {
            apiResponse = requestByDef(apiRequest,params,type);
        }catch (Exception e){
            throw  e;
        }
        checkResult(apiResponse,apiRequest);
        return apiResponse.getData();
    }

    public TransListResult getUserDynamics(String id, int page) throws Exception {
        ApiRequest apiRequest= ApiRequests.GET_USER_DYNAMICS();
        Map<String, Object> params=new HashMap<>();
        params.put("Id",id);
        params.put("PageIndex",page);
        // PageSize is fixed at 50, so callers only choose the page index.
        params.put("PageSize",50);
        ApiResponse<TransListResult> apiResponse= null;
        Type type=new TypeToken<ApiResponse<TransListResult>>(){}.getType();
        try {
            apiResponse = requestByDef(apiRequest,params,type);
        }catch (Exception e){
            throw  e;
        }
        checkResult(apiResponse,apiRequest);
        return apiResponse.getData();
    }

    public ExchangeStatus getUserWeekReadTimes() throws Exception {
        ApiRequest apiRequest= ApiRequests.GET_USER_WEEK_READ_TIMES();
        ApiResponse<ExchangeStatus> apiResponse= null;
        Type type=new TypeToken<ApiResponse<ExchangeStatus>>(){}.getType();
        try {
            // Passes null params; the week's reading data comes back as ExchangeStatus.
            apiResponse = requestByDef(apiRequest,null,type);
        }catch (Exception e){
            throw  e;
        }
        checkResult(apiResponse,apiRequest);
        return apiResponse.getData();
    }


    public BeanCouponInfo getTimeExchangeCoupon() throws Exception {
        ApiRequest apiRequest= ApiRequests.GET_TIME_EXCHANGE_COUPON();
        String  url =apiRequest.getUrl();
        String httpString = getFileName(url);
        ApiResponse<BeanCouponInfo> apiResponse= null;
        Type type=new TypeToken<ApiResponse<BeanCouponInfo>>(){}.getType();
        try {
            apiResponse = requestByDef(apiRequest,null,type);
        }catch (Exception e){
            throw  e;
        }
        if(apiResponse==null){
            throw new ApiException2(httpString,"data convert exception");
        }
        int resultCode=apiResponse.getStatus();
        // The two code checks run in order. A status rejected by isNotSuccessCode throws, while
        // one that passes it but fails isNotOkCode returns null. Callers must handle a null coupon
        // as a normal outcome.
        if(isNotSuccessCode(resultCode)){
            throw new ApiException2(httpString,"status invalid");
        }
        if(isNotOkCode(resultCode)){
            return null;
        }
        return apiResponse.getData();
    }

    public BookListPage getOtherProgressBooks(String userId, int page) throws Exception {
        ApiRequest apiRequest= ApiRequests.GET_BOOK_PROGRESS_LIST();
        String  url =apiRequest.getUrl();
        String httpString = getFileName(url);
        Map<String, Object> params=new HashMap<>();
        params.put("OtherUserId",userId);
        params.put("PageIndex",page);
        // PageSize is fixed at 15, and the other user's id travels as OtherUserId. The same inline
        // checks as getMessageListC apply.
        params.put("PageSize",15);

        ApiResponse<BookListPage> apiResponse= null;
        Type type=new TypeToken<ApiResponse<BookListPage>>(){}.getType();
        try {
            apiResponse = requestByDef(apiRequest,params,type);
        }catch (Exception e){
            throw  e;
        }
        if(apiResponse==null){
            throw new ApiException2(httpString,"data convert exception");
        }
        int resultCode=apiResponse.getStatus();
        if(isNotSuccessCode(resultCode)){
            throw new ApiException2(httpString,"status invalid");
        }
        BookListPage data=apiResponse.getData();
        if(data==null){
            throw new ApiException2(httpString,"data empty");
        }
        return data;
    }

    public String getShareUrl(String url) throws Exception {
        ApiRequest apiRequest=ApiRequests.SHARE_URL();
        String  apiUrl =apiRequest.getUrl();

        Map<String,Object> params=new HashMap<>();
        // Sends the caller's URL and returns the URL string from UrlResult. The checks are inline,
        // matching getShareUrl's neighbours that skip checkResult.
        params.put("url",url);

        String httpString= getFileName(apiUrl);
        ApiResponse<UrlResult> apiResponse = null;
        try {
            apiResponse = requestByDef(apiRequest,params,new TypeToken<ApiResponse<UrlResult>>() {}.getType());
        }catch (Exception e){
            throw e;
        }
        if(apiResponse==null){
            throw new ApiException2(httpString,"data convert exception");
        }
        int resultCode=apiResponse.getStatus();
        if(isNotSuccessCode(resultCode)){
            throw new ApiException2(httpString,"status invalid");
        }
        UrlResult data=apiResponse.getData();
        if(data==null){
            throw new ApiException2(httpString,"data empty");
        }
        return data.getUrl();
    }

    public RankAdData getAppWidgetConfig() throws Exception {
        // The tag id is read from UserManager before the request, so the result follows global
        // user state.
        int tagId = UserManager.getBigTagType();
        ApiRequest apiRequest= ApiRequests.GET_APP_WIDGET_CONFIG_INFO();
        Map<String, Object> params=new HashMap<>();
        params.put("tagId",tagId);
        ApiResponse<RankAdData> apiResponse= null;
        Type type=new TypeToken<ApiResponse<RankAdData>>(){}.getType();
        try {
            apiResponse = requestByDef(apiRequest,params,type);
        }catch (Exception e){
            throw  e;
        }
        checkResult(apiResponse,apiRequest);
        return apiResponse.getData();
    }

    public static ReaderApi getInstance() {
        // Returns the single instance held by SingletonHolder.
        return SingletonHolder.INSTANCE;
    }

    public PayConfig loadDefaultConfig(String inxId) throws Exception {
        return null;
    }

    /**
     * Loads the user's coin balance from the server.
     */
    public CoinBalance loadDefaultInfo() throws Exception {
        ApiRequest apiRequest = ApiRequests.LOAD_USERINFO();
        // Has no try block, so request exceptions reach the caller directly. The result is cast
        // from requestByDef, checked, then unwrapped.
        ApiResponse<CoinBalance> response = (ApiResponse) requestByDef(apiRequest, null, new TypeToken<ApiResponse<CoinBalance>>() {
        }.getType());
        checkResult(response, apiRequest);
        return response.getData();
    }

    private static class SingletonHolder {
        /**
         * The JVM initializes this nested holder on first access from getInstance. INSTANCE is
         * therefore created once and lazily, without explicit locking.
         */
        private final static ReaderApi INSTANCE = new ReaderApi();
    }

    public boolean isWechatPublicTaken() throws Exception {
        ApiRequest apiRequest= ApiRequests.GET_WECHAT_PUBLIC();

        ApiResponse<Map<String, Object>> apiResponse= null;
        Type type=new TypeToken<ApiResponse<Map<String, Object>>>(){}.getType();
        try {
            apiResponse = requestByDef(apiRequest,null,type);
        }catch (Exception e){
            throw  e;
        }
        checkResult(apiResponse,apiRequest);
        Map<String, Object> map = apiResponse.getData();
        // hasTaked must be present and hold a Boolean, because the value is cast to boolean and
        // unboxed.
        return (boolean) map.get("hasTaked");

    }


    public String getBookJs(String bookId) throws Exception {
        ApiRequest apiRequest= ApiRequests.GET_BOOK_JS();
        Map<String, Object> params=new HashMap<>();
        params.put("BookId",bookId);
        ApiResponse<Map<String, Object>> apiResponse= null;
        Type type=new TypeToken<ApiResponse<Map<String, Object>>>(){}.getType();
        try {
            apiResponse = requestByDef(apiRequest,params,type);
        }catch (Exception e){
            throw  e;
        }
        checkResult(apiResponse,apiRequest);
        // The url entry must be present. It is read with toString, so a non-string value comes
        // back in its text form.
        return apiResponse.getData().get("url").toString();
    }

    public int getMonthPrefer() throws Exception {
        ApiRequest apiRequest=  ApiRequests.GET_MONTH_PERFER();
        Map<String,Object> params=new HashMap<>();
        String httpString=getFileName(apiRequest.getUrl());
        ApiResponse<MonthPreference> apiResponse = null;
        try {
            apiResponse = requestByDef(apiRequest,params,new TypeToken<ApiResponse<MonthPreference>>() {}.getType());
        }catch (Exception e){
            throw e;
        }
        // Validated with checkResultByUrl using the file-name label instead of checkResult.
        // Returns the big tag type from the payload.
        checkResultByUrl(apiResponse,httpString);
        return apiResponse.getData().getBigTagType();

    }

    public RecBooks getRecBooksByDate(String date) throws Exception {
        ApiRequest apiRequest=  ApiRequests.GET_REC_BOOKS_BY_DATE();
        Map<String,Object> params=null;
        // Params stay null when date is empty, so no date key is sent at all.
        if(StringUtil.isNotEmpty(date)){
            params=new HashMap<>();
            params.put("date",date);
        }
        ApiResponse<RecBooks> apiResponse = null;
        try {
            apiResponse = requestByDef(apiRequest,params,new TypeToken<ApiResponse<RecBooks>>() {}.getType());
        }catch (Exception e){
            throw e;
        }
        checkResult(apiResponse,apiRequest);
        return apiResponse.getData();
    }

    public void uploadPerfId(String userId, int perfId, String bookInfo) throws Exception {
        ApiRequest apiRequest = ApiRequests.UPDATE_PERF_ID();
        Map<String, Object> params=new HashMap<>();
        params.put("PerfId",perfId);
        params.put("UserId"  , userId);
        ApiResponse apiResponse = null;
        try {
            // Four stat events trace each upload: a start event before the request, failure A when
            // the request itself throws, success after the check, and failure B when the check
            // throws. Every label ends with bookInfo so events for the same book can be matched.
            SupperApplication.uploadStat(PageKey.background.name(), GlobalConfig.STAT("偏好上传_开始_" + bookInfo));
            apiResponse = requestByDef(apiRequest, params, new TypeToken<ApiResponse<Void>>() {
            }.getType());
        } catch (Exception e) {
            SupperApplication.uploadStat(PageKey.background.name(), GlobalConfig.STAT("偏好上传_失败_A_" + bookInfo));
            throw e;
        }

        // Failures of checkResult are reported as a stat, printed and rethrown, like a failed
        // request above.
        try {
            checkResult(apiResponse, apiRequest);
            SupperApplication.uploadStat(PageKey.background.name(), GlobalConfig.STAT("偏好上传_成功_" + bookInfo));
        } catch (Exception e) {
            SupperApplication.uploadStat(PageKey.background.name(), GlobalConfig.STAT("偏好上传_失败_B_" + bookInfo));
            e.printStackTrace();
            throw e;
        }
    }

    public AuthToken getTokenForUid(String uid) throws
            Exception {
        ApiRequest apiRequest = ApiRequests.GET_TOKEN_FOR_UID();
        Map<String, Object> params=new HashMap<>();
        params.put("userId",uid);
        ApiResponse<AuthToken> apiResponse = null;
        try {
            apiResponse = requestByDef(apiRequest, params, new TypeToken<ApiResponse<AuthToken>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResponse, apiRequest);
        AuthToken token = apiResponse.getData();
        // Stamps createTime with the current time in milliseconds after the server returns the
        // token. getData must be non-null for this line.
        token.setCreateTime(System.currentTimeMillis());
        return token;
    }

    public EmptyModel createUserSource(PurchaseRecord purchaseRecord) throws Exception {
        ApiRequest apiRequest = ApiRequests.CREATE_USER_SOURCE();
        Map<String,Object> params=new HashMap<>();
        // Copies each purchase record field into its own parameter. Params receives the record's
        // map in string form from getMapStr.
        params.put("BookId",purchaseRecord.getBookId()) ;
        params.put("Method",purchaseRecord.getMethod());
        params.put("Source",purchaseRecord.getSource());
        params.put("SourceDate",purchaseRecord.getSourceDate());
        params.put("Money",purchaseRecord.getMoney());
        params.put("Gold",purchaseRecord.getGold());
        params.put("Params",purchaseRecord.getMapStr());

        ApiResponse<EmptyModel> apiResponse = null;
        try {
            apiResponse = requestByDef(apiRequest, params, new TypeToken<ApiResponse<EmptyModel>>() {}.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResponse, apiRequest);
        return apiResponse.getData();
    }

    public BookTagsResult getBookTailRecommend(int bigTagType, int brPageIndex, String bookId) throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_BOOK_TAIL_RECOMMEND();
        Map<String, Object> params = new HashMap<>();
        params.put("bigTagType", bigTagType);
        params.put("brPageIndex", brPageIndex);
        // brPageSize is fixed at 2. BookId is sent only when non-empty.
        params.put("brPageSize", 2);
        if (StringUtil.isNotEmpty(bookId)) {
            params.put("BookId", bookId);
        }
        ApiResponse<BookTagsResult> apiResponse = null;
        try {
            apiResponse = requestByDef(apiRequest, params, new TypeToken<ApiResponse<BookTagsResult>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResponse, apiRequest);
        return apiResponse.getData();
    }

    public BookListPage getBookTailRecommendMore(String tagId, int pageIndex) throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_BOOK_TAIL_RECOMMEND_MORE();
        Map<String, Object> params = new HashMap<>();
        params.put("tagId", tagId);
        params.put("pageIndex", pageIndex);
        // pageSize is fixed at 20; tagId is sent as the caller's string.
        params.put("pageSize", 20);
        ApiResponse<BookListPage> apiResponse = null;
        try {
            apiResponse = requestByDef(apiRequest, params, new TypeToken<ApiResponse<BookListPage>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResponse, apiRequest);
        return apiResponse.getData();
    }

    public RewardInfo takeWelfare(int type) throws Exception {
        ApiRequest apiRequest = null;
        // Type codes choose the descriptor: 1 first gift, 4 first recharge, 5 read times, 6
        // new-user free. Any other value, such as 2 or 3, leaves apiRequest null and throws before
        // any request.
        if (type == 1) {
            apiRequest = ApiRequests.TAKE_FIRST_GIFT();
        } else if (type == 4) {
            apiRequest = ApiRequests.TAKE_FIRST_RECHARGE();
        } else if (type == 5) {
            apiRequest = ApiRequests.TAKE_READ_TIMES();
        } else if (type == 6) {
            apiRequest = ApiRequests.TAKE_NEW_USER_FREE();
        }

        if (apiRequest == null) {
            throw new Exception("welfare type is error, please check");
        }

        ApiResponse<RewardInfo> apiResponse = null;
        try {
            apiResponse = requestByDef(apiRequest, null, new TypeToken<ApiResponse<RewardInfo>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResponse, apiRequest);
        return apiResponse.getData();
    }

    public List<HotWord> getHotWords(int tagId) throws Exception {
        ApiRequest apiRequest = null;
        Map<String, Object> params = null;
        // A tagId of -1 selects the search hot words with no params. Any other value selects
        // recommended words with tagType set to it. Both replies are read through
        // getSearchHotWords.
        if (tagId == -1) {
            apiRequest = ApiRequests.GET_SEARCH_HOT_WORDS();
        } else {
            apiRequest = ApiRequests.GET_RECOMMEND_HOT_WORDS();
            params = new HashMap<>();
            params.put("tagType", tagId);
        }
        ApiResponse<HotWordList> apiResponse = null;
        try {
            apiResponse = requestByDef(apiRequest, params, new TypeToken<ApiResponse<HotWordList>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResponse, apiRequest);
        return apiResponse.getData().getSearchHotWords();
    }

    public boolean uploadStats(List<StatRecord> data) throws Exception {
        // Null or empty input returns false without a request.
        if (data == null || data.size() == 0) return false;
        boolean uploadSuccess = false;
        RecordBatch batch = new RecordBatch();
        batch.setRecords(data);
        // StatBase.getDefault supplies the base record. Its sn, sign and app version are set here
        // before it is attached to the batch.
        StatBase base = StatBase.getDefault();
        try {
            // 以设备ID和时间戳生成签名
            String sn = String.valueOf(System.currentTimeMillis());
            // sn is the current time in milliseconds, and the signed text is deviceId_sn. For
            // example, device d1 at 12345 gives d1_12345, which SignUtil signs with
            // RequestSigner's key. A signing failure is only printed, so the batch may be sent
            // without a sign.
            base.setSn(sn);
            String sign = base.getDeviceId() + "_" + sn;
            sign = SignUtil.sign(sign, RequestSigner.getSignKey());
            base.setSign(sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The app version comes from the first record's page params JSON, under app_ver. A
            // missing key or bad JSON throws inside the try and is only printed, leaving the
            // default version.
            StatRecord record = data.get(0);
            if (record != null) {
                String paramsJson = record.getPageParams();
                if (paramsJson != null) {
                    JSONObject obj = new JSONObject(paramsJson);
                    String verVal = obj.getString("app_ver");
                    if (StringUtil.isNotEmpty(verVal)) {
                        base.setAppVersion(verVal);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        batch.setBase(base);
        // The batch is posted as a JSON body with OkHttp through UrlParams.execute, bypassing the
        // ApiClient helpers used elsewhere.
        MediaType JSON = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(JSON, GsonUtil.getGson().toJson(batch));
        Request request = new Request.Builder()
                .url("https://stat.example/stat")
                .post(body).addHeader("Content-Type", "application/json").build();
        Response response = UrlParams.execute(request, null);
        ResponseHandler responseHandler = ResponseHandler.getDefaultInstance();
        StatResult<Object> apiResult = (StatResult<Object>) responseHandler.handResposne(response, new TypeToken<StatResult<Object>>() {
        }.getType());
        // Success is either isSuccess or code 200. A null result or any other code returns false,
        // while exceptions from executing or handling the request propagate.
        if (apiResult != null && (apiResult.isSuccess() || apiResult.getCode() == 200)) {
            uploadSuccess = true;
        }
        return uploadSuccess;
    }

    public AuthorBooks getBookAuthorInfo(String bookAuthor, int pageIndex, String masterBookId) throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_BOOK_AUTHOR_INFO();
        Map<String, Object> params = new HashMap<>();
        params.put("bookAuthor", bookAuthor);
        params.put("pageIndex", pageIndex);
        // pageSize is fixed at 10. masterBookId is sent only when non-empty.
        params.put("pageSize", 10);
        if (StringUtil.isNotEmpty(masterBookId)) {
            params.put("masterBookId", masterBookId);
        }
        ApiResponse<AuthorBooks> apiResponse = null;
        try {
            apiResponse = requestByDef(apiRequest, params, new TypeToken<ApiResponse<AuthorBooks>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResponse, apiRequest);
        return apiResponse.getData();
    }


    public HomeItem getActivityConfig() throws
            Exception {
        ApiRequest apiRequest = ApiRequests.GET_ACTIVITY_CONFIG();
        String url = apiRequest.getUrl();
        String httpString = url.substring(url.lastIndexOf("/") + 1);
        Map<String, Object> params = new HashMap<>();
        ApiResponse<HomeItem> apiResponse = null;
        try {
            apiResponse = requestByDef(apiRequest, params, new TypeToken<ApiResponse<HomeItem>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        // Validated with checkResultByUrl, using the label cut from the URL by hand above.
        checkResultByUrl(apiResponse, httpString);
        return apiResponse.getData();
    }

    public HomeCardList getRichConfig() throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_RICH_CONFIG_INFO();
        ApiResponse<HomeCardList> apiResponse = null;
        try {
            // Passes null params and returns the card list after checkResult.
            apiResponse = requestByDef(apiRequest, null, new TypeToken<ApiResponse<HomeCardList>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResponse, apiRequest);
        return apiResponse.getData();
    }

    public CommunityTop getCommunityHpTop() throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_COMMUNITY_HP_TOP();
        ApiResponse<CommunityTop> apiResponse = null;
        try {
            // Passes null params and returns the community top block as is.
            apiResponse = requestByDef(apiRequest, null, new TypeToken<ApiResponse<CommunityTop>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResponse, apiRequest);
        return apiResponse.getData();
    }

    public CommunityPost getCommunityHpPost(int pageIndex, int order, int type, String refreshStamp) throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_COMMUNITY_HP_POST();
        Map<String, Object> params = new HashMap<>();
        params.put("pageIndex", pageIndex);
        // pageSize is fixed at 20. refreshStamp is sent only when non-empty.
        params.put("pageSize", 20);
        params.put("order", order);
        params.put("type", type);
        if (StringUtil.isNotEmpty(refreshStamp)) {
            params.put("refreshStamp", refreshStamp);
        }
        ApiResponse<CommunityPost> apiResponse = null;
        try {
            apiResponse = requestByDef(apiRequest, params, new TypeToken<ApiResponse<CommunityPost>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResponse, apiRequest);
        return apiResponse.getData();
    }

    public BalanceRecordPage getBalancePost(int pageIndex, int pageSize) throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_BALANCE_POST();
        Map<String, Object> params = new HashMap<String, Object>();
        // Both paging values come from the caller, unlike most list calls here, which fix the page
        // size.
        params.put("PageIndex", pageIndex);
        params.put("PageSize", pageSize);
        ApiResponse<BalanceRecordPage> apiResponse = null;
        try {
            apiResponse = requestByDef(apiRequest, params, new TypeToken<ApiResponse<BalanceRecordPage>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResponse, apiRequest);
        return apiResponse.getData();
    }

    public BannerList getBannerInfo() throws
            Exception {
        ApiRequest apiRequest = ApiRequests.GET_BANNER_INFO();
        ApiResponse<BannerList> apiResponse = null;
        try {
            apiResponse = requestByDef(apiRequest, null, new TypeToken<ApiResponse<BannerList>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResponse, apiRequest);
        return apiResponse.getData();
    }

    public Apprentice getApprentice(String code
    ) throws Exception {
        ApiRequest apiRequest = ApiRequests.APPRENTICE();
        Map<String, Object> params = new HashMap<String, Object>();
        // Sends the caller's code and returns the Apprentice payload.
        params.put("code", code);
        ApiResponse<Apprentice> apiResponse = null;
        try {
            apiResponse = requestByDef(apiRequest, params, new TypeToken<ApiResponse<Apprentice>>() {}.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResponse, apiRequest);
        return apiResponse.getData();
    }




    public CopywritingList getShareCopywriting(int type) throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_SHARE_COPYWRITING();
        Map<String, Object> params = new HashMap<String, Object>();
        // The type is sent as a string, for example 3 as "3".
        params.put("type", String.valueOf(type));
        ApiResponse<CopywritingList> apiResponse = null;
        try {
            apiResponse = requestByDef(apiRequest, params, new TypeToken<ApiResponse<CopywritingList>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResponse, apiRequest);
        return apiResponse.getData();
    }

    public List<Welfare> getBeansWelfares(String welfare) throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_BEANS_WELFARES();
        Map<String, Object> params = null;
        // Params are built only when CollectionUtils.isNotEmpty accepts welfare. Otherwise null is
        // passed and no welfare key is sent.
        if (CollectionUtils.isNotEmpty(welfare)) {
            params = new HashMap<String, Object>();
            params.put("welfare", welfare);
        }
        ApiResponse<WelfareList> apiResponse = null;
        try {
            apiResponse = requestByDef(apiRequest, params, new TypeToken<ApiResponse<WelfareList>>() {
            }.getType());
        } catch (
                Exception e) {
            throw e;
        }
        checkResult(apiResponse, apiRequest);
        return apiResponse.getData().getWelfares();
    }
    public ApprenticeInviteInfo getInvitationConfig() throws Exception {
        ApiRequest apiRequest = ApiRequests.INVITATION_CONFIG();
        ApiResponse<ApprenticeInviteInfo> apiResponse = null;
        try {
            // Passes null params and returns the invitation settings.
            apiResponse = requestByDef(apiRequest, null, new TypeToken<ApiResponse<ApprenticeInviteInfo>>() {
            }.getType());
        } catch (
                Exception e) {
            throw e;
        }
        checkResult(apiResponse, apiRequest);
        return apiResponse.getData();
    }
    public SearchBookPage searchBooks(int pageIndex) throws
            Exception {
        ApiRequest apiRequest = ApiRequests.BOOK_SEARCH_WITHOUT_DATA();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pageIndex", pageIndex);
        // pageSize is fixed at 50; only the page index varies.
        params.put("pageSize", 50);
        ApiResponse<SearchBookPage> apiResponse = null;
        try {
            apiResponse = requestByDef(apiRequest, params, new TypeToken<ApiResponse<SearchBookPage>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResponse, apiRequest);
        return apiResponse.getData();
    }

    public OrderResult createAppWapOrder(
            Map<String, Object> params) throws Exception {
        ApiRequest apiRequest = ApiRequests.CREATE_APP_WAP_ORDER();
        ApiResponse<OrderResult> apiResponse = null;
        try {
            // The caller's params map is passed through unchanged, so the caller owns every order
            // field.
            apiResponse = requestByDef(apiRequest, params, new TypeToken<ApiResponse<OrderResult>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResponse, apiRequest);
        return apiResponse.getData();
    }

    public ReceiveReward receiveReward(Map<String, Object> params) throws Exception {
        ApiRequest apiRequest = ApiRequests.RECEIVE_REWARD();
        ApiResponse<ReceiveReward> apiResponse = null;
        try {
            // The caller's params map is passed through unchanged, as in createAppWapOrder.
            apiResponse = requestByDef(apiRequest, params, new TypeToken<ApiResponse<ReceiveReward>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResponse, apiRequest);
        return apiResponse.getData();
    }

    public List<IMUser> searchFriends(String nickName) throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_SEARCH_FRIENDS();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Nick", nickName);
        // PageIndex and PageSize are sent as the strings "1" and "100", so only the first page, of
        // size 100, is requested.
        params.put("PageIndex", "1");
        params.put("PageSize", "100");
        ApiResponse<UserList> apiResponse = null;
        try {
            apiResponse = requestByDef(apiRequest, params, new TypeToken<ApiResponse<UserList>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResponse, apiRequest);
        return apiResponse.getData().getUsers();
    }

    public List<IMUser> getFriendsByIds(List<String> userIds) throws
            Exception {
        ApiRequest apiRequest = ApiRequests.GET_FRIENDS_BY_IDS();
        Map<String, Object> params = new HashMap<String, Object>();
        // The id list is put as one Object value. The friends come back under the users key of the
        // payload map.
        params.put("friendIds", userIds);
        ApiResponse<Map<String, List<IMUser>>> apiResponse = null;
        try {
            apiResponse = requestByDef(apiRequest, params, new TypeToken<ApiResponse<Map<String, List<IMUser>>>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResponse, apiRequest);
        return apiResponse.getData().get("users");
    }

    public UserListPage getTopUploadBooks(String keyWord,
                                          int pageIndex) throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_TOP_UPLOAD_BOOKS_LIST();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("PageIndex", pageIndex);
        // PageSize is fixed at 20, and Keywords is sent even when null.
        params.put("PageSize", 20);
        params.put("Keywords", keyWord);
        ApiResponse<UserListPage> apiResponse = null;
        try {
            apiResponse = requestByDef(apiRequest, params, new TypeToken<ApiResponse<UserListPage>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResponse, apiRequest);
        return apiResponse.getData();
    }

    public BookListPage getUserHomePageExtend(int pageIndex,
                                              String otherUserId) throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_USER_HOME_PAGE_EXTEND();
        Map<String, Object> params = new HashMap<String, Object>();
        // Pages another user's books with PageSize fixed at 20.
        params.put("UserId", otherUserId);
        params.put("PageIndex", pageIndex);
        params.put("PageSize", 20);
        ApiResponse<BookListPage> apiResponse = null;
        try {
            apiResponse = requestByDef(apiRequest, params, new TypeToken<ApiResponse<BookListPage>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResponse, apiRequest);
        return apiResponse.getData();
    }
    public BookListPage searchOtherUploadBooks(int pageIndex, String keyWord,String otherUserId
    ) throws Exception {
        ApiRequest apiRequest = ApiRequests.SEARCH_OTHER_UPLOAD_BOOK();
        Map<String, Object> params = new HashMap<String, Object>();
        // PageSize is fixed at 20. Keywords and UserId narrow the search to one user's uploads.
        params.put("PageIndex", pageIndex);
        params.put("PageSize", 20);
        params.put("Keywords", keyWord);
        params.put("UserId", otherUserId);
        ApiResponse<BookListPage> apiResponse = null;
        try {
            apiResponse = requestByDef(apiRequest, params, new TypeToken<ApiResponse<BookListPage>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResponse, apiRequest);
        return apiResponse.getData();
    }

    public boolean checkNewImMsg() throws Exception {
        ApiRequest apiRequest = ApiRequests.CHECK_NEW_IM_MSG();

        ApiResponse<Map<String, Boolean>> apiResponse = null;
        try {
            apiResponse = requestByDef(apiRequest, null, new TypeToken<ApiResponse<Map<String, Boolean>>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResponse, apiRequest);

        // isExist must be present, because the Boolean is unboxed to boolean on return.
        return apiResponse.getData().get("isExist");
    }

    public int getFriendStatus(String userId) throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_FRIEND_STATUS();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("FriendUserID", userId);

        ApiResponse<Map<String, Integer>> apiResponse = null;
        try {
            apiResponse = requestByDef(apiRequest, params, new TypeToken<ApiResponse<Map<String, Integer>>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResponse, apiRequest);

        // status must be present, because the Integer is unboxed to int on return.
        return apiResponse.getData().get("status");
    }



    public AdConfig getShowAdvertConfigs() throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_SHOW_ADVERT_CONFIGS();
        Map<String, Object> params = new HashMap<String, Object>();
        ApiResponse<AdConfig2> apiResponse = null;

        try {
            apiResponse = requestByDef(apiRequest, params, new TypeToken<ApiResponse<AdConfig2>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }

        checkResult(apiResponse, apiRequest);
        // The AdConfig2 payload is converted with toAdvPosResult. The result is stamped with the
        // current time only when non-null.
        AdConfig res = apiResponse.getData().toAdvPosResult();
        if (res != null) res.setUpdateTime(System.currentTimeMillis());
        return res;
    }

    public List<OperateAd> getContentAdvertSelf(String code) throws
            Exception {
        ApiRequest apiRequest = ApiRequests.GET_CONTENT_ADVERT_SELF();
        Map<String, Object> params = new HashMap<String, Object>();
        // AdPosition carries the caller's code, and the operate ads come from the AdConfig2
        // payload.
        params.put("AdPosition", code);
        ApiResponse<AdConfig2> apiResponse = null;
        try {
            apiResponse = requestByDef(apiRequest, params, new TypeToken<ApiResponse<AdConfig2>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResponse, apiRequest);
        return apiResponse.getData().getOperateAds();
    }

    public boolean getApplyMsgFlag() throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_APPLY_MSG_FLAG();
        ApiResponse<Map<String, Boolean>> apiResponse = null;

        try {
            apiResponse = requestByDef(apiRequest, null, new TypeToken<ApiResponse<Map<String, Boolean>>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResponse, apiRequest);

        // isExist must be present, because the Boolean is unboxed on return.
        return apiResponse.getData().get("isExist");
    }


    public Map<String, String> createOpenVipOrder( int appPayMethod, float payMoney) throws Exception {
        ApiRequest apiRequest = ApiRequests.CREATE_OPEN_VIP_OREDER2();
        User user = UserManager.getUser();
        Map<String, Object> params = new HashMap<String, Object>();
        // UserId is added only when UserManager has a user. PayMoney and appPayMethod go in as
        // Float and Integer objects.
        if (user != null) params.put("UserId", user.getUserID());
        params.put("PayMoney", payMoney);
        params.put("appPayMethod", appPayMethod);
        ApiResponse<Map<String, String>> apiResponse = null;
        try {
            apiResponse = requestByDef(apiRequest, params, new TypeToken<ApiResponse<Map<String, String>>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResponse, apiRequest);
        return apiResponse.getData();
    }
    public List<VipProduct> getVipConfig() throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_VIP_CONFIG();
        User user = UserManager.getUser();
        Map<String, Object> params = new HashMap<String, Object>();
        // UserId is added only when a user is present. The products come back under the configs
        // key.
        if (user != null) params.put("UserId", user.getUserID());
        ApiResponse<Map<String, List<VipProduct>>> apiResponse = null;
        try {
            apiResponse = requestByDef(apiRequest, params, new TypeToken<ApiResponse<Map<String, List<VipProduct>>>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResponse, apiRequest);
        return apiResponse.getData().get("configs");
    }

    public boolean isSubscribe() throws Exception {
        ApiRequest apiRequest = ApiRequests.IS_SUBSCRIBE();
        ApiResponse<Map<String, Boolean>> apiResponse = null;

        try {
            apiResponse = requestByDef(apiRequest, null, new TypeToken<ApiResponse<Map<String, Boolean>>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResponse, apiRequest);
        Boolean res = apiResponse.getData().get("isContract");
        // A missing isContract entry is treated as false instead of failing.
        return res == null ? false : res.booleanValue();
    }

    public int getUserVipDiscount() throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_USER_VIP_DISCOUNT();
        ApiResponse<Map<String, Integer>> apiResponse = (ApiResponse<Map<String, Integer>>) requestByDef(apiRequest, null, new TypeToken<ApiResponse<Map<String, Integer>>>() {
        }.getType());
        checkResult(apiResponse, apiRequest);
        Integer res = apiResponse.getData().get("discount");
        // A missing discount entry defaults to 100.
        return res == null ? 100 : res.intValue();
    }

    public boolean isSubscribeFree() throws Exception {
        ApiRequest apiRequest = ApiRequests.IS_SUBSCRIBE_FREE();
        ApiResponse<Map<String, Boolean>> apiResponse = null;

        try {
            apiResponse = requestByDef(apiRequest, null, new TypeToken<ApiResponse<Map<String, Boolean>>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResponse, apiRequest);
        Boolean res = apiResponse.getData().get("isContract");
        // Reads the same isContract key as isSubscribe, from the free-subscription endpoint, and
        // also treats a missing entry as false.
        return res == null ? false : res.booleanValue();
    }

    public Map<String, String> getSubscribeFree() throws
            Exception {
        ApiRequest apiRequest = ApiRequests.GET_SUBSCRIBE_FREE();
        ApiResponse<Map<String, String>> apiResponse = null;

        try {
            apiResponse = requestByDef(apiRequest, null, new TypeToken<ApiResponse<Map<String, String>>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResponse, apiRequest);
        // Returns the payload map as is after checkResult.
        return apiResponse.getData();
    }

    public BannerList loadVipNotice() throws
            Exception {
        ApiRequest apiRequest = ApiRequests.LOAD_VIP_NOTICE();
        ApiResponse<BannerList> apiResponse = null;
        try {
            apiResponse = requestByDef(apiRequest, null, new TypeToken<ApiResponse<BannerList>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResponse, apiRequest);
        // Passes null params and returns the notice list as BannerList.
        return apiResponse.getData();
    }

}
