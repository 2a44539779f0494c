/*
 * Acts as a catalogue of server endpoints: each public static method builds a new request object
 * every time it is called and returns it as an ApiRequest. The constructor argument takes one of
 * three forms: a relative path such as api/circle/..., a bare server method name wrapped by
 * ServiceMethodRequest, ActionServiceRequest or UserServiceRequest, or, for CREATE_APP_WAP_ORDER
 * only, an absolute https URL. Many factories chain setUseJWT(true) after construction and return
 * whatever that call yields; the rest return the new object directly. GET_FILE_FROM_WEB is the
 * only factory with parameters, which it formats into the path's query string. No factory reads or
 * writes a field of this class, so they can be called in any order.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.Locale;

/**
 * Has no instance fields; every member apart from serialVersionUID is a static factory, so callers
 * reach endpoints without ever creating an instance.
 */
public class ApiRequests implements Serializable {

    /**
     * Public constant fixed at 1; changing it makes streams written under the old value fail to
     * deserialize with InvalidClassException.
     */
    public static final long serialVersionUID = 1L;

    /**
     * 获取广告帮助item
     *
     * @return
     */
    public static ApiRequest GET_AD_HELP(){
        // Relative path in the ad area built without setUseJWT, so the request keeps whatever
        // default RelativeApiRequest gives it.
        return new RelativeApiRequest("api/ad/GetAdHelps");
    }

    /**
     * 获取圈子任务
     *
     * @return
     */
    public static ApiRequest CIRCLE_TASK() {
        // The factory name and the last path segment differ, so find this endpoint by its path
        // string rather than by the method name.
        return new RelativeApiRequest("api/circle/ReciveCircleDetail");
    }

    /**
     * 获取小游戏任务
     *
     * @return
     */
    public static ApiRequest PLAY_GAME() {
        // Carries no parameters of its own; the path is a fixed literal under api/user.
        return new RelativeApiRequest("api/user/PlayGame");
    }

    /**
     * 关注抖音
     *
     * @return
     */
    public static ApiRequest FOCUS_DOU_YIN() {
        // Same pattern as PLAY_GAME: a fixed api/user path, no JWT flag.
        return new RelativeApiRequest("api/user/FocusDouYin");
    }

    /**
     * 通知圈主
     *
     * @return
     */
    public static ApiRequest SEND_CIRCLE_EXT_MESSAGE() {
        // The factory name mentions an ext message while the path targets NoticeCircleOwner;
        // renaming one does not change the other.
        return new RelativeApiRequest("api/circle/NoticeCircleOwner");
    }

    /**
     * 圈子通知已读/已读接口
     *
     * @return
     */
    public static ApiRequest POST_READ_VALID_MSG() {
        // Fixed circle-area path with no JWT flag, like the circle task and owner-notice factories
        // above.
        return new RelativeApiRequest("api/circle/ReadValidMsg");
    }


    /**
     * 获取圈子未读消息数量
     *
     * @return
     */
    public static ApiRequest GET_CIRCLE_UNREAD_MSG_COUNT() {
        // First circle factory in this run to chain setUseJWT(true); the result of that call, not
        // necessarily the constructed object, is what gets returned.
        return new RelativeApiRequest("api/circle/GetValidMsgCount").setUseJWT(true);
    }


    /**
     * 根据书籍Id和token从服务器获取文件
     *
     * @param bookId
     * @param token
     * @return
     */
    public static ApiRequest GET_FILE_FROM_WEB(String bookId, String token) {
        // Inserts both values as given, with no encoding applied here; for example bookId "42" and
        // token "t1" yield api/main/GetFileFromWebApi?BookId=42&Token=t1, and a null argument
        // becomes the text null. The default locale has no effect on %s with String values.
        String format = String.format(Locale.getDefault(), "api/main/GetFileFromWebApi?BookId=%s&Token=%s", bookId, token);
        // The whole formatted string, query included, becomes the relative path before the JWT
        // flag is set.
        return new RelativeApiRequest(format).setUseJWT(true);
    }

    /**
     * 获取下载文件用的token
     *
     * @return
     */
    public static ApiRequest GET_TOKEN_FOR_DOWNLOAD_FILE() {
        // Unlike GET_FILE_FROM_WEB this takes no input; the path is a fixed literal and the JWT
        // flag is set.
        return new RelativeApiRequest("api/user/LoadToken").setUseJWT(true);
    }

    /**
     * 加载圈子进度
     *
     * @return
     */
    public static ApiRequest LOAD_SCHEDULE() {
        // Circle schedule path with no JWT flag.
        return new RelativeApiRequest("api/circle/LoadSchedule");
    }

    /**
     * 圈子红包请求
     *
     * @return
     */
    public static ApiRequest RECEIVE_PACKET() {
        // Circle red-packet path, built the same way as LOAD_SCHEDULE.
        return new RelativeApiRequest("api/circle/ReceivePacket");
    }

    /**
     * 在圈子内分享书籍
     *
     * @return
     */
    public static ApiRequest SHARE_GROUP_BOOK() {
        // Shares a book inside a circle; no JWT flag, unlike the circle management calls further
        // down.
        return new RelativeApiRequest("api/circle/ShareBook");
    }

    /**
     * 获取圈子的文件列表
     *
     * @return
     */
    public static ApiRequest CIRCLE_FILE_LIST() {
        // Lists shared circle files through a fixed path with no JWT flag.
        return new RelativeApiRequest("api/circle/ListShareFile");
    }

    /**
     * 修改圈子名称
     *
     * @return
     */
    public static ApiRequest CHANGE_CIRCLE_NAME() {
        // The lowercase changeCircle segment is passed exactly as written; nothing in this class
        // normalises case.
        return new RelativeApiRequest("api/circle/changeCircle").setUseJWT(true);
    }

    /**
     * 修改圈子公告
     *
     * @return
     */
    public static ApiRequest CHANGE_CIRCLE_NOTICE() {
        // Same lowercase style as CHANGE_CIRCLE_NAME and also flagged for JWT.
        return new RelativeApiRequest("api/circle/changeCircleNotice").setUseJWT(true);
    }

    /**
     * 获取圈子的消息列表
     *
     * @return
     */
    public static ApiRequest GET_BOOK_CIRCLE_MESSAGE_LIST() {
        // Circle message list, JWT-flagged like the other circle read calls in this group.
        return new RelativeApiRequest("api/circle/GetMessageList").setUseJWT(true);
    }

    /**
     * 根据CircleId加载圈子信息
     *
     * @return
     */
    public static ApiRequest LOAD_CIRCLE_INFO_BY_ID() {
        // Path segment getCircle begins lowercase and is kept as written.
        return new RelativeApiRequest("api/circle/getCircle").setUseJWT(true);
    }

    /**
     * 加载圈子成员列表
     *
     * @return
     */
    public static ApiRequest LOAD_CIRCLE_MEMBER_LIST() {
        // Member list read with the JWT flag set.
        return new RelativeApiRequest("api/circle/getCircleMembers").setUseJWT(true);
    }

    /**
     * 移除圈子成员
     *
     * @return
     */
    public static ApiRequest REMOVE_CIRCLE_MEMBERS() {
        // removeCircleMember differs from DISSOLVE_CIRCLE's removeCircle only by its suffix, so a
        // slip in the string swaps removing a member for dissolving the circle.
        return new RelativeApiRequest("api/circle/removeCircleMember").setUseJWT(true);
    }

