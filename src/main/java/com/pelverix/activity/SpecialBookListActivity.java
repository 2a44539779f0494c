/*
 * Hosts a single SpecialBookListFragment, with is_mine set to false, in one container.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.core.sdk.core.ActionBarConfig;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.SpecialBookListFragment;

/**
 * All book lists (书单), as SpecialBookListFragment pages them.
 */
public class SpecialBookListActivity extends SupperActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, SpecialBookListActivity.class);
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        return new ActionBarConfig("书单");
    }

    @Override
    protected int getContentView() {
        return R.layout.act_fragment_host;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on a fresh start. After a recreation the fragment manager restores the
        // existing fragment, and replacing it here would throw that restored state away.
        if (savedInstanceState == null) {
            SpecialBookListFragment fragment = new SpecialBookListFragment();
            Bundle args = new Bundle();
            args.putBoolean("is_mine", false);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.act_fragment_host_container, fragment).commit();
        }
    }
}
