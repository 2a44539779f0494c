package com.pelverix.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the system the app's {@link AccountAuthenticator} (manifest action
 * android.accounts.AccountAuthenticator, res/xml/authenticator.xml).
 */
public class AccountAuthenticatorService extends Service {

    private AccountAuthenticator authenticator;

    @Override
    public IBinder onBind(Intent intent) {
        if (authenticator == null) {
            authenticator = new AccountAuthenticator(this);
        }
        return authenticator.getIBinder();
    }
}
