/*
 * Lets the user pick recommendation categories and saves them. Loading happens in a fixed order:
 * the user's saved ids fill the static selectedTagMap first, and only then, from onFinally, are
 * the categories loaded into the adapter. That way the rows can show the saved choices when they
 * are built. The save button joins the map's keys with commas, sends them through CheckUserTask
 * and closes the screen on success.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.core.sdk.core.ActionBarConfig;
import com.pelverix.R;
import com.pelverix.adapter.PRCategoryAdapter;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.HobbyCategory;
import com.pelverix.task.CheckUserTask;
import com.pelverix.task.PRCLoadUserSaveCategoryTask;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.api.CommentService;
import kit.ToastUtil;
import roboguice.inject.InjectView;

/**
 * Custom recommendation (个性推荐定制): the reading categories with their tags; the tags chosen
 * (selectedTagMap, which the rows toggle) are saved as the user's categories.
 */
public class PersonalityRecommendCustomActivity extends SupperActivity implements View.OnClickListener {

    /**
     * Static so the category rows can read and toggle it. The TreeMap keeps its keys in string
     * order, so the saved ids are sent that way; for example, ids 12, 3 and 7 are sent as 12,3,7.
     */
    public static Map<String, String> selectedTagMap = new TreeMap<String, String>();

    @InjectView(R.id.act_personality_recommend_list)
    ListView listView;
    @InjectView(R.id.act_personality_recommend_save)
    Button saveButton;

    private PRCategoryAdapter adapter;

    public static Intent createIntent(Context context) {
        return new Intent(context, PersonalityRecommendCustomActivity.class);
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        return new ActionBarConfig("个性推荐");
    }

    @Override
    protected int getContentView() {
        return R.layout.act_personality_recommend;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaced on each creation, so choices from an earlier visit do not carry into this one.
        selectedTagMap = new TreeMap<String, String>();
        adapter = new PRCategoryAdapter(this);
        listView.setAdapter(adapter);
        saveButton.setOnClickListener(this);
        new PRCLoadUserSaveCategoryTask(this) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                super.onSuccess(o);
                if (o instanceof List) {
                    // Each id is stored as both key and value. Only the keys are sent on save, and
                    // a repeated id collapses into one entry.
                    for (Object id : (List<?>) o) {
                        selectedTagMap.put(String.valueOf(id), String.valueOf(id));
                    }
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Categories load in onFinally, so they appear even when fetching the saved ids
                // fails, just with nothing preselected.
                loadCategories();
            }
        }.execute();
    }

    private void loadCategories() {
        new BaseRoboAsyncTask<List<HobbyCategory>>(this) {
            @Override
            protected List<HobbyCategory> run() throws Exception {
                return new CommentService().getHobbyCategories();
            }

            @Override
            protected void onSuccess(List<HobbyCategory> categories) throws Exception {
                super.onSuccess(categories);
                if (categories == null) {
                    return;
                }
                for (HobbyCategory c : categories) {
                    adapter.addItem(c, null);
                }
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        // With no tags chosen this is an empty string, and it is still sent.
        String ids = TextUtils.join(",", selectedTagMap.keySet());
        new CheckUserTask(this, ids) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                super.onSuccess(o);
                ToastUtil.show(PersonalityRecommendCustomActivity.this, "保存成功");
                finish();
            }

            // On failure the screen stays open, so the user can press save again.
            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                ToastUtil.show(PersonalityRecommendCustomActivity.this, "保存失败");
            }
        }.execute();
    }
}
