/*
 * Wraps the server's circle endpoints, one method per request. Each method takes an ApiRequest
 * from the ApiRequests factory, puts its arguments into a parameter map or passes null when there
 * are none, sends it through the inherited requestByDef with a Gson TypeToken naming the expected
 * ApiResponse type, runs checkResult, and returns the payload. Exceptions from the request or from
 * checkResult reach the caller, except in readValidMessage. The class declares no fields, so its
 * methods do not depend on each other's call order.
 */
package app.api;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pelverix.im.domain.IMUser;
import com.pelverix.model.ApiRequest;
import com.pelverix.model.ApiRequests;
import com.pelverix.model.ApiResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.response.CircleApplyListResult;
import app.response.CircleJoinState;
import app.response.CircleLimits;
import app.response.CircleListPage;
import app.response.CircleListResult;
import app.response.CodeResult;
import app.response.IdResult;
import app.response.ResultFlag;
import app.response.UserListResult;

public class CircleApi extends ApiClient {

    /**
     * 创建
     *
     * @param name    群名称
     * @param members 邀请好友集合
     */
    public IdResult createCycle(String name, List members) throws Exception {
        // members is an untyped List put into the map as is; requestByDef decides how its elements
        // are sent.
        ApiRequest request = ApiRequests.CREATE_CYCLE();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("name", name);
        paramMap.put("members", members);
        ApiResponse<IdResult> mApiResponse;
        try {
            // The anonymous TypeToken subclass keeps the full generic type ApiResponse<IdResult>,
            // which a class literal would lose to erasure, so Gson can build the data as IdResult.
            mApiResponse = requestByDef(request,
                    paramMap,
                    new TypeToken<ApiResponse<IdResult>>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        // checkResult runs before getData, so callers only get data from responses it accepted.
        checkResult(mApiResponse, request);
        return mApiResponse.getData();
    }

    /**
     * 获取创建的限制
     */
    public CircleLimits getCreateCircleLimits() throws Exception {
        // This endpoint takes no parameters, so null is passed instead of a map.
        ApiRequest request = ApiRequests.CREATE_CIRCLE_RULES();
        ApiResponse<CircleLimits> responseReader;
        try {
            responseReader = requestByDef(request,
                    null,
                    new TypeToken<ApiResponse<CircleLimits>>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(responseReader, request);
        return responseReader.getData();
    }

    /**
     * 邀请好友列表
     *
     * @param circleId 圈子Id
     */
    public List<IMUser> getInviteMembers(String circleId) throws Exception {
        ApiRequest request = ApiRequests.GET_CYCLE_INVITE_MEMBERS();
        // An empty or null circleId sends no parameter map at all rather than an empty id.
        Map<String, Object> paramMap = null;
        if (!TextUtils.isEmpty(circleId)) {
            paramMap = new HashMap<>();
            paramMap.put("circleId", circleId);
        }
        ApiResponse<UserListResult> responseReader;
        try {
            responseReader = requestByDef(request,
                    paramMap,
                    new TypeToken<ApiResponse<UserListResult>>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(responseReader, request);
        // A missing payload, a missing list or an empty list all come back as null, never as an
        // empty list, so callers must check for null.
        if (responseReader.getData() == null || responseReader.getData().getUsers() == null || responseReader.getData().getUsers().size() == 0) {
            return null;
        }
        return responseReader.getData().getUsers();
    }

    /**
     * 获取热门圈子列表
     */
    public CircleListResult getHotCycles() throws Exception {
        ApiRequest request = ApiRequests.GET_HOT_CYCLES();
        ApiResponse<CircleListResult> responseReader;
        try {
            responseReader = requestByDef(request,
                    null,
                    new TypeToken<ApiResponse<CircleListResult>>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(responseReader, request);
        return responseReader.getData();
    }

    /**
     * 根据关键字，获取搜索圈子
     *
     * @param keyWord   关键字
     * @param pageIndex 页码
     * @param pageSize  记录数
     */
    public CircleListPage searchCycles(String keyWord, int pageIndex, int pageSize) throws Exception {
        ApiRequest request = ApiRequests.GET_SEARCH_CYCLES();
        Map<String, Object> paramMap = new HashMap<>();
        // The keys are sent with exactly this spelling; here they are camelCase, while
        // getCircleApplyList and the later methods use capitalised keys, and each must stay as
        // written.
        paramMap.put("keyWord", keyWord);
        paramMap.put("pageIndex", pageIndex);
        paramMap.put("pageSize", pageSize);
        ApiResponse<CircleListPage> responseReader;
        try {
            responseReader = requestByDef(request,
                    paramMap,
                    new TypeToken<ApiResponse<CircleListPage>>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(responseReader, request);
        return responseReader.getData();
    }

    /**
     * 圈子 圈主接口
     *
     * @param PageIndex 页码
     * @param PageSize  记录数
     */
    public CircleApplyListResult getCircleApplyList(int PageIndex, int PageSize) throws Exception {
        ApiRequest request = ApiRequests.GET_CIRCLE_APPLY_LIST();
        Map<String, Object> paramMap = new HashMap<>();
        // PageIndex and PageSize are sent verbatim with their leading capitals.
        paramMap.put("PageIndex", PageIndex);
        paramMap.put("PageSize", PageSize);

        ApiResponse<CircleApplyListResult> responseReader;
        try {
            responseReader = requestByDef(request,
                    paramMap,
                    new TypeToken<ApiResponse<CircleApplyListResult>>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(responseReader, request);
        return responseReader.getData();
    }

    /**
     * 申请加入圈子
     */
    public Boolean applyToCircle(String CircleId) throws Exception {
        ApiRequest request = ApiRequests.POST_CIRCLE_APPLY();
        Map<String, Object> paramMap = new HashMap<>();
        // The key CircleId is capitalised, unlike circleId in getInviteMembers.
        paramMap.put("CircleId", CircleId);
        ApiResponse<ResultFlag> responseReader;
        try {
            responseReader = requestByDef(request,
                    paramMap,
                    new TypeToken<ApiResponse<ResultFlag>>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(responseReader, request);
        // Only the result flag of ResultFlag is returned, boxed as a Boolean.
        return responseReader.getData().isResult();
    }

    /**
     * 获取圈子加入状态
     */
    public CircleJoinState getJoinState() throws Exception {
        ApiRequest request = ApiRequests.POST_USER_IS_JOINED();
        ApiResponse<CircleJoinState> responseReader;
        try {
            responseReader = requestByDef(request,
                    null,
                    new TypeToken<ApiResponse<CircleJoinState>>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(responseReader, request);
        // The join state is returned exactly as parsed from the payload.
        return responseReader.getData();
    }


    /**
     * 申请处理
     *
     * @param Id     申请单号
     * @param Status 处理状态
     */
    public ApiResponse auditApply(int Id, int Status) throws Exception {
        ApiRequest request = ApiRequests.POST_AUDIT_APPLY();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("Id", Id);
        paramMap.put("Status", Status);
        // No payload type is given to the TypeToken, so the whole response is returned rather than
        // its data.
        ApiResponse responseReader;
        try {
            responseReader = requestByDef(request,
                    paramMap,
                    new TypeToken<ApiResponse>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(responseReader, request);
        return responseReader;
    }

    /**
     * 邀请好友
     */
    public ApiResponse inviteFriend(String CircleId, String UserId, boolean IsLord) throws Exception {
        ApiRequest request = ApiRequests.POST_INVITE_FRIEND();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("CircleId", CircleId);
        paramMap.put("UserId", UserId);
        // IsLord is put in as a boxed boolean, not as a string.
        paramMap.put("IsLord", IsLord);
        ApiResponse responseReader;
        try {
            responseReader = requestByDef(request,
                    paramMap,
                    new TypeToken<ApiResponse>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(responseReader, request);
        return responseReader;
    }

    /**
     * 获取邀请码
     */
    public String getInviteCode() throws Exception {
        ApiRequest request = ApiRequests.Get_INVITE_CODE();
        ApiResponse<CodeResult> responseReader;
        try {
            responseReader = requestByDef(request,
                    null,
                    new TypeToken<ApiResponse<CodeResult>>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(responseReader, request);
        // Only the code string from CodeResult reaches the caller.
        return responseReader.getData().getCode();
    }

    /**
     * 接口调用
     */
    public ApiResponse readValidMessage() {
        // Unlike the other methods, failures are printed and swallowed and checkResult is never
        // called, so the result is null when the request throws and otherwise holds whatever
        // response came back, error or not.
        ApiRequest request = ApiRequests.POST_READ_VALID_MSG();
        ApiResponse apiResponse = null;
        try {
            apiResponse = requestByDef(request, null, new TypeToken<ApiResponse>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apiResponse;
    }


}
