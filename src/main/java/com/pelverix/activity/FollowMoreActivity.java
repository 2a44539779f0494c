package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

/**
 * The books whose comment areas the user follows: the book-list screen in its collected mode.
 */
public class FollowMoreActivity extends BookListActivity {

    public static Intent createIntent(Context context) {
        Intent intent = favoritesIntent(context);
        intent.setClass(context, FollowMoreActivity.class);
        return intent;
    }
}
