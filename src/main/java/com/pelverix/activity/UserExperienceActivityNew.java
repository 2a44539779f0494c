/*
 * Shows the signed-in user's level, recent daily reading minutes and most-read categories. It runs
 * UserExperienceTask once in onCreate and fills the three injected text views from the task's
 * result. With no current user the task never runs, and the views keep what the layout gives them.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.core.sdk.core.ActionBarConfig;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.FavoriteCategory;
import com.pelverix.model.ReadTime;
import com.pelverix.model.User;
import com.pelverix.model.UserExperience;
import com.pelverix.task.UserExperienceTask;
import com.pelverix.util.UserManager;

import roboguice.inject.InjectView;

/**
 * The signed-in user's reading experience (阅历): level and experience, the reading minutes of
 * recent days and the categories read most.
 */
public class UserExperienceActivityNew extends SupperActivity {

    @InjectView(R.id.act_user_experience_level)
    TextView levelText;
    @InjectView(R.id.act_user_experience_read_times)
    TextView readTimesText;
    @InjectView(R.id.act_user_experience_categories)
    TextView categoriesText;

    public static Intent createIntent(Context context) {
        return new Intent(context, UserExperienceActivityNew.class);
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        return new ActionBarConfig("我的阅历");
    }

    @Override
    protected int getContentView() {
        return R.layout.act_user_experience;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User user = UserManager.getCurrentUser();
        if (user == null) {
            return;
        }
        new UserExperienceTask(this, user.getUserID()) {
            @Override
            protected void onSuccess(UserExperience experience) throws Exception {
                super.onSuccess(experience);
                // A null experience only skips the level line; the read times and categories are
                // still filled in.
                if (experience != null) {
                    // For level 3 with 120 of 200 points, this shows "LV3  120/200".
                    levelText.setText("LV" + experience.getLevel() + "  " + experience.getExperience() + "/"
                            + experience.getNextLevelExperience());
                }
                StringBuilder times = new StringBuilder();
                if (getReadTimes() != null) {
                    for (ReadTime t : getReadTimes()) {
                        // Each entry adds one line: the date, two spaces, the minutes and 分钟. trim
                        // drops the last line break, and a null list leaves the text empty.
                        times.append(t.getDate()).append("  ").append(t.getMinutes()).append("分钟\n");
                    }
                }
                readTimesText.setText(times.toString().trim());
                StringBuilder cats = new StringBuilder();
                if (getCategories() != null) {
                    for (FavoriteCategory c : getCategories()) {
                        // The separator goes only between names, so categories A, B and C give
                        // "A、B、C", and a single category gives just its name.
                        if (cats.length() > 0) {
                            cats.append("、");
                        }
                        cats.append(c.getName());
                    }
                }
                categoriesText.setText(cats.toString());
            }
        }.execute();
    }
}
