/*
 * Shows a book's table of contents as tabbed pages built by FragmentDirAdapter. The Book and the
 * starting chapter index come from intent extras set by createIntent, with the chapter index
 * defaulting to 0. The activity hides navigation before the base onCreate and registers its root
 * view with ThemeManager. It unregisters that view in onDestroy, and it forwards resume and pause
 * to three analytics trackers.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelverix.core.ThemeManager;

import com.core.sdk.ui.adapter.BaseTabPagerAdapter;
import com.pelverix.R;
import com.pelverix.adapter.FragmentDirAdapter;
import com.pelverix.base.SuperTablePagerActivity;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Book;
import com.pelverix.util.BookStats;
import com.pelverix.util.StatUtil;
import com.umeng.analytics.MobclickAgent;

import roboguice.inject.InjectView;

public class BookDirNewActivity extends SuperTablePagerActivity implements View.OnClickListener {

    @InjectView(R.id.act_tabhost_bar_title)
    TextView titleView;

    @InjectView(R.id.act_tabhost_back_layout)
    View backLayout;

    @Override
    protected int getContentView() {
        return R.layout.act_tabhost_new;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_tab_custom;
    }

    @Override
    protected BaseTabPagerAdapter createAdapter() {

        // The base pager activity gets its adapter here; createDirAdapter stays protected so a
        // subclass can supply a different one.
        return createDirAdapter();
    }


    public static Intent createIntent(Context context, Book book, int chapterIndex) {
        Intent intent = new Intent(context, BookDirNewActivity.class);
        intent.putExtra("data", book);
        intent.putExtra("chapter_index", chapterIndex);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Navigation is hidden before super.onCreate so the window starts without it.
        SupperActivity.hideNavigation(this);
        super.onCreate(savedInstanceState);
        // Registration is keyed by this activity, and onDestroy removes it with the same key.
        ThemeManager.getInstance().register(ThemeManager.keyOf((Object) this), getGlobalView());
        Book book = (Book) getIntent().getSerializableExtra("data");
        // Line breaks are removed so that a multi-line book title fits the single title bar.
        titleView.setText(book.getBookTitle().replace("\n", "").replace("\r", ""));
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == backLayout) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StatUtil.onResume((Context) this);
        BookStats.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatUtil.onPause((Context) this);
        BookStats.onPause(this);
    }

    protected FragmentDirAdapter createDirAdapter() {
        // Reads the same extras as onCreate, and the chapter index tells the adapter which chapter
        // to start from.
        Book book = (Book) getIntent().getSerializableExtra("data");
        int chapterIndex = getIntent().getIntExtra("chapter_index", 0);

        return new FragmentDirAdapter(getSupportFragmentManager(), book, this, chapterIndex);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThemeManager.getInstance().unregister(ThemeManager.keyOf((Object) this));
    }
}
