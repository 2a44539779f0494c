/*
 * Hosts WelfareCenterFragment in R.id.container under a custom title bar with a back button. The
 * fragment reports its tab index, and the title bar turns transparent or takes the global theme
 * color depending on that value.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.WelfareCenterFragment;
import com.pelverix.model.GlobalConfig;

import roboguice.inject.InjectView;

public class WelfareCenterActivityNew extends SupperActivity implements View.OnClickListener, WelfareCenterFragment.TabIndexListener {

    public static Intent newIntent(Context context) {
        return new Intent(context, WelfareCenterActivityNew.class);
    }

    @InjectView(R.id.back)
    View backButton;

    @InjectView(R.id.title_layout)
    View titleLayout;

    /**
     * Refers to the fragment created here or, after recreation, to the one restored into the
     * container.
     */
    WelfareCenterFragment welfareFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backButton.setOnClickListener(this);
        if (savedInstanceState == null) {
            welfareFragment = new WelfareCenterFragment();
            // The fragment is added on first creation; on recreation the restored one is reused.
            getSupportFragmentManager().beginTransaction().add(R.id.container, welfareFragment).commit();
        } else {
            welfareFragment = (WelfareCenterFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    public void onTabIndexChanged(int index) {
        // 小于200时标题栏透明，否则显示全局主题色
        if (index < 200) {
            // For example, an index of 150 gives a transparent bar, and 200 or more gives
            // GlobalConfig.GLOBAL_COLOR.
            titleLayout.setBackgroundColor(Color.TRANSPARENT);
        } else {
            titleLayout.setBackgroundColor(GlobalConfig.GLOBAL_COLOR);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // The back button only closes this activity.
            finish();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.act_welfare_center;
    }
}
