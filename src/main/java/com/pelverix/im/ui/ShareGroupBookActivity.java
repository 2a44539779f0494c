/*
 * Hosts a three-page picker whose pages each report a chosen book, shelf entry or file path back
 * to the caller, and also runs a Wi-Fi upload server while the screen is open. createIntent
 * carries the group id that onCreate reads and getCurPageParams reports. The Wi-Fi button starts
 * the server, and its start result comes back through executeEvent, which shows a popup with the
 * server address. The server then calls back through FileCallback to list, receive or delete
 * uploaded books. A received non-font file is returned as a text share. Each share callback sets a
 * result code and finishes the activity.
 */
package com.pelverix.im.ui;

import app.device.DeviceInfo;
import app.upload.FileCallback;
import app.upload.WifiSendManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.sdk.core.UITask;
import com.core.sdk.core.Event;
import com.core.sdk.core.Logger;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.activity.DataLineUploadActivity;
import com.pelverix.base.SupperActivity;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.task.DeleteBooksTask;
import com.pelverix.util.CollectionUtils;
import com.pelverix.widget.tl.SlidingTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kit.GsonUtil;
import kit.NetworkUtil;
import kit.ToastUtil;
import com.pelverix.model.ShelfBook;

public class ShareGroupBookActivity extends
        SupperActivity implements FileCallback,View.OnClickListener, ShareBookBaseFragment.ShareCallback {

    /**
     * Read from the "groupId" extra in onCreate; getCurPageParams reports it as "circleId" only
     * when it is non-empty.
     */
    String groupId;

    @Inject
    BookDao bookDao;


    SlidingTabLayout tabLayout;

    ViewPager viewPager;

    ShareGroupPagerAdapter pagerAdapter;

    /**
     * Written from the start result in executeEvent and cleared when the Wi-Fi popup's cancel
     * button stops the server.
     */
    boolean wifiStarted=false;

    /**
     * The extra key here must match the one onCreate reads back.
     */
    public static Intent createIntent(Context context,String groupId){
        Intent intent = new Intent(context, ShareGroupBookActivity.class);
        intent.putExtra("groupId", groupId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        groupId=getIntent().getStringExtra("groupId");
        tabLayout=(SlidingTabLayout) findViewById(R.id.act_share_group_book_tab);
        viewPager=(ViewPager) findViewById(R.id.act_share_group_book_pager);
        findViewById(R.id.act_share_group_book_wifi).setOnClickListener(this);
        findViewById(R.id.act_my_friends_bar_back).setOnClickListener(this);
        pagerAdapter=new ShareGroupPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With three pages and a limit of 3, no page is ever outside the offscreen range, so all
        // three fragments stay alive and onKeyDown can reach the file browser through the
        // adapter's array.
        viewPager.setOffscreenPageLimit(3);

        tabLayout.setViewPager(viewPager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The server is stopped on every destroy, whether or not it was started; any exception
        // from the stop is only printed, so it cannot break teardown.
        try{
            WifiSendManager.stopUploadService2(this, "");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Only the share pages get the action bar style; other attached fragments are left alone.
        if(!(fragment instanceof ShareBookBaseFragment)){
            return;
        }
        ((ShareBookBaseFragment)fragment).applyActionBarStyle(this);
    }

    @Override
    public void executeEvent(Event event) {
        // The event extra is expected to hold a "started" flag as a string, plus a "url" when it
        // succeeded. The map is handed to a UITask so that the popup and toast run on the UI
        // thread.
        super.executeEvent(event);
        // result of starting the Wi-Fi upload service
        if(event.getWhat()== DeviceInfo.EVENT_WIFI_SEND_STATE){
            HashMap map=event.getExtra();
            postRunOnUi(new UITask(this, map) {
                @Override
                public void run() {
                    try{
                        HashMap map=(HashMap)getData();
                        String started=(String)map.get("started");
                        // The comparison ignores case, so "TRUE" also counts. Any other value, or
                        // a missing flag, falls to the failure toast.
                        if("true".equalsIgnoreCase(started)){
                            String url=(String)map.get("url");
                            showWifiPopup(url);
                            wifiStarted=true;
                        }else{
                            wifiStarted=false;
                            ToastUtil.show(getContext(),"WIFI服务启动失败");
                        }
                    }catch (Exception e){
                        wifiStarted=false;
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.act_my_friends_bar_back){
            finish();
        }else if(v.getId()==R.id.act_share_group_book_wifi){
            onWifiButtonClick();
        }else if(v.getId()==R.id.popup_upload_wifi_btn_cancel) {
            closePopupWindow();
            WifiSendManager.stopUploadService2(this, "");
            wifiStarted=false;
        }else if(v.getId()==R.id.popup_upload_data_line_btn_cancel){
            closePopupWindow();
        }else if(v.getId()==R.id.popup_upload_data_line){
            closePopupWindow();
            startActivity(DataLineUploadActivity.createIntent(this));
        }
    }

    /**
     * Replaces any open popup with a new one showing the server address, and dims the activity
     * window to half alpha until the popup is dismissed or its content is tapped.
     */
    private void showWifiPopup(String wifiURL){
        LayoutInflater inflater = LayoutInflater.from(ShareGroupBookActivity.this);
        View contentView = inflater.inflate(R.layout.popup_upload_wifi_new,null);
        contentView.findViewById(R.id.popup_upload_wifi_btn_cancel).setOnClickListener(this);
        ((TextView)contentView.findViewById(R.id.popup_upload_wifi_tv_name)).setText(String.format("",getWifiSsid()));
        ((TextView)contentView.findViewById(R.id.popup_upload_wifi_type_tv_name)).setText("请确保手机与电脑在同一局域网下\n上传字体过程中请勿关闭此页面");
        ((TextView)contentView.findViewById(R.id.popup_upload_wifi_tv_address)).setText(wifiURL);
        if(mPopupWindow != null){
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        mPopupWindow = new PopupWindow(contentView,RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT,true);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWindow();
                setWindowAlpha(ShareGroupBookActivity.this,1);
            }
        });
        // A fully transparent background drawable lets the popup draw without its own background
        // frame.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        mPopupWindow.setBackgroundDrawable(dw);
        setWindowAlpha(ShareGroupBookActivity.this,0.5f);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The listener is removed before closePopupWindow runs from inside this callback,
                // so closing the popup here does not re-enter this handler.
                SupperActivity.clearOnDismissListener(mPopupWindow);
                closePopupWindow();
                setWindowAlpha(ShareGroupBookActivity.this,1);
            }
        });
        mPopupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Returns an empty string when the Wi-Fi service or connection info cannot be read, because
     * the exception is only printed.
     */
    private String getWifiSsid(){
        String wifiName = "";
        try{
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            wifiName = wifiInfo.getSSID();
        }catch (Exception e){
            e.printStackTrace();
        }
        return wifiName;
    }

    /**
     * The window is dimmed with 0.5 while a Wi-Fi popup is shown and restored with 1 when it
     * closes. FLAG_DIM_BEHIND is added on every call, including the restore.
     */
    public void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes(); lp.alpha = alpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }


    /**
     * Shown instead of the Wi-Fi popup when the device is not on Wi-Fi. It offers
     * DataLineUploadActivity through the click handler and does not dim the window.
     */
    private void showDataLinePopup(){
        LayoutInflater inflater = LayoutInflater.from(ShareGroupBookActivity.this);
        View contentView = inflater.inflate(R.layout.popup_upload_data_line,null);
        contentView.findViewById(R.id.popup_upload_data_line_btn_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.popup_upload_data_line).setOnClickListener(this);
        if(mPopupWindow != null){
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        mPopupWindow = new PopupWindow(contentView,RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT,true);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWindow();
            }
        });
        // A null-bitmap drawable gives the popup a non-null background while drawing nothing.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap)null));
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                SupperActivity.clearOnDismissListener(mPopupWindow);
                closePopupWindow();
            }
        });
        mPopupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Only on Wi-Fi does this start the server. The popup appears later, once executeEvent
     * receives the start result. Any open popup loses its dismiss listener and is closed first.
     */
    private void onWifiButtonClick(){
        if(NetworkUtil.isWifi(this))
        {
            clearOnDismissListener(mPopupWindow);
            WifiSendManager.startUploadService2(this, this, "");
            closePopupWindow();
        }
        else
        {
            showDataLinePopup();
        }
    }


    @Override
    public void onShareCircle(ShelfBook sq) {
        Intent intent = new Intent();
        intent.putExtra("book", sq);
        setResult(277, intent);
        finish();
    }

    @Override
    public void onShareBook(Book book) {
        Intent intent = new Intent();
        intent.putExtra("book", book);
        setResult(277, intent);
        finish();
    }

    @Override
    public void onShareText(String text) {
        Intent intent = new Intent();
        intent.putExtra("filePath", text);
        setResult(278, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        int currentItemIdx=viewPager.getCurrentItem();
        // Only the file browser page, index 1, takes a first back press to move up a folder. On
        // other pages, or when navigateUp returns false, back falls through to the default
        // handling, which finishes the activity.
        if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0 && currentItemIdx==1) {
            Fragment fragment = pagerAdapter.fragments[currentItemIdx];
            if ((fragment instanceof FileBrowserFragment) && ((FileBrowserFragment) fragment).navigateUp()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onFileUploaded(String filename, String path) {
        // Uploads that arrive after the activity is finishing or destroyed are ignored.
        if(isActivityUnavailable()){
            return;
        }
        Logger.i(tag,""+filename+",path:"+path);
        // Files ending in .ttf, .otf or .ttc, compared in lower case, are accepted by the server
        // but not returned. Any other file's path is sent back as a text share, which finishes the
        // activity.
        if(!(filename.toLowerCase().endsWith(".ttf") || filename.toLowerCase().endsWith(".otf") || filename.toLowerCase().endsWith(".ttc"))){
            // called on the Wi-Fi server's thread: the popup is closed on the UI thread
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    onShareText(path);
                    closePopupWindow();
                }
            });
        }
    }

    @Override
    public String listFiles() {
        // Returns null both when the activity is gone and when the query fails or finds nothing,
        // so the server sees an empty listing the same way in all three cases.
        if(isActivityUnavailable()){
            return null;
        }
        List<Map<String, String>> resultList=null;
        try {
            resultList=bookDao.getBookListByWifiUpload();
        }catch (Exception e){
            e.printStackTrace();
        }

        if( resultList == null
                || resultList.size()==0
                )
        {
            return null;
        }
        // Each map in the list becomes one JSON object in a JSON array.
        return GsonUtil.getGson().toJson(resultList);
    }

    @Override
    public String getFilePath(String filename) {
        return null;
    }

    @Override
    public void deleteFileByName(String filename) {
        if(isActivityUnavailable()){
            return;
        }
        // Font files are skipped here, as in onFileUploaded. For any other name, the book is
        // looked up by its Wi-Fi upload title, and nothing happens when none matches.
        if(!(filename.toLowerCase().endsWith(".ttf") || filename.toLowerCase().endsWith(".otf") || filename.toLowerCase().endsWith(".ttc"))){
            Book bk=null;
            try {
                bk = bookDao.getBookByWifiAndTitle(filename);
            }catch (Exception e){
                e.printStackTrace();
            }
            if (bk == null) {
                return;
            }

            List<String> bookList = new ArrayList<String>();
            bookList.add(bk.getBookID());

            // Deletes just the one matched book ID. On success the task routes through
            // onBooksDeleted to notifyBookListChanged, so listeners refresh after the row is gone.
            new DeleteBooksTask(this, null, bookList, false) {
                protected void onBooksDeleted(Void v) {
                    notifyBookListChanged();
                }

                protected void onSuccess(Void v) throws Exception {
                    onBooksDeleted(v);
                }
            }.execute();
        }
    }

    /**
     * Guards the server callbacks, which can still arrive after the user has left the screen.
     */
    private boolean isActivityUnavailable(){
        return isDestroyed() || isFinishing();
    }
    @Override
    public Map<String, Object> getCurPageParams() {
        Map<String,Object> data=null;
        // The map holds a single "circleId" entry. The result is null rather than an empty map
        // when groupId is empty.
        if(CollectionUtils.isNotEmpty(groupId)){
            data=new HashMap<>();
            data.put("circleId",groupId);
        }
        return data;
    }


    @Override
    protected int getContentView() {
        return R.layout.act_share_group_book;
    }

    /**
     * The three fragments are built once with the adapter and kept in the fragments array, which
     * onKeyDown reads by index. The order matters: index 1 must stay the file browser.
     */
    class ShareGroupPagerAdapter extends FragmentPagerAdapter{

        String[] titles={"","",""};

        Fragment[] fragments={new ShareBookShelfFragment(),new FileBrowserFragment(),new ShareCloudBookShelfFragment()};

        public ShareGroupPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getCount returns 3, the same length as fragments, so the modulo leaves positions 0
            // to 2 unchanged.
            return fragments[position%fragments.length];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position%titles.length];
        }
    }


}
