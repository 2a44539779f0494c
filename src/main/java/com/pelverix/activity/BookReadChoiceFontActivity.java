/*
 * Lets the reader pick a font for reading and returns the pick to the calling screen. The list
 * starts with a default entry, then downloadable fonts from LoadFontStyleListTask, then custom
 * fonts from FontStyleCustomLoadTask; each row's TaskState UI code is 0 (ready), 1 (selected), 2
 * (not downloaded) or 3 (downloading). Downloads go through DownloadService, and this activity
 * watches the thread pool as a DownloadListener2, matching each callback's task id to a row by the
 * MD5 of the row's url. The action bar's add button starts Wi-Fi upload (FileCallback), or offers
 * a data-line upload when not on Wi-Fi. Uploaded font files are copied into PathConfig.FONT_DIR
 * and added as rows.
 */
package com.pelverix.activity;

import app.upload.FileCallback;
import app.upload.WifiSendManager;
import app.device.DeviceInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelverix.core.ThemeManager;

import com.core.sdk.core.ActionBarConfig;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.Event;
import com.core.sdk.core.Logger;
import com.core.sdk.core.UITask;
import com.pelverix.R;
import com.pelverix.adapter.ReadChoiceFontAdapter;
import com.pelverix.item.ItemActionListener;
import com.pelverix.holder.ItemHolder;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.FontHelper;
import com.pelverix.model.DividerItem2;
import com.pelverix.model.TaskState;
import com.pelverix.task.FontStyleCustomLoadTask;
import com.pelverix.task.LoadFontStyleListTask;
import com.pelverix.task.CopyFileTask;
import com.pelverix.util.PathConfig;
import com.pelverix.util.StatUtil;

import dialog.ChoiceClickListener;

import download.DownloadTask;
import download.ThreadPoolConfig;
import download.TaskType;
import download.DownloadListener2;

import service.DownloadService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.pelverix.util.FileUtil;
import kit.Md5Util;
import kit.NetworkUtil;
import kit.DensityUtil;
import kit.StringUtil;
import kit.ToastUtil;

import roboguice.inject.InjectView;

/**
 * 选择书籍阅读器字体
 */
public class BookReadChoiceFontActivity extends SupperActivity implements FileCallback, View.OnClickListener, AdapterView.OnItemClickListener,DownloadListener2<Object> {

    /**
     * Sample text redrawn in whichever font is previewed or selected.
     */
    @InjectView(R.id.act_book_read_choice_font_pre_view)
    TextView previewText;
    @InjectView(R.id.act_book_read_choice_font_list)
    ListView fontListView;

    /**
     * Holds every row; each ItemHolder pairs a DividerItem2 with its TaskState, and the methods
     * below find rows by scanning getAllItems().
     */
    ReadChoiceFontAdapter adapter;

    private LinearLayout actionBarLeftLayout;
    /**
     * Key for registering the inflated action bar with ThemeManager; onDestroy unregisters it with
     * the same key.
     */
    private final String actionBarLayoutTag=BookReadChoiceFontActivity.class.getName()+"_action_bar_layout";

    /**
     * Used as a set (values are empty strings) of downloadable font names, so loadCustomFonts can
     * skip custom fonts with the same name.
     */
    private Map<String,String> loadedFontNames=new HashMap<String, String>();

    /**
     * A null context falls back to the application instance. choiceLabel is the name of the
     * currently chosen font, and both list loaders compare it against row names.
     */
    public static Intent createIntent(Context context,String choiceLabel) {
        Context cxt = context;
        if (cxt == null) {
            cxt = SupperApplication.getInstance();
        }

        Intent it = new Intent(cxt, BookReadChoiceFontActivity.class);

        it.putExtra("choiceLabel",choiceLabel);

        return it;
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        // Builds an untitled bar whose only item is a clickable add icon; clicks on it reach
        // onActionBarClick.
        ActionBarConfig configt = new ActionBarConfig("");
        ImageView addImageView = createAddIcon(this, R.drawable.ic_add_cross_read);
        // Replaces the white filter set in createAddIcon with the bar's icon colour.
        addImageView.setColorFilter(this.getResources().getColor(R.color.col_353C46));
        ActionBarConfig.ActionBarItem addItem = new ActionBarConfig.ActionBarItem(addImageView);
        addItem.setClickable(true);
        List<ActionBarConfig.ActionBarItem> items = new ArrayList<ActionBarConfig.ActionBarItem>();
        items.add(addItem);
        configt.setItems(items);
        return configt;
    }

