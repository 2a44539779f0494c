/*
 * Keeps the rows as a list of ItemHolder wrappers, a ViewTypes registry of layouts filled lazily
 * on first use, and every BaseItemHolder it has created. getView asks for the row's view type,
 * which resolves the row's layout. A new row view is inflated from that layout and given a holder
 * stored in its tag, while a reused view gives back its tag; either way the holder is bound to the
 * row. Row changes don't notify the list, so callers call notifyDataSetChanged after them, and
 * destroy tears down holders and rows.
 */
package com.pelverix.ah;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelverix.base.BaseItemHolder;
import com.pelverix.holder.ItemHolder;
import com.pelverix.item.ItemActionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A list (ListView/GridView) adapter of ItemHolders. Subclasses register in initViewTypes (or
 * onInitViewType, onInitLayouts) the layouts per data class (addViewType); each registered layout
 * is one view type. A row's layout is the first one registered for its data's class unless
 * getLayoutId (getItemLayout, getItemLayoutId, getHolderLayoutId, getItemLayoutAt) picks another
 * of them. A holder is created per row view by createViewHolder (or createHolder, newViewHolder,
 * createItemHolder, onCreateHolder) and binds each row shown in it. Each hook's default hands on
 * to its next name, so a subclass overrides the one it uses.
 */
public abstract class NewBaseViewAdapter extends BaseAdapter {

    /**
     * Taken from the runtime class, so error messages name the subclass.
     */
    protected final String TAG = getClass().getSimpleName();

    protected Context mContext;

    protected LayoutInflater inflater;

    private final List<ItemHolder> items = new ArrayList<ItemHolder>();

    private final ViewTypes types = new ViewTypes();

    /**
     * Every holder ever created, kept only so destroy can release them.
     */
    private final List<BaseItemHolder> holders = new ArrayList<BaseItemHolder>();

    /**
     * Set before initViewTypes runs, so a registration hook that calls back into the adapter does
     * not start registration again.
     */
    private boolean typesReady;

