/*
 * Records a click stat for the login page's user-agreement button through LoginActivityNew's
 * package-level record builder.
 */
package com.pelverix.activity;

import analytics.AdStatHelper;

import app.stat.StatAction;

import android.view.View;

class LoginAgreementClickListener implements View.OnClickListener {

    LoginActivityNew activity;

    @Override
    public void onClick(View v) {
        AdStatHelper.addToDB(LoginActivityNew.buildStatRecord(activity, StatAction.click, "用户协议_button", null));
    }
}
