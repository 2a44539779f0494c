/*
 * Wraps the server's book-store endpoints so callers get typed models instead of raw HTTP results.
 * Every public method builds a parameter map, sends it through request helpers inherited from
 * ApiClient, and unwraps the result. The older string-keyed calls post to getMainUrl(name) and
 * return ResultWrapper.getReturnJSON(), and a few parse the raw body with Gson themselves. The
 * newer calls take an ApiRequest from ApiRequests, go through requestByDef with an ApiResponse
 * type, and run checkResultByUrl or checkResult before reading getData(). The one piece of mutable
 * state declared here is a static cache of up to five chapters, filled by loadChapterContent and
 * emptied by clearChapterCache.
 */
package app.api;

import ad.model.AdBookList;
import ad.model.AdHolder;
import ad.model.BannerList;
import ad.model.BookTag;
import ad.model.BookTagList;
import ad.model.ChapterAdList;
import ad.model.RewardInfo;
import ad.model.ShelfAdHolder;

import analytics.BookKeyRecord;
import analytics.BookShelfPayload;
import types.AccountTarget;
import app.constant.BookCategoryFilter;
import event.EventType;
import app.constant.ReqTypeFilter;
import app.constant.WritingStatusFilter;
import reporting.EventReporter;
import exception.ApiException2;
import exception.BookKeyInvalidException;
import exception.CoinNotEnoughException;
import app.response.BookInfoListResult;
import app.response.BookListResult;
import app.response.BookTagsResult;
import app.response.ProductListResult;
import app.response.TagBookGroup;
import app.response.TagBookListResult;
import com.pelverix.model.BookBrief;
import app.detail.BookDetailData;
import app.download.BuyChapterForAdvTask;

import com.core.sdk.core.Logger;
import com.google.gson.reflect.TypeToken;
import com.pelverix.activity.GuideActivity;
import com.pelverix.db.BookExtraDao2;
import com.pelverix.model.AppUpdateInfo;
import com.pelverix.model.AwardRecordPage;
import award.AwardRecommendConfig;
import com.pelverix.model.Book;
import com.pelverix.model.BookComment2;
import com.pelverix.model.BookKeyModel;
import com.pelverix.model.BookListPage;
import com.pelverix.model.BookListWithTags;
import com.pelverix.model.BookPage2;
import com.pelverix.model.BookSearchResult;
import com.pelverix.model.BookTag2;
import com.pelverix.model.BookTagPage;
import com.pelverix.model.ChapterContent;
import com.pelverix.model.ChapterContent2;
import com.pelverix.model.ChapterContentList;
import com.pelverix.model.ChapterInfo;
import com.pelverix.model.HomeData;
import com.pelverix.model.HomeItem;
import com.pelverix.model.NewBookUpdateInfo;
import com.pelverix.model.ReadTimeItem;
import com.pelverix.model.RankItem;
import com.pelverix.model.ResultWrapper;
import com.pelverix.model.SecondaryTitle;
import com.pelverix.model.ShelfSection;
import com.pelverix.model.ShowFlags;
import com.pelverix.model.TagInfo;
import com.pelverix.model.TextContent2;
import com.pelverix.model.TitleList;
import com.pelverix.model.UserPage;
import com.pelverix.model.ApiRequest;
import com.pelverix.model.ApiRequests;
import com.pelverix.model.ApiResponse;
import com.pelverix.model.BookUpdateInfo2;
import com.pelverix.util.BookImportUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kit.GsonUtil;
import kit.StringUtil;

/**
 * Error handling differs from method to method. Some methods rethrow request exceptions unchanged,
 * others wrap them in ApiException2 tagged with the endpoint name, and the manual-parse methods
 * also turn an empty body or a failed Gson parse into ApiException2. Callers should therefore
 * expect any Exception, not only ApiException2.
 */
public class BookStoreApi extends ApiClient {


    /**
     * Gson needs a TypeToken subclass to keep the generic List<Book> argument at runtime. Building
     * it once per instance lets the string-map listing methods and the manual parse in
     * getMyBooksOfType share it.
     */
    private final Type bookListType = new TypeToken<ResultWrapper<List<Book>>>(){}.getType();
    /**
     * Element type used only by getTags when it parses the raw response string itself.
     */
    private final Type tagListType = new TypeToken<ResultWrapper<List<TagInfo>>>(){}.getType();
    private final Type objectListType = new TypeToken<ResultWrapper<List<Object>>>(){}.getType();
    /**
     * Static, so every BookStoreApi instance shares it, including those from newInstance. All
     * reads and writes lock on this list. It holds at most five chapters, with the oldest at index
     * 0 so eviction can remove from the front.
     */
    private static final List<ChapterContent> chapterCache=new ArrayList<ChapterContent>();
    private final int pageSize = 5;


    /**
     * Each call creates a separate client object, but the chapter cache stays shared because it is
     * static.
     */
    public static BookStoreApi newInstance(){
        return new BookStoreApi();
    }

