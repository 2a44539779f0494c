/*
 * Two-page pager adapter whose fragments are all created up front in the constructor: page 0 is a
 * BookClubMyCommentFragmentNew and page 1 a BookClubMyReplayFragmentNew. getItem hands back these
 * stored instances rather than building new ones, and getCount reports the list size, which is 2
 * once the constructor has run.
 */
package com.pelverix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelverix.base.SuperFragment;
import com.pelverix.fragment.BookClubMyCommentFragmentNew;
import com.pelverix.fragment.BookClubMyReplayFragmentNew;

import java.util.ArrayList;
import java.util.List;

public class FragmentBookClubMyCommentAdapter extends FragmentPagerAdapter {

    private List<SuperFragment> fragments = null;

    public FragmentBookClubMyCommentAdapter(FragmentManager fm) {
        super(fm);
        fragments = new ArrayList<SuperFragment>();

        // Index 0 builds the first fragment type and every later index the second, so raising the
        // bound would add more pages of the second type.
        for(int i = 0;i<2;i++){
            SuperFragment fragment = null;
            if(i == 0){
                fragment = new BookClubMyCommentFragmentNew();
            }else{
                fragment = new BookClubMyReplayFragmentNew();
            }
            fragments.add(fragment);
        }
    }

    @Override
    public Fragment getItem(int position) {
        // After construction the list holds two entries, so 0 and 1 are the positions this can
        // serve.
        if(fragments == null || fragments.size() == 0){
            return null;
        }
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

}
