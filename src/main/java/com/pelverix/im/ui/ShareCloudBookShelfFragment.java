/*
 * Shows the current user's cloud bookshelf categories in a list so that one book can be picked for
 * sharing. onViewCreated sets up the adapter, may seed an upload entry, and starts loadCategories,
 * whose task fills the list with the server's categories plus an all-books entry. Tapping a row
 * opens ShareCloudClassifyBookActivity for that entry under request code 1810. onActivityResult
 * hands the Book it returns to the base class's listener.
 */
package com.pelverix.im.ui;

import com.pelverix.model.Book;

import ad.model.UploadPage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelverix.R;
import com.pelverix.adapter.UserCloudBookShelfCategoryAdapter;
import com.pelverix.model.BookInfo2;
import com.pelverix.model.BookCategoryItem;
import com.pelverix.task.UserCloudBookShelfCategoryTask;
import com.pelverix.util.UserManager;

import java.io.Serializable;
import java.util.List;

public class ShareCloudBookShelfFragment extends ShareBookBaseFragment implements AdapterView.OnItemClickListener {

    @Override
    protected int getContentView() {
        return R.layout.fragment_share_cloud_bk_shelf;
    }

    ListView listView;
    UserCloudBookShelfCategoryAdapter adapter;
    /**
     * Copied from the user's A3 value. When it is 1, the list keeps an upload entry fixed at
     * position 0, and both handleCategories and the all-books insert position depend on that.
     */
    private int shelfType;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.listView = find(R.id.listView);
        adapter = new UserCloudBookShelfCategoryAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        shelfType = UserManager.getUser().getA3();
        // The upload entry is added before the request so it is already in place while categories
        // load; its count is filled in later from the response.
        if (shelfType == 1) {
            adapter.addItem(0, new BookCategoryItem(0, new BookInfo2(-1, "我的上传", ""), BookCategoryItem.CategoryDataType.upload, false, true), null);
        }
        loadCategories();
    }

    private void loadCategories() {
        new UserCloudBookShelfCategoryTask(getContext()) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleCategories((UploadPage) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在获取分类...");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Runs after both success and failure, so the adapter is refreshed once for
                // everything handleCategories added.
                adapter.notifyDataSetChanged();
                closeProgressDialog();
            }

            protected void handleCategories(UploadPage resData) throws Exception {
                super.onSuccess(resData);
                if (resData == null) {
                    return;
                }
                BookCategoryItem bookCategoryItemUpload = null;
                // More than one row means an earlier load already filled the list, so it is
                // rebuilt from scratch. On a first load the list holds at most the seeded upload
                // row and is kept as it is.
                if (adapter.getCount() > 1) {
                    adapter.clearItems();
                    if (shelfType == 1) {
                        adapter.addItem(0, new BookCategoryItem(0, new BookInfo2(-1, "我的上传", ""), BookCategoryItem.CategoryDataType.upload, false, true), null);
                    }
                }
                if (shelfType == 1) {
                    // Row 0 is the upload entry here, because it was either just re-added or
                    // seeded in onViewCreated; it takes the upload count from the response.
                    bookCategoryItemUpload = adapter.getItem(0).getData();
                    if (bookCategoryItemUpload != null) {
                        bookCategoryItemUpload.setCount(resData.getUploadCount());
                    }
                }
                List<BookCategoryItem> items = resData.getItems();
                // With no categories the method stops before the all-books row is added, so the
                // list then holds at most the upload entry.
                if (items == null || items.size() == 0) {
                    return;
                }

                for (BookCategoryItem item : items) {
                    adapter.addItem(item, null);
                }
                if (bookCategoryItemUpload != null) {
                    bookCategoryItemUpload.setIsShowLine(true);
                }
                // Places the all-books row right after the upload entry. For example, shelfType 1
                // with categories A and B gives upload, all books, A, B; any other shelfType gives
                // all books, A, B.
                int pos = shelfType == 1 ? 1 : 0;
                BookCategoryItem bookCategoryItem = new BookCategoryItem(resData.getCount(), new BookInfo2(-1, "所有书籍", ""), BookCategoryItem.CategoryDataType.all, true, false);
                adapter.addItem(pos, bookCategoryItem, null);
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= 0 && position < adapter.getCount()) {
            BookCategoryItem book = adapter.getItem(position).getData();
            // Maps the row type to the activity's dataType: upload gives 1, normal gives 2, and
            // any other type, such as the all-books row, stays 0.
            int dataType = 0;
            if (book.getDataType() == BookCategoryItem.CategoryDataType.upload) {
                dataType = 1;
            } else if (book.getDataType() == BookCategoryItem.CategoryDataType.normal) {
                dataType = 2;
            }
            Intent intent = null;
            // Only category rows pass an id and name, and the activity reads them only when
            // dataType is 2.
            if (dataType == 2) {
                String categoryId = String.valueOf(book.getCategory().getId());
                intent = ShareCloudClassifyBookActivity.createIntent(getContext(), dataType, categoryId, book.getCategory().getName());
            } else {
                intent = ShareCloudClassifyBookActivity.createIntent(getContext(), dataType);
            }
            startActivityForResult(intent, 1810);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 1810) {
                // The key "book" and request code 1810 match what ShareCloudClassifyBookActivity
                // puts in its result and what onItemClick used to start it.
                Serializable bookDataSs = data.getSerializableExtra("book");
                if (bookDataSs instanceof Book) {
                    Book book = (Book) bookDataSs;
                    if (listener != null) {
                        listener.onShareBook(book);
                    }
                }
            }

        }
    }
}
