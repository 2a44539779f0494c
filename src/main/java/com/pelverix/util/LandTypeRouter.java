/*
 * Turns a LandInfo target into an in-app action. dispatchLand logs a click event, then switches on
 * the land type to start an activity, show a dialog, send a stat event or begin an asynchronous
 * book open, and returns a status code. Most handlers first run hasInvalidParams, then copy the
 * stat source and the LandInfo into an Intent that startIntent launches. Type 30 fetches the book
 * with BookDetailTask and then opens the reader, opens the details screen, or downloads chapters
 * with ChapterDownloadTask before opening. A static LoadingListener, set through
 * dispatchLandWithListener, is shared by those callbacks and is cleared when loading ends or
 * fails.
 */
package com.pelverix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.core.sdk.core.EventTarget;
import com.google.gson.reflect.TypeToken;
import app.download.ChapterDownloadTask;
import app.download2.JsBridge;
import analytics.StatEvent;
import com.pelverix.activity.BarHasSharedWebActivity;
import com.pelverix.activity.BookCircleActivity;
import com.pelverix.activity.BookCityActivity;
import com.pelverix.activity.BookClubSpecialActivity;
import com.pelverix.activity.BookCommentBoutiqueActivity;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookListActivity;
import com.pelverix.activity.ClassifyDetailsActivity;
import com.pelverix.activity.CommunityHomePageActivity;
import com.pelverix.activity.DelayOpenVipActivity;
import com.pelverix.activity.DiscussDetailActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.MyVouchersActivity;
import com.pelverix.activity.OpenVipActivity;
import com.pelverix.activity.RecommendBookListActivity;
import com.pelverix.activity.SignDetailActivity;
import com.pelverix.activity.SpecialBookDetailsActivity;
import com.pelverix.activity.SpecialBookListActivity;
import com.pelverix.activity.TodayReadingActivity;
import com.pelverix.activity.VIPZoneActivity;
import com.pelverix.activity.WebViewActivity;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.Book;
import com.pelverix.model.Category;
import com.pelverix.model.ChannelItem3;
import com.pelverix.model.LandInfo;
import com.pelverix.model.RankItem;
import com.pelverix.model.SeriesInfo;
import com.pelverix.model.TagInfo;
import com.pelverix.task.BookDetailTask;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import kit.GsonUtil;
import kit.Md5Util;
import kit.NetworkUtil;
import kit.StringUtil;
import kit.ToastUtil;

/**
 * Serializable, but every field and method is static, so instances carry no state.
 */