    /**
     * 退出圈子
     *
     * @return
     */
    public static ApiRequest EXIT_CIRCLE() {
        // leaveCircle path with the JWT flag set.
        return new RelativeApiRequest("api/circle/leaveCircle").setUseJWT(true);
    }

    /**
     * 解散圈子
     *
     * @return
     */
    public static ApiRequest DISSOLVE_CIRCLE() {
        // Shares the removeCircle prefix with REMOVE_CIRCLE_MEMBERS; this path has no Member
        // suffix.
        return new RelativeApiRequest("api/circle/removeCircle").setUseJWT(true);
    }

    /**
     * 圈子宝箱
     *
     * @return
     */
    public static ApiRequest OPEN_BOX_REWARD() {
        // Chest-opening path; no JWT flag, unlike the circle management calls just above.
        return new RelativeApiRequest("api/circle/OpenChest");
    }

    /**
     * 圈子宝箱配置
     *
     * @return
     */
    public static ApiRequest GET_CYCLE_BOX_REWARD_CONF() {
        // Chest configuration read, built the same way as OPEN_BOX_REWARD.
        return new RelativeApiRequest("api/circle/LoadChestConfig");
    }

    /**
     * createCircle
     *
     * @return
     */
    public static ApiRequest CREATE_CYCLE() {
        // Factory names in this group say CYCLE while their paths say circle; only the string
        // decides which endpoint is used.
        return new RelativeApiRequest("api/circle/createCircle");
    }

    /**
     * CreateCircleRules
     *
     * @return
     */
    public static ApiRequest CREATE_CIRCLE_RULES() {
        // Creation rules are a separate fixed path from createCircle itself.
        return new RelativeApiRequest("api/circle/GetCreateRules");
    }

    /**
     * GetCircleInviteMembers
     *
     * @return
     */
    public static ApiRequest GET_CYCLE_INVITE_MEMBERS() {
        // Lowercase getCircleInviteMembers segment, no JWT flag.
        return new RelativeApiRequest("api/circle/getCircleInviteMembers");
    }

    /**
     * GetHotCircles
     *
     * @return
     */
    public static ApiRequest GET_HOT_CYCLES() {
        // Hot circle list with no JWT flag.
        return new RelativeApiRequest("api/circle/getHotCircles");
    }

    /**
     * GetSearchCircles
     *
     * @return
     */
    public static ApiRequest GET_SEARCH_CYCLES() {
        // Search circles with no JWT flag; any search terms are not part of this path.
        return new RelativeApiRequest("api/circle/getSearchCircles");
    }

    /**
     * 获取圈子内的申请加群列表
     *
     * @return
     */
    public static ApiRequest GET_CIRCLE_APPLY_LIST() {
        // Apply list within a circle, fixed path, no JWT flag.
        return new RelativeApiRequest("api/circle/ListCircleApply");
    }

    /**
     * 申请加入圈子
     *
     * @return
     */
    public static ApiRequest POST_CIRCLE_APPLY() {
        // Apply-to-join request built without the JWT flag.
        return new RelativeApiRequest("api/circle/CircleApply");
    }

    /**
     * UserIsJoined
     *
     * @return
     */
    public static ApiRequest POST_USER_IS_JOINED() {
        // Membership check, fixed path with no JWT flag.
        return new RelativeApiRequest("api/circle/UserIsJoined");
    }


    /**
     * 审批圈子入群的请求
     *
     * @return
     */
    public static ApiRequest POST_AUDIT_APPLY() {
        // Audit of join requests shares the circle area with POST_CIRCLE_APPLY and
        // GET_CIRCLE_APPLY_LIST.
        return new RelativeApiRequest("api/circle/AuditApply");
    }

    /**
     * InviteFriend
     *
     * @return
     */
    public static ApiRequest POST_INVITE_FRIEND() {
        // Friend invite within the circle area, no JWT flag.
        return new RelativeApiRequest("api/circle/InviteFriend");
    }

    /**
     * 获取邀请列表
     *
     * @return
     */
    public static ApiRequest Get_INVITE_CODE() {
        // The mixed-case factory name points at the mentor area's ListInvite path; the path, not
        // the name, fixes the endpoint.
        return new RelativeApiRequest("api/mentor/ListInvite");
    }

    /**
     * 在线消息：获取配置IRC配置信息等
     *
     * @return
     */
    public static ApiRequest GET_IRC_GENERAL_INFO() {
        // First of the service-method style: the argument is a bare server method name, not a
        // path, and how it is addressed is left to ServiceMethodRequest.
        return new ServiceMethodRequest("GetIrcGeneralInfo");
    }

    /**
     * 更新检查消息
     *
     * @return
     */
    public static ApiRequest GET_UPDATE_FLAG() {
        // ActionServiceRequest also wraps a bare method name; the same name string can appear
        // under different wrapper types, so both the type and the string identify a call.
        return new ActionServiceRequest("GetUpdateFlag");
    }

    /**
     * 获取消息列表 User
     *
     * @return
     */
    public static ApiRequest GET_MESSAGE_LIST_U() {
        // Same method name as GET_MESSAGE_LIST_C but wrapped in UserServiceRequest; the _U and _C
        // suffixes are all that separate the two factory names.
        return new UserServiceRequest("GetMessageList");
    }

    /**
     * 获取我提出的书评
     *
     * @return
     */
    public static ApiRequest GET_MY_ISSUE_BOOK_COMMENT() {
        // User-service method GetUserComment; the factory name describes it differently from the
        // string.
        return new UserServiceRequest("GetUserComment");
    }

    /**
     * 获取我回复的书评
     *
     * @return
     */
    public static ApiRequest GET_MY_REPLY_BOOK_COMMENT() {
        // Counterpart to GET_MY_ISSUE_BOOK_COMMENT, using GetUserReply.
        return new UserServiceRequest("GetUserReply");
    }

    /**
     * 更新用户足迹
     *
     * @return
     */
    public static ApiRequest ADD_READ_TIME() {
        // Sends read time through an action-service method name, whereas UPLOAD_READ_TIME uses a
        // relative api/user path with the JWT flag.
        return new ActionServiceRequest("AddReadTime");
    }

    /**
     * 获取新推荐书籍
     *
     * @return
     */
    public static ApiRequest GET_NEW_RECOMMOND_BOOKS() {
        // Method string keeps the Recommond spelling that the factory name also uses.
        return new ServiceMethodRequest("GetNewRecommondBooks");
    }

    /**
     * 获取小说信息，根据小说Id列表
     *
     * @return
     */
    public static ApiRequest GET_BOOK_INFOS() {
        // ApiPathRequest takes a path rather than a method name; the capitalised Book segment is
        // passed as written.
        return new ApiPathRequest("api/Book/GetBookInfos");
    }

    /**
     * 获取活动配置信息
     *
     * @return
     */
    public static ApiRequest GET_ACTIVITY_CONFIG() {
        // PlainApiRequest is another path-taking type; no PlainApiRequest factory in this class
        // sets the JWT flag.
        return new PlainApiRequest("api/Recharge/GetActivityConfig");
    }

    /**
     * 获取app,type 小说列表
     *
     * @return
     */
    public static ApiRequest GET_APP_TYPE_BOOKS() {
        // Fixed Book-area path through PlainApiRequest.
        return new PlainApiRequest("api/Book/GetAppTypeBooks");
    }