    /**
     * A null wrapper yields null. Otherwise the wrapper's returnJSON list is returned as is, so a
     * caller can still get null or an empty list when the request succeeded.
     */
    public List<Book> getBooksByType(String type, int pageNumber) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("clientVersion", "5.2");
        params.put("type", type);
        params.put("pageNumber", String.valueOf(pageNumber));
        ResultWrapper<List<Book>> wrapper = (ResultWrapper<List<Book>>) this.requestPost(getMainUrl("GetBooks"), params, this.bookListType);
        return wrapper != null ? wrapper.getReturnJSON() : null;
    }

    public List<Book> getBooksByKeyWords(String keyWord, int pageNumber) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("clientVersion", "5.2");
        // The keyword goes into the same "type" field that getBooksByType uses, marked by a
        // leading "K": keyword "sea" is sent as "Ksea".
        params.put("type", "K" + keyWord);
        params.put("pageNumber", String.valueOf(pageNumber));
        ResultWrapper<List<Book>> wrapper = (ResultWrapper<List<Book>>) this.requestPost(getMainUrl("GetBooksByKeyWords"), params, this.bookListType);
        return wrapper != null ? wrapper.getReturnJSON() : null;
    }

    /**
     * pageIndex and pageSize are placed in an Object map as numbers, not strings, because the
     * requestByDef path serializes the map itself. The endpoint name from getFileName is what
     * checkResultByUrl receives for this request.
     */
    public BookSearchResult searchBooks(String key, int pageIndex, int pageSize) throws Exception {

        ApiRequest request = ApiRequests.GET_BOOKS_BY_KEY_WORDS();

        String methodName = request.getUrl();

        Map<String, Object> parameter = new HashMap<String, Object>();

        parameter.put("PageIndex", pageIndex);

        parameter.put("PageSize", pageSize);

        parameter.put("Key", key);

        String endpoint = getFileName(methodName);

        Type type = new TypeToken<ApiResponse<BookSearchResult>>(){}.getType();



        ApiResponse<BookSearchResult> response = null;
        try {
            response = this.requestByDef(request, parameter, type);
        } catch (Exception e) {
            throw e;
        }
        // getData() is read only after checkResultByUrl returns normally, so any rejection it
        // raises stops the method before the result is unwrapped.
        checkResultByUrl(response,endpoint);



        return response.getData();
    }


    public List<Book> getMyBooks(String UserID, String pwd, int pageN) throws Exception {
        // Convenience form that always asks for UserBookType 1.
        return this.getMyBooksOfType(UserID,pwd,pageN,1);
    }
    /**
     * Fetches the body as a plain String so that special bodies can be recognised before JSON
     * parsing. An empty body or "0" gives null, and a body Gson cannot turn into a wrapper gives
     * ApiException2.
     */
    public List<Book> getMyBooksOfType(String UserID, String pwd, int pageN, int type) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("BookStore_uID", UserID);
        // String.valueOf turns a null password into the text "null" instead of failing.
        params.put("BookStore_pWD", String.valueOf(pwd));
        params.put("pageNumber", String.valueOf(pageN));
        params.put("UserBookType", String.valueOf(type));

        final String url = getMainUrl("GetMyBooks");
        String endpoint="";

        Map<String,String> innerParams=new HashMap<>();
        innerParams.put("UserBookType", String.valueOf(type));
        // The endpoint name is the text after the last slash: a URL ending in /GetMyBooks yields
        // "GetMyBooks". With no slash, lastIndexOf returns -1 and the whole URL is kept. It is
        // used only in exception messages.
        int start = url.lastIndexOf("/");
        endpoint = url.substring(start+1);

        String resultString = null;
        try {
            // Transport failures are wrapped so the message names the endpoint.
            resultString = this.requestPost(url, params, String.class);
        } catch (Exception e) {
            throw new ApiException2(endpoint,e);
        }

        // A body that is "0" after trimming is treated like an empty body and means no books. It
        // returns null rather than throwing.
        if (StringUtil.isEmpty(resultString) ||"0".equals(resultString.trim())){
            return null;
        }

        ResultWrapper<List<Book>> returnEntity = null;
        try {
            // Parse errors are swallowed here on purpose, so that the null check below reports
            // every kind of unparsable body the same way.
            returnEntity = GsonUtil.getGson().fromJson(resultString,bookListType);
        } catch (Exception e) {

        }


        // Also catches a body that is the JSON literal null, for which Gson returns null without
        // throwing.
        if(returnEntity == null){
            throw new ApiException2(endpoint, "data convert exception");
        }


        return returnEntity != null ? returnEntity.getReturnJSON() : null;
    }

    public List<Book> getBooksBySeries(String seriesId, int pageNumber, String type)
            throws Exception
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("seriesID", seriesId);
        // The current time in milliseconds is appended to the caller's type, so the sent value
        // differs on every call. "A" becomes "A" followed by the millisecond count.
        params.put("type", type + System.currentTimeMillis());
        params.put("pageNumber", String.valueOf(pageNumber));
        ResultWrapper<List<Book>> wrapper = (ResultWrapper<List<Book>>) this.requestPost(getMainUrl("getBooksBySeriesID"), params, this.bookListType);

        return wrapper != null ? wrapper.getReturnJSON() : null;
    }

    public List<BookComment2> getComments(String bookID, int topnum) throws Exception
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookID", bookID);
        // topnum is sent only when positive. With 0 or a negative value the field is omitted, and
        // the server's default applies.
        if(topnum > 0){
            params.put("topnum",String.valueOf(topnum));
        }

        Type type = new TypeToken<ResultWrapper<List<BookComment2>>>() {}.getType();
        ResultWrapper<List<BookComment2>> wrapper = (ResultWrapper<List<BookComment2>>) this.requestPost(getMainUrl("GetComments"), params, type);
        return wrapper != null ? wrapper.getReturnJSON() : null;
    }

    /**
     * The hot keywords come back as one plain-text body rather than JSON, with entries separated
     * by ":::".
     */
    public ArrayList<String> getHotKeys() throws Exception {


        final String url = getMainUrl("hotkeys");
        String endpoint="";

        int start = url.lastIndexOf("/");
        endpoint = url.substring(start+1);

        String resultString = null;
        try {
            resultString = this.requestGet(url, String.class);
        } catch (Exception e) {
            throw new ApiException2(endpoint,e);
        }

        // An empty body is an error here, whereas getMyBooksOfType returns null for the same case.
        if (StringUtil.isEmpty(resultString)) {
            throw new ApiException2(endpoint, "respStr is empty");
        }


        ArrayList<String> keys = new ArrayList<String>();

        // String.split drops trailing empty pieces but keeps inner ones. "a:::b:::" gives [a, b],
        // and "a::::::b" gives [a, "", b]. A body made only of separators, such as ":::", gives an
        // empty array, so the returned list stays empty. Entries are not trimmed.
        String[] keyArray = resultString.split(":::");
        if (keyArray.length > 0) {
            List<String> keyList = Arrays.asList(resultString.split(":::"));
            keys.addAll(keyList);
        }
        return keys;
    }

    /**
     * 按书籍ID分组获取书籍信息
     */
    public List<Book> getBooksByIds(String bookIds) throws Exception {

        // An empty or null id string returns null, not an empty list.
        if(StringUtil.isEmpty(bookIds)){
           return null;
        }

        ApiRequest apiRequest = ApiRequests.GET_BOOK_INFOS();

        String endpoint=getFileName(apiRequest.getUrl());


        // Both ":::" and "," are accepted as separators: "1:::2,3" becomes [1, 2, 3] before
        // BookImportUtil.splitIds groups the ids for separate requests.
        List<String> bookIdsGroups = BookImportUtil.splitIds(Arrays.asList(bookIds.replace(":::",",").split(",")));

        List<Book> books=new ArrayList<>();

        // Each group is sent as its own request. A failure in any request or result check throws
        // and discards the books already gathered from earlier groups.
        for(String bookIdsGroup:bookIdsGroups){

            if (StringUtil.isEmpty(bookIdsGroup)) continue;
            Map<String, Object> body = new HashMap<String, Object>();
            // Any ":::" still present in a group is turned into commas, so the server always
            // receives a comma-separated BookIds string.
            body.put("BookIds", bookIdsGroup.replace(":::",","));

            Type bookResTyp = new TypeToken<ApiResponse<BookShelfPayload>>(){}.getType();

            ApiResponse<BookShelfPayload> response = null;
            try {
                response = requestByDef(apiRequest,body,bookResTyp);
            } catch (Exception e) {
                throw e;
            }

            checkResultByUrl(response,endpoint);

            AdBookList adBookList=response.getData().toLstBook();
            // A group whose payload converts to no AdBookList is skipped instead of aborting the
            // whole lookup.
            if(adBookList==null){
                continue;
            }

            books.addAll(adBookList.getBooks());

            // The limit is checked only after a whole group has been added, so the result can
            // exceed 500. With groups of 300 books each, the loop stops after the second group and
            // returns 600.
            if(books.size()>=500){
                break;
            }
        }

        return books;
    }

    /**
     * Besides returning the chapter list, this stores the book's chapter count locally through
     * BookExtraDao2, so a successful fetch always has that side effect.
     */
    public List<ChapterInfo> getAllChapters(String bookId) throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_ALL_CHAPTER_INFO_BY_BOOKID();

        String methodName = apiRequest.getUrl();

        Map<String, Object> parameter = new HashMap<String, Object>();

        parameter.put("bookId", bookId);

        // Equivalent to getFileName for URLs with a slash: everything after the last "/".
        String endpoint = methodName.substring(methodName.lastIndexOf("/")+1);

        Type type = new TypeToken<ApiResponse<ChapterAdList>>(){}.getType();



        ApiResponse<ChapterAdList> response = null;
        try {
            response = this.requestByDef(apiRequest,parameter,type);
        } catch (Exception e) {
            throw e;
        }

        checkResultByUrl(response, endpoint);
        ChapterAdList chapterAdList = response.getData();
        // A null payload returns null before anything is written to BookExtraDao2.
        if(chapterAdList == null){
            return null;
        }



        List<ChapterInfo> chapters = chapterAdList.getChapters();
        int count2=0;
        // The count to store is chosen in this order. A positive server count wins. Otherwise the
        // list size is used when a list exists. Otherwise the raw count is kept. For example,
        // count 0 with 12 chapters stores 12, count 30 with 12 chapters stores 30, and count 0
        // with no list stores 0.
        int count = chapterAdList.getCount();
        if(count>0){
            count2=count;
        }else{
            if(chapters!=null){
                count2=chapters.size();
            }else{
                count2=count;
            }
        }
        // The count is written before the list is returned. It is written even when chapters is
        // null, in which case the value comes from the server count alone.
        BookExtraDao2.create(BookUpdateInfo2.getInstance(bookId,count2));
        return chapters;
    }


    /**
     * Parsed by hand like getMyBooksOfType, but the meanings of the special bodies differ: empty
     * is an error, "1" means no list.
     */
    public List<String> getPurchasedChapterIds(String bookID, String uID, int countOfChapters) throws Exception
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookID", bookID);
        params.put("BookStore_uID", uID);
        params.put("countOfPurchased", String.valueOf(countOfChapters));

        final String url = getMainUrl("getPurchaseChaptersByUserID");
        String plainText="";
        int start = url.lastIndexOf("/");
        // The variable holds the endpoint name (the text after the last slash) and is used only in
        // exception messages.
        plainText = url.substring(start+1);

        String resultString = null;
        try {
            resultString = this.requestPost(url, params, String.class);

        } catch (Exception e) {
            throw new ApiException2(plainText,e);
        }

        if (StringUtil.isEmpty(resultString)) {
            throw new ApiException2(plainText, "respStr is empty");
        }
        resultString = resultString.trim();
        // A trimmed body of "1" returns null. Every other non-empty body is treated as JSON.
        if(resultString.equalsIgnoreCase("1")){
            return null;
        }



        Type type = new TypeToken<ResultWrapper<List<String>>>() {}.getType();
        ResultWrapper<List<String>> returnEntity = null;
        try {
            // Parse failures are left to the null check below, so they surface as "data convert
            // exception" with the endpoint name.
            returnEntity = GsonUtil.getGson().fromJson(resultString, type);
        } catch (Exception e) {

        }


        if(returnEntity == null){
            throw new ApiException2(plainText, "data convert exception");
        }
        return returnEntity.getReturnJSON();
    }

    public List<Book> getBooksByPartner(String userID, int pageNumber) throws Exception
    {
        Map<String, String> params = new HashMap();
        params.put("userID", userID);
        params.put("pageNumber", String.valueOf(pageNumber));
        // Uses the same string-map post and null-wrapper handling as getBooksByType, with the
        // partner's user id as the filter.
        ResultWrapper<List<Book>> wrapper = (ResultWrapper<List<Book>>) this.requestPost(getMainUrl("GetBooksByPartner"), params, this.bookListType);
        return wrapper != null ? wrapper.getReturnJSON() : null;
    }

    public List<RankItem> getAllRanks() throws Exception
    {
        Type type = new TypeToken<ResultWrapper<List<RankItem>>>() {}.getType();
        // Unlike the listing methods, this is a GET with no parameters.
        ResultWrapper<List<RankItem>> wrapper = (ResultWrapper<List<RankItem>>) this.requestGet(getMainUrl("GetAllRank"), type);
        return wrapper != null ? wrapper.getReturnJSON() : null;
    }

    public List<Book> getBooksByRank(String rankID, int pageNumber) throws Exception
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("rankID", rankID);
        params.put("pageNumber", String.valueOf(pageNumber));
        ResultWrapper<List<Book>> wrapper = (ResultWrapper<List<Book>>) this.requestPost(getMainUrl("GetBooksByRankID"), params, this.bookListType);
        return wrapper != null ? wrapper.getReturnJSON() : null;
    }

    public List<Book> getBooksByAuthor(String bookAuthor, int pageNumber) throws Exception
    {
        Map<String, String> params = new HashMap();
        params.put("bookAuthor", bookAuthor);
        params.put("pageNumber", String.valueOf(pageNumber));
        ResultWrapper<List<Book>> wrapper = (ResultWrapper<List<Book>>) this.requestPost(getMainUrl("GetBooksByBookAuthor"), params, this.bookListType);
        return wrapper != null ? wrapper.getReturnJSON() : null;

    }

    /**
     * PageSize is fixed at 25. Unlike searchBooks, request failures here are wrapped in
     * ApiException2 carrying the endpoint name.
     */
    public BookListPage getBooksByBookTag(String tagId, int pageIndex)throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_BOOKS_BY_BOOK_TAG();
        String methodName = apiRequest.getUrl();

        Map<String,Object> parameter=new HashMap<>();
        parameter.put("BookTagId",tagId);
        parameter.put("PageIndex",pageIndex);
        parameter.put("PageSize", 25);

        String endpoint = methodName.substring(methodName.lastIndexOf("/")+1);

        Type type = new TypeToken<ApiResponse<BookListPage>>(){}.getType();

        ApiResponse<BookListPage> response = null;
        try {
            response = this.requestByDef(apiRequest,parameter,type);
        } catch (Exception e) {
            throw new ApiException2(endpoint, e);
        }

        checkResultByUrl(response, endpoint);

        return response.getData();

    }

    public List<Book> getBooksByTag(String tagID, int pageNumber) throws Exception
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tagID", tagID);
        params.put("pageNumber", String.valueOf(pageNumber));

        // Uses the older tag endpoint with a string pageNumber, not the BookTagId/PageIndex form
        // of getBooksByBookTag.
        ResultWrapper<List<Book>> wrapper = (ResultWrapper<List<Book>>) this.requestPost(getMainUrl("GetBooksByTagID"), params, this.bookListType);
        return wrapper != null ? wrapper.getReturnJSON() : null;
    }

    /**
     * Sends a log record and ignores the response. Any request exception is printed and swallowed,
     * so callers never see a failure. The call still runs synchronously on the caller's thread.
     */
    public void recordVipUserLog(String bookId, String userId, String type, String chapterId) {
        final String reqUrl = getMainUrl("recordVIPUserLog");
        final Map<String,String> reqParams=new HashMap<String, String>();
        reqParams.put("bookID", bookId);
        reqParams.put("userID", userId);
        reqParams.put("type", type);
        // A chapter id is trimmed and sent only when something is left: "  12 " is sent as "12",
        // while null, "" or "   " omit mychapterID.
        if(chapterId != null && chapterId.trim().length() > 0){
            reqParams.put("mychapterID", chapterId.trim());
        }

        try {
            this.requestPost(reqUrl, reqParams, String.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The section list is requested for a fixed TagId, with the caller choosing only ReqType.
     */
    public List<ShelfSection> getJingxuanTags(int reqType)throws Exception
    {
        ApiRequest apiRequest = ApiRequests.GET_JINGXUAN_TAG_INFO();
        String url = apiRequest.getUrl();

        Map<String,Object> params=new HashMap<>();

        params.put("TagId", 55);
        params.put("ReqType",reqType);

        String endpoint = url.substring(url.lastIndexOf("/")+1);

        Type bookResTyp = new TypeToken<ApiResponse<BookTagsResult>>(){}.getType();

        ApiResponse<BookTagsResult> response = null;
        try {
            response = requestByDef(apiRequest,params,bookResTyp);
        } catch (Exception e) {
            throw new ApiException2(endpoint,e);
        }

        checkResultByUrl(response,endpoint);
        BookTagsResult data2 = response.getData();

        // The sections come from the nested BookTagsResult rather than directly from getData().
        List<ShelfSection> data = data2.getBookTags();

        // Only a null list is rejected. An empty list is returned as is.
        if (data==null) {
            throw new ApiException2(endpoint, "data empty");
        }



        // Every section is stamped with the response's getT() value, so each one carries the time
        // the server reported for this response.
        String currentTime = response.getT();
        for(ShelfSection one: data){
            one.setCurrentTime(currentTime);
        }
        return data;

    }

    /**
     * Returns whatever BookShelfPayload.toLstBook produces. getBooksByIds treats that result as
     * possibly null, so callers should too.
     */
    public AdBookList getNewRecommendBooks(int tagId)throws Exception{

        ApiRequest apiRequest = ApiRequests.GET_NEW_RECOMMOND_BOOKS();
        String url = apiRequest.getUrl();

        Map<String, Object> body = new HashMap<String, Object>();
        body.put("tagId", tagId);

        String endpoint = url.substring(url.lastIndexOf("/")+1);

        Type bookResTyp = new TypeToken<ApiResponse<BookShelfPayload>>(){}.getType();

        ApiResponse<BookShelfPayload> response = null;
        try {
            response = requestByDef(apiRequest,body,bookResTyp);
        } catch (Exception e) {
            throw e;
        }

        checkResultByUrl(response, endpoint);
        BookShelfPayload data = response.getData();
        return data.toLstBook();
    }

    public String getBookDownloadKey(Book book) throws Exception {

        ApiRequest apiRequest = ApiRequests.GET_BOOK_DOWNLOAD_KEY();
        String url = apiRequest.getUrl();
        Map<String, Object> body = new HashMap<String, Object>();
        // IdType 0 marks the Id as the book's own id taken from the Book object, while
        // getBookDownloadKeyModel sends IdType 1 with a separate id string.
        body.put("Id", book.getBookID());
        body.put("IdType",0);
        String plainText = url.substring(url.lastIndexOf("/")+1);
        Type bookResTyp = new TypeToken<ApiResponse<BookKeyRecord>>(){}.getType();

        ApiResponse<BookKeyRecord> response = null;
        try {
            response = requestByDef(apiRequest,body,bookResTyp);
        } catch (Exception e) {
            throw e;
        }

        checkResultByUrl(response,plainText);
        String key = response.getData().getKey();

        // An empty or null key is rejected with BookKeyInvalidException, so a returned key is
        // never empty. A null key produces the message "book key[null] Invalid".
        if(StringUtil.isEmpty(key)){
            throw new BookKeyInvalidException("book key["+key+"] Invalid");
        }

        return key;
    }

    /**
     * Uses the same endpoint as getBookDownloadKey, but sends the bookId argument with IdType 1.
     * It returns the whole record converted by toNewKeyModel instead of only the key, after the
     * same empty-key check.
     */
    public BookKeyModel getBookDownloadKeyModel(Book book,String bookId) throws Exception {

        ApiRequest apiRequest = ApiRequests.GET_BOOK_DOWNLOAD_KEY();
        String url = apiRequest.getUrl();
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("Id", bookId);
        body.put("IdType",1);
        String plainText = url.substring(url.lastIndexOf("/")+1);
        Type bookResTyp = new TypeToken<ApiResponse<BookKeyRecord>>(){}.getType();

        ApiResponse<BookKeyRecord> response = null;
        try {
            response = requestByDef(apiRequest,body,bookResTyp);
        } catch (Exception e) {
            throw e;
        }

        checkResultByUrl(response, plainText);
        BookKeyRecord bookKeyRecord = response.getData();
        String key = bookKeyRecord.getKey();

        if(StringUtil.isEmpty(key)){
            throw new BookKeyInvalidException("book key["+key+"] Invalid");
        }

        return bookKeyRecord.toNewKeyModel();
    }

    /**
     * 批量获取书籍的更新标示
     */
    public List<NewBookUpdateInfo> getUpdateFlags(List<String> bookIDs) throws Exception
    {

        ApiRequest apiRequest = ApiRequests.GET_UPDATE_FLAG();
        String url = apiRequest.getUrl();

        String endpoint = getFileName(url);

        Map<String, Object> parameter = new HashMap<String, Object>();

        // The id list is put in the body as a List object and serialized by requestByDef, not
        // joined into a string.
        parameter.put("BookIds",bookIDs);

        Type type = new TypeToken<ApiResponse<BookInfoListResult>>(){}.getType();

        ApiResponse<BookInfoListResult> response = null;
        try {
            response = requestByDef(apiRequest,parameter,type);
        } catch (Exception e) {
            throw e;
        }

        checkResultByUrl(response,endpoint);
        BookInfoListResult data = response.getData();
        List<NewBookUpdateInfo> data2 = data.getInfos();
        // A null or empty info list is an ApiException2, so a returned list always has at least
        // one element.
        if (data2==null||data2.size()==0) {
            throw new ApiException2(endpoint, "data empty");
        }


        return data2;
    }

    public List<ChapterInfo> getChaptersByLastUpdateTime(String bookID, long lastupdatetime)
            throws Exception
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookID);
        // The long timestamp is sent as its decimal string.
        params.put("LastUpdateTime", String.valueOf(lastupdatetime));

        final String url = getMainUrl("/Api/Book/GetChaptersByLastUpdateTime");
        ResultWrapper<List<ChapterInfo>> returnEntity = null;
        Type type = new TypeToken<ResultWrapper<List<ChapterInfo>>>() {}.getType();

        // The URL here is built from a full path, and the endpoint name is its last segment,
        // "GetChaptersByLastUpdateTime".
        String endpoint = url.substring(url.lastIndexOf("/")+1);
        try {
            // This requestPost overload returns the parsed ResultWrapper directly, so no manual
            // Gson step is needed.
            returnEntity = this.requestPost(url,params,type);
        } catch (Exception e) {
            throw new ApiException2(endpoint,e);
        }

        if(returnEntity == null){
            throw new ApiException2(endpoint, "data convert exception");
        }


        return returnEntity != null ? returnEntity.getReturnJSON() : null;
    }

    /**
     * 获取用户喜欢的书籍
     */
    public List<Book> getUserLoveBooks(String userId)  throws Exception{
        ApiRequest apiRequest = ApiRequests.GET_USER_LOVE_BOOKS();
        String url = apiRequest.getUrl();

        Map<String, Object> body = new HashMap<String, Object>();
        body.put("UserId", userId);

        String endpoint = getFileName(url);


        Type bookResTyp = new TypeToken<ApiResponse<BookListResult>>(){}.getType();

        ApiResponse<BookListResult> response = null;
        try {
            response = requestByDef(apiRequest,body,bookResTyp);
        } catch (Exception e) {
            throw e;
        }

        checkResultByUrl(response, endpoint);
        BookListResult data = response.getData();
        List<Book> data2 = data.getBooks();
        // An empty list is an error here, so callers must catch ApiException2 for the case of a
        // user with no liked books.
        if(data2==null||data2.size()==0){
            throw new ApiException2(endpoint, "data empty");
        }
        return data2;
    }

    public ShowFlags getShowSearchConfig() throws Exception
    {
        HashMap<String, String> params=new HashMap<String, String>();
        // The URL is built from the main host with a fixed path and query instead of going through
        // getMainUrl.
        final String url = ApiClient.getMainHost() + "/GoodBooks/testservices/IsShowAlipayByIP.aspx?isNew=1";
        // This request is not wrapped in a try block, so its exceptions reach the caller unchanged
        // rather than as ApiException2.
        ResultWrapper<Object> wrapper = (ResultWrapper<Object>) this.requestGet(url, params,new TypeToken<ResultWrapper<Object>>(){}.getType());


        int start = url.lastIndexOf("/");

        // substring(start) keeps the slash and the query, so the name used in exceptions is
        // "/IsShowAlipayByIP.aspx?isNew=1".
        String endpoint = url.substring(start);


        if(wrapper == null){
            throw new ApiException2(endpoint, "data convert exception");
        }

        // Carriage returns and line feeds are stripped from the status before it is compared with
        // "1". Any other status throws with the server's message.
        if(!"1".equals(StringUtil.replaceTrim_R_N(wrapper.getStatus())))
        {
            throw new ApiException2(endpoint, wrapper.getMessage());
        }

        Map extendInfo = wrapper.getExtendInfo();
        ShowFlags f=new ShowFlags();
        // The value is lower-cased first, so "TRUE" and "True" also switch search on. A missing
        // key or any other value leaves the ShowFlags default.
        String value = StringUtil.toLowerCase((String)extendInfo.get("isShowSearch"));

        if(StringUtil.isNotEmpty(value)&&"true".equals(value)){
            f.setIsShowSearch(true);
        }

        return f;
    }

    public List<TagInfo> getTags() throws Exception
    {
        HashMap<String, String> params=new HashMap<String, String>();
        // Only the "hot" tag set is requested.
        params.put("type","hot");
        final String url = ApiClient.getMainUrl("getTags");
        String endpoint="";
        int start = url.lastIndexOf("/");
        endpoint = url.substring(start+1);

        String resultString = null;
        try {
            // Fetched as a raw String and parsed below with tagListType, so an empty body and an
            // unparsable body can be reported separately.
            resultString = this.requestGet(url, params, String.class);

        } catch (Exception e) {
            throw new ApiException2(endpoint,e);
        }

        if (StringUtil.isEmpty(resultString)) {
            throw new ApiException2(endpoint, "respStr is empty");
        }

        ResultWrapper<List<TagInfo>> returnEntity = null;
        try {
            returnEntity = GsonUtil.getGson().fromJson(resultString, tagListType);
        } catch (Exception e) {

        }


        if(returnEntity == null){
            throw new ApiException2(endpoint, "data convert exception");
        }
        return returnEntity.getReturnJSON();
    }

    /**
     * Despite the method name, the result is whether the server reports the book as bought for
     * this user. No URL is built or returned.
     */
    public boolean buildCdnUrl(String userId, String bookId) throws Exception {

        HashMap<String,String> params=new HashMap<String, String>();
        params.put("userID",userId);
        params.put("bookID",bookId);

        String url = ApiClient.getMainUrl("CheckBuyBookForUserID");
        int start = url.lastIndexOf("/");

        String plainText = url.substring(start+1);
        boolean isbuy;
        String resultString = null;
        try {
            resultString = this.requestGet(url, params, String.class);

        } catch (Exception e) {
            throw new ApiException2(plainText,e);
        }

        if (StringUtil.isEmpty(resultString)) {
            throw new ApiException2(plainText, "respStr is empty");
        }

        ResultWrapper<Object> returnEntity = null;
        try {
            returnEntity = GsonUtil.getGson().fromJson(resultString, new TypeToken<ResultWrapper<Object>>(){}.getType());
        } catch (Exception e) {

        }


        if(returnEntity == null){
            throw new ApiException2(plainText, "data convert exception");
        }
        Map object = returnEntity.getExtendInfo();
        // Returns true only when extendInfo exists and its isBuy entry equals "true" in any case.
        // A missing map, a missing entry or any other value gives false.
        isbuy = (object==null||!"true".equalsIgnoreCase((String)object.get("isBuy")))?false:true;

        return isbuy;
    }

    /**
     * Only the first id in chapterIDs is loaded, through the cache-aware loadChapterContent, and
     * wrapped in a one-element list. An empty chapterIDs list throws IndexOutOfBoundsException.
     * The fixed label "chapter_buy()" appears only in the load log.
     */
    public ChapterContentList getChapterContentList(Book book, String key, List<String> chapterIDs, String from,boolean forReadTTS,boolean onlyTxt) throws Exception {
        ChapterContent two = loadChapterContent(book.getBookID(), chapterIDs.get(0), "chapter_buy()");

        List<ChapterContent2> list = new ArrayList<>();
        list.add(two.buildOnLineChapterContent());
        ChapterContentList chapterContentList = new ChapterContentList();
        chapterContentList.setContentlist(list);
        return chapterContentList;
    }

    /**
     * Errors from loadChapterContent propagate. A failure while converting the loaded chapter is
     * printed and turned into a null return. The from value is prefixed with "chapter_get()==>"
     * for the load log.
     */
    public ChapterContent2 getChapterContent(String bookID, String retailID, String chapterID, String chapterName, String key, String from) throws Exception  {
        ChapterContent one = loadChapterContent(bookID, chapterID, "chapter_get()==>" + from);
        ChapterContent2 two=null;
        if(one!=null){
            try {
                two=one.buildOnLineChapterContent();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return two;
    }

    public String getOptionalText(String bookID) throws Exception {

        return null;
    }

    public int getFailureCode(String bookID) throws Exception {
        return -1;
    }


    /**
     * The chapter ids are sent as a list under "ids". A null or empty preview list throws a plain
     * Exception instead of ApiException2, with the endpoint name joined directly to "data is
     * null".
     */
    public List<TextContent2> getChapterPreviews(List<String> chapterIds)throws Exception{


        ApiRequest apiRequest = ApiRequests.GET_CHAPTER_PRE_VIEW();
        String url = apiRequest.getUrl();
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("ids", chapterIds);
        String endpoint = url.substring(url.lastIndexOf("/")+1);
        Type bookResTyp = new TypeToken<ApiResponse<ProductListResult>>(){}.getType();

        ApiResponse<ProductListResult> response = null;
        try {
            response = requestByDef(apiRequest,body,bookResTyp);
        } catch (Exception e) {
            throw e;
        }

        checkResultByUrl(response,endpoint);
        ProductListResult data = response.getData();
        List<TextContent2> data2 = data.getPrcs();
        if (data2==null||data2.size()==0) {
            throw new Exception(endpoint + "data is null");
        }

        return data2;
    }


    /**
     *  获取书籍的详情
     */
    public BookDetailData getBookDetail(String bookId,String from) throws Exception{
        // The id is checked before any request is built. The message names loadBookInfoNew, not
        // this method.
        if(StringUtil.isEmpty(bookId)){
            throw new Exception("loadBookInfoNew params bookId is null");
        }

        ApiRequest apiRequest = ApiRequests.GET_BOOK_DETAIL();


        String url = apiRequest.getUrl();
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("BookId",bookId);
        // from is sent only when non-empty, so an empty value omits the field instead of sending
        // "".
        if(StringUtil.isNotEmpty(from)){
            parameter.put("from",from);
        }
        // Each detail request carries a RandomId from RequestSigner.newRequestId(null), like
        // getJingxuanTagDetail and loadChapterContent.
        String random = RequestSigner.newRequestId(null);
        parameter.put("RandomId", random);


        String endpoint = url.substring(url.lastIndexOf("/")+1);

        Type type = new TypeToken<ApiResponse<BookDetailData>>(){}.getType();



        ApiResponse<BookDetailData> response = null;
        try {
            response = this.requestByDef(apiRequest,parameter,type);
        } catch (Exception e) {
            throw e;
        }
        checkResultByUrl(response, endpoint);

        return response.getData();
    }

    /**
     * Fetches one tag's home data with a RandomId attached, and wraps request failures in
     * ApiException2.
     */
    public HomeData getJingxuanTagDetail(String tagId,String id)throws Exception{
        ApiRequest apiRequest = ApiRequests.GET_JINGXUAN_TAG_INFO_S();
        String url = apiRequest.getUrl();

        Map<String,Object> params=new HashMap<>();
        params.put("TagId",tagId);
        params.put("Id",id);
        String random = RequestSigner.newRequestId(null);
        params.put("RandomId", random);

        String endpoint = url.substring(url.lastIndexOf("/")+1);

        Type bookResTyp = new TypeToken<ApiResponse<HomeData>>(){}.getType();

        ApiResponse<HomeData> response = null;
        try {
            response = requestByDef(apiRequest,params,bookResTyp);
        } catch (Exception e) {
            throw new ApiException2(endpoint,e);
        }

        checkResultByUrl(response,endpoint);
        HomeData data = response.getData();
        List<BookTag2> bookTags = data.getBookTags();

        // Tags are stamped with the response's getT() only when the list is non-empty. A null or
        // empty list is returned untouched inside HomeData.
        if(bookTags!=null&&bookTags.size()>0){
            String currentTime = response.getT();
            for(BookTag2 one:bookTags){
                one.setCurrentTime(currentTime);
            }
        }
        return data;

    }

    /**
     * Pages through tag data five items at a time. Unlike most methods here, it validates with
     * checkResult against the ApiRequest instead of an endpoint name.
     */
    public BookTagPage getJingxuanTagBigData(String bookTagId,int pageIndex) throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_JINGXUAN_TAG_INFO_BIG_DATA();

        Map<String,Object> params=new HashMap<>();
        params.put("TagId", bookTagId);
        params.put("PageIndex", pageIndex);
        params.put("PageSize", 5);


        Type bookResTyp = new TypeToken<ApiResponse<BookTagPage>>(){}.getType();

        ApiResponse<BookTagPage> response = null;
        try {
            response = requestByDef(apiRequest,params,bookResTyp);
        } catch (Exception e) {
            throw e;
        }

        checkResult(response, apiRequest);
        BookTagPage data = response.getData();
        List<BookTag2> bookTags = data.getBookTags();

        // Same time stamping as getJingxuanTagDetail, applied to the page's tags.
        if(bookTags!=null&&bookTags.size()>0){
            String currentTime = response.getT();
            for(BookTag2 one:bookTags){
                one.setCurrentTime(currentTime);
            }
        }
        return data;
    }


    /**
     *  获取精选标签名称
     */
    public TitleList getPrimaryTitle(String tagId) throws Exception {


        ApiRequest apiRequest = ApiRequests.GET_PRIMARY_TITLE();
        String url = apiRequest.getUrl();

        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("TagId",tagId);


        String endpoint = url.substring(url.lastIndexOf("/")+1);

        Type type = new TypeToken<ApiResponse<TitleList>>(){}.getType();



        ApiResponse<TitleList> response = null;
        try {
            response = this.requestByDef(apiRequest,parameter,type);
        } catch (Exception e) {
            // Unlike getBookDetail, transport failures here are wrapped in ApiException2 carrying
            // the endpoint name.
            throw new ApiException2(endpoint, e);
        }

        checkResultByUrl(response, endpoint);


        return response.getData();
    }


    public SecondaryTitle getAdvertContent(int type) throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_ADVERT_CONTENT();
        String url = apiRequest.getUrl();

        Map<String, Object> parameter = new HashMap<String, Object>();
        // The int type is sent as a number because the body map holds Objects.
        parameter.put("type",type);


        String endpoint = url.substring(url.lastIndexOf("/")+1);

        Type mtype = new TypeToken<ApiResponse<AdHolder>>(){}.getType();



        ApiResponse<AdHolder> response = null;
        try {
            response = this.requestByDef(apiRequest,parameter,mtype);
        } catch (Exception e) {
            throw new ApiException2(endpoint,e);
        }

        checkResultByUrl(response, endpoint);



        // The SecondaryTitle returned is the ad nested inside AdHolder, not the payload itself.
        return response.getData().getAd();
    }


    /**
     * Calls the same GET_BOOKS_BY_BOOK_TAG request as getBooksByBookTag with the same 25-item
     * page, but reads the result as BookPage2 instead of BookListPage.
     */
    public BookPage2 getBookTagBooks(String bookTagId,int pageIndex) throws Exception{
        ApiRequest apiRequest = ApiRequests.GET_BOOKS_BY_BOOK_TAG();
        String url = apiRequest.getUrl();

        Map<String,Object> params=new HashMap<>();
        params.put("BookTagId", bookTagId);
        params.put("PageIndex", pageIndex);
        params.put("PageSize", 25);


        String endpoint = url.substring(url.lastIndexOf("/") + 1);

        Type bookResTyp = new TypeToken<ApiResponse<BookPage2>>(){}.getType();

        ApiResponse<BookPage2> response = null;
        try {
            response = requestByDef(apiRequest,params,bookResTyp);
        } catch (Exception e) {
            throw new ApiException2(endpoint,e);
        }

        checkResultByUrl(response,endpoint);

        return response.getData();

    }

    /**
     * 获取标签下限免书籍
     */
    public BookPage2 getFreeBookTagBooks(String bookTagId,int pageIndex) throws Exception{
        // Differs from getBookTagBooks only in the request definition and the shape of its
        // response. The parameters and PageSize 25 are the same.
        ApiRequest apiRequest = ApiRequests.GET_BOOKS_BY_BOOK_TAG_By_FREE();
        String url = apiRequest.getUrl();

        Map<String,Object> params=new HashMap<>();
        params.put("BookTagId", bookTagId);
        params.put("PageIndex", pageIndex);
        params.put("PageSize", 25);


        String endpoint = url.substring(url.lastIndexOf("/") + 1);

        Type bookResTyp = new TypeToken<ApiResponse<BookPage2>>(){}.getType();

        ApiResponse<BookPage2> response = null;
        try {
            response = requestByDef(apiRequest,params,bookResTyp);
        } catch (Exception e) {
            throw new ApiException2(endpoint,e);
        }

        checkResultByUrl(response,endpoint);

        return response.getData();

    }

    public BookPage2 getFreeBookTagBooksAlt(String bookTagId,int pageIndex) throws Exception {

        // Same body and parsing as getFreeBookTagBooks, sent through the second free-books request
        // definition.
        ApiRequest apiRequest = ApiRequests.GET_BOOKS_BY_BOOK_TAG_By_FREE_2();
        String url = apiRequest.getUrl();

        Map<String,Object> params=new HashMap<>();
        params.put("BookTagId", bookTagId);
        params.put("PageIndex", pageIndex);
        params.put("PageSize", 25);


        String endpoint = url.substring(url.lastIndexOf("/") + 1);

        Type bookResTyp = new TypeToken<ApiResponse<BookPage2>>(){}.getType();

        ApiResponse<BookPage2> response = null;
        try {
            response = requestByDef(apiRequest,params,bookResTyp);
        } catch (Exception e) {
            throw new ApiException2(endpoint,e);
        }

        checkResultByUrl(response,endpoint);

        return response.getData();
    }

    public BookListPage getVipBooksByConditions(int pageIndex, AccountTarget accountTarget, String vipTag) throws Exception{
        ApiRequest apiRequest = ApiRequests.GET_VIP_BOOKS_BY_CONDITIONS();
        String url = apiRequest.getUrl();

        Map<String,Object> params=new HashMap<>();
        // The VIP tag text travels as "Key", and the request type is the vipReqType code held by
        // the AccountTarget, so a null target throws NullPointerException before any request.
        params.put("Key", vipTag);
        params.put("PageIndex", pageIndex);
        params.put("PageSize", 20);
        params.put("VIPReqType",accountTarget.vipReqType);

        String endpoint = url.substring(url.lastIndexOf("/") + 1);

        Type bookResTyp = new TypeToken<ApiResponse<BookListPage>>(){}.getType();

        ApiResponse<BookListPage> response = null;
        try {
            response = requestByDef(apiRequest,params,bookResTyp);
        } catch (Exception e) {
            throw e;
        }

        checkResultByUrl(response,endpoint);

        return response.getData();

    }

    /**
     * 按分类.标签搜索书籍
     */
    public BookListWithTags getBooksByCategory(String categoryId, String tagId, int pageIndex, BookCategoryFilter bookRechargeType, WritingStatusFilter writingStatus,int order,int startWordCount,int endWordCount) throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_BOOKS_BY_CATEGORY();
        String url = apiRequest.getUrl();

        Map<String,Object> params=new HashMap<>();
        params.put("CategoryId", categoryId);
        params.put("TagId",tagId);
        params.put("PageIndex", pageIndex);
        params.put("PageSize", 20);
        // The filter objects supply their numeric codes, so neither filter may be null. The
        // word-count bounds and order are sent exactly as given, without checks.
        params.put("BookRechargeType",bookRechargeType.bookRechargeType);
        params.put("WritingStatus",writingStatus.writingStatus);
        params.put("Order",order);
        params.put("StartWordCount",startWordCount);
        params.put("EndWordCount",endWordCount);

        String endpoint = url.substring(url.lastIndexOf("/") + 1);

        Type bookResTyp = new TypeToken<ApiResponse<BookListWithTags>>(){}.getType();

        ApiResponse<BookListWithTags> response = null;
        try {
            response = requestByDef(apiRequest,params,bookResTyp);
        } catch (Exception e) {
            throw e;
        }

        checkResultByUrl(response,endpoint);

        return response.getData();
    }

    public BookListPage getBooksByReqType(ReqTypeFilter reqType,String categoryId,int pageIndex) throws Exception{
        ApiRequest apiRequest = ApiRequests.GET_BOOKS_BY_REQ_TYPE();
        String url = apiRequest.getUrl();

        Map<String,Object> params=new HashMap<>();
        // The category id travels in the "Key" field, and the list kind is the ReqTypeFilter's
        // bookReqType code.
        params.put("Key", categoryId);
        params.put("PageIndex",pageIndex);
        params.put("PageSize", 20);
        params.put("BookReqType",reqType.bookReqType);

        String endpoint = url.substring(url.lastIndexOf("/") + 1);

        Type bookResTyp = new TypeToken<ApiResponse<BookListPage>>(){}.getType();

        ApiResponse<BookListPage> response = null;
        try {
            response = requestByDef(apiRequest,params,bookResTyp);
        } catch (Exception e) {
            throw e;
        }

        checkResultByUrl(response,endpoint);

        return response.getData();

    }

    /**
     * Returns true whenever the result check passes. Every failure arrives as an exception, so
     * false is never returned.
     */
    public boolean addReadTime(String msgId, List<ReadTimeItem> items) throws Exception {
        ApiRequest apiRequest = ApiRequests.ADD_READ_TIME();
        String url = apiRequest.getUrl();

        Map<String,Object> params=new HashMap<>();
        params.put("items", items);
        params.put("MessageId",msgId);

        String endpoint = url.substring(url.lastIndexOf("/") + 1);

        Type bookResTyp = new TypeToken<ApiResponse<Object>>(){}.getType();

        ApiResponse<Object> response = null;
        try {
            response = requestByDef(apiRequest,params,bookResTyp);
        } catch (Exception e) {
            throw e;
        }

        checkResultByUrl(response,endpoint);

        return true;

    }

    /**
     * 查询app是否有新版本
     */
    public AppUpdateInfo getAppUpdate(String version) throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_APP_UPDATE();
        String url = apiRequest.getUrl();

        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("version", version);

        String endpoint = url.substring(url.lastIndexOf("/") + 1);

        // The version string is sent unchanged under "version".
        Type type = new TypeToken<ApiResponse<AppUpdateInfo>>() {
        }.getType();


        ApiResponse<AppUpdateInfo> response = null;
        try {
            response = this.requestByDef(apiRequest, parameter, type);
        } catch (Exception e) {
            throw e;
        }

        checkResultByUrl(response, endpoint);

        return response.getData();
    }

    public BookListPage getVipZoneRankBooks(String id,int pageIndex) throws Exception {

        ApiRequest apiRequest = ApiRequests.GET_VIP_ZONE_RANK_LIST();
        String url = apiRequest.getUrl();

        // Rank lists use an "ID" key and a fixed page size of 25, and request failures are wrapped
        // in ApiException2.
        Map<String,Object> params=new HashMap<>();
        params.put("ID", id);
        params.put("PageIndex", pageIndex);
        params.put("PageSize", 25);


        String endpoint = url.substring(url.lastIndexOf("/") + 1);

        Type bookResTyp = new TypeToken<ApiResponse<BookListPage>>(){}.getType();

        ApiResponse<BookListPage> response = null;
        try {
            response = requestByDef(apiRequest,params,bookResTyp);
        } catch (Exception e) {
            throw new ApiException2(endpoint,e);
        }

        checkResultByUrl(response,endpoint);

        return response.getData();

    }

    public BookListPage getUploadedBooks(String key,int pageIndex) throws Exception{

        ApiRequest apiRequest = ApiRequests.GET_UPLOAD_BOOK();

        String endpoint = getFileName(apiRequest.getUrl());

        Map<String,Object> params=new HashMap<>();
        params.put("PageIndex",pageIndex);
        params.put("PageSize", 50);
        // keyword is added only when non-empty, so a null or blank search lists all uploaded books
        // in pages of 50.
        if(StringUtil.isNotEmpty(key)){
            params.put("keyword",key);
        }

        Type bookResTyp = new TypeToken<ApiResponse<BookListPage>>(){}.getType();

        ApiResponse<BookListPage> response = null;
        try {
            response = requestByDef(apiRequest,params,bookResTyp);
        } catch (Exception e) {
            throw e;
        }

        checkResultByUrl(response,endpoint);

        return response.getData();
    }

    public BookListPage getCollectedBooks(int pageIndex) throws Exception{
        ApiRequest apiRequest = ApiRequests.GET_COLLECTED_BOOK();

        Map<String,Object> params=new HashMap<>();
        // Fixed page size of 50, the same as getUploadedBooks.
        params.put("PageIndex",pageIndex);
        params.put("PageSize", 50);

        String endpoint = getFileName(apiRequest.getUrl());

        Type bookResTyp = new TypeToken<ApiResponse<BookListPage>>(){}.getType();

        ApiResponse<BookListPage> response = null;
        try {
            response = requestByDef(apiRequest,params,bookResTyp);
        } catch (Exception e) {
            throw e;
        }

        checkResultByUrl(response,endpoint);

        return response.getData();
    }

    public boolean addOrRemoveFavourite(String subjectId,int type,int optType)throws Exception{

        ApiRequest apiRequest = ApiRequests.ADD_OR_REMOVE_MYFAVOURITE();

        Map<String,Object> params=new HashMap<>();

        params.put("id",subjectId);
        params.put("type",type);
        params.put("optType",optType);


        String endpoint = getFileName(apiRequest.getUrl());


        // A Collect event is reported only when both type and optType are 1. It is reported before
        // the request is sent, so it is recorded even if the request or the result check then
        // fails.
        if(type==1){
            if (optType==1){
                EventReporter.report(subjectId, EventType.Collect,null);
            }
        }

        // A raw ApiResponse type is used because only the success check matters, not the payload.
        Type bookResTyp = new TypeToken<ApiResponse>(){}.getType();

        ApiResponse response = null;
        try {
            response = requestByDef(apiRequest,params,bookResTyp);
        } catch (Exception e) {
            throw e;
        }

        checkResultByUrl(response, endpoint);

        // Like addReadTime, success is true and every failure is an exception.
        return true;
    }


    /**
     * 获取书架标签
     */
    public ShelfAdHolder getBookShelfTags() throws Exception {

        ApiRequest apiRequest = ApiRequests.GET_BOOK_SHELF_TAG();

        Map<String, Object> body = new HashMap<String, Object>();
        // Platform is always sent as 1.
        body.put("Platform", 1);

        String endpoint = getFileName(apiRequest.getUrl());


        Type bookResTyp = new TypeToken<ApiResponse<ShelfAdHolder>>() {
        }.getType();

        ApiResponse<ShelfAdHolder> response = null;
        try {
            response = requestByDef(apiRequest, body, bookResTyp);
        } catch (Exception e) {
            throw e;
        }

        checkResultByUrl(response, endpoint);
        return response.getData();

    }

    /**
     * 获取推荐书籍
     */
    public List<Book> getSignRecommendBooks() throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_SIGNRECOMMEND_ATIONS();


        // The request carries an empty body map, not null, unlike getAwardRecommendConfig.
        Map<String, Object> body = new HashMap<String, Object>();

        String endpoint = getFileName(apiRequest.getUrl());


        Type bookResTyp = new TypeToken<ApiResponse<BookListPage>>(){}.getType();

        ApiResponse<BookListPage> response = null;
        try {
            response = requestByDef(apiRequest,body,bookResTyp);
        } catch (Exception e) {
            throw e;
        }

        checkResultByUrl(response,endpoint);

        BookListPage data = response.getData();

        // Only the book list is returned. The other fields of the BookListPage are discarded.
        return data.getBooks();
    }

    /**
     * 获取书架Banner列表
     */
    public List<HomeItem> getBookshelfBanners()throws Exception{
        ApiRequest apiRequest = ApiRequests.GET_BOOKSHELF_BANNER();


        Map<String, Object>  body = new HashMap<String, Object>();

        String endpoint = getFileName(apiRequest.getUrl());


        Type bookResTyp = new TypeToken<ApiResponse<BannerList>>(){}.getType();

        ApiResponse<BannerList> response = null;
        try {
            response = requestByDef(apiRequest,body,bookResTyp);
        } catch (Exception e) {
            throw e;
        }

        checkResultByUrl(response,endpoint);

        BannerList data = response.getData();

        // Returns the banner list from the nested BannerList.
        return data.getBanners();
    }

    public List<BookTag> getPinterestBooks(int tagId,int pageSize)throws Exception{
        ApiRequest apiRequest = ApiRequests.GET_PINT_EREST();


        Map<String, Object>  body = new HashMap<String, Object>();
        // TagId is the only body field sent.
        body.put("TagId",tagId);

        String endpoint = getFileName(apiRequest.getUrl());


        Type bookResTyp = new TypeToken<ApiResponse<BookTagList>>(){}.getType();

        ApiResponse<BookTagList> response = null;
        try {
            response = requestByDef(apiRequest,body,bookResTyp);
        } catch (Exception e) {
            throw e;
        }

        checkResultByUrl(response,endpoint);

        BookTagList data = response.getData();

        return data.getBookTags();
    }

    /**
     * 获取书籍的打赏总数
     * 如果tryUserAwardCount=true，则只获取用户打赏总数
     */
    public RewardInfo getBookAwardInfo(String bookId, boolean tryUserAwardCount) throws Exception{

        ApiRequest apiRequest = ApiRequests.GET_BOOK_AWARD_INFO();
        Map<String, Object>  body = new HashMap<String, Object>();
        body.put("bookId",bookId);
        // onlyUserTotal is added only when requested. When false, the key is left out rather than
        // sent as false.
        if( tryUserAwardCount) body.put("onlyUserTotal",true);
        String endpoint = getFileName(apiRequest.getUrl());

        Type bookResTyp = new TypeToken<ApiResponse<RewardInfo>>(){}.getType();

        ApiResponse<RewardInfo> response = null;
        try {
            response = requestByDef(apiRequest,body,bookResTyp);
        } catch (Exception e) {
            throw e;
        }

        checkResultByUrl(response,endpoint);

        return response.getData();
    }

    /**
     * 获取书籍的打赏记录
     */
    public AwardRecordPage getBookAwardList(String bookId,boolean top3,int pageIndex,int pageSize) throws Exception{
        ApiRequest apiRequest = ApiRequests.GET_BOOK_AWARD_LIST();

        Map<String, Object>  body = new HashMap<String, Object>();
        body.put("bookId",bookId);
        body.put("pageIndex",pageIndex);
        body.put("pageSize",pageSize);
        // onlyTop3 is sent only when true. pageIndex and pageSize are always sent, even in the
        // top-three case.
        if(top3) body.put("onlyTop3",true);

        String endpoint = getFileName(apiRequest.getUrl());

        Type bookResTyp = new TypeToken<ApiResponse<AwardRecordPage>>(){}.getType();

        ApiResponse<AwardRecordPage> response = null;
        try {
            response = requestByDef(apiRequest,body,bookResTyp);
        } catch (Exception e) {
            throw e;
        }

        checkResultByUrl(response,endpoint);

        return response.getData();
    }

    /**
     * 获取推荐打赏配置
     */
    public List<AwardRecommendConfig> getAwardRecommendConfig() throws Exception{
        ApiRequest apiRequest = ApiRequests.GET_AWARD_RECOMMEND_CONFIG();

        String endpoint = getFileName(apiRequest.getUrl());

        Type bookResTyp = new TypeToken<ApiResponse<List<AwardRecommendConfig>>>(){}.getType();

        ApiResponse<List<AwardRecommendConfig>> response = null;
        try {
            // Sends a null body, leaving it to requestByDef to handle a request with no
            // parameters.
            response = requestByDef(apiRequest,null,bookResTyp);
        } catch (Exception e) {
            throw e;
        }

        checkResultByUrl(response,endpoint);

        return response.getData();
    }

    /**
     * Validated by hand instead of checkResultByUrl, so that running out of coins can be reported
     * as its own exception.
     */
    public Map<String,String> getRewardInfo(String bookId,String rewardId) throws Exception{
        ApiRequest apiRequest =ApiRequests.REWARD();

        Map<String, Object>  body = new HashMap<String, Object>();
        body.put("bookId",bookId);
        body.put("configId",rewardId);

        String endpoint = getFileName(apiRequest.getUrl());

        Type bookResTyp = new TypeToken<ApiResponse<Map<String,String>>>(){}.getType();

        ApiResponse<Map<String,String>> response = null;
        try {
            response = requestByDef(apiRequest,body,bookResTyp);
        } catch (Exception e) {
            throw e;
        }

        // A null response is an ApiException2 whose message repeats the endpoint name.
        if(response == null){
            throw new ApiException2(endpoint, endpoint + " : result is empty");
        }
        // The code check comes before the status check, so code 1003 raises CoinNotEnoughException
        // whatever the status is.
        if(response.getCode() == 1003){
            throw new CoinNotEnoughException("余额不足");
        }
        // Any status other than 200 or 304 returns null instead of throwing. Callers must
        // therefore treat null as a failed reward.
        if(response.getStatus() != 200 && response.getStatus()!=304){
            return null;
        }

        return response.getData();
    }


    /**
     * 获取内置书籍
     */
    public AdBookList getBuiltInBooks(int tagId)throws Exception{

        ApiRequest apiRequest = ApiRequests.GET_BUILT_IN_BOOK();

        Map<String, Object>  body = new HashMap<String, Object>();
        // The built-in list is chosen by tagId, and the payload is converted with toLstBook as in
        // getNewRecommendBooks.
        body.put("tagId",tagId);

        String endpoint = getFileName(apiRequest.getUrl());

        Type bookResTyp = new TypeToken<ApiResponse<BookShelfPayload>>(){}.getType();

        ApiResponse<BookShelfPayload> response = null;
        try {
            response = requestByDef(apiRequest,body,bookResTyp);
        } catch (Exception e) {
            throw e;
        }

        checkResultByUrl(response,endpoint);

        BookShelfPayload data = response.getData();

        return data.toLstBook();
    }


    public List<TagBookGroup> getHobbyRecommendBooks()throws Exception{
        ApiRequest apiRequest = ApiRequests.GET_HOBBY_RECOMMEND_BOOKS();


        Type bookResTyp = new TypeToken<ApiResponse<TagBookListResult>>(){}.getType();

        ApiResponse<TagBookListResult> response = null;
        try {
            response = requestByDef(apiRequest,null,bookResTyp);
        } catch (Exception e) {
            throw e;
        }
        // Validated with checkResult against the ApiRequest. The grouped books are then unwrapped
        // from TagBookListResult.
        checkResult(response,apiRequest);

        return response.getData().getTagBooks();
    }

    /**
     * 获取移动端类型的书籍
     */
    public AdBookList getAppTypeBooks()throws Exception{
        ApiRequest apiRequest = ApiRequests.GET_APP_TYPE_BOOKS();

        Map<String, Object> body = new HashMap<String, Object>();

        // Sends an empty body and converts the payload with toLstBook.
        String endpoint = getFileName(apiRequest.getUrl());

        Type bookResTyp = new TypeToken<ApiResponse<BookShelfPayload>>() {
        }.getType();

        ApiResponse<BookShelfPayload> response = null;
        try {
            response = requestByDef(apiRequest, body, bookResTyp);
        } catch (Exception e) {
            throw e;
        }

        checkResultByUrl(response, endpoint);

        BookShelfPayload data = response.getData();
        return data.toLstBook();
    }

    public BookListPage searchTagBooks(String key,int pageIndex)throws Exception{
        ApiRequest apiRequest = ApiRequests.SEARCH_TAG_BOOKS();
        Map<String, Object> body = new HashMap<>();
        body.put("PageIndex",pageIndex);
        // Fixed page size of 20, and the search text goes in "KeyWords".
        body.put("PageSize",20);
        body.put("KeyWords",key);


        Type bookResTyp = new TypeToken<ApiResponse<BookListPage>>() {
        }.getType();

        ApiResponse<BookListPage> response = null;
        try {
            response = requestByDef(apiRequest, body, bookResTyp);
        } catch (Exception e) {
            throw e;
        }


        checkResult(response,apiRequest);

        return response.getData();

    }

    public UserPage getTopUploadBooks(String key)throws Exception{
        ApiRequest apiRequest = ApiRequests.GET_TOP_UPLOAD_BOOKS();
        Map<String, Object> body = new HashMap<>();
        // The search text goes under a lower-case "keywords" key, unlike searchTagBooks.
        body.put("keywords",key);


        Type bookResTyp = new TypeToken<ApiResponse<UserPage>>() {
        }.getType();

        ApiResponse<UserPage> response = null;
        try {
            response = requestByDef(apiRequest, body, bookResTyp);
        } catch (Exception e) {
            throw e;
        }


        checkResult(response,apiRequest);

        return response.getData();
    }


    /**
     * Locks the same list as loadChapterContent, so a clear waits for any lookup or insert in
     * progress and never runs in the middle of one.
     */
    public static void clearChapterCache(){
        synchronized (chapterCache) {
            chapterCache.clear();
        }
    }

    /**
     * Returns a chapter's content, served from the shared five-entry cache when possible,
     * otherwise from the server. A fetched chapter is cached only when its content is non-empty.
     * from appears only in the log output.
     */
    public ChapterContent loadChapterContent(String bookId, String chapterId,final String from) throws Exception {

        ChapterContent chapterContent=null;
        // The check runs before the cache is consulted. It throws when both
        // GuideActivity.hasNoPermissions() and BuyChapterForAdvTask.checkGuide() return false, so
        // even a cached chapter is refused in that state.
        if(!GuideActivity.hasNoPermissions()&&!BuyChapterForAdvTask.checkGuide()){
            throw new Exception("需要允许获取权限后才能免费读书");
        }
        // Entries are matched on chapter id alone, and entries with an empty id never match. A hit
        // returns the cached object itself, with no request and no logging. The lock is released
        // before the network request, so other threads are not blocked during the fetch.
        synchronized (chapterCache){
            int size = chapterCache.size();
            if(size>0){
                for(int i=0;i<size;i++){
                    ChapterContent temp = chapterCache.get(i);
                    String chapterId2 = temp.getChapterId();
                    if(StringUtil.isNotEmpty(chapterId2)&&chapterId2.equals(chapterId)){
                        chapterContent=temp;
                        break;
                    }
                }
            }
            if(chapterContent!=null){
                return chapterContent;
            }
        }
        Logger.e("TAG_FILTER_BY_LOAD_CHAPTER","loadAdvertUserChapterContent(start),load("+chapterId+"),from="+from);

        ApiRequest request = ApiRequests.GET_ADVERT_USER_CHAPTER_CONTENT();

        Map<String,Object> parameter=new HashMap<>();
        parameter.put("BookId",bookId);
        parameter.put("ChapterId",chapterId);
        Type type = new TypeToken<ApiResponse<ChapterContent>>(){}.getType();
        ApiResponse<ChapterContent> response = null;

        // A RandomId is added to each chapter request, as in getBookDetail.
        String random = RequestSigner.newRequestId(null);
        parameter.put("RandomId", random);

        try {
            response = this.requestByDef(request, parameter,type);
        } catch (Exception e) {
            throw e;
        }
        // A failed result check is replaced by a plain Exception carrying the chapter id, except
        // a lack of coins, which reaches the caller as it is.
        try {
            checkResult(response, request);
        } catch (CoinNotEnoughException e) {
            throw e;
        } catch (Exception e) {
            throw new Exception("章节内容加载失败!id="+chapterId);
        }

        ChapterContent data = response.getData();
        // The requested id is written onto the result, because the cache lookup above matches on
        // getChapterId(). Without it, a later call for the same id could never hit.
        data.setChapterId(chapterId);
        String content = data.getContent();
        // Chapters with empty content are returned but never cached, so each later call fetches
        // them again.
        if(StringUtil.isNotEmpty(content)){
            // 最多缓存5个章节，满了先移除最早的
            synchronized (chapterCache){
                int size2 = chapterCache.size();
                // When five chapters are already cached, the oldest at index 0 is dropped first.
                // For example, loading c6 into [c1, c2, c3, c4, c5] gives [c2, c3, c4, c5, c6].
                if(size2>=5){
                    ChapterContent temp = chapterCache.get(0);
                    String chapterId2 = temp.getChapterId();
                    chapterCache.remove(0);
                    Logger.e("TAG_FILTER_BY_LOAD_CHAPTER","loadAdvertUserChapterContent(),remove("+chapterId2+")");
                }
                size2 = chapterCache.size();
                if(size2<5){
                    chapterCache.add(data);
                    Logger.e("TAG_FILTER_BY_LOAD_CHAPTER","loadAdvertUserChapterContent(),add("+data.getChapterId()+")");
                }
            }
        }
        Logger.e("TAG_FILTER_BY_LOAD_CHAPTER","loadAdvertUserChapterContent(end),==============================");
        // The fetched object is returned whether or not it was cached.
        return data;
    }




}
