/*
 * Builds an invite page URL for the logged-in user. It encrypts the user ID with the request
 * signing key, appends device and product parameters as a query string, then passes the result
 * through ReaderApi.getShareUrl. With no current user it throws before any network call. If
 * getShareUrl fails, the locally built URL is returned.
 */
package com.pelverix.task;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.User;
import com.pelverix.util.SignUtil;
import com.pelverix.util.UserManager;

import java.util.TreeMap;

import app.api.ApiClient;
import app.api.ReaderApi;
import app.api.RequestSigner;
import app.device.DeviceInfo;

public class CheckAccountIsFormalUserTask extends BaseRoboAsyncTask {
    @Inject
    ReaderApi userService;

    @Override
    protected Object run() throws Exception {
        return buildInviteUrl();
    }

    public CheckAccountIsFormalUserTask(Context context) {
        super(context);
    }

    protected String buildInviteUrl() throws Exception {
        User me = UserManager.getCurrentUser();
        if (me == null) {
            throw new Exception("请先登录!");
        }
        String url = ApiClient
                .getMainUrl("/GoodBooks/InvaildUser/newIndex.html");

        String tag = SignUtil.encryptUserId(me.getUserID(), RequestSigner.getSignKey());

        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("appID", "YOUR_APP_ID");
        params.put("deviceID", DeviceInfo.getCachedDeviceId());
        params.put("deviceType", "Android");
        params.put("productID", "invite");
        params.put("Idfa", DeviceInfo.getCachedDeviceId());
        params.put("userID", tag.trim());
        url = appendParams(url, params);
        try {
            url = userService.getShareUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
	}
    private String appendParams(String url, TreeMap<String, String> params) {
        StringBuilder sb = new StringBuilder(url);
        if (params != null && params.size() > 0) {
            Uri uri = Uri.parse(url);
            // A URL that already has a non-empty query gets & before the first parameter,
            // otherwise ?. For example, ...newIndex.html becomes
            // ...newIndex.html?Idfa=...&appID=....
            boolean append = uri.getQuery() != null
                    && uri.getQuery().trim().length() > 0;
            for (String key : params.keySet()) {
                if (append)
                    sb.append("&");
                else {
                    sb.append("?");
                    append = true;
                }
                String value = params.get(key);
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                // Every value except userID is URI-encoded. The encrypted ID is appended as
                // produced, after the trim above.
                if (!key.equals("userID"))
                    value = Uri.encode(value);
                sb.append(key + "=" + value);
            }
        }
        return sb.toString();
    }
}