    /**
     * 更新用户渠道
     *
     * @return
     */
    public static ApiRequest UPDATE_PERF_ID() {
        // Method string UpdatePerfID is passed verbatim through ActionServiceRequest.
        return new ActionServiceRequest("UpdatePerfID");
    }

    /**
     * 获取所有章节信息（根据小说Id）
     *
     * @return
     */
    public static ApiRequest GET_ALL_CHAPTER_INFO_BY_BOOKID() {
        // Service method name only; the book id is not part of this request as built here.
        return new ServiceMethodRequest("GetAllChapterInfoByBookId");
    }

    /**
     * 获取书籍下载密钥
     *
     * @return
     */
    public static ApiRequest GET_BOOK_DOWNLOAD_KEY() {
        // Download-key request by method name, separate from the api/main file download path.
        return new ServiceMethodRequest("GetBookDownloadKey");
    }

    /**
     * 获取书架上面的标签
     *
     * @return
     */
    public static ApiRequest GET_BOOK_SHELF_TAG() {
        // BookShelf path through PlainApiRequest.
        return new PlainApiRequest("api/BookShelf/GetBookShelfTag");
    }

    /**
     * 获取签到推荐
     *
     * @return
     */
    public static ApiRequest GET_SIGNRECOMMEND_ATIONS() {
        // The factory name splits the words differently from GetSignRecommendations; the string is
        // what reaches the request.
        return new ServiceMethodRequest("GetSignRecommendations");
    }

    /**
     * 书架BANNER
     *
     * @return
     */
    public static ApiRequest GET_BOOKSHELF_BANNER() {
        // Bookshelf banner by service method name.
        return new ServiceMethodRequest("GetBookShelfBanner");
    }

    /**
     * 阅读偏好总结
     *
     * @return
     */
    public static ApiRequest GET_MONTH_PERFER() {
        // User-service method whose string keeps the Perfer spelling, matching the factory name.
        return new UserServiceRequest("GetMonthPerfer");
    }

    /**
     * 书架顶部banner
     *
     * @return
     */
    public static ApiRequest GET_PINT_EREST() {
        // The factory name splits the words differently from the GetPinterest string.
        return new ServiceMethodRequest("GetPinterest");
    }

    /**
     * 获取书架顶部运营图片
     *
     * @return
     */
    public static ApiRequest GET_BOOK_AWARD_INFO() {
        // Service method GetBookAwardInfo; its description differs from GET_BOOK_AWARD_LIST, which
        // lists gifts.
        return new ServiceMethodRequest("GetBookAwardInfo");
    }

    /**
     * 获取书架内置书籍
     *
     * @return
     */
    public static ApiRequest GET_BUILT_IN_BOOK() {
        // Built-in bookshelf books by service method name.
        return new ServiceMethodRequest("GetBuiltInBook");
    }

    /**
     * 获取书架平台礼物
     *
     * @return
     */
    public static ApiRequest GET_BOOK_AWARD_LIST() {
        // Sibling of GET_BOOK_AWARD_INFO with the List variant of the method name.
        return new ServiceMethodRequest("GetBookAwardList");
    }

    /**
     * 创建用户来源渠道数据
     *
     * @return
     */
    public static ApiRequest CREATE_USER_SOURCE() {
        // Action-service method that records the user source.
        return new ActionServiceRequest("CreateUserSource");
    }

    /**
     * 赠送礼物
     *
     * @return
     */
    public static ApiRequest REWARD() {
        // Gift sending through the action service.
        return new ActionServiceRequest("Reward");
    }

    /**
     * 回复讨论
     *
     * @return
     */
    public static ApiRequest CREATE_DISCUSS_REPLY() {
        // Discussion replies go through the action service, while reading them uses
        // GET_CHAPTER_DISCUSS_REPLY's service method.
        return new ActionServiceRequest("CreateDiscussReply");
    }

    /**
     * 赞章节讨论
     *
     * @return
     */
    public static ApiRequest PRAISE_DISCUSS() {
        // Praise action on a chapter discussion.
        return new ActionServiceRequest("PraiseDiscuss");
    }

    /**
     * 创建讨论
     *
     * @return
     */
    public static ApiRequest CREATE_DISCUSS() {
        // Creates a discussion, paired with CREATE_DISCUSS_REPLY for replies.
        return new ActionServiceRequest("CreateDiscuss");
    }

    /**
     * 分享url来源
     *
     * @return
     */
    public static ApiRequest SHARE_URL() {
        // Action-service method for the share URL source.
        return new ActionServiceRequest("ShareUrl");
    }

    /**
     * 获取用户喜爱的书籍
     *
     * @return
     */
    public static ApiRequest GET_USER_LOVE_BOOKS() {
        // User-service method name for loved books.
        return new UserServiceRequest("GetUserLoveBooks");
    }

    /**
     * 获取系列书
     *
     * @return
     */
    public static ApiRequest GET_BOOK_SERIES_U() {
        // Same GetBookSeries string as GET_BOOK_SERIES_C, wrapped in UserServiceRequest instead of
        // ServiceMethodRequest.
        return new UserServiceRequest("GetBookSeries");
    }

    /**
     * 获取章节评论的回复列表
     *
     * @return
     */
    public static ApiRequest GET_CHAPTER_DISCUSS_REPLY() {
        // Reads discussion replies by service method name.
        return new ServiceMethodRequest("GetChapterDiscussReply");
    }

    /**
     * 获取指定章节讨论列表(章节）
     *
     * @return
     */

    public static ApiRequest GET_CHAPTER_DISCUSS() {
        return new ServiceMethodRequest("GetChapterDiscusss");
    }

    /**
     * App configuration read by service method name.
     */
    public static ApiRequest GET_APP_CONFIGS() {
        return new ServiceMethodRequest("GetAppConfigs");
    }

    /**
     * Font list read by service method name.
     */
    public static ApiRequest GET_FONT_LIST() {
        return new ServiceMethodRequest("GetFontList");
    }

    /**
     * Open-screen data read by service method name.
     */
    public static ApiRequest GET_OPEN_SCREEN_INFO() {
        return new ServiceMethodRequest("GetOpenScreenInfo");
    }

    /**
     * Service-method twin of GET_MESSAGE_LIST_U; the method string is identical, only the wrapper
     * type differs.
     */
    public static ApiRequest GET_MESSAGE_LIST_C() {
        return new ServiceMethodRequest("GetMessageList");
    }

    /**
     * Dialog activity read by service method name.
     */
    public static ApiRequest GET_DIALOG_ACTIVITY() {
        return new ServiceMethodRequest("GetDialogActivity");
    }

    /**
     * 根据请求类型获取书籍列表
     *
     * @return
     */
    public static ApiRequest GET_BOOKS_BY_REQ_TYPE() {
        // Book list chosen by request type; the type value is not part of this request as built
        // here.
        return new ServiceMethodRequest("GetBooksByReqType");
    }

    /**
     * 根据分类获取书籍列表
     *
     * @return
     */
    public static ApiRequest GET_BOOKS_BY_CATEGORY() {
        // Category book list by service method name.
        return new ServiceMethodRequest("GetBooksByCategory");
    }

    /**
     * GET_VIP_CATEGORY_BOOK_LIST uses a different string, GetBooksByVIPConditons, so the two
     * factories are not interchangeable.
     */
    public static ApiRequest GET_VIP_BOOKS_BY_CONDITIONS() {
        return new ServiceMethodRequest("GetVIPBooksByConditions");
    }

