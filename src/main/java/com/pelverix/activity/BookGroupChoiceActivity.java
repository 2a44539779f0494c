/*
 * Lists the shelf groups with the built-in default shelf (group id 0) first, marks the one whose
 * id matches the saved default group, and saves the tapped group as the new default. The adapter
 * rows are built once in onCreate, and a tap only flips the current flags and saves the id.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.core.sdk.core.ActionBarConfig;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.adapter.BookGroupChoiceAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.db.BookGroupDao;
import com.pelverix.model.BookGroup;
import com.pelverix.util.AppPreferences;

import java.util.List;

import app.ui.holder.GroupState;
import roboguice.inject.InjectView;

/**
 * Chooses the shelf group new books are stored in (the "current storage directory").
 */
public class BookGroupChoiceActivity extends SupperActivity implements AdapterView.OnItemClickListener {

    @InjectView(R.id.act_book_group_choice_list)
    ListView listView;

    @Inject
    BookGroupDao bookGroupDao;

    private BookGroupChoiceAdapter adapter;

    public static Intent createIntent(Context context) {
        return new Intent(context, BookGroupChoiceActivity.class);
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        return new ActionBarConfig("更改存储目录");
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_group_choice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new BookGroupChoiceAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The saved default id decides which row starts out marked current.
        int current = AppPreferences.getDefaultBookGroupId();
        // The default shelf is added before the stored groups, so it is always row 0, even when
        // the group query fails.
        addGroup(new BookGroup(0, "默认书架"), current);
        try {
            List<BookGroup> groups = bookGroupDao.getBookGroupList();
            if (groups != null) {
                for (BookGroup group : groups) {
                    addGroup(group, current);
                }
            }
        } catch (Exception e) {
            // If the group query fails, only the default shelf row remains.
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
    }

    private void addGroup(BookGroup group, int current) {
        GroupState state = new GroupState();
        state.setCurrent(group.getGroupId() == current);
        // Every row is highlighted; only the current flag tells the chosen group apart.
        state.setHighlighted(true);
        adapter.addItem(group, state);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions match the order of addGroup calls, so position 0 is the default shelf.
        BookGroup chosen = adapter.getItem(position).getData();
        AppPreferences.setDefaultBookGroupId(chosen.getGroupId());
        // Exactly one row stays current: tapping row 2 of 4 sets row 2 and clears rows 0, 1 and 3.
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.getItem(i).getState().setCurrent(i == position);
        }
        adapter.notifyDataSetChanged();
    }
}
