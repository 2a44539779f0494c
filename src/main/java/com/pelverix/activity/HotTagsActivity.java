/*
 * Loads hot tags with HotTagsTask and shows their names in a TagsView. Tapping a tag opens the
 * book list for that tag. The loaded TagInfo list is kept so that a tapped position maps back to
 * the same tag.
 */
package com.pelverix.activity;

import android.os.Bundle;
import android.view.View;

import com.core.sdk.core.ActionBarConfig;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.TagInfo;
import com.pelverix.task.HotTagsTask;
import com.pelverix.widget.tagview.TagsView;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class HotTagsActivity extends SupperActivity implements TagsView.OnTagClickListener {

    @InjectView(R.id.act_hot_tags_view)
    TagsView tagsView;

    private List<TagInfo> tags;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        tagsView.setTagStyleModel(1);
        tagsView.setOnTagClickListener(this);
        loadTags();
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        return new ActionBarConfig("热门标签");
    }

    private void loadTags() {
        new HotTagsTask(this) {
            @Override
            protected void onSuccess(List<TagInfo> tagInfos) throws Exception {
                // Routes the typed result through handleTags, which also calls the task's own
                // onSuccess first.
                handleTags(tagInfos);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("");
            }

            protected void handleTags(List<TagInfo> tagInfos) throws Exception {
                super.onSuccess(tagInfos);
                // An empty or null result leaves tags null, so later tag clicks do nothing.
                if (tagInfos == null || tagInfos.size() == 0) {
                    return;
                }
                tags = tagInfos;
                List<String> list = new ArrayList<>();
                // Names are added in the same order as tagInfos, so tag view position i matches
                // tags.get(i) in onTagClick.
                for (int i = 0; i < tagInfos.size(); i++) {
                    list.add(i, tagInfos.get(i).getTagName());
                }
                tagsView.addTagViews(list);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }

    @Override
    public void onTagClick(View tagView, int position) {
        // The bounds check keeps a position beyond the loaded list from throwing.
        if (tags != null && tags.size() != 0 && position < tags.size()) {
            TagInfo tagInfo = tags.get(position);
            startActivity(BookListActivity.tagIntent(this, tagInfo));
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.act_hot_tags;
    }
}