    /**
     * 根据标签获取列表
     *
     * @return
     */
    public static ApiRequest GET_BOOKS_BY_BOOK_TAG() {
        // Three factories target tag book lists: this service-method one and two ApiPathRequest
        // paths under api/Free.
        return new ServiceMethodRequest("GetBooksByBookTag");
    }

    /**
     * 根据标签获取列表
     *
     * @return
     */
    public static ApiRequest GET_BOOKS_BY_BOOK_TAG_By_FREE() {
        // Free-area variant using a path with the same last segment as the service method above.
        return new ApiPathRequest("api/Free/GetBooksByBookTag");
    }

    /**
     * 根据标签获取列表
     *
     * @return
     */
    public static ApiRequest GET_BOOKS_BY_BOOK_TAG_By_FREE_2() {
        // Second free-area variant; its path names GetFreeBooksByBookTag rather than
        // GetBooksByBookTag.
        return new ApiPathRequest("api/Free/GetFreeBooksByBookTag");
    }

    /**
     * 获取精选标签信息
     *
     * @return
     */
    public static ApiRequest GET_JINGXUAN_TAG_INFO() {
        // Service-method form of the featured tag info, alongside the ApiPathRequest form below.
        return new ServiceMethodRequest("GetJingXuanTagInfo");
    }

    /**
     * 获取精选标签信息
     *
     * @return
     */
    public static ApiRequest GET_JINGXUAN_TAG_INFO_S() {
        // Path form under api/HomeBook whose last segment, GetTagInfos, differs from the method
        // name above.
        return new ApiPathRequest("api/HomeBook/GetTagInfos");
    }

    /**
     * 获取初始大数据标签信息
     *
     * @return
     */
    public static ApiRequest GET_JINGXUAN_TAG_INFO_BIG_DATA() {
        // JwtApiRequest still chains setUseJWT(true); every JwtApiRequest factory here does so
        // except RECEIVE_REWARD.
        return new JwtApiRequest("api/freeBook/LoadBigDataTagInfo").setUseJWT(true);
    }

    /**
     * 获取广告内容
     *
     * @return
     */
    public static ApiRequest GET_ADVERT_CONTENT() {
        return new ApiPathRequest("api/Ament/Content");
    }

    /**
     * 获取首页主标题数据
     *
     * @return
     */
    public static ApiRequest GET_PRIMARY_TITLE() {
        // Home-page primary title through an ApiPathRequest path.
        return new ApiPathRequest("api/HomeBook/GetPrimaryTitle");
    }

    /**
     * Book detail by service method name; the group that follows all use ServiceMethodRequest.
     */
    public static ApiRequest GET_BOOK_DETAIL() {
        return new ServiceMethodRequest("GetBookDetail");
    }

    /**
     * Method string is GetChapterPreview, without the split the factory name has.
     */
    public static ApiRequest GET_CHAPTER_PRE_VIEW() {
        return new ServiceMethodRequest("GetChapterPreview");
    }

    /**
     * Keyword search by service method name.
     */
    public static ApiRequest GET_BOOKS_BY_KEY_WORDS() {
        return new ServiceMethodRequest("GetBooksByKeyWords");
    }

    /**
     * Book posts, read alongside GET_POST_REPLY for their replies.
     */
    public static ApiRequest GET_BOOK_POST() {
        return new ServiceMethodRequest("GetBookPost");
    }

    /**
     * Post replies by service method name.
     */
    public static ApiRequest GET_POST_REPLY() {
        return new ServiceMethodRequest("GetPostReply");
    }

    /**
     * Good-comment list, a separate method from GET_BOOK_COMMENT_LIST.
     */
    public static ApiRequest GET_GOOD_COMMENT_LIST() {
        return new ServiceMethodRequest("GetGoodCommentList");
    }

    /**
     * Book comments by service method name.
     */
    public static ApiRequest GET_BOOK_COMMENT_LIST() {
        return new ServiceMethodRequest("GetBookCommentList");
    }

    /**
     * Replies to book comments by service method name.
     */
    public static ApiRequest GET_BOOK_COMMENT_REPLY_LIST() {
        return new ServiceMethodRequest("GetBookCommentReplyList");
    }

    /**
     * Plural GetCategorys through ServiceMethodRequest, distinct from GET_CATEGORY's user-service
     * GetCategory.
     */
    public static ApiRequest GET_CATEGORYS() {
        return new ServiceMethodRequest("GetCategorys");
    }

    /**
     * Service-method twin of GET_BOOK_SERIES_U, with the same GetBookSeries string.
     */
    public static ApiRequest GET_BOOK_SERIES_C() {
        return new ServiceMethodRequest("GetBookSeries");
    }

    public static ApiRequest GET_EXCETIONAL_SERIES() {
        return new ServiceMethodRequest("GetExcetionalSeries");
    }

    /**
     * Service-method series list, separate from GET_SERIES_LIST2's path form.
     */
    public static ApiRequest GET_SERIES_LIST() {
        return new ServiceMethodRequest("GetSeriesList");
    }

    /**
     * 获取指定用户基本信息
     *
     * @return
     */
    public static ApiRequest GET_USER_HOME_PAGE() {
        // User home page by user-service method name.
        return new UserServiceRequest("GetUserHomePage");
    }

    /**
     * 获取指定用户动态
     *
     * @return
     */
    public static ApiRequest GET_USER_DYNAMICS() {
        // User dynamics by user-service method name.
        return new UserServiceRequest("GetUserDynamics");
    }


    /**
     * 获取用户一周的阅读记录
     *
     * @return
     */
    public static ApiRequest GET_USER_WEEK_READ_TIMES() {
        // Weekly read times, returned by the user service.
        return new UserServiceRequest("GetWeekReadTimes");
    }

    /**
     * 根据用户阅读时间兑换券
     *
     * @return
     */
    public static ApiRequest GET_TIME_EXCHANGE_COUPON() {
        // Coupon exchange goes through the action service rather than the user service.
        return new ActionServiceRequest("TimeExchangeCoupon");
    }

    /**
     * 获取app更新信息
     *
     * @return
     */
    public static ApiRequest GET_APP_UPDATE() {
        // The method string is GetAppUpdateRemind, longer than the factory name.
        return new ServiceMethodRequest("GetAppUpdateRemind");
    }

    /**
     * 获取书籍进度
     *
     * @return
     */
    public static ApiRequest GET_BOOK_PROGRESS_LIST() {
        // Book progress list by service method name.
        return new ServiceMethodRequest("GetBookProgressList");
    }

    /**
     * 获取排行榜列表
     *
     * @return
     */
    public static ApiRequest GET_VIP_ZONE_RANK_LIST() {
        // The VIP_ZONE part of the factory name has no counterpart in the GetRankBook string.
        return new ServiceMethodRequest("GetRankBook");
    }

    /**
     * 同步云书架
     *
     * @return
     */
    public static ApiRequest SYNC_CLOUD_BOOKS() {
        // Cloud bookshelf sync through the action service.
        return new ActionServiceRequest("SyncCloudBooks");
    }

    /**
     * 获取分类信息
     *
     * @return
     */
    public static ApiRequest GET_CATEGORY() {
        // Singular GetCategory through UserServiceRequest.
        return new UserServiceRequest("GetCategory");
    }

