/*
 * Builds the two pages of the apply screen. The constructor creates a friend-apply fragment and a
 * circle-apply fragment, and the pager reads the pages, page count and titles from this adapter.
 */
package com.pelverix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelverix.base.SuperFragment;
import com.pelverix.fragment.BookFriendsApplyFragment;
import com.pelverix.fragment.CircleApplyFragment;

import java.util.ArrayList;
import java.util.List;

public class ApplyOperateFragmentAdapter extends FragmentPagerAdapter
{
    private List<SuperFragment> fragments;
    public static final String[] tabTitles = {"好友申请", "圈子申请"};

    public ApplyOperateFragmentAdapter(FragmentManager fm)
    {
        super(fm);
        // Fragments are added in tabTitles order because getItem indexes the list and getPageTitle
        // indexes the array with the same position, so index 0 is the friend page and index 1 the
        // circle page.
        fragments=new ArrayList<>(tabTitles.length);
        fragments.add(new BookFriendsApplyFragment());
        fragments.add(new CircleApplyFragment());
    }

    @Override
    public Fragment getItem(int position)
    {
        if(fragments==null||fragments.size()==0) return null;
        return fragments.get(position);
    }

    @Override
    public int getCount()
    {
        return fragments==null?0:fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return tabTitles[position];
    }

}
