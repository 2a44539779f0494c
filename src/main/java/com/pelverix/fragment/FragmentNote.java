/*
 * Shows a book's notes as a swipeable list, deletes them by swipe or popup button, and returns a
 * tapped note to the hosting activity under action ACTION_BOOK_NOTE. Each onResume starts a sync
 * task. Its callback refreshes PageLayoutManager's marks with the result and rebuilds the adapter,
 * turning every note into three rows of item types 0, 1 and 2. The loading flag is set when a sync
 * starts and cleared in onFinally; it blocks a second sync and any delete until the first
 * finishes. A delete runs BookOpStateTask with the note's rid, shows a toast and then syncs again.
 */
package com.pelverix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.pelverix.R;
import com.pelverix.adapter.PageInfoPositionRecordAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.model.Book;
import com.pelverix.model.PagePositionRecord;
import com.pelverix.task.BookOpStateTask;
import com.pelverix.task.SyncReadingRecordsTask;

import java.util.List;

import app.reader.PageLayoutManager;

import kit.DensityUtil;
import kit.ToastUtil;

import com.pelverix.core.ThemeManager;

import roboguice.inject.InjectView;

public class FragmentNote extends SuperFragment
        implements View.OnClickListener,
        AdapterView.OnItemClickListener
{

    @InjectView(R.id.act_book_mark_note_root_layout)
    RelativeLayout rootLayout;

    @InjectView(R.id.act_book_mark_note_lv)
    SwipeMenuListView listView;


    /**
     * Built in onViewCreated and released in onDestroyView; it holds three rows per note, so
     * adapter indexes are not note indexes.
     */
    PageInfoPositionRecordAdapter adapter;

    /**
     * Read from the "data" argument; its book ID keys the sync, and getBookFrom decides the flag
     * passed to each delete.
     */
    Book book = null;


    @Override
    protected int getContentView()
    {
        return R.layout.fg_book_mark_note;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        book = (Book)getArguments().get("data");
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        adapter = new PageInfoPositionRecordAdapter(getActivity());

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);

        listView.setMenuCreator(menuCreator);

        listView.setOnMenuItemClickListener(menuItemClickListener);


        // keep the parent from intercepting the list's touch events
        listView.setOnTouchListener(new View.OnTouchListener() {
            // Always returns false, so the list still gets the event for scrolling, swiping and
            // clicks.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewParent parent = v.getParent();
                parent.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

    }

    @Override public void onResume()
    {
        super.onResume();

        // Syncs on every resume with filterCache false; delete success makes the same call.
        loadNotes(false);

    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The header count is subtracted so the stored value indexes the adapter, e.g. position 3
        // with one header gives row 2.
        selectedPosition = position-listView.getHeaderViewsCount();

        finishWithNote(selectedPosition);
    }
    /**
     * Stays -1 until a row is tapped; both popup branches read it as an adapter index.
     */
    int selectedPosition = -1;
    @Override public void onClick(View v)
    {
        if(v.getId()==R.id.popup_book_mark_edit_start_to_tv){
            dismissPopup();

            finishWithNote(selectedPosition);

        }else if(v.getId()==R.id.popup_book_mark_edit_del_tv){
            // Deletes are ignored while a sync is in progress, and the popup stays open in that
            // case.
            if(loading)return;

            dismissPopup();

            PagePositionRecord notePosition = (PagePositionRecord) adapter.getItemAt(selectedPosition).getData();
            if(notePosition!=null){
                // isAddrOp is true for any getBookFrom value other than 0 and 1, e.g. 2 gives true
                // and 1 gives false.
                boolean isAddrOp = book.getBookFrom() != 1 && book.getBookFrom() != 0;
                deleteNote(notePosition.getRid(),isAddrOp);
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if(adapter != null){
            adapter.destroy();
        }
    }

    private void finishWithNote(int index)
    {
        PagePositionRecord notePosition = null;
        try
        {
            // If the lookup throws, the exception is printed and notePosition stays null.
            notePosition = (PagePositionRecord) adapter.getItemAt(index).getData();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // With no record, no result is set and the activity stays open.
        if (notePosition == null)
        {
            return;
        }

        try
        {
            Intent intent = new Intent();

            intent.setAction("ACTION_BOOK_NOTE");

            intent.putExtra("data", notePosition);

            // The caller gets RESULT_OK with the PagePositionRecord in the "data" extra before the
            // activity finishes.
            getActivity().setResult(Activity.RESULT_OK, intent);

            getActivity().finish();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * True from the start of a sync until its onFinally; loadNotes, the popup delete and the swipe
     * delete all check it.
     */
    private boolean loading = false;
    private void loadNotes(boolean filterCache){
        // A call made while a sync is running is dropped, not queued.
        if(loading){
            return;
        }

        loading = true;
        new SyncReadingRecordsTask(getActivity(), book.getBookID(),filterCache){
            @Override
            protected void onSuccess(Object data) throws Exception
            {
                onNotesLoaded((List<PagePositionRecord>) data);
            }

            protected void onNotesLoaded(List<PagePositionRecord> data) throws Exception
            {
                removeEmptyView();
                adapter.clearItems();
                // Marks are cleared before adding, so the reader's marks follow this sync exactly,
                // and the clear also runs when no notes come back.
                PageLayoutManager.clearMarks();
                PageLayoutManager.addMarks(data);
                // The adapter was already cleared above, so notifying here removes the old rows
                // under the empty view.
                if(data == null || data.size() == 0){
                    int resId = ThemeManager.getInstance().getTheme().equals("night")
                            ? R.drawable.without_icon_read_note_n
                            : R.drawable.without_icon_read_note;
                    styleEmptyView(resId,"暂无笔记","阅读时,选中文字写下你的感悟吧", true);
                    showEmptyView(rootLayout);
                    adapter.notifyDataSetChanged();
                    return;
                }

                // each note is added three times, with item types 0, 1 and 2
                for (int i = 0; i < data.size(); i++)
                {
                    // With three notes this yields nine rows, and only row 8, the last type-2
                    // copy, hides its divider.
                    PagePositionRecord nextItem = data.get(i);
                    adapter.addItem(nextItem,null);

                    // Copies keep setItemType and setShowDivider from changing the record used by
                    // the type-0 row and already handed to PageLayoutManager.
                    PagePositionRecord nextItemCopy1 = copyNote(nextItem);
                    nextItemCopy1.setItemType(1);
                    adapter.addItem(nextItemCopy1,null);

                    PagePositionRecord nextItemCopy2 = copyNote(nextItem);
                    nextItemCopy2.setItemType(2);
                    if(i == data.size()-1){
                        nextItemCopy2.setShowDivider(false);//不显示底部的分隔
                    }
                    adapter.addItem(nextItemCopy2,null);

                }

                adapter.notifyDataSetChanged();

            }

            @Override
            protected void onFinally() throws RuntimeException
            {
                // Cleared once the task ends so the next resume, delete or reload can proceed.
                loading = false;
            }
        }.execute();
    }

    /**
     * Copies every field through the constructor and keeps the rid, so deleting any of a note's
     * three rows removes the same note.
     */
    private PagePositionRecord copyNote(PagePositionRecord src){
        return new PagePositionRecord(
                src.getRid(),src.getBookId(),
                src.getChapterIndex(),src.getStartShowableIndex(),
                src.getStartIndexOfShowable(),src.getEndShowableIndex(),
                src.getEndIndexOfShowable(),src.getActionType(),
                src.getPageStartShowableIndex(),src.getPageStartIndexOfShowable(),
                src.getChapterTitle(),src.getOriginalText(),src.getRemarksText(),
                src.getCreateTime(),src.getSelectText(),
                src.getBookTitle(),src.getBookAuthor(),src.getBookCoverUrl(),
                src.getBookFrom(),src.getExtraInfo(),src.getOpState(),
                src.getLastModifyTime(),src.getLastSyncTime(),
                src.getClickType());
    }

    private com.baoyz.swipemenulistview.SwipeMenuCreator menuCreator = new com.baoyz.swipemenulistview.SwipeMenuCreator()
    {
        @Override
        public void create(SwipeMenu menu)
        {
            // Only view type 1 gets a delete button; menus for types 0 and 2 stay empty.
            if(menu.getViewType()==0 || menu.getViewType()==2){
                return;
            }
            boolean isNight = ThemeManager.getInstance().getTheme().equals("night");
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getActivity());
            // The button is 40 dp wide, converted to pixels for the screen density.
            deleteItem.setWidth(DensityUtil.dip2px(getActivity(), 40));
            ColorDrawable normalColor = new ColorDrawable(Color.rgb(239,
                    98, 98));
            // The night theme uses a darker red background and a dark title color.
            if(isNight){
                normalColor = new ColorDrawable(Color.rgb(153,55,46));
            }
            deleteItem.setBackground(normalColor);
            deleteItem.setTitle("删\n除");
            int fc = Color.rgb(255, 255, 255);
            if(isNight){
                fc = Color.rgb(0x10,0x14,0x18);
            }
            deleteItem.setTitleColor(fc);
            deleteItem.setTitleSize(13);

            menu.addMenuItem(deleteItem);

        }
    };

    private SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener()
    {
        @Override public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
        {
            // While a sync runs, the swipe click returns false and nothing is deleted.
            if(loading){
                return false;
            }
            // Header rows are subtracted to get the adapter index; any of a note's three rows
            // gives the same rid.
            PagePositionRecord notePosition = (PagePositionRecord) adapter.getItemAt(position-listView.getHeaderViewsCount()).getData();
            if(notePosition!=null){
                boolean isAddrOp =  book.getBookFrom() != 1 && book.getBookFrom() != 0;

                deleteNote(notePosition.getRid(),
                        isAddrOp);
            }
            return true;
        }
    };

    private void deleteNote(String rid,boolean isAddr){
        new BookOpStateTask(getActivity(),rid,isAddr){
            @Override
            protected void onSuccess(Object data) throws Exception
            {
                onDeleted((Boolean) data);
            }

            protected void onDeleted(Boolean data)throws Exception{
                // The task's own success handling runs before the toast and the reload.
                super.onSuccess(data);
                ToastUtil.show(getContext(),"删除成功!");
                // The reload is a full sync, which also rebuilds PageLayoutManager's marks from
                // the new result.
                loadNotes(false);
            }
        }.execute();

    }

}