    /**
     * 获取用户上传书籍
     *
     * @return
     */
    public static ApiRequest GET_UPLOAD_BOOK() {
        // User uploads by user-service method name.
        return new UserServiceRequest("GetUploadBook");
    }

    /**
     * 小部件配置
     *
     * @return
     */
    public static ApiRequest GET_APP_WIDGET_CONFIG_INFO() {
        // Method string is GetWidgetConfigInfo, without the APP prefix the factory name carries.
        return new ServiceMethodRequest("GetWidgetConfigInfo");
    }

    /**
     * 获取收藏的书籍
     *
     * @return
     */
    public static ApiRequest GET_COLLECTED_BOOK() {
        // Collected books by user-service method name.
        return new UserServiceRequest("GetCollectedBook");
    }

    /**
     * 获取打赏列表
     *
     * @return
     */
    public static ApiRequest GET_BOOK_GRANT_LIST() {
        // The string GetExcetionalBook does not repeat the factory's wording; take the string as
        // it stands.
        return new ServiceMethodRequest("GetExcetionalBook");
    }

    /**
     * 获取用户Token(通过UID）
     *
     * @return
     */
    public static ApiRequest GET_TOKEN_FOR_UID() {
        // Token lookup by service method name.
        return new ServiceMethodRequest("GetTokenForUID");
    }

    /**
     * 添加一个帖子
     *
     * @return
     */
    public static ApiRequest POST_ADD_POST() {
        // The POST_ prefix belongs to the name only; nothing in this class sets an HTTP method.
        return new ActionServiceRequest("AddPost");
    }

    /**
     * 添加帖子回复
     *
     * @return
     */
    public static ApiRequest POST_ADD_POST_REPLY() {
        // Post reply through the action service.
        return new ActionServiceRequest("AddPostReply");
    }

    /**
     * 添加书籍评论
     *
     * @return
     */
    public static ApiRequest POST_ADD_BOOK_COMMENT() {
        // Method string is AddComment, shorter than the factory name.
        return new ActionServiceRequest("AddComment");
    }

    /**
     * 添加评论回复
     *
     * @return
     */
    public static ApiRequest POST_ADD_POST_COMMENT_REPLY() {
        // Comment reply through the action service.
        return new ActionServiceRequest("AddCommentReply");
    }

    /**
     * 添加或者删除收藏夹
     *
     * @return
     */
    public static ApiRequest ADD_OR_REMOVE_MYFAVOURITE() {
        // One method string covers both adding and removing a favourite.
        return new ActionServiceRequest("AddOrRemoveMyFavourite");
    }

    /**
     * 申请验证码
     *
     * @return
     */
    public static ApiRequest GET_VERIFY_CODE_POST() {
        // UserAccountRequest takes a path; none of its factories in this class set the JWT flag.
        return new UserAccountRequest("api/User/ApplyVeriCode");
    }

    /**
     * 获取微信公众号内容
     *
     * @return
     */
    public static ApiRequest GET_WECHAT_PUBLIC() {
        // User-service method name for the public account content.
        return new UserServiceRequest("GetWechatPublic");
    }

    /**
     * 获取js信息
     *
     * @return
     */
    public static ApiRequest GET_BOOK_JS() {
        // Book script data by service method name.
        return new ServiceMethodRequest("GetBookJs");
    }

    /**
     * 获取VIP分类信息
     *
     * @return
     */
    public static ApiRequest GET_VIP_CATEGORYS() {
        // The factory name says categorys while the string is GetVIPSearchCondition.
        return new ServiceMethodRequest("GetVIPSearchCondition");
    }

    /**
     * 根据VIP条件获取书籍列表
     *
     * @return
     */
    public static ApiRequest GET_VIP_CATEGORY_BOOK_LIST() {
        // VIP-condition book list; its string differs from GET_VIP_BOOKS_BY_CONDITIONS'
        // GetVIPBooksByConditions.
        return new ServiceMethodRequest("GetBooksByVIPConditons");
    }

    /**
     * 获取书单分类
     *
     * @return
     */
    public static ApiRequest GET_BOOK_STACK_CATEGORY() {
        // BookStacks path through PlainApiRequest.
        return new PlainApiRequest("api/BookStacks/GetBookStackCategory");
    }

    /**
     * Tab:书架
     * 为你推荐书籍
     *
     * @return
     */
    public static ApiRequest GET_REC_BOOKS_BY_DATE() {
        // Bookshelf recommendations through a PlainApiRequest path.
        return new PlainApiRequest("api/BookShelf/GetRecBooksByDate");
    }

    /**
     * 领取VIP礼包
     *
     * @return
     */
    public static ApiRequest TAKE_FIRST_GIFT() {
        // VIP gift claim through UserAccountRequest, no JWT flag.
        return new UserAccountRequest("api/User/TakeFirstGift");
    }

    /**
     * 领取VIP首冲
     *
     * @return
     */
    public static ApiRequest TAKE_FIRST_RECHARGE() {
        // First recharge claim, same type and style as TAKE_FIRST_GIFT.
        return new UserAccountRequest("api/User/TakeFirstRecharge");
    }

    /**
     * 阅读赠送VIP
     *
     * @return
     */
    public static ApiRequest TAKE_READ_TIMES() {
        // Read-time VIP grant through UserAccountRequest.
        return new UserAccountRequest("api/User/TakeReadTimes");
    }

    /**
     * 新用户赠送VIP
     *
     * @return
     */
    public static ApiRequest TAKE_NEW_USER_FREE() {
        // New-user VIP grant through UserAccountRequest.
        return new UserAccountRequest("api/User/TakeNewUserFree");
    }

    /**
     * 获取阅读尾页猜你喜欢的推荐接口
     *
     * @return
     */
    public static ApiRequest GET_BOOK_TAIL_RECOMMEND() {
        // Tail recommendation, paired with GET_BOOK_TAIL_RECOMMEND_MORE for the more list.
        return new PlainApiRequest("api/BookTailRecommend/GetBookTailRecommend");
    }

    /**
     * 获取阅读尾页猜你喜欢的推荐接口-看更多
     *
     * @return
     */
    public static ApiRequest GET_BOOK_TAIL_RECOMMEND_MORE() {
        // The more variant of the tail recommendation, under the same BookTailRecommend area.
        return new PlainApiRequest("api/BookTailRecommend/GetMoreBooks");
    }

    /**
     * 搜索-热词
     *
     * @return
     */
    public static ApiRequest GET_SEARCH_HOT_WORDS() {
        // Hot words, one of several SearchHotWords and search paths here.
        return new PlainApiRequest("api/SearchHotWords/GetSearchHotWords");
    }

    /**
     * 搜索-推荐热词
     *
     * @return
     */
    public static ApiRequest GET_RECOMMEND_HOT_WORDS() {
        // Recommended hot words share the SearchHotWords area with GET_SEARCH_HOT_WORDS.
        return new PlainApiRequest("api/SearchHotWords/GetRecommendHotWords");
    }

    /**
     * 书单列表
     *
     * @return
     */
    public static ApiRequest GET_SERIES_LIST2() {
        // Unlike most relative paths in this class, this one starts with a slash; it is passed to
        // PlainApiRequest as written.
        return new PlainApiRequest("/api/BookSeries/GetSeriesList");
    }

