package com.pelverix.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.core.sdk.core.ActionBarConfig;
import com.pelverix.R;
import com.pelverix.adapter.UserUploadAdapter;
import com.pelverix.base.SupperActivity;

import roboguice.inject.InjectView;

/**
 * The user's uploads: the uploaded books and the ones waiting, one page each. The uploaded page
 * reports the count it loaded, which the waiting page reads.
 */
public class UserUploadActivity extends SupperActivity {

    @InjectView(R.id.act_user_upload_pager)
    ViewPager pager;

    private int uploadCount = 0;

    public int getUploadCount() {
        return uploadCount;
    }

    public void setUploadCount(int uploadCount) {
        this.uploadCount = uploadCount;
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        return new ActionBarConfig("我的上传");
    }

    @Override
    protected int getContentView() {
        return R.layout.act_user_upload;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pager.setAdapter(new UserUploadAdapter(getSupportFragmentManager()));
    }
}
