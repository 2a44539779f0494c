/*
 * Lists a book's chapters, marks and scrolls to the current one, and returns a tapped chapter's
 * index to the hosting activity under action ACTION_BOOK_DIR. The chapter list loads once when the
 * view is created, and loads again with forceRefresh on a pull from the top; bottom refresh does
 * nothing. Each load stores the task's list as latestChapters and the result of getChapterList2 as
 * displayChapters, then passes displayChapters to BookReadingActivityNew.cacheChapters. It uses
 * both lists to translate the starting chapter index before building rows.
 */
package com.pelverix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;

import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.adapter.ChapterListAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterItem;
import com.pelverix.model.Book;
import com.pelverix.task.ChapterListTask;

import java.util.ArrayList;
import java.util.List;

import kit.ToastUtil;

import roboguice.inject.InjectView;

import app.ui.holder.ChapterSelectState;

public class FragmentDir extends SuperFragment
        implements AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener
{



    @InjectView(R.id.act_book_dir_list_lv)
    PullToRefreshListView listView;

    ChapterListAdapter adapter = null;

    /**
     * Current chapter index from the "chapter_index" argument, in displayChapters numbering; 0
     * when the argument is absent.
     */
    private int chapterIndex = 0;

    Book book = null;


    @Override
    protected int getContentView()
    {
        return R.layout.fg_dir_book_mark_note;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        book = (Book)getArguments().get("data");

        chapterIndex = getArguments().getInt("chapter_index");

    }

    @Override
    public void onTopRefresh() {
        loadChapters(true);
    }

    @Override
    public boolean onBottomRefresh() {
        // Bottom refresh loads nothing here.
        return false;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        adapter = new ChapterListAdapter(getActivity(),book);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);

        listView.setOnRefreshListener(this);

        // The first load is not forced; only onTopRefresh passes true.
        loadChapters(false);

        // keep the parent from intercepting the list's touch events
        listView.setOnTouchListener(new View.OnTouchListener() {
            // The listener blocks the parent from intercepting, and the false return still hands
            // every event to the list for scrolling, clicks and pull-to-refresh.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewParent parent = v.getParent();
                parent.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if(adapter != null){
            adapter.destory();
        }
    }

    private void loadChapters(boolean forceRefresh){

        new ChapterListTask(getActivity(),book,forceRefresh){
            @Override
            protected void onSuccess(Object data) throws Exception
            {
                onChaptersLoaded((ArrayList<ChapterItem>)data);
            }

            protected void onChaptersLoaded(ArrayList<ChapterItem> data) throws Exception
            {
                // A null or empty result returns before clearing, so rows from the previous load
                // stay visible.
                if(data == null || data.size() == 0){
                    return;
                }
                if(isForceRefresh()){
                    ToastUtil.show(SupperApplication.getInstance(),"更新成功");
                }

                // Both lists must be set before mapToLatestIndex runs, since it reads these
                // fields.
                latestChapters = data;

                displayChapters = getChapterList2();


                BookReadingActivityNew.cacheChapters(book.getBookID(), displayChapters);

                // chapterIndex is in display numbering but the rows below are built from the
                // latest list, so it is translated first.
                final int index = mapToLatestIndex(chapterIndex);

                adapter.clearItems();

                // Only this scroll target is clamped; the selected flag below compares against
                // index unclamped.
                int matchIndex = index;
                for (int i = 0; i < data.size(); i++)
                {
                    ChapterItem chapterItem = data.get(i);
                    // The first flag marks the row at the translated index; the second is true for
                    // every row except the last.
                    adapter.addItem(chapterItem,
                            new ChapterSelectState(i == index,i!=data.size()-1));
                }


                listView.setAdapter(adapter);

                // Clamped to the row range: with 12 chapters, 15 becomes 11 and -1 becomes 0.
                if(matchIndex >= data.size()){
                    matchIndex = data.size()-1;
                }

                if(matchIndex < 0){
                    matchIndex = 0;
                }

                listView.setSelection(matchIndex);

                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onFinally() throws RuntimeException
            {
                super.onFinally();
                // Ends the top-refresh state once the task finishes, whether or not the load
                // returned rows.
                listView.setTopRefreshComplete();
            }
        }.execute();
    }

    /**
     * Set together in onChaptersLoaded; both are null until the first non-empty load.
     */
    private List<ChapterItem> displayChapters;
    private ArrayList<ChapterItem> latestChapters;

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Header rows are subtracted so position becomes the row's index in the chapter list.
        position-=listView.getHeaderViewsCount();


        int index = position;
        Intent intent = new Intent();

        // The returned index uses the rows' numbering, which follows the latest list.
        intent.putExtra("index", clampIndex(index));
        intent.setAction("ACTION_BOOK_DIR");//目录
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }


    /**
     * Translates a display index into latestChapters numbering. If either list is missing or both
     * have the same size, the index is returned unchanged. Otherwise the chapter at displayIndex
     * in displayChapters is searched for in latestChapters from that same index forward. For
     * example, with 10 display and 12 latest chapters, index 4 matching latest[6] gives 6. With no
     * match the input comes back. displayIndex must be within displayChapters.
     */
    private int mapToLatestIndex(int displayIndex){
        int targetIndex = displayIndex;
        if(displayChapters == null || latestChapters == null){
            return targetIndex;
        }
        if(displayChapters.size() == latestChapters.size()){
            return targetIndex;
        }
        ChapterItem targetChapter = displayChapters.get(displayIndex);
        int di = displayIndex;
        while (di < latestChapters.size()){
            if(targetChapter.isSameChapter(latestChapters.get(di))){
                targetIndex = di;
                break;
            }
            di++;
        }
        return targetIndex;

    }

    /**
     * Returns the index unchanged when either list is missing or the sizes match; otherwise it
     * only raises a negative index to 0, so -1 becomes 0 and 5 stays 5.
     */
    private int clampIndex(int displayIndex){
        int targetIndex = displayIndex;
        if(displayChapters == null || latestChapters == null){
            return targetIndex;
        }
        if(displayChapters.size() == latestChapters.size()){
            return targetIndex;
        }
        if(targetIndex < 0){
            targetIndex = 0;
        }
        return targetIndex;
    }



}
