/*
 * Pager adapter with two fixed pages that are built once in the constructor: position 0 is an
 * upload list fragment and position 1 is an upload wait fragment. getCount reports the size of the
 * list, and getItem returns the stored instance.
 */
package com.pelverix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelverix.base.SuperFragment;
import com.pelverix.fragment.UserUploadListFragment;
import com.pelverix.fragment.UserUploadWaitFragment;

import java.util.ArrayList;
import java.util.List;

public class UserUploadAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public UserUploadAdapter(FragmentManager fm) {
        super(fm);
        if(fragments==null){
            fragments=new ArrayList<Fragment>();
        }
        // The order of adding sets the page order, because the index in the list is the page
        // position.
        for (int i = 0; i <2; i++) {
            SuperFragment fragment=null;
            if(i==0){
                fragment=new UserUploadListFragment();
            }else{
                fragment=new UserUploadWaitFragment();
            }
            fragments.add(fragment);
        }
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0 and 1 is not checked here and makes List.get throw.
        if(fragments==null||fragments.size()==0){
            return null;
        }
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
