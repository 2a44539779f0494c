package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

/**
 * The login screen in its bind mode (login_type 0): a code sent to the number binds it to the
 * signed-in user; with is_change it replaces the bound number.
 */
public class BindMobileActivity extends LoginActivityNew {

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, BindMobileActivity.class);
        intent.putExtra("login_type", 0);
        return intent;
    }

    public static Intent newIntent(Context context) {
        return createIntent(context);
    }

    public static Intent createIntentForChange(Context context, boolean isChange) {
        Intent intent = createIntent(context);
        intent.putExtra("is_change", isChange);
        return intent;
    }
}
