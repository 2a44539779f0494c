package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.util.SignUtil;
import app.api.AppConfigLoader;
import app.api.ReaderApi;
import app.api.RequestSigner;
import kit.GsonUtil;
import kit.StringUtil;

import java.util.Map;

/**
 * Confirms a scanned login code for the authenticated account by posting a signed request with the
 * session cookie. The endpoint is a built-in default unless local config supplies another, while
 * the signature is built from the account name, stored login password and scan code. Requires a
 * high login level.
 */
public class ScanLoginTask extends AccountAuthenticatedTask<Boolean> {

    @Inject
    ReaderApi loginService;

    String scanCode;

    @Override
    protected Boolean run(Account account) throws Exception {
        return this.scanLogin(account);
    }

    public ScanLoginTask(Context context, String scanCode) {
        super(context);
        this.scanCode = scanCode;
    }

    protected Boolean scanLogin(Account account) throws Exception {
        String api_url = "https://www.reader.example/WebApi/Scan/Login";
        String url = AppConfigLoader.readLocalConfig(getContext(), "all_intent_search_url");

        boolean urlIsExist = StringUtil.isNotEmpty(url);

        // The local config value is parsed as a JSON map, and a non-empty scan_code_login_url
        // entry replaces the default endpoint. Any parse error keeps the default.
        if(urlIsExist){
            try {
                Map<String,String> cache = GsonUtil.getGson().fromJson(url,new TypeToken<Map<String, String>>(){}.getType());
                if(cache != null){
                    Object data = cache.get("scan_code_login_url");
                    if(data != null) {
                        String configApiUrl = "" + data;
                        if (StringUtil.isNotEmpty(configApiUrl)) {
                            api_url = configApiUrl;
                        }
                    }
                }
            }catch (Exception e){};
        }

        // The signature joins account name, login password, scan code and path with ':::' and is
        // keyed by the request signer's key.
        String userName = account.name;
        String loginPwd = getLoginPwd();
        String k = RequestSigner.getSignKey();

        // 签名始终使用固定路径
        String sign = SignUtil.sign(userName + ":::" + loginPwd + ":::" + scanCode
                + ":::/WebApi/Scan/Login",k);

        return loginService.postWithSessionCookie(api_url,sign,scanCode);
    }

    @Override
    public LoginLevel getCheckLoginLevel() {
        return LoginLevel.HIGH;
    }
}