    /**
     * 搜索tags_key标签
     *
     * @return
     */
    public static ApiRequest GET_TAGS_BY_PAGE() {
        // Also starts with a slash, like GET_SERIES_LIST2.
        return new PlainApiRequest("/api/SearchTag/GetTags");
    }

    /**
     * 获取猜你喜欢的推荐数据
     *
     * @return
     */
    public static ApiRequest GET_HOBBY_RECOMMEND_BOOKS() {
        // Book-area recommendation path through PlainApiRequest.
        return new PlainApiRequest("api/Book/GetRecommendBooks");
    }
    /**
     * 用户是否有未读消息
     *
     * @return
     */
    public static ApiRequest GET_USER_UN_READ_MSG_COUNT() {
        // Community unread count through PlainApiRequest, separate from the circle unread count
        // call.
        return new PlainApiRequest("api/Community/UserUnReadMsgCount");
    }

    /**
     * 搜索-默认热词
     *
     * @return
     */
    public static ApiRequest GET_SEARCH_DEFAULT_WORDS() {
        // Default search words under their own SearchDefaultWords area.
        return new PlainApiRequest("api/SearchDefaultWords/GetSearchDefaultWords");
    }

    /**
     * 搜索-联想
     *
     * @return
     */
    public static ApiRequest GET_SEARCH_LENOVO() {
        // Search suggestions under the SearchLenovo path, taken as written.
        return new PlainApiRequest("api/SearchLenovo/GetSearchLenovo");
    }
    /**
     * 获取作家信息
     *
     * @return
     */
    public static ApiRequest GET_BOOK_AUTHOR_INFO() {
        // Author info through PlainApiRequest.
        return new PlainApiRequest("api/BookAuthor/GetBookAuthorInfo");
    }

    /**
     * 获取富文本配置信息
     *
     * @return
     */
    public static ApiRequest GET_RICH_CONFIG_INFO() {
        // Rich-text config through an ApiPathRequest path.
        return new ApiPathRequest("api/Found/GetRichConfigInfo");
    }
    /**
     * 获取签到详情
     *
     * @return
     */
    public static ApiRequest GET_SIGN_DETAIL_NEW() {
        // Sign detail through ApiPathRequest, separate from GET_SIGN_WELFARE_DETAILS' relative
        // path.
        return new ApiPathRequest("api/Sign/GetSignDetail");
    }

    /**
     * 获取社区首页
     *
     * @return
     */
    public static ApiRequest GET_COMMUNITY_HP_TOP() {
        // Community index through ApiPathRequest.
        return new ApiPathRequest("api/Community/Index");
    }

    /**
     * 分页获取社区所有帖子
     *
     * @return
     */
    public static ApiRequest GET_COMMUNITY_HP_POST() {
        // Paged community posts; paging values are not part of this path.
        return new ApiPathRequest("api/Community/PageAllPosts");
    }


    /**
     * 查询用户余额
     *
     * @return
     */
    public static ApiRequest GET_BALANCE_POST() {
        // Balance query through JwtApiRequest with the flag set.
        return new JwtApiRequest("api/User/GetBalance").setUseJWT(true);
    }

    /**
     * banner信息
     *
     * @return
     */
    public static ApiRequest GET_BANNER_INFO() {
        // Banner info under api/User, JWT-flagged.
        return new JwtApiRequest("api/User/GetBannerInfo").setUseJWT(true);
    }

    /**
     * 收徒
     *
     * @return
     */
    public static ApiRequest APPRENTICE() {
        // Bean-area apprentice call with the JWT flag.
        return new JwtApiRequest("api/Bean/Apprentice").setUseJWT(true);
    }

    /**
     * 获取百豆福利
     *
     * @return
     */
    public static ApiRequest GET_BEANS_WELFARES() {
        // Bean welfare list, JWT-flagged.
        return new JwtApiRequest("api/Bean/GetBeanWelfares").setUseJWT(true);
    }

    /**
     * 查询邀请配置
     *
     * @return
     */
    public static ApiRequest INVITATION_CONFIG() {
        // Invite configuration under api/User with the JWT flag.
        return new JwtApiRequest("api/User/GetInviteInfo").setUseJWT(true);
    }

    /**
     * 分享文案
     *
     * @return
     */
    public static ApiRequest GET_SHARE_COPYWRITING() {
        // Share copy text from the Bean area, JWT-flagged.
        return new JwtApiRequest("api/Bean/GetShareCopywriting").setUseJWT(true);
    }

    /**
     * 默认书籍无数据搜索接口
     *
     * @return
     */
    public static ApiRequest BOOK_SEARCH_WITHOUT_DATA() {
        // Default search books, JWT-flagged.
        return new JwtApiRequest("api/BookSearch/GetSearchDefaultBooks").setUseJWT(true);
    }

    /**
     * 标签搜索接口
     *
     * @return
     */
    public static ApiRequest SEARCH_TAG_BOOKS() {
        // Tag search under BookSearch with the JWT flag.
        return new JwtApiRequest("api/BookSearch/GetSearchTagBooks").setUseJWT(true);
    }

    /**
     * 创建WAP订单
     *
     * @return
     */
    public static ApiRequest CREATE_APP_WAP_ORDER() {
        // The only absolute URL in this class, passed whole to FullUrlApiRequest rather than
        // joined to a relative base.
        return new FullUrlApiRequest("https://pay.example/api/Order/CreateAppWapOrder");
    }

    /**
     * 领取充值奖励
     *
     * @return
     */
    public static ApiRequest RECEIVE_REWARD() {
        // Unlike the other JwtApiRequest factories, no setUseJWT(true) call is made, so the
        // constructed object is returned directly.
        return new JwtApiRequest("api/RechargeReward/ReceiveReward");
    }


    /**
     * 发起添加好友请求
     *
     * @return
     */
    public static ApiRequest CREATE_FRIENDSHIP() {
        // FriendshipApiRequest takes a path; none of its factories here set the JWT flag.
        return new FriendshipApiRequest("api/User/ContractFriend");
    }

    /**
     * 发送系统通知
     *
     * @return
     */
    public static ApiRequest SEND_SYS_MESSAGE() {
        // System notice goes through FriendshipApiRequest too.
        return new FriendshipApiRequest("api/User/SendSystematicMessage");
    }

    /**
     * 从好友列表中移除
     *
     * @return
     */
    public static ApiRequest REMOVE_FRIENDSHIP() {
        // Friend removal through FriendshipApiRequest.
        return new FriendshipApiRequest("api/User/RemoveFriend");
    }

    /**
     * 移除好友即时消息标识
     *
     * @return
     */
    public static ApiRequest REMOVE_INSTANT_MESSAGEFLAG() {
        // Paired with MARK_INSTANT_MESSAGEFLAG; the two paths differ only in Remove versus Mark.
        return new FriendshipApiRequest("api/User/RemoveInstantMessageFlag");
    }

    /**
     * 标记好友即时消息标识
     *
     * @return
     */
    public static ApiRequest MARK_INSTANT_MESSAGEFLAG() {
        // Counterpart of REMOVE_INSTANT_MESSAGEFLAG.
        return new FriendshipApiRequest("api/User/MarkInstantMessageFlag");
    }

    /**
     * 移除好友申请消息
     *
     * @return
     */
    public static ApiRequest REMOVE_APPLY_MESSAGEFLAG() {
        // Paired with MARK_APPLY_MESSAGEFLAG in the same Remove and Mark way.
        return new FriendshipApiRequest("api/User/RemoveApplyMessageFlag");
    }