    /**
     * The view is a 40dp square; padding of 13dp left and right and 16dp top and bottom leaves the
     * image 40-26=14dp wide and 40-32=8dp tall.
     */
    private ImageView createAddIcon(Activity activity, int resId) {
        ImageView view = new ImageView(activity);
        int dayWidth = DensityUtil.dip2px(activity, 40);
        int dayHeight = DensityUtil.dip2px(activity, 16);
        int dayPadding = DensityUtil.dip2px(activity, 13);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dayWidth, dayWidth);
        view.setPadding(dayPadding, dayHeight, dayPadding, dayHeight);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(params);
        view.setImageResource(resId);
        view.setColorFilter(Color.WHITE);

        return view;
    }

    @Override
    public void onActionBarClick(View view) {
        super.onActionBarClick(view);
        //上传字体
        StatUtil.onEvent("Read_Setting_Used", "");

        // On Wi-Fi the upload service is started with this activity as the file callback; its
        // start result comes back later through executeEvent. Off Wi-Fi a popup offers the
        // data-line upload screen instead.
        if(NetworkUtil.isWifi(this)){
            clearOnDismissListener(mPopupWindow);
            WifiSendManager.startUploadService2(this,this, "");
            closePopupWindow();
        }else{
            showDataLinePopup();
        }

    }

    /**
     * Returns the first row whose state is 1 as the "data" extra with RESULT_OK; if no row is
     * selected the extra is null. Both the action bar back action and the back key end up here.
     */
    @Override
    protected void onGoBack() {
        List<ItemHolder> allItems = adapter.getAllItems();
        DividerItem2 selectItem=null;
        for(ItemHolder item:allItems){
            TaskState state=(TaskState) item.getState();
            if(state.getStateUI()==1){
                selectItem=(DividerItem2)item.getData();
                break;
            }
        }
        Intent intent = new Intent();
        intent.putExtra("data",selectItem);
        setResult(RESULT_OK,intent);
        this.finish();
    }

    @Override
    protected View inflateActionBarView() {
        LinearLayout act_bar_ll= (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_actionbar_night, null);
        ThemeManager.getInstance().register(actionBarLayoutTag,act_bar_ll);
        actionBarLeftLayout=(LinearLayout)act_bar_ll.findViewById(R.id.action_bar_left_linear_layout);

        // In full screen on Lollipop and above, the status bar height is added as top padding so
        // the bar sits below the status bar.
        if(StatUtil.isLollipopOrAbove()&&isFullScreen()){
            act_bar_ll.setPadding(0, this.getStatusBarHeight(), 0, 0);
        }

        return act_bar_ll ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the whole content view with ThemeManager under a key for this instance;
        // onDestroy unregisters the same key.
        ThemeManager.getInstance().register(ThemeManager.keyOf((Object) BookReadChoiceFontActivity.this),getGlobalView());
        detailIconViewByRead();

        // The adapter must exist before loadFontStyleList, which adds the default row at once.
        adapter = new ReadChoiceFontAdapter(this);
        fontListView.setAdapter(adapter);
        fontListView.setOnItemClickListener(this);
        this.loadFontStyleList();

        // the transfer service takes the font downloads; the main screen starts it, and this one may come first
        ThreadPoolConfig.getInstance().init(getApplicationContext()).start();
        // Registers this activity as a download watcher, so the onSuccess, onError,
        // onProgressUpdate and onCanceled callbacks below reach it.
        ThreadPoolConfig.addWatcher(this,this);

        // Status bar colour and back-button ripple follow the current theme name: "night" gets the
        // dark pair, any other name the day pair.
        if (StatUtil.isLollipopOrAbove())
        {
            String nowTheme=ThemeManager.getInstance().getThemeName();
            if(nowTheme.equals("night")){
                getWindow().setStatusBarColor(getResources().getColor(R.color.col_101418));

                if(actionBarLeftLayout!=null){
                    setBackClickRipple(actionBarLeftLayout,R.drawable.back_ripple_xdf_night);
                }

            }else{
                getWindow().setStatusBarColor(getResources().getColor(R.color.col_529bff));
                if(actionBarLeftLayout!=null){
                    setBackClickRipple(actionBarLeftLayout,R.drawable.back_ripple_day_def);
                }
            }
        }

    }

    /**
     * Runs after the downloadable list has loaded, as its onFinally requires, so loadedFontNames
     * is already filled when names are compared here.
     */
    private void loadCustomFonts(){
        new FontStyleCustomLoadTask(BookReadChoiceFontActivity.this){
            @Override
            protected void onSuccess(Object result) throws Exception {
                List<FontHelper> t=(List<FontHelper>)result;
                if(t==null||t.size()==0){
                    return;
                }
                String choiceFontName=BookReadChoiceFontActivity.this.getIntent().getStringExtra("choiceLabel");
                for(int i=0;i<t.size();i++){
                    FontHelper fontHelper=t.get(i);
                    String fontName=fontHelper.getLabel();
                    // A custom font with the same name as a downloadable font gets no second row.
                    if(loadedFontNames.containsKey(fontName)){
                        continue;
                    }
                    int state=0;
                    // Only the custom font named in choiceLabel starts as selected (state 1), and
                    // the preview switches to it.
                    if(choiceFontName.equals(fontName)){
                        state=1;
                    }
                    adapter.addItem(new DividerItem2(fontName,0,"",fontHelper.getValue()),new TaskState(state));
                    if(state==1){
                        String fontPath=fontHelper.getValue();
                        Typeface typeface=FontHelper.getTypeface(fontPath,BookReadChoiceFontActivity.this);
                        previewText.setTypeface(typeface);
                    }
                }
            }

            // Runs whether or not custom fonts were found. Row 0 is the default entry added at
            // once by loadFontStyleList, so it exists here.
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                //第一条不显示分隔符
                ItemHolder dftFontItem=adapter.getItemHolder(0);
                DividerItem2 fontHelper=(DividerItem2)dftFontItem.getData();
                fontHelper.setShowDivider(false);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * Adds the default row at once, then loads the downloadable fonts on a task; its onFinally
     * chains to loadCustomFonts.
     */
    private void loadFontStyleList(){

        String choiceFontName=this.getIntent().getStringExtra("choiceLabel");

        int state=0;
        if(choiceFontName.contains("")){
            state=1;
        }

        adapter.addItem(new DividerItem2("",0,"",""),new TaskState(state));


        new LoadFontStyleListTask(this){

            @Override
            protected void onSuccess(Object result) throws Exception {
                super.onSuccess(result);
                List<DividerItem2> t = (List<DividerItem2>) result;

                if(t==null||t.size()==0){
                    return;
                }

                // Download tasks already in the pool, keyed by task id; a task id is the MD5 of
                // the font's url, the same key the callbacks use.
                ConcurrentHashMap<String, DownloadTask> mm = ThreadPoolConfig.getPollTaskMap(TaskType.download);

                for(DividerItem2 dividerItem2:t){

                    String fontName=dividerItem2.getNameCN();
                    loadedFontNames.put(fontName,"");

                    String url=dividerItem2.getUrl();

                    String saveFontPath=BookReadChoiceFontActivity.getFontSavePath(url,fontName);

                    String taskId= Md5Util.toMd5(url);

                    // Starts as 2 (not downloaded). It becomes 3 if a download of this url is
                    // already running, 0 if the file is already saved, or 1 if it is saved and
                    // also the font named in choiceLabel.
                    int ldState=2;

                    if(mm.containsKey(taskId)){
                        ldState=3;
                    }else if(FileUtil.fileExist(saveFontPath)){
                        ldState=0;
                        // A saved font's url is rewritten to its local path behind a "[custom]"
                        // prefix, the same form custom and uploaded rows use.
                        dividerItem2.setUrl("[custom]"+saveFontPath);
                        if(choiceFontName.equals(dividerItem2.getNameCN())){
                            ldState=1;
                            String fontPath=dividerItem2.getUrl();
                            Typeface typeface=FontHelper.getTypeface(fontPath,BookReadChoiceFontActivity.this);
                            previewText.setTypeface(typeface);
                        }
                    }

                    // Only downloadable rows get itemClickListener, which the adapter can use to
                    // start a download.
                    adapter.addItem(dividerItem2,new TaskState(ldState),itemClickListener);
                }


            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // The rows added in onSuccess are drawn here before the custom fonts are loaded.
                adapter.notifyDataSetChanged();
                //字体列表加载完成后再加载自定义字体,因为要判断自定义字体是否和下载字体同名
                BookReadChoiceFontActivity.this.loadCustomFonts();
            }
        }.execute();

    }

    /**
     * Takes a plain path or one with the "[custom]" prefix. A missing file falls back to the
     * default typeface (null), and so does a file that Typeface.createFromFile cannot read.
     */
    private void applyCustomTypeface(String fontPath){
        String realPath=fontPath;
        if(realPath.startsWith("[custom]")){
            realPath=realPath.replace("[custom]","");
        }
        if(!FileUtil.fileExist(realPath)||StringUtil.isEmpty(realPath)){
            previewText.setTypeface(null);
            return;
        }

        Typeface tf=null;
        try{
            if(FileUtil.fileExist(realPath)){
                tf=Typeface.createFromFile(realPath);
                previewText.setTypeface(tf);
            }else{
                ToastUtil.show(this,"file:"+realPath+"",1);
            }

        }catch(Exception e){
            e.printStackTrace();
            previewText.setTypeface(null);//字体无法加载时使用默认字体
        }

    }

    @Override
    public void onClick(View v) {
        // Both cancel buttons close the popup, undo the dim and stop the upload service. The
        // data-line button opens the upload screen instead.
        if (v.getId() == R.id.popup_upload_wifi_btn_cancel||v.getId()==R.id.popup_upload_data_line_btn_cancel) {
            closePopupWindow();
            setWindowAlpha(this, 1.0f);
            WifiSendManager.stopUploadService2(this, "");
        } else if (v.getId() == R.id.popup_upload_data_line) {
            closePopupWindow();
            setWindowAlpha(this, 1.0f);
            Intent intent=DataLineUploadActivity.createIntent(this);
            startActivity(intent);
        }
    }

    /**
     * Download trigger for downloadable rows. Off Wi-Fi it first asks for confirmation, and the
     * download starts only from onOK; cancelling does nothing.
     */
    private ItemActionListener itemClickListener=new ItemActionListener(){

        @Override
        public void onItemAction(ItemHolder itemData, View view, int... size) {
            final DividerItem2 item=(DividerItem2)itemData.getData();
            final TaskState state=(TaskState)itemData.getState();
            if(!NetworkUtil.isWifi(BookReadChoiceFontActivity.this)){
                SupperActivity.showChoiceDialog(BookReadChoiceFontActivity.this,"","系统检测到您并非WIFI网络情况，是否继续下载?",null, new ChoiceClickListener.ChoiceDialogListener() {
                    @Override
                    public void onOK(Bundle bundle) {
                        startFontDownload(item,state);//开始下载字体
                    }

                    @Override
                    public void onCancel(Bundle bundle) {

                    }
                },"","");
                return;
            }

            startFontDownload(item,state);//开始下载字体
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position includes list headers, so the header count is subtracted to get the adapter
        // index; a null holder ends the click.
        ItemHolder itemData=adapter.getItemHolder(position-fontListView.getHeaderViewsCount());
        if(itemData==null)return;

        DividerItem2 item=(DividerItem2)itemData.getData();
        TaskState state=(TaskState)itemData.getState();
        if(state.getStateUI()==1){//选中项不需要点击
            return;
        }
        // Only a ready font (state 0) is previewed and selected on click. States 2 and 3 do
        // nothing here, since downloads start through itemClickListener.
        if(state.getStateUI()==0){//预览字体
            String saveFontPath=BookReadChoiceFontActivity.getFontSavePath(item.getUrl(),item.getNameCN());
            applyCustomTypeface(saveFontPath);
            selectFontItem(state);
            return;
        }
    }

    /**
     * Queues the download into the font save path and marks the row 3 at once; progress, success,
     * error and cancel callbacks then update the row by task id.
     */
    private void startFontDownload(DividerItem2 item,TaskState state){
        String url=item.getUrl();
        int size=item.getSize();
        String saveFontPath=BookReadChoiceFontActivity.getFontSavePath(url,item.getNameCN());
        DownloadService.createTask(BaseApplication.getDefaultMessageSender(),this,url,saveFontPath,size);
        state.setStateUI(3);
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears the first selected row back to 0, then marks the given state as 1, so at most one row
     * stays selected when calls go through here.
     */
    private void selectFontItem(TaskState state){
        List<ItemHolder> items=adapter.getAllItems();
        for(ItemHolder holder:items){
            TaskState ts=(TaskState)holder.getState();
            if(ts.getStateUI()==1){
                ts.setStateUI(0);
                break;
            }
        }
        state.setStateUI(1);
        adapter.notifyDataSetChanged();
    }

    /**
     * 获得字体保存路径:字体目录+字体名+url中的文件后缀
     */
    public static String getFontSavePath(String url,String fontName){
        // With name "Kai" and suffix s taken from the url by FileUtil.getFileSuffix, the result is
        // FONT_DIR + "Kai" + s. The same name and url always give the same path, which lets the
        // download target, the existence check and the preview agree.
        String fontSuffix= FileUtil.getFileSuffix(url);
        String fontFileName=fontName+fontSuffix;
        Logger.e("getFontSavePathByNameCN","fileName:"+fontFileName);
        return PathConfig.FONT_DIR+fontFileName;
    }

    @Override
    public void executeEvent(Event e) {
        super.executeEvent(e);
        // The Wi-Fi upload service reports its start result in a map: "started" equal to "true" in
        // any case shows the address popup with "url", and anything else shows a failure toast.
        // The work is posted to the UI thread because it touches views.
        if(e.getWhat()== DeviceInfo.EVENT_WIFI_SEND_STATE){
            HashMap extra=(HashMap)e.getExtra();

            postRunOnUi(new UITask(this,extra) {
                @Override
                public void run() {
                    try{
                        HashMap map=(HashMap)getData();
                        String started=(String)map.get("started");

                        if("true".equalsIgnoreCase(started)){
                            String url=(String)map.get("url");
                            showWifiUploadPopup(url);
                        }else{
                            ToastUtil.show(getContext(), "WIFI服务启动失败");
                        }

                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * 显示WIFI上传的提示
     */
    private void showWifiUploadPopup(String url) {

        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_upload_wifi_new, null);
        contentView.findViewById(R.id.popup_upload_wifi_btn_cancel).setOnClickListener(this);
        ((TextView) contentView.findViewById(R.id.popup_upload_wifi_tv_name)).setText(String.format("", getWifiSsid()));
        ((TextView) contentView.findViewById(R.id.popup_upload_wifi_type_tv_name)).setText("请确保手机与电脑在同一局域网下\n上传字体过程中请勿关闭此页面");
        ((TextView) contentView.findViewById(R.id.popup_upload_wifi_tv_address)).setText(url);

        // Only one popup is kept in mPopupWindow, so an open one is dismissed before it is
        // replaced.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }

        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A tap anywhere on the popup content closes it and undoes the dim.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWindow();
                setWindowAlpha(BookReadChoiceFontActivity.this, 1.0f);
            }
        });

        ColorDrawable dw = new ColorDrawable(0x00);

        mPopupWindow.setBackgroundDrawable(dw);
        // Dims the activity to half opacity while the popup is shown; every close path sets it
        // back to 1.0.
        setWindowAlpha(this, 0.5f);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        // Closing by touching outside or pressing back also restores full opacity through this
        // listener.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                closePopupWindow();
                setWindowAlpha(BookReadChoiceFontActivity.this, 1.0f);
            }
        });

        mPopupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }


    /**
     * Built the same way as the Wi-Fi popup, but its buttons are handled by onClick: cancel, or go
     * to the data-line upload screen.
     */
    private void showDataLinePopup() {

        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_upload_data_line, null);
        contentView.findViewById(R.id.popup_upload_data_line_btn_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.popup_upload_data_line).setOnClickListener(this);
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWindow();
                setWindowAlpha(BookReadChoiceFontActivity.this, 1.0f);
            }
        });

        ColorDrawable dw = new ColorDrawable(0x00);
        mPopupWindow.setBackgroundDrawable(dw);
        setWindowAlpha(this, 0.5f);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                closePopupWindow();
                setWindowAlpha(BookReadChoiceFontActivity.this, 1.0f);
            }
        });

        mPopupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public String listFiles() {
        return null;
    }

    /**
     * Sets the window's alpha; addFlags turns on FLAG_DIM_BEHIND on each call.
     */
    public void setWindowAlpha(Activity mContext, float alpha) {
        WindowManager.LayoutParams params = mContext.getWindow().getAttributes();
        params.alpha = alpha;
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mContext.getWindow().setAttributes(params);
    }


    @Override
    public void onFileUploaded(String fileName, String filePath) {
        Logger.i(tag,"onuploaded====fn:"+fileName+",path:"+filePath);
        // Nothing happens unless the uploaded file exists.
        if(!FileUtil.fileExist(filePath)){
            return;
        }

        // Only .ttf, .otf and .ttc names are accepted; the check ignores case.
        if(fileName.toLowerCase().endsWith(".ttf")||fileName.toLowerCase().endsWith(".otf")
                ||fileName.toLowerCase().endsWith(".ttc")){
            String destFilePath=PathConfig.FONT_DIR+fileName;
            // Drops the upload if FONT_DIR plus the file name resolves outside the font directory.
            if(!isInFontDir(destFilePath)){
                return;
            }
            new CopyFileTask(this,destFilePath,filePath){
                @Override
                protected void onSuccess(Boolean aBoolean) throws Exception {
                    super.onSuccess(aBoolean);
                    if(aBoolean!=null&&aBoolean){
                        String customFontPath="[custom]"+destFilePath;
                        // The row's name is the uploaded file's name without its suffix. Its url
                        // is the copied path behind "[custom]", so it starts ready (state 0) and
                        // is previewed through the same path handling as saved fonts.
                        DividerItem2 dividerItem2=new DividerItem2(FileUtil.getFileNameNoSuffix(filePath),0,"",customFontPath);
                        adapter.addItem(dividerItem2,new TaskState(0));

                        adapter.notifyDataSetChanged();
                    }else{
                        ToastUtil.show(BookReadChoiceFontActivity.this,"字体文件copy失败");
                    }
                }
            }.execute();
        }
    }

    /**
     * Compares canonical paths, so ".." parts and links are resolved first. A separator is
     * appended to the base so that a sibling whose name only starts with the font directory's name
     * does not match. Any IOException counts as outside.
     */
    private static boolean isInFontDir(String destPath){
        try{
            String base=new File(PathConfig.FONT_DIR).getCanonicalPath();
            String dest=new File(destPath).getCanonicalPath();
            String prefix=base.endsWith(File.separator)?base:base+File.separator;
            return dest.startsWith(prefix);
        }catch(IOException e){
            return false;
        }
    }

    @Override
    public void deleteFileByName(String fileName) {
        Logger.i(tag,"deletefile====fn:"+fileName);
    }

    @Override
    public String getFilePath(String fileName) {
        return null;
    }

    @Override
    public void onSuccess(String s, Object data) {

        // Callbacks can arrive off the UI thread, so the matching and view updates are posted to
        // it.
        postRunOnUi(new UITask(SupperApplication.getInstance(),s) {

            @Override
            public void run() {
                String taskId=(String)this.getData();
                List<ItemHolder> allItems=adapter.getAllItems();
                for(ItemHolder item:allItems){
                    DividerItem2 dividerItem2=(DividerItem2)item.getData();
                    // Finds the row whose url's MD5 matches the finished task id, ignoring case.
                    String taskIdInner= Md5Util.toMd5(dividerItem2.getUrl());
                    if(!taskIdInner.equalsIgnoreCase(taskId)){
                        continue;
                    }
                    String fontPath=BookReadChoiceFontActivity.getFontSavePath(dividerItem2.getUrl(),dividerItem2.getNameCN());
                    applyCustomTypeface(fontPath);
                    // Rewriting the url to the saved path means this row no longer hashes to the
                    // finished task id. The new font is then previewed and selected.
                    dividerItem2.setUrl("[custom]"+fontPath);
                    TaskState tss=(TaskState)item.getState();
                    selectFontItem(tss);
                    break;
                }
            }
        });
    }

    @Override
    public void onStatusChanged(String taskId, DownloadTask task, DownloadTask.DownloadStatus newStatus, DownloadTask.DownloadStatus oldStatus) {

    }

    @Override
    public void onError(String s, Throwable throwable) {

        // The task id travels in a Bundle into the posted UI task.
        Bundle bundle=new Bundle();
        bundle.putString("taskId",s);
        postRunOnUi(new UITask(SupperApplication.getInstance(),bundle) {

            @Override
            public void run() {
                String taskId=getExtra().getString("taskId");
                // Puts the row back to state 2 so it can be downloaded again, with a toast naming
                // the font.
                showDownloadError(taskId,"\n下载失败,请稍后再试!");
            }
        });

    }

    /**
     * Finds the row by task id, shows the message after the font's name if the message is
     * non-empty, and resets the row to 2 (not downloaded).
     */
    private void showDownloadError(String taskId,String errorMessage){
        List<ItemHolder> allItems=adapter.getAllItems();
        for(ItemHolder item:allItems){
            DividerItem2 dividerItem2=(DividerItem2)item.getData();
            String taskIdInner= Md5Util.toMd5(dividerItem2.getUrl());
            if(!taskIdInner.equalsIgnoreCase(taskId)){
                continue;
            }

            if(StringUtil.isNotEmpty(errorMessage)){
                ToastUtil.show(BookReadChoiceFontActivity.this,dividerItem2.getNameCN()+errorMessage);
            }

            TaskState tss=(TaskState)item.getState();
            tss.setStateUI(2);
            adapter.notifyDataSetChanged();
            break;
        }
    }

    @Override
    public void onProgressUpdate(String s, DownloadTask.ProgressInfo progressInfo) {
        Bundle bundle=new Bundle();
        bundle.putString("taskId",s);
        // The pool's progress scale is copied into the Bundle and stored on the matching row's
        // TaskState for the adapter to draw.
        bundle.putInt("scale",progressInfo.getScale());
        postRunOnUi(new UITask(SupperApplication.getInstance(),bundle) {

            @Override
            public void run() {
                String taskId=getExtra().getString("taskId");
                int scale=getExtra().getInt("scale");
                List<ItemHolder> allItems=adapter.getAllItems();
                for(ItemHolder item:allItems){
                    DividerItem2 dividerItem2=(DividerItem2)item.getData();
                    String taskIdInner= Md5Util.toMd5(dividerItem2.getUrl());
                    if(taskIdInner.equalsIgnoreCase(taskId)){
                        TaskState tss=(TaskState)item.getState();
                        tss.setProgress(scale);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }

            }
        });
    }

    @Override
    public void onCanceled(String s) {
        postRunOnUi(new UITask(SupperApplication.getInstance(),s) {

            @Override
            public void run() {
                String taskId=(String)this.getData();
                // A cancelled download resets its row to 2, like an error, but passes an empty
                // message.
                showDownloadError(taskId,"");
            }
        });
    }

    /**
     * Ids of every task created while this watcher is registered; getTaskIdList returns this same
     * list to the pool.
     */
    List<String> taskIds=new ArrayList<String>();
    @Override
    public void onCreated(DownloadTask task) {
        if(task!=null){
            taskIds.add(task.getId());
        }

    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public boolean isDisabled() {
        // Reports the activity's destroyed flag to the thread pool.
        return destoryed;
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.download;
    }

    @Override
    public List<String> getTaskIdList() {
        return taskIds;
    }

    //获取当前连接的WIFI名称
    private String getWifiSsid() {
        // Any failure is printed, and the initial value is returned.
        String ssid = "";
        try {
            WifiManager wifimanager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            WifiInfo wifiinfo = wifimanager.getConnectionInfo();
            ssid = wifiinfo.getSSID();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssid;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_read_choice_font;
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in onCreate and inflateActionBarView: the download watcher
        // and both ThemeManager keys. It also destroys the adapter.
        super.onDestroy();
        ThreadPoolConfig.removeWatcher(this);
        adapter.destroy();
        ThemeManager.getInstance().unregister(ThemeManager.keyOf((Object) this));
        ThemeManager.getInstance().unregister(actionBarLayoutTag);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) is taken over; it goes through onGoBack, so
        // the current pick is returned before the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK&&
                event.getRepeatCount() == 0) {
            onGoBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



}
