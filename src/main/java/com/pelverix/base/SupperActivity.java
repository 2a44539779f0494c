/*
 * Abstract base activity that carries navigation-source data through intents, drives page
 * analytics, themes the status bar and action bar, and offers shared permission, retry-view,
 * empty-view and dialog helpers. When an in-app activity is started, startActivityForResult stamps
 * the outgoing intent with the current page's address, its params, the page history list copied
 * from this activity's own intent, and the stat event. The receiving page reads these back with
 * getFromAddress, getPageHistoryMap, getParentPage and getSfByIntent. onCreate registers the
 * window with ThemeManager and runs start-up checks, onDestroy unregisters it, and onResume and
 * onPause open and close matching analytics page sessions. The retry view and the empty view are
 * each a single, lazily inflated instance per activity; each must be detached before it is added
 * to a parent again.
 */
package com.pelverix.base;

import app.stat.PageKey;
import app.stat.PageStat;
import app.stat.PageTitles;
import app.stat.StatAction;
import app.stat.StatRecord;
import analytics.AdStatHelper;
import analytics.StatEvent;
import app.device.DeviceInfo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.core.sdk.core.ActionBarConfig;
import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.DialogDismissListener;
import com.core.sdk.core.Event;
import com.core.sdk.core.EventListener;
import com.core.sdk.core.UITask;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelverix.R;
import com.pelverix.activity.BindMobileActivity;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.R1Activity;
import com.pelverix.core.ReaderStyle;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.fragment.CustomerServiceDialog;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.LandInfo;
import com.pelverix.model.User;
import com.pelverix.task.CheckLoginTask;
import com.pelverix.task.CheckSelfValidTask;
import com.pelverix.task.init.LoadPromotionBookTask;
import com.pelverix.util.AppLifecycle;
import com.pelverix.util.BookStats;
import com.pelverix.util.KeyBoardManager;
import com.pelverix.util.StatUtil;
import com.pelverix.util.ThemeUtil;
import com.pelverix.util.UserManager;
import com.pelverix.widget.MyAppWidgetProviderNew;
import com.pelverix.widget.jf.LayoutFactory;
import com.umeng.analytics.MobclickAgent;
import com.yq.adt.util.OOMDebugUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import dialog.ChoiceClickListener;
import dialog.ConfirmDismissListener;
import com.pelverix.core.ThemeManager;
import network.NetworkState;
import dialog.DialogFactory;
import kit.DensityUtil;
import kit.GsonUtil;
import kit.NetworkUtil;
import kit.StringUtil;
import kit.ToastUtil;
import kit.UriUtil;

/**
 * Subclasses customise behaviour mostly by overriding hooks that return defaults here:
 * isFullScreen, keepPortrait, needCheckApp, needTj, getStatusBarColor, getCurPageParams,
 * getCurAddress, getNameForPageEnd, onRetryButtonClick and the two permission callbacks.
 */
public abstract class SupperActivity extends BaseActivity implements EventListener {
    /**
     * 打开app 权限设置界面
     */
    public static final int APP_SETTINGS_RC=8369;
    /**
     * 来源统计对象 KEY
     * */
    public static final String KEY_FROM_URL_SF="__page_from_url_sf__";
    /**
     * 来源页面地址 KEY
     * */
    public static final String KEY_FROM_URL_CLASS="_s_from_m_address_e_";

    public static final String KEY_RESULT_OK="result_ok";

    /**
     * 标记不要替换
     * */
    private static final String KEY_DO_NOT_REPLACE_FROM_URL_CLASS="do_not_replace_key_from_url_cls";
    /**
     * 当前页面参数 KEY
     * */
    public static final String KEY_FROM_URL_PARAMS="KEY_FROM_URL_PARAMS";
    /**
     * 当前里链参数
     */
    public static final String KEY_FROM_PAGE_HISTORY="KEY_FROM_PAGE_HISTORY";

    /**
     * 当前碎片的名称
     * */
    public static final String KEY_FRAGMENT_CLASS_NAME="_s_fragment_cls_name_";

    /**
     * Separator that getParentPage places between a page identifier and that page's params string.
     */
    public static final String SPILT_STR_FLAG="---===---===---===---";

    public static final int REQUEST_CODE_FOR_CREATE_SPECIAL_BOOK=3261;

    /**
     * 统计字符串数据的 map对应的key
     * */
    private final static String MAP_KEY_FROM_PAGE="behaviorPath";

    /**
     * Holds the permissions denied by the latest result for PERMISSION_REQUEST_CODE; it is cleared
     * at the start of each such result and refilled only if something was denied.
     */
    protected List<String> deniedResults = new ArrayList<>();
    /**
     * True while the write-settings permission dialog is on screen; it is set when that dialog is
     * shown and cleared on OK, on cancel, or by onDismiss with dialog id 1025.
     */
    protected final AtomicBoolean ab_dialog_is_showing=new AtomicBoolean(false);

    /**
     * Set back to false in onCreate and to true in onDestroy, so code running after a background
     * task can check whether the activity is gone.
     */
    protected  volatile boolean destoryed=false;
    protected LayoutInflater inflater=null;

    protected PopupWindow mPopupWindow=null;

    /**
     * Static and not final, so one value is shared by every subclass; checkHasPermissions requests
     * with it, and onRequestPermissionsResult ignores every other request code.
     */
    protected static int PERMISSION_REQUEST_CODE = 999;

    /**
     * 计算入栈的 意图
     * @param intent 原始意图
     * @param pageIntent 页面对应的原始意图
     * @param address 页面地址
     * */
    public static void putPageHistoryToIntent_array(Intent intent,Intent pageIntent,String ...address){
        // Builds the outgoing history from pageIntent's list and appends each address in turn,
        // mapped through PageTitles.getPage. For example, pageIntent history [A] and addresses (B,
        // C) give [A, page(B), page(C)] on intent. A null intent or no addresses leaves intent
        // untouched.
        if(intent==null){
            return;
        }
        if(address==null||address.length==0){
            return;
        }
        ArrayList<String> list=getPageHistoryListFromIntent(pageIntent);
        if(list==null){
            list=new ArrayList<String>();
        }
        for(String add :address){
            list.add(PageTitles.getPage(add));
        }
        putPageHistoryToIntent_lst(intent,list);
    }

