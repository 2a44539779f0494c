/*
 * Tab pager adapter for a three-page screen whose pages are a FragmentDir, a FragmentBookmark and
 * a FragmentNote, each given the same book and chapter index. Tab icons, titles, text colours and
 * icon size come from the callbacks the base tab adapter asks for. Icons switch between day and
 * night selectors according to the current theme style.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.core.sdk.core.BaseFragment;
import com.core.sdk.ui.adapter.BaseTabPagerAdapter;
import com.pelverix.R;
import com.pelverix.fragment.FragmentBookmark;
import com.pelverix.fragment.FragmentDir;
import com.pelverix.fragment.FragmentNote;
import com.pelverix.model.Book;

import com.pelverix.core.ThemeManager;
import kit.DensityUtil;

public class FragmentDirAdapter extends BaseTabPagerAdapter {

    private Book dirData;
    int chapterIndex =0;
    Context context;

    public FragmentDirAdapter(FragmentManager fragmentManager,
                              Book dirData,Context context,int chapterIndex) {
        super(fragmentManager);
        this.dirData = dirData;
        this.context=context;
        this.chapterIndex=chapterIndex;
    }

    @Override
    public int getPageImageResourceId(int position) {
        // The style is read on each call, so icons follow whatever theme is active when the tab is
        // drawn; any style other than "night" gets the day selectors.
        boolean isNight=ThemeManager.getInstance().getThemeStyle().equals("night");
        if(position == 0) {
            return isNight?R.drawable.ic_dir_new_dir_night_selector:R.drawable.ic_dir_new_dir_day_selector;
        }
        else if(position == 1) {
            return isNight?R.drawable.ic_dir_new_mark_night_selector:R.drawable.ic_dir_new_mark_day_selector;
        }
        else if(position == 2) {
            return isNight?R.drawable.ic_dir_new_note_night_selector:R.drawable.ic_dir_new_note_day_selector;
        }
        // 0 is not a valid resource id, so positions past 2 get no icon.
        return 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are looked up by position in the book_dir_tabs array, so that array needs at
        // least three entries to match getCount.
        return context.getResources().getStringArray(R.array.book_dir_tabs)[position];
    }

    @Override
    public ColorStateList getTextColorStateList() {
        return context.getResources().getColorStateList(R.color.sl_book_dir_radio_group_text_color);
    }

    @Override
    public int[] getImageViewSize() {
        // Tab icons are 14dp square, converted to pixels for the current screen density.
        return new int[]{DensityUtil.dip2px(context,14.0F),DensityUtil.dip2px(context,14.0F)};
    }

    @Override
    public int getPageBackgroupResourceId(int position) {
        // 0 means no background resource for any tab.
        return 0;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment result = null;
        if(position == 0) {
            result = new FragmentDir();
        }
        else if(position == 1) {
            result = new FragmentBookmark();
        }else if(position==2){
            result=new FragmentNote();
        }
        // Every page receives the same arguments: the whole book under "data", which
        // putSerializable requires to be Serializable, and the starting chapter index under
        // "chapter_index".
        Bundle bundle=new Bundle();
        bundle.putSerializable("data", dirData);
        bundle.putInt("chapter_index",chapterIndex);
        result.setArguments(bundle);
        return result;
    }

    @Override
    public int getCount() {
        return 3;
    }

}
