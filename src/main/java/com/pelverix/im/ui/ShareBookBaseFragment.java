/*
 * Base for share-picker fragments; it holds the ShareCallback that subclasses call to report a
 * chosen circle, book or text.
 */
package com.pelverix.im.ui;

import com.pelverix.model.ShelfBook;

import com.pelverix.base.SuperFragment;
import com.pelverix.model.Book;

public abstract class ShareBookBaseFragment extends SuperFragment {

    protected ShareCallback listener;


    /**
     * Only stores the callback; listener stays null until this is called.
     */
    public void applyActionBarStyle(ShareCallback listener) {
        this.listener = listener;
    }

    public interface ShareCallback{
        void onShareCircle(ShelfBook group);
        void onShareBook(Book book);
        void onShareText(String text);
    }
}
