/*
 * Serves the app's own operated ads as native reader content-page ads. startRequest loads entries
 * for the "Content2ScreenAd" position, addList wraps each one as a NativeAdResponse in a static
 * queue, and getAdvertEntity hands them out in rotation. getAdvertEntityView inflates the ad view
 * and show fills it and remembers it; showTj then counts a show, and click counts a click before
 * routing to the ad's landing target. Show and click counts live in one AdCountRecorder per
 * position number, cached in memory and written to a file for that position after each change.
 * checkAdvCanShow compares those counts against per-position caps to decide whether an ad has
 * reached its limit.
 */
package com.pelverix.adt;

import ad.model.AddAfterCallback;
import ad.model.AdCountRecorder;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.core.Logger;
import com.google.gson.reflect.TypeToken;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.AppConfig;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.OperateAd;
import com.pelverix.task.AdvPosLoadTask;
import com.pelverix.util.LandTypeRouter;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserManager;
import com.yq.adt.Adv_Type;
import com.yq.adt.NativeAdResponse;
import com.yq.adt.PicassoUtil;
import com.yq.adt.ShowModel;
import com.yq.adt.impl.ADBaseImpl;
import com.yq.adt.impl.ClickModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.pelverix.util.FileUtil;
import kit.GsonUtil;
import kit.StringUtil;

/**
 * The queue and the URL map are static, so every instance shares them, while the rotation cursor
 * and the last shown ad belong to each instance.
 */
public class ReaderPageForSelf extends ADBaseImpl
{

    /**
     * 阅读界面-顶部banner位置编号
     */
    public static final int PAGE_TYPE_YUE_DU_TOP_BANNER = 1;

    /**
     * 阅读界面-底部banner 位置编号
     */
    public static final int PAGE_TYPE_YUE_DU_BOTTOM_BANNER = 2;

    /**
     * 阅读界面-内容插屏 位置编号
     */
    public static final int PAGE_TYPE_YUE_DU_CONTENT_IV = 3;

    /**
     * 阅读界面-内容插屏 位置编号:魔术api,曝光上限和点击上限均为1
     */
    public static final int PAGE_TYPE_YUE_DU_CONTENT_IV_API_MAGIC = 100;

    /**
     * 阅读界面-内容插屏 位置编号:精选 没有曝光上限和点击上限
     */
    public static final int PAGE_TYPE_YUE_DU_CONTENT_IV_JING_XUAN = 101;

    /**
     * 书架界面-底部banner 位置编号
     */
    public static final int PAGE_TYPE_SHU_JIA_BANNER = 4;

    /**
     * 书架界面-封面位置编号
     */
    public static final int PAGE_TYPE_SHU_JIA_BOOK_COVER = 5;

    private static final String TAG = ReaderPageForSelf.class.getSimpleName();

    /**
     * Stays null when the constructor gets a null activity, and in that case the initial list is
     * ignored as well.
     */
    private Activity act;

    /**
     * Maps an ad's image URL to its source OperateAd; a later ad with the same image URL replaces
     * the earlier entry.
     */
    private static final Map<String, OperateAd> mNativeResponses = new HashMap<String, OperateAd>();

    /**
     * Grows by appending on every load, and serves as the lock for getAdvertEntity.
     */
    private static final List<NativeAdResponse> mQueue = new ArrayList<NativeAdResponse>();

    /**
     * Index in mQueue of the next ad to hand out; it is set back to 0 once it reaches the queue
     * size.
     */
    private int mAdIndex = 0;

    /**
     * Holds one recorder per position number, keyed by that number as a string, e.g. "3";
     * getApiPubRecord fills it lazily.
     */
    private static final ConcurrentHashMap<String, AdCountRecorder> af_map=new ConcurrentHashMap<>();

    /**
     * Set by show(), so show must run before showTj can count anything.
     */
    private NativeAdResponse lastShowAd = null;

    public ReaderPageForSelf(Activity act, List<OperateAd> lst)
    {
        if (act == null)
        {
            return;
        }
        this.act = act;
        if (lst != null && lst.size() > 0)
        {
            addList(lst);
        }
    }

    public Activity getAct()
    {
        return act;
    }

