/*
 * Changes the account password on the server from a phone number, verification code and new
 * password. If the server returns a user whose stored phone matches the entered one, it saves that
 * user locally and updates the password kept on the logged-in system account. The task result is
 * true whenever the server returned a user, even when the local updates were skipped.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.UserDao;
import com.pelverix.model.User;

import app.api.ServerApi;
import kit.StringUtil;

public class AccountBindTask extends AccountTask {

    @Inject
    UserDao userDao;

    private final String password;
    private final BindMode mode;
    private final String phone;
    private final String code;

    @Override
    protected Object run() throws Exception {
        return bindAccount();
    }

    public AccountBindTask(Context context, String password, String phone, String code, BindMode mode) {
        super(context);
        this.password = password;
        this.phone = phone;
        this.code = code;
        this.mode = mode;
    }

    /**
     * Local updates need three things: a non-null user, a non-empty password, and a match between
     * the returned tel and the entered phone. Both numbers pass through StringUtil.replaceTrim_R_N
     * before they are compared.
     */
    protected Boolean bindAccount() throws Exception {
        User user = ServerApi.getInstance().changePassword(phone, code, this.password);
        if (user != null
                && StringUtil.isNotEmpty(password)) {
            String tel = StringUtil.replaceTrim_R_N(user.getTel());
            String inpNum = StringUtil.replaceTrim_R_N(phone);
            if (StringUtil.isNotEmpty(tel) && tel.equals(inpNum)) {
                try {
                    userDao.saveOrUpdateUser(user);
                } catch (Exception e) {

                }
                // The password is stored twice, as the account password and as the "pwd" user-data
                // entry. Nothing is written when getLoginedAccount finds no account.
                AccountManager manager = AccountManager.get(getContext());
                Account account = super.getLoginedAccount(manager);
                if (account != null) {
                    manager.setPassword(account, password);
                    manager.setUserData(account, "pwd", password);
                }
            }
        }
        return user != null;
    }

    public BindMode getMode() {
        return mode;
    }

    public enum BindMode {
        /**
         * The numeric values do not follow declaration order: Register carries 1 and Set carries
         * 2.
         */
        Bind(0), Set(2), Register(1), none(100);

        int value;

        BindMode(int value) {
            this.value = value;
        }
    }

}
