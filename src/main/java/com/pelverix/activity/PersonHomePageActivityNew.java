/*
 * Shows a user's home page as one ListView: inflated header views carry the profile, reading
 * stats, an own-page shortcut card and the book and private-library cards, while the adapter holds
 * the comment rows. onCreate decides whether the page is the viewer's own by comparing the current
 * user's id with the "userId" extra, builds the headers, then LoadShelfBookTask fills them through
 * its onLoaded callback. The friend button is driven by the shared int friendState, which
 * getFriendState combines with the IM contact status into a FriendStatus, and refreshFriendState
 * redraws only when that status changes. The scroll and pre-draw listeners share headHeight to
 * fade in the title bar, and each card view and click is logged through buildLogEvent.
 */
package com.pelverix.activity;

import analytics.AdStatHelper;
import analytics.StatEvent;

import app.api.ApiClient;
import app.device.DeviceInfo;
import app.response.UrlConfig;
import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.sdk.core.Event;
import com.core.sdk.core.UITask;
import com.core.sdk.ui.imageview.CircleImageView;
import com.pelverix.R;
import com.pelverix.adapter.PersonHomePageAdapterNew;
import com.pelverix.base.SupperActivity;
import com.pelverix.im.ChatActivity;
import com.pelverix.im.ConversationCategory;
import com.pelverix.im.ConversationListener;
import com.pelverix.im.IMHelper;
import com.pelverix.im.domain.IMUser;
import com.pelverix.model.AdvSwitch;
import com.pelverix.model.BookInfo;
import com.pelverix.model.CommentHeader;
import com.pelverix.model.CommentItem;
import com.pelverix.model.EmptyComment;
import com.pelverix.model.FriendStatus;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.IdBean;
import com.pelverix.model.PlaceholderModelOne;
import com.pelverix.model.User;
import com.pelverix.model.UserInfo2;
import com.pelverix.model.UserProfile;
import com.pelverix.model.VipInfo;
import com.pelverix.task.AccountLevelTask;
import com.pelverix.task.CheckLoginHighTask;
import com.pelverix.task.LoadShelfBookTask;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.NetworkChecker;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;

import dialog.DialogFactory;

import com.pelverix.model.Book;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import kit.DensityUtil;
import kit.GsonUtil;
import kit.StringUtil;
import kit.ToastUtil;

import roboguice.inject.InjectView;

