/*
 * Every method fills a parameter map (or none), posts it with requestByDef, lets checkResult throw
 * on a missing or failed reply, and returns the reply's data. Category and count replies wrap
 * their value in a map and are read under one key, giving null when the data is absent. The two
 * comment-list calls each choose one of two requests from a flag and share commentPage. Several
 * lists ask for a fixed page size of 20.
 */
package app.api;

import com.google.gson.reflect.TypeToken;
import com.pelverix.model.ApiRequest;
import com.pelverix.model.ApiRequests;
import com.pelverix.model.ApiResponse;
import com.pelverix.model.BookListPage;
import com.pelverix.model.BookStackCategory;
import com.pelverix.model.ChannelItem3;
import com.pelverix.model.CommentDetail;
import com.pelverix.model.CommentPage;
import com.pelverix.model.HobbyCategory;
import com.pelverix.model.PostDetail;
import com.pelverix.model.PostListPage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Server calls of the library categories, the VIP library, the community messages and the
 * comment and post threads.
 */
public class CommentService extends ApiClient {

    public List<HobbyCategory> getHobbyCategories() throws Exception {
        // No own parameters: a null map posts only the common parameters, or nothing when the
        // request uses JWT.
        ApiRequest apiRequest = ApiRequests.GET_CATEGORYS();
        ApiResponse<Map<String, List<HobbyCategory>>> response = requestByDef(apiRequest, null,
                new TypeToken<ApiResponse<Map<String, List<HobbyCategory>>>>() {
                }.getType());
        checkResult(response, apiRequest);
        // The list sits under "categories". Null data, or a reply without that key, gives null.
        return response.getData() == null ? null : response.getData().get("categories");
    }

