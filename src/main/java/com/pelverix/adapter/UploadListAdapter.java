/*
 * Keeps a list adapter of upload rows whose data is either a Book or an entity.UploadedBook, and
 * keeps an id-keyed map in step with the list so callers can look up a row or its UploadOptions
 * state by book id without scanning. Every add goes through addIndexedItem, including the
 * overridden addItem. Both delItem overloads let the superclass remove the row first and then drop
 * the matching map key. The mode given to the constructor is passed to each ItemViewHolder the
 * adapter creates.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.ListItem;
import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;
import com.pelverix.model.Book;

import viewholder.BaseViewHolder;
import app.ui.holder.ItemViewHolder;
import app.ui.holder.UploadOptions;

import java.util.HashMap;
import java.util.Map;

public class UploadListAdapter extends MyBaseAdapter<AdapterItem, UploadOptions> {

    /**
     * Set once by the constructor and handed unchanged to every view holder built in
     * onCreateViewHolder.
     */
    int mode = 0;

    /**
     * Keys are getBookID() for Book data and getId() for any other data; adding a second row with
     * an existing id replaces the earlier map entry, while both rows stay in the list.
     */
    private Map<String, ListItem<AdapterItem, UploadOptions>> itemMap = new HashMap<String, ListItem<AdapterItem, UploadOptions>>();

    @Override
    public ListItem<AdapterItem, UploadOptions> addItem(int index,
                                                        AdapterItem data, UploadOptions state) {
        // Sending the base add through addIndexedItem means rows added through the generic API are
        // indexed too.
        return addIndexedItem(index, data, state);
    }

    public UploadListAdapter(Context ctx, int mode) {
        super(ctx);
        this.mode = mode;
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected void onInitViewType() {
        // Both data classes use the same row layout, so they are told apart only by their
        // registered class.
        addViewType(Book.class, R.layout.item_user_upload_list);
        addViewType(entity.UploadedBook.class, R.layout.item_user_upload_list);
    }

    /**
     * 根据类型返回holder
     */
    @Override
    protected BaseViewHolder<AdapterItem, UploadOptions> onCreateViewHolder(
            View v, Context ctx) {
        return new ItemViewHolder(v, ctx, mode);
    }

    /**
     * 加入已建立索引的索引
     * 检索的ID为:<br/>
     * <ul>
     * <li>data 可以转换成Book对象,bookId为:Book.getBookID()</li>
     * <li>data 可以转换成entity.UploadedBook对象,bookId为:entity.UploadedBook.getId()</li>
     * </ul>
     */
    public ListItem<AdapterItem, UploadOptions> addIndexedItem(int index,
                                                               AdapterItem data, UploadOptions state) {
        // The superclass result is checked for null, and in that case nothing is put in the map.
        ListItem<AdapterItem, UploadOptions> listItem = super.addItem(index, data,
                state);
        if (listItem != null) {
            AdapterItem itemData = listItem.getData();
            // Any data that is not a Book is cast to entity.UploadedBook, so only these two types
            // may be added.
            String id = itemData instanceof Book ? ((Book) itemData).getBookID()
                    : ((entity.UploadedBook) itemData).getId();
            itemMap.put(id, listItem);
        }
        return listItem;
    }

    @Override
    public void delItem(ListItem<AdapterItem, UploadOptions> listItem) {
        super.delItem(listItem);
        AdapterItem data = listItem.getData();
        // Uses the same id rule as addIndexedItem, so the key removed is the one that was stored
        // for this data.
        String id = data instanceof Book ? ((Book) data).getBookID()
                : ((entity.UploadedBook) data).getId();
        itemMap.remove(id);
    }

    @Override
    public ListItem<AdapterItem, UploadOptions> delItem(int index) {
        // The row is removed from the list before its id is taken from the returned item and
        // dropped from the map.
        ListItem<AdapterItem, UploadOptions> listItem = super.delItem(index);
        AdapterItem data = listItem.getData();
        String id = data instanceof Book ? ((Book) data).getBookID()
                : ((entity.UploadedBook) data).getId();
        itemMap.remove(id);
        return listItem;
    }

    /**
     * 根据ID获取状态
     */
    public UploadOptions getStateById(String id) {
        ListItem<AdapterItem, UploadOptions> listItem = getItemById(id);
        if (listItem == null)
            return null;
        return listItem.getState();
    }

    /**
     * 根据ID查找条目
     */
    public ListItem<AdapterItem, UploadOptions> getItemById(String id) {
        // Returns null early when the adapter reports no rows or the map is empty, before any key
        // lookup.
        if (getCount() <= 0 || itemMap.size() == 0)
            return null;
        if (!itemMap.containsKey(id))
            return null;
        return itemMap.get(id);
    }

    /**
     * Unlike getItemById, this checks only the map and not getCount().
     */
    public boolean containsId(String id) {
        return itemMap.containsKey(id);
    }

}
