/*
 * Configurable dialog explaining a permission request. Callers chain the setters to store an icon,
 * title, description, tip lines, layout manager and listeners, and updateViews applies them when
 * onViewCreated runs, after recording a page stat. Since updateViews is called only there, values
 * set after the view exists are not shown. The close and open buttons report to a
 * DialogLifecycleListener, and a separate dismiss listener hears every dismissal. The static lists
 * hold tip lines for common permissions.
 */
package com.pelverix.fragment;

import android.content.DialogInterface;
import app.stat.PageStat;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.pelverix.R;
import com.pelverix.adapter.PermissionRequestAdapter;
import com.pelverix.recycler.WrapRecyclerView;
import com.pelverix.model.CommentHeader;
import com.pelverix.widget.BaseDialog;

import java.util.Arrays;
import java.util.List;

import kit.DensityUtil;
import kit.StringUtil;

public class PermissionRequestDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Each list can be passed to setItems, where every string becomes one row of the tip list.
     */
    public static List<String> storagePermissionTips = Arrays.asList("打开存储权限，您才可以正常下载章节到您手机的本地内存中，并可以进行离线阅读。");
    public static List<String> deviceIdTips = Arrays.asList("获取设备标识，保证账号安全。");
    public static List<String> notificationTips = Arrays.asList("1.书籍更新通知", "2.书籍上新通知", "3.人气书籍推荐", "4.福利优惠通知");
    public static List<String> cameraPermissionTips = Arrays.asList("1.打开相机权限，拍摄您喜爱的照片作为头像；",
            "2.我们只会在您设置头像时，使用您的相机权限；",
            "3.您可以在系统设置中手动关闭相机权限的允许，下次使用时仍需同意此权限。");
    public static List<String> albumPermissionTips = Arrays.asList("1.打开相册权限，选取您喜爱的照片作为头像；",
            "2.我们只会在您设置头像时，使用您的相册权限；",
            "3.您可以在系统设置中手动关闭相册权限的允许，下次使用时仍需同意此权限。");

    private AppCompatImageView closeButton;
    private AppCompatTextView openButton;

    private AppCompatImageView titleImage;
    private AppCompatTextView titleText;
    private AppCompatTextView descText;

    private WrapRecyclerView descList;

    private PermissionRequestAdapter adapter;

    private DialogLifecycleListener listener;

    /**
     * -1 means no icon was set, so the layout's own image stays.
     */
    private int iconRes = -1;
    private String title;
    private String desc;
    private List<String> items;
    /**
     * When null, updateViews leaves the list's layout manager unchanged.
     */
    private RecyclerView.LayoutManager layoutManager;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_permission_request_layout;
    }

    @Override
    public boolean cancelOnTouchOutside() {
        return false;
    }

    @Override
    public int getDialogWidth() {
        return DensityUtil.dip2px(getActivity() , 280F);
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter exists only after updateViews has run, hence the null check.
        if(adapter != null){
            adapter.destroy();
        }
    }

    @Override
    public void initView(View view) {
        titleImage = (AppCompatImageView) view.findViewById(R.id.dialog_permission_request_title_iv);
        titleText = (AppCompatTextView) view.findViewById(R.id.dialog_permission_request_title_tv);
        descText = (AppCompatTextView) view.findViewById(R.id.dialog_permission_request_desc_tv);

        descList = (WrapRecyclerView) view.findViewById(R.id.dialog_permission_request_desc_wrv);

        openButton = (AppCompatTextView) view.findViewById(R.id.dialog_permission_request_open_tv);
        openButton.setOnClickListener(this);

        closeButton = (AppCompatImageView) view.findViewById(R.id.dialog_permission_request_close_iv);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PageStat.onResume(this);
        updateViews();
    }

    @Override
    public void onClick(View view) {
        // Without a listener neither button does anything, and the dialog does not dismiss itself
        // here.
        if(listener == null){
            return;
        }
        if(view == closeButton){
            listener.onDialogClosed(this);
        }else if(view == openButton){
            listener.onDialogOpened(this);
        }
    }

    private void updateViews(){
        if(layoutManager != null){
            descList.setLayoutManager(layoutManager);
        }
        // A new adapter is built for each created view and then filled from items.
        adapter = new PermissionRequestAdapter(getActivity());
        descList.setAdapter(adapter);
        if(iconRes != -1){
            titleImage.setImageResource(iconRes);
        }
        // An empty title keeps the layout's title text, while an empty description hides the
        // description view.
        if(StringUtil.isNotEmpty(title)){
            titleText.setText(title);
        }
        if(StringUtil.isNotEmpty(desc)){
            descText.setVisibility(View.VISIBLE);
            descText.setText(desc);
        }else{
            descText.setVisibility(View.GONE);
        }
        // Each tip string is wrapped in a CommentHeader, the item type this adapter takes, and the
        // list is refreshed once after all rows are added.
        if(items != null && items.size() > 0){
            for(String item : items){
                adapter.addItem(new CommentHeader(item), null);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Setters only store the value and return this for chaining; they take effect when updateViews
     * runs at view creation.
     */
    public PermissionRequestDialog setIconRes(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public PermissionRequestDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public PermissionRequestDialog setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public PermissionRequestDialog setItems(List<String> items) {
        this.items = items;
        return this;
    }

    public PermissionRequestDialog setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    public PermissionRequestDialog setListener(DialogLifecycleListener listener){
        this.listener = listener;
        return this;
    }

    /** Told when the dialog goes away, however it was closed. */
    public PermissionRequestDialog setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Base dismissal handling runs before the extra listener is told.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Shows the dialog at once through showIn; values set on the returned dialog are applied only
     * if set before its view is created.
     */
    public static PermissionRequestDialog newInstance(FragmentManager fragmentManager){
        PermissionRequestDialog dialog = new PermissionRequestDialog();
        dialog.showIn(fragmentManager);
        return dialog;
    }
}
