/*
 * Supplies the message-center pages. Page 0 is a NoticeFragment and later pages are
 * PrivateLetterFragment, titles come from the given list, and the page count is the size of that
 * list, or zero when it is null.
 */
package com.pelverix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelverix.fragment.NoticeFragment;
import com.pelverix.fragment.PrivateLetterFragment;
import com.pelverix.model.AdvSwitch;

import java.util.List;

public class MessageCenterAdapter_VP extends FragmentPagerAdapter {

    private List<String> titles;

    public MessageCenterAdapter_VP(FragmentManager fm, List<String> titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int i) {
        // While AdvSwitch.im_is_opened() is false, every index gets a NoticeFragment.
        if (!AdvSwitch.im_is_opened()){
            return new NoticeFragment();
        }
        return i == 0 ? new NoticeFragment() : new PrivateLetterFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles.get(position);
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.size();
    }
}
