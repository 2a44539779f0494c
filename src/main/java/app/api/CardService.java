/*
 * Each call builds a parameter map, posts it through requestByDef with a Gson TypeToken for the
 * reply's shape, and passes the reply to checkResult. checkResult throws when the reply is
 * missing, when its code is 1003 (not enough coins) or when its status is neither 200 nor 304, so
 * the unwrapping that follows always has a reply to read. Some lists come wrapped in a map inside
 * the reply's data and are read under one key. The three series pages share seriesPage.
 * downloadBook instead fetches the address with a plain GET and streams the body into a file.
 */
package app.api;

import com.google.gson.reflect.TypeToken;
import com.pelverix.model.ApiRequest;
import com.pelverix.model.ApiRequests;
import com.pelverix.model.ApiResponse;
import com.pelverix.model.BookData;
import com.pelverix.model.ItemSummaryList;
import com.pelverix.model.RewardPage;
import com.pelverix.model.SeriesInfo;
import com.pelverix.model.SeriesListResult;
import com.pelverix.model.SpecialTag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ad.model.CardPage;
import constant.SpecialBookListType;
import exception.ApiException2;
import kit.UrlParams;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Server calls of the book lists (series), the rewards given to books, the welfare cards, the
 * special tags and the file downloads of bought books.
 */
public class CardService extends ApiClient {

