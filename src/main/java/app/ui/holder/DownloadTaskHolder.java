/*
 * Shows one DownloadTask as a row with its name, a state or size text, a progress bar and a
 * download speed, and forwards cancel clicks to the item's state-change listener. Bind and refresh
 * both run bindProgress, which derives the speed from the difference between this sample and the
 * previous one, kept in the holder's lastCurrent and lastSampleTime fields.
 * isChangedForCurrentEntity reports a change only when the progress scale or the status differs,
 * and recycling resets the sampling fields.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import viewholder.BaseViewHolder;
import com.core.sdk.ui.adapter.ListItem;
import com.core.sdk.ui.adapter.OnAdapterItemStateChangeListener;
import com.pelverix.R;
import download.DownloadTask;
import kit.NumberUtil;

public class DownloadTaskHolder extends BaseViewHolder<DownloadTask, Void> implements View.OnClickListener {

    TextView bookName;

    View cancelView;

    TextView stateView;

    ProgressBar progressBar;

    TextView speedView;

    private long lastSampleTime = 0;

    private long lastCurrent = 0;

    public DownloadTaskHolder(View convertView, Context context) {
        super(convertView, context);
    }

    @Override
    protected void onResetViews() {
    }

    @Override
    protected void onInitViews(View convertView) {
        bookName = (TextView) find(R.id.item_act_task_list_book_name);
        cancelView = find(R.id.item_act_task_list_cancel);
        stateView = (TextView) find(R.id.item_act_task_list_state);
        progressBar = (ProgressBar) find(R.id.item_act_task_list_progressBar);
        cancelView.setOnClickListener(this);
        speedView = (TextView) find(R.id.item_act_task_list_download_speed);
    }

    // Only a change of progress scale or status counts as a change
    @Override
    protected boolean isChangedForCurrentEntity(ListItem<DownloadTask, Void> newEntity) {
        // No current item always counts as changed, and a null new entity never does. A comparison
        // is made only when both sides have a value, so a null progress or status on either side
        // is treated as unchanged.
        if (item == null) return true;
        if (newEntity == null) return false;
        boolean result = true;
        DownloadTask oldTask = item.getData();
        DownloadTask.ProgressInfo progressInfo1 = oldTask.getProgress();
        DownloadTask.DownloadStatus status1 = oldTask.getStatus();

        DownloadTask newTask = newEntity.getData();

        if (progressInfo1 != null && newTask.getProgress() != null) {
            result = progressInfo1.getScale() != newTask.getProgress().getScale();
            if (result) return true;
        }

        if (status1 != null && newTask.getStatus() != null) {
            result = status1 != newTask.getStatus();
            if (result) return true;
        }

        return false;
    }

    private void bindProgress() {
        DownloadTask task = getItem().getData();
        bookName.setText(task.getName());
        // Without a status, the text falls back to the PENDING constant's name. Each known status
        // maps to its own fixed label, and any other status gets the failure label.
        String stateStr = DownloadTask.DownloadStatus.PENDING.name();
        if (task.getStatus() != null) {
            stateStr = task.getStatus() == DownloadTask.DownloadStatus.PENDING ? "等待中..." :
                    task.getStatus() == DownloadTask.DownloadStatus.RUNNING ? "执行中..."
                            : task.getStatus() == DownloadTask.DownloadStatus.CANCELED ? "已取消"
                            : task.getStatus() == DownloadTask.DownloadStatus.FINISHED ? "已完成" : "任务失败，请重试！";
        }

        DownloadTask.ProgressInfo progressInfo = task.getProgress();

        int scaleInt = 0;

        if (progressInfo != null) {

            // The raw count divided by 1024 is the K figure; from 1024 K upward it is divided
            // again and labelled M. For example, 2,097,152 gives 2048 K, shown as 2.00M, while
            // 512,000 gives 500.00K.
            float current = NumberUtil.formatNumber(1.0f * progressInfo.getCurrent() / 1024.0f);

            String currentUnit = "M";

            if (current >= 1024.0f) {
                current = NumberUtil.formatNumber(current / 1024.0f);
            } else {
                currentUnit = "K";
            }

            float total = NumberUtil.formatNumber(1.0f * progressInfo.getTotal() / 1024.0f);

            String totalUnit = "M";

            if (total >= 1024.0f) {
                total = NumberUtil.formatNumber(total / 1024.0f);
            } else {
                totalUnit = "K";
            }

            String str = String.format("%.2f", current) + currentUnit + "/" + String.format("%.2f", total) + totalUnit;

            // With progress known, the state is either the size text or finished
            if (progressInfo.getTotal() <= 0 || progressInfo.getCurrent() < progressInfo.getTotal())
                stateStr = str;
            else
                stateStr = "已完成";

            float speed = 0;

            if (lastCurrent != 0 && lastSampleTime != 0) {
                // Elapsed time is counted in whole seconds by integer division and clamped to 1,
                // so samples under a second apart cannot divide by zero. For example, going from
                // 1,048,576 to 1,572,864 over 2,500 ms gives 2 s and (524,288 / 2) / 1024 =
                // 256.00KB/S.
                long seconds = (System.currentTimeMillis() - lastSampleTime) / 1000l;
                if (seconds <= 0l)
                    seconds = 1l;
                speed = NumberUtil.formatNumber(1.0f * (progressInfo.getCurrent() - lastCurrent) / seconds / 1024.0f);
            } else {
                speed = 1.5f;
            }

            // A zero or negative speed, as when the count did not move, leaves the previous speed
            // text on screen.
            if (speed > 0)
                speedView.setText(String.format("%.2f", speed) + "KB/S");

            // Sampling state lives on the holder, not the task, so it is kept across refreshes of
            // the same item and cleared when the holder is recycled.
            lastCurrent = progressInfo.getCurrent();

            lastSampleTime = System.currentTimeMillis();

            scaleInt = progressInfo.getScale();
        }

        stateView.setText(stateStr);
        progressBar.setProgress(scaleInt);
    }

    @Override
    protected void onBindItem() {
        // Exceptions while binding are printed and swallowed, so a bad task leaves the row partly
        // filled instead of stopping the list.
        try {
            bindProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRecycleItem() {
        lastCurrent = 0;
        lastSampleTime = 0;
    }

    @Override
    protected void onRefreshView() {
        try {
            bindProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == cancelView) {
            // Cancellation itself is left to the listener; the holder only reports the clicked
            // view together with its item.
            OnAdapterItemStateChangeListener<DownloadTask, Void> listener = getItem().getOnAdapterItemStateChangeListener();
            if (listener != null) {
                listener.onStateChanged(getItem(), view);
            }
        }
    }

    @Override
    protected void onDestroy() {

    }
}
