package com.pelverix.ah;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelverix.base.BaseItemHolder2;
import com.pelverix.holder.ItemHolder;
import com.pelverix.item.ItemActionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A RecyclerView adapter of ItemHolders. Subclasses register in initViewTypes (or onInitViewType,
 * onInitLayouts) the layouts per data class (addViewType); each registered layout is one view
 * type. A row's layout is the first one registered for its data's class unless getLayoutId
 * (getItemLayoutId, getLayoutIdForData) picks another of them. Holders are created by
 * createViewHolder (or onCreateHolder, createHolder, onCreateViewHolder, newViewHolder,
 * createItemHolder). Each hook's default hands on to its next name, so a subclass overrides the
 * one it uses.
 */
public abstract class NewRecyclerViewAdapter<H extends BaseItemHolder2> extends RecyclerView.Adapter<H> {

    protected final String TAG = getClass().getSimpleName();

    protected Context mContext;

    protected LayoutInflater inflater;

    private final List<ItemHolder> items = new ArrayList<ItemHolder>();

    private final ViewTypes types = new ViewTypes();

    private final List<H> holders = new ArrayList<H>();

    private boolean typesReady;

    public NewRecyclerViewAdapter(Context context) {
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
        registerTypes();
    }

    protected void registerTypes() {
    }

    /** Called once the view types are registered, before the first row is laid out. */
    protected void onReady() {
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

    protected void registerType(Class<?> cls, int layoutId) {
        addViewType(cls, layoutId);
    }

    protected BaseItemHolder2 createViewHolder(View view, Context context, int viewType) {
        return onCreateHolder(view, context, viewType);
    }

    protected BaseItemHolder2 onCreateHolder(View view, Context context, int viewType) {
        return createHolder(view, context, viewType);
    }

    protected BaseItemHolder2 createHolder(View view, Context context, int viewType) {
        return onCreateViewHolder(view, context, viewType);
    }

    protected BaseItemHolder2 onCreateViewHolder(View view, Context context, int viewType) {
        return newViewHolder(view, context, viewType);
    }

    protected BaseItemHolder2 newViewHolder(View view, Context context, int viewType) {
        return createItemHolder(view, context, viewType);
    }

    protected BaseItemHolder2 createItemHolder(View view, Context context, int viewType) {
        throw new IllegalStateException(TAG + " creates no holder for view type " + viewType);
    }

    protected int getLayoutId(Object data, Set<Integer> layouts, int position) {
        return getItemLayoutId(data, layouts, position);
    }

    protected int getItemLayoutId(Object data, Set<Integer> layouts, int position) {
        return getLayoutIdForData(data, layouts, position);
    }

    /** The first layout registered for the data's class. */
    protected int getLayoutIdForData(Object data, Set<Integer> layouts, int position) {
        return layouts.isEmpty() ? 0 : layouts.iterator().next();
    }

    /** Called after each bind of a holder. */
    protected void onHolderBound(H holder, int position) {
    }

    protected void onDestroy() {
        onDestory();
    }

    protected void onDestory() {
        onDestroyAdapter();
    }

    protected void onDestroyAdapter() {
    }

    private void ensureTypes() {
        if (!typesReady) {
            typesReady = true;
            initViewTypes();
            onReady();
        }
    }

    /** The layout of the row at the given position. */
    public int getLayoutIdAt(int position) {
        ensureTypes();
        Object data = items.get(position).getData();
        return getLayoutId(data, types.layoutsOf(data), position);
    }

    public int getLayoutIdOfType(int viewType) {
        ensureTypes();
        return types.layoutOf(viewType);
    }

    /** The layout of the given view type. */
    protected int getLayoutId(int viewType) {
        return getLayoutIdOfType(viewType);
    }

    @Override
    public int getItemViewType(int position) {
        return types.typeOf(getLayoutIdAt(position), items.get(position).getData());
    }

    @SuppressWarnings("unchecked")
    @Override
    public H onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(getLayoutIdOfType(viewType), parent, false);
        H holder = (H) createViewHolder(view, mContext, viewType);
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(H holder, int position) {
        holder.bind(items.get(position), position);
        onHolderBound(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ItemHolder getItem(int position) {
        return items.get(position);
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

    public ItemHolder addItem(Object data, Object state) {
        return addItem(data, state, null);
    }

    public ItemHolder addItem(Object data, Object state, ItemActionListener listener) {
        return insertItem(items.size(), data, state, listener);
    }

    public ItemHolder bindItem(Object data, Object state) {
        return addItem(data, state, null);
    }

    public ItemHolder insertItem(int index, Object data, Object state) {
        return insertItem(index, data, state, null);
    }

    public ItemHolder insertItem(int index, Object data, Object state, ItemActionListener listener) {
        ItemHolder item = new ItemHolder(data, state, listener);
        items.add(index, item);
        return item;
    }

    public ItemHolder removeItem(int index) {
        return items.remove(index);
    }

    public boolean removeItem(ItemHolder item) {
        return items.remove(item);
    }

    public List<ItemHolder> getItems() {
        return items;
    }

    /** The rows, each with its data and state (as getItems). */
    public List<ItemHolder> getHolders() {
        return items;
    }

    public void clearItems() {
        items.clear();
    }

    public void clear() {
        items.clear();
    }

    /** Destroys the holders made so far and drops the rows. */
    public void destroy() {
        onDestroy();
        for (H holder : holders) holder.destroy();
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
