/*
 * Pager adapter holding one SpecialBookListFragment per entry of a fixed type array, Collect then
 * Create, all created in the constructor. Each fragment learns which list to show from its
 * arguments, and pages are served from the stored list.
 */
package com.pelverix.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelverix.fragment.SpecialBookListFragment;

import java.util.ArrayList;
import java.util.List;

import constant.SpecialBookListType;

public class FragmentSpecialBookListAdapter extends FragmentPagerAdapter {

    private List<SpecialBookListFragment> fragments = null;

    /**
     * The array order fixes page order, and its length fixes the page count; adding a type adds a
     * page.
     */
    private final SpecialBookListType[] types = new SpecialBookListType[]{
            SpecialBookListType.Collect,
            SpecialBookListType.Create};

    public FragmentSpecialBookListAdapter(FragmentManager fm) {
        super(fm);
        fragments = new ArrayList<SpecialBookListFragment>();
        int n = types.length;
        for (int i = 0; i < n; i++) {
            SpecialBookListFragment fragment = new SpecialBookListFragment();
            Bundle bundle = new Bundle();
            // The enum constant's name is passed as a string, so page 1 gets "Create". It is
            // passed along with its own page index and an "is_mine" flag set true for both pages.
            bundle.putString("search_type", types[i].name());
            bundle.putBoolean("is_mine", true);
            bundle.putInt("page_index", i);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments == null || fragments.size() == 0) {
            return null;
        }
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

}