    /**
     * 标记好友申请消息
     *
     * @return
     */
    public static ApiRequest MARK_APPLY_MESSAGEFLAG() {
        // Counterpart of REMOVE_APPLY_MESSAGEFLAG.
        return new FriendshipApiRequest("api/User/MarkApplyMessageFlag");
    }

    /**
     * 获取我的好友列表
     *
     * @return
     */
    public static ApiRequest FETCH_LIST_FRIENDS() {
        // Friend reads switch back to JwtApiRequest with the flag set, while friend changes above
        // use FriendshipApiRequest.
        return new JwtApiRequest("api/User/ListFriends").setUseJWT(true);
    }


    /**
     * 获取好友信息
     *
     * @return
     */
    public static ApiRequest GET_CONTACT_INF() {
        // Single friend info, JWT-flagged.
        return new JwtApiRequest("api/User/GetFriendInfo").setUseJWT(true);
    }

    /**
     * 关键词搜索好友接口
     *
     * @return
     */
    public static ApiRequest GET_SEARCH_FRIENDS() {
        // Keyword friend search; the keyword is not part of this path.
        return new JwtApiRequest("api/User/QueryFriends").setUseJWT(true);
    }

    /**
     * 根据ID获取好友信息列表
     *
     * @return
     */
    public static ApiRequest GET_FRIENDS_BY_IDS() {
        // Friend infos by id list; the ids are not part of this path.
        return new JwtApiRequest("api/User/ListFriendInfos").setUseJWT(true);
    }

    /**
     * 获取用户上传书籍排行
     *
     * @return
     */
    public static ApiRequest GET_TOP_UPLOAD_BOOKS() {
        // Top uploaded books under BookSearch, JWT-flagged.
        return new JwtApiRequest("api/BookSearch/TopUploadedBooks").setUseJWT(true);
    }

    /**
     * 查询用户上传书籍列表
     *
     * @return
     */
    public static ApiRequest GET_TOP_UPLOAD_BOOKS_LIST() {
        // Uploaded book query, separate from the top list above.
        return new JwtApiRequest("api/BookSearch/QueryUploadedBooks").setUseJWT(true);
    }

    /**
     * 加载用户主页扩展信息
     *
     * @return
     */
    public static ApiRequest GET_USER_HOME_PAGE_EXTEND() {
        // Home page extension under a lowercase api/user path, JWT-flagged.
        return new JwtApiRequest("api/user/LoadUserHomePageExtend").setUseJWT(true);
    }

    /**
     * 根据关键词搜索用户上传书籍
     *
     * @return
     */
    public static ApiRequest SEARCH_OTHER_UPLOAD_BOOK() {
        // Keyword search over uploaded books, JWT-flagged.
        return new JwtApiRequest("api/BookSearch/SearchUploadBooks").setUseJWT(true);
    }

    /**
     * 是否存在即时消息标志
     *
     * @return
     */
    public static ApiRequest CHECK_NEW_IM_MSG() {
        // Checks the instant message flag that MARK_INSTANT_MESSAGEFLAG and
        // REMOVE_INSTANT_MESSAGEFLAG act on.
        return new JwtApiRequest("api/User/IsExistedInstantMessageFlag").setUseJWT(true);
    }

    /**
     * 获取好友情况（用户ID）
     *
     * @return
     */
    public static ApiRequest GET_FRIEND_STATUS() {
        // Friend status by user id, JWT-flagged.
        return new JwtApiRequest("api/User/LoadUserFriendStatus").setUseJWT(true);
    }

    /**
     * 获取广告展示配置
     *
     * @return
     */
    public static ApiRequest GET_SHOW_ADVERT_CONFIGS() {
        // Ad display configs under api/ad, JWT-flagged.
        return new JwtApiRequest("api/ad/LoadShowAdConfigs").setUseJWT(true);
    }

    /**
     * 获取商业运营位广告
     *
     * @return
     */
    public static ApiRequest GET_CONTENT_ADVERT_SELF() {
        // Operated ads under api/ad, JWT-flagged.
        return new JwtApiRequest("api/ad/LoadOperateAds").setUseJWT(true);
    }

    /**
     * 获取用户是否有申请消息
     *
     * @return
     */
    public static ApiRequest GET_APPLY_MSG_FLAG() {
        // Checks the apply message flag set and cleared by the apply flag factories above.
        return new JwtApiRequest("api/User/IsExistedApplyMessageFlag").setUseJWT(true);
    }

    /**
     * 加载章节内容
     *
     * @return
     */
    public static ApiRequest GET_ADVERT_USER_CHAPTER_CONTENT() {
        // Chapter content under api/User through JwtApiRequest.
        return new JwtApiRequest("api/User/LoadChapterContent").setUseJWT(true);
    }

    /**
     * 邀请码获取用户信息
     *
     * @return
     */
    public static ApiRequest GET_USER_INFO_BY_CODE() {
        // Back to RelativeApiRequest with the JWT flag, in the mentor area shared with
        // Get_INVITE_CODE and BIND_MASTER.
        return new RelativeApiRequest("api/mentor/LoadInfoByCode").setUseJWT(true);
    }

    /**
     * 加载福利信息
     * @return
     */
    public static ApiRequest LOAD_WELFARE() {
        // Paired with LOAD_WELFARE_NEW; the paths differ only in the New suffix.
        return new RelativeApiRequest("api/user/LoadWelfares").setUseJWT(true);
    }

    /**
     * 加载福利信息（新）
     * @return
     */
    public static ApiRequest LOAD_WELFARE_NEW() {
        // The New variant of LOAD_WELFARE.
        return new RelativeApiRequest("api/user/LoadWelfaresNew").setUseJWT(true);
    }

    /**
     * 用户签到
     * @return
     */
    public static ApiRequest USER_SIGN() {
        // Sign-in through a relative api/user path, separate from SIGN_WELFARE's path.
        return new RelativeApiRequest("api/user/UserSign").setUseJWT(true);
    }

    /**
     * 绑定手机号
     * @return
     */
    public static ApiRequest USER_BIND_TEL() {
        // Phone binding, JWT-flagged; CHANGE_BIND_TEL covers changing the number.
        return new RelativeApiRequest("api/user/BindTel").setUseJWT(true);
    }

    /**
     * 加载用户信息
     * @return
     */
    public static ApiRequest LOAD_USERINFO() {
        // User info load with the JWT flag.
        return new RelativeApiRequest("api/user/LoadUserInfo").setUseJWT(true);
    }

    /**
     * 绑定师父
     * @return
     */
    public static ApiRequest BIND_MASTER() {
        // Mentor-area binding, JWT-flagged.
        return new RelativeApiRequest("api/mentor/BindMaster").setUseJWT(true);
    }

    /**
     * 用户分享奖励
     * @return
     */
    public static ApiRequest SHARE_REWARD() {
        // Path segment is UserShare although the factory name says reward.
        return new RelativeApiRequest("api/user/UserShare").setUseJWT(true);
    }

    /**
     * 阅读配置
     * @return
     */
    public static ApiRequest LOAD_READ_CONFIG() {
        // Read configs under api/user, JWT-flagged.
        return new RelativeApiRequest("api/user/LoadReadConfigs").setUseJWT(true);
    }

    /**
     * 手机登录
     * @return
     */
    public static ApiRequest USER_LOGIN_BY_PHONE() {
        // Phone login sets the JWT flag like the other login factories.
        return new RelativeApiRequest("api/user/PhoneLogin").setUseJWT(true);
    }

