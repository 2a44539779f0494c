/*
 * Lets the user choose which storage directory holds downloaded books and moves the existing books
 * there. onCreate sends a reload event to itself. executeEvent then fetches the storage list and
 * posts message 1, and executeMessage rebuilds the rows, marking the one that matches the current
 * book directory. A row click checks free space and asks for confirmation before running a
 * background move task, whose success triggers the reload again.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.StatFs;
import android.view.View;
import android.widget.AdapterView;

import app.device.DeviceInfo;

import com.core.sdk.core.ActionBarConfig;
import com.core.sdk.core.Event;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.adapter.CommonRowItemAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.OptionItem;
import com.pelverix.task.MoveBookTask;
import com.pelverix.util.StatisticInfo;
import com.pelverix.util.UserManager;

import dialog.ChoiceClickListener;

import java.util.List;

import kit.ToastUtil;

import roboguice.inject.InjectView;

public class ChoiceDevInfoActivity extends SupperActivity implements AdapterView.OnItemClickListener
{

    CommonRowItemAdapter adapter = null;

    @InjectView(R.id.act_font_style_list_lv)
    PullToRefreshListView storageListView;

    public static Intent createIntent(Context context)
    {
        return new Intent(context, ChoiceDevInfoActivity.class);
    }

    /**
     * Filled by the event handler and rendered by the message handler.
     */
    List<StatisticInfo.StorageInfo> storageList = null;

    @Override
    protected ActionBarConfig onActionBarCreate()
    {
        return new ActionBarConfig("设置书籍下载目录");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        adapter = new CommonRowItemAdapter(this);
        storageListView.setAdapter(adapter);
        storageListView.setOnItemClickListener(this);
        sendEvent(new Event(getLocation(), DeviceInfo.EVENT_RELOAD_STORAGE_LIST));
    }

    @Override
    public void executeEvent(Event event)
    {
        super.executeEvent(event);
        // Only the EVENT_RELOAD_STORAGE_LIST event sent from this page's own location is handled.
        if (event.getWhat() == DeviceInfo.EVENT_RELOAD_STORAGE_LIST && event.getFrom().getUri().equalsIgnoreCase(getLocation().getUri()))
        {
            storageList = StatisticInfo.getInstance().getStorageList(this);
            // The list is rendered only when at least two storages exist; with one or none the
            // page stays empty.
            if (storageList != null && storageList.size() >= 2)
            {
                // Rendering is deferred to message 1, which executeMessage handles.
                this.sendEmptyMessage(1);
            }
        }
    }

    @Override
    public void executeMessage(Message message)
    {
        super.executeMessage(message);
        if (message.what == 1)
        {
            if (storageList == null || storageList.size() == 0)
            {
                return;
            }
            adapter.clearItems();
            // Row ids start at 1 and rise in list order.
            int num = 1;
            String localePath = UserManager.getBookDirPath();
            for (StatisticInfo.StorageInfo storageInfo : storageList)
            {
                OptionItem optionItem = new OptionItem(storageInfo.getPath(), num++);
                // The raw path is kept in extra1 because the display text also carries the size,
                // and clicks read the path back from here.
                optionItem.setExtra1(storageInfo.getPath());
                optionItem.setShowArraw(false);
                String sizeStr = "" + storageInfo.getSizeMB();
                // The display text is the path, a full-width spacing, then the size, such as
                // (2048MB).
                String pathAndSize = storageInfo.getPath() + "　　(" + sizeStr + "MB)";
                // The comparison ignores case, matching the check in onItemClick.
                if (localePath != null && localePath.equalsIgnoreCase(storageInfo.getPath()))
                {
                    optionItem.setSelected(true);
                }
                else
                {
                    optionItem.setSelected(false);
                }

                optionItem.setText(pathAndSize);
                adapter.addItem(optionItem, null);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getContentView()
    {
        return R.layout.act_font_style;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Positions include the list's header rows, so their count is removed before indexing the
        // adapter.
        int selPosition = position - storageListView.getHeaderViewsCount();
        OptionItem optionItem = adapter.getItem(selPosition).getData();
        String localePath = UserManager.getBookDirPath();

        String newLocalePath = optionItem.getExtra1();
        // Picking the directory already in use does nothing.
        if (localePath != null && localePath.equalsIgnoreCase(newLocalePath))
        {
            return;
        }

        StatFs statFs = new StatFs(newLocalePath);
        // Both factors are widened to long before multiplying, so large volumes don't overflow
        // int. For example, 4096-byte blocks times 25,000 free blocks is 102,400,000 bytes, which
        // divides down to 97 MB and is refused for falling below 128.
        long sd_free_size = (long) statFs.getBlockSize() * (long) statFs.getAvailableBlocks();
        sd_free_size = sd_free_size / (1024 * 1024);
        if (sd_free_size < 128)
        {
            ToastUtil.show(this, "新的目录可用空间小于128M,禁止移动", 1);
            return;
        }
        // Both paths travel in the bundle to the dialog listener, which reads them back on
        // confirm; cancel does nothing.
        Bundle bundle=new Bundle();
        bundle.putString("old_path",localePath);
        bundle.putString("new_path",newLocalePath);
        SupperActivity.showChoiceDialog(this, "切换目录", "移动书籍对某些手机有一定的风险,请慎重！！！\n切换目录时会把旧目录中的书籍移动至新的目录下。如果旧目录中的书籍较多，则会花费较长的时间。是否继续？\n" +
                "注意:(1)在移动过程中请勿关闭此页面\n(2)请确保新的目录有足够的空间", bundle, new ChoiceClickListener.ChoiceDialogListener()
        {
            @Override
            public void onOK(Bundle bundle)
            {
                String oldPath=bundle.getString("old_path");
                String newPath=bundle.getString("new_path");
                moveBooks(oldPath,newPath);
            }

            @Override
            public void onCancel(Bundle bundle)
            {

            }
        });

    }

    private void moveBooks(String oldPath,String newPath){
        new MoveBookTask(this,oldPath,newPath){
            @Override
            protected void onSuccess(Object o) throws Exception {
                // The result is cast to Boolean and handled in onMoved, which still calls the base
                // onSuccess.
                onMoved(Boolean.class.cast(o));
            }

            @Override
            protected void onPreExecute() throws Exception {
                showProgressDialog("正在移动书籍至新的目录");
            }

            // On success, EVENT_RELOAD_STORAGE_LIST is sent again, so the list is rebuilt and the
            // selected mark is recomputed from UserManager.getBookDirPath().
            protected void onMoved(Boolean t) throws Exception{
                super.onSuccess(t);
                if(t){
                    sendEvent(new Event(getLocation(), DeviceInfo.EVENT_RELOAD_STORAGE_LIST));
                    ToastUtil.show(getApplicationContext(),"移动成功");
                }

            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Closes the progress dialog opened in onPreExecute.
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }
}
