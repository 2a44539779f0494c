package com.pelverix.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import ad.model.UploadPage;

import com.core.sdk.core.ActionBarConfig;
import com.pelverix.R;
import com.pelverix.adapter.UserUploadAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.task.UserCloudBookShelfCategoryTask;

import roboguice.inject.InjectView;

/**
 * The user's uploads: the uploaded books and the ones waiting, one page each. The uploaded page
 * shows the upload count the cloud shelf reports, and adds what the waiting page uploads.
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

    /** The uploaded page reads the count when its view is made: the pages come once the count is loaded (or failed). */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new UserCloudBookShelfCategoryTask(this) {
            @Override
            protected void onSuccess(Object page) throws Exception {
                if (page != null) uploadCount = ((UploadPage) page).getUploadCount();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                pager.setAdapter(new UserUploadAdapter(getSupportFragmentManager()));
            }
        }.execute();
    }
}