public class LandTypeRouter implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Shared by every dispatch. A later dispatchLandWithListener call replaces it, so only the
     * most recent type-30 load can report progress. It is cleared by hideLoading, showLoadError
     * and the early exits of openBookAsync.
     */
    private static LoadingListener listener;

    /**
     * Installs the listener for one dispatch. For type 30 the listener outlives this call, because
     * the book loads later and the task callbacks clear it. For a null land or any other type
     * nothing asynchronous uses it, so it is dropped at once.
     */
    public static int dispatchLandWithListener(Context context, LandInfo land,LoadingListener loadingListener) {
        listener=loadingListener;
        int result = dispatchLand(context, land);
        if(land==null||land.getLandType()!=30){
            listener=null;
        }
        return result;
    }

    /**
     * Same as dispatchLand and installs no listener, so a type-30 load reports progress only to a
     * listener left over from an earlier dispatchLandWithListener call.
     */
    public static int route(Context context, LandInfo land) {
        return dispatchLand(context, land);
    }

    public static int open(Context context, LandInfo land) {
        return dispatchLand(context, land);
    }

    /**
     * Returns -1 for a null land, for type -1, and for type 28 without a network. Returns 0 for
     * type 18, 2 for types 0 and 11, and 3 for unknown types. Every other type returns 1, even
     * when its handler returns early on bad parameters.
     */
    public static int dispatchLand(Context context, LandInfo land) {

        if(land==null||land.getLandType()==-1){
            return -1;
        }

        int landType = land.getLandType();

        HashMap<String, String> map = new HashMap<String, String>();


        // Only type 6 logs a parameter as the analytics title: param1, or param2 when param1 is
        // empty. Every other type, and a type 6 with both parameters empty, logs the type number
        // instead, so type 7 is logged as "7".
        String value = "";
        if(landType==6){
            value = StringUtil.isEmpty(land.getParam1()) ? land.getParam2() : land.getParam1();
        }

        value=StringUtil.isEmpty(value)?String.valueOf(landType):value;

        map.put("title", value);


        // The click is counted before the switch, so ignored, unknown and failing types are
        // recorded as well.
        MobclickAgent.onEventValue(SupperApplication.getInstance(), "ADVERT_CLICK_COUNT_CALC", map, 1);





        switch (landType){
            case  0:
                openPushUrl(context, land);
                return 2;
            case 1:
                openWebPage(context, land);
                return 1;
            case 2:
                ignoreLand(context, land);
                return 1;
            case 3:
                openBookClubSpecial(context, land);
                return 1;
            case  4:
                openSignDetail(context, land);
                return 1;
            case 5:
            // All six of these types go to openBookList, which switches on the type a second time.
            case 9:
            case 12:
            case 13:
            case 14:
            case 15:
                openBookList(context, land);
                return 1;
            case 6:
                openRecommendBooks(context, land);
                return 1;
            case 7:
                openBookDetails(context, land);
                return 1;
            case 8:
                openSeriesOrReward(context, land, false);
                return 1;
            case 10:
                openBookCity(context, land);
                return 1;
            case 11:
                // The dialog appears only when the context is an Activity, but 2 is returned
                // either way.
                showConfirmDialog(context, land);
                return 2;
            case 16://分类
                openClassifyDetails(context, land);
                return 1;
            case 17:
                openVipZone(context, land);
                return 1;
            case 18:
                // The only case that returns 0, and it takes no action.
                return 0;
            case 19:
                openMyVouchers(context, land);
                return 1;
            case 20:
                openSeriesOrReward(context, land, true);
                return 1;
            case 21:
                openUpdatedChapters(context, land);
                return 1;
            case 22:
                openDiscuss(context, land);
                return 1;
            case 23:
                openFeedback(context, land);
                return 1;
            case 24:
                // Types 24, 25 and 28 build their intents inline and skip hasInvalidParams.
                Intent specialBookList = SpecialBookListActivity.createIntent(context);
                SupperActivity.putSfToIntent(land.getSf(), specialBookList);
                SupperActivity.putLandToIntent(land, specialBookList);
                startIntent(context, specialBookList);
                return 1;
            case 25://书评精选
                Intent intent = BookCommentBoutiqueActivity.createIntent(context);

                SupperActivity.putSfToIntent(land.getSf(), intent);
                SupperActivity.putLandToIntent(land, intent);

                startIntent(context, intent);
                return 1;
            case 26://不处理
                return 1;
            case 27://不处理
                return 1;
            case 28://今日阅读
                // The network check runs before any intent is built. Without a connection a toast
                // is shown and -1 is returned, the same code as a null land.
                if(!NetworkUtil.isAvailable(context)){
                    ToastUtil.show(context, "网络无连接，请检查网络!");
                    return -1;
                }
                Intent todayReading = TodayReadingActivity.createIntent(context);
                SupperActivity.putSfToIntent(land.getSf(), todayReading);
                SupperActivity.putLandToIntent(land, todayReading);

                startIntent(context, todayReading);
                return 1;
            case 29://不处理
                return 1;
            case 30://直接进入阅读页(异步方式打开,2件事:1:获取图书信息 2:打开图书)
                // Returns 1 immediately; the book opens later from the task callbacks.
                openBookAsync(context, land);
                return 1;
            case 31://社区首页
                openCommunityHome(context, land);
                return 1;
            case 32://第三方统计
                // Only sends a third-party stat event with up to three parameters. No screen opens
                // and the parameter count is not checked.
                StatUtil.trackEventParams(context,land.getParam1(),land.getParam2(),land.getParam3());
                return 1;
            case 34:
                openBookCircle(context, land);
                return 1;
            case 35:
                // Types 35 and 36 skip parameter validation and attach neither the stat source nor
                // the land to the intent.
                startIntent(context, OpenVipActivity.createIntent(context, land.getWhereFrom()));
                return 1;
            case 36:
                startIntent(context,DelayOpenVipActivity.createIntent(context,land.getWhereFrom()));
                return 1;
            case 100://直接获取json字符串，直接打开该书籍的阅读页
                openBookFromJson(context,land);
                return 1;

        }

        // Reached only by types with no case, such as 33 or 37. The toast shows the raw type and 3
        // is returned.
        ToastUtil.show(context,"unknown Type for "+landType);

        return 3;
    }

    /**
     * Validates the parameters but passes none of them, nor the stat source or the land, to the
     * activity.
     */
    private static void openBookCircle(Context context, LandInfo landInfo) {
        if (hasInvalidParams(landInfo)) return;
        startIntent(context, BookCircleActivity.buildIntent(context));
    }

    /**
     * Tracks an event named by key with one entry mapping key to value, only when the land's from
     * field is 1. Other sources send nothing.
     */
    private static void reportPushEvent(Context context,LandInfo landInfo,String key,String value){
        boolean fromRecommend = landInfo.getFrom()==1;
        if(fromRecommend){
            HashMap<String, String> dic=new HashMap<String, String>();
            dic.put(key, value);
            StatUtil.trackEvent(context, key,dic);
        }
    }

    /**
     * Returns true only when param1 parses as a URL whose lower-cased path contains ".apk". That
     * file is then downloaded under the MD5 of the URL plus ".apk", so a path ending in /x.APK is
     * downloaded. Any other valid URL logs Push_OpenURL and returns false, which makes type 0
     * itself open nothing.
     */
    private static boolean openPushUrl(Context context, LandInfo landInfo) {
        if (hasInvalidParams(landInfo)) return false;

        String param1 = landInfo.getParam1();

        if (StringUtil.isEmpty(param1)) return false;

        URL url = null;
        try {
            url = new URL(param1);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // A malformed URL leaves url null once its stack trace has been printed.
        if (url == null) return false;

        reportPushEvent(context, landInfo, "Push_OpenURL", param1);

        if (StringUtil.toLowerCase(url.getPath()).contains(".apk")){
            MainActivity.downloadApk(param1,Md5Util.toMd5(param1)+".apk");
            return true;
        }

        return false;

    }


    /**
     * Parameters are checked here and again inside openPushUrl; the second check always passes
     * because the first did. APK links are downloaded instead of shown. Any other link loads
     * param1 in a web view titled with param2.
     */
    private static void openWebPage(Context context, LandInfo landInfo) {
        if (hasInvalidParams(landInfo)) return;

        String url = landInfo.getParam1();

        if(openPushUrl(context,landInfo)){
            return;
        }

        String title = landInfo.getParam2();

        // The stat source goes to JsBridge, not into the intent; putSfToIntent is not called for
        // this page.
        JsBridge.setSF(landInfo.getSf());


        Intent intent = BarHasSharedWebActivity.createIntent(context, title, url,false);

        SupperActivity.putLandToIntent(landInfo, intent);

        startIntent(context, intent);
    }



    /**
     * Takes no action; type 2 still returns 1 and has already been counted by the click event.
     */
    private static void ignoreLand(Context context, LandInfo landInfo) {
    }


    /**
     * 书荒互助区
     */
    private static void openBookClubSpecial(Context context,LandInfo landInfo){
        // No parameter check. The page always opens with a fixed title and neither param1 nor
        // param2 is read.
        Intent intent=BookClubSpecialActivity.createSeekIntent(context, "书荒互助区");
        StatEvent sf = landInfo.getSf();

        if(sf!=null){
            SupperActivity.putSfToIntent(sf, intent);
        }

        SupperActivity.putLandToIntent(landInfo, intent);

        startIntent(context, intent);
    }

    /**
     * Skips parameter validation and attaches sf without testing it for null, unlike most handlers
     * here.
     */
    private static void openSignDetail(Context context,LandInfo landInfo) {
        Intent intent= SignDetailActivity.newIntent(context);

        if(landInfo!=null){
            StatEvent sf = landInfo.getSf();
            SupperActivity.putSfToIntent(sf, intent);
            SupperActivity.putLandToIntent(landInfo, intent);
        }

        startIntent(context, intent);

    }

    /**
     * param2 must be a JSON array of strings and param1 is the list title. For example
     * ["11","22","33"] becomes the id string "11:::22:::33", with no separator after the last id.
     * A null or empty list opens nothing, and malformed JSON is not caught here.
     */
    private static void openRecommendBooks(Context context, LandInfo landInfo) {
        if (hasInvalidParams(landInfo)) return;
        String title = landInfo.getParam1();

        String param2 = landInfo.getParam2();

        Type type = new TypeToken<List<String>>() {
        }.getType();

        List<String> list = GsonUtil.getGson().fromJson(param2, type);
        if(list==null||list.size()==0){
            return;
        }
        StringBuilder ids=new StringBuilder();

        for(int i=0;i<list.size();i++){
            ids.append(list.get(i));
            if(i!=list.size()-1){
                ids.append(":::");
            }
        }

        Intent intentRecommend = RecommendBookListActivity.newIntent(context, ids.toString(), title);
        StatEvent sf = landInfo.getSf();

        if(sf!=null){
            SupperActivity.putSfToIntent(sf, intentRecommend);
        }

        SupperActivity.putLandToIntent(landInfo, intentRecommend);

        startIntent(context, intentRecommend);


    }

    /**
     * Opens details for the book id in param1. The extra tag joins this class's simple name with
     * both parameters, for example "LandTypeRouter_123_abc".
     */
    private static void openBookDetails(Context context, LandInfo landInfo) {
        if (hasInvalidParams(landInfo)) return;
        String bookID = landInfo.getParam1();

        reportPushEvent(context, landInfo, "Push_OpenBook", bookID);
        Intent bookIntent = BookDetailsActivity.buildBookIntent(context, bookID, "书籍详情", LandTypeRouter.class.getSimpleName() + "_" + landInfo.getParam1() + "_" + landInfo.getParam2());
        StatEvent sf = landInfo.getSf();
        if(sf!=null){
            SupperActivity.putSfToIntent(sf, bookIntent);
        }

        SupperActivity.putLandToIntent(landInfo, bookIntent);

        startIntent(context, bookIntent);
    }

    /**
     * Builds a SeriesInfo with no image from param1 (id) and param2 (name). rewardAsSeries chooses
     * between the Push_OpenReward and Push_OpenSeries events and is passed to the activity, so
     * types 8 and 20 open the same screen with a different flag.
     */
    private static void openSeriesOrReward(Context context, LandInfo landInfo,boolean rewardAsSeries) {
        if (hasInvalidParams(landInfo)) return;
        String seriesID = landInfo.getParam1();

        String seriesName = landInfo.getParam2();
        SeriesInfo seriesInfo = new SeriesInfo();
        seriesInfo.setImageUrl(null);
        seriesInfo.setSeriesID(seriesID);
        seriesInfo.setSeriesName(seriesName);
        if(rewardAsSeries){
            reportPushEvent(context, landInfo, "Push_OpenReward", seriesID);
        } else {
            reportPushEvent(context, landInfo, "Push_OpenSeries", seriesID);
        }
        Intent seriesIntent = SpecialBookDetailsActivity.createIntent(context, seriesInfo,rewardAsSeries);
        StatEvent sf = landInfo.getSf();

        if(sf!=null){
            SupperActivity.putSfToIntent(sf, seriesIntent);
        }

        SupperActivity.putLandToIntent(landInfo, seriesIntent);

        startIntent(context, seriesIntent);
    }

    private static void openBookCity(Context context, LandInfo landInfo) {
        if (hasInvalidParams(landInfo)) return;
        String param1 = landInfo.getParam1();
        int index;
        try {
            index = Integer.parseInt(param1);
        } catch (NumberFormatException e) {
            // A non-numeric param1, including an empty one, falls back to the user's default
            // category id.
            index = UserManager.getDefaultCategoryId();
        }

        // Nothing opens for an id of zero or less, including a non-positive default id.
        if (index > 0) {
            SparseArray<Category> categoryArray = new SparseArray<Category>();
            Category femaleCategory = new Category(2, "女频");
            Category maleCategory = new Category(1, "男频");
            Category publishingCategory = new Category(22, "出版");
            Category freeCategory = new Category(3, "免费");
            categoryArray.put(femaleCategory.getID(), femaleCategory);
            categoryArray.put(maleCategory.getID(), maleCategory);
            categoryArray.put(publishingCategory.getID(), publishingCategory);
            categoryArray.put(freeCategory.getID(), freeCategory);

            Category category = categoryArray.get(index);
            String categoryName = category == null ? null : category.getName();
            int categoryIndex = index;
            // Ids 1, 2 and 22 open their own category. Any other id, and id 3 because of its name
            // match, is replaced by the default category. For example, param1 "3" or "7" both open
            // getDefaultCategoryId().
            if (StringUtil.isEmpty(categoryName) || categoryName.equalsIgnoreCase("免费")) {
                categoryIndex = UserManager.getDefaultCategoryId();
            }
            Intent pushIntent = BookCityActivity.createHobbyIntent(context, categoryIndex, categoryArray.get(categoryIndex).getName());
            StatEvent sf = landInfo.getSf();

            if(sf!=null){
                SupperActivity.putSfToIntent(sf, pushIntent);
            }
            SupperActivity.putLandToIntent(landInfo, pushIntent);
            startIntent(context, pushIntent);
        }
    }

    /**
     * Shows param1 as the title and param2 as the body, with a single confirm button and no
     * callbacks.
     */
    private static void showConfirmDialog(Context context, LandInfo landInfo) {
        if (hasInvalidParams(landInfo)) return;
        String title = landInfo.getParam1();

        String content = landInfo.getParam2();
        if (context instanceof Activity) {
            SupperActivity.showConfirmDialog((Activity) context,
                    title,
                    content, "确定",  null, null);
        }
    }

    /**
     * Opens a classification page whose id is param1, titled with param2 or the default list
     * title.
     */
    private static void openClassifyDetails(Context context,LandInfo landInfo) {
        if (hasInvalidParams(landInfo)) return;

        String classifyID = landInfo.getParam1();

        String title=getBookListTitle(landInfo);

        ChannelItem3 channelItem = new ChannelItem3();
        channelItem.setId(classifyID);
        channelItem.setName(title);
        Intent classifyIntent = ClassifyDetailsActivity.createIntent(context, channelItem);
        StatEvent sf = landInfo.getSf();
        if(sf!=null){
            SupperActivity.putSfToIntent(sf, classifyIntent);
        }

        SupperActivity.putLandToIntent(landInfo, classifyIntent);

        startIntent(context, classifyIntent);
    }


    /**
     * No parameter validation; only the stat source and the land are forwarded. openMyVouchers
     * below behaves the same way.
     */
    private static void openVipZone(Context context, LandInfo landInfo) {
        Intent intent = VIPZoneActivity.newIntent(context);
        StatEvent sf = landInfo.getSf();

        if(sf!=null){
            SupperActivity.putSfToIntent(sf, intent);
        }
        SupperActivity.putLandToIntent(landInfo, intent);

        startIntent(context, intent);
    }


    private static void openMyVouchers(Context context, LandInfo landInfo) {
        Intent intent = MyVouchersActivity.createIntent(context);
        StatEvent sf = landInfo.getSf();

        if(sf!=null){
            SupperActivity.putSfToIntent(sf, intent);
        }
        SupperActivity.putLandToIntent(landInfo, intent);

        startIntent(context, intent);
    }

    /**
     * Asks the bookshelf to reload, then starts the main activity. The parameters are validated
     * but never read.
     */
    private static void openUpdatedChapters(Context context, LandInfo landInfo) {
        if (hasInvalidParams(landInfo)) return;
        reportPushEvent(context, landInfo, "Push_OpenUpdateBook", "章节更新");
        BookShelfFragment.sendShelfReload();
        Intent intent = MainActivity.getMainIntent(context);
        StatEvent sf = landInfo.getSf();

        if(sf!=null){
            SupperActivity.putSfToIntent(sf, intent);
        }
        SupperActivity.putLandToIntent(landInfo, intent);

        startIntent(context, intent);
    }

    private static void openDiscuss(Context context, LandInfo landInfo) {
        if (hasInvalidParams(landInfo)) return;
        //0:图书评论,1:章节评论,2:互助
        String discussType = landInfo.getParam1();

        String discussID = landInfo.getParam2();

        String title = "";

        Intent intent = null;

        if(discussType.equals("0")){
            intent= DiscussDetailActivity.buildBookDiscussIntent(context, discussID,"书籍评论", EventTarget.any.getUri());

            title="书籍评论";
        } else if(discussType.equals("1")){

            intent= DiscussDetailActivity.buildChapterDiscussIntent(context, discussID, "章节评论", EventTarget.any.getUri());
            title="章节评论";
        } else if(discussType.equals("2")){
            intent= DiscussDetailActivity.buildSeekDiscussIntent(context,discussID,EventTarget.any.getUri());
            title="书荒互助";
        }

        // A param1 other than "0", "1" or "2" builds no intent, so nothing opens and no
        // Push_OpenReply event is sent.
        if(intent==null){
            return;
        }

        reportPushEvent(context, landInfo, "Push_OpenReply", title);
        StatEvent sf = landInfo.getSf();
        if(sf!=null){
            SupperActivity.putSfToIntent(sf, intent);
        }

        SupperActivity.putLandToIntent(landInfo, intent);

        startIntent(context, intent);


    }

    /**
     * param1 holds a Book serialized as JSON. It is parsed here and handed straight to the reader,
     * with none of the type-30 network fetch.
     */
    private static void openBookFromJson(Context context,LandInfo landInfo){
        if (hasInvalidParams(landInfo)) return;
        String bookJson=landInfo.getParam1();

        // An empty param1 is a silent no-op, but malformed JSON is not caught.
        if(StringUtil.isEmpty(bookJson)){
            return;
        }

        Book book=GsonUtil.getGson().fromJson(bookJson,Book.class);

        BookDetailsActivity.openBookReaderWithLand(book,context,landInfo);
    }

    private static void openFeedback(Context context,LandInfo landInfo) {
        // Opens the feedback URL supplied by JsBridge in a web view. The parameters are not
        // validated.
        Intent intent=WebViewActivity.createIntent(context,"意见反馈",JsBridge.getFeedBackUrl(),false);

        if(landInfo!=null){
            StatEvent sf = landInfo.getSf();
            SupperActivity.putSfToIntent(sf, intent);
        }
        SupperActivity.putLandToIntent(landInfo, intent);

        startIntent(context, intent);

    }


    /**
     * Type 5 needs no parameters and builds a fixed "new" rank item. Types 9, 12, 13, 14 and 15
     * validate their parameters first and return without opening anything when the check fails.
     */
    private static void openBookList(Context context, LandInfo landInfo) {

        int landType = landInfo.getLandType();

        Intent intent = null;

        switch (landType) {
            case 5://最新上架
                RankItem item = new RankItem();
                item.setID("new");
                item.setIsServices("1");
                item.setRankName("最新上架");
                intent = BookListActivity.rankIntent(context, item);

                break;

            case 9://合作平台

                if (hasInvalidParams(landInfo)) return;

                String partnerID = landInfo.getParam1();

                String title = getBookListTitle(landInfo);

                intent = BookListActivity.partnerIntent(context,partnerID,title);
                break;

            case 12://搜索
                if (hasInvalidParams(landInfo)) return;
                intent = BookListActivity.searchIntent(context, landInfo.getParam1());

                break;

            case 13://热门

                if (hasInvalidParams(landInfo)) return;
                String hotType = landInfo.getParam1();
                String hotTitle = getBookListTitle(landInfo);

                intent = BookListActivity.hotTypeIntent(context,hotType,hotTitle);
                break;
            case 14://标签
                if (hasInvalidParams(landInfo)) return;

                String tagID = landInfo.getParam1();

                String tagTitle = getBookListTitle(landInfo);

                TagInfo tagInfo = new TagInfo();
                tagInfo.setTagID(tagID);
                tagInfo.setTagName(tagTitle);

                intent = BookListActivity.tagIntent(context,tagInfo);



                break;
            case 15://作者
                if (hasInvalidParams(landInfo)) return;
                String authorID = landInfo.getParam1();
                intent = BookListActivity.authorIntent(context, authorID);

                break;
        }

        // A type that matches no case leaves intent null, so nothing is started.
        if(intent!=null){
            StatEvent sf = landInfo.getSf();
            SupperActivity.putSfToIntent(sf, intent);
            SupperActivity.putLandToIntent(landInfo, intent);
            startIntent(context, intent);
        }


    }


    /**
     * Hides the indicator and clears the listener, so a finished load cannot reach a later
     * caller's listener. A repeated call does nothing because the field is already null.
     */
    private static void hideLoading(){
        if(listener!=null){
            listener.hideLoading();
            listener=null;
        }
    }

    /**
     * Leaves the listener in place; the load must end through hideLoading or showLoadError to
     * release it.
     */
    private static void showLoading(){
        if(listener!=null){
            listener.showLoading();
        }
    }

    /**
     * Reports the message, which may be null when taken from an exception, then hides the
     * indicator and drops the listener.
     */
    private static void showLoadError(String msg){
        if(listener!=null){
            listener.showError(msg);
            listener.hideLoading();
            listener=null;
        }
    }

    /**
     * The early returns clear the listener directly, because no task will run to release it.
     * Otherwise BookDetailTask fetches the book whose id is param1: onPreExecute shows loading,
     * failures go to showLoadError, and success continues in onBookLoaded.
     */
    private static void openBookAsync(Context context,LandInfo landInfo){
        if (hasInvalidParams(landInfo)) {
            listener=null;
            return;
        }
        String bookID = landInfo.getParam1();
        if(StringUtil.isEmpty(bookID)){
            listener=null;
            return;
        }
        new BookDetailTask(context,bookID,LandTypeRouter.class.getName()){
            @Override
            protected boolean isOpened() {
                return false;
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showLoading();
            }

            @Override
            protected void onSuccess(Object book) throws Exception {
                // Delegates to onBookLoaded, which calls the base onSuccess itself before its own
                // steps.
                onBookLoaded((Book) book);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                showLoadError(e.getMessage());
            }

            protected void onBookLoaded(Book book)throws Exception{
                super.onSuccess(book);
                // A null book is reported as a load failure and ends the flow.
                if(book==null){
                    showLoadError("书籍信息获取失败");
                    return;
                }

                // A book without its own stat source inherits the land's; an existing one is kept
                // at this step.
                if(book.getBookSF()==null&&landInfo.getSf()!=null){
                    book.setBookSF(landInfo.getSf());
                }

                // When the book was not fetched remotely the reader opens at once. Only a remotely
                // fetched book goes through openBookByType.
                if(!isRemoteFetched()){
                    hideLoading();
                    BookDetailsActivity.openBookReaderWithLand(book,context,landInfo);
                    return;
                }
                openBookByType(context,book,landInfo);

            }
        }.execute();
    }

    /**
     * H5-format books open through openBook; the literal-first equalsIgnoreCase tolerates a null
     * format. Books that are not ONLINE, or are MP3 books, open the details screen tagged
     * "landTypeFor30". The remaining online books go through a chapter download before opening.
     */
    private static void openBookByType(final Context context, final Book book, final LandInfo landInfo){
        if("H5".equalsIgnoreCase(book.getBookFormat())){
            BookDetailsActivity.openBook(context, book);
            hideLoading();
            return;
        }


        //不是在线书或是有声书，直接打开详情
        if(book.getBookType()!= Book.BookType.ONLINE||book.isMp3Book()){
            hideLoading();
            Intent intent=BookDetailsActivity.buildOpenIntent(context,book, "landTypeFor30");
            SupperActivity.putSfToIntent(landInfo.getSf(),intent);
            SupperActivity.putLandToIntent(landInfo,intent);
            startIntent(context,intent);
            return;
        }
        // Overwrites any stat source the book already had, unlike the conditional copy in
        // onBookLoaded.
        book.setBookSF(landInfo.getSf());
        openBookAfterShelfCheck(context, book, landInfo);
    }

    /**
     * Runs ChapterDownloadTask; a true result refreshes the shelf and opens the reader. A false or
     * null result opens nothing and only hides loading, and an exception reports its message.
     */
    private static void openBookAfterShelfCheck(final Context context, final Book book, final LandInfo landInfo) {
        ChapterDownloadTask task = new ChapterDownloadTask(context, book,"","") {
            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                showLoadError(e.getMessage());
            }

            @Override
            protected boolean isOpened() {
                return false;
            }

            @Override
            protected void onSuccess(Boolean ok) throws Exception {
                handleResult(ok);
            }

            protected void handleResult(Boolean ok) throws Exception {
                // The null test comes before unboxing; without it a null Boolean would throw
                // instead of being treated as failure.
                if (ok != null && ok) {
                    BookShelfFragment.sendRefreshShelf();
                    if (isNeedOpen()) {
                        hideLoading();
                        BookDetailsActivity.openBookReaderWithLand(book,context,landInfo);
                    }
                }
                // Runs for every result. After a successful open the listener is already null, so
                // this call then does nothing.
                hideLoading();
            }
        };
        // Must be set before execute, because handleResult reads it back through isNeedOpen.
        task.setNeedOpen(true);
        task.execute();
    }


    /**
     * Public, so it can be called outside dispatchLand, but then no click event is logged.
     */
    public static void openCommunityHome(Context context,LandInfo landInfo) {
        if (hasInvalidParams(landInfo)) return;
        Intent intent= CommunityHomePageActivity.createIntent(context);
        SupperActivity.putSfToIntent(landInfo.getSf(),intent);
        SupperActivity.putLandToIntent(landInfo,intent);
        startIntent(context,intent);

    }

    private static String getBookListTitle(LandInfo landInfo) {
        String title=landInfo.getParam2();
        if(StringUtil.isEmpty(title)){
            title="书籍列表";
        }
        return title;
    }

    /**
     * Counts the non-empty values among param1 and param2 (0 to 2) and returns true, with a toast,
     * when that count differs from paramCount. For example, paramCount 2 with only param1 set
     * gives pc=1, and the caller aborts. param3 is never counted, so a paramCount of 3 always
     * fails.
     */
    private static boolean hasInvalidParams(LandInfo landInfo) {
        int pc=0;
        if(StringUtil.isNotEmpty(landInfo.getParam1())){
            pc++;
        }

        if(StringUtil.isNotEmpty(landInfo.getParam2())){
            pc++;
        }

        boolean ok=pc!=landInfo.getParamCount();

        if(ok){
            ToastUtil.show(SupperApplication.getInstance(),"参数个数不对应,type="+landInfo.getLandType()+",pc="+pc+",paramCount="+landInfo.getParamCount());
        }
        return ok;
    }

    /**
     * A non-Activity context, such as the application, needs FLAG_ACTIVITY_NEW_TASK to start an
     * activity. The flag is added to the caller's own intent.
     */
    private static void startIntent(Context context, Intent intent) {
        if (context instanceof Activity) {
            context.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Type-30 progress callbacks, always invoked on the single listener held in the static field.
     * showError is always followed by hideLoading.
     */
    public interface LoadingListener{
        void showLoading();
        void showError(String msg);
        void hideLoading();
    }

}