    /**
     * 第三方登录
     * @return
     */
    public static ApiRequest USER_LOGIN_By_OTHER() {
        // Partner login, JWT-flagged.
        return new RelativeApiRequest("api/user/PartnerLogin").setUseJWT(true);
    }

    /**
     * 密码登录
     * @return
     */
    public static ApiRequest USER_LOGIN_By_PWD() {
        // User-name login, JWT-flagged.
        return new RelativeApiRequest("api/user/UserNameLogin").setUseJWT(true);
    }

    /**
     * 校验手机验证码
     * @return
     */
    public static ApiRequest USER_VERIFY_CODE() {
        // Code validation, JWT-flagged.
        return new RelativeApiRequest("api/user/ValidCode").setUseJWT(true);
    }

    /**
     * 修改密码
     * @return
     */
    public static ApiRequest USER_CHANGE_PWD() {
        // Password change with the JWT flag set.
        return new RelativeApiRequest("api/user/ChangePwd").setUseJWT(true);
    }

    /**
     * 上传阅读时长
     * @return
     */
    public static ApiRequest UPLOAD_READ_TIME() {
        // Relative-path counterpart to ADD_READ_TIME's action-service method.
        return new RelativeApiRequest("api/user/UpLoadReadTimes").setUseJWT(true);
    }

    /**
     * 更换手机号
     * @return
     */
    public static ApiRequest CHANGE_BIND_TEL() {
        // Phone change, JWT-flagged.
        return new RelativeApiRequest("api/user/ChangeTel").setUseJWT(true);
    }

    /**
     * 特定广告开关
     * @return
     */
    public static ApiRequest SPECIFIC_AD_TOGGLE(){
        // Path segment CloseSpecificAd; the factory name calls it a toggle.
        return new RelativeApiRequest("api/user/CloseSpecificAd").setUseJWT(true);
    }

    /**
     * 创建VIP订单
     * @return
     */
    public static ApiRequest CREATE_OPEN_VIP_OREDER2() {
        // VIP order creation leaves the JWT flag unset, unlike NEW_SUBSCRIBE further down.
        return new RelativeApiRequest("api/recharge/CreateVIPOrder");
    }

    /**
     * 加载VIP充值配置
     * @return
     */
    public static ApiRequest GET_VIP_CONFIG() {
        // VIP recharge config read, no JWT flag.
        return new RelativeApiRequest("api/recharge/LoadAdVIPRechargeConfig");
    }

    /**
     * 服务器配置
     * @return
     */
    public static ApiRequest GET_GLOBAL_SERVER_CONFIG() {
        // Global config list under api/Config, no JWT flag.
        return new RelativeApiRequest("api/Config/ListAll");
    }

    /**
     * 上传用户设备等信息
     * @return
     */
    public static ApiRequest UPLOAD_FULL_DEVICE_INFO() {
        // Device info upload, no JWT flag.
        return new RelativeApiRequest("api/User/UploadFullDeviceInfo");
    }

    /**
     * 加载广告配置
     * @return
     */
    public static ApiRequest GET_ZHI_KE_ADV_CONF() {
        // Ad configs under api/ad; unlike GET_SHOW_ADVERT_CONFIGS this goes through
        // RelativeApiRequest without the JWT flag.
        return new RelativeApiRequest("api/ad/LoadAdConfigs");
    }

    /**
     * 加载推广书籍
     * @return
     */
    public static ApiRequest LOAD_PROMOTION_BOOK() {
        // Promotion book load under api/book.
        return new RelativeApiRequest("api/book/LoadPromotionBook");
    }

    /**
     * SigmobCall
     * @return
     */
    public static ApiRequest GET_SIG_MOB_ADCALL() {
        return new RelativeApiRequest("api/user/SigmobCall");
    }

    /**
     * 是否已订阅
     * @return
     */
    public static ApiRequest IS_SUBSCRIBE() {
        // Subscription check, paired with IS_SUBSCRIBE_FREE for the free quota.
        return new RelativeApiRequest("api/recharge/IsSubscribe");
    }

    /**
     * 获取签到福利详情
     * @return
     */
    public static ApiRequest GET_SIGN_WELFARE_DETAILS() {
        // Sign welfare details, read before the SIGN_WELFARE, card and box calls that follow.
        return new RelativeApiRequest("api/user/GetSignWelfareDetails");
    }

    /**
     * 用户签到
     * @return
     */
    public static ApiRequest SIGN_WELFARE() {
        // Sign action under the welfare paths, with no JWT flag, unlike USER_SIGN.
        return new RelativeApiRequest("api/user/SignWelfare");
    }

    /**
     * 抽卡
     * @return
     */
    public static ApiRequest GET_SIGN_WELFARE_CARD() {
        // Card draw in the sign welfare group.
        return new RelativeApiRequest("api/user/GetSignWelfareCard");
    }

    /**
     * 开宝箱
     * @return
     */
    public static ApiRequest GET_SIGN_WELFARE_REWARD_BOX() {
        // Reward box in the sign welfare group.
        return new RelativeApiRequest("api/user/GetSignWelfareRewardBox");
    }

    /**
     * 获取用户VIP折扣集合
     * @return
     */
    public static ApiRequest GET_USER_VIP_DISCOUNT() {
        // VIP discounts under the mall area.
        return new RelativeApiRequest("api/mall/LoadUserVIPDiscount");
    }

    /**
     * 是否有免费订阅额度
     * @return
     */
    public static ApiRequest IS_SUBSCRIBE_FREE() {
        // Free subscription quota check, paired with GET_SUBSCRIBE_FREE.
        return new RelativeApiRequest("api/recharge/IsSubscribeFree");
    }

    /**
     * 创建免费订阅
     * @return
     */
    public static ApiRequest GET_SUBSCRIBE_FREE() {
        // The factory name says get but the path creates a free subscription.
        return new RelativeApiRequest("api/recharge/CreateFreeSubscribe");
    }

    /**
     * 加载喇叭通知
     * @return
     */
    public static ApiRequest LOAD_VIP_NOTICE() {
        // Trumpet screen notices under api/recharge.
        return new RelativeApiRequest("api/recharge/LoadTrumpetScreens");
    }

    /**
     * 加载通用banner
     * @return
     */
    public static ApiRequest LOAD_GLOBAL_BANNER() {
        // Common banners under api/ad, no JWT flag.
        return new RelativeApiRequest("api/ad/LoadCommonBanners");
    }

    /**
     * VIP提醒
     * @return
     */
    public static ApiRequest VIP_RE_MIND() {
        // VIP reminder with the JWT flag set.
        return new RelativeApiRequest("api/user/VipRemind").setUseJWT(true);
    }


    /**
     * 创建新订阅
     * @return
     */
    public static ApiRequest NEW_SUBSCRIBE() {
        // New subscription sets the JWT flag, unlike CREATE_OPEN_VIP_OREDER2.
        return new RelativeApiRequest("api/recharge/CreateNewSubscribe").setUseJWT(true);
    }

    /**
     * 获取推荐打赏配置
     */
    public static ApiRequest GET_AWARD_RECOMMEND_CONFIG() {
        // Returns to the service-method style; here the name string matches the factory name word
        // for word.
        return new ServiceMethodRequest("GetAwardRecommendConfig");
    }
}
