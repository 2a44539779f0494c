/*
 * List adapter for DownloadTask rows: each row uses the main task list layout and is bound by a
 * DownloadTaskHolder, and rows carry no extra state because the state type is Void.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;

import app.ui.holder.DownloadTaskHolder;
import download.DownloadTask;
import viewholder.BaseViewHolder;

public class TaskListAdapter extends MyBaseAdapter<DownloadTask, Void>{
    public TaskListAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    protected void onInitViewType() {
        addViewType(DownloadTask.class, R.layout.item_act_main_task_list);
    }

    @Override
    protected BaseViewHolder<DownloadTask, Void> onCreateViewHolder(View convertView, Context ctx) {
        return new DownloadTaskHolder(convertView, ctx);
    }

    @Override
    protected void onDestory() {

    }
}
