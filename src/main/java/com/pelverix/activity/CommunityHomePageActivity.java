/*
 * Hosts CommunityHomePageFragment under the community title in a generic fragment-host layout.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.core.sdk.core.ActionBarConfig;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.CommunityHomePageFragment;

/**
 * The community home page (书友社区): hosts CommunityHomePageFragment.
 */
public class CommunityHomePageActivity extends SupperActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, CommunityHomePageActivity.class);
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        return new ActionBarConfig("书友社区");
    }

    @Override
    protected int getContentView() {
        return R.layout.act_fragment_host;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.act_fragment_host_container, new CommunityHomePageFragment()).commit();
        }
    }
}