    @Override
    public void showTj(ShowModel showModel)
    {

        if (lastShowAd == null)
        {
            Log.e(TAG, "showTj(),lastShowAd is null");
            return;
        }
        Log.e(TAG, "showTj(),id=" + lastShowAd.getAdId());
        // Action 1 marks a show; the count is stored under reader content-page position 3 and
        // written on a background thread.
        saveNewAdId(lastShowAd.getAdId(), Adv_Type.self, 1, "内容插屏(显示)", null, PAGE_TYPE_YUE_DU_CONTENT_IV);
    }

    @Override
    public NativeAdResponse getAdvertEntity(String position, Map<String, String> map)
    {
        synchronized (mQueue)
        {
            int sizes = mQueue.size();
            // Refills early: with 5 queued and the index at 3, only 2 remain unserved, so a load
            // starts; its results are appended later, not during this call.
            if (sizes - mAdIndex < 3)
            {
                startRequest();
            }
            if (sizes == 0)
            {
                Log.e(TAG, "getAdvertEntity(),mQueue.size() == 0");
                return null;
            }
            // Wraps around, e.g. after destroy emptied the queue and a refill left it shorter than
            // the old index.
            if (mAdIndex >= sizes)
            {
                mAdIndex = 0;
            }
            NativeAdResponse response = mQueue.get(mAdIndex);
            String url = null;
            if(response!=null){
                url = response.getImageUrl();
                // Only ads found in the URL map are checked against the caps; any other response
                // is returned unchecked.
                OperateAd ad=mNativeResponses.get(response.getImageUrl());
                if(ad!=null){
                    // True means the show or click limit is reached. The index is still advanced, so
                    // the next call checks the next ad.
                    boolean isAtMax=checkAdvCanShow(ad.getId(), Adv_Type.self, position + ":" + ad.getName(), PAGE_TYPE_YUE_DU_CONTENT_IV);
                    if(isAtMax){
                        mAdIndex++;
                        return null;
                    }
                }

            }

            Log.e(TAG, "getAdvertEntity(),index=" + mAdIndex + ",size=" + sizes + ",url=" + url);
            // Advancing the cursor makes consecutive calls rotate through the queue.
            mAdIndex++;
            return response;
        }
    }

