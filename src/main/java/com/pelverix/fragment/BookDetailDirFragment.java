/*
 * Shows the chapter directory of the Book passed in the arguments and opens the reader at a tapped
 * chapter. loadChapters runs a ChapterListTask. Its result becomes the displayed list, while the
 * task's getChapterList2() supplies the full list, which is also cached through
 * BookReadingActivityNew. The starting chapter index counts in the full list and is mapped to a
 * displayed row, which is marked selected and scrolled to. An EVENT_BOOK_DETAIL_DATA_LOADED event
 * swaps in the new book and reloads with bookChanged set to true.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.view.View;

import com.core.sdk.core.Event;
import com.core.sdk.core.UITask;
import com.pelverix.R;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.adapter.ChapterInfoAdapter;
import com.pelverix.recycler.WrapRecyclerView;
import com.pelverix.base.SuperFragment;
import com.pelverix.core.ChapterItem;
import com.pelverix.model.Book;
import com.pelverix.task.ChapterListTask;

import java.util.ArrayList;
import java.util.List;

import app.detail.BookDetailData;
import app.device.DeviceInfo;
import app.ui.holder.ChapterSelectState;
import roboguice.inject.InjectView;

/**
 * 书籍目录
 *
 */
public class BookDetailDirFragment extends SuperFragment implements WrapRecyclerView.ItemClickListener {

    @InjectView(R.id.fg_book_detail_dir_wrv)
    WrapRecyclerView chapterListView;
    /**
     * The displayed list, taken as the task's result.
     */
    private ArrayList<ChapterItem> chapters;
    /**
     * The full chapter list from getChapterList2(). Clicks index into this list.
     */
    private List<ChapterItem> allChapters;

    ChapterInfoAdapter dirAdapter = null;

    /**
     * Chapter index from the arguments, counted in allChapters. It defaults to 0.
     */
    private int chapterIndex = 0;

    /**
     * Set from the "data" argument or from the detail-loaded event. While it is null, loadChapters
     * does nothing.
     */
    Book book = null;

    @Override
    protected int getContentView() {
        return R.layout.fg_book_detail_dir_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            book = (Book) getArguments().getSerializable("data");
            chapterIndex = getArguments().getInt("chapter_index");
        }
        dirAdapter = new ChapterInfoAdapter(getActivity(), book);
        chapterListView.setAdapter(dirAdapter);
        chapterListView.setOnItemClickListener(this);
        // The first load passes bookChanged as false.
        loadChapters(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dirAdapter != null) {
            dirAdapter.release();
        }
    }

    @Override
    public void executeEvent(Event event) {
        super.executeEvent(event);
        if (event.getWhat() == DeviceInfo.EVENT_BOOK_DETAIL_DATA_LOADED) {
            // The event data is carried into the posted UITask, and the book is replaced and
            // reloaded from there.
            postRunOnUi(new UITask(getActivity(), event.getData()) {
                @Override
                public void run() {
                    BookDetailData d = (BookDetailData) getData();
                    book = d.getBook();
                    loadChapters(true);
                }
            });
        }
    }

    private void loadChapters(boolean bookChanged) {
        if (book == null) return;
        ChapterListTask task = new ChapterListTask(getActivity(), book, bookChanged) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleChapters((ArrayList<ChapterItem>) o);
            }

            protected void handleChapters(ArrayList<ChapterItem> result) throws Exception {
                // An empty or missing result leaves the current rows, lists and cache as they
                // were.
                if (result == null || result.size() == 0) {
                    return;
                }
                chapters = result;
                allChapters = getChapterList2();
                // The full list is cached under the book id before the directory is rebuilt.
                BookReadingActivityNew.cacheChapters(book.getBookID(), allChapters);
                // The index is mapped before the rows are rebuilt, because the selected row is
                // marked while rows are added.
                int visibleIndex = mapToVisibleIndex(chapterIndex);
                dirAdapter.clear();
                int index = 0;
                for (ChapterItem citem : result) {
                    boolean isLastChapter = (index == result.size() - 1);
                    // Only the mapped row is selected. The second flag is false only for the last
                    // chapter.
                    ChapterSelectState state = new ChapterSelectState(index == visibleIndex, !isLastChapter);
                    dirAdapter.addItem(citem, state);
                    index++;
                }

                // Clamping happens only for scrolling, after the rows were marked. For example,
                // with 10 chapters in equal-sized lists and an index of 15, no row is selected and
                // the list scrolls to row 9.
                if (visibleIndex >= result.size()) {
                    visibleIndex = result.size() - 1;
                }
                if (visibleIndex < 0) {
                    visibleIndex = 0;
                }
                chapterListView.smoothScrollToPosition(visibleIndex);
                dirAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
            }
        };
        task.execute();
    }

    @Override
    public void onItemClick(View view, int position) {
        if (dirAdapter == null || dirAdapter.getItemCount() == 0) return;
        // Positions outside 0 to count − 1 are ignored.
        if (position < 0 || position > dirAdapter.getItemCount() - 1) return;
        int chapterPosition = clampPosition(position);
        // The clicked position is used as the index into allChapters. Both that chapter's key and
        // the position go to the reader.
        startActivity(BookReadingActivityNew.createIntentByBookIdAndChapter(getActivity(), book.getBookID(),
                false, allChapters.get(chapterPosition).getChapterKey(),chapterPosition));

    }

    // maps a chapter index of the full list to its position in the displayed list
    private int mapToVisibleIndex(int currentChapterIndex){
        // When the sizes differ, currentChapterIndex must be valid in allChapters. The search
        // runs over the whole displayed list, and with no match the index is returned unchanged.
        int offset = currentChapterIndex;
        if(allChapters==null||chapters==null) return offset;
        if(allChapters.size()==chapters.size()) return offset;
        ChapterItem ci = allChapters.get(offset);
        for (int i = 0;i<chapters.size();i++) {
            // The first displayed chapter that isSameAs the wanted one wins.
            if (ci.isSameAs(chapters.get(i))) {
                offset = i;
                break;
            }
        }
        return offset;
    }

    /**
     * Returns pos unchanged when either list is null or both lists have the same size. Otherwise
     * it only raises a negative value to 0.
     */
    private int clampPosition(int pos){
        int p = pos;
        if(allChapters==null || chapters==null)return pos;
        if(allChapters.size()==chapters.size())return pos;
        if(p<0)p=0;
        return p;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dirAdapter != null) {
            dirAdapter.release();
        }
    }
}
