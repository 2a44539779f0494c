/*
 * Wraps the contact, friendship, message-flag and message-send requests of the IM server as
 * blocking calls. Every method builds a parameter map, sends it through the inherited requestByDef
 * with a Gson TypeToken that fixes the response type, and passes the response to checkResult. It
 * then returns either the decoded data or whether the status equals 200. Failures reach the caller
 * as exceptions; ContactManager runs these calls on its executor.
 */
package com.pelverix.im;

import android.text.TextUtils;

import app.api.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.pelverix.im.domain.Contacts;
import com.pelverix.im.domain.IMUser;
import com.pelverix.model.ApiRequest;
import com.pelverix.model.ApiRequests;
import com.pelverix.model.ApiResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactApi extends ApiClient {

    /**
     * Sends the same friend-list request that fetchFriends uses, but keyed by groupId, and returns
     * the users list from the decoded Contacts body. A null or empty groupID puts no key, so the
     * request goes out with an empty map.
     */
    public List<IMUser> fetchGroupMembers(String groupID) throws Exception {
        ApiRequest req = ApiRequests.FETCH_LIST_FRIENDS();
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(groupID)) {
            params.put("groupId", groupID);
        }
        ApiResponse<Contacts> apiResp = null;
        try {
            // The anonymous TypeToken subclass keeps the generic ApiResponse<Contacts> type at
            // runtime so Gson can decode the nested users list.
            apiResp = requestByDef(req, params, new TypeToken<ApiResponse<Contacts>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        // The response goes through checkResult before its data is read.
        checkResult(apiResp, req);
        return apiResp.getData().users;
    }

    /**
     * An empty friendId, as passed by ContactManager.loadFriendsInternal, leaves the key out and
     * sends the request with no parameters.
     */
    public List<IMUser> fetchFriends(String friendId) throws Exception {
        ApiRequest req = ApiRequests.FETCH_LIST_FRIENDS();
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(friendId)) {
            params.put("friendId", friendId);
        }
        ApiResponse<Contacts> apiResp = null;
        try {
            apiResp = requestByDef(req, params, new TypeToken<ApiResponse<Contacts>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResp, req);
        return apiResp.getData().users;
    }

    /**
     * Sends the requested id as friendId and returns the decoded IMUser as is.
     * ContactManager.loadContact afterwards overwrites its username with the requested key.
     */
    public IMUser fetchContact(String userID) throws Exception {
        ApiRequest req = ApiRequests.GET_CONTACT_INF();
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(userID)) {
            params.put("friendId", userID);
        }
        ApiResponse<IMUser> imUserApiResponse = null;
        try {
            imUserApiResponse = requestByDef(req, params, new TypeToken<ApiResponse<IMUser>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(imUserApiResponse, req);
        return imUserApiResponse.getData();
    }

    /**
     * Unlike the fetch methods, friendId is put even when userID is null or empty. The raw
     * ApiResponse token decodes only the envelope. Success means a status of exactly 200 once
     * checkResult has accepted the response.
     */
    public boolean addFriend(String userID) throws Exception {
        ApiRequest req = ApiRequests.CREATE_FRIENDSHIP();
        HashMap<String, Object> params = new HashMap<>();
        params.put("friendId", userID);
        ApiResponse<String> apiResp = null;
        try {
            apiResp = requestByDef(req, params, new TypeToken<ApiResponse>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResp, req);
        return 200 == apiResp.getStatus();
    }

    public boolean removeFriend(String userID) throws Exception {
        ApiRequest req = ApiRequests.REMOVE_FRIENDSHIP();
        HashMap<String, Object> params = new HashMap<>();
        params.put("friendId", userID);
        ApiResponse<String> apiResp = null;
        try {
            apiResp = requestByDef(req, params, new TypeToken<ApiResponse>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResp, req);
        return 200 == apiResp.getStatus();
    }

    /**
     * Passes a null map, so the request carries no parameters at all.
     */
    public boolean clearInstantMessageFlag() throws Exception {
        ApiRequest req = ApiRequests.REMOVE_INSTANT_MESSAGEFLAG();
        ApiResponse<String> apiResp = null;
        try {
            apiResp = requestByDef(req, null, new TypeToken<ApiResponse>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResp, req);
        return 200 == apiResp.getStatus();
    }

    /**
     * Follows the same envelope-only pattern as addFriend, with the target user sent as friendId.
     */
    public boolean markApplyMessageFlag(String userID) throws Exception {
        ApiRequest req = ApiRequests.MARK_APPLY_MESSAGEFLAG();
        HashMap<String, Object> params = new HashMap<>();
        params.put("friendId", userID);
        ApiResponse<String> apiResp = null;
        try {
            apiResp = requestByDef(req, params, new TypeToken<ApiResponse>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResp, req);
        return 200 == apiResp.getStatus();
    }

    public boolean clearApplyMessageFlag() throws Exception {
        ApiRequest req = ApiRequests.REMOVE_APPLY_MESSAGEFLAG();
        ApiResponse<String> apiResp = null;
        try {
            apiResp = requestByDef(req, null, new TypeToken<ApiResponse>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResp, req);
        return 200 == apiResp.getStatus();
    }

    public boolean markInstantMessageFlag(String userID) throws Exception {
        ApiRequest req = ApiRequests.MARK_INSTANT_MESSAGEFLAG();
        HashMap<String, Object> params = new HashMap<>();
        params.put("friendId", userID);
        ApiResponse<String> apiResp = null;
        try {
            apiResp = requestByDef(req, params, new TypeToken<ApiResponse>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResp, req);
        return 200 == apiResp.getStatus();
    }

    /**
     * Both values are put as given; a null message still goes under the message key.
     */
    public boolean sendSystemMessage(String userID, String message) throws Exception {
        ApiRequest req = ApiRequests.SEND_SYS_MESSAGE();
        HashMap<String, Object> params = new HashMap<>();
        params.put("friendId", userID);
        params.put("message", message);
        ApiResponse<String> apiResp = null;
        try {
            apiResp = requestByDef(req, params, new TypeToken<ApiResponse>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResp, req);
        return 200 == apiResp.getStatus();
    }

    /**
     * The text is wrapped in a two-entry map with type fixed to txt and the text under msg, and
     * that map is sent as message. The caller's attrs map is sent unchanged as desc. For example,
     * circleId c1, message hi and attrs {k: v} give params {circleId: c1, message: {type: txt,
     * msg: hi}, desc: {k: v}}.
     */
    public boolean sendCircleMessage(String circleId, String message, Map<String, Object> attrs) throws Exception {
        ApiRequest req = ApiRequests.SEND_CIRCLE_EXT_MESSAGE();
        HashMap<String, Object> params = new HashMap<>();
        params.put("circleId", circleId);
        Map attrMessage = new HashMap(2);
        attrMessage.put("type", "txt");
        attrMessage.put("msg", message);
        params.put("message", attrMessage);
        params.put("desc", attrs);
        ApiResponse<String> apiResp = null;
        try {
            apiResp = requestByDef(req, params, new TypeToken<ApiResponse>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(apiResp, req);
        return 200 == apiResp.getStatus();
    }
}
