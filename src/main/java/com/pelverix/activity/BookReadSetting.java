/*
 * Shows the reader's extra-settings screen as a list of rows and writes the user's choices into
 * the ReaderStyle passed in by the caller. onCreate reads the style and book from the launch
 * extras, keeps a copy of the style, and fills the adapter. Toggle rows are handled by
 * itemClickListener. Plain rows open choice screens through startActivityForResult, and
 * onActivityResult writes the returned value into the style and updates that row's right-hand
 * text. Eye protection also passes through the overlay permission and settings screens, and the
 * volume-key row can open a purchase screen. On destroy, a style-changed event carrying the edited
 * style is sent when the style or the saved UI mode differs from its value at creation.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import dialog.ChoiceClickListener;
import dialog.ConfirmDialog;

import com.pelverix.core.ThemeManager;

import app.device.DeviceInfo;

import com.core.sdk.core.ActionBarConfig;
import com.core.sdk.core.Event;
import com.core.sdk.core.Logger;

import com.pelverix.R;
import com.pelverix.adapter.ReadSettingItemAdapter;
import com.pelverix.item.ItemActionListener;
import com.pelverix.holder.ItemHolder;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.ReaderThemes;
import com.pelverix.model.CheckItem;
import com.pelverix.model.CheckableItem;
import com.pelverix.model.Book;
import com.pelverix.model.DividerItem2;
import com.pelverix.model.FontHelper;
import com.pelverix.model.FontThemeItem;
import com.pelverix.model.PlaceholderModelOne;
import com.pelverix.model.PlaceholderModelTwo;
import com.pelverix.model.SettingRowItem;
import com.pelverix.task.AdvStateTask;
import com.pelverix.util.CameraIntentHelper;
import com.pelverix.util.EyeProtectHelper;
import com.pelverix.util.FileUtil;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;
import com.pelverix.widget.MyToggleButton;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kit.IOUtil;
import kit.IntentUtil;
import kit.ToastUtil;
import kit.UriUtil;

import roboguice.inject.InjectView;

public class BookReadSetting extends SupperActivity implements AdapterView.OnItemClickListener{

    /**
     * Row ids are handed out in declaration order starting at 100, so eyeProtectItemId is 100,
     * volumeKeyTurnItemId 103, pageAnimItemId 104 and chineseConvItemId 109. Rows and click
     * handlers are matched by these ids, not by list position.
     */
    private static final AtomicInteger itemIdCounter = new AtomicInteger(100);
    private static final int eyeProtectItemId = itemIdCounter.getAndIncrement();
    private static final int autoBuyItemId = itemIdCounter.getAndIncrement();
    private static final int autoBuyOptionItemId = itemIdCounter.getAndIncrement();
    private static final int volumeKeyTurnItemId = itemIdCounter.getAndIncrement();
    private static final int pageAnimItemId = itemIdCounter.getAndIncrement();
    private static final int pageMarginItemId = itemIdCounter.getAndIncrement();
    private static final int lineSpacingItemId = itemIdCounter.getAndIncrement();
    private static final int fontItemId = itemIdCounter.getAndIncrement();
    private static final int backgroundImageItemId = itemIdCounter.getAndIncrement();
    private static final int chineseConvItemId = itemIdCounter.getAndIncrement();

    /**
     * Packs the style and book as serializable extras under the keys "readerStyle" and "book",
     * which onCreate reads back. The style must not be null, because onCreate calls copy() on it.
     */
    public static Intent createIntent(Context context, ReaderStyle readerStyle, Book book) {
        Intent intent = new Intent(context, BookReadSetting.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("readerStyle", readerStyle);
        bundle.putSerializable("book", book);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        return new ActionBarConfig("更多设置");
    }

    @Override
    protected View inflateActionBarView() {
        // Inflates the night-style action bar and keeps its left part in leftLayout so onCreate
        // can attach the back ripple. When translucent status is supported and the window is full
        // screen, the top padding equals the status bar height so the bar content sits below the
        // status bar.
        LinearLayout linearLayout= (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_actionbar_night,null);
        leftLayout=linearLayout.findViewById(R.id.action_bar_left_linear_layout);
        if (StatUtil.supportsTranslucentStatus()){
            if (isFullScreen()){
                linearLayout.setPadding(0,getStatusBarHeight(),0,0);
            }
        }
        return linearLayout;
    }


    /**
     * Stays null until inflateActionBarView runs, which is why onCreate checks it before setting
     * the ripple.
     */
    private LinearLayout leftLayout;

    @Override
    protected int getContentView() {
        return R.layout.act_book_setting;
    }

    /**
     * Edited in place by every handler here; the same object is sent with the style-changed event
     * in onDestroy.
     */
    ReaderStyle readerStyle;

    /**
     * Snapshot taken in onCreate before any row is built, so it still holds the values from before
     * buildSettingItems and the choice screens changed anything; onDestroy compares against it.
     */
    ReaderStyle originalStyle;

    Book book;


    @InjectView(R.id.act_reader_setting_list)
    ListView settingList;

    private ReadSettingItemAdapter settingAdapter;

    /**
     * Request codes for the choice screens: One is page margin, Two line spacing, Three font, Four
     * page animation, Five image pick, Six crop, and Eight simplified or traditional text.
     * onActivityResult routes on these codes.
     */
    private final int requestCodeOne = 1;

    private final int requestCodeTwo = 2;

    private final int requestCodeThree = 3;

    private final int requestCodeFour = 4;

    private final int requestCodeFive = 5;

    private final int requestCodeSix = 6;

    private final int requestCodeEight = 8;

    /**
     * True only while the font label is the default one. It gates the simplified/traditional row
     * in onItemClick and is recomputed whenever a font is picked.
     */
    private boolean fontSupportsConversion;

    /**
     * Order matters here. The style must be read and copied before buildSettingItems, which may
     * change it, and the adapter must be attached before rows are added. openTime is taken after
     * the rows are built and holds back the VIP tip for toggles in the first 500 ms. savedUiMode
     * records the UI mode now so onDestroy can compare it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.getInstance().register(ThemeManager.getKey((Object) this),getGlobalView());
        detailIconViewByRead();
        readerStyle = (ReaderStyle) this.getSerializableData("readerStyle");
        book = (Book) getSerializableData("book");
        originalStyle = readerStyle.copy();
        settingAdapter = new ReadSettingItemAdapter(this);
        settingList.setAdapter(settingAdapter);
        settingList.setOnItemClickListener(this);
        buildSettingItems();
        openTime = System.currentTimeMillis();
        if (StatUtil.supportsTranslucentStatus()){
            // In the night theme the status bar gets the dark colour and the back button the night
            // ripple. Any other theme only gets the day ripple and keeps its status bar colour.
            if (ThemeManager.getInstance().getThemeName().equals("night")) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.col_101418));
                if (leftLayout!=null) {
                    setBackClickRipple(leftLayout,R.drawable.back_ripple_xdf_night);
                }
            }else {
                if (leftLayout!=null) {
                    setBackClickRipple(leftLayout,R.drawable.back_ripple_day_def);
                }
            }
        }
        savedUiMode=UserManager.getSavedUiMode();
    }

    /**
     * 构建设置项列表。
     * 各设置项：
     *   1. 护眼模式 - 切换
     *   2. 音量键翻页 - 切换
     *   3. 翻页动画 - 跳转选择
     *   4. 行间距 - 跳转选择
     *   5. 页边距 - 跳转选择
     *   6. 字体 - 跳转选择
     *   7. 简繁切换 - 跳转选择
     */
    private void buildSettingItems() {
        // 分隔符
        settingAdapter.addItem(SettingRowItem.getLineBItem(), null, itemClickListener);
        // The row layout is fixed: position 0 is a divider and position 1 is the eye-protection
        // row, which is why the eye-protection code elsewhere reaches it with getItemHolder(1).
        // Its checked state comes from EyeProtectHelper, not from readerStyle.
        settingAdapter.addItem(new CheckableItem("护眼模式", eyeProtectItemId, EyeProtectHelper.isEyeProtectEnabled()), null, itemClickListener);
        settingAdapter.addItem(SettingRowItem.getLineSItem(), null);

        // 音量键翻页
        boolean volumeKeyEnabled = readerStyle.getUseSoundControl() == 1;
        // A saved volume-key setting is shown as off when the free-time check fails; the style
        // itself keeps its value until the user toggles the row.
        if (volumeKeyEnabled && !AdvStateTask.isFreeTimeValid()) {
            volumeKeyEnabled = false;
        }
        // The last argument is the same free-time flag that the purchase-return branch in
        // onActivityResult later applies with setEnabled.
        settingAdapter.addItem(new CheckableItem("音量键翻页", volumeKeyTurnItemId, volumeKeyEnabled, AdvStateTask.isFreeTimeValid()), null, itemClickListener);
        settingAdapter.addItem(SettingRowItem.getLineBItem(), null);

        // 翻页动画
        String pageAnimStr = getPageAnimLabel(readerStyle);
        settingAdapter.addItem(new SettingRowItem("翻页动画", pageAnimStr, pageAnimItemId, 0), null);
        settingAdapter.addItem(SettingRowItem.getLineSItem(), null);

        // 行间距
        String lineSpacing = getLineSpacingText(readerStyle);
        // getLineSpacingText returns a signed integer string, so 0 becomes the default label and
        // positive values get a plus sign. For example, a rate of 10.9 gives "3", shown as "+3",
        // while 10.4 gives "-2", shown unchanged.
        if (lineSpacing.equals("0")) {
            lineSpacing = "默认";
        } else if (!lineSpacing.equals("默认") && Integer.parseInt(lineSpacing) > 0) {
            lineSpacing = "+" + lineSpacing;
        }
        settingAdapter.addItem(new SettingRowItem("行间距", lineSpacing, lineSpacingItemId, 0), null);
        settingAdapter.addItem(SettingRowItem.getLineSItem(), null);

        // 页边距
        int pageMarginVal = Math.round((getPageMargin(readerStyle) - 60) / 10f);
        // The clamped margin is shown relative to 60 in steps of 10: a margin of 80 shows "+2", 60
        // shows the default label and 40 shows "-2". The 0..110 clamp keeps the shown value
        // between -6 and +5.
        String pageMarginStr = pageMarginVal == 0 ? "默认" : (pageMarginVal > 0 ? "+" + pageMarginVal : "" + pageMarginVal);
        settingAdapter.addItem(new SettingRowItem("页边距", pageMarginStr, pageMarginItemId, 0), null);
        settingAdapter.addItem(SettingRowItem.getLineBItem(), null);

        // 字体
        String fontLabel = getFontLabel(readerStyle);
        // Compared here without regard to case, but with plain equals when a font is picked in
        // onActivityResult.
        fontSupportsConversion = fontLabel.equalsIgnoreCase("默认");
        settingAdapter.addItem(new SettingRowItem("字体", fontLabel, fontItemId, 0), null);
        settingAdapter.addItem(SettingRowItem.getLineSItem(), null);

        // 简繁切换：仅当字体为默认时才允许切换
        if (!fontSupportsConversion && !readerStyle.isLanguageSimple()) {
            // Traditional text is allowed only with the default font, so a non-default font forces
            // simplified text. originalStyle was copied before this, so the copy still holds the
            // old language value for onDestroy's comparison.
            readerStyle.setLanguageSimple(true);
        }
        String chineseConvStr = readerStyle.isLanguageSimple() ? "简体" : "繁体";
        settingAdapter.addItem(new SettingRowItem("简繁切换", chineseConvStr, chineseConvItemId, 0), null);
        settingAdapter.addItem(SettingRowItem.getLineBItem(), null);

        settingAdapter.notifyDataSetChanged();
    }

    /**
     * Handles the toggle rows. Each branch treats item.isCheck() as the state the user has just
     * chosen.
     */
    private final ItemActionListener itemClickListener = new ItemActionListener() {
        @Override
        public void onItemAction(ItemHolder itemHolder, View view, int... position) {
            // Dispatches on the row id; an id with no branch below does nothing.
            CheckableItem item = (CheckableItem) itemHolder.getItem();
            if (item.getItemId() == autoBuyItemId) {
                // The auto-buy flags are stored per book id through FileUtil. refreshAutoBuyStates
                // then re-reads both flags so the two related rows match the stored values.
                FileUtil.setAutoBuy(book.getBookID(), item.isCheck());
                if (item.isCheck()) {
                    StatUtil.onEvent("Read_Setting_Used", "自动购买开启");
                } else {
                    StatUtil.onEvent("Read_Setting_Used", "自动购买关闭");
                }
                refreshAutoBuyStates();
            } else if (item.getItemId() == autoBuyOptionItemId) {
                FileUtil.setAutoBuyOption(book.getBookID(), item.isCheck());
                refreshAutoBuyStates();
            } else if (item.getItemId() == volumeKeyTurnItemId) {
                // A click that did not come from the toggle itself opens the single-purchase
                // screen. Its result arrives under request code 41394, where the row's enabled
                // state is refreshed.
                if (!(view instanceof MyToggleButton)){
                    Intent aIntent=OpenVipActivity.createSingleBuyIntent(BookReadSetting.this,"音量键翻页");
                    startActivityForResult(aIntent,41394);
                } else {
                    // Stored as 1 or 0 in the style, the form that buildSettingItems reads back
                    // with getUseSoundControl() == 1.
                    readerStyle.setUseSoundControl(item.isCheck() ? 1 : 0);
                    if (item.isCheck()) {
                        // The VIP tip is shown only when the toggle is turned on more than 500 ms
                        // after onCreate; an earlier enable shows no tip.
                        if (System.currentTimeMillis() - openTime > 500L) {
                            BookReadingActivityNew.showVipTip(BookReadSetting.this);
                        }

                        StatUtil.onEvent("Read_Setting_Used", "音量键翻页开启");
                    } else {
                        StatUtil.onEvent("Read_Setting_Used", "音量键翻页关闭");
                    }
                }
            } else if (item.getItemId() == eyeProtectItemId) {
                // Enabling runs a chain of checks. On Android 6.0 and later the overlay permission
                // must be granted first. Then, on a MIUI device whose tip has not been shown, the
                // MIUI settings hint appears instead and the row is unchecked. Only otherwise is
                // eye protection turned on and logged.
                if (item.isCheck()) {
                    boolean isMiui = UserManager.isMiuiDevice(); // 小米手机
                    boolean isMiuiTipShownBefore = UserManager.isMiuiTipShown();
                    boolean isMiuiTipShownNow = !isMiuiTipShownBefore;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) { // 6.0以上
                        // 6.0以上需要悬浮窗权限
                        if (!Settings.canDrawOverlays(SupperApplication.getInstance())){
                            // While this dialog is open the row stays checked; onActivityResult
                            // for overlayRequestCode later sets it to the real eye-protection
                            // state. Choosing cancel changes nothing.
                            showChoiceDialog(BookReadSetting.this, "提示", "护眼功能必须要获取“允许在其它应用的上层显示”的权限才能正常使用，是否前往授权?", null, new ChoiceClickListener.ChoiceDialogListener() {
                                @Override
                                public void onOK(Bundle data) {
                                    try {
                                        // Returns quietly when no activity handles the
                                        // overlay-permission action, so no launch is tried with an
                                        // intent nothing can resolve.
                                        if(!isIntentResolvable(BookReadSetting.this, Settings.ACTION_MANAGE_OVERLAY_PERMISSION)){
                                            return ;
                                        }
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                                        startActivityForResult(intent, overlayRequestCode);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onCancel(Bundle data) {

                                }
                            },"取消","去授权");
                        } else {
                            if(isMiuiTipShownNow && isMiui) { // 标识是小米手机, 且提示没显示
                                // The dialog's button opens the app-details screen of the system
                                // settings package through an explicit component. That launch also
                                // uses overlayRequestCode, and the overlay flag is saved as
                                // granted right after the launch call.
                                showConfirmDialog(BookReadSetting.this,"MIUI用户提示","开启护眼模式需进入\"系统设置>应用>悦读小站\"中打开\"显示悬浮窗\"设置","去设置",new ConfirmDialog.ConfirmListener() {
                                    @Override
                                    public void onDismiss(Context context, Bundle data) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails"));
                                        intent.setData(Uri.parse("package:" + getPackageName()));
                                        startActivityForResult(intent, overlayRequestCode);
                                        UserManager.setOverlayGranted(true);
                                    }
                                },null);
                                ((CheckableItem) settingAdapter.getItemHolder(1).getItem()).setCheck(false);
                                EyeProtectHelper.disableEyeProtect();
                            } else {
                                EyeProtectHelper.enableEyeProtect(BookReadSetting.this);
                                StatUtil.onEvent("Read_Setting_Used", "护眼开启");
                            }
                        }
                    } else if(isMiuiTipShownNow && isMiui) {
                        showConfirmDialog(BookReadSetting.this, "MIUI用户提示", "开启护眼模式需进入\"系统设置>应用>悦读小站\"中打开\"显示悬浮窗\"设置", "去设置", new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onDismiss(Context context, Bundle data) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails"));
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, overlayRequestCode);
                                UserManager.setOverlayGranted(true);
                            }
                        }, null);
                        ((CheckableItem) settingAdapter.getItemHolder(1).getItem()).setCheck(false);
                        EyeProtectHelper.disableEyeProtect();
                    }  else{
                        EyeProtectHelper.enableEyeProtect(BookReadSetting.this);
                        StatUtil.onEvent("Read_Setting_Used", "护眼开启");
                    }
                } else {
                    EyeProtectHelper.disableEyeProtect();
                    StatUtil.onEvent("Read_Setting_Used", "护眼关闭");
                }
            }
        }
    };

    /**
     * Returns true when at least one activity matches the bare action with MATCH_DEFAULT_ONLY. Any
     * exception from the package manager is logged and gives false.
     */
    public boolean isIntentResolvable(Context context, String action) {
        try {
            Intent intent = new Intent(action);
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return list.size() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** 主要用来记录打开当前页面时间 */
    long openTime;

    /**
     * 刷新自动购买相关列表状态
     */
    private void refreshAutoBuyStates() {
        // Walks every row, skipping non-toggle rows, and sets both auto-buy checks from the values
        // stored for the current book, then redraws the list once.
        List<ItemHolder> itemHolders = settingAdapter.getItemHolders();
        for(ItemHolder itemHolder:itemHolders){
            if(!(itemHolder.getItem() instanceof CheckableItem)){
                continue;
            }
            CheckableItem item = (CheckableItem) itemHolder.getItem();
            if (item.getItemId() == autoBuyItemId) {
                item.setCheck(FileUtil.isAutoBuy(book.getBookID()));
            } else if (item.getItemId() == autoBuyOptionItemId) {
                item.setCheck(FileUtil.isAutoBuyOption(book.getBookID()));
            }
        }
        settingAdapter.notifyDataSetChanged();
    }

    /**
     * Only SettingRowItem rows react to a list click. Placeholders and both kinds of check rows
     * return early, since toggles are handled by itemClickListener. Each remaining row opens a
     * choice screen seeded with the current value, under a request code that onActivityResult uses
     * to apply the answer.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (settingAdapter == null || settingAdapter.getCount() < 1) {
            return;
        }
        ItemHolder holder = settingAdapter.getItemHolder(position);
        Object obj = holder.getItem();
        if (obj instanceof PlaceholderModelOne || obj instanceof PlaceholderModelTwo) {
            return;
        }
        if (obj instanceof CheckItem) {
            return;
        }
        if (obj instanceof CheckableItem) {
            return;
        }
        SettingRowItem item = (SettingRowItem) obj;
        int itemId = item.getItemId();
        if (itemId == pageAnimItemId) {
            Intent aIntent = BookReadSettingForChoiceActivity.createFlipEffectIntent(this, readerStyle.getSimpleFlipEffect());
            startActivityForResult(aIntent, requestCodeFour);
        } else if (itemId == pageMarginItemId) {
            Intent intent = BookReadSettingForChoiceActivity.createPageMarginIntent(this, getPageMargin(readerStyle), readerStyle);
            startActivityForResult(intent, requestCodeOne);
        } else if (itemId == lineSpacingItemId) {
            // The current spacing is passed as the same step number the row shows, for example 3
            // for a rate of 10.9.
            Intent intent = BookReadSettingForChoiceActivity.createLineSpaceIntent(this, Integer.parseInt(getLineSpacingText(readerStyle)), readerStyle);
            startActivityForResult(intent, requestCodeTwo);
        } else if (itemId == fontItemId) {
            Intent intent = BookReadChoiceFontActivity.createIntent(BookReadSetting.this, getFontLabel(readerStyle));
            startActivityForResult(intent, requestCodeThree);
        } else if (itemId == backgroundImageItemId) {
            // 背景图选项（当前列表中未添加）
            Intent intent = IntentUtil.createPhotoPickerIntent();
            // If the photo picker intent cannot be started, the system gallery pick for images is
            // tried with the same request code.
            try {
                startActivityForResult(intent, requestCodeFive);
            } catch (Exception e) {
                e.printStackTrace();
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);//选择图片
                galleryIntent.setType("image/*");
                startActivityForResult(galleryIntent, requestCodeFive);// 取图片
            }
        } else if (itemId == chineseConvItemId) {
            // With a non-default font only a toast is shown, keeping traditional text tied to the
            // default font.
            if (fontSupportsConversion) {
                Intent intent = BookReadSettingForChoiceActivity.createLanguageIntent(this, readerStyle.isLanguageSimple());
                startActivityForResult(intent, requestCodeEight);
            } else {
                ToastUtil.show(this, "当前字体不支持简繁切换");
            }
        }
    }


    // 悬浮窗权限请求码
    private final int overlayRequestCode = 2002;

    /**
     * Routes results by request code. The overlay case runs before the RESULT_OK check, so the
     * eye-protection row is re-synced whatever the settings screen returns. After that, only
     * RESULT_OK results go on. An image pick leads to a crop, a crop sets the theme background and
     * a purchase refreshes the volume-key row. The remaining cases need a data intent whose "data"
     * extra holds the chosen item.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == overlayRequestCode) {
            boolean isMiui = UserManager.isMiuiDevice(); // 小米手机
            // On 6.0 and later the platform check decides. On older MIUI devices the app-ops check
            // in canDrawOverlaysCompat decides. On other older devices nothing is enabled here,
            // and the row just mirrors the current state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 6.0以上
                if(Settings.canDrawOverlays(SupperApplication.getInstance())){
                    UserManager.setOverlayGranted(true);
                    EyeProtectHelper.enableEyeProtect(BookReadSetting.this);
                    StatUtil.onEvent("Read_Setting_Used", "护眼开启");
                } else {
                    ToastUtil.show(BookReadSetting.this, "未获取到“允许在其它应用的上层显示”权限，护眼模式将不能正常使用");
                }
            } else if(isMiui) { // 标识是小米手机
                if(canDrawOverlaysCompat(this)){
                    UserManager.setOverlayGranted(true);
                    EyeProtectHelper.enableEyeProtect(BookReadSetting.this);
                    StatUtil.onEvent("Read_Setting_Used", "护眼开启");
                }
            }
            // Row 1 is set from the helper's actual state, so the checkbox matches whatever the
            // permission flow produced.
            boolean isProtected = EyeProtectHelper.isEyeProtectEnabled();
            ((CheckableItem) settingAdapter.getItemHolder(1).getItem()).setCheck(isProtected);
            settingAdapter.notifyDataSetChanged();
        }

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == requestCodeFive) {
            Uri localUri = data.getData();
            String localPath = UriUtil.getLocalPathFromUri(localUri, this);
            if (localPath == null || localPath.trim().length() == 0) {
                ToastUtil.show(this, "图片路径获取失败");
                return;
            }

            // The crop screen is given the full screen size and writes to the fixed crop path,
            // which the requestCodeSix branch reads back.
            int screenWidth = SupperApplication.getScreenWidth();
            int screenHeight = SupperApplication.getScreenHeight();
            String cropOutPath = FileUtil.getCropImagePath();
            Intent cropIntent = CameraIntentHelper.createCropIntent(this, localPath, cropOutPath, screenWidth, screenHeight);
            startActivityForResult(cropIntent, requestCodeSix);
        } else if (requestCode == requestCodeSix) {
            Logger.d(tag, "裁剪成功");
            FontThemeItem themeItem = ReaderThemes.getCurrentTheme();
            String cropPath = FileUtil.getCropImagePath();
            // The background changes only when the crop file exists. In that case the current
            // theme item keeps the path, the style switches to that theme's id and the path is
            // saved through UserManager.
            if (IOUtil.fileExist(cropPath)) {
                themeItem.setBgLocalPath(cropPath);
                readerStyle.setThemeId(themeItem.getId());
                UserManager.setBgImagePath(themeItem.getBgLocalPath());
            }
        }else if(requestCode==41394) {
            try {
                List<ItemHolder> itemHolders = settingAdapter.getItemHolders();
                for (ItemHolder itemHolder : itemHolders) {
                    if (!(itemHolder.getItem() instanceof CheckableItem)) {
                        continue;
                    }
                    CheckableItem item = (CheckableItem) itemHolder.getItem();
                    if (item.getItemId() == volumeKeyTurnItemId) {
                        // Enables the volume-key row only if the free-time check now passes, then
                        // stops at the first match.
                        item.setEnabled(AdvStateTask.isFreeTimeValid());
                        settingAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The font and choice results below read the "data" extra, so a missing intent ends here.
        if (data == null) return;

        if (requestCode == requestCodeThree) {
            DividerItem2 item = (DividerItem2) data.getSerializableExtra("data");
            if (item != null) {
                // Uses the font file only if it has already been saved for this url and name.
                // Otherwise the style falls back to the default font, while the row still shows
                // the chosen name.
                String fontSavePath = BookReadChoiceFontActivity.getFontSavePath(item.getUrl(), item.getNameCN());
                if (IOUtil.fileExist(fontSavePath)) {
                    readerStyle.setFontStyle("[custom]" + fontSavePath);
                } else {
                    readerStyle.setFontStyle("默认");
                }

                String label = item.getNameCN();
                setFontRightText(label);
                StatUtil.onEvent("Read_Setting_Used", label);
                // A non-default font forces simplified text and updates that row as well, matching
                // the rule in buildSettingItems.
                fontSupportsConversion = label.equals("默认");
                if (!fontSupportsConversion) {
                    readerStyle.setLanguageSimple(true);
                    setChineseConvRightText("简体");
                }
            }
            return;
        }

        // Every remaining request returns a CheckItem whose id carries the chosen value and whose
        // title is the label to show.
        CheckItem item = (CheckItem) data.getSerializableExtra("data");
        if (item == null) {
            return;
        }
        if (requestCode == requestCodeFour) {
            readerStyle.setSimpleFlipEffect(item.getItemId());
            String label = item.getItemTitle();
            setPageAnimRightText(label);
            StatUtil.onEvent("Read_Setting_Used", label);
        } else if (requestCode == requestCodeOne) {
            int margin = item.getItemId();
            // The same value is written to both sides, and getPageMargin reads only the left one.
            readerStyle.setPaddingLeft(margin);
            readerStyle.setPaddingRight(margin);
            String label = item.getItemTitle();
            setPageMarginRightText(label);
            StatUtil.onEvent("Read_Setting_Used", "页边距:" + label);
        } else if (requestCode == requestCodeTwo) {
            // Inverse of getLineSpacingText: a step id of 3 gives 10.6 + 0.3 = 10.9, and an id of
            // -2 gives 10.4.
            float lineSpace = 10.6f + (item.getItemId()) / 10.0f;
            readerStyle.setLineSpaceRate(lineSpace);
            String label = item.getItemTitle();
            setLineSpacingRightText(label);
            StatUtil.onEvent("Read_Setting_Used", "行间距：" + label);
        } else if (requestCode == requestCodeEight) {
            // An id of 0 means simplified. Choosing traditional resets any non-default font to the
            // default, so the two settings never disagree.
            boolean isSimple = item.getItemId() == 0;
            readerStyle.setLanguageSimple(isSimple);
            if (!isSimple) {
                String currentFont = getFontLabel(readerStyle);
                if (!currentFont.equals("默认")) {
                    readerStyle.setFontStyle("默认");
                    setFontRightText("默认");
                }
            }
            String label = item.getItemTitle();
            setChineseConvRightText(label);
            StatUtil.onEvent("Read_Setting_Used", label);
        }
    }

    //判断是否获取到悬浮窗权限
    public static boolean canDrawOverlaysCompat(Context context) {
        // From KitKat on, the answer comes from the app-ops check with op 24; on older versions
        // this returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return checkOpAllowed(context, 24);
        } else {
            return true;
        }
    }

    /**
     * Calls AppOpsManager.checkOp through reflection with the op, the calling uid and this
     * package, and returns true only for MODE_ALLOWED. Any reflection failure, and every version
     * below KitKat, gives false. Outside an incoming binder call, Binder.getCallingUid returns
     * this process's own uid.
     */
    private static boolean checkOpAllowed(Context context, int op) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Class c = AppOpsManager.class;
                Method method = c.getDeclaredMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
                int res = (Integer) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
                return res == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.e("BookReadSetting checkOp", "Below API 19 cannot invoke!");
        }
        return false;
    }

    /**
     * Updates the right-hand text of the font row, found by id rather than position, then redraws
     * the list. The four setters below do the same for their own rows.
     */
    private void setFontRightText(String text) {
        List<ItemHolder> holders = settingAdapter.getItemHolders();
        for (ItemHolder holder : holders) {
            if (holder.getItem() instanceof SettingRowItem) {
                int id = ((SettingRowItem) holder.getItem()).getItemId();
                if (id == fontItemId) {
                    ((SettingRowItem) holder.getItem()).setRightTv(text);
                    break;
                }
            }
        }
        settingAdapter.notifyDataSetChanged();
    }

    /**
     * 设置翻页动画列表右侧文字
     */
    private void setPageAnimRightText(String text) {
        List<ItemHolder> holders = settingAdapter.getItemHolders();
        for (ItemHolder holder : holders) {
            if(!(holder.getItem() instanceof SettingRowItem)){
                continue;
            }
            SettingRowItem item=(SettingRowItem)holder.getItem();
            if (item.getItemId() == pageAnimItemId) {
                ((SettingRowItem) holder.getItem()).setRightTv(text);
                break;
            }
        }
        settingAdapter.notifyDataSetChanged();
    }

    private void setPageMarginRightText(String text) {
        List<ItemHolder> holders = settingAdapter.getItemHolders();
        for (ItemHolder holder : holders) {
            if(!(holder.getItem() instanceof SettingRowItem)){
                continue;
            }
            SettingRowItem item=(SettingRowItem)holder.getItem();
            if (item.getItemId() == pageMarginItemId) {
                ((SettingRowItem) holder.getItem()).setRightTv(text);
                break;
            }
        }
        settingAdapter.notifyDataSetChanged();
    }

    private void setLineSpacingRightText(String text) {
        List<ItemHolder> holders = settingAdapter.getItemHolders();
        for (ItemHolder holder : holders) {
            if(!(holder.getItem() instanceof SettingRowItem)){
                continue;
            }
            SettingRowItem item=(SettingRowItem)holder.getItem();
            if (item.getItemId() == lineSpacingItemId) {
                ((SettingRowItem) holder.getItem()).setRightTv(text);
                break;
            }
        }
        settingAdapter.notifyDataSetChanged();
    }

    private void setChineseConvRightText(String text) {
        List<ItemHolder> holders = settingAdapter.getItemHolders();
        for (ItemHolder holder : holders) {
            if(!(holder.getItem() instanceof SettingRowItem)){
                continue;
            }
            SettingRowItem item=(SettingRowItem)holder.getItem();
            if (item.getItemId() == chineseConvItemId) {
                ((SettingRowItem) holder.getItem()).setRightTv(text);
                break;
            }
        }
        settingAdapter.notifyDataSetChanged();
    }
    /**
     * 获取动画类型文字描述
     */
    private String getPageAnimLabel(ReaderStyle readerStyle){
        // Maps the flip effect number to its label: 2 is "3D", 3 is the sliding label, and 4, 5
        // and 6 share the shifting label. Any other value falls through to the no-animation label.
        if(readerStyle.getSimpleFlipEffect()==2){
            return "3D";
        } else if(readerStyle.getSimpleFlipEffect()==4){
            return "左右平移";
        } else if(readerStyle.getSimpleFlipEffect()==3){
            return "左右滑动";
        } else if(readerStyle.getSimpleFlipEffect()==6){
            return "左右平移";
        } else if(readerStyle.getSimpleFlipEffect()==5){
            return "左右平移";
        } else if(readerStyle.getSimpleFlipEffect()==10){
        }
        return "无动画";
    }

    /**
     * 获取页边距
     */
    private int getPageMargin(ReaderStyle readerStyle) {
        // Clamps the left padding into 0..110, so a stored 150 is treated as 110 and a negative
        // value as 0. The clamped value is used both for the row label and for seeding the margin
        // screen.
        int maxMargin = 110;
        int magin = readerStyle.getPaddingLeft();
        if (magin > maxMargin) {
            magin = maxMargin;
        } else if (magin < 0) {
            magin = 0;
        }
        return magin;
    }

    /**
     * 获取行间距文字描述
     */
    private String getLineSpacingText(ReaderStyle readerStyle) {
        // Turns the rate into a step number by subtracting 10.6, scaling by ten and rounding.
        // Rounding absorbs float error; for example, 10.9 - 10.6 is not exactly 0.3 in float.
        float val = readerStyle.getLineSpaceRate();
        val -= 10.6f;
        val *= 10;
        int ival = Math.round(val);
        return String.valueOf(ival);
    }

    /**
     * This label decides fontSupportsConversion and is passed to the font screen as the current
     * choice.
     */
    private String getFontLabel(ReaderStyle readerStyle) {
        return FontHelper.getFontStyleLable(readerStyle);
    }

    /**
     * The style-changed event goes out before super.onDestroy. It carries the edited style
     * whenever that style differs from the copy taken in onCreate or the saved UI mode changed in
     * the meantime. Afterwards the adapter is destroyed and the theme registration made in
     * onCreate is removed.
     */
    @Override
    protected void onDestroy() {
        if (readerStyle != null) {
            int savedUiMode=UserManager.getSavedUiMode();
            if (!readerStyle.isSameStyle(originalStyle)||this.savedUiMode!=savedUiMode) {
                Event event = new Event(BookReadingActivityNew.LOGGER, DeviceInfo.EVENT_READER_STYLE_CHANGED);
                event.setData(readerStyle);
                sendEvent(event);
            }
        }
        super.onDestroy();
        this.settingAdapter.destroy();
        ThemeManager.getInstance().unregister(ThemeManager.getKey((Object)this));
    }

    /**
     * UI mode read in onCreate and compared with the stored value in onDestroy.
     */
    int savedUiMode=0;

}
