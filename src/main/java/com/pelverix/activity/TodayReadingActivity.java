/*
 * Shows the books recommended for the current day. onCreate formats today's date and passes it to
 * BookListFilterTask. The books in the result are appended to the RecyclerView's adapter, and a
 * failure shows a toast instead.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.core.sdk.core.ActionBarConfig;
import com.pelverix.R;
import com.pelverix.adapter.TodayReadingAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.BookRecommend;
import com.pelverix.model.RecBooks;
import com.pelverix.task.BookListFilterTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kit.ToastUtil;
import roboguice.inject.InjectView;

/**
 * Today's reading recommendations (api/BookShelf/GetRecBooksByDate for today's date).
 */
public class TodayReadingActivity extends SupperActivity {

    @InjectView(R.id.act_today_reading_list)
    RecyclerView listView;

    private TodayReadingAdapter adapter;

    public static Intent createIntent(Context context) {
        return new Intent(context, TodayReadingActivity.class);
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        return new ActionBarConfig("今日必读");
    }

    @Override
    protected int getContentView() {
        return R.layout.act_today_reading;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new TodayReadingAdapter(this);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
        // The day comes from the device clock in its default time zone. The locale only fixes how
        // the yyyy-MM-dd pattern is written out.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        new BookListFilterTask(this, today) {
            @Override
            protected void onSuccess(RecBooks recBooks) throws Exception {
                super.onSuccess(recBooks);
                // A null result or a null book list leaves the list empty without a toast; only an
                // exception reports an error.
                if (recBooks == null || recBooks.getBooks() == null) {
                    return;
                }
                for (BookRecommend book : recBooks.getBooks()) {
                    adapter.addItem(book, null);
                }
                // The adapter is refreshed once after all books are added, not once per book.
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                ToastUtil.show(TodayReadingActivity.this, "获取推荐失败");
            }
        }.execute();
    }
}
