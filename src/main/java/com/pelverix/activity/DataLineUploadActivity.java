/*
 * Shows three fixed steps for copying book files from a computer over a USB cable, in a plain list
 * through DataLineImportAdapter. The second step names the import folder given by
 * PathUtil.getImportDir, read once when the screen is created.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.core.sdk.core.ActionBarConfig;
import com.pelverix.R;
import com.pelverix.adapter.DataLineImportAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.DataLineItem;
import com.pelverix.util.PathUtil;

import roboguice.inject.InjectView;

/**
 * How to bring books over by USB cable (数据线导入): the steps, with the folder to copy them into.
 */
public class DataLineUploadActivity extends SupperActivity {

    @InjectView(R.id.act_simple_list_view)
    ListView listView;

    public static Intent createIntent(Context context) {
        return new Intent(context, DataLineUploadActivity.class);
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        return new ActionBarConfig("数据线导入");
    }

    @Override
    protected int getContentView() {
        return R.layout.act_simple_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataLineImportAdapter adapter = new DataLineImportAdapter(this);
        adapter.addItem(new DataLineItem("第一步", "用数据线将手机连接到电脑，选择“传输文件”", R.drawable.ic_im_nav_file), null);
        // The folder path is taken when this row is built, so it is the same folder the copy step
        // tells the user to use.
        adapter.addItem(new DataLineItem("第二步", "在电脑上打开手机存储中的文件夹：" + PathUtil.getImportDir(), R.drawable.shared_folder), null);
        adapter.addItem(new DataLineItem("第三步", "把txt、epub、umd等书籍文件复制进去，再回到书架用“导入本地书籍”添加", R.drawable.bookfolder), null);
        listView.setAdapter(adapter);
    }
}
