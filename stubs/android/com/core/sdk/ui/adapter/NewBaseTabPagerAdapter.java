// Stands in for the maker's core SDK class com.core.sdk.ui.adapter.NewBaseTabPagerAdapter.
package com.core.sdk.ui.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/** Fragment pages for a ViewPager with a tab layout. */
public abstract class NewBaseTabPagerAdapter extends FragmentStatePagerAdapter {

    public NewBaseTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
