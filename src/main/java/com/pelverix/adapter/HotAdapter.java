/*
 * ListView adapter for a feed made of many differently laid-out sections: each ListItem reports a
 * view-type number from 0 to 25, which picks both the layout inflated in inflateView and the
 * HotItemHolder built in createHolder. getView creates a view and holder only when no recycled
 * view is offered, keeps the holder in the view's tag, and rebinds data only when the holder
 * reports a change. Every holder created is also kept, so releaseHolders can call onDetach on each
 * of them. Items are changed through addItem, insertItem, removeItem and clear; none of these
 * notify the list, so callers call notifyDataSetChanged themselves.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelverix.R;
import com.pelverix.model.ListItem;

import java.util.ArrayList;
import java.util.List;

import app.ui.holder.ActivityUtils;
import app.ui.holder.HotBookHolder;
import app.ui.holder.HotCarouselHolder;
import app.ui.holder.HotCountdownHolder;
import app.ui.holder.HotFreeFlagHolder;
import app.ui.holder.HotFreeListHolder;
import app.ui.holder.HotIconListHolder;
import app.ui.holder.HotItemHolder;
import app.ui.holder.HotItemListener;
import app.ui.holder.HotListHolder;
import app.ui.holder.HotPairHolder;
import app.ui.holder.HotRankHolder;
import app.ui.holder.HotStripHolder;
import app.ui.holder.HotTileHolder;
import app.ui.holder.HotTripleHolder;
import app.ui.holder.HotTypeFifteenHolder;
import app.ui.holder.HotTypeSeventeenHolder;
import app.ui.holder.HotTypeSixteenHolder;
import app.ui.holder.HotTypeThirteenHolder;
import app.ui.holder.HotTypeTwelveHolder;
import app.ui.holder.HotTypeTwentyFiveHolder;
import app.ui.holder.HotTypeTwentyFourHolder;
import app.ui.holder.HotTypeTwentyOneHolder;
import app.ui.holder.HotTypeTwentyThreeHolder;
import app.ui.holder.HotTypeTwentyTwoHolder;
import app.ui.holder.RollingBannerHolder;
import app.ui.holder.ViewHolderBinder;

public class HotAdapter extends BaseAdapter {

    /**
     * Backing list in display order; positions from getView and getItem index straight into it, so
     * an out-of-range position throws IndexOutOfBoundsException.
     */
    List<ListItem> items = new ArrayList<ListItem>();

    LayoutInflater inflater = null;

    /**
     * Passed to the holders of types 0, 2, 12, 14 and 22 when they are created; changing it
     * affects only holders created afterwards.
     */
    private int columnCount = 2;

    /**
     * Fixed span value passed along with columnCount to the holders of types 0, 2, 14 and 22.
     */
    private int spanSize = 4;

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    /** The book city channel's type code (Man 1, Woman 2, Free 3, Publish 22, Featured 100). */
    private int typeCode;

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public HotAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return items.size();
    }

    public ListItem getItem(int position) {
        return itemAt(position);
    }

    /**
     * Position doubles as the id, so ids shift when items are inserted or removed.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Handed only to type-10 holders at creation, so it needs setting before those rows are first
     * shown.
     */
    private HotItemListener listener;

    public ListItem itemAt(int index) {
        return items.get(index);
    }

    /**
     * Every holder created by getView, kept for releaseHolders; the list is created on the first
     * getView call and grows only when a fresh view is inflated, since recycled views reuse their
     * holder.
     */
    List<ViewHolderBinder> releasables = null;

    public View getView(int position, View convertView, ViewGroup parent) {
        if(releasables == null) {
            releasables = new ArrayList<>();
        }
        ListItem item = itemAt(position);
        HotItemHolder holder = null;
        View view = null;
        // Without a recycled view, the item's type chooses the layout and the holder; storing the
        // holder in the tag lets a later recycled call find it again.
        if(convertView == null) {
            int type = item.getItemViewType();
            view = inflateView(type);
            holder = createHolder(type, item, position);
            view.setTag(holder);
            holder.setRootView(view);
            releasables.add(holder);
        } else {
            view = convertView;
            // ListView offers only a recycled view of the same type as getItemViewType reports for
            // this position, so the tagged holder matches the item's type.
            holder = (HotItemHolder) view.getTag();
        }
        // Position and item are reset on every call because a recycled holder may last have shown
        // a different row.
        holder.setPosition(position);
        holder.setItem(item);
        // Data binding and event wiring run only when the holder reports different data, which
        // spares rebuilding a recycled row that already shows this item's data.
        if(holder.isDataChanged(item.getData())) {
            holder.setData(item.getData());
            holder.bindData();
            holder.bindEvent();
        }
        return view;
    }

    public void releaseHolders() {
        // Returns at once when no holder has been created yet. The list is not emptied after
        // onDetach, so calling this twice detaches each holder twice.
        if(releasables==null||releasables.size() == 0) {
            return;
        }
        for (ViewHolderBinder releasable : releasables) {
            releasable.onDetach();
        }
    }

    public int getItemViewType(int position) {
        return itemAt(position).getItemViewType();
    }

    public int getViewTypeCount() {
        // ListView requires every getItemViewType result to be below this count; types run 0 to
        // 25, giving 26.
        return 26;
    }

    public void addItem(ListItem item) {
        items.add(item);
    }

    public void insertItem(int position,ListItem item) {
        // Out-of-range positions are clamped rather than throwing: with 3 items, position 7
        // appends at index 3 and position -2 inserts at index 0.
        if(position > items.size()) {
            position = items.size();
        }
        if(position < 0) {
            position  = 0;
        }
        items.add(position, item);
    }

    public void removeItem(int position) {
        // Invalid positions are ignored rather than throwing.
        if(position < 0 || position >= items.size()) {
            return;
        }
        items.remove(position);
    }

    public void clear() {
        items.clear();
    }

    /**
     * Inflating with a null root means the root's layout_ attributes are not turned into layout
     * params. Type 20 reuses the type 7 layout, and type 14 uses item_hot_14_1.
     */
    protected View inflateView(int itemViewType) {
        if(itemViewType == 0) {
            return inflater.inflate(R.layout.item_hot_0, null);
        }
        if(itemViewType == 1) {
            return inflater.inflate(R.layout.item_hot_1, null);
        }
        if(itemViewType == 2) {
            return inflater.inflate(R.layout.item_hot_2, null);
        }
        if(itemViewType == 3) {
            return inflater.inflate(R.layout.item_hot_3, null);
        }
        if(itemViewType == 4) {
            return inflater.inflate(R.layout.item_hot_4, null);
        }
        if(itemViewType == 5) {
            return inflater.inflate(R.layout.item_hot_5, null);
        }
        if(itemViewType == 6) {
            return inflater.inflate(R.layout.item_hot_6, null);
        }
        if(itemViewType == 7) {
            return inflater.inflate(R.layout.item_hot_7, null);
        }
        if(itemViewType == 8) {
            return inflater.inflate(R.layout.item_hot_8, null);
        }
        if(itemViewType == 9) {
            return inflater.inflate(R.layout.item_hot_9, null);
        }
        if(itemViewType == 10) {
            return inflater.inflate(R.layout.item_hot_10, null);
        }
        if(itemViewType == 11) {
            return inflater.inflate(R.layout.item_hot_11, null);
        }
        if(itemViewType == 12) {
            return inflater.inflate(R.layout.item_hot_12, null);
        }
        if(itemViewType == 13) {
            return inflater.inflate(R.layout.item_hot_13, null);
        }
        if(itemViewType == 14) {
            return inflater.inflate(R.layout.item_hot_14_1, null);
        }
        if(itemViewType == 15) {
            return inflater.inflate(R.layout.item_hot_15, null);
        }
        if(itemViewType == 16) {
            return inflater.inflate(R.layout.item_hot_16, null);
        }
        if(itemViewType == 17) {
            return inflater.inflate(R.layout.item_hot_17, null);
        }
        if(itemViewType == 18) {
            return inflater.inflate(R.layout.item_free_limit_flag, null);
        }
        if(itemViewType == 19) {
            return inflater.inflate(R.layout.item_free_limit_list, null);
        }
        if(itemViewType == 20) {
            return inflater.inflate(R.layout.item_hot_7, null);
        }
        if(itemViewType == 21) {
            return inflater.inflate(R.layout.item_hot_21, null);
        }
        if(itemViewType == 22) {
            return inflater.inflate(R.layout.item_hot_22, null);
        }
        if(itemViewType == 23) {
            return inflater.inflate(R.layout.item_hot_23, null);
        }
        if(itemViewType == 24) {
            return inflater.inflate(R.layout.item_hot_24, null);
        }
        if(itemViewType == 25) {
            return inflater.inflate(R.layout.item_hot_25, null);
        }
        // Any number outside 0 to 25 fails here before a holder is built.
        throw new RuntimeException("can't hand by itemViewType " + itemViewType);
    }

    /**
     * Types 0 and 14, and types 7 and 20, share holder classes; type 10 also receives the current
     * listener.
     */
    protected HotItemHolder createHolder(int itemViewType, ListItem item, int position) {
        HotItemHolder holder = null;
        if(itemViewType == 0) {
            holder = new HotTripleHolder(columnCount,spanSize);
        } else if(itemViewType == 1) {
            holder = new HotBookHolder();
        } else if(itemViewType == 2) {
            holder = new HotPairHolder(columnCount,spanSize);
        } else if(itemViewType == 3) {
            holder = new HotCountdownHolder();
        } else if(itemViewType == 4) {
            holder = new ActivityUtils();
        } else if(itemViewType == 5) {
            holder = new HotRankHolder();
        } else if(itemViewType == 6) {
            holder = new HotListHolder();
        } else if(itemViewType == 7) {
            holder = new HotCarouselHolder();
        } else if(itemViewType == 8) {
            holder = new HotTileHolder();
        } else if(itemViewType == 9) {
            holder = new HotStripHolder();
        } else if(itemViewType == 10) {
            HotIconListHolder itemHolder = new HotIconListHolder();
            holder = itemHolder;
            itemHolder.setClickListener(listener);
        } else if(itemViewType == 11) {
            holder = new RollingBannerHolder();
        } else if(itemViewType == 12) {
            holder = new HotTypeTwelveHolder(columnCount);
        } else if(itemViewType == 13) {
            holder = new HotTypeThirteenHolder();
        } else if(itemViewType == 14) {
            holder = new HotTripleHolder(columnCount,spanSize);
        } else if(itemViewType == 15) {
            holder = new HotTypeFifteenHolder();
        }else if(itemViewType==16){
            holder=new HotTypeSixteenHolder();
        }else if(itemViewType==17){
            holder = new HotTypeSeventeenHolder();
        }else if(itemViewType == 18) {
            holder = new HotFreeFlagHolder();
        } else if(itemViewType == 19) {
            holder = new HotFreeListHolder();
        }else if(itemViewType==20){
            holder=new HotCarouselHolder();
        }else if(itemViewType==21){
            holder=new HotTypeTwentyOneHolder();
        }else if(itemViewType==22){
            holder=new HotTypeTwentyTwoHolder(columnCount,spanSize);
        }else if(itemViewType==23){
            holder=new HotTypeTwentyThreeHolder();
        }else if(itemViewType==24){
            holder=new HotTypeTwentyFourHolder();
        }
        else if(itemViewType==25){
            holder=new HotTypeTwentyFiveHolder();
        }

        // Reached when no branch matched, that is, for a type above 25 or below 0.
        if(holder == null) {
            throw new RuntimeException("can't hand by itemViewType " + itemViewType);
        }
        holder.setItem(item);
        holder.setPosition(position);
        return holder;
    }

    public void setListener(HotItemListener listener) {
        this.listener = listener;
    }
}