    public List<BookStackCategory> getBookStackCategories() throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_BOOK_STACK_CATEGORY();
        ApiResponse<Map<String, List<BookStackCategory>>> response = requestByDef(apiRequest, null,
                new TypeToken<ApiResponse<Map<String, List<BookStackCategory>>>>() {
                }.getType());
        checkResult(response, apiRequest);
        // Read under the same "categories" key as the hobby categories.
        return response.getData() == null ? null : response.getData().get("categories");
    }

    /**
     * The books of the VIP library that match the keyword, writing status, order and category.
     */
    public BookListPage getStoreBooks(String keyword, int writingStatus, int order, int categoryId, int pageIndex) throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_VIP_CATEGORY_BOOK_LIST();
        Map<String, Object> params = new HashMap<>();
        params.put("Key", keyword);
        params.put("WritingStatus", writingStatus);
        params.put("Order", order);
        params.put("CategoryId", categoryId);
        params.put("PageIndex", pageIndex);
        // The page size is always 20, so pageIndex steps through the books in blocks of 20.
        params.put("PageSize", 20);
        ApiResponse<BookListPage> response = requestByDef(apiRequest, params, new TypeToken<ApiResponse<BookListPage>>() {
        }.getType());
        checkResult(response, apiRequest);
        return response.getData();
    }

    /**
     * The categories of the VIP library for an audience.
     */
    public List<ChannelItem3> getChannelItems(int groupId) throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_VIP_CATEGORYS();
        Map<String, Object> params = new HashMap<>();
        params.put("GroupId", groupId);
        ApiResponse<Map<String, List<ChannelItem3>>> response = requestByDef(apiRequest, params,
                new TypeToken<ApiResponse<Map<String, List<ChannelItem3>>>>() {
                }.getType());
        checkResult(response, apiRequest);
        // The VIP categories also come under "categories".
        return response.getData() == null ? null : response.getData().get("categories");
    }

    public Integer getUserMsgCount() throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_USER_UN_READ_MSG_COUNT();
        ApiResponse<Map<String, Integer>> response = requestByDef(apiRequest, null,
                new TypeToken<ApiResponse<Map<String, Integer>>>() {
                }.getType());
        checkResult(response, apiRequest);
        // An Integer under "count", null when data or the key is missing. A caller that unboxes it
        // to int must check for null first.
        return response.getData() == null ? null : response.getData().get("count");
    }

    public PostDetail getPostDetail(String postId, int pageIndex) throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_POST_REPLY();
        Map<String, Object> params = new HashMap<>();
        params.put("PostId", postId);
        params.put("PageIndex", pageIndex);
        ApiResponse<PostDetail> response = requestByDef(apiRequest, params, new TypeToken<ApiResponse<PostDetail>>() {
        }.getType());
        checkResult(response, apiRequest);
        return response.getData();
    }

    public CommentDetail getCommentDetail(String commentId, int pageIndex) throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_BOOK_COMMENT_REPLY_LIST();
        Map<String, Object> params = new HashMap<>();
        params.put("CommentId", commentId);
        params.put("PageIndex", pageIndex);
        ApiResponse<CommentDetail> response = requestByDef(apiRequest, params, new TypeToken<ApiResponse<CommentDetail>>() {
        }.getType());
        checkResult(response, apiRequest);
        return response.getData();
    }

    /**
     * A page of a book's comments (all books' when bookId is null): the good ones or the newest.
     */
    public CommentPage getBookComments(String bookId, int pageIndex, boolean good) throws Exception {
        // good picks the good-comment list; false picks the book's plain comment list.
        ApiRequest apiRequest = good ? ApiRequests.GET_GOOD_COMMENT_LIST() : ApiRequests.GET_BOOK_COMMENT_LIST();
        Map<String, Object> params = new HashMap<>();
        // When bookId is null, the null value is dropped while the parameters become text, so no
        // BookId field is sent at all.
        params.put("BookId", bookId);
        params.put("PageIndex", pageIndex);
        params.put("PageSize", 20);
        return commentPage(apiRequest, params);
    }

    /**
     * A page of the user's own comments (kind 0) or replies (kind 1).
     */
    public CommentPage getMyComments(int kind, int pageIndex) throws Exception {
        // Only kind 0 reads the issued comments; any other value, for example 1 or 2, reads the
        // replies.
        ApiRequest apiRequest = kind == 0 ? ApiRequests.GET_MY_ISSUE_BOOK_COMMENT() : ApiRequests.GET_MY_REPLY_BOOK_COMMENT();
        Map<String, Object> params = new HashMap<>();
        params.put("PageIndex", pageIndex);
        params.put("PageSize", 20);
        return commentPage(apiRequest, params);
    }

    /**
     * Used by both comment-list calls, since both read the same CommentPage reply.
     */
    private CommentPage commentPage(ApiRequest apiRequest, Map<String, Object> params) throws Exception {
        ApiResponse<CommentPage> response = requestByDef(apiRequest, params, new TypeToken<ApiResponse<CommentPage>>() {
        }.getType());
        checkResult(response, apiRequest);
        return response.getData();
    }

    /**
     * A page of the seek-book posts: the hot ones or all.
     */
    public PostListPage getPosts(int pageIndex, boolean hot) throws Exception {
        ApiRequest apiRequest = ApiRequests.GET_BOOK_POST();
        Map<String, Object> params = new HashMap<>();
        params.put("PageIndex", pageIndex);
        params.put("PageSize", 20);
        // The flag is sent as 1 or 0 rather than as true or false.
        params.put("Hot", hot ? 1 : 0);
        ApiResponse<PostListPage> response = requestByDef(apiRequest, params, new TypeToken<ApiResponse<PostListPage>>() {
        }.getType());
        checkResult(response, apiRequest);
        return response.getData();
    }

    /**
     * Publishes a seek-book post; true when the server took it.
     */
    public boolean addPost(String content) throws Exception {
        ApiRequest apiRequest = ApiRequests.POST_ADD_POST();
        Map<String, Object> params = new HashMap<>();
        // content must not be null. The title is the first 20 characters: a 30-character text
        // sends those 20 as Title and all 30 as Content, while text of 20 characters or fewer is
        // sent whole as both.
        params.put("Title", content.length() > 20 ? content.substring(0, 20) : content);
        params.put("Content", content);
        ApiResponse<Map<String, Object>> response = requestByDef(apiRequest, params, new TypeToken<ApiResponse<Map<String, Object>>>() {
        }.getType());
        // checkPostResult checks the same way as checkResult, naming errors by the request's
        // address.
        checkPostResult(response, apiRequest);
        // Any failure throws first, so the method returns true or throws.
        return true;
    }
}
