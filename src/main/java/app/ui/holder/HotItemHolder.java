package app.ui.holder;

import android.view.View;

import com.pelverix.model.Book;
import com.pelverix.model.ListItem;

/**
 * A row holder of HotAdapter. The adapter hands it its row view once (setRootView, which looks
 * the views up through bindViews), then on each showing its position and row; when the row's data
 * changed, bindData() stores it, binds it (onBind), loads its images and attaches its events.
 * The row (section) carries the stat and the item callback that clicks report to.
 */
public abstract class HotItemHolder<T> implements ViewHolderBinder<T> {

    /** The row shown: its stat and item callback. */
    protected ListItem section;

    private ListItem item;

    private View rootView;

    private T data;

    private boolean bound;

    private int position;

    private int itemWidth;

    public void setRootView(View view) {
        this.rootView = view;
        bindViews(view);
    }

    public View getRootView() {
        return rootView;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getIndex() {
        return position;
    }

    public void setItem(ListItem item) {
        this.item = item;
        setCallback(item);
    }

    public ListItem getItem() {
        return item;
    }

    public void setCallback(ListItem section) {
        this.section = section;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    /** Whether the given data differs from the bound one (always true before the first bind). */
    public boolean isDataChanged(Object newData) {
        return !bound || newData != data;
    }

    @SuppressWarnings("unchecked")
    public void setData(Object data) {
        this.data = (T) data;
    }

    public T getData() {
        return data;
    }

    /** Binds the data set: stores it (bindData(Object)), shows it and loads its images. */
    public void bindData() {
        bound = true;
        bindData(data);
        onBind();
        loadImages();
    }

    @SuppressWarnings("unchecked")
    public void bindData(Object data) {
        this.data = (T) data;
    }

    /** Attaches the row's click events after a bind; the default attaches none. */
    public void bindEvent() {
    }

    /** Lets a tap on the row report the given book to the row's callback (list type 0). */
    protected void reportRowClick(Book book) {
        if (book == null || section == null) return;
        getRootView().setOnClickListener(new HotTripleHolder.RowClickListener(section.getStat(), book, 0, section.getCcb(), getIndex()));
    }

    @Override
    public void loadImages() {
    }

    @Override
    public void onDetach() {
    }
}
