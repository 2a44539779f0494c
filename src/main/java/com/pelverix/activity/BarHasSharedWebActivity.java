/*
 * Builds the intent that opens a web page with its title, url and check_login extras, and puts a
 * clickable share view into the page's action bar before the bar is shown.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.core.ActionBarConfig;

/**
 * A web page whose bar carries a share button (the page can hide it with the "unshareable" title
 * command).
 */
public class BarHasSharedWebActivity extends WebViewActivity {

    public static Intent createIntent(Context context, String title, String url, boolean checkLogin) {
        Intent intent = new Intent(context, BarHasSharedWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("check_login", checkLogin);
        return intent;
    }

    /**
     * Same intent as createIntent; both names go through one builder, so their extras always
     * match.
     */
    public static Intent newIntent(Context context, String title, String url, boolean checkLogin) {
        return createIntent(context, title, url, checkLogin);
    }

    @Override
    protected void onPreActionBar(ActionBarConfig adapterConfig) {
        // The view is kept in the inherited shareView field and also wrapped as the bar item, so
        // both refer to one view.
        shareView = getTopShareView();
        ActionBarConfig.ActionBarItem item = new ActionBarConfig.ActionBarItem(shareView);
        item.setClickable(true);
        adapterConfig.addItemView(item);
    }
}
