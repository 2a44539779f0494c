/*
 * Shelf adapter that binds groups and books to one normal row layout and ads to an ad layout. It
 * also logs one view statistic per book once that book is fully visible. The root view of each
 * bound holder is cached by position, so callers can fetch it through getItemView. Reporting stays
 * off until enableReporting is called. After that, reportVisibleBooks walks the completely visible
 * range of the given RecyclerView, and reportedBookIds keeps any book from being reported twice
 * until onDestroy clears both caches.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import com.core.sdk.core.Logger;
import com.pelverix.R;
import com.pelverix.ah3.BaseListHolder;
import com.pelverix.ah3.RecyclerViewAdapter;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.AdvItem;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import ad.model.AdBanner;
import app.ui.holder.AdvHolder;
import app.ui.holder.BookShelfHolder;
import analytics.AdStatHelper;
import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;
import kit.GsonUtil;

public class BookShelfAdapter extends RecyclerViewAdapter<BaseListHolder> {

    private final String logTag = "BookShelfAdapterNew";

    /**
     * Layout style passed unchanged to every BookShelfHolder and AdvHolder.
     */
    private int layoutType = 0;
    /**
     * Source of ids for normal holders: incrementAndGet gives 1, 2, 3 and so on in creation order,
     * and each id is stored as a string.
     */
    private final AtomicInteger idCounter = new AtomicInteger(0);
    /**
     * Book ids already reported. Only the keys matter, since lookups use containsKey.
     */
    private Map<String, String> reportedBookIds = new ConcurrentHashMap<>();
    /**
     * Root view of the holder last bound at each adapter position. A later bind at the same
     * position replaces the entry, and entries are dropped only in onDestroy.
     */
    private SparseArray<View> itemViews=new SparseArray<>();

    /**
     * 是否进行上报
     */
    private final AtomicBoolean reportEnabled=new AtomicBoolean(false);

    public BookShelfAdapter(Context context, int layoutType) {
        super(context);
        this.layoutType = layoutType;
    }

    /**
     * Returns the root view last bound at pos, or null if nothing has been bound there since the
     * last onDestroy.
     */
    public View getItemView(int pos){
        return itemViews.get(pos);
    }

    @Override
    protected void onInitLayouts() {
        addLayout(BookGroup.class, R.layout.item_bs_normal);
        addLayout(Book.class, R.layout.item_bs_normal);
        addLayout(AdvItem.class, R.layout.item_bs_adv);
        addLayout(AdBanner.class, R.layout.item_bs_adv);
    }

    @Override
    protected BaseListHolder onCreateHolder(View view, Context ctx, int viewType) {
        // Holders are chosen by layout, not by item class. BookGroup and Book share
        // BookShelfHolder, AdvItem and AdBanner share AdvHolder, and any other layout yields null.
        int layoutId = getLayoutId(viewType);
        if (layoutId == R.layout.item_bs_normal) {
            return new BookShelfHolder(view, ctx, layoutType).setHolderId(idCounter.incrementAndGet()+"");
        } else if (layoutId == R.layout.item_bs_adv) {
            return new AdvHolder(view, ctx, layoutType);
        }
        return null;
    }

    @Override
    protected void onHolderBound(BaseListHolder holder, int position) {
        itemViews.put(position,holder.getRootView());
    }

    @Override
    protected void onDestroy() {
        itemViews.clear();
        reportedBookIds.clear();
    }

    /**
     * Builds a shelf-page statistic with page shu_jia, no parent page, the action's enum name and
     * the given target label. Params are set as JSON only when data is non-null.
     */
    private StatRecord buildStatRecord(StatAction action, Object data, String target) {
        StatRecord record = StatRecord.getNewInstance();
        record.setPage(PageKey.shu_jia.name());
        record.setParentPage(null);
        record.setAction(action.name());
        if (data != null) {
            record.setActionParams(GsonUtil.getGson().toJson(data));
        }
        record.setTarget(target);
        return record;
    }

    /**
     * Needs a LinearLayoutManager. Any other manager makes the cast throw, the catch swallows it,
     * and nothing is reported.
     */
    public void reportVisibleBooks(RecyclerView lv) {
        if(!reportEnabled.get()){
            return;
        }
        try {
            LinearLayoutManager layoutManager=(LinearLayoutManager)lv.getLayoutManager();
            int firstIndex=layoutManager.findFirstCompletelyVisibleItemPosition();
            int lastIndex=layoutManager.findLastCompletelyVisibleItemPosition();
            Logger.e(logTag, "first_last=" + firstIndex + "_" + lastIndex);
            int itemCount = getItemCount();
            // The loop stops at the first index that is negative, past the last fully visible
            // position or past the last item. When nothing is fully visible the first index is -1
            // (RecyclerView.NO_POSITION), so no item is visited. Example: first 2, last 5 and 4
            // items visits indices 2 and 3.
            for (int index = firstIndex; index >= 0 && index <= lastIndex && index < itemCount; index++) {
                Object data = getListItem(index).getData();
                if (data instanceof Book) {
                    Book book = (Book) data;
                    String bookID = book.getBookID();
                    // Books already reported since the last onDestroy are skipped.
                    if (reportedBookIds.containsKey(bookID)) {
                        continue;
                    }
                    // A book whose id equals DEFAULT, ignoring case, is logged as the add-book
                    // button with no params. All other books are logged as a book item with params
                    // from BookShelfFragment.buildBookParams.
                    if ("DEFAULT".equalsIgnoreCase(bookID)) {
                        AdStatHelper.addToDB(buildStatRecord(StatAction.view, null, "加书籍_button"));
                    } else {
                        AdStatHelper.addToDB(buildStatRecord(StatAction.view, BookShelfFragment.buildBookParams(book), "书籍_item"));
                    }
                    // The id is recorded only after the log call. If addToDB throws, control jumps
                    // to the catch, the rest of the range is skipped, and the id can still be
                    // reported on a later call.
                    reportedBookIds.put(bookID, "-");
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * One-way switch: nothing in this class turns reporting off again.
     */
    public void enableReporting(){
        reportEnabled.set(true);
    }

    /**
     * Any data class without its own registered layout falls back to the normal shelf row.
     */
    @Override
    protected int getDefaultLayoutId(Object obj, Set<Integer> layoutIds) {
        return R.layout.item_bs_normal;
    }
}
