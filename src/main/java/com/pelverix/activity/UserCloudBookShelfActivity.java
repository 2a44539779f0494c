/*
 * Lists the cloud-shelf books of the category given by the category_id extra, and titles the
 * screen with category_name when one is present. The loaded books are also copied into the static
 * cachedBooks list, which is cleared each time the screen is created. downloadingMap is a static
 * concurrent map kept beside it, shared with any code that reads this class.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.core.sdk.core.ActionBarConfig;
import com.pelverix.R;
import com.pelverix.adapter.UserCloudBookShelfAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.ReadProgress3;
import com.pelverix.task.CloudBookShelfTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kit.StringUtil;
import roboguice.inject.InjectView;

/**
 * The cloud shelf of one category: the books with reading progress kept on the server, with
 * their progress and last reading date. The books loaded and those being downloaded are kept for
 * the rows and the next load.
 */
public class UserCloudBookShelfActivity extends SupperActivity {

    /**
     * Static and shared across instances. onCreate clears it before the load, so it holds only the
     * books of the most recently opened category.
     */
    public static List<ReadProgress3> cachedBooks = new ArrayList<ReadProgress3>();
    /**
     * A ConcurrentHashMap, so it can be written from threads other than the main one. Nothing here
     * clears it.
     */
    public static Map<String, String> downloadingMap = new ConcurrentHashMap<String, String>();

    @InjectView(R.id.act_simple_list_view)
    ListView listView;

    private UserCloudBookShelfAdapter adapter;

    public static Intent createIntent(Context context, String categoryId, String categoryName) {
        Intent intent = new Intent(context, UserCloudBookShelfActivity.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("category_name", categoryName);
        return intent;
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        String name = getIntent().getStringExtra("category_name");
        // Falls back to the generic cloud-shelf title when no name was passed.
        return new ActionBarConfig(StringUtil.isEmpty(name) ? "云书架" : name);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_simple_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new UserCloudBookShelfAdapter(this);
        listView.setAdapter(adapter);
        cachedBooks.clear();
        new CloudBookShelfTask(this, getIntent().getStringExtra("category_id")) {
            @Override
            protected void onSuccess(List<ReadProgress3> books) throws Exception {
                super.onSuccess(books);
                if (books == null) {
                    return;
                }
                // Cached before the rows are added, so the cache and the adapter hold the same
                // books in the same order.
                cachedBooks.addAll(books);
                for (ReadProgress3 book : books) {
                    adapter.addItem(book, null);
                }
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }
}
