/*
 * Pager for the book detail screen. Page 0 previews the book from the full detail data, and later
 * pages show the book's chapter directory, while titles supply the page count and labels.
 */
package com.pelverix.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelverix.fragment.BookDetailDirFragment;
import com.pelverix.fragment.BookDetailPreReadFragment;

import app.detail.BookDetailData;

import java.util.List;

public class BookDetailVPAdapter extends FragmentPagerAdapter
{
    private List<String> titles;
    private BookDetailData bookDetail;

    public BookDetailVPAdapter(FragmentManager fm, List<String> titles,
                               BookDetailData bookDetail) {
        super(fm);
        this.titles = titles;
        this.bookDetail = bookDetail;
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh Bundle and fragment are built on each call. FragmentPagerAdapter calls getItem
        // only when the FragmentManager does not already hold the fragment for that position.
        Bundle bundle = new Bundle();
        Fragment fragment = null;
        if (position == 0) {
            bundle.putSerializable("data", this.bookDetail);
            fragment = new BookDetailPreReadFragment();
        } else {
            fragment = new BookDetailDirFragment();
            // The directory page gets only the book inside the detail data, under the same "data"
            // key, plus a chapter_index of 0.
            bundle.putSerializable("data", this.bookDetail.getBook());
            bundle.putInt("chapter_index", 0);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

}