public class PersonHomePageActivityNew extends SupperActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

    /**
     * 数据--------------------------
     */
    private final static AtomicInteger requestCodeSeed = new AtomicInteger(100);
    /**
     * Serves as the id of the IdBean row that showComments appends for "more comments", which
     * onItemClick recognises by type.
     */
    private final static int commentCardCode = requestCodeSeed.getAndIncrement();//获取递增code

    /**
     * This field and the view fields down to storeDividerBottom are looked up in initHeaderViews,
     * not injected, so they stay null until that call; every show* method must run after it.
     */
    private CircleImageView userIcon;//用户头像
    private ImageView userIconFlag;//用户vip表示
    private TextView userNickName,userDesc;//用户昵称、简介
    private TextView readTimeText,readBookNumText,praiseNumText;//阅读数据
    private LinearLayout commentParentLayout;
    private TextView dividerTop,dividerBottom;//最近阅读的分割线
    private LinearLayout bookTitleLayout;//最近阅读title布局,标题和全部布局
    private TextView bookTitleText;//最近阅读文字
    private LinearLayout bookLookAllLayout;//最近阅读的全部布局
    private View bookListHeader;//最近阅读的头
    private LinearLayout storeLayout;//私人书库布局
    private LinearLayout storeTitleLayout;//私人书库标题
    private LinearLayout storeLookAllLayout;//私人书库全部布局
    private TextView storeDividerBottom;//私人书库尾部分割线
    /**
     * The channels of col_529bff, filled by initColors; adjustStatusBar and the scroll listener
     * read them, which is why onCreate calls initColors before adjustStatusBar.
     */
    private int red,blue,green;//基础颜色

    /**
     * 控件--------------------------
     */
    @InjectView(R.id.act_person_hp_friend_layout)
    LinearLayout friendLayout;
    /**
     * The injected views get their listeners right after super.onCreate in onCreate, so they must
     * already be bound at that point.
     */
    @InjectView(R.id.act_person_hp_friend_private_msg_iv)
    ImageView friendMsgIcon;
    @InjectView(R.id.act_person_hp_friend_status_tv)
    TextView friendStatusText;
    @InjectView(R.id.act_person_hp_friend_status_delete)
    ImageView friendStatusDelete;
    @InjectView(R.id.act_person_occlusion_new)
    View occlusionView;
    @InjectView(R.id.person_hp_rv_new)
    ListView listView;
    @InjectView(R.id.act_person_hp_bar_layout_new)
    RelativeLayout barLayout;
    @InjectView(R.id.act_person_hp_back_new)
    ImageView backButton;
    @InjectView(R.id.act_person_hp_title_new)
    TextView titleView;
    @InjectView(R.id.act_person_hp_experience_new)
    ImageView experienceButton;

    /**
     * new控件------------------
     */
    private PersonHomePageAdapterNew pageAdapter;

    /**
     * 传过来的参数
     */
    private String userId;
    /**
     * Set only in initUserInfo: true when a current user exists and its id equals the userId
     * extra; it picks the titles, the cards that are built and the click targets.
     */
    private boolean isSelf;

    /**
     * 顶部布局---------------------------
     */
    private View headView;
    /**
     * The pre-draw listener measures this layout's height into headHeight.
     */
    private LinearLayout headRootLayout;//全部以线性布局包裹

    /**
     * 我的收藏布局
     */
    private LinearLayout cardCollectLayout;
    /**
     * These four shortcut layouts are created only on the viewer's own page; for other users they
     * stay null, so the identity checks in onClick never match them.
     */
    private LinearLayout cardNoteLayout;
    private LinearLayout cardSeriesLayout;
    private LinearLayout cardExperienceLayout;

    /**
     * Registered in loadHomePage only on another user's page, only on the first load and only when
     * IM is enabled; onDestroy removes it. The contact list is ignored: the callback only re-runs
     * refreshFriendState on the UI thread, because the IM contact status read by getFriendState
     * may have changed.
     */
    ConversationListener<List<IMUser>> imCallback = new ConversationListener<List<IMUser>>() {
        @Override
        public void onSuccess(final List<IMUser> allContacts) {
            //如果无法获取好友状态，则不用执行以下操作
            if(friendState == 0) return ;
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    refreshFriendState();
                }
            });
        }
        @Override
        public void onError(Exception e) {
        }
    };


    /**
     * -1 until the profile arrives. -1 and 0 hide the friend button, 1 together with IM contact
     * status 1 means a pending request, and 2 lets this viewer open another user's private-library
     * books. It is written by the profile load, AccountLevelTask, the add and delete callbacks and
     * friend-state events.
     */
    private int friendState= -1;
    /**
     * Starts as INIT, which getFriendState never returns, so the first refreshFriendState always
     * draws.
     */
    private FriendStatus shownFriendStatus=FriendStatus.INIT;

    /**
     * Stays 0 until the first pre-draw pass measures the header; the scroll listener divides by
     * it.
     */
    protected int headHeight=0;

    /**
     * The "userId" extra is the only input; onCreate reads it back to choose whose page to load.
     */
    public static Intent getStartIntent(Context context, String userId) {
        Intent intent = new Intent(context, PersonHomePageActivityNew.class);
        intent.putExtra("userId",userId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order below matters: userId must be read before initUserInfo compares it, isSelf
        // must be known before initHeaderViews decides which headers to add, the colors must exist
        // before adjustStatusBar uses them, and the adapter and header fields must exist before
        // loadHomePage's callback writes into them.
        friendMsgIcon.setOnClickListener(this);
        friendStatusText.setOnClickListener(this);
        friendStatusDelete.setOnClickListener(this);
        backButton.setOnClickListener(this);
        experienceButton.setOnClickListener(this);
        // If the extra is missing, userId is null; uid.equals(null) is then false and the page is
        // treated as another user's.
        userId = getIntent().getStringExtra("userId");
        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(this);
        initUserInfo();
        initColors();
        adjustStatusBar();
        initHeaderViews();
        loadHomePage(false);
        //埋点
        AdStatHelper.addToDB(buildLogEvent(StatAction.view, PageKey.page_self.name(), null)
                .addPageHistoryMap(getPageHistoryMap()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set when the private library of another user was opened; on return the friend button is
        // re-evaluated, since the relationship may have changed there.
        if(needReload){
            //刷新加好友按钮
            refreshFriendState();
            needReload= false;
        }
    }

    private void initUserInfo(){
        User user = UserManager.getCurrentUser();
        // Keeping uid non-null lets the equals call below run even when no one is logged in.
        String uid = user==null?"":user.getUserID();
        isSelf = uid.equals(userId);
        if(isSelf){
            //隐藏加好友按钮
            friendLayout.setVisibility(View.GONE);
            //显示编辑资料按钮
            experienceButton.setVisibility(View.VISIBLE);
            titleView.setText("个人主页");
            StatUtil.onEvent("Person_Home_PV","我的主页");
        }else{
            titleView.setText("TA的主页");
            experienceButton.setVisibility(View.GONE);
        }
    }

    /**
     * fromRefresh is true only when a friend-state event triggers the reload; it stops imCallback
     * from being registered a second time.
     */
    private void loadHomePage(final boolean fromRefresh){

        // onSuccess receives an untyped result, casts it to UserProfile and hands it to onLoaded,
        // which calls the base onSuccess before updating any views.
        new LoadShelfBookTask(this,userId,isSelf) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                onLoaded((UserProfile) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                // The dialog opens in onPreExecute and closes in onFinally, so it is dismissed
                // whether the load succeeds or fails.
                PersonHomePageActivityNew.this.showProgressDialog("正在加载...");
            }
            protected void onLoaded(UserProfile profile) throws Exception {
                super.onSuccess(profile);
                // A null profile leaves every header exactly as it was.
                if(profile==null) return ;
                UserInfo2 user = profile.getUser();

                //显示用户信息
                showUserInfo(user,profile.isvip());
                //显示阅读数据
                showReadStats(profile);
                //显示最近阅读或关注批评区
                showBookCards(profile.getBooks());
                //显示私人书库
                showStoreCards(profile.getStoreBooks());
                //显示我的评论
                showComments(profile.getComments());
                // Only other users' pages carry a friend button, so the friend state from the
                // profile is applied only here.
                if(!isSelf){
                    //注册加好友监听
                    if(!fromRefresh&&AdvSwitch.im_is_opened()) IMHelper.getInstance().addContactListener(imCallback);
                    //刷新加好友按钮
                    friendState = profile.getFriendStatus();
                    refreshFriendState();
                }

            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                PersonHomePageActivityNew.this.closeProgressDialog();
            }
        }.execute();
    }

    /**
     * Converts friendState plus the IM contact status into a FriendStatus and returns early when
     * it equals what is already shown, which also keeps the view logs below from repeating. DELETE
     * shows the message and delete icons and hides the text; every other visible status shows only
     * the text. WAIT gets grey text; any other visible status logs an add-button view and uses
     * white text. Example: friendState 1 with contact status 1 gives WAIT, so "申请中..." appears in
     * grey and nothing is logged.
     */
    private void refreshFriendState() {
        FriendStatus status = getFriendState(friendState,userId);
        if(shownFriendStatus==status) return ;
        if(status==FriendStatus.NONE){
            friendLayout.setVisibility(View.GONE);
        }else{
            // For OWN this returns an empty string, so the bar becomes visible with empty text.
            String text = getFriendStatusText(status);
            friendLayout.setVisibility(View.VISIBLE);
            friendStatusText.setText(text);
            if(status==FriendStatus.DELETE){
                AdStatHelper.addToDB(buildLogEvent(StatAction.view, "删好友_button", null));
                friendMsgIcon.setVisibility(View.VISIBLE);
                friendStatusDelete.setVisibility(View.VISIBLE);
                friendStatusText.setVisibility(View.GONE);
            }else{
                friendStatusDelete.setVisibility(View.GONE);
                friendStatusText.setVisibility(View.VISIBLE);
                friendMsgIcon.setVisibility(View.GONE);
            }
            if(status==FriendStatus.WAIT){
                friendStatusText.setTextColor(0xFFD9D9D9);
            }else{
                AdStatHelper.addToDB(buildLogEvent(StatAction.view, "加好友_button", null));
                friendStatusText.setTextColor(Color.WHITE);
            }

        }
        shownFriendStatus = status;
    }

    /**
     * 显示用户信息
     * @param uinfo
     * @param isVip 是否为vip用户
     */
    private void showUserInfo(UserInfo2 uinfo,boolean isVip){
        // A null profile keeps the old header; the VIP flag is tinted orange for VIP and grey
        // otherwise, and an empty intro falls back to the app_slogan string.
        if(uinfo==null) return ;

        if(isVip){
            userIconFlag.setColorFilter(0xFFF59739);
        }else{
            userIconFlag.setColorFilter(0xFFD1D1D1);
        }

        String txt = uinfo.getNick();
        userNickName.setText(txt);
        txt = uinfo.getIntro();
        if(StringUtil.isEmpty(txt))txt=getResources().getString(R.string.app_slogan);
        this.userDesc.setText(txt);
        String iconURL = uinfo.getIcon();

        loadUserIcon(iconURL);

    }

    /**
     * An empty URL, or the URL of the server's default avatar, uses the bundled default drawable;
     * any other address is turned into a full address by ApiClient.getMainUrl and loaded.
     */
    private void loadUserIcon(String iconURL){
        if(StringUtil.isEmpty(iconURL)|| iconURL.equals("http://c.bookapp.example/images/UserHeadIcon/defaultNew.png")){
            userIcon.setImageResource(R.drawable.ic_user_default);
        }else{
            ImageLoaderUtil.displayUserImage(ApiClient.getMainUrl(iconURL),userIcon);
        }
    }

    /**
     * 显示阅读数据
     * @param profile
     */
    private void showReadStats(UserProfile profile){
        //阅读时长
        int readTimeSecond = profile.getReadTimes();
        // Integer division truncates to whole hours: 7199 seconds shows as 1, and anything under
        // 3600 shows as 0.
        int readTimeHour = readTimeSecond/3600;
        readTimeText.setText(String.format(Locale.getDefault(),"%d",readTimeHour));
        //阅读书籍数量
        readBookNumText.setText(String.format(Locale.getDefault(),"%d",profile.getReadBooks()));
        //获得赞
        praiseNumText.setText(String.format(Locale.getDefault(),"%d",profile.getPraises()));

    }

    /**
     * 显示最近阅读或关注批评区
     * @param bks
     */
    private void showBookCards(List<Book> bks){
        // A null or empty list hides the whole section, dividers included. With more than three
        // books the "all" entry appears. Up to three slots are bound, and each one logs an item
        // view after a single card view. Example: five books give the "all" entry, slots 0 to 2
        // bound and three item logs. The single-book branch does the same work as the loop does
        // for index 0.
        if(bks==null||bks.size()==0) {
            commentParentLayout.setVisibility(View.GONE);
            bookLookAllLayout.setVisibility(View.GONE);
            bookTitleLayout.setVisibility(View.GONE);
            dividerTop.setVisibility(View.GONE);
            dividerBottom.setVisibility(View.GONE);
            return;
        }
        if(bks.size()>3){
            //显示全部布局
            bookLookAllLayout.setVisibility(View.VISIBLE);
        }else bookLookAllLayout.setVisibility(View.GONE);

        commentParentLayout.setVisibility(View.VISIBLE);
        bookTitleLayout.setVisibility(View.VISIBLE);
        dividerTop.setVisibility(View.VISIBLE);
        dividerBottom.setVisibility(View.VISIBLE);
        // The same title string is rebuilt in the click handlers and in onClick, so the logged
        // target names match across view and click events.
        String title = isSelf?"关注的书评区":"最近阅读";
        AdStatHelper.addToDB(buildLogEvent(StatAction.view,title+"_card", null));
        bookTitleText.setText(title);
        if(bks.size()==1){
            Book book = bks.get(0);
            AdStatHelper.addToDB(buildLogEvent(StatAction.view,title+"_item", book.buildParamsMap()));
            //设置到第一项
            bindBookItem(0,book, commentParentLayout);

        }else{
            //展示3本
            for (int i = 0; i < bks.size()&&i<=2; i++) {
                Book book = bks.get(i);
                AdStatHelper.addToDB(buildLogEvent(StatAction.view,title+"_item", book.buildParamsMap()));
                bindBookItem(i,book, commentParentLayout);
            }
        }
    }

    /**
     * 显示私人书库
     * @param bks
     */
    private void showStoreCards(List<Book> bks){
        // Same rules as showBookCards: hidden when null or empty, the "all" entry only above three
        // books, at most three slots bound, and a card view logged before the item views.
        if(bks==null||bks.size()==0) {
            storeTitleLayout.setVisibility(View.GONE);
            storeLayout.setVisibility(View.GONE);
            storeLookAllLayout.setVisibility(View.GONE);
            storeDividerBottom.setVisibility(View.GONE);
            return;
        }
        if(bks.size()>3){
            //显示全部布局
            storeLookAllLayout.setVisibility(View.VISIBLE);
        }else storeLookAllLayout.setVisibility(View.GONE);
        storeTitleLayout.setVisibility(View.VISIBLE);
        storeLayout.setVisibility(View.VISIBLE);
        storeDividerBottom.setVisibility(View.VISIBLE);

        String title = isSelf?"我的私人书库":"Ta的私人书库";
        AdStatHelper.addToDB(buildLogEvent(StatAction.view,title+"_card", null));
        // Assumes the title layout's second child is the title TextView; a change to
        // head_ph_book_list must keep that position.
        TextView storeTitleTv = (TextView) storeTitleLayout.getChildAt(1);
        storeTitleTv.setText(title);

        if(bks.size()==1){
            Book book = bks.get(0);
            AdStatHelper.addToDB(buildLogEvent(StatAction.view,title+"_item", book.buildParamsMap()));
            //设置到第一项
            bindBookItem(0,book, storeLayout);

        }else{
            //展示3本
            for (int i = 0; i < bks.size()&&i<=2; i++) {
                Book book = bks.get(i);
                AdStatHelper.addToDB(buildLogEvent(StatAction.view,title+"_item", book.buildParamsMap()));
                bindBookItem(i,book, storeLayout);
            }
        }
    }

    /**
     * Expects child i of the group to be a RelativeLayout with the cover ImageView at index 0 and
     * the title TextView at index 1; store items also need a TextView at index 2. Binding makes
     * the slot visible and replaces its click listeners. getTitle().trim() requires a non-null
     * title.
     */
    private void bindBookItem(int i, final Book book, final ViewGroup group){
        if(group==null) return ;
        RelativeLayout itemView = (RelativeLayout) group.getChildAt(i);
        itemView.setVisibility(View.VISIBLE);
        ImageView cover = (ImageView) itemView.getChildAt(0);
        TextView text = (TextView) itemView.getChildAt(1);

        // The private-message button on store items shows only on the viewer's own page. Its click
        // logs, then stops when NetworkChecker.warnIfOffline returns true, and otherwise opens the
        // friend list for that book.
        if(group==storeLayout){
            //私人书库的私信按钮，仅自己的主页显示
            TextView msgClickTv = (TextView) itemView.getChildAt(2);
            msgClickTv.setVisibility(isSelf?View.VISIBLE:View.GONE);
            msgClickTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdStatHelper.addToDB(buildLogEvent(StatAction.click, "私信给书友_button", book.buildParamsMap()));
                    if(NetworkChecker.warnIfOffline(PersonHomePageActivityNew.this)) return ;
                    startActivity(BookFriendListActivity.createIntent(PersonHomePageActivityNew.this,book));
                }
            });
        }

        String title = book.getTitle().trim();
        text.setText(title);
        loadBookCover(book.getImg(),cover);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group decides the section. Own followed books open the book's community page
                // as a token-checked web URL built from the book id. Another user's recent books
                // open book details tagged with stat event "022". Own library books always open
                // details. Another user's library books open only when friendState is 2; otherwise
                // a toast asks to add the friend and nothing starts.
                if(group== commentParentLayout){
                    String title = isSelf?"关注的书评区":"最近阅读";
                    AdStatHelper.addToDB(buildLogEvent(StatAction.click, title+"_item", book.buildParamsMap()));
                    Intent it = null;
                    if(isSelf){
                        BookInfo bookInfo = new BookInfo();
                        bookInfo.setBookId(book.getId());
                        bookInfo.setBookTitle(book.getTitle());
                        bookInfo.setBookCoverURL(book.getImg());
                        bookInfo.setCartoon(book.isCartoonBook());
                        //跳转到该书的书评区网页
                        String url = UrlConfig.makeCheckTokenUrl("http://m.bookapp.example/client/community/home/", bookInfo.getBookId());
                        it=WebViewActivity.createIntent(PersonHomePageActivityNew.this,
                                bookInfo.getBookTitle(),
                                url, false);
                    }else{
                        it= BookDetailsActivity.buildBookIntent(PersonHomePageActivityNew.this,book.getId(),book.getTitle(),PersonHomePageActivityNew.this.getClass().getSimpleName());
                        SupperActivity.putSfToIntent(StatEvent.create("022"),it);
                    }
                    startActivity(it);
                }else {
                    String title = isSelf?"我的私人书库":"Ta的私人书库";
                    AdStatHelper.addToDB(buildLogEvent(StatAction.click, title+"_item", book.buildParamsMap()));
                    Intent it = null;
                    if(isSelf){
                        it = BookDetailsActivity.buildBookIntent(PersonHomePageActivityNew.this,book.getId(),book.getTitle(),PersonHomePageActivityNew.class.getSimpleName());
                    }else{
                        if(friendState==2){
                            it = BookDetailsActivity.buildBookIntent(PersonHomePageActivityNew.this,book.getId(),book.getTitle(),PersonHomePageActivityNew.class.getSimpleName());
                        }else{
                            ToastUtil.show(PersonHomePageActivityNew.this,"需添加好友以获得用户授权!");
                            return ;
                        }
                    }

                    startActivity(it);
                }
            }
        });
    }

    /**
     * 加载封面
     * @param imgUrl
     * @param iv
     */
    private void loadBookCover(String imgUrl,ImageView iv){
        // Empty URLs use the default cover. Otherwise the CDN address serves as both cache key and
        // source, and any exception while resolving or loading falls back to the same default.
        if(StringUtil.isEmpty(imgUrl)){
            iv.setImageResource(R.drawable.ic_book_default);
        }else{
            try{
                imgUrl = ApiClient.getCdnUrl(imgUrl);
                ImageLoaderUtil.displayDefaultImage(imgUrl,imgUrl,iv,R.drawable.ic_book_default);
            }catch(Exception e){
                iv.setImageResource(R.drawable.ic_book_default);
            }
        }
    }

    /**
     * 显示评论
     * @param comments
     */
    private void showComments(List<CommentItem> comments){
        // Rebuilds the adapter from scratch: a header row, then either an EmptyComment row or up
        // to three comments, then an IdBean "more" row when there are more than three. Example:
        // five comments give header + 3 + IdBean = 5 rows; exactly three give 4 rows and no "more"
        // row.
        String title = isSelf?"我的评论":"TA的评论";
        pageAdapter.clearItems();
        pageAdapter.addItem(new CommentHeader(title),null);
        if(comments==null||comments.size()==0){
            pageAdapter.addItem(new EmptyComment(),null);
        }else{
            for (int i = 0; i < comments.size()&&i<=2; i++)
                pageAdapter.addItem(comments.get(i),null);
            if(comments.size()>3) pageAdapter.addItem(new IdBean(commentCardCode),null);
        }
        pageAdapter.notifyDataSetChanged();
    }


    /**
     * Headers are added in a fixed order: the profile head, the own-page card (only when isSelf),
     * then the books and store header. Adapter row positions therefore start after 3 headers on
     * the viewer's own page and after 2 otherwise. All headers are added before setAdapter, which
     * older ListView versions require.
     */
    private void initHeaderViews(){
        headView = LayoutInflater.from(this).inflate(R.layout.head_ph_new_list,
                null);
        headRootLayout= (LinearLayout) headView.findViewById(R.id.head_ph_new_root_layout);
        userIcon= (CircleImageView) headView.findViewById(R.id.head_ph_new_user_icon);
        userIconFlag= (ImageView) headView.findViewById(R.id.head_ph_new_user_icon_flag_iv);
        userNickName= (TextView) headView.findViewById(R.id.head_ph_new_user_nick_name);
        userDesc= (TextView) headView.findViewById(R.id.head_ph_new_user_desc);
        readTimeText= (TextView) headView.findViewById(R.id.head_ph_new_read_time);
        readBookNumText= (TextView) headView.findViewById(R.id.head_ph_new_read_book_num);
        praiseNumText= (TextView) headView.findViewById(R.id.head_ph_new_praise_num);
        listView.addHeaderView(headView);
        // Registered on headRootLayout's observer and removed from the same observer in onDestroy.
        headRootLayout.getViewTreeObserver().addOnPreDrawListener(preDrawListener);

        //返回自己的主页，就会有个人资料那块卡片
        if(isSelf){
            View cardView = LayoutInflater.from(this).inflate(R.layout.head_ph_card_list,
                    null);
            cardCollectLayout= (LinearLayout) cardView.findViewById(R.id.head_ph_card_user_collect);
            cardCollectLayout.setOnClickListener(this);
            cardNoteLayout= (LinearLayout) cardView.findViewById(R.id.head_ph_card_user_note);
            cardNoteLayout.setOnClickListener(this);
            cardSeriesLayout= (LinearLayout) cardView.findViewById(R.id.head_ph_card_user_series);
            cardSeriesLayout.setOnClickListener(this);
            cardExperienceLayout= (LinearLayout) cardView.findViewById(R.id.head_ph_card_user_experiences);
            cardExperienceLayout.setOnClickListener(this);
            listView.addHeaderView(cardView);
        }

        //书架
        bookListHeader = LayoutInflater.from(this).inflate(R.layout.head_ph_book_list, null);
        dividerTop= (TextView) bookListHeader.findViewById(R.id.head_ph_bk_divider_view);
        dividerBottom= (TextView) bookListHeader.findViewById(R.id.head_ph_bk_divider_bottom_view);
        bookTitleText= (TextView) bookListHeader.findViewById(R.id.head_ph_bk_title_tv);
        bookTitleLayout= (LinearLayout) bookListHeader.findViewById(R.id.head_ph_bk_title_layout);
        commentParentLayout= (LinearLayout) bookListHeader.findViewById(R.id.head_ph_bk_comment_parent_layout);
        bookLookAllLayout= (LinearLayout) bookListHeader.findViewById(R.id.head_ph_bk_look_all_layout);
        bookLookAllLayout.setOnClickListener(this);
        storeLayout= (LinearLayout) bookListHeader.findViewById(R.id.head_ph_bk_store_layout);
        storeTitleLayout= (LinearLayout) bookListHeader.findViewById(R.id.head_ph_bk_store_title_layout);
        storeLookAllLayout= (LinearLayout) bookListHeader.findViewById(R.id.head_ph_bk_store_look_all_layout);
        storeDividerBottom= (TextView) bookListHeader.findViewById(R.id.head_ph_bk_store_divider_bottom_view);
        storeLookAllLayout.setOnClickListener(this);
        listView.addHeaderView(bookListHeader);

        pageAdapter = new PersonHomePageAdapterNew(this);
        listView.setAdapter(pageAdapter);
    }

    /**
     * Views are matched by identity. Editing the profile uses request code 101 so that
     * onActivityResult can refresh the header; the other login-checked targets pass -1, which
     * startWithLoginCheck treats as a plain start.
     */
    @Override
    public void onClick(View v) {
        if(v==backButton) finish();
        else if(v==experienceButton) {
            startWithLoginCheck(UserEditPersonalDataActivity.createIntent(PersonHomePageActivityNew.this),
                    101);
                StatUtil.onEvent(this,"Person_Edit");
        } else if(v== cardCollectLayout){
            AdStatHelper.addToDB(buildLogEvent(StatAction.click, "四小图入口_button", "收藏"));
            Intent intent= NewBookListActivity.createBookCollectedIntent(PersonHomePageActivityNew.this,0,"我的收藏");
            putSfToIntent(StatEvent.create("023"),intent);
            startWithLoginCheck(intent,-1);
            StatUtil.onEvent(this,"Person_Collect");
        }else if(v== cardNoteLayout){
            AdStatHelper.addToDB(buildLogEvent(StatAction.click, "四小图入口_button", "笔记"));
            startWithLoginCheck(UserNotesListActivity.createIntent(PersonHomePageActivityNew.this),-1);
            StatUtil.onEvent(this,"Person_Note");
        }else if(v== cardSeriesLayout){
            AdStatHelper.addToDB(buildLogEvent(StatAction.click, "四小图入口_button", "书单"));
            startWithLoginCheck(UserOwnBookListActivity.createIntent(PersonHomePageActivityNew.this),-1);
            StatUtil.onEvent(this,"Person_Booklist");
        }else if(v== cardExperienceLayout){
            AdStatHelper.addToDB(buildLogEvent(StatAction.click, "四小图入口_button", "阅历"));
            startWithLoginCheck(UserExperienceActivityNew.createIntent(PersonHomePageActivityNew.this), -1);
            StatUtil.onEvent(this,"Person_Exp");
        }else if(v== bookLookAllLayout){
            String title = isSelf?"关注的书评区":"最近阅读";
            AdStatHelper.addToDB(buildLogEvent(StatAction.click, title+"_全部_button", null));
            Intent it = null;
            if (isSelf) {
                it = FollowMoreActivity.createIntent(this);
                StatUtil.onEvent("Person_Card_More","我的书评区");
            } else {
                it = OtherUserBookShelfActivity.createIntent(this, userId);
                StatUtil.onEvent("Person_Card_More","最近阅读");
            }
            startActivity(it);
        }else if(v== storeLookAllLayout){
            String title = isSelf?"我的私人书库":"Ta的私人书库";
            AdStatHelper.addToDB(buildLogEvent(StatAction.click, title+"_全部_button", null));
            Intent it = PrivateLibraryActivity.createIntent(PersonHomePageActivityNew.this,userId,friendState);
            startActivity(it);
            // Only another user's library can change the friend relationship, so only that case
            // asks onResume to recheck the button.
            needReload=!isSelf;

        }else if(v== friendMsgIcon){
            startActivity(ChatActivity.newChatIntent(this,userId));

        }else if(v== friendStatusText||v==friendStatusDelete){
            handleFriendButton();
        }
    }

    /**
     * Guests, either without a current user or with a temporary account, only re-fetch the
     * relationship through AccountLevelTask and redraw the button; a null result changes nothing.
     * Logged-in users go on to handleAddFriend.
     */
    private void  handleFriendButton(){
        User user = UserManager.getCurrentUser();
        if(user==null||user.isTempUser()){//如果是游客用户，则需要自己判断好友关系
            new AccountLevelTask(this,userId) {
                @Override
                protected void onSuccess(Object o) throws Exception {
                    onLoaded((Integer) o);
                }
                protected void onLoaded(Integer o) throws Exception {
                    super.onSuccess(o);
                    if(o==null) return ;
                    friendState = o.intValue();
                    refreshFriendState();
                }
            }.execute();
        }else{
            handleAddFriend();
        }
    }

    /**
     * NONE does nothing and WAIT only shows a toast. ADD sends a request with an empty message; on
     * success friendState becomes 1, which getFriendState shows as WAIT while the IM contact
     * status is 1. Any other status, DELETE or OWN, opens the delete confirmation. Both IM
     * callbacks go through postRunOnUi before touching views.
     */
    private void handleAddFriend() {
        final FriendStatus status = getFriendState(friendState,userId);
        if(status==FriendStatus.NONE) return ;
        if(status==FriendStatus.WAIT){
            ToastUtil.show(this,"等待审核!");
            return ;
        }
        if(status==FriendStatus.ADD){
            AdStatHelper.addToDB(buildLogEvent(StatAction.click, "加好友_button", null));
            IMHelper.getInstance().addContact2(userId, "", new ConversationCategory() {
                @Override
                public void onSuccess() {
                    postRunOnUi(new UITask() {
                        @Override
                        public void run() {
                            ToastUtil.show(PersonHomePageActivityNew.this,"请在【消息中心】查看好友申请结果");
                            friendState= 1;
                            refreshFriendState();
                        }
                    });
                }
                @Override
                public void onError(Exception e) {
                    postRunOnUi(new UITask() {
                        @Override
                        public void run() {
                            ToastUtil.show(PersonHomePageActivityNew.this,"添加好友失败，请稍后再试!");
                        }
                    });
                }
            });
        }else{
            AdStatHelper.addToDB(buildLogEvent(StatAction.click, "删好友_button", null));
            showDeleteFriendDialog(this);
        }
    }

    /**
     * The context is cast to Activity, so callers must pass an Activity. The dialog is shown
     * before its window content is replaced with repView, and the title and buttons are then
     * looked up on repView. "是" dismisses the dialog and asks IM to delete the contact; on success
     * friendState becomes 1 and the button is redrawn from the new contact status.
     */
    private void showDeleteFriendDialog(Context context)
    {

        final AlertDialog dialog = DialogFactory.create(context);
        View repView = LayoutInflater.from(context).inflate(R.layout.dialog_share_book_to_friend, null);
        dialog.setView(((Activity) context).getLayoutInflater().inflate(R.layout.dialog_share_book_to_friend, null));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.getWindow().setContentView(repView);
        // Without format arguments, String.format returns the text unchanged.
        String title=String.format(Locale.getDefault(),"是否删除好友？");
        ((TextView) repView.findViewById(R.id.dialog_share_book_friend_title_tv)).setText(title);
        TextView cancelTv= (TextView) repView.findViewById(R.id.dialog_share_book_friend_cancel);
        cancelTv.setText("否");
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView okTv = (TextView) repView.findViewById(R.id.dialog_share_book_friend_ok);
        okTv.setText("是");
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                IMHelper.getInstance().deleteContact2(userId, new ConversationCategory() {
                    @Override
                    public void onSuccess() {
                        postRunOnUi(new UITask() {
                            @Override
                            public void run() {
                                ToastUtil.show(PersonHomePageActivityNew.this,"删除好友成功!");
                                friendState= 1;
                                refreshFriendState();
                            }
                        });
                    }
                    @Override
                    public void onError(Exception e) {
                        postRunOnUi(new UITask() {
                            @Override
                            public void run() {
                                ToastUtil.show(PersonHomePageActivityNew.this,"删除好友失败，请稍后再试!");
                            }
                        });
                    }
                });
            }
        });

    }

    /**
     * Runs CheckLoginHighTask; on success the header is first redrawn from the locally stored user
     * and the intent is then started, as a plain start for requestCode -1 or for a result
     * otherwise.
     */
    private void startWithLoginCheck(final Intent intent,final int requestCode){
        new CheckLoginHighTask(this) {
            @Override
            protected void onSuccess(Void o) throws Exception {
                onLoaded(o);
            }
            protected void onLoaded(Void o) throws Exception {
                super.onSuccess(o);
                refreshSelfUser();
                if(requestCode==-1){
                    PersonHomePageActivityNew.this.startActivity(intent);
                }else{
                    PersonHomePageActivityNew.this.startActivityForResult(intent,requestCode);
                }
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include the header views, so the header count is subtracted; a negative
        // result means a header was tapped and is ignored.
        if(pageAdapter==null) return ;
        int pos = position-listView.getHeaderViewsCount();
        if(pos<0) return ;//主页列表的下标包含headerView，要去掉
        Object o = pageAdapter.getItemWrapper(pos).getData();
        if(o==null) return ;
        // Placeholder, header and empty rows are not clickable. The IdBean row opens the full
        // comment list. Any other row is cast to CommentItem, so a new row type added to the
        // adapter must be handled above this cast.
        if(o instanceof PlaceholderModelOne) return ;
        if(o instanceof CommentHeader) return ;
        if(o instanceof EmptyComment) return ;
        if(o instanceof IdBean){
            //点击查看更多评论
            if(isSelf){
                StatUtil.onEvent("Person_Card_More","我的评论");
            }else{
                StatUtil.onEvent("Person_Card_More","Ta的评论");
            }
            startActivity(PersonHomePageCommentListActivity.createIntent(PersonHomePageActivityNew.this,userId));
            return ;
        }
        CommentItem item = (CommentItem) o;
        openComment(item);
    }

    /**
     * Types 0 and 1 open the post as a token-checked web page, types 2 and 3 open the discussion
     * detail, and any other type opens a chapter discussion with its chapter name. Each target
     * receives this class name as its source.
     */
    private void openComment(CommentItem item){
        if(item==null) return;
        int commentType = item.getCommentType();
        String commentId= item.getId();
        Intent it =null;
        String className=PersonHomePageActivityNew.class.getName();
        switch (commentType)
        {
            case 0:
            case 1:
                String url = UrlConfig.makeCheckTokenUrl("http://m.bookapp.example/client/community/detail/postId/", commentId);
                it= WebViewActivity.createIntent(PersonHomePageActivityNew.this,
                        item.getName(), url, false);
                break;
            case 2:
            case 3:
                it = DiscussDetailActivity.createIntent(this,commentId,className);
                break;
            default:
                it = DiscussDetailActivity.createChapterIntent(this, commentId,item.getChapterName(), className);
                break;
        }

        startActivity(it);
    }

    @Override
    protected void onDestroy() {
        // The contact listener is removed even when it was never added. headRootLayout is non-null
        // here because initHeaderViews runs in onCreate.
        super.onDestroy();
        IMHelper.getInstance().removeContactListener(imCallback);
        headRootLayout.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        if(pageAdapter!=null) pageAdapter.destroy();
    }

    @Override
    protected int getContentView() {
        return R.layout.act_person_hp_new;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }
    /**
     * 调整状态栏颜色
     */
    private void adjustStatusBar(){
        // The activity is full screen, so when the status bar can be tinted it gets the opaque
        // base color and the root view is padded down by the status-bar height to keep content out
        // from under it.
        if(StatUtil.canTintStatusBar()){
            int sh = getStatusBarHeight();
            getWindow().setStatusBarColor(Color.argb(255,red,green,blue));
            getGlobalView().setPadding(0, sh, 0, 0);
        }
    }

    /**
     * The occlusion view behind the bar gets the same base color; the pre-draw listener keeps it
     * as tall as the header.
     */
    private void initColors(){
        int bs = getResources().getColor(R.color.col_529bff);
        red=Color.red(bs);
        blue=Color.blue(bs);
        green=Color.green(bs);
        occlusionView.setBackgroundColor(bs);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. Request 101 comes from the profile editor and, on
        // the viewer's own page, reloads the profile and redraws only the user info, with isOpened
        // overridden to false unlike the task in loadHomePage.
        if(resultCode!=RESULT_OK) return ;
        switch (requestCode)
        {
            case 101:
                if(isSelf) new LoadShelfBookTask(this,userId,isSelf) {
                    @Override
                    protected void onSuccess(Object o) throws Exception {
                        onLoaded((UserProfile) o);
                    }
                    protected void onLoaded(UserProfile profile) throws Exception {
                        super.onSuccess(profile);
                        if(profile==null) return ;
                        UserInfo2 user = profile.getUser();
                        if(user==null) return ;

                        //显示用户信息
                        showUserInfo(user,profile.isvip());
                    }
                    @Override
                    protected boolean isOpened() {
                        return false;
                    }
                }.execute();
                break;

        }
    }

    /**
     * Rebuilds the header from the locally stored user without a network call; VIP here means
     * getVipFreeTime() is above zero, and no VIP info means non-VIP.
     */
    private void refreshSelfUser(){
        User user = UserManager.getCurrentUser();
        if(user==null) return ;
        UserInfo2 uinfo  = new UserInfo2();
        uinfo.setNick(user.getNickName());
        uinfo.setId(user.getUserID());
        uinfo.setIntro(user.getUserIntro());
        uinfo.setIcon(user.getUserIconURL());
        VipInfo vipInfo = UserManager.getVipInfo();
        boolean isVip = false;
        if(vipInfo!=null){
            isVip = vipInfo.getVipFreeTime()>0;
        }
        this.showUserInfo(uinfo,isVip);
    }

    /**
     * 头部滚动监听
     */
    AbsListView.OnScrollListener scrollListener= new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Once the first header has scrolled out, the bar is fully opaque and the title shows.
            // Until then alpha follows the scrolled fraction of headHeight: with headHeight 600
            // and the top child at -150, tp is 0.25 and alpha is (int)(255*0.25) = 63.
            if(listView.getFirstVisiblePosition()>0){//进入详情列表头部就显示标题并设置不透明背景色
                int resultColor = Color.argb(255, red,green,blue);
                barLayout.setBackgroundColor(resultColor);
                titleView.setVisibility(View.VISIBLE);
            }else{
                titleView.setVisibility(View.GONE);
                View topChildView = listView.getChildAt(0);
                if(topChildView==null) return;
                float h= Math.abs(topChildView.getTop());
                float tp=h/(headHeight*1f);//已滚动比例
                int si=(int)(255*tp);
                int resultColor = Color.argb(si, red,green,blue);
                barLayout.setBackgroundColor(resultColor);
            }
        }
    };
    /**
     * 树监听
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener=new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // The colored occlusion view is kept as tall as the header; its params are set only
            // when the height changed, as each set asks for another layout. Returning true lets
            // the frame draw.
            headHeight = headRootLayout.getHeight();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) occlusionView.getLayoutParams();
            if (params.height != headHeight) {
                params.height=headHeight;
                occlusionView.setLayoutParams(params);
            }
            return true;
        }
    };


    private boolean needReload =false;

    /**
     * 获取好友状态
     * @param srcState 链接状态
     * @param uid 指定用户id
     * @return
     */
    public static FriendStatus getFriendState(int srcState, String uid){
        // States -1 and 0 return NONE without asking IM. Otherwise state 1 with contact status 1
        // is WAIT; contact status 0 is ADD, -1 is OWN and any other value is DELETE. Example:
        // state 2 with contact status 1 gives DELETE.
        FriendStatus status = FriendStatus.NONE;
        if(srcState==-1||srcState==0) return status;

        int contactState=IMHelper.getInstance().getContactStatus(uid);
        if(srcState==1&&contactState==1) status = FriendStatus.WAIT;//申请中
        else{
            if(contactState==0) status = FriendStatus.ADD;//加好友
            else if(contactState==-1) status = FriendStatus.OWN;//是自己
            else status = FriendStatus.DELETE;//删好友
        }
        return status;
    }

    /**
     * 获取好友状态文字
     * @param status
     * @return
     */
    public static String getFriendStatusText(FriendStatus status){
        // Statuses without a case, such as NONE, OWN and INIT, get an empty string.
        String text = "";
        switch (status){
            case ADD:
                text = "+ 好友";
                break;
            case DELETE:
                text = "删除好友";
                break;
            case WAIT:
                text = "申请中...";
                break;
        }
        return text;
    }

    /**
     * WAIT gets a fixed grey; every other status uses the global theme color.
     */
    public static int getFriendStatusColor(FriendStatus status){
        if(status== FriendStatus.WAIT){
            return 0xFF9D9D9D;
        }else{
            return GlobalConfig.GLOBAL_COLOR;
        }
    }

    /**
     * 创建加好友按钮背景
     * @param status
     * @return 返回背景
     */
    public static GradientDrawable createAddButtonBackground(FriendStatus status,Context context){
        // Only ADD gets a drawable: a white fill, a 1dp border in the global color and 4dp
        // corners. Every other status returns null, so callers must handle null.
        if(status==FriendStatus.ADD){
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.WHITE);
            drawable.setStroke(DensityUtil.dip2px(context,1),GlobalConfig.GLOBAL_COLOR);
            drawable.setCornerRadius(DensityUtil.dip2px(context,4));
            return drawable;
        }

        return null;
    }

    @Override
    public void executeEvent(Event e)
    {
        // A friend-state event must carry an Integer, which is unboxed inside the UI task. The new
        // state is applied to the button first, and then the whole page is reloaded with
        // fromRefresh true so that imCallback is not registered again.
        super.executeEvent(e);
        if (e == null)
            return;
        if (e.getWhat() == DeviceInfo.EVENT_FRIEND_STATE_CHANGED)
        {
            postRunOnUi(new UITask(PersonHomePageActivityNew.this, e.getData())
            {
                @Override
                public void run()
                {
                    friendState = (Integer) getData();
                    refreshFriendState();
                    loadHomePage(true);
                }
            });
        }
    }

    /**
     * Every record carries the action name, target, parent page, this page's key, the viewed
     * userId and whether it is the viewer's own page. Non-null actionParams are stored as Gson
     * JSON, so a string such as "收藏" is saved as a quoted JSON string and a parameter map as a
     * JSON object.
     */
    private StatRecord buildLogEvent(StatAction sa,String target,Object actionParams){
        StatRecord sr= StatRecord.getNewInstance();
        sr.setAction(sa.name());
        sr.setTarget(target);
        sr.setParentPage(getParentPage());
        sr.setPage(PageKey.ge_ren_zhu_ye.name());
        if(actionParams!=null){
            sr.setActionParams(GsonUtil.getGson().toJson(actionParams));
        }
        sr.addParamForPage("userId",userId);
        sr.addParamForPage("type",isSelf?"我的主页":"TA的主页");
        return sr;
    }

}
