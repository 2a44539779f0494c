/*
 * Two-tab pager for the book friends screen. The constructor builds the friend list fragment and
 * the friend apply fragment, and both tabs are served from that list.
 */
package com.pelverix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelverix.fragment.BookFriendsApplyFragment;
import com.pelverix.fragment.BookFriendsFragment;
import com.pelverix.fragment.BookFriendsHasFragment;

import java.util.ArrayList;
import java.util.List;

public class BookFriendsFragmentAdapter extends FragmentPagerAdapter
{
    private List<BookFriendsFragment> fragments;
    public static final String[] tabTitles = {"我的好友", "好友申请" };

    public BookFriendsFragmentAdapter(FragmentManager fm)
    {
        super(fm);
        // Fragments are added in tabTitles order because getItem and getPageTitle use the same
        // position for the list and the array.
        fragments=new ArrayList<>(tabTitles.length);
        fragments.add(new BookFriendsHasFragment());
        fragments.add(new BookFriendsApplyFragment());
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
