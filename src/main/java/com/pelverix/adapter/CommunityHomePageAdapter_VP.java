/*
 * Pages the community home tabs as fragments. The titles list supplies both the page count and
 * each tab label, and the position decides which fragment class backs each page.
 */
package com.pelverix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelverix.fragment.CommunityHomePageFragmentAll;
import com.pelverix.fragment.CommunityHomePageFragmentEssence;

import java.util.List;

public class CommunityHomePageAdapter_VP extends FragmentPagerAdapter {

    private List<String> titles;

    public CommunityHomePageAdapter_VP(FragmentManager fm, List<String> titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Page 1 is the "All" fragment. Page 0, and any other position, gets the Essence fragment.
        if(position == 1){
            fragment = new CommunityHomePageFragmentAll();
        } else {
            fragment = new CommunityHomePageFragmentEssence();
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getCount() {
        // A null titles list yields zero pages, so getPageTitle is never asked for a position.
        return titles == null ? 0 : titles.size();
    }

}
