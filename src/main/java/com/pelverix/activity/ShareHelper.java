/*
 * Builds and runs social shares for an Activity through the Umeng share SDK. Content setters fill
 * the title, text, url, image and book fields; then either openSharePanel shows a popup grid of
 * targets, or a setter such as setShareWeChat shares at once. A tap on a grid item ends in
 * shareWithOptions, which turns the stored fields into a ShareAction, or in openFriendList for the
 * in-app friend target. The SDK's success and failure callbacks post a toast and the ShareCallback
 * to the task handler, and a success may trigger a throttled gold reward through ShareRewardTask.
 * The ready flag ties setters to the panel: a channel filter only trims the adapter before the
 * first markReady, and a separate static popup reports received coupons and beans.
 */
package com.pelverix.activity;

import com.pelverix.model.Book;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.sdk.ui.adapter.ListItem;
import com.pelverix.R;
import com.pelverix.adapter.UmengShareAdapter;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.AdvSwitch;
import com.pelverix.model.GoldInfo;
import com.pelverix.model.ShareTarget;
import com.pelverix.model.User;
import com.pelverix.task.CheckLoginHighTask;
import com.pelverix.task.ShareRewardTask;
import com.pelverix.util.NetworkChecker;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import handler.AppHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import kit.StringUtil;
import kit.ToastUtil;
import kit.UrlParams;

import app.download2.ShareCallback;

import reporting.EventReporter;

import event.EventType;

import app.api.AppConfigLoader;

/**
 * @Description:分享操作实现<br/>
 * 
 */
public class ShareHelper {

    /**
     * Static, so the 3000 ms reward throttle in sendShareReward is shared by every ShareHelper
     * instance in the process, not kept per screen.
     */
    private static long lastRewardTime = 0;
    /**
     * Held weakly so the helper does not keep the activity reachable; getActivity and
     * activityRef.get() return null once it has been collected.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Grid adapter of ShareTarget items: the constructor fills it, applyMediaFilter removes from
     * it and setTarget appends the in-app friend item.
     */
    private UmengShareAdapter adapter = null;
    /**
     * Becomes true through markReady or applyMediaFilter and is never reset; while it is false,
     * setShareFull may still trim the adapter by a channel list.
     */
    private boolean ready = false;
    /**
     * At most one share popup per helper; showSharePanel dismisses the old one before creating a
     * new one.
     */
    private PopupWindow sharePopup = null;
    private LayoutInflater inflater = null;
    public ShareHelper(Activity activity)
    {
       // Defaults to the general target set rather than the two WeChat targets.
       this( activity,false);
    }
    /**
     * Also read by rewardAfterShare: with it set, a success passes the first reward gate even when
     * no reward type was given.
     */
    private boolean showWeChat;
    /**
     * With showWeChat the grid holds only the WEIXIN and WEIXIN_CIRCLE targets; otherwise the item
     * list comes from TaskCenterInvitationShareActivity.addShareItems.
     */
    public ShareHelper(Activity activity,boolean showWeChat){
    	this.activityRef = new WeakReference<Activity>(activity);
        this.adapter = new UmengShareAdapter(activity);
        // Reset so that the first setTarget call adds the friend item.
        moreAdded = false;
        this.showWeChat = showWeChat;
        if(showWeChat){
        	adapter.addItem(new ShareTarget(R.drawable.ic_share_wx, "微信好友", SHARE_MEDIA.WEIXIN),null);
        	adapter.addItem(new ShareTarget(R.drawable.ic_share_wxmoments,"朋友圈",SHARE_MEDIA.WEIXIN_CIRCLE),null);
        } else {
            TaskCenterInvitationShareActivity.addShareItems(adapter);
        }
    }

