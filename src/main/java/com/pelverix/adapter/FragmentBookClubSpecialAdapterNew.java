/*
 * Two-page pager adapter that builds a BookClubCommentFragment and a BookClubCommentFragmentChild
 * in its constructor and hands each its tab value through arguments. Pages are served from that
 * stored list, and getFragments exposes the same list so callers can reach the live page instances
 * directly.
 */
package com.pelverix.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelverix.fragment.BookClubCommentFragment;
import com.pelverix.fragment.BookClubCommentFragmentChild;

import java.util.ArrayList;
import java.util.List;

public class FragmentBookClubSpecialAdapterNew extends FragmentPagerAdapter {

    private List<BookClubCommentFragment> fragments = null;

    /**
     * tabTitles needs at least two entries: entry 0 goes to the first page and entry 1 to the
     * second, each stored under the "tab_name" key; a shorter array throws
     * ArrayIndexOutOfBoundsException in the loop below.
     */
    public FragmentBookClubSpecialAdapterNew(FragmentManager fm, int[] tabTitles) {
        super(fm);
        if(fragments == null){
            fragments = new ArrayList<BookClubCommentFragment>();
        }

        for(int i = 0;i<2;i++){
            BookClubCommentFragment fragment = null;
            if(i == 0){
                fragment = new BookClubCommentFragment();
            }else{
                fragment = new BookClubCommentFragmentChild();
            }
            Bundle bundle = new Bundle();
            bundle.putInt("tab_name",tabTitles[i]);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

    }

    @Override
    public Fragment getItem(int position) {
        if(fragments == null || fragments.size() == 0){
            return null;
        }
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    public List<BookClubCommentFragment> getFragments() {
        return fragments;
    }
}