    /**
     * A page of the user's own book lists of a category (created, favourited ...).
     */
    public List<SeriesInfo> getSeriesList(int pageIndex, String category, String userId) throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_BOOK_SERIES_U();
        Map<String, Object> params = new HashMap<>();
        params.put("PageIndex", pageIndex);
        params.put("Category", category);
        params.put("UserId", userId);
        // The data is a map and the list sits under its "series" key. When data is null this
        // returns null rather than an empty list, and a missing key also gives null.
        ApiResponse<Map<String, List<SeriesInfo>>> response = requestByDef(apiRequest, params,
                new TypeToken<ApiResponse<Map<String, List<SeriesInfo>>>>() {
                }.getType());
        checkResult(response, apiRequest);
        return response.getData() == null ? null : response.getData().get("series");
    }

    /**
     * type must not be null, because name() is called on it. The enum constant's name is sent as
     * the "Type" field.
     */
    public SeriesListResult getSeriesList(int pageIndex, SpecialBookListType type) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("PageIndex", pageIndex);
        params.put("Type", type.name());
        return seriesPage(ApiRequests.GET_SERIES_LIST(), params);
    }

    /**
     * Same reply shape as getSeriesList(int, type), but the keywords go to a different request.
     */
    public SeriesListResult getSeriesListByQuery(String query, SpecialBookListType type, int pageIndex) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("Keywords", query);
        params.put("Type", type.name());
        params.put("PageIndex", pageIndex);
        return seriesPage(ApiRequests.GET_SERIES_LIST2(), params);
    }

    /**
     * A page of the book lists that were rewarded, under a tag.
     */
    public SeriesListResult loadSeries(int pageIndex, String tag, int pageSize) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("PageIndex", pageIndex);
        params.put("Tag", tag);
        params.put("PageSize", pageSize);
        return seriesPage(ApiRequests.GET_EXCETIONAL_SERIES(), params);
    }

    /**
     * Used by all three series-page calls, since they differ only in request and parameters and
     * read the same SeriesListResult reply.
     */
    private SeriesListResult seriesPage(ApiRequest apiRequest, Map<String, Object> params) throws Exception {
        ApiResponse<SeriesListResult> response = requestByDef(apiRequest, params, new TypeToken<ApiResponse<SeriesListResult>>() {
        }.getType());
        checkResult(response, apiRequest);
        return response.getData();
    }

    /**
     * A page of the book lists that hold the book.
     */
    public BookData getSeriesOfBook(String bookId, int pageIndex) throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_BOOK_SERIES_C();
        Map<String, Object> params = new HashMap<>();
        params.put("BookId", bookId);
        params.put("PageIndex", pageIndex);
        ApiResponse<BookData> response = requestByDef(apiRequest, params, new TypeToken<ApiResponse<BookData>>() {
        }.getType());
        checkResult(response, apiRequest);
        return response.getData();
    }

    /**
     * A page of the rewards a book received.
     */
    public RewardPage getRewardPage(String bookId, int pageIndex) throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_BOOK_GRANT_LIST();
        Map<String, Object> params = new HashMap<>();
        params.put("BookId", bookId);
        params.put("PageIndex", pageIndex);
        ApiResponse<RewardPage> response = requestByDef(apiRequest, params, new TypeToken<ApiResponse<RewardPage>>() {
        }.getType());
        checkResult(response, apiRequest);
        return response.getData();
    }

    /**
     * The users who rewarded a book, summed per user.
     */
    public ItemSummaryList getBookAwardSummary(String bookId) throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_BOOK_AWARD_LIST();
        Map<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        ApiResponse<ItemSummaryList> response = requestByDef(apiRequest, params, new TypeToken<ApiResponse<ItemSummaryList>>() {
        }.getType());
        checkResult(response, apiRequest);
        return response.getData();
    }

    /**
     * Gives a book the amount of gold as a reward; true when the server took it.
     */
    public Boolean checkAccount(String bookId, String userId, int gold) throws Exception {
        // Swaps the argument order: deductGold takes the gold amount first, then the book and the
        // user.
        return deductGold(gold, bookId, userId);
    }

    /**
     * Spends the user's gold on the book (a reward); true when the server took it.
     */
    public boolean deductGold(int gold, String bookId, String userId) throws Exception {
        ApiRequest apiRequest = ApiRequests.REWARD();
        Map<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        params.put("gold", gold);
        // A null userId is left out of the form, so only the common "userId" is sent. requestByDef
        // would also drop a null value when it turns the parameters into text.
        if (userId != null) params.put("userId", userId);
        ApiResponse<Map<String, Object>> response = requestByDef(apiRequest, params, new TypeToken<ApiResponse<Map<String, Object>>>() {
        }.getType());
        checkResult(response, apiRequest);
        // The reply's data is not read. A failed reward throws from checkResult, so the method
        // returns true or throws and never returns false.
        return true;
    }

    /**
     * Whether the user owns the book (all its priced chapters).
     */
    public boolean authorize(String bookId, String userId) throws Exception {
        // Builds a fresh BookStoreApi on each call and returns its buildCdnUrl result as the
        // answer.
        return new BookStoreApi().buildCdnUrl(userId, bookId);
    }

    public CardPage getCardPage(int type) throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_SIGN_DETAIL_NEW();
        Map<String, Object> params = new HashMap<>();
        params.put("Type", type);
        ApiResponse<CardPage> response = requestByDef(apiRequest, params, new TypeToken<ApiResponse<CardPage>>() {
        }.getType());
        checkResult(response, apiRequest);
        return response.getData();
    }

    public List<SpecialTag> getTagsByType(String type) throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_TAGS_BY_PAGE();
        Map<String, Object> params = new HashMap<>();
        params.put("Type", type);
        ApiResponse<Map<String, List<SpecialTag>>> response = requestByDef(apiRequest, params,
                new TypeToken<ApiResponse<Map<String, List<SpecialTag>>>>() {
                }.getType());
        checkResult(response, apiRequest);
        return response.getData() == null ? null : response.getData().get("tags");
    }

    /**
     * Downloads a bought book's file with the download token into the target file.
     */
    public Boolean downloadBook(String bookId, String sourceUrl, String token, String userId, File target) throws Exception {
        // The source address is first placed under the configured server. HttpUrl.parse gives null
        // for text it cannot read, and the error is then named by the last part of the address.
        HttpUrl url = HttpUrl.parse(UrlParams.resolveUrl(sourceUrl));
        if (url == null) throw new ApiException2(getFileName(sourceUrl), "bad url");
        // The book id, token and user id are added as query parameters, which the builder encodes.
        url = url.newBuilder().addQueryParameter("BookId", bookId).addQueryParameter("Token", token)
                .addQueryParameter("userId", userId).build();
        // Unlike the other calls, this sends no common parameters and none of the headers from
        // buildHeaders, only the query built above.
        Response response = UrlParams.execute(new Request.Builder().url(url).get().build(), null);
        if (response == null) throw new ApiException2(getFileName(sourceUrl), "no response");
        // The try-with-resources closes the response even when the status check or the copy
        // throws.
        try (Response r = response) {
            ResponseBody body = r.body();
            if (!r.isSuccessful() || body == null) throw new ApiException2(getFileName(sourceUrl), "http " + r.code());
            // Parent directories are created when missing. If they still do not exist, the
            // FileOutputStream below throws.
            if (target.getParentFile() != null) target.getParentFile().mkdirs();
            // An existing target is truncated and overwritten, and the body is copied in 8 KB
            // chunks. If a read or write fails midway, the exception propagates and the bytes
            // written so far stay in the target.
            try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            }
        }
        // Every failure before this point throws, so true is the only value returned.
        return true;
    }
}
