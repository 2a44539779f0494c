/*
 * Shows a book's bookmarks in a swipeable list, lets the user delete one by swiping, and returns a
 * tapped bookmark to the hosting activity. The book comes from the "data" argument in onCreate.
 * Each onResume runs a load task whose callback rebuilds the adapter, expanding every bookmark
 * into three rows of item types 0, 1 and 2. Only rows of view type 1 get a swipe delete button,
 * and a delete runs a task and then reloads the whole list. Tapping a row, or the popup's start
 * button, ends the activity with the chosen BookmarkItem under action ACTION_BOOK_MARK.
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
import com.pelverix.adapter.BookmarkAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.model.BookmarkItem;
import com.pelverix.model.Book;
import com.pelverix.task.Comment;
import com.pelverix.task.DeleteBookmarkTask;

import java.util.List;

import com.pelverix.core.ThemeManager;

import kit.DensityUtil;

import roboguice.inject.InjectView;

public class FragmentBookmark extends SuperFragment
        implements View.OnClickListener,
        AdapterView.OnItemClickListener
{

    @InjectView(R.id.act_book_mark_note_root_layout)
    RelativeLayout rootLayout;

    @InjectView(R.id.act_book_mark_note_lv)
    SwipeMenuListView listView;


    /**
     * Created in onViewCreated and released in onDestroyView; it holds three rows per bookmark, so
     * adapter positions are not bookmark indexes.
     */
    BookmarkAdapter adapter = null;

    /**
     * Read from the "data" argument in onCreate; its book ID keys the load task, so the argument
     * must be present before onResume runs.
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
        adapter = new BookmarkAdapter(getActivity());

        listView.setAdapter(adapter);

        listView.setMenuCreator(menuCreator);

        listView.setOnMenuItemClickListener(menuItemClickListener);

        listView.setOnItemClickListener(this);

        // keep the parent from intercepting the list's touch events
        listView.setOnTouchListener(new View.OnTouchListener()
        {
            // Returning false leaves the event to the list itself, so scrolling, swiping and item
            // clicks still work while the parent is blocked from taking the gesture.
            @Override public boolean onTouch(View v, MotionEvent event)
            {
                ViewParent parent = v.getParent();
                parent.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

    }

    @Override public void onResume()
    {
        super.onResume();
        // Runs on every resume, not just the first, and again after each delete, so the list is
        // always rebuilt from a fresh load.
        loadBookmarks();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Null only if the view was never created, since the adapter is built in onViewCreated.
        if(adapter != null){
            adapter.destroy();
        }
    }

    private void loadBookmarks(){
        // The load task is keyed by book ID; its success callback passes the result, cast to a
        // list of BookmarkItem, to onBookmarksLoaded.
        new Comment(getActivity(),book.getBookID()){
            @Override
            protected void onSuccess(Object data) throws Exception
            {
                onBookmarksLoaded((List<BookmarkItem>) data);
            }

            protected void onBookmarksLoaded(List<BookmarkItem> data) throws Exception
            {
                // The empty view is removed first so a previous empty state does not stay over a
                // non-empty list.
                removeEmptyView();
                if(data == null || data.size() == 0){
                    // The night theme uses the _n variant of the empty-state icon.
                    int resId = ThemeManager.getInstance().getTheme().equals("night")
                            ? R.drawable.without_icon_read_mark_n
                            : R.drawable.without_icon_read_mark;
                    styleEmptyView(resId,"暂无书签","添加书签,阅读不掉档", true);
                    showEmptyView(rootLayout);

                    // Clearing here matters when the last bookmark was just deleted: without it
                    // the old rows would stay on screen under the empty view.
                    adapter.clearItems();
                    adapter.notifyDataSetChanged();
                    return;
                }

                adapter.clearItems();
                // each bookmark is added three times, with item types 0, 1 and 2
                for (int i = 0; i < data.size(); i++)
                {
                    // For two bookmarks this yields six rows, indices 0 to 5, with every third
                    // index starting a new bookmark.
                    BookmarkItem nextItem = data.get(i);
                    adapter.addItem(nextItem,null);

                    // A separate copy is needed because setItemType and setShowDivider change the
                    // object; setting them on nextItem would change the type-0 row too.
                    BookmarkItem nextItemCopy1 = copyBookmark(nextItem);
                    nextItemCopy1.setItemType(1);
                    adapter.addItem(nextItemCopy1,null);

                    BookmarkItem nextItemCopy2 = copyBookmark(nextItem);
                    nextItemCopy2.setItemType(2);
                    // With two bookmarks only row 5, the last type-2 row, is affected.
                    if(i==data.size()-1){
                        nextItemCopy2.setShowDivider(false);//不显示底部的分隔
                    }
                    adapter.addItem(nextItemCopy2,null);

                }

                // The adapter is set again before notifying; it is the same instance created in
                // onViewCreated.
                listView.setAdapter(adapter);

                adapter.notifyDataSetChanged();

            }


        }.execute();
    }

    /**
     * Builds a new BookmarkItem from the source's getters, keeping the uuid, so each of a
     * bookmark's three rows deletes and returns the same bookmark.
     */
    private BookmarkItem copyBookmark(BookmarkItem src){
        return new BookmarkItem(src.getUuid(),src.getBookId(),
                src.getChapterIndex(),src.getScale(),src.getTitle(),
                src.getShowableIndex(),src.getIndexOfShowable(),src.getDescStr(),
                src.getOpState(),src.getLastModifyTime());
    }

    private SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener()
    {
        @Override public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
        {
            // Swipe positions include list headers, so the header count is subtracted; with one
            // header, position 4 maps to adapter row 3.
            BookmarkItem noteItem = (BookmarkItem) adapter.getItemAt(position-listView.getHeaderViewsCount()).getData();
            deleteBookmark(noteItem.getUuid());

            return true;
        }
    };


    private com.baoyz.swipemenulistview.SwipeMenuCreator menuCreator = new com.baoyz.swipemenulistview.SwipeMenuCreator()
    {
        @Override
        public void create(SwipeMenu menu)
        {
            // Menus for view types 0 and 2 get no items, so only the type-1 row of each bookmark
            // offers a delete button.
            if(menu.getViewType()==0 || menu.getViewType()==2){
                return;
            }
            boolean isNight = ThemeManager.getInstance().getTheme().equals("night");
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getActivity());
            // The button is 50 dp wide, converted to pixels for the current screen density.
            deleteItem.setWidth(DensityUtil.dip2px(getActivity(), 50));
            ColorDrawable normalColor = new ColorDrawable(Color.rgb(239,
                    98, 98));
            // The night theme swaps the red background and white title for darker colors.
            if(isNight){
                normalColor = new ColorDrawable(Color.rgb(153,55,46));
            }
            deleteItem.setBackground(normalColor);
            // The line break stacks the two title characters vertically.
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


    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Stored as an adapter index so the popup handlers in onClick can act on the same row
        // later.
        selectedPosition = position-listView.getHeaderViewsCount();

        finishWithBookmark(selectedPosition);
    }
    /**
     * Holds the adapter index last set by onItemClick; until a row is tapped it is 0, the first
     * row.
     */
    int selectedPosition = 0;
    @Override public void onClick(View v)
    {
        // Handles the two popup buttons by view ID; each dismisses the popup before acting on
        // selectedPosition.
        if(v.getId()==R.id.popup_book_mark_edit_start_to_tv){
            dismissPopup();

            finishWithBookmark(selectedPosition);

        }else if(v.getId()==R.id.popup_book_mark_edit_del_tv){
            dismissPopup();

            deleteBookmark(((BookmarkItem) adapter.getItemAt(selectedPosition).getData()).getUuid());
        }
    }

    private void finishWithBookmark(int index)
    {
        // The index is clamped into the adapter's range: -1 becomes 0 and, with six rows, 6
        // becomes 5.
        if(index < 0){
            index = 0;
        }
        if(index >= adapter.getCount()){
            index = adapter.getCount()-1;
        }

        // Any exception from the lookup, the cast or the activity calls is printed and the
        // activity is left open.
        try
        {
            BookmarkItem book = (BookmarkItem) adapter.getItemAt(index).getData();

            Intent intent = new Intent();

            intent.setAction("ACTION_BOOK_MARK");

            intent.putExtra("data", book);

            // The caller receives RESULT_OK with the bookmark in the "data" extra, then the
            // hosting activity closes.
            getActivity().setResult(Activity.RESULT_OK, intent);

            getActivity().finish();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void deleteBookmark(String rid){

        // Deletion is by uuid; on success the whole list is reloaded through the load task rather
        // than edited in place.
        new DeleteBookmarkTask(getActivity(),rid){
            @Override
            protected void onSuccess(Object data) throws Exception
            {
                onDeleted((Boolean)data);
            }

            protected void onDeleted(Boolean data)throws Exception{
                loadBookmarks();
            }
        }.execute();

    }

}