    @Override
    public View getAdvertEntityView(View cView, Object adObject)
    {
        if (adObject instanceof NativeAdResponse)
        {
            NativeAdResponse nar = (NativeAdResponse) adObject;
            // A new view is inflated on every call; the passed cView is not reused.
            View vv = LayoutInflater.from(act).inflate(R.layout.layout_adv_for_self_page, null);
            vv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                        // A click anywhere on the inflated view counts a click and opens the ad's
                        // target.
                        click(vv,nar);
                }
            });
            return vv;
        }
        return null;
    }

    @Override
    public void click(View view, Object adObject)
    {
        if (adObject instanceof NativeAdResponse)
        {
            NativeAdResponse response = (NativeAdResponse) adObject;
            // The click is counted before the ad is resolved, so it is recorded even when no
            // landing target is found.
            saveNewAdId(response.getAdId(), Adv_Type.self, 2, "内容插屏(点击)", null, PAGE_TYPE_YUE_DU_CONTENT_IV);
            OperateAd ad = mNativeResponses.get(response.getImageUrl());
            if (ad == null)
            {
                // Fallback: rebuilds the OperateAd from the response's extra by serializing it to
                // JSON and parsing it back; a parse failure leaves ad null.
                Object obj = response.getExtra();
                if (obj != null)
                {
                    String jString = GsonUtil.getGson().toJson(obj);
                    OperateAd tmpAd = null;
                    try
                    {
                        tmpAd = GsonUtil.getGson().fromJson(jString, OperateAd.class);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    if (tmpAd != null)
                    {
                        ad = tmpAd;
                    }
                }
            }
            // The inherited callback is notified even when ad is null.
            adCallback.onAdClick(ClickModel.getInstance(0,2,TAG,Adv_Type.self).setData(ad));
            if (ad != null)
            {
                Log.e(TAG, "click(),title=" + ad.getName());
                LandTypeRouter.dispatchLand(act, ad.getLand());
            }
        }
    }

    @Override
    public void load()
    {
        // Asynchronous: ads reach the queue only after the load task finishes.
        startRequest();
    }

    @Override
    public void reload()
    {
        startRequest();
    }

    @Override
    public void show(View parent, Object adObject)
    {
        if (adObject instanceof NativeAdResponse)
        {
            NativeAdResponse nar = (NativeAdResponse) adObject;
            // Expects parent to be a view inflated from layout_adv_for_self_page, as returned by
            // getAdvertEntityView.
            ImageView imageView = (ImageView) parent.findViewById(R.id.layout_adv_for_self_image_view);
            TextView nar_title = (TextView) parent.findViewById(R.id.layout_adv_for_self_tv);
            nar_title.setText(nar.getTitle());
            PicassoUtil.show(imageView, nar.getImageUrl());
            lastShowAd = nar;
        }
    }

    @Override
    public void destroy()
    {
        super.destroy();
        // Both collections are static, so clearing them empties them for every instance; mAdIndex
        // and the stored counts stay as they are.
        mNativeResponses.clear();
        mQueue.clear();
    }

    private void startRequest()
    {
        try
        {
            List<String> positions = new ArrayList<>();
            // Only this one position is requested.
            positions.add("Content2ScreenAd");
            new AdvPosLoadTask(act, positions)
            {

                @Override
                protected void onFinally() throws RuntimeException
                {
                    // Runs when the task ends; addList ignores a null or empty result.
                    super.onFinally();
                    List<OperateAd> lst = getResultLst();
                    ReaderPageForSelf.this.addList(lst);
                }
            }.execute();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private void addList(List<OperateAd> lst)
    {
        if (lst != null && lst.size() != 0)
        {
            for (OperateAd item : lst)
            {
                // The image URL also serves as the icon and as the key into mNativeResponses.
                String url = item.getImg();
                String iconUrl = item.getImg();
                NativeAdResponse nar = new NativeAdResponse(url, item.getId(), Adv_Type.self);
                nar.setIcon(iconUrl);
                nar.setTitle(item.getName());
                // The OperateAd is kept as the extra so click can recover it when the map lookup
                // misses.
                nar.setExtra(item);
                mQueue.add(nar);
                mNativeResponses.put(nar.getImageUrl(), item);
            }
        }
    }

    @Override
    public Adv_Type getAdvType()
    {
        return Adv_Type.self;
    }


    /**
     * 检查是否已达到页面型 插屏广告的最大显示或点击次数
     *
     * @return true 表示已达到上限
     */
    public static boolean checkAdvCanShow(final String adId, final Adv_Type at, final String from, final int advPos)
    {

        // A missing type or id counts as not at the limit, so the ad may still show.
        if(at==null){
            Logger.e(TAG, "checkAdvCanShow(),from=" + from + ",at is null,advPos=" + advPos);
            return false;
        }

        if (StringUtil.isEmpty(adId))
        {
            Logger.e(TAG, "checkAdvCanShow(),at=" + at.name() + ",from=" + from + ",adId is null,advPos=" + advPos);
            return false;
        }
        // Counts are kept per type and id, e.g. "self_42", inside the recorder for advPos.
        String key = at.name() + "_" + adId;
        AdCountRecorder r = getApiPubRecord(advPos);

        AppConfig config = UserManager.getAppConfig();
        int show_count = r.getShowCount(key);
        int click_count = r.getClickCount(key);

        // Positions with no cap rule, such as 101, stay effectively unlimited.
        int max_show_count = Integer.MAX_VALUE;
        int max_click_count = Integer.MAX_VALUE;
        // The magic API type is capped at one show and one click at any position, and so is
        // position 100.
        if (at == Adv_Type.api_magic_mobile || advPos==PAGE_TYPE_YUE_DU_CONTENT_IV_API_MAGIC)
        {
            max_show_count = 1;
            max_click_count = 1;
        }
        else if (advPos >= PAGE_TYPE_YUE_DU_TOP_BANNER && advPos <= PAGE_TYPE_SHU_JIA_BOOK_COVER)
        {
            max_show_count = config.getYyShow(advPos);
            max_click_count = config.getYyClick(advPos);
        }
        Logger.e(TAG, "checkAdvCanShow(),at=" + at.name() + ",from=" + from + ",max_show_count=" + max_show_count + ",max_click_count=" + max_click_count);
        if (GlobalConfig.isDebugModel())
        {
            Logger.e(TAG, "checkAdvCanShow(),from=" + from + ",show_count=" + show_count + ",max_show_count=" + max_show_count + ",click_count=" + click_count + ",max_click_count=" + max_click_count);
        }
        // A cap of zero or below turns this check off. Example: with a cap of 5, 5 shows return
        // true, while 4 shows fall through to the click check.
        if (max_show_count > 0 && show_count >= max_show_count)
        {
            Logger.e(TAG, "checkAdvCanShow(),from=" + from + ",已达到最大显示次数");
            return true;
        }

        if (max_click_count > 0 && click_count >= max_click_count)
        {
            Logger.e(TAG, "checkAdvCanShow(),from=" + from + ",已达到最大点击次数");
            return true;
        }
        return false;
    }

    /**
     * 保存曝光,点击数量
     */
    public static void saveNewAdId(final String adId, final Adv_Type at, final int action, final String from, final AddAfterCallback afterCallback, final int advPos)
    {
        // Saves on a background task by default.
        saveNewAdId(adId, at, action, from, afterCallback, false, advPos);
    }

    public static void saveNewAdId(final String adId, final Adv_Type at, final int action, final String from, final AddAfterCallback afterCallback, boolean isSync, final int advPos)
    {
        // Invalid input returns without saving and without calling afterCallback.
        if (at == null || StringUtil.isEmpty(adId))
        {
            return;
        }

        if (isSync)
        {
            save(adId, at, action, from, afterCallback, advPos);
        }
        else
        {
            // afterCallback then runs on the thread started here, not on the caller's thread.
            SupperApplication.startNewThread2(() ->
            {
                save(adId, at, action, from, afterCallback, advPos);
            });
        }

    }

    private static void save(final String adId, final Adv_Type at, final int action, final String from, final AddAfterCallback afterCallback, final int advPos)
    {
        try
        {
            String key = at.name() + "_" + adId;
            AdCountRecorder record = getApiPubRecord(advPos);
            // Action 1 counts a show; any other value counts a click.
            if (action == 1)
            { //曝光
                record.addShowCount(key);
            }
            else
            { //点击
                record.addClickCount(key);
            }
            if (GlobalConfig.isDebugModel())
            {
                Logger.e(TAG, "saveNewAdId(),from=" + from + ",record.showCount()=" + record.getShowCount(key) + ",record.clickCount()=" + record.getClickCount(key));
            }
            // The whole recorder for this position is rewritten, so the file holds every key for
            // the position.
            String jsonStr = GsonUtil.getGson().toJson(record);
            FileUtil.saveFileForText(getSavePath(advPos), jsonStr);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (afterCallback != null)
            {
                // Runs even if saving threw, and passes whether the ad is now at its cap.
                afterCallback.onAddAfter(checkAdvCanShow(adId, at, "saveNewAdId()", advPos));
            }
        }
    }


    private static AdCountRecorder getApiPubRecord(final int advPos){

        String k=String.valueOf(advPos);
        // Lock-free fast path; the synchronized block repeats the check so two threads cannot each
        // load and cache their own recorder.
        if(af_map.containsKey(k)){
            return af_map.get(k);
        }else{
            AdCountRecorder ret = null;
            synchronized (af_map){
                if(af_map.containsKey(k)){
                    return af_map.get(k);
                }
                try{
                    String filePath = getSavePath(advPos);
                    if (FileUtil.fileExist(filePath))
                    {
                        String jsonStr = FileUtil.getFileForText(filePath);
                        Logger.e(TAG, "getApiPubRecord(),jsonStr=" + jsonStr);
                        if (StringUtil.isNotEmpty(jsonStr))
                        {
                            ret = GsonUtil.getGson().fromJson(jsonStr, new TypeToken<AdCountRecorder>()
                            {
                            }.getType());
                        }
                    }
                    else
                    {
                        Logger.e(TAG, "getApiPubRecord(),文件：" + filePath + ",不存在");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // A missing, empty or unreadable file starts the position with empty counts.
                if (ret == null)
                {
                    ret = new AdCountRecorder();
                }
                // Cached for the life of the process, so the file is read at most once per
                // position.
                af_map.put(k,ret);
            }
            return ret;
        }
    }

    private static String getSavePath(final int advPos){
        // Uses one file per position: position 3 writes adv_already_showed.dat3 under the data
        // directory.
        return PathUtil.getDataDir() + "adv_already_showed.dat" + advPos;
    }
}
