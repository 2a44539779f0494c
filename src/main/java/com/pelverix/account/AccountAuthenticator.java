package com.pelverix.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.core.sdk.core.Logger;
import com.pelverix.activity.LoginActivityNew;
import com.pelverix.base.SupperApplication;

/**
 * 整个APP的账号适配,账户类型为应用包名
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {

    private static final String TAG = AccountAuthenticator.class.getSimpleName();

    private Context context = null;

    /**
     * Constructor
     *
     * @param context
     */
    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    /*
     * The user has requested to add a new account to the system. We return an
     * intent that will launch our login screen.
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                             String authTokenType, String[] requiredFeatures, Bundle options)
            throws NetworkErrorException {

        Logger.d(TAG, "addAccount()");

        // Returns only an intent; the system starts LoginActivityNew, which has to answer through
        // the passed response for the caller's addAccount future to complete.
        final Intent intent = new Intent(context, LoginActivityNew.class);

        intent.putExtra("authtokenType", authTokenType);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        // Forwards the origin and page history that AccountHelper.obtainAccount puts in options;
        // each is copied only when present.
        if (options != null && options.containsKey("_s_from_m_address_e_")) {
            intent.putExtra("_s_from_m_address_e_", options.getString("_s_from_m_address_e_"));
        }
        if (options != null && options.containsKey("KEY_FROM_PAGE_HISTORY")) {
            intent.putStringArrayListExtra("KEY_FROM_PAGE_HISTORY", options.getStringArrayList("KEY_FROM_PAGE_HISTORY"));
        }
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // Only the app's own type has a label; any other type gets null.
        if (getAccountType().equals(authTokenType)) {
            return getAccountType();
        }
        return null; // unknown authTokenType
    }

    /*
     * The user has requested to update his/her credentials. We ensure we start
     * up the login activity regardless if the user is already logged in or not
     * to get the most up-to-date set of credentials.
     */
    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, final Account account,
                                    String authTokenType, final Bundle options) throws NetworkErrorException {
        final Intent intent = new Intent(context, LoginActivityNew.class);
        intent.putExtra("authtokenType", authTokenType);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        // The account name is passed as user_name only when it is non-empty.
        if (!TextUtils.isEmpty(account.name)) {
            intent.putExtra("user_name", account.name);
        }
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;

    }

    /*
     * Checks if a feature is supported by the authenticator.
     * No features are supported, so the result is always false.
     */
    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, final Account account,
                              final String[] features) throws NetworkErrorException {

        final Bundle result = new Bundle();
        // Always false, whatever features are requested.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;

    }

    private String getServerToken() throws Exception {
        return "HelloServer";
    }

    /*
     * The user has requested to modify settings for the account. Currently
     * not using this feature.
     */
    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    /*
     * Returns the auth Token for the account, or a login intent if the
     * account has no password.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                               String authTokenType, Bundle options) throws NetworkErrorException {

        Logger.d(TAG, "getAuthToken()");
        final Bundle result = new Bundle();

        // Any other token type gets an empty bundle, with neither a token nor a login intent.
        if (!getAccountType().equals(authTokenType)) {
            return result;
        }

        final AccountManager am = AccountManager.get(context.getApplicationContext());
        String password = am.getPassword(account);
        // No stored password means a login intent is returned instead of a token.
        if (TextUtils.isEmpty(password)) {
            final Intent intent = createLoginIntent(response);
            result.putParcelable(AccountManager.KEY_INTENT, intent);
            return result;
        }
        String server_token = null;
        try {
            // getServerToken returns a fixed non-empty string, so neither the catch nor the
            // login-intent branch below is taken.
            server_token = getServerToken();
        } catch (Exception e) {
            Logger.e(TAG, "Authorization retrieval failed", e);
            throw new NetworkErrorException(e);
        }

        if (server_token != null && !TextUtils.isEmpty(server_token)) {
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, getAccountType());
            result.putString(AccountManager.KEY_AUTHTOKEN, server_token);
            // The password is cleared once a token is issued, so the next getAuthToken for this
            // account finds none and returns the login intent.
            am.clearPassword(account);
        } else {
            final Intent intent = createLoginIntent(response);
            result.putParcelable(AccountManager.KEY_INTENT, intent);
        }
        return result;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {
        return null;
    }

    /*
     *Gets the Login Intent Response.
     *Returns Intent, Activity to Resolve issue
     */
    private Intent createLoginIntent(AccountAuthenticatorResponse response) {

        final Intent intent = new Intent(context, LoginActivityNew.class);
        intent.putExtra("authtokenType", getAccountType());
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        return intent;
    }

    /*
     * Gets the package name of the app, used as the account type
     */
    public String getAccountType() {
        // The account type is the package name; AccountHelper derives the same value, so both must
        // stay in step.
        return SupperApplication.getAppContext().getPackageName();
    }

    /*
     * Is account removal allowed
     */
    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response,
                                           Account account) {
        final Bundle result = new Bundle();
        // Removal is always allowed.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        return result;
    }

}