    /**
     * Called only from openSharePanel on API 23 and above. When write-storage permission is
     * already granted the panel opens at once; otherwise a toast asks the user to allow it and
     * share again, the system dialog is requested with request code 1, and no panel is shown in
     * this call.
     */
    private void requestStoragePermission() {
        int hasStoragePermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasStoragePermission == PackageManager.PERMISSION_GRANTED) {
            markReady();
            showSharePanel();
            return;
        }
        ToastUtil.show(getActivity(),"请允许授权存储能力,然后重新分享.");
        ActivityCompat.requestPermissions(getActivity()
                , new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                , 1);
    }

    private Activity getActivity() {
        return this.activityRef.get();
    }

    /**
     * Tear-down for when the owning screen goes away: destroys the adapter, recycles any bitmap,
     * empties pendingTasks without running them, and releases the Umeng share API for the activity
     * if it is still alive.
     */
    public void release2() {
        if (adapter != null) {
            adapter.destory();
        }
        if (bitmap != null) {
            bitmap.recycle();
        }
        // Each pass removes the head, and the loop stops when the removed entry is null, the list
        // is empty after removal, or remove throws; a list of three is emptied in three passes.
        while (true) {
            if (pendingTasks != null && pendingTasks.size() > 0) {
                try {
                    Runnable runnable = pendingTasks.remove();
                    if (runnable == null || pendingTasks.size() == 0) {
                        break;
                    }
                } catch (Exception ex) {
                    break;
                }
                continue;
            }
            break;
        }

        Activity activity = getActivity();

        if (activity != null) {
            UMShareAPI.get(activity).release();
        }
    }

    /**
     * Idempotent latch; after the first call the channel filter in setShareFull is skipped.
     */
    private void markReady() {
        if (ready) {
            return;
        }
        ready = true;
    }

    /**
     * Keeps only the channels named in a comma-separated list and deletes every other target from
     * the adapter. Recognised names are qzone, qq, wechat, wechat_circle and sina, compared
     * without case; unknown names are ignored. Example: "qq,wechat" leaves the QQ and WEIXIN items
     * and removes the rest, including MORE if the friend item was already added.
     */
    private void applyMediaFilter(String chs) {

        String[] filters = chs.split(",");


        // Starts with every SHARE_MEDIA value; each recognised name removes its value, so what
        // remains is the set to delete.
        Map<SHARE_MEDIA, String> map = new HashMap<>();
        for (SHARE_MEDIA share_media : SHARE_MEDIA.values()) {
            map.put(share_media, "");
        }

        SHARE_MEDIA[] selectedItems = new SHARE_MEDIA[filters.length];

        for (int i = 0; i < filters.length; i++) {
            String item = filters[i];
            if (item.equalsIgnoreCase("qzone")) {
                selectedItems[i] = SHARE_MEDIA.QZONE;
                map.remove(SHARE_MEDIA.QZONE);
            } else if (item.equalsIgnoreCase("qq")) {
                selectedItems[i] = SHARE_MEDIA.QQ;
                map.remove(SHARE_MEDIA.QQ);
            } else if (item.equalsIgnoreCase("wechat")) {
                selectedItems[i] = SHARE_MEDIA.WEIXIN;
                map.remove(SHARE_MEDIA.WEIXIN);
            } else if (item.equalsIgnoreCase("wechat_circle")) {
                selectedItems[i] = SHARE_MEDIA.WEIXIN_CIRCLE;
                map.remove(SHARE_MEDIA.WEIXIN_CIRCLE);
            } else if (item.equalsIgnoreCase("sina")) {
                selectedItems[i] = SHARE_MEDIA.SINA;
                map.remove(SHARE_MEDIA.SINA);
            }

        }
        // Indexes the current grid items by share type so removal only touches targets that are
        // present; if two items share a type, the later one takes the slot.
        ArrayList<ListItem<ShareTarget, Void>> allItems = adapter.getItems();
        Map<SHARE_MEDIA, ListItem> allItemMap = new HashMap<>();
        if (allItems != null && allItems.size() > 0) {
            for (ListItem<ShareTarget, Void> listItem : allItems) {
                allItemMap.put(listItem.getData().getShareType(), listItem);
            }
        }
        SHARE_MEDIA[] delItems = new SHARE_MEDIA[map.size()];
        int index = 0;
        for (SHARE_MEDIA share_media : map.keySet()) {
            delItems[index] = share_media;
            if (allItemMap.containsKey(share_media)) {
                adapter.delItem(allItemMap.get(share_media));
            }
            index++;
        }
        // Marks ready so later setShareFull calls do not filter again.
        ready = true;
    }

    /**
     * Optional hook set by setItemClickCallback; it is told which target was tapped before the
     * share starts.
     */
    private ShareItemListener itemListener;
    public interface ShareItemListener{
    	public void onShareItemClick(SHARE_MEDIA shareType);
    }
    
    /**
     * Builds a fresh panel view on every call and binds the shared adapter and click listener to
     * it. The description line is shown only when desc is non-empty. The popup fills the screen
     * and takes focus, and taps on the root view outside the grid dismiss it.
     */
    private void showSharePanel() {
        if (inflater == null) {
            inflater = LayoutInflater.from(getActivity());
        }
        View shareView = inflater.inflate(R.layout.layout_share_panel, null);
        TextView tv_line = (TextView) shareView.findViewById(R.id.share_desc_tv);
        if (!TextUtils.isEmpty(desc)) {
            tv_line.setVisibility(View.VISIBLE);
            tv_line.setText(desc);
        }
        else {
            tv_line.setVisibility(View.GONE);
        }
        GridView gvShare = (GridView) shareView.findViewById(R.id.layout_share_grid_view);
        gvShare.setAdapter(adapter);
        gvShare.setOnItemClickListener(itemClickListener);
        if (sharePopup != null) {
            sharePopup.dismiss();
            sharePopup = null;
        }
        sharePopup = new PopupWindow(shareView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSharePanel();
            }
        });

        // An empty BitmapDrawable serves as a transparent background, which PopupWindow needs on
        // older platform versions to react to outside touches and the back key.
        sharePopup.setBackgroundDrawable(new BitmapDrawable(SupperApplication.getInstance().getResources(), (Bitmap) null));
        sharePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        sharePopup.showAtLocation(shareView, Gravity.CENTER, 0, 0);
    }

    /**
     * Entry point behind share() and show(). While StatUtil reports an upgrade only a toast
     * appears. On API 23 and above the storage permission check decides whether the panel appears;
     * below that the helper is marked ready and the panel is shown directly.
     */
    public void openSharePanel() {
        if (StatUtil.isUpgrading()) {
            ToastUtil.show(getActivity(), "功能升级中...");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermission();
            return;
        }
        markReady();
        showSharePanel();
    }

    /**
     * Can be called when no panel is open; the field is cleared either way.
     */
    public void dismissSharePanel() {
        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
        }
        sharePopup = null;
    }

    /**
     * Share content read by shareWithOptions; setters overwrite these fields, and nothing resets
     * them between shares except clearBitmap for the bitmap.
     */
    protected String title   = null;
    protected String text    = null;
    protected String url     = null;
    protected CharSequence desc    = null;
    /**
     * When non-null it takes precedence over imageUrl in shareWithOptions, so a bitmap from an
     * earlier setter wins until clearBitmap or prepare drops it.
     */
    private Bitmap bitmap = null;
    private String imageUrl = null;
    private String bookId;
    /**
     * Thumbnail used only by shareViaUmeng.
     */
    private String thumbUrl;
    /**
     * Guards setTarget so the in-app friend item is added at most once.
     */
    private volatile boolean moreAdded;
    private volatile ShareCallback shareListener;
    public void setTitle(String title) {
        this.title = title;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    /**
     * The title argument becomes the share text, and the title field keeps whatever it held, so
     * shareWithOptions falls back to the app name when it is empty.
     */
    public void setBitmapShare(String title, String url, Bitmap bitmap) {
        markReady();

        this.bitmap = bitmap;
        this.url = url;
        this.text = title;
    }

    /**
     * Link share with a remote image; desc here becomes the share text, not the panel description
     * field.
     */
    public void setImageShare(String title, String desc, String url, String imageUrl) {
        markReady();

        this.imageUrl = imageUrl;
        this.url = url;
        this.text = desc;
        this.title = title;
    }

    /**
     * Fills every content field from the book and adds the in-app friend target through setTarget
     * when that feature switch is on; marking ready first means no channel filter applies
     * afterwards.
     */
    public void setBookShare(com.pelverix.model.Book book) {
        markReady();

        this.bookId = book.getBookID();
        this.imageUrl = book.getGenericBookCoverURL();
        this.url = getBookShareUrl2(book);
        this.text = getBookShareText(book);
        this.title = "向你推荐一本好书";

        setTarget(book.toBookItem());
    }

    /**
     * Recycles and drops the bitmap, so the next shareWithOptions falls back to imageUrl.
     */
    public void clearBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    /**
     * Book handed to the friend list; openFriendList clears it after a successful login check.
     */
    private Book pendingTarget;

    /**
     * Does nothing unless AdvSwitch.im_is_opened() returns true. Later calls replace the pending
     * book but add no second MORE item.
     */
    public void setTarget(Book book) {

        if (!AdvSwitch.im_is_opened()) return;

        pendingTarget = book;
        if (moreAdded) return;

        adapter.addItem(new ShareTarget(R.drawable.ic_share_sx_friend, "站内好友", SHARE_MEDIA.MORE), null);
        adapter.notifyDataSetChanged();
        moreAdded = true;
    }

    public void setDescription(CharSequence desc) {
        this.desc = desc;
    }

    public void setListener(ShareCallback shareCallback) {
        shareListener = shareCallback;
    }

    /**
     * desc is assigned after setShareFull, so it overrides any description set earlier.
     */
    public void setShareWithDesc(String title, String url, String text, String imageUrl, String channels, String desc, ShareCallback shareCallback) {
        setShareFull(title, url, text, imageUrl, channels, shareCallback);
        this.desc = desc;
    }

    /**
     * Queue drained by sendShareReward, which runs its entries, and by release2, which discards
     * them.
     */
    private LinkedList<Runnable> pendingTasks = new LinkedList<>();

    /**
     * Stores link content and callback for a later panel share. The channel filter applies only
     * while not ready and only when channels contains a comma: "qq,sina" trims the grid, while a
     * single "qq" just marks ready and keeps all targets.
     */
    public void setShareFull(String title, String url, String text, String imageUrl, String channels, ShareCallback shareCallback) {

        if (!ready) {
            if (StringUtil.isNotEmpty(channels) && channels.contains(",")) {
                //按照参数加载
                applyMediaFilter(channels);
            } else {
                markReady();
            }
        }
        // With no image URL the app icon is decoded as the picture; otherwise imageUrl is set and
        // any existing bitmap is kept, which still outranks it.
        if (StringUtil.isEmpty(imageUrl)) {
            this.bitmap = BitmapFactory.decodeResource(activityRef.get().getResources(), R.drawable.app_icon_shuxiang);
        } else {
            this.imageUrl = imageUrl;
        }
        this.title = title;
        this.url = url;
        this.text = text;
        this.shareListener = shareCallback;
    }

    /**
     * Same field setup as setShareFull without the channel filter, then shares at once without the
     * panel. Only type wechat_circle, in any case, picks WEIXIN_CIRCLE; an empty or any other type
     * goes to WEIXIN.
     */
    public void setShareWeChat(String title, String url, String text, String imageUrl, String type,ShareCallback
            shareCallback) {
        if (StringUtil.isEmpty(imageUrl)) {
            this.bitmap = BitmapFactory.decodeResource(activityRef.get().getResources(), R.drawable.app_icon_shuxiang);
        } else {
            this.imageUrl = imageUrl;
        }
        this.title = title;
        this.url = url;
        this.text = text;
        this.shareListener = shareCallback;
        SHARE_MEDIA share = SHARE_MEDIA.WEIXIN;
        if(StringUtil.isNotEmpty(type)){
            if(type.equalsIgnoreCase("wechat_circle")){
                share = SHARE_MEDIA.WEIXIN_CIRCLE;
            }
        }
        shareWithOptions(share);
    }

    /**
     * Image-only share that skips the panel and the title, text and url fields; only
     * wechat_circle, compared without case, picks WEIXIN_CIRCLE, and a null type gives WEIXIN.
     */
    public void setCircleShare(String imageUrl, String thumUrl, String type, ShareCallback shareCallback) {
        this.imageUrl = imageUrl;
        this.thumbUrl = thumUrl;
        this.shareListener = shareCallback;
        SHARE_MEDIA shareMedia=SHARE_MEDIA.WEIXIN;
        if("wechat_circle".equalsIgnoreCase(type)){
            shareMedia=SHARE_MEDIA.WEIXIN_CIRCLE;
        }
        shareViaUmeng(shareMedia);
    }

    /**
     * Returns an empty string for a null book; otherwise formatShareText supplies the line.
     */
    public String getBookShareText(com.pelverix.model.Book book) {
        if (book == null) return "";
        return formatShareText(book.getBookTitle());
    }

    /**
     * Only books whose bookFrom equals 1 get a book page link; a null book or any other source
     * gets the fixed download link.
     */
    public static String getBookShareUrl2(com.pelverix.model.Book book) {
        if (book != null && book.getBookFrom() == 1) {
            return buildBookShareUrl(book.getBookID(), book.canReading());
        }
        return "http://files.example/app.apk";
    }


    /**
     * Store page link keyed by this app's package name.
     */
    public static String getAppShareUrl() {
        return "http://a.app.qq.com/o/simple.jsp?pkgname=" + SupperApplication.getInstance().getPackageName();
    }

    /**
     * Both values come from string resources, read through the application instance so no activity
     * is needed.
     */
    public static String getWxAppId() {
        return SupperApplication.getInstance().getResources().getString(R.string.wx_app_id);
    }

    public static String getWxAppSecret() {
        return SupperApplication.getInstance().getResources().getString(R.string.wx_app_secret);
    }


    /**
     * The line is built from the app_name resource of the current activity, so it needs the
     * activity to still be alive.
     */
    public String formatShareText(String bookName) {
        return String.format(Locale.getDefault(), "我在%s上阅读一本好书，快来和我一起看看吧！", getActivity().getString(R.string.app_name));
    }

    /**
     * Returns null for an empty or null bookId rather than a default link.
     */
    public static String getBookShareLink(String bookId, boolean canReading) {
        if (StringUtil.isNotEmpty(bookId)) {
            return buildBookShareUrl(bookId, canReading);
        }
        return null;
    }

    /**
     * The base URL comes from the loaded app config when present, else a built-in default; bookId
     * and preview, which is true when the book can be read, are added by UrlParams. Example:
     * bookId 42 with canReading false gives the base with bookId=42 and preview=false appended.
     */
    private static String buildBookShareUrl(String bookId, boolean canReading) {
        String urlBase = AppConfigLoader.getUrlInfo() == null ? "http://share.example/book-share-page" : AppConfigLoader.getUrlInfo().getBookShareUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        params.put("preview", canReading);
        return UrlParams.appendParams(urlBase, params);
    }

    /**
     * The panel is closed first; the tapped type then goes to the optional listener and to either
     * the friend list for MORE or shareWithOptions for every other target.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            dismissSharePanel();
            SHARE_MEDIA shareTarget = adapter.getItem(position).getData().getShareType();

            if(itemListener!=null){
            	itemListener.onShareItemClick(shareTarget);
            }
            
            if (shareTarget == SHARE_MEDIA.MORE) {
                openFriendList();
            } else {
                shareWithOptions(shareTarget);
            }
        }

    };

    /**
     * Returns silently if the activity is gone, and after a warning if offline. CheckLoginHighTask
     * settles login; on success the friend list opens with pendingTarget, which is then cleared,
     * so a later tap carries no book unless setTarget runs again.
     */
    private void openFriendList() {

        if (activityRef == null || activityRef.get() == null) {
            return;
        }

        if (NetworkChecker.warnIfOffline(activityRef.get())) return;


        new CheckLoginHighTask(activityRef.get()) {
            @Override
            protected void onSuccess(Void aVoid) throws Exception {
                super.onSuccess(aVoid);

                activityRef.get().startActivity(BookFriendListActivity.createIntent(activityRef.get(), pendingTarget));
                pendingTarget = null;
            }
        }.execute();
    }

    /**
     * Builds an image-only ShareAction from imageUrl with thumbUrl as an optional thumbnail.
     * Results reach the caller through the same posted toast and shareListener path as
     * shareWithOptions, while cancel and start are ignored. Any exception during setup shows an
     * internal-error toast instead of propagating.
     */
    public void shareViaUmeng(SHARE_MEDIA share_media) {
        try {

            ShareAction action = new ShareAction(activityRef.get()).setPlatform(share_media)
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onResult(final SHARE_MEDIA share_media) {
                            // The toast and listener call are posted to the task handler, while
                            // rewardAfterShare runs at once in the callback itself.
                            AppHandler.getTaskHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(SupperApplication.getInstance(), "分享成功");
                                    if (shareListener != null) {
                                        shareListener.onSuccess(share_media, ShareHelper.this);
                                    }
                                }
                            });

                            rewardAfterShare();
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, final Throwable throwable) {

                            AppHandler.getTaskHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(SupperApplication.getInstance(), "分享失败");
                                    if (shareListener != null) {
                                        shareListener.onFailed(ShareHelper.this);
                                    }
                                }
                            });
                            if (throwable != null) {
                                Log.d("throw", "throw:" + throwable.getMessage());
                            }
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onStart(SHARE_MEDIA share_media) {

                        }
                    });

            // imageUrl is read at share time, so the latest setter value is used.
            UMImage image = new UMImage(SupperApplication.getInstance(), imageUrl);
            if (StringUtil.isNotEmpty(thumbUrl)) {
                UMImage thumb = new UMImage(SupperApplication.getInstance(), thumbUrl);
                image.setThumb(thumb);
            }
            action.withMedia(image);
            action.share();

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(SupperApplication.getInstance(), "内部错误,分享失败！");
        }
    }

    /**
     * Turns the stored fields into one ShareAction. The title defaults to the app name, a Share
     * event is reported for a known bookId, and the image comes from bitmap first, then imageUrl.
     * With a url the share is a web card carrying title, thumb and text; without one it is the
     * image alone. Any Throwable during setup ends in an internal-error toast.
     */
    public void shareWithOptions(SHARE_MEDIA share_media) {
        try {
            // Writes back to the field, so the default persists for later shares from this helper.
            if (StringUtil.isEmpty(title)) {
                title = SupperApplication.getAppName();
            }

            if (StringUtil.isNotEmpty(bookId)) {
                EventReporter.report(bookId, EventType.Share, null);
            }

            UMShareListener umShareListener = new UMShareListener() {
                @Override
                public void onResult(final SHARE_MEDIA share_media) {


                    AppHandler.getTaskHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(SupperApplication.getInstance(), "分享成功");
                            if (shareListener != null) {
                                shareListener.onSuccess(share_media, ShareHelper.this);
                            }
                        }
                    });
                    rewardAfterShare();

                }

                @Override
                public void onError(SHARE_MEDIA share_media, final Throwable throwable) {

                    AppHandler.getTaskHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(SupperApplication.getInstance(), "分享失败");
                            if (shareListener != null) {
                                shareListener.onFailed(ShareHelper.this);
                            }
                        }
                    });
                    if (throwable != null) {
                        Log.d("throw", "throw:" + throwable.getMessage());
                    }


                }

                @Override
                public void onCancel(SHARE_MEDIA share_media) {

                }

                @Override
                public void onStart(SHARE_MEDIA share_media) {
                }
            };

            ShareAction action = new ShareAction(activityRef.get()).setPlatform(share_media)
                    .setCallback(umShareListener);
            UMImage image = null;
            if (this.bitmap != null) {
                image = new UMImage(SupperApplication.getInstance(), this.bitmap);
            } else if (StringUtil.isNotEmpty(imageUrl)) {
                image = new UMImage(SupperApplication.getInstance(), imageUrl);
            }

            if (StringUtil.isNotEmpty(text)) {
                // Applies only to SINA and shortens the field itself, so later shares from this
                // helper keep the short text. Example: a 35-character text becomes its first 20
                // characters plus "...", 23 in all; a text of exactly 30 characters is left whole.
                if (share_media == SHARE_MEDIA.SINA) {
                    if (text.length() > 30) {
                        text = text.substring(0, 20);
                        text += "...";
                    }
                }
                action.withText(text);
            }
            if (StringUtil.isNotEmpty(url)) {
                UMWeb umWeb = new UMWeb(url);
                umWeb.setTitle(title);
                if (image != null) {
                    umWeb.setThumb(image);
                }

                if (StringUtil.isNotEmpty(text)) {
                    umWeb.setDescription(text);
                }
                action.withMedia(umWeb);
            } else if (image != null) {
                action.withMedia(image);
            }

            // SINA without a link gets explicit ShareContent: text, else title, else a prompt;
            // since title was defaulted above, the prompt appears only if the app name itself is
            // empty.
            if (share_media == SHARE_MEDIA.SINA) {
                if (StringUtil.isEmpty(url)) {
                    ShareContent shareContent = new ShareContent();

                    if (StringUtil.isNotEmpty(text)) {
                        shareContent.mText = text;
                    } else if (StringUtil.isNotEmpty(title)) {
                        shareContent.mText = title;
                    } else {
                        shareContent.mText = "请输入你的想法";
                    }
                    if (image != null) {
                        shareContent.mMedia = image;
                    }
                    action.setShareContent(shareContent);
                }

            }
            action.share();

        } catch (Throwable ex) {
            ex.printStackTrace();
            ToastUtil.show(SupperApplication.getInstance(), "内部错误,分享失败！");
        }
    }

    /**
     * Reached only after rewardAfterShare confirms a signed-in user with reward type 1. A call
     * within 3000 ms of the last is ignored: a success at 10,000 ms and another at 12,500 ms give
     * one reward. Then pendingTasks runs and ShareRewardTask requests the gold.
     */
    protected void sendShareReward() {
        {
            final long currentTime = System.currentTimeMillis();
            if (currentTime - lastRewardTime < 3000) {
                return;
            }
            lastRewardTime = currentTime;

            // Queued tasks run in order; the first one that throws stops the loop and leaves the
            // rest queued.
            if (pendingTasks.size() > 0) {
                while (true) {
                    Runnable r = pendingTasks.poll();
                    if (r == null) {
                        break;
                    }
                    try {
                        r.run();
                    } catch (Exception ex) {
                        break;
                    }
                    if (pendingTasks.size() == 0) {
                        break;
                    }
                }
            }

            new ShareRewardTask(getActivity()) {
                @Override
                protected void onSuccess(Object result) throws Exception {
                    // A null result shows nothing, and so does a gold amount of 0 or less.
                    GoldInfo goldInfo = (GoldInfo) result;
                    super.onSuccess(goldInfo);
                    if (goldInfo == null) {
                        return;
                    }
                    if (goldInfo.getGold() > 0) {
                        ToastUtil.show(ShareHelper.this.getActivity(), "分享奖励领取成功，金币+" + goldInfo.getGold());
                    }
                }
            }.execute();
        }
    }

    /**
     * -1 means no reward type was set; only 1 leads to sendShareReward.
     */
    private int rewardType = -1;
    public void setRewardType(int type) {
        rewardType = type;
    }

    /**
     * Gate chain for the gold reward: an unset type without showWeChat stops here, then a current,
     * non-temporary user with a non-empty ID is required, and only type 1 calls sendShareReward.
     * With showWeChat and type -1 the checks run but no reward is sent.
     */
    private void rewardAfterShare() {
        //未启用
        if (this.rewardType == -1&&!showWeChat) {
            return;
        }

        User u = UserManager.getCurrentUser();
        if (u == null) {
            return;
        }

        if (u.isTempUser()) {
            return;
        }

        if (StringUtil.isEmpty(u.getUserID())) {
            return;
        }

        if (this.rewardType == 1) {
            sendShareReward();
        }
    }

    /**
     * Static, so there is one receive window per process whichever activity opened it.
     */
    private static PopupWindow receivePopup;

    /**
     * Nothing is shown when both amounts are 0. Only one receive window exists at a time, and a
     * new call replaces the one that is open.
     */
    // The same panel under the names the reader, the shelf and the web bridge call it by.

    /** Readies the panel for a new share: a picture of an earlier share is dropped. */
    public void prepare() {
        clearBitmap();
    }

    public void setBook(com.pelverix.model.Book book) {
        setBookShare(book);
    }

    public void setShareBook(com.pelverix.model.Book book) {
        setBookShare(book);
    }

    /**
     * share() and show() both go through the upgrade and permission checks of openSharePanel.
     */
    public void share() {
        openSharePanel();
    }

    public void show() {
        openSharePanel();
    }

    public void dismiss() {
        dismissSharePanel();
    }

    public void release() {
        release2();
    }

    /**
     * Stores content only; the panel still has to be opened with share() or show().
     */
    public void shareLink(String title, String url, String text, String imageUrl, String channels, ShareCallback shareCallback) {
        setShareFull(title, url, text, imageUrl, channels, shareCallback);
    }

    public void shareLinkWithPanel(String title, String url, String text, String imageUrl, String channels, String desc, ShareCallback shareCallback) {
        setShareWithDesc(title, url, text, imageUrl, channels, desc, shareCallback);
    }

    /**
     * Shares immediately, unlike shareLink.
     */
    public void postShareLink(String title, String url, String text, String imageUrl, String type, ShareCallback shareCallback) {
        setShareWeChat(title, url, text, imageUrl, type, shareCallback);
    }

    /**
     * Shares the image immediately without the panel.
     */
    public void shareImage(String imageUrl, String thumUrl, String type, ShareCallback shareCallback) {
        setCircleShare(imageUrl, thumUrl, type, shareCallback);
    }

    /**
     * Fills the rows from the amounts and closes itself after 2000 ms. Example: coupon 5 and bean
     * 0 shows only the coupon row reading 5代金券, and the plus sign between rows stays hidden
     * because it needs both amounts non-zero.
     */
    public static void showReceiveWindow(Activity ctx, int coupon, int bean) {
        if (coupon == 0 && bean == 0) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View view = inflater.inflate(R.layout.popup_public_receive_window, null);

        if (receivePopup != null) {
            receivePopup.dismiss();
            receivePopup = null;
        }
        final PopupWindow popup = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);
        receivePopup = popup;
        // Clears the static field only when this popup is still the current one, so an older
        // window closing late does not drop a newer one.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (receivePopup == popup) {
                    receivePopup = null;
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissReceiveWindow();
            }
        });
        View addView = view.findViewById(R.id.icon_receive_cb_window_add_tv);
        RelativeLayout beanLv = (RelativeLayout) view.findViewById(R.id.icon_receive_cb_window_bean_layout);
        TextView beanTV = (TextView) view.findViewById(R.id.icon_receive_cb_window_bean_tv);
        RelativeLayout couponLv = (RelativeLayout) view.findViewById(R.id.icon_receive_cb_window_coupon_layout);
        TextView couponTV = (TextView) view.findViewById(R.id.icon_receive_cb_window_coupon_tv);
        if (bean == 0 || coupon == 0) {
            addView.setVisibility(View.GONE);
        } else {
            addView.setVisibility(View.VISIBLE);
        }

        if (coupon == 0) {
            couponLv.setVisibility(View.GONE);
        } else {
            couponLv.setVisibility(View.VISIBLE);
            couponTV.setText(String.format("%d代金券", coupon));
        }

        if (bean == 0) {
            beanLv.setVisibility(View.GONE);
        } else {
            beanLv.setVisibility(View.VISIBLE);
            beanTV.setText(String.format("%d金豆", bean));
        }

        // The delayed dismiss targets this popup, not the static field, so it cannot close a
        // window opened later.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                popup.dismiss();
            }
        }, 2000);

        receivePopup.setBackgroundDrawable(new BitmapDrawable(ctx.getResources(), (Bitmap) null));
        receivePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        receivePopup.setAnimationStyle(R.style.PopupWindowAnimation_alpha);
        receivePopup.setOutsideTouchable(true);
        receivePopup.setClippingEnabled(true);
        receivePopup.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Called by a tap anywhere on the window's root view.
     */
    private static void dismissReceiveWindow() {
        if (receivePopup != null && receivePopup.isShowing()) {
            receivePopup.dismiss();
            receivePopup = null;
        }
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public ShareHelper setItemClickCallback(ShareItemListener itemListener) {
        this.itemListener=itemListener;
        return this;
    }


}
