/*
 * Loads the cloud-shelf categories once and shows each as a plain text row with its name and book
 * count. The categories list is kept in step with the ArrayAdapter: every row added to one is
 * added to the other at the same position, and onItemClick relies on that to map a tapped position
 * back to its category. An uploads entry with the upload count may come first, and tapping it
 * opens UserUploadActivity instead of a category shelf.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.core.sdk.core.ActionBarConfig;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.BookCategoryItem;
import com.pelverix.model.BookInfo2;
import com.pelverix.task.UserCloudBookShelfCategoryTask;
import com.pelverix.util.UserManager;

import java.util.ArrayList;
import java.util.List;

import ad.model.UploadPage;
import roboguice.inject.InjectView;

/**
 * The categories of the user's cloud shelf with their book counts; a category opens its books. A
 * user of shelf type 1 has 我的上传 first (as the share page's cloud shelf lists it), which opens
 * the uploads page.
 */
public class UserCloudBookShelfCategoryActivity extends SupperActivity implements AdapterView.OnItemClickListener {

    @InjectView(R.id.act_simple_list_view)
    ListView listView;

    /**
     * Parallel to the adapter's strings: index i here is row i on screen.
     */
    private final List<BookCategoryItem> categories = new ArrayList<BookCategoryItem>();
    private ArrayAdapter<String> adapter;

    public static Intent createIntent(Context context) {
        return new Intent(context, UserCloudBookShelfCategoryActivity.class);
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        return new ActionBarConfig("云书架");
    }

    @Override
    protected int getContentView() {
        return R.layout.act_simple_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        new UserCloudBookShelfCategoryTask(this) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                super.onSuccess(o);
                UploadPage page = (UploadPage) o;
                if (page == null) {
                    return;
                }
                // Depends on the current user's getA3() value. The entry is built with id -1 and
                // the upload data type, and onItemClick checks that type.
                if (UserManager.getUser().getA3() == 1) {
                    BookInfo2 name = new BookInfo2(-1, UserCloudBookShelfCategoryActivity.this.getString(R.string.cloud_shelf_uploads), "");
                    BookCategoryItem uploads = new BookCategoryItem(page.getUploadCount(), name, BookCategoryItem.CategoryDataType.upload, false, true);
                    categories.add(uploads);
                    // Row text is the name followed by the count in full-width brackets. For
                    // example, an upload count of 5 gives the uploads label followed by （5本）.
                    adapter.add(name.getName() + "（" + uploads.getCount() + "本）");
                }
                if (page.getItems() == null) {
                    return;
                }
                for (BookCategoryItem item : page.getItems()) {
                    // Items without a category are left out of both lists, since a row needs the
                    // category's name and a tap needs its id.
                    if (item.getCategory() == null) {
                        continue;
                    }
                    categories.add(item);
                    // ArrayAdapter.add refreshes the list itself by default, so no separate notify
                    // call follows the loop.
                    adapter.add(item.getCategory().getName() + "（" + item.getCount() + "本）");
                }
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BookCategoryItem item = categories.get(position);
        // Checked by data type rather than by position, so the uploads entry is recognised
        // wherever it sits.
        if (item.getDataType() == BookCategoryItem.CategoryDataType.upload) {
            startActivity(new Intent(this, UserUploadActivity.class));
            return;
        }
        // The category id is passed as a string, which UserCloudBookShelfActivity reads back from
        // the category_id extra.
        startActivity(UserCloudBookShelfActivity.createIntent(this, String.valueOf(item.getCategory().getId()),
                item.getCategory().getName()));
    }
}
