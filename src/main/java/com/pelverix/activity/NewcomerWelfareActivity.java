/*
 * Fills a list with every welfare of every group that one load task returns when the screen is
 * created. The groups are flattened in order into ListItem rows, and the adapter is refreshed once
 * after all rows are added.
 */
package com.pelverix.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.core.sdk.core.ActionBarConfig;
import com.pelverix.R;
import com.pelverix.adapter.NewcomerWelfareAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.ListItem;
import com.pelverix.model.Welfare;
import com.pelverix.model.WelfareResponse;
import com.pelverix.task.LoadWelfareDataTaskNew;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * The new user's welfares (新人福利): every welfare of the welfare groups, each with its action.
 */
public class NewcomerWelfareActivity extends SupperActivity {

    @InjectView(R.id.act_simple_list_view)
    ListView listView;

    private NewcomerWelfareAdapter adapter;

    @Override
    protected ActionBarConfig onActionBarCreate() {
        return new ActionBarConfig("新人福利");
    }

    @Override
    protected int getContentView() {
        return R.layout.act_simple_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new NewcomerWelfareAdapter(this);
        listView.setAdapter(adapter);
        new LoadWelfareDataTaskNew(this) {
            @Override
            protected void onSuccess(List<WelfareResponse.WelfareGroup> groups) throws Exception {
                super.onSuccess(groups);
                // A null result leaves the list empty. Groups with a null welfare list are skipped
                // below, and the loop continues with the next group.
                if (groups == null) {
                    return;
                }
                for (WelfareResponse.WelfareGroup group : groups) {
                    if (group.getWelfares() == null) {
                        continue;
                    }
                    for (Welfare welfare : group.getWelfares()) {
                        // Every row gets the adapter's base view type count as its type, so all
                        // welfare rows share one view type.
                        adapter.addItem(new ListItem<Welfare>(adapter.getBaseViewTypeCount(), welfare));
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }
}
