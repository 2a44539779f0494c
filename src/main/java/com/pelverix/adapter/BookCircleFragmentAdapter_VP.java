/*
 * Pager for the book circle screen whose page count and labels come from the titles array passed
 * in, with a null array giving no pages.
 */
package com.pelverix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelverix.fragment.BookCircleFragment_Message;
import com.pelverix.fragment.BookFriendsHasFragment;

public class BookCircleFragmentAdapter_VP extends FragmentPagerAdapter
{
    private String[] titles;

    public BookCircleFragmentAdapter_VP(FragmentManager fm,String[] titles)
    {
        super(fm);
        this.titles=titles;
    }

    @Override
    public Fragment getItem(int position)
    {
        // A new fragment is created on each call. Position 0 is the message page, and every other
        // position, however many titles there are, is the friends list page.
        if(position==0){
            return new BookCircleFragment_Message();
        }else{
            return new BookFriendsHasFragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return this.titles[position];
    }

    @Override
    public int getCount()
    {

        return titles==null?0:titles.length;
    }
}