    /**
     * 记录当前链接 ，适用于Fragment 页面
     * */
    public static void putPageHistoryToIntent_fragment(Intent intent,Intent pageIntent,String address){
        if(intent==null){
            return;
        }
        // Unlike the activity variant, this version always appends the fragment's address, even if
        // it equals the last entry.
        ArrayList<String> list=getPageHistoryListFromIntent(pageIntent);
        if(list==null){
            list=new ArrayList<String>();
        }
        // When pageIntent carries no history, the list the target intent already has is reused as
        // the base, so the fragment address extends it instead of starting a new list.
        if(list.size()==0){
            if(intent.hasExtra(KEY_FROM_PAGE_HISTORY)){
                try {
                    list.addAll(getPageHistoryListFromIntent(intent));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        list.add(PageTitles.getPage(address));
        putPageHistoryToIntent_lst(intent,list);
    }

    /**
     * 记录当前链接，适用于activity
     * */
    public static void putPageHistoryToIntent_activity(Intent intent,Intent pageIntent){
        if(intent==null){
            return;
        }
        // Chooses between the history already on the outgoing intent and the history from
        // pageIntent, then appends the source address stored on intent when that differs from the
        // last entry.
        ArrayList<String> list=getPageHistoryListFromIntent(pageIntent);
        if(list==null){
            list=new ArrayList<String>();
        }
        /**
         * 先获取当前意图的分词
         * */
        ArrayList<String> curList=null;
        if(intent.hasExtra(KEY_FROM_PAGE_HISTORY)){
            try {
                curList=getPageHistoryListFromIntent(intent);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // A longer list already on the outgoing intent wins. For example, intent history [A,B,C]
        // against pageIntent history [A,B] keeps [A,B,C] and appends nothing.
        if(curList!=null&&curList.size()>list.size()){
            putPageHistoryToIntent_lst(intent,curList);
            return;
        }
        // startActivityForResult writes KEY_FROM_URL_CLASS before calling this, so the address
        // read here is normally the current page. The case-insensitive check against the last
        // entry stops the same page being added twice in a row.
        String curPageAddress=PageTitles.getPage(intent.getStringExtra(KEY_FROM_URL_CLASS));
        String lastPageAddress=list.size()>0?list.get(list.size()-1):"";
        if(StringUtil.isNotEmpty(curPageAddress)&& !curPageAddress.equalsIgnoreCase(lastPageAddress)){
            list.add(curPageAddress);
        }
        putPageHistoryToIntent_lst(intent,list);
    }

    /**
     * 把当前链接到 意图
     * */
    public static void putPageHistoryToIntent_lst(Intent intent,ArrayList<String> list){
        if(intent==null){
            return;
        }
        // An empty or null list is never written, so a target intent's old history stays in place
        // instead of being cleared.
        if(list==null||list.size()==0){
            return;
        }
        intent.putStringArrayListExtra(KEY_FROM_PAGE_HISTORY,list);
    }

    /**
     * 从意图里面取出来
     * */
    public static ArrayList<String> getPageHistoryListFromIntent(Intent intent){
        if(intent==null){
            return null;
        }
        if(!intent.hasExtra(KEY_FROM_PAGE_HISTORY)){
            return null;
        }
        ArrayList<String> list=intent.getStringArrayListExtra(KEY_FROM_PAGE_HISTORY);
        // Returns a new ArrayList, so callers can append to the result without changing the list
        // stored in the intent's extras.
        return new ArrayList<>(list);
    }

    /**
     * 增加当前链接
     * */
    public static ArrayList<String> getPageHistory_append(Intent intent,String curPageAddress){
        // With an explicit address, its mapped page is appended unconditionally. With an empty
        // address, the intent's own source address is used and appended only when it differs from
        // the last entry: history [A,B] with source B stays [A,B], with source C becomes [A,B,C].
        ArrayList<String> list=getPageHistoryListFromIntent(intent);
        if(list==null){
            list=new ArrayList<String>();
        }
        if(StringUtil.isNotEmpty(curPageAddress)){
            list.add(PageTitles.getPage(curPageAddress));
        }else {
            curPageAddress=PageTitles.getPage(getFromAddress(intent));
            String lastPageAddress=list.size()>0?list.get(list.size()-1):"";
            if(StringUtil.isNotEmpty(curPageAddress)&& !curPageAddress.equalsIgnoreCase(lastPageAddress)){
                list.add(curPageAddress);
            }
        }
        return list;
    }

    /**
     * 生成链式字符串
     * */
    public static String getPageHistory_append_to_str(Intent intent,String curPageAddress){
        ArrayList<String> lst=getPageHistory_append(intent,curPageAddress);
        if(lst==null){
            return null;
        }
        // Serialises the list as a JSON array string, for example ["A","B"]; putLandToIntent
        // parses this form back into a list.
        return GsonUtil.getGson().toJson(lst);
    }
    /**
     * 获取统计数据 分词map对象
     * */
    public Map<String,Object> getPageHistoryMap(){
        return getPageHistoryMap(getIntent());
    }

    /**
     * The behaviorPath key is added only when the intent has a non-empty history. That matters to
     * both putPageHistoryMap overloads, which append only to an existing list under that key.
     */
    public static Map<String,Object> getPageHistoryMap(Intent intent){
        Map<String,Object> map=new HashMap<>();
        ArrayList<String> arry=getPageHistoryListFromIntent(intent);
        if(arry!=null&&arry.size()>0){
            map.put(MAP_KEY_FROM_PAGE,arry);
        }
        return map;
    }

    /***
     * 添加入栈参数
     * @param map 统计数据map
     * @param data 页面
     */
    public static void putPageHistoryMap(Map<String,Object> map,String data){

        try {
            if(StringUtil.isEmpty(data)){
                return;
            }
            if(map==null){
                return;
            }
            // Appends only to a history list already in the map (as built by getPageHistoryMap); a
            // map without the key is left unchanged rather than given a new list.
            if(!map.containsKey(MAP_KEY_FROM_PAGE)){
                return;
            }
            Object pageHistory=map.get(MAP_KEY_FROM_PAGE);
            if(!(pageHistory instanceof ArrayList)){
                return;
            }
            ((ArrayList) pageHistory).add(data);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 添加入栈参数
     * @param map 统计数据map
     * @param data 集合
     */
    public static void putPageHistoryMap(Map<String,Object> map,List<String> data){
        // Same contract as the single-string overload: the entries are appended in order to an
        // existing ArrayList under the behaviorPath key, and otherwise nothing happens.
        try {
            if(data==null||data.size()==0){
                return;
            }
            if(map==null){
                return;
            }
            if(!map.containsKey(MAP_KEY_FROM_PAGE)){
                return;
            }
            Object pageHistory=map.get(MAP_KEY_FROM_PAGE);
            if(!(pageHistory instanceof ArrayList)){
                return;
            }
            ((ArrayList) pageHistory).addAll(data);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /***
     * 添加当前页面的参数
     * @param intent 当前进入下一个页面的意图
     * @param param 当前页面的参数
     * */
    public static void putPageParamsToIntent(Intent intent,String param){
        // Stores the caller's serialised page params, which a later getParentPage reads back
        // through getParentPageParams. Empty params are not stored, so a value already on the
        // intent stays.
        if(intent==null){
            return;
        }
        if(StringUtil.isEmpty(param)){
            return;
        }
        intent.putExtra(KEY_FROM_URL_PARAMS,param);
    }

    /**
     * 给子页面增加统计对象
     * @param intent 意图
     * @param sf 统计对象
     * */
    public static Intent putSfToIntent(StatEvent sf,Intent intent){
        // Returns the same intent so the call can be chained; with a null event the intent comes
        // back unchanged.
        if(sf!=null&&intent!=null){
            intent.putExtra(KEY_FROM_URL_SF,sf);
        }
        return intent;
    }

    /**
     * Reads the stat event that putSfToIntent or startActivityForResult placed on this activity's
     * intent; the cast throws if a different Serializable type was stored under the key.
     */
    public final StatEvent getSfByIntent(){
        Intent intent=getIntent();
        Serializable _ser= intent.getSerializableExtra(KEY_FROM_URL_SF);

        if(_ser==null){
            return null;
        }
        return (StatEvent) _ser;
    }
    /**
     * 获取当前sf对象
     * @return sf对象
     * */
    protected StatEvent getCurrentSF(){
        return getSfByIntent();
    }

    /**
     * 把得到的 地址来源 页面放入到指定intent 中去
     * @param landInfo 携带意图数据的对象
     * @param targetIntent 需要放到那个意图去
     * @return 返回加工完的意图
     * */
    public static Intent putLandToIntent(LandInfo landInfo,Intent targetIntent){
        // Copies every string entry from the LandInfo temp map onto the target intent. The
        // page-history entry is parsed from a JSON array into a list first, and a parse failure
        // skips just that entry.
        if(landInfo==null){
            return targetIntent;
        }
        if(landInfo.getTempIntentData()==null){
            return targetIntent;
        }
        if(targetIntent==null){
            return targetIntent;
        }
        final Map<String,String> mapIntent=landInfo.getTempIntentData();
        for(String key:mapIntent.keySet()){
            if(key.equals(KEY_FROM_PAGE_HISTORY)){
                try {
                    String tmp=mapIntent.get(key);
                    java.util.ArrayList<String> list=GsonUtil.getGson().fromJson(tmp, new TypeToken<java.util.ArrayList<String>>(){}.getType());
                    putPageHistoryToIntent_lst(targetIntent,list);
                }catch (JsonSyntaxException e){
                    e.printStackTrace();
                }

            }else {
                targetIntent.putExtra(key,mapIntent.get(key));
            }
        }
        return targetIntent;
    }

    /**
     * Writes under the fixed key "SER_DATA", which the no-argument getSerializableData reads back.
     */
    public static void setSerializableData(Intent intent, Serializable ser){
        Bundle bundle=new Bundle();
        bundle.putSerializable("SER_DATA",ser);
        intent.putExtras(bundle);
    }

    /**
     * Unchecked cast: the caller's T must match the type stored by setSerializableData, or a
     * ClassCastException surfaces where the result is used.
     */
    protected <T> T getSerializableData(){
        Bundle bundle=getIntent().getExtras();
        if(bundle==null){
            return null;
        }
        if(bundle.size()==0){
            return null;
        }
        Serializable ser=bundle.getSerializable("SER_DATA");
        return (T)ser;
    }

    protected <T> T getSerializableData(String key){
        Bundle bundle=getIntent().getExtras();
        if(bundle==null){
            return null;
        }
        if(bundle.size()==0){
            return null;
        }
        Serializable ser=bundle.getSerializable(key);
        return (T)ser;
    }

    @Override
    protected View inflateActionBarView()
    {
        // On Lollipop and above, full-screen pages lay out behind the status bar (see onCreate).
        // The action bar is therefore padded at the top by the status bar height so its content
        // sits below that bar.
        LinearLayout ll_v=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.layout_actionbar_new,null);
        if(StatUtil.isLollipopOrAbove()){
            if(isFullScreen()){
                ll_v.setPadding(0,getStatusBarHeight(),0,0);
            }
        }
        return ll_v;
    }

    /**
     * Below Android M it returns without calling either callback. If every permission is already
     * granted, onPermissionsGranted runs at once with the full array as both arguments; otherwise
     * only the missing permissions are requested, and the answer arrives in
     * onRequestPermissionsResult.
     */
    protected void checkHasPermissions(String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        ArrayList<String> arrayList = new ArrayList<>();
        for (String permission : permissions) {
            boolean has = ActivityCompat.checkSelfPermission(this, permission) ==
                    PackageManager.PERMISSION_GRANTED;
            if (!has) {
                arrayList.add(permission);
            }
        }
        if (arrayList.size()<=0){
            onPermissionsGranted(permissions, permissions);
        }else{
            ActivityCompat.requestPermissions(this,
                    arrayList.toArray(new String[arrayList.size()]),
                    PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Hook called with the denied permissions and with those for which
     * shouldShowRequestPermissionRationale returned true.
     */
    protected void onPermissionsDenied(String[] permissions, List<String> denied, List<String> rationale) {

    }

    protected void onPermissionsGranted(String[] permissions, String[] granted) {

    }

    /**
     * Sorts each permission by grant result. The granted callback runs before the denied one, and
     * each runs only if its list is non-empty, so a mixed answer triggers both.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        deniedResults.clear();
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        List<String> never_ask = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
                // rationale is true only for permissions whose denial still allows the system to
                // ask again, and those are the ones collected here.
                boolean rationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                if (rationale) {
                    never_ask.add(permissions[i]);
                }
            }
        }
        if (granted.size() > 0) {
            onPermissionsGranted(permissions, granted.toArray(new String[granted.size()]));
        }
        if (denied.size() > 0) {
            deniedResults.addAll(denied);
            onPermissionsDenied(permissions, denied, never_ask);
        }
    }

    /**
     * 打开app 权限设置界面
     * */
    protected final void gotoPermissionSettingActivity(){
        // Opens the system app-details screen for this package using the raw action string; the
        // result comes back with APP_SETTINGS_RC.
        startActivityForResult(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                .setData(Uri.fromParts("package",getPackageName(),null)),APP_SETTINGS_RC);
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected boolean hasPermissions(String... permissions) {
        // Returns true below M and for a null or empty array; otherwise true only when the granted
        // count equals the number requested.
        if (!StatUtil.isMarshmallowOrAbove() || permissions == null || permissions.length == 0) {
            return true;
        }
        int count = permissions.length;
        int index = 0;
        for (String permission : permissions) {
            boolean has = ActivityCompat.checkSelfPermission(this, permission) ==
                    PackageManager.PERMISSION_GRANTED;
            if (has) {
                index++;
            }
        }
        return index == count;
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected void startRequestPermission(final int requestCode, String rationale, final String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //验证是否许可权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                showChoiceDialog(this, "提示", rationale, null,
                        new ChoiceClickListener.ChoiceDialogListener() {
                            @Override
                            public void onOK(Bundle data) {
                                ActivityCompat.requestPermissions(getCurActivity(), permissions, requestCode);
                            }

                            @Override
                            public void onCancel(Bundle data) {

                            }
                        }, "取消", "去授权");
            } else {
                ActivityCompat.requestPermissions(this, permissions, requestCode);
            }
        }
    }

    /**
     * 权限是否许可
     */
    protected boolean checkGrantedPermission(String permission) {
        // Below M every permission counts as granted, matching the install-time permission model.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        boolean has = ContextCompat.checkSelfPermission(this, permission) ==
                PackageManager.PERMISSION_GRANTED;
        return has;
    }

    protected void hideNavigation(){
        hideNavigation(this);
    }

    public static void hideNavigation(Activity activity) {
        // Sets immersive-sticky hide flags through the window attributes, and only on KitKat and
        // above when hasNavigationBar reports a bar.
        if (hasNavigationBar(activity) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window _window = activity.getWindow();
            WindowManager.LayoutParams params = _window.getAttributes();
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            _window.setAttributes(params);
        }
    }

    public static void showNavigation(Activity activity){
        // Clears all system UI visibility flags on the decor view, which undoes hideNavigation and
        // any other flag set on that view.
        if (hasNavigationBar(activity)) {
            Window _window = activity.getWindow();
            View decorView = _window.getDecorView();
            int option = 0;
            decorView.setSystemUiVisibility(option);
        }
    }

    @Override
    public void executeEvent(Event e) {
        // Skin changes may arrive off the UI thread, so the status-bar and back-button updates are
        // posted to it. The reading page picks one of two fixed colours by night mode; every other
        // page goes through setFilterStatusBarColor.
        if (e.getWhat() == DeviceInfo.EVENT_SKIN_CHANGED) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    if (StatUtil.isLollipopOrAbove()) {
                        if (SupperActivity.this instanceof BookReadingActivityNew) {
                            boolean _is_night_mode=ReaderStyle.isNightMode();
                            SupperActivity.this.getWindow().setStatusBarColor(_is_night_mode?0xFF101418:0xFF000000);
                        } else {
                            SupperActivity.this.setFilterStatusBarColor();
                        }
                        if (SupperActivity.this.getActionBarMenu() != null) {
                            setBackClickRipple(SupperActivity.this.getActionBarMenu().getLeftLayout());
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy()
    {
        // The ThemeManager key is built from this instance, matching the one registered in
        // onCreate, so the window view does not stay registered after destruction.
        super.onDestroy();
        ThemeManager.getInstance().unregister(ThemeManager.getKey((Object) this));
        destoryed=true;
        // The widget flag set by handIntentByWidget is cleared here, so a page opened from the
        // widget marks only its own lifetime.
        if(UserManager.isFromWidget()){
            UserManager.setFromWidget(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Window _window=this.getWindow();
        // For full-screen pages the translucent bar flags are cleared and the layout is extended
        // under the status bar, with the window drawing the bar background itself. This runs
        // before super.onCreate.
        if(StatUtil.isLollipopOrAbove()){
            boolean full_screen=isFullScreen();
            if(full_screen){
                _window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION|WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                _window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                _window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        }
        // The calls after super.onCreate need the base activity's views: the ThemeManager
        // registration uses getGlobalView, and procressActionBarMenu needs getActionBarMenu.
        super.onCreate(savedInstanceState);
        OOMDebugUtil.addObject(this);
        AppLifecycle.getInstance().onActivityCreated();
        ThemeManager.getInstance().register(ThemeManager.getKey((Object) this),getGlobalView());
        initBugOut(this);
        if(needCheckApp()){
            checkAppIsValid();
        }
        destoryed=false;
        if(getActionBarMenu()!=null){
            procressActionBarMenu(getActionBarMenu(), this);
        }
        setFilterStatusBarColor();
        // Widget launches are detected on the incoming intent here, so the widget source is
        // recorded before any outgoing navigation reads the from address.
        handIntentByWidget(getIntent());
        LoadPromotionBookTask.checkPromotion(tag,null);
    }

    public static void testPrintPageHistory(Activity activity){
        // Debug-only helper that toasts the size and JSON form of this activity's page history.
        if(GlobalConfig.isDebugModel()){
            Map<String,Object> _map=getPageHistoryMap(activity.getIntent());
            if(_map!=null&&_map.size()>0){
                try {
                    ArrayList<String> lst= (ArrayList<String>) _map.get(MAP_KEY_FROM_PAGE);
                    ToastUtil.show(SupperApplication.getInstance(),"str("+lst.size()+")="+GsonUtil.getGson().toJson(lst),Toast.LENGTH_LONG);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    protected void active(){
        // Brings the main screen forward only when it is not already resumed, tagging the intent
        // with start_from_url=notify.
        if(!MainActivity.isMainResumed()){
            Intent intent=MainActivity.getMainIntent(this);
            intent.putExtra("start_from_url","notify");
            startActivity(intent);
        }
    }

    /**
     * Debug builds skip the validity check by default; subclasses can override to change this.
     */
    protected boolean needCheckApp(){
        return !GlobalConfig.isDebugModel();
    }

    private void checkAppIsValid(){
        // The task result is cast to Boolean. super.onSuccess runs first, and the blocking exit
        // dialog appears only when the result is false.
        new CheckSelfValidTask(this){
            @Override
            protected void onSuccess(Object o) throws Exception {
                Boolean _b=(Boolean) o;
                handleValid(_b);
            }

            protected void handleValid(Boolean _b) throws Exception{
                super.onSuccess(_b);
                if(!_b){
                    SupperActivity.showExitDialog(SupperActivity.this.getCurActivity());
                }
            }
        }.execute();
    }

    public static void showExitDialog(Activity activity){
        // The dialog cannot be cancelled, so the only way out is its confirm button, whose
        // dismissal calls exit with the context.
        AlertDialog _dialog= showConfirmDialog(activity,"提示","你当前使用的是盗版App,请支持正版。\n官方下载地址：\nwww.reader.example","退出", new ConfirmDismissListener.ConfirmListener() {
            @Override
            public void onDismiss(Context context, Bundle data)
            {
                exit(context);
            }
        },null);
        if(_dialog!=null){
            _dialog.setCancelable(false);
        }
    }

    protected void showRechargeDialog(String...msg){
        // The first msg string, when given, replaces the default balance prompt. Confirming opens
        // the recharge activity and passes this class's simple name.
        showChoiceDialog(this,"温馨提示", msg!=null&&msg.length>0?msg[0]:"余额不足是否前往充值?", null, new ChoiceClickListener.ChoiceDialogListener() {
            @Override
            public void onOK(Bundle data) {
                Intent _intent1=R1Activity.createIntent(SupperApplication.getInstance(),getClass().getSimpleName());
                startActivity(_intent1);
            }

            @Override
            public void onCancel(Bundle data) {

            }
        },"取消","去充值");
    }

    protected TextView getTopTextView(String _html,int size)
    {
        return getTopTextView(_html,size,this);
    }

    public final void setStatusBarShowOrHidden(boolean _status)
    {
        if (StatUtil.isLollipopOrAbove())
        {
            View view = getGlobalView();
            if (_status)
            {
                view.setPadding(0, 0, 0, 0);
                view.setBackgroundColor(Color.TRANSPARENT);
                this.getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else
            {
                view.setPadding(0, getStatusBarHeight(), 0, 0);
                view.setBackgroundColor(ThemeUtil.getThemeColor());
                int _statusOp=StatUtil.getStatusBarColor(true);
                this.getWindow().setStatusBarColor(_statusOp);
            }
        }
    }

    public static TextView getTopTextView(String html,int size,Activity activity)
    {
        // With a density of 3, tmp is 15 px, giving a 90 px tall view with a 30 px right margin.
        // The tag string lets the skin system recolour the text on theme change.
        TextView topTv=(TextView)LayoutInflater.from(activity).inflate(R.layout.menu_edit_book_list,null,false);
        topTv.setText(html);
        topTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,size);
        // 5dp unit: the view is 30dp high with a 10dp right margin.
        int tmp=DensityUtil.dip2px(activity,5);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,tmp * 6);
        params.rightMargin=tmp * 2;
        topTv.setLayoutParams(params);
        topTv.setTextColor(activity.getResources().getColor(R.color.skin_action_bar_title_col));
        topTv.setTag("skin:skin_action_bar_title_col:textColor");
        return topTv;
    }

    public static ImageView getTopImageView(Activity activity,int resourceId)
    {
        ImageView base=new ImageView(activity);
        // 40 dp square with one fifth of that as padding on every side. If dip2px returns 80 px,
        // the padding is 16 px, leaving a 48 px area for the icon.
        int w_h=DensityUtil.dip2px(activity,10 * 4);
        int _padding=w_h / 5;
        ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(w_h,w_h + 1 - 1);
        base.setPadding(_padding,_padding,_padding,_padding);
        base.setScaleType(ImageView.ScaleType.CENTER_CROP);
        base.setLayoutParams(params);
        base.setImageResource(resourceId);
        // Tinted right away with the current icon colour; the tag lets later skin changes retint
        // it.
        ThemeManager.getInstance().applySkin(base);
        base.setColorFilter(activity.getResources().getColor(R.color.skin_action_bar_icon_col));
        base.setTag("skin:skin_action_bar_icon_col:tint");
        return base;
    }

    public static ImageView getTopDp10ImageView(Activity activity,int resourceId)
    {
        ImageView base=new ImageView(activity);
        // Fixed 40 dp square with 11 dp padding, and it takes the title colour rather than the
        // icon colour.
        int w_h=DensityUtil.dip2px(activity,40);
        int _padding=DensityUtil.dip2px(activity,11);
        ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(w_h,w_h);
        base.setPadding(_padding,_padding,_padding,_padding);
        base.setScaleType(ImageView.ScaleType.CENTER_CROP);
        base.setLayoutParams(params);
        base.setImageResource(resourceId);
        base.setColorFilter(activity.getResources().getColor(R.color.skin_action_bar_title_col));
        base.setTag("skin:skin_action_bar_title_col:tint");
        return base;
    }

    protected ImageView getTopCollectView()
    {
        ImageView base=new ImageView(this);
        // Same geometry and tint as getTopImageView, with the collect icon built in and without
        // applySkin.
        int w_h=DensityUtil.dip2px(this,10 * 4);
        int _padding=w_h / 5;
        ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(w_h,w_h + 1 - 1);
        base.setPadding(_padding,_padding,_padding,_padding);
        base.setScaleType(ImageView.ScaleType.CENTER_CROP);
        base.setLayoutParams(params);
        base.setImageResource(R.drawable.ic_book_collect);
        base.setColorFilter(getResources().getColor(R.color.skin_action_bar_icon_col));
        base.setTag("skin:skin_action_bar_icon_col:tint");
        return base;
    }

    protected ImageView getTopShareView()
    {
        ImageView base=new ImageView(this);
        int w_h=DensityUtil.dip2px(this,40);
        int _padding=DensityUtil.dip2px(this,10);
        ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(w_h,w_h);
        base.setPadding(_padding,_padding,_padding,_padding);
        base.setScaleType(ImageView.ScaleType.CENTER_CROP);
        base.setLayoutParams(params);
        base.setImageResource(R.drawable.icon_share_web);
        base.setColorFilter(getResources().getColor(R.color.skin_action_bar_icon_col));
        base.setTag("skin:skin_action_bar_icon_col:tint");
        return base;
    }

    protected ImageView getTopSearchView()
    {
        ImageView base=new ImageView(this);
        // 41 dp square with FIT_CENTER and no colour filter set here; only the skin tag supplies a
        // tint later.
        int w_h=DensityUtil.dip2px(this,41);
        int _padding=DensityUtil.dip2px(this,10);
        ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(w_h,w_h);
        base.setPadding(_padding,_padding,_padding,_padding);
        base.setScaleType(ImageView.ScaleType.FIT_CENTER);
        base.setLayoutParams(params);
        base.setImageResource(R.drawable.shelf_search);
        base.setTag("skin:skin_action_bar_title_col:tint");
        return base;
    }

    /**
     * Rounded background coloured from the current theme; a stroke is drawn only when stroke_px is
     * positive.
     */
    protected Drawable getSkinDrawable(float px,int stroke_px){
        GradientDrawable gradientDrawable=new GradientDrawable();
        gradientDrawable.setCornerRadius(px);
        if(stroke_px>0){
            gradientDrawable.setStroke(stroke_px, ThemeUtil.getStrokeColor());
        }
        gradientDrawable.setColor(ThemeUtil.getFillColor());
        return gradientDrawable;
    }
    protected Drawable getGradientDrawable(float px,int backColor,int stroke_px,int stroke_color){
        GradientDrawable gradientDrawable=new GradientDrawable();
        gradientDrawable.setCornerRadius(px);
        if(stroke_px>0){
            gradientDrawable.setStroke(stroke_px, stroke_color);
        }
        gradientDrawable.setColor(backColor);
        return gradientDrawable;
    }

    /**
     * 统一处理标题栏的返回图标、标题字号与返回按钮背景
     * */
    public static void procressActionBarMenu(ActionBarConfig menu, Context context){
        // A menu without an icon resource (icon <= 0) gets the default back arrow with 15 dp
        // horizontal and 11 dp vertical padding. The title is always set to 18 dp, and the back
        // area gets a ripple on Lollipop and above or a selector below it.
        if(menu==null){
            return;
        }
        if(menu.getIcon()<=0){
            ImageView iconView=menu.getIconView();
            if(iconView!=null){
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.drawable.back_arrow_ffffff);
                int v_padding=DensityUtil.dip2px(context,11);
                int h_padding=DensityUtil.dip2px(context,15);
                iconView.setPadding(h_padding,v_padding,h_padding,v_padding);
            }
        }
        menu.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        if(StatUtil.isLollipopOrAbove()){
            setBackClickRipple(menu.getLeftLayout());
        }else {
            menu.getLeftLayout().setBackgroundResource(R.drawable.sl_back_bg);
        }
    }

    /**
     * 把标题栏返回图标改为阅读页样式
     * */
    public void detailIconViewByRead(){
        // Shrinks the back icon to 7 by 13 dp with a 15 dp left margin and no padding, and sets
        // the title to 15 dp. The cast assumes the icon sits in a LinearLayout.
        ActionBarConfig menu=getActionBarMenu();
        if(menu==null){
            return;
        }
        ImageView iconView=menu.getIconView();
        if(iconView==null){
            return;
        }
        int _w=DensityUtil.dip2px(this,7);
        int _h=DensityUtil.dip2px(this,13);
        int _left=DensityUtil.dip2px(this,15);
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) iconView.getLayoutParams();
        params.width=_w;
        params.height=_h;
        params.setMargins(_left,0,0,0);
        iconView.setImageResource(R.drawable.back_for_read);
        iconView.setPadding(0,0,0,0);
        iconView.setLayoutParams(params);
        TextView titleView=menu.getTitleView();
        if(titleView==null){
            return;
        }
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
    }

    public static void setBackClickRipple(View view){
        // The ripple resource comes from the current theme, which is why executeEvent calls this
        // again after a skin change.
        view.setBackgroundResource(ThemeUtil.getBackRippleRes());
    }

    public void setBackClickRipple(View view,int resId){
        view.setBackgroundResource(resId);
    }

    protected void hideKeyBoard(final IBinder binder)
    {
        KeyBoardManager.getInstance(this).hideSoftInputFromWindow(binder);
    }

    protected void showKeyBoard(EditText editText)
    {
        KeyBoardManager.getInstance(this).showSoftInput(editText);
    }

    /**
     * 通知书架刷新
     * */
    protected final void notifyBookListChanged()
    {
        // The event goes to the BookShelfFragment location through the base activity's sendEvent,
        // without extras.
        Event _e = new Event(findLocation(BookShelfFragment.class), DeviceInfo.EVENT_BOOK_LIST_CHANGED);
        sendEvent(_e);
    }

    /**
     * 发通知刷新书架  传入的是书架分组id
     * */
    public static void notifyBookListChanged(int groupId)
    {
        // The static variant uses the application's default sender and passes the shelf group id
        // as a string under "groupId".
        Event _e = new Event(findLocation(BookShelfFragment.class), DeviceInfo.EVENT_BOOK_LIST_CHANGED);
        HashMap<String,String> map=new HashMap<>();
        map.put("groupId",String.valueOf(groupId));
        _e.setExtra(map);
        BaseApplication.getDefaultMessageSender().sendEvent(_e);
    }

    public void startActivityWithAnim(Intent intent, int in_anim, int out_anim)
    {
        startActivity(intent);
        // overridePendingTransition must come right after startActivity or finish to apply to that
        // transition.
        overridePendingTransition(in_anim, out_anim);
    }

    public void finishActivityWithAnim(int in_anim, int out_anim)
    {
        finish();
        overridePendingTransition(in_anim, out_anim);
    }

    public final boolean addRetryView(ViewGroup parentGroup,View retryView,Exception e, ViewErrorHandler handler){
        // A handler takes over only when the parent, the retry view and the handler are all
        // non-null, and its return value is passed back. Without a handler, a missing view or
        // parent returns false.
        if(handler!=null&&retryView!=null&&parentGroup!=null){
            return handler.onViewError(parentGroup,retryView,e);
        }
        if(retryView==null||parentGroup==null){
            return false;
        }
        // In a LinearLayout the view goes in at index 0, before the other children.
        if(parentGroup instanceof LinearLayout){
            parentGroup.addView(retryView,0,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        }else {
            parentGroup.addView(retryView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return true;
    }

    /**
     * 给本对象的 page 添加网络错误重试界面
     * @param exc 导致错误的异常对象
     * */
    public final void addRetryViewOnActionBarVisibile(Exception exc)
    {
        // Needs the action-bar layout, because the retry view goes in at index 1 of the global
        // LinearLayout, just after its first child.
        if(getActionBarMenu()==null){
            throw new IllegalStateException("Must be built on ActionBarMenu.");
        }
        checkRetryViewAndInitStatus(exc);
        ((LinearLayout) mGlobalView).addView(superRetryView,1,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 给本对象的 page 添加网络错误重试界面
     * @param parentVG 父亲
     * @param exc 导致错误的异常对象
     * */
    public final boolean addRetryView(ViewGroup parentVG, Exception exc){
        return addRetryView(parentVG,exc,0);
    }

    /**
     * index applies only to a LinearLayout parent; other parents append the view. Each call also
     * records a view stat for the network-error page.
     */
    public final boolean addRetryView(ViewGroup parentVG, Exception exc, int index)
    {
        checkRetryViewAndInitStatus(exc);
        if(parentVG instanceof LinearLayout){
            parentVG.addView(superRetryView,index,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        }else if(parentVG instanceof RelativeLayout){
            parentVG.addView(superRetryView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        }else {
            parentVG.addView(superRetryView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        }
        StatRecord sr = createSR(StatAction.view, "页面");
        AdStatHelper.addToDB(sr);//网络错误界面出现统计
        return true;
    }

    private void checkRetryViewAndInitStatus(Exception exc){
        // One retry view instance is reused, and Android rejects adding a view that already has a
        // parent, so it is detached first and then re-initialised, with its message refreshed for
        // the new exception.
        if(superRetryView!=null){
            ViewGroup parentVG = (ViewGroup)superRetryView.getParent();
            if(parentVG!=null){
                removeRetryView();
            }
        }
        if(superRetryView==null){
            initRetryView();
        }
        setAutoErrorMsg(exc);
    }
    /**
     * 删除自动添加的 重试试图
     * */
    public final void removeRetryView(){
        if(superRetryView==null){
            return;
        }
        ViewGroup parentVG = (ViewGroup)superRetryView.getParent();
        if(parentVG==null){
            return;
        }
        parentVG.removeView(superRetryView);
    }

    /**
     * Runs after the retry view has been removed, so a subclass override only needs to reload
     * data.
     */
    protected  void onRetryButtonClick(){

    }

    public final boolean retryViewIsHide()
    {
        // True when the view was never created or is not attached to any parent.
        if (superRetryView == null || superRetryView.getParent() == null)
        {
            return true;
        }
        return false;
    }

    private void hideRetryButtonView()
    {
        if(superBtn==null){
            return;
        }
        superBtn.setVisibility(View.GONE);
    }

    private void showRetryButtonView()
    {
        if(superBtn==null){
            return;
        }
        superBtn.setVisibility(View.VISIBLE);
    }

    /**
     * 如果需要修改错误view，可以先调用此用于进行 View 初始化
     * */
    protected View initRetryView()
    {
        // Inflates once and wires the customer-service and retry buttons. Later calls only make
        // the view visible again, so callers can adjust it before it is attached.
        if(superRetryView==null) {
            superRetryView = LayoutInflater.from(getCurActivity()).inflate(R.layout.layout_error_on_retry_view, null);
            superBtn = superRetryView.findViewById(R.id.layout_error_on_retry_view_btn_ok);
            superErrorMsgView = (TextView) superRetryView.findViewById(R.id.layout_error_on_retry_view_err_msg);
            final View csView = superRetryView.findViewById(R.id.layout_error_on_retry_view_customer_service);
            csView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AdStatHelper.addToDB(createSR(StatAction.click, "联系客服_button"));
                    CustomerServiceDialog.newInstance(getSupportFragmentManager()).showDialog();
                }
            });
            superBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Records the click, removes the view, then calls the hook; an exception
                        // in any step is caught and printed so a tap does not crash the page.
                        AdStatHelper.addToDB(createSR(StatAction.click, "点击_button"));
                        removeRetryView();
                        onRetryButtonClick();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        if(superRetryView.getVisibility()!=View.VISIBLE){
            superRetryView.setVisibility(View.VISIBLE);
        }
        return superRetryView;
    }

    public final View getRetryView(){
        if(superRetryView==null){
            initRetryView();
        }
        return superRetryView;
    }

    /**
     * These are created together by initRetryView and stay null until it first runs.
     */
    private volatile View superRetryView;
    private volatile View superBtn;
    private volatile TextView superErrorMsgView;

    /**
     * 设置重试界面的错误文本
     * */
    public final void setRetryViewErrorMsg(String msg)
    {
        // Does nothing before initRetryView has run.
        if(superErrorMsgView==null){
            return;
        }
        superErrorMsgView.setText(msg);
    }

    /**
     * 根据网络状况自动设置异常文本
     * */
    private void setAutoErrorMsg(Exception e){
        if(superErrorMsgView==null){
            return;
        }
        Context context = SupperApplication.getInstance();
        // With a network connection the no-connection block is hidden and a generic retry message
        // is shown. Without one that block is shown and the message text is left as it was. The
        // exception argument is not consulted.
        if(NetworkUtil.isAvailable(context)){
            superRetryView.findViewById(R.id.error_no_conn_container).setVisibility(View.GONE);
            setRetryViewErrorMsg("加载失败，请稍后再试！");
        }else{
            superRetryView.findViewById(R.id.error_no_conn_container).setVisibility(View.VISIBLE);
        }
    }

    //--------------------------------- 提供快速添加默认empty view -----------------------------------
    /**
     * 本对象默认的空布局
     * */
    private View superEmptyView=null;

    /**
     * Returns silently if the empty view is already attached anywhere; otherwise it goes in at
     * index 1 of the global LinearLayout, just after its first child.
     */
    public final void addDefaultEmptyView(){
        if(getActionBarMenu()==null){
            throw new IllegalStateException("Must be built on ActionBarMenu.");
        }
        if(superEmptyView!=null){
            ViewGroup parentVG = (ViewGroup)superEmptyView.getParent();
            if(parentVG!=null){
                return;
            }
        }
        if(superEmptyView==null){
            initEmptyView();
        }
        ((LinearLayout) mGlobalView).addView(superEmptyView,1,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 自动在index处添加empty given  parentVG只允许 LinearLayout
     * @param parentVG 父亲布局
     * @param index 索引
     * @return 已经存在空view，则返回 --> false，否则返回true 本函数为侵入式修改view
     **/
    public final boolean addEmptyView(LinearLayout parentVG,int index){
        // Returns false without changes if the view is already attached, so it cannot be added
        // twice.
        if(superEmptyView!=null){
            ViewGroup parentVGCheck = (ViewGroup)superEmptyView.getParent();
            if(parentVGCheck!=null){
                return false;
            }
        }
        if(superEmptyView==null){
            initEmptyView();
        }
        parentVG.addView(superEmptyView,index,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        return true;
    }

    /**
     * 自动添加empty view
     * @param parentVG 父亲布局
     * @return 已经存在空view，则返回 --> false，否则返回true 本函数为侵入式修改view
     **/
    public final boolean addEmptyView(ViewGroup parentVG){
        if(superEmptyView!=null){
            ViewGroup parentVGCheck = (ViewGroup)superEmptyView.getParent();
            if(parentVGCheck!=null){
                return false;
            }
        }
        if(superEmptyView==null){
            initEmptyView();
        }
        // Only a LinearLayout parent gets position 0; other parents append the view at the end.
        if(parentVG instanceof LinearLayout){
            parentVG.addView(superEmptyView,0,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        }else if(parentVG instanceof RelativeLayout){
            parentVG.addView(superEmptyView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        }else {
            parentVG.addView(superEmptyView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return true;
    }

    /**
     * 删除自动添加的 空试图
     * */
    public final void removeEmptyView(){
        if(superEmptyView==null){
            return;
        }
        ViewGroup parentVG = (ViewGroup)superEmptyView.getParent();
        if(parentVG==null){
            return;
        }
        parentVG.removeView(superEmptyView);
    }

    /**
     * 可以用此函数用于设置空布局 属性
     * @param title 大文本
     * @param desc 小文本
     * */
    protected View setEmptyViewParam(String title,String desc){
        if(superEmptyView==null){
            initEmptyView();
        }
        // Sets the texts only; visibility, image and colours stay as they were.
        TextView tv=(TextView) superEmptyView.findViewById(R.id.tv_without_data_msg);
        TextView tv_desc=(TextView) superEmptyView.findViewById(R.id.tv_with_out_data_desc);
        tv.setText(title);
        tv_desc.setText(desc);
        return superEmptyView;
    }
    /**
     * 可以用此函数用于设置空布局 属性
     * @param id_res 图片id
     * @param title 大文本
     * @param desc 小文本
     * */
    protected View setEmptyViewParam(int id_res,String title,String desc, boolean checkNightMode){
        if(superEmptyView==null){
            initEmptyView();
        }
        LinearLayout rootLayout = (LinearLayout) superEmptyView.findViewById(R.id.tv_without_root_layout);
        ImageView iv=(ImageView) superEmptyView.findViewById(R.id.tv_without_data_img);
        TextView tv=(TextView) superEmptyView.findViewById(R.id.tv_without_data_msg);
        TextView tv_desc=(TextView) superEmptyView.findViewById(R.id.tv_with_out_data_desc);
        iv.setImageResource(id_res);
        // An empty title or description hides that text view, so a blank line takes no space.
        if(StringUtil.isEmpty(title)){
            tv.setVisibility(View.GONE);
        }else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(title);
        }

        if(StringUtil.isEmpty(desc)){
            tv_desc.setVisibility(View.GONE);
        }else {
            tv_desc.setVisibility(View.VISIBLE);
            tv_desc.setText(desc);
        }
        // Night colours apply only when both the caller asks for them and the current theme is
        // "night"; every other combination gets the light colours.
        boolean is_night_mod = ThemeManager.getInstance().getCurrentTheme().equals("night");
        if (checkNightMode && is_night_mod) {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.col_101418));
            int textCol = getResources().getColor(R.color.col_1c232c);
            tv.setTextColor(textCol);
            tv_desc.setTextColor(textCol);
        } else {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
            int textCol = getResources().getColor(R.color.col_a8cdff);
            tv.setTextColor(textCol);
            tv_desc.setTextColor(textCol);
        }
        return superEmptyView;
    }

    protected View setEmptyViewParam(int id_res,String title,String desc,int textColor, int textSize, boolean checkNightMode){
        // Runs the four-argument version first, then overrides both texts with one colour and
        // size; the size uses TextView's default unit.
        View emptyView = setEmptyViewParam(id_res,title,desc,checkNightMode);
        TextView tv=(TextView) emptyView.findViewById(R.id.tv_without_data_msg);
        TextView tv_desc=(TextView) emptyView.findViewById(R.id.tv_with_out_data_desc);
        tv.setTextColor(textColor);
        tv_desc.setTextColor(textColor);
        tv.setTextSize(textSize);
        tv_desc.setTextSize(textSize);
        return emptyView;
    }

    /**
     * 初始化空view
     * */
    protected View initEmptyView(){
        // Idempotent: the first call inflates, and later calls return the same instance.
        if(superEmptyView!=null){
            return superEmptyView;
        }
        superEmptyView= LayoutInflater.from(this).inflate(R.layout.layout_with_out_data,null);
        return superEmptyView;
    }

    //-------------------------------------------------------------------------------------------------------------

    public static AlertDialog showHuoDongDialog(Context context, Bitmap bitmap, String html_content, ChoiceClickListener.ChoiceDialogListener listener, Bundle d){

        if(context==null){
            return null;
        }
        AlertDialog alertDialog = DialogFactory.create(context);
        View layoutView= LayoutInflater.from(context).inflate(R.layout.dialog_skin_huo_dong,null);
        // The context is cast to Activity here, so callers must pass an Activity. The dialog's
        // content is replaced after show(), once its window exists.
        alertDialog.setView(((Activity)context).getLayoutInflater().inflate(R.layout.dialog_skin_huo_dong, null));
        alertDialog.show();
        alertDialog.setCancelable(false);
        alertDialog.getWindow().setContentView(layoutView);
        WindowManager.LayoutParams lawp=alertDialog.getWindow().getAttributes();
        lawp.width=SupperApplication.getScreenWidth();
        lawp.height= SupperApplication.getScreenHeight();
        ColorDrawable drawable=new ColorDrawable(context.getResources().getColor(R.color.trans_black_50));
        alertDialog.getWindow().setBackgroundDrawable(drawable);
        alertDialog.getWindow().setAttributes(lawp);
        ImageView dismissIV=(ImageView)layoutView.findViewById(R.id.dialog_close_imageView);
        final ImageView imageView=(ImageView)layoutView.findViewById(R.id.dialog_imageView);
        imageView.setImageBitmap(bitmap);
        // Posted so it runs after layout, when the width is known. The height is set to 1.5 times
        // the width, so a 600 px wide image gets a 900 px height.
        imageView.post(new Runnable(){
            @Override
            public void run(){
                int _w=imageView.getWidth();
                int _h=Math.round(_w*1.5f);
                UriUtil.setLayoutParamsByPX(imageView,_w,_h);
            }
        });
        // Tapping the image reports choice 1 and tapping the close icon reports choice 0, each
        // through the same listener and bundle.
        imageView.setOnClickListener(new ChoiceClickListener(listener,1,d,alertDialog));
        dismissIV.setOnClickListener(new ChoiceClickListener(listener,0,d,alertDialog));
        return alertDialog;
    }


    public static AlertDialog showChoiceDialog(Activity activity, String title, String html_content, Bundle d, ChoiceClickListener.ChoiceDialogListener listener, String...dialogTitles)
    {
        AlertDialog alertDialog = DialogFactory.create(activity);
        String strOk="确定";
        String strCancel="取消";
        // The first title is the cancel label and the second the OK label; with ("取消", "去授权")
        // cancel reads 取消 and OK reads 去授权.
        if(dialogTitles!=null&&dialogTitles.length>0){
            strCancel=dialogTitles[0];
            if(dialogTitles.length>=2){
                strOk=dialogTitles[1];
            }
        }
        View layoutView=LayoutInflater.from(activity).inflate(R.layout.dialog_skin,null);
        alertDialog.setView(activity.getLayoutInflater().inflate(R.layout.dialog_skin, null));
        // A "canceled" boolean in the bundle controls both back-key and outside-touch cancelling;
        // without that key the DialogFactory defaults stay.
        if(d!=null&&d.containsKey("canceled")){
            boolean canceled=d.getBoolean("canceled");
            alertDialog.setCanceledOnTouchOutside(canceled);
            alertDialog.setCancelable(canceled);
        }
        alertDialog.show();
        // The real content is set after show(), because the dialog window has to exist first.
        alertDialog.getWindow().setContentView(layoutView);
        Button btnOk=(Button)layoutView.findViewById(R.id.dialog_ok);
        Button btnCancel=(Button)layoutView.findViewById(R.id.dialog_cancel);
        TextView tv_title=(TextView)layoutView.findViewById(R.id.dialog_title);
        TextView tv_content=(TextView)layoutView.findViewById(R.id.dialog_content);
        btnOk.setText(strOk);
        btnCancel.setText(strCancel);
        if(StringUtil.isNotEmpty(title)){
            tv_title.setText(title);
        }else {
            tv_title.setVisibility(View.GONE);
        }
        tv_content.setText(html_content);
        btnOk.setOnClickListener(new ChoiceClickListener(listener,1,d,alertDialog));
        btnCancel.setOnClickListener(new ChoiceClickListener(listener, 0, d,alertDialog));
        int col[] = ThemeUtil.getDialogButtonColors(activity);
        btnOk.setTextColor(col[0]);
        btnCancel.setTextColor(col[0]);
        return alertDialog;
    }

    public static void showInputDialog(Activity activity, String title, String hint,String inputText, Bundle d, ChoiceClickListener.ChoiceDialogListener listener, String...dialogTitles)
    {
        AlertDialog alertDialog = DialogFactory.create(activity);
        String strOk="确定";
        String strCancel="取消";
        if(dialogTitles!=null&&dialogTitles.length>0){
            strCancel=dialogTitles[0];
            if(dialogTitles.length>=2){
                strOk=dialogTitles[1];
            }
        }
        View layoutView=LayoutInflater.from(activity).inflate(R.layout.dialog_skin_input,null);
        Button btnOk=(Button)layoutView.findViewById(R.id.dialog_ok);
        Button btnCancel=(Button)layoutView.findViewById(R.id.dialog_cancel);
        TextView tv_title=(TextView)layoutView.findViewById(R.id.dialog_title);
        final EditText et_content=(EditText)layoutView.findViewById(R.id.dialog_content);
        alertDialog.setView(activity.getLayoutInflater().inflate(R.layout.dialog_skin_input, null));
        alertDialog.show();
        alertDialog.getWindow().setContentView(layoutView);
        btnOk.setText(strOk);
        btnCancel.setText(strCancel);
        tv_title.setText(title);
        if(StringUtil.isNotEmpty(hint)) {
            et_content.setHint(hint);
        }
        if(StringUtil.isNotEmpty(inputText)){
            try {
                et_content.setText(inputText);
                et_content.setSelection(et_content.getText().length());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Before the normal choice handling, the typed text is written to the params bundle under
        // "et_content".
        btnOk.setOnClickListener(new ChoiceClickListener(listener,1,d,alertDialog){
            @Override
            public void onClick(View v){
                Bundle d=getParams();
                if(d==null){
                    d=new Bundle();
                }
                d.putString("et_content",et_content.getText().toString());
                super.onClick(v);
            }
        });
        btnCancel.setOnClickListener(new ChoiceClickListener(listener, 0, d,alertDialog));

        int col[] = ThemeUtil.getDialogButtonColors(activity);
        btnOk.setTextColor(col[0]);
        btnCancel.setTextColor(col[0]);
    }

    public static AlertDialog showConfirmDialog(Activity activity, String title, String html_content, String confirmTitle, ConfirmDismissListener.ConfirmListener listener, Bundle d)
    {
        // An empty confirm label falls back to a padded default.
        if(StringUtil.isEmpty(confirmTitle)){
            confirmTitle="　　确定";
        }
        AlertDialog dialog= DialogFactory.create(activity);
                View layoutView=LayoutInflater.from(activity).inflate(R.layout.dialog_skin,null);
                dialog.setView(activity.getLayoutInflater().inflate(R.layout.dialog_skin, null));
                dialog.show();
                dialog.getWindow().setContentView(layoutView);
                Button btnOk=(Button)layoutView.findViewById(R.id.dialog_ok);
                Button btnCancel=(Button)layoutView.findViewById(R.id.dialog_cancel);
                // INVISIBLE rather than GONE keeps the cancel slot's space, so the OK button stays
                // where it is in the two-button layout.
                btnCancel.setVisibility(View.INVISIBLE);
                TextView tv_title=(TextView)layoutView.findViewById(R.id.dialog_title);
                TextView tv_content=(TextView)layoutView.findViewById(R.id.dialog_content);
                btnOk.setText(confirmTitle);
                if(StringUtil.isNotEmpty(title)){
                    tv_title.setText(title);
                }else {
                    tv_title.setVisibility(View.GONE);
                }
                tv_content.setText(html_content);
                btnOk.setOnClickListener((v) -> dialog.dismiss());
                // The listener is tied to dismissal, not to the button, so the callback runs on
                // every path that dismisses the dialog.
                dialog.setOnDismissListener(new ConfirmDismissListener(activity.getApplicationContext(),listener,d));
        int col[] = ThemeUtil.getDialogButtonColors(activity);
        btnOk.setTextColor(col[0]);
        return dialog;
    }

    protected int getStatusBarHeight(){
        Resources resources = this.getResources();
        // Looks up the platform status_bar_height dimension by name; when it is not found the
        // result is 0 and callers add no padding.
        int resourceId = resources.getIdentifier("status_bar_height","dimen", "android");
        int height = 0;
        if(resourceId != 0){
            height = resources.getDimensionPixelOffset(resourceId);
        }
        return height;
    }

    protected void setFilterStatusBarColor() {
        if(StatUtil.isLollipopOrAbove()){
            // A non-zero override from getStatusBarColor wins outright; 0 means use the theme.
            int cusStatusBarColor=getStatusBarColor();
            if(cusStatusBarColor!=0){
                this.getWindow().setStatusBarColor(cusStatusBarColor);
                return;
            }
            try {
                String _curTheme= ThemeManager.getInstance().getCurrentTheme();
                // Night mode is mapped to the saved day theme, so the status bar takes the day
                // theme's colour. The named themes have dedicated colours, an empty name uses a
                // fixed colour resource, and anything else uses the theme colour.
                if("night".equals(_curTheme)){
                    _curTheme=ThemeManager.getInstance().getDayTheme();
                }
                if("wb".equals(_curTheme)){
                    this.getWindow().setStatusBarColor(StatUtil.getWbStatusBarColor());
                }else if("grain".equals(_curTheme)){
                    this.getWindow().setStatusBarColor(StatUtil.getGrainStatusBarColor());
                }else if("orange".equals(_curTheme)){
                    this.getWindow().setStatusBarColor(StatUtil.getOrangeStatusBarColor());
                }else {
                    if("".equals(_curTheme)){
                        this.getWindow().setStatusBarColor(getResources().getColor(R.color.col_529bff));
                    }else {
                        this.getWindow().setStatusBarColor(ThemeUtil.getThemeColor());
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    protected int getStatusBarColor(){
        return 0;
    }

    @Override
    protected void onNetworkStateChanged(NetworkState newNetworkState)
    {
        // The MAC address is loaded only once it is still missing and the new network state is
        // available.
        if (StringUtil.isEmpty(DeviceInfo.getInstance().getMacAddress()) && newNetworkState.isAvailable())
        {
            DeviceInfo.getInstance().loadMacAddress();
        }
    }

    public static boolean hasNavigationBar(Context activity){
        boolean hasMenuKey = false;
        // Below Ice Cream Sandwich it reports no navigation bar; otherwise it asks the
        // application.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.ICE_CREAM_SANDWICH){//4.0以下直接返回false
            hasMenuKey = SupperApplication.hasNavigationBar();
        }
        return hasMenuKey;
    }

    /**
     * Pages here are not closed by an edge swipe, so there is no swipe to turn off.
     */
    protected void setDisableSwipe() {
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected boolean keepPortrait() {
        return true;
    }

    protected void hideStatusBar(){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Toggles only FLAG_FULLSCREEN; the other window flags are kept by the OR here and the
        // AND-NOT in showStatusBar.
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(lp);
    }

    protected void showStatusBar(){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(lp);
    }

    protected void hideStatusBarForReading(){
        hideStatusBar();
    }

    protected void showStatusBarForReading(){
        showStatusBar();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Portrait is requested only when the current request differs, so setRequestedOrientation
        // is not called on every resume.
        if (keepPortrait() && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The page name has to match the onPageEnd call in onPause; both use the simple class
        // name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
        StatUtil.onActivityResume(this);
        if(needTj()){
            PageStat.onResume(this);
        }
        BookStats.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
        StatUtil.onActivityPause(this);
        if(needTj()){
            // The page-end record is built from getNameForPageEnd and getCurPageParams, and is
            // sent only when needTj is true, matching the guarded onResume call.
            Map<String,Object> tmpMap=getCurPageParams();

            PageStat.onPause(this,PageStat.get_act_sr(getNameForPageEnd(),tmpMap));
        }
        BookStats.onPause(this);
    }

    protected  String getNameForPageEnd(){
        return this.getClass().getName();
    }

    protected boolean needTj(){
        return true;
    }

    protected void loadInflater(){
        if(inflater==null){
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }
    }

    protected void closePopupWindow(){
        // Dismisses first, then drops the listener and the reference, so a later dismissal cannot
        // call back into this activity.
        if(mPopupWindow!=null&&mPopupWindow.isShowing()){
            mPopupWindow.dismiss();
        }
        clearOnDismissListener(mPopupWindow);
        mPopupWindow=null;
    }

    public static void clearOnDismissListener(PopupWindow p){
        if(p==null){
            return;
        }
        p.setOnDismissListener(null);
    }

    protected final boolean isTranslucentOrFloating(){
        boolean isTranslucentOrFloating = false;
        try {
            // Reads the hidden Window styleable array and calls
            // ActivityInfo.isTranslucentOrFloating on it through reflection; any failure is
            // printed and returns false.
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    protected final boolean fixOrientation(){
        try {
            // Sets the orientation in the activity's private mActivityInfo field to unspecified
            // through reflection; true means the write succeeded.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(this);
            o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public Object getSystemService(String name) {
        try {
            if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
                LayoutInflater layoutInflater = (LayoutInflater) super.getSystemService(name);
                // A LayoutInflater accepts only one factory, so LayoutFactory is installed only
                // when none is set yet. loadInflater obtains its inflater through this override.
                if (layoutInflater != null && layoutInflater.getFactory() == null) {
                    layoutInflater.setFactory(new LayoutFactory());
                }
                return layoutInflater;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return super.getSystemService(name);
    }

    public static void handIntentByWidget(Intent intent){
        if(intent==null){
            return;
        }
        // Only intents with flag_widget_from set are affected: they get the widget provider class
        // as source address, the widget flag is raised, and a widget view stat is recorded.
        boolean fromWidget = intent.getBooleanExtra("flag_widget_from", false);
        if(fromWidget){
            putFromAddressToIntent_normal(intent, MyAppWidgetProviderNew.class.getName());
            UserManager.setFromWidget(true);
            StatRecord myWidgetSR = getMyWidgetSR(StatAction.view, PageKey.page_self.name());
            AdStatHelper.addToDB(myWidgetSR);
        }
    }

    private static StatRecord getMyWidgetSR(StatAction statAction, String target){
        StatRecord sr =  StatRecord.getNewInstance();
        sr.setPage(PageKey.widget.name());
        sr.setAction(statAction.name());
        sr.setTarget(target);
        return sr;
    }

    private StatRecord createSR(StatAction statAction, String target){
        // Builds a net_error record. pageParams holds {"source": page} only when this class maps
        // to a page title, and actionParams always holds a title entry; the same map is cleared
        // and reused between the two.
        StatRecord sr =  StatRecord.getNewInstance();
        sr.setPage(PageKey.net_error.name());
        String source = PageTitles.getPage(this.getClass().getName());
        Map<String,String> srMap = new HashMap<>(1);
        if(StringUtil.isNotEmpty(source)){
            srMap.put("source",source);
            String srStr = GsonUtil.getGson().toJson(srMap);
            sr.setPageParams(srStr);
        }
        sr.setAction(statAction.name());
        sr.setTarget(target);
        srMap.clear();
        srMap.put("title","点击重试");
        String actionStr = GsonUtil.getGson().toJson(srMap);
        sr.setActionParams(actionStr);
        return sr;
    }

    /**
     * Null by default, in which case startActivityForResult writes no page params.
     */
    public Map<String,Object> getCurPageParams(){
        return null;
    }

    protected String getCurAddress(){
        return this.getClass().getName();
    }

    public final String getFromAddress(){
        return getFromAddress(this.getIntent());
    }

    public static String getFromAddress(Intent intent){
        if(intent==null){
            return "";
        }
        // Null when the intent has no source address; only a null intent gives an empty string.
        return intent.getStringExtra(KEY_FROM_URL_CLASS);
    }

    public static void putFromAddressAndPageListToIntent(Intent intent,String curAddress,Intent pageListIntent){
        if(intent==null){
            return;
        }
        // Writes the source address with the normal replace rule, then appends that same address
        // to the history taken from pageListIntent.
        if(StringUtil.isNotEmpty(curAddress)){
            putFromAddressToIntent_auto(intent,curAddress);
            putPageHistoryToIntent_array(intent,pageListIntent,curAddress);
        }
    }

    public static void putFromAddressToIntent_h5(Intent intent,String curAddress){
        if(intent==null){
            return;
        }
        if(StringUtil.isNotEmpty(curAddress)){
            // Besides writing the address, marks the intent so later in-app launches keep this
            // address instead of replacing it.
            putFromAddressToIntent_normal(intent,curAddress);
            put_FLAG_DO_NOT_REPLACE(intent);
        }
    }

    public static void putFromAddressToIntent_normal(Intent intent,String curAddress){
        if(intent==null){
            return;
        }
        if(StringUtil.isNotEmpty(curAddress)){
            intent.putExtra(KEY_FROM_URL_CLASS,curAddress);
        }
    }

    private static void put_FLAG_DO_NOT_REPLACE(Intent intent){
        if(intent==null){
            return;
        }
        intent.putExtra(KEY_DO_NOT_REPLACE_FROM_URL_CLASS,"1");
    }

    private static void putFromAddressToIntent_auto(Intent intent,String curAddress){
        if(intent==null){
            return;
        }
        // The address is written when the intent has none, or when it has one without the
        // do-not-replace marker; a marked address is kept.
        if(StringUtil.isNotEmpty(curAddress)){
            if(intent.hasExtra(KEY_FROM_URL_CLASS)){
                if(!intent.hasExtra(KEY_DO_NOT_REPLACE_FROM_URL_CLASS)){
                    putFromAddressToIntent_normal(intent,curAddress);
                }
            }else {
                putFromAddressToIntent_normal(intent,curAddress);
            }
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if(intent!=null&&intent.getComponent()!=null){
            String className=intent.getComponent().getClassName();
            if (StringUtil.isNotEmpty(className)){
                // Only intents whose target class name contains "pelverix" get the source
                // address, page params, page history and stat object; any other target is started
                // unchanged.
                if(className.contains("pelverix")){//只在app内部跳转才带入参数
                    // The source address is written before putPageHistoryToIntent_activity, which
                    // reads it from the intent, so the current page is what gets appended to the
                    // history.
                    String curAddress=getCurAddress();
                    putFromAddressToIntent_auto(intent,curAddress);
                    Map<String,Object> curPageParams=getCurPageParams();
                    String paramStr=curPageParams==null?null:GsonUtil.getGson().toJson(curPageParams);
                    putPageParamsToIntent(intent,paramStr);
                    //把当页面跳转记录 传入路由
                    putPageHistoryToIntent_activity(intent,getIntent());
                    // A stat event the caller already placed on the intent is kept; otherwise this
                    // activity's incoming event is passed along.
                    if(!intent.hasExtra(KEY_FROM_URL_SF)){
                        StatEvent cur_sr=getSfByIntent();
                        if(cur_sr!=null){
                            putSfToIntent(cur_sr,intent);
                        }
                    }
                }
            }
        }
        super.startActivityForResult(intent,requestCode);
    }

    @Override
    public boolean onDismiss(int dialogId, DialogInterface dialog, Bundle parms) {
        // 1025 matches the id given to DialogDismissListener in
        // showRequestPermDialogByWRITE_SETTINGS; returning true marks the dismissal as handled.
        if(dialogId==1025){
            ab_dialog_is_showing.set(false);
            return true;
        }

        return false;
    }

    public String getParentPage(){
        return getParentPage(getIntent());
    }

    public static String getParentPage(Intent intent){
        // Result is the mapped page identifier, followed by SPILT_STR_FLAG and the params when
        // params exist, for example page + separator + {"id":1}.
        String pageAddress=getFromAddress(intent);
        String pageIdemtify=PageTitles.getPage(pageAddress);
        String params=getParentPageParams(intent);
        if(StringUtil.isNotEmpty(params)){
            StringBuilder builder=new StringBuilder(pageIdemtify);
            builder.append(SPILT_STR_FLAG);
            builder.append(params);
            return builder.toString();
        }else {
            return pageIdemtify;
        }
    }

    public static String getParentPageParams(Intent intent){
        if(intent==null){
            return null;
        }
        return intent.getStringExtra(KEY_FROM_URL_PARAMS);
    }

    private Activity getCurActivity(){
        return this;
    }

    public static void initBugOut(Activity activity){

    }

    public void showRequestPermDialogByWRITE_SETTINGS(final int RC,String title){
        // The dialog text names the feature from title. OK opens the system write-settings screen
        // for this package with the caller's request code.
        AlertDialog _dialog=showChoiceDialog(this, "提示", title+"必须要获取“允许修改系统设置”的权限才能正常使用，是否前往授权?", null, new ChoiceClickListener.ChoiceDialogListener() {
            @Override
            public void onOK(Bundle data) {
                ab_dialog_is_showing.set(false);
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, RC);
            }

            @Override
            public void onCancel(Bundle data) {
                ab_dialog_is_showing.set(false);
            }
        }, "取消", "去授权");
        // The flag is raised only once the dialog exists, and a dismissal listener with id 1025
        // clears it through onDismiss.
        if(_dialog!=null){
            ab_dialog_is_showing.set(true);
            _dialog.setOnDismissListener(new DialogDismissListener(1025,this,null));
        }

    }
    protected void showCommetsBindTelDialog(String action_name) {
        showChoiceDialog(this, "提示", "应国家实名制政策要求，" + action_name + "需要绑定手机号",null, new ChoiceClickListener.ChoiceDialogListener() {
            @Override
            public void onOK(Bundle data) {
                gotoBindTelActivity();
            }

            @Override
            public void onCancel(Bundle data) {

            }
        }, "暂不绑定", "立即绑定");
    }
    private void gotoBindTelActivity() {
        // The login check runs first; the bind-phone screen opens only when a user exists and has
        // no phone number.
        new CheckLoginTask(this, false) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                String _s = (String) o;
                handleLogin(_s);
            }

            protected void handleLogin(String _s) throws Exception {
                super.onSuccess(_s);
                User user = UserManager.getUser();
                if(user != null && StringUtil.isEmpty(user.getTel())) {
                    SupperActivity.this.startActivity(BindMobileActivity.createIntent(getContext()));
                }
            }
        }.execute();
    }

    /**
     * Sends an event whose id is key, with a single map entry key to seId; umengPvTj builds the
     * same event.
     */
    protected void umengClickTj(String key,String seId){
        HashMap<String,String> _map=new HashMap<>();
        _map.put(key,seId);
        StatUtil.onEvent(this,key,_map);
    }

    protected void umengPvTj(String key,String seId){
        HashMap<String,String> _map=new HashMap<>();
        _map.put(key,seId);
        StatUtil.onEvent(this,key,_map);
    }

    /**
     * 判断是否游客
     * true为是
     */
    protected boolean isTempUser(){
        // A missing user counts as a temporary user, so this returns true before any login.
        User user=UserManager.getUser();
        if(user!=null&&!user.isTempUser()) {
            return false;
        }else {
            return true;
        }
    }
}
