// Stands in for the maker's core SDK class com.core.sdk.ui.adapter.BaseTabPagerAdapter.
package com.core.sdk.ui.adapter;

import android.content.res.ColorStateList;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/** Pages of a TabPagerAcitivty, with the look of each page's tab. */
public abstract class BaseTabPagerAdapter extends FragmentPagerAdapter {

    public BaseTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /** The tab's icon; 0 for none. */
    public abstract int getPageImageResourceId(int position);

    /** The tab's background; 0 for none. */
    public abstract int getPageBackgroupResourceId(int position);

    /** The tab text colours (selected and not). */
    public abstract ColorStateList getTextColorStateList();

    /** The icon's width and height in pixels. */
    public abstract int[] getImageViewSize();
}
