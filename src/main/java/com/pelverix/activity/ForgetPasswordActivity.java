package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

/**
 * The login screen in its forgotten-password mode (login_type 2): a code sent to the number leads
 * on to setting a new password.
 */
public class ForgetPasswordActivity extends LoginActivityNew {

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ForgetPasswordActivity.class);
        intent.putExtra("login_type", 2);
        return intent;
    }
}