    public NewBaseViewAdapter(Context context) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
    }

    protected void initViewTypes() {
        onInitViewType();
    }

    protected void onInitViewType() {
        onInitLayouts();
    }

    protected void onInitLayouts() {
    }

    /** Rows whose data is an instance of cls may use the given layout. */
    protected void addViewType(Class<?> cls, int layoutId) {
        types.add(cls, layoutId);
    }

    protected void addLayout(Class<?> cls, int layoutId) {
        addViewType(cls, layoutId);
    }

    protected void registerViewType(Class<?> cls, int layoutId) {
        addViewType(cls, layoutId);
    }

    protected BaseItemHolder createViewHolder(View view, Context context, int viewType, Object data) {
        return createHolder(view, context, viewType, data);
    }

    protected BaseItemHolder createHolder(View view, Context context, int viewType, Object data) {
        return newViewHolder(view, context, viewType, data);
    }

    protected BaseItemHolder newViewHolder(View view, Context context, int viewType, Object data) {
        return createItemHolder(view, context, viewType, data);
    }

    protected BaseItemHolder createItemHolder(View view, Context context, int viewType, Object data) {
        return onCreateHolder(view, context, viewType, data);
    }

    protected BaseItemHolder onCreateHolder(View view, Context context, int viewType, Object data) {
        // The end of the creation chain: a subclass that overrides none of the five hooks fails on
        // its first new row view.
        throw new IllegalStateException(TAG + " creates no holder for " + data);
    }

    protected int getHolderLayoutId(ItemHolder item, Set<Integer> layouts, int position) {
        return getItemLayoutAt(item, layouts, position);
    }

    protected int getItemLayoutAt(ItemHolder item, Set<Integer> layouts, int position) {
        return getLayoutId(item.getData(), layouts);
    }

    protected int getLayoutId(Object data, Set<Integer> layouts) {
        return getItemLayout(data, layouts);
    }

    protected int getItemLayout(Object data, Set<Integer> layouts) {
        return getItemLayoutId(data, layouts);
    }

    /** The first layout registered for the data's class. */
    protected int getItemLayoutId(Object data, Set<Integer> layouts) {
        // Returns 0 when no layout is registered for the data's class.
        return layouts.isEmpty() ? 0 : layouts.iterator().next();
    }

    protected void onDestroy() {
        onDestroyAdapter();
    }

    protected void onDestroyAdapter() {
    }

    private void ensureTypes() {
        if (!typesReady) {
            typesReady = true;
            initViewTypes();
        }
    }

    /** The layout of the row at the given position. */
    public int getLayoutIdAt(int position) {
        ensureTypes();
        ItemHolder item = items.get(position);
        // The set passed down holds only the layouts registered for this row's data.
        return getHolderLayoutId(item, types.layoutsOf(item.getData()), position);
    }

    public int getLayoutIdOfType(int viewType) {
        ensureTypes();
        return types.layoutOf(viewType);
    }

    @Override
    public int getViewTypeCount() {
        ensureTypes();
        // ListView needs at least one view type, so an adapter with none registered still reports
        // 1.
        return Math.max(1, types.size());
    }

    @Override
    public int getItemViewType(int position) {
        // getLayoutIdAt registers the types first if needed, so typeOf sees the full registry.
        return types.typeOf(getLayoutIdAt(position), items.get(position).getData());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ItemHolder item = items.get(position);
        BaseItemHolder holder;
        if (convertView == null) {
            // Inflating with the parent but without attaching gives the layout its LayoutParams,
            // while ListView adds the view itself.
            convertView = inflater.inflate(types.layoutOf(type), parent, false);
            holder = createViewHolder(convertView, mContext, type, item.getData());
            convertView.setTag(holder);
            // Tracked for destroy; holders are never removed before then.
            holders.add(holder);
        } else {
            // ListView only hands back a convertView made for the same view type, so the holder in
            // its tag fits this row's layout.
            holder = (BaseItemHolder) convertView.getTag();
        }
        // Bound on every call, new or reused, with the row and its position.
        holder.bind(item, position);
        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ItemHolder getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes when rows before it are inserted or removed.
        return position;
    }

    public ItemHolder addItem(Object data, Object state) {
        return addItem(data, state, null);
    }

    public ItemHolder addItem(Object data, Object state, ItemActionListener listener) {
        return insertItem(items.size(), data, state, listener);
    }

    public ItemHolder addItemWithListener(Object data, Object state, ItemActionListener listener) {
        return addItem(data, state, listener);
    }

    public ItemHolder appendItem(Object data, Object state) {
        return addItem(data, state, null);
    }

    public ItemHolder appendItem(Object data, Object state, ItemActionListener listener) {
        return addItem(data, state, listener);
    }

    public ItemHolder insertItem(int index, Object data, Object state) {
        return insertItem(index, data, state, null);
    }

    public ItemHolder insertItem(int index, Object data, Object state, ItemActionListener listener) {
        ItemHolder item = new ItemHolder(data, state, listener);
        // An index equal to size appends; one outside 0 to size makes the list throw
        // IndexOutOfBoundsException.
        items.add(index, item);
        return item;
    }

    /**
     * Appends a wrapper as given, unlike the other add methods, which build one from data, state
     * and listener.
     */
    public void addItem(ItemHolder item) {
        items.add(item);
    }

    public ItemHolder removeItem(int index) {
        // Throws on a bad index, unlike getItemHolder, which returns null.
        return items.remove(index);
    }

    public boolean removeItem(ItemHolder item) {
        return items.remove(item);
    }

    /** The row at the given index, or null when out of range. */
    public ItemHolder getItemHolder(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public ItemHolder getItemAt(int index) {
        return getItemHolder(index);
    }

    public ItemHolder getHolder(int index) {
        return getItemHolder(index);
    }

    public ItemHolder getListItem(int index) {
        return getItemHolder(index);
    }

    public ItemHolder getWrapper(int index) {
        return getItemHolder(index);
    }

    public ItemHolder getItemWrapper(int index) {
        return getItemHolder(index);
    }

    /** The row at the given index (its data, state and listener), or null. */
    public ItemHolder getItemModel(int index) {
        return getItemHolder(index);
    }

    public List<ItemHolder> getItemHolders() {
        // The adapter's own list, not a copy, so changes made through it change the rows.
        return items;
    }

    public List<ItemHolder> getItems() {
        return items;
    }

    public List<ItemHolder> getAllItems() {
        return items;
    }

    public void clearItems() {
        // Only the rows go; registered layouts and created holders stay.
        items.clear();
    }

    public void clear() {
        items.clear();
    }

    /** Destroys the holders made so far and drops the rows. */
    public void destroy() {
        // The subclass hook runs before the holders are destroyed, while they are still in place.
        onDestroy();
        for (BaseItemHolder holder : holders) holder.destroy();
        holders.clear();
        items.clear();
    }

    public void release() {
        destroy();
    }

    public Context getContext() {
        return mContext;
    }
}
