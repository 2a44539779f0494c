/*
 * Shows one author's page as a ListView: a header with avatar, name, intro, book count and
 * animated waves, then the author's books, fetched page by page with ItemFetchTask. onCreate reads
 * the author name from the intent, logs a page view, builds the header, footer and theme color,
 * and requests page 1. The scroll listener fades the top bar in as the header scrolls away, logs a
 * view once per newly visible book, and asks for the next page when scrolling stops on the last
 * row. The fields page, isEnd, loading and masterBookId are shared by the scroll listener and the
 * fetch callbacks.
 */
package com.pelverix.activity;

import com.pelverix.model.Book;

import analytics.AdStatHelper;

import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;

import app.ui.holder.BookListViewHolder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import com.core.sdk.ui.imageview.CircleImageView;
import com.pelverix.R;
import com.pelverix.adapter.NewBookListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.AuthorBooks;
import com.pelverix.model.AuthorInfo;
import com.pelverix.model.GlobalConfig;
import com.pelverix.task.ItemFetchTask;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.StatUtil;
import com.pelverix.widget.ExpandableSpanTextView;
import com.pelverix.widget.wave.WaveSpec;
import com.pelverix.widget.wave.WaveView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kit.DensityUtil;
import kit.GsonUtil;
import kit.StringUtil;

import roboguice.inject.InjectView;

/**
 * 作者主页
 */
public class AuthorHomePageActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @InjectView(R.id.author_home_page_list)
    ListView listView;

    @InjectView(R.id.author_home_page_bar_layout)
    RelativeLayout barLayout;

    @InjectView(R.id.author_home_page_back_iv)
    ImageView backImageView;

    @InjectView(R.id.author_home_page_title_tv)
    TextView titleTextView;

    private NewBookListAdapter adapter;

    private String authorName;

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    //头部控件
    private CircleImageView avatarView;
    private TextView nameTextView;
    private ExpandableSpanTextView descTextView;
    private WaveView waveView;
    private TextView booksNumTextView;
    private LinearLayout rootLayout;

    //当前页码
    private int page = 1;

    //主打书籍Id
    private String masterBookId;

    //是否结束
    private boolean isEnd;

    //是否在加载中
    private boolean loading;

    /**
     * RGB parts of the global theme color, set by initThemeColors; onScroll joins them with a
     * changing alpha for the bar background.
     */
    private int redValue,blueValue,greenValue;

    public static Intent buildIntent(Context context,String authorName){
        Intent intent = new Intent(context,AuthorHomePageActivity.class);
        // The extra key must match the one onCreate reads back.
        intent.putExtra("authorName",authorName);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_author_home_page;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.authorName = getIntent().getStringExtra("authorName");

        AdStatHelper.addToDB(createPageEvent(StatAction.view,PageKey.page_self.name(),null).addPageHistoryMap(getPageHistoryMap()));
        StatUtil.onEvent("Search_Author_PV",authorName);

        // On devices that support it, the status bar is made transparent and the bar is pushed
        // down by the status bar height, so the full-screen title bar doesn't sit under it.
        if(StatUtil.supportsStatusBarColor()) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
            int statusHeight = DensityUtil.getStatusBarHeight(this);
            RelativeLayout.LayoutParams barLayoutParams = (RelativeLayout.LayoutParams) barLayout.getLayoutParams();
            barLayoutParams.topMargin =statusHeight;
            barLayout.setLayoutParams(barLayoutParams);
        }

        backImageView.setOnClickListener(this);

        listView.setOnItemClickListener(this);

        // initHeaderView assigns waveView, so it must run before the wave setup below; header and
        // footer are both added before setAdapter.
        initHeaderView();
        initFooterView();
        initThemeColors();

        waveView.setOrientation(WaveView.WaveOrientation.UP);

        adapter = new NewBookListAdapter(this);
        listView.setAdapter(adapter);
        int firstStart = Color.parseColor("#ffffff");
        // Three full-width wave layers: an opaque white one, then two translucent whites.
        WaveSpec firstSpec = new WaveSpec(SupperApplication.getScreenWidth(), DensityUtil.dip2px(this,26.0F),15,10,firstStart);

        WaveSpec secondSpec = new WaveSpec(SupperApplication.getScreenWidth(),DensityUtil.dip2px(this,13.0F),13,30,Color.parseColor("#30ffffff"));

        WaveSpec thirdSpec = new WaveSpec(SupperApplication.getScreenWidth(),DensityUtil.dip2px(this,26.0F),10,50,Color.parseColor("#50ffffff"));
        waveView.addWave(firstSpec);
        waveView.addWave(secondSpec);
        waveView.addWave(thirdSpec);

        // The first request shows a blocking progress dialog; later pages show the footer spinner
        // instead.
        loadBooks(page,true);

        listView.setOnScrollListener(scrollListener);
    }

    /**
     * Set by preDrawListener once the header is laid out, and zero until then.
     */
    protected int headerHeight = 0;

    /**
     * 滑动时改变标题栏颜色，滚动到底部时加载下一页
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            //滚动到最后一行
            if (lastVisibleItem == adapter.getCount() && scrollState == SCROLL_STATE_IDLE) {
                if(isEnd){
                    return;
                }
                loadBooks(page+1,false);
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // One past the last visible list position; these positions still count the header.
            scrollEnd = visibleItemCount + firstVisibleItem;
            reportVisibleBooks(firstVisibleItem,scrollEnd-1);
            lastVisibleItem = visibleItemCount + firstVisibleItem -2;

            // Once the header row has scrolled off, the bar is fully opaque and the author name
            // shows as the title.
            if(listView.getFirstVisiblePosition()>0 ){//itemview被回收才会是大于0

                int color = Color.argb(255,redValue,greenValue,blueValue);
                barLayout.setBackgroundColor(color);
                titleTextView.setVisibility(View.VISIBLE);
            }else{
                titleTextView.setVisibility(View.GONE);

                View itemView = listView.getChildAt(0);
                if(itemView==null){
                    return;
                }
                // Alpha is the share of the header scrolled away. For example, headerHeight 600
                // and top -300 give alpha 0.5 and changeAlpha 127.
                int scrollY=Math.abs(itemView.getTop());
                float alpha = scrollY*1.0f / (headerHeight*1.0f);
                int changeAlpha ;
                //最大为255
                    changeAlpha = (int)(255 * alpha);

                //颜色的透明度改变
                int color = Color.argb(changeAlpha,redValue,greenValue,blueValue);
                barLayout.setBackgroundColor(color);
                // The status bar follows the bar color only while the header is visible; the
                // opaque branch leaves it at its last value.
                if(StatUtil.supportsStatusBarColor()){
                    getWindow().setStatusBarColor(color);
                }


            }

        }
    };

    private int lastVisibleItem;
    private int scrollEnd=-1;
    /**
     * reportVisibleBooks skips positions inside this range; at -1 it covers no real position.
     */
    private int reportedStart=-1,reportedEnd=-1;


    @Override
    public void onClick(View view) {
        if(view==backImageView){
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Subtracts the header count to turn a list position into an adapter index, so taps on the
        // header or footer fall out of range and are ignored.
        int _i=i-listView.getHeaderViewsCount();
        if(_i>=0 && _i<adapter.getCount()){
            Book book = (Book) adapter.getItemModel(_i).getData();
            AdStatHelper.addToDB(createPageEvent(StatAction.click,"书籍_item",buildBookParams(book)));
            StatUtil.onEvent("Search_Author_Book_Click",book.getTitle());
            startActivity(BookDetailsActivity.buildBookIntent(this,book.getId(),book.getTitle(), getClass().getSimpleName()));
        }
    }

    /**
     * Only the RGB parts of the configured global color are kept; the alpha comes from the scroll
     * position.
     */
    private void initThemeColors(){
        int defaultGlobalColor = Color.parseColor(GlobalConfig.GLOBAL_COLOR_STR);
        redValue = Color.red(defaultGlobalColor);
        blueValue = Color.blue(defaultGlobalColor);
        greenValue = Color.green(defaultGlobalColor);
    }

    private void initHeaderView(){
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_author_home_page,null);
        avatarView = (CircleImageView) headerView.findViewById(R.id.header_author_hp_icon);
        nameTextView = (TextView) headerView.findViewById(R.id.header_author_hp_name);
        descTextView = (ExpandableSpanTextView) headerView.findViewById(R.id.header_author_hp_desc);
        descTextView.setLineSpace(DensityUtil.dip2px(this,10.0F));
        waveView = (WaveView) headerView.findViewById(R.id.header_author_hp_wave);

        booksNumTextView = (TextView) headerView.findViewById(R.id.header_author_hp_books_num);
        rootLayout = (LinearLayout) headerView.findViewById(R.id.header_author_hp_root_layout);
        //获取头部的高度
        rootLayout.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        listView.addHeaderView(headerView);
    }

    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            headerHeight = rootLayout.getHeight();
            return true;
        }
    };

    //底部视图
    View footerView = null;

    //底部视图高度
    int footerHeight = 0;

    /**
     * The footer is hidden by a negative bottom padding equal to its own height. handleLoadState
     * sets it to zero while a later page loads. It is added as non-selectable.
     */
    private void initFooterView(){
        if(inflater==null){
            loadInflater();
        }

        if(footerView==null){
            footerView = inflater.inflate(R.layout.refresh_footer_2, null);
            // The footer isn't attached yet, so it is measured by hand; otherwise its measured
            // height would still be 0.
            measureView(footerView);
        }

        footerHeight = footerView.getMeasuredHeight();
        //初始化footerview高度为-footerHeight
        footerView.setPadding(0,0,0, -1*footerHeight);
        footerView.invalidate();
        listView.addFooterView(footerView, null, false);
    }

    /**
     * 会将给定的View进行Measure，以便获取宽高
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A parent spec of 0 means unspecified with size 0, so the width isn't limited by any
        // parent.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // Only a fixed positive height is measured exactly; wrap or match values fall back to
        // UNSPECIFIED so the content sets the height.
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Only state 2 (loading) and state 3 (done) are handled; any other value does nothing.
     */
    private void handleLoadState(int loadState){
        /* 处理底部的上滑加载状态 */
        if (loadState == 2) {
            //footer正在加载
            footerView.setPadding(0, 0, 0, 0);
            //已滑到最后一条时，选中底部视图使其可见
            try{
                int lastVisiablePosition=this.listView.getLastVisiblePosition();
                int headerViewsCount=this.listView.getHeaderViewsCount();
                // If the last visible row has reached the last book, the footer position is
                // selected so the spinner scrolls into view. For example, 1 header, 20 books and 1
                // footer give 1+20+1-1 = 21, the footer.
                if((lastVisiablePosition-headerViewsCount)>=adapter.getCount()-1){
                    int position=headerViewsCount+adapter.getCount()+this.listView.getFooterViewsCount()-1;
                    this.listView.setSelection(position);

                }

            }catch (Exception e){
                e.printStackTrace();
            }


        } else if (loadState == 3) {
            //加载完成
            footerView.setPadding(0, 0, 0, -1 * footerHeight);
        }
    }

    private void loadBooks(int toPage,boolean showPageDialog){
        // Requests that arrive while a fetch is running are dropped, so repeated scroll events
        // can't start duplicate fetches. onFinally clears the flag.
        if(loading){
            return;
        }
        loading=true;
        // Passes the master book id from earlier responses; it is null on the first request.
        new ItemFetchTask(this,authorName,toPage,masterBookId){

            @Override
            protected void onSuccess(AuthorBooks o) throws Exception {
                // All success handling goes through handleBooks, which calls super.onSuccess
                // first.
                handleBooks(o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if(showPageDialog){
                    showProgressDialog("请稍后...");
                }
                // Any page other than 1 reveals the footer spinner before the fetch.
                if(getPageNo()!=1){
                    handleLoadState(2);
                }
            }

            protected void handleBooks(AuthorBooks authorBooks) throws Exception {
                super.onSuccess(authorBooks);
                if(authorBooks==null){
                    return;
                }
                // Author details and the total count are bound only from the first page.
                if(getPageNo()==1){
                    bindAuthorInfo(authorBooks.getTotalBooks(),authorBooks.getAuthor());
                }

                // A response without a master id keeps the one already stored.
                if(StringUtil.isNotEmpty(authorBooks.getMasterBookId())){
                    masterBookId=authorBooks.getMasterBookId();
                }

                List<Book> books = authorBooks.getBooks();
                for(int i=0;i<books.size();i++){
                    Book b = books.get(i);
                    // The holder is flagged when this book is the master book.
                    adapter.addItem(b,new BookListViewHolder(b.getId().equals(masterBookId)));
                }
                adapter.notifyDataSetChanged();
                // page moves forward only after a successful fetch, so after a failure the next
                // scroll asks for the same page again.
                page = getPageNo();
                // Once true, the scroll listener stops asking for more pages.
                isEnd = authorBooks.isEnd();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                if(showPageDialog){
                    closeProgressDialog();
                }
                if(getPageNo()!=1){
                    handleLoadState(3);
                }
                // Cleared last, after the dialog and footer are reset, so the next loadBooks call
                // can run.
                loading=false;
            }
        }.execute();
    }

    /**
     * A null author leaves the header as it is.
     */
    private void bindAuthorInfo(int bookNum,AuthorInfo authorInfo){
        if(authorInfo==null){
            return;
        }
        nameTextView.setText(authorInfo.getAuthor());
        descTextView.setText(authorInfo.getIntro());
        // For example, 12 total books give "全部作品(12)".
        booksNumTextView.setText(String.format("全部作品(%d)",bookNum));
        titleTextView.setText(authorInfo.getAuthor());

        // The default author drawable is shown as a placeholder or fallback.
        ImageLoaderUtil.displayPublicImage(authorInfo.getIcon(),avatarView,R.drawable.ic_user_default_author);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.destroy();
        rootLayout.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
    }

    /**
     * Used as a set of book ids already logged as viewed; the values are unused.
     */
    private Map<String,String> reportedBookIds = new HashMap<>();


    /**
     * Both indexes are inclusive list positions that include the header, and each is converted to
     * an adapter index. A book is logged at most once per activity instance, even when it is
     * scrolled back into view.
     */
    private void reportVisibleBooks(int startInex,int endIndex){
        if(reportedStart==startInex && reportedEnd==endIndex){
            return;
        }
        if(adapter.getCount()==0){
            return;
        }
        for(int i=startInex;i<=endIndex;i++){
            if((i>=reportedStart && i<=reportedEnd)){
                continue;
            }
            int _i=i-listView.getHeaderViewsCount();
            if(_i<adapter.getCount() && _i>=0) {
                try {
                    Book b = (Book) adapter.getItemModel(_i).getData();
                    if(reportedBookIds.containsKey(b.getId())){
                        continue;
                    }

                    StatUtil.onEvent("Search_Author_Book_PV",b.getTitle());
                    AdStatHelper.addToDB(createPageEvent(StatAction.view,"书籍_item",buildBookParams(b)));
                    reportedBookIds.put(b.getId(),"");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * createPageEvent serializes this map to JSON, giving a book_id entry.
     */
    private Object buildBookParams(Book book){
        Map<String,String> params = new HashMap<>();
        params.put("book_id",book.getId());
        return params;
    }

    /**
     * Builds the stat record for this page: the parent page, the action name, optional params as
     * JSON, the author name as the page "keyword", and the target.
     */
    public StatRecord createPageEvent(StatAction action,String target, Object actionParams) {

        StatRecord statRecord = StatRecord.getNewInstance();
        statRecord.setPage(PageKey.zuo_zhe_zhu_ye.name());
        statRecord.setParentPage(getParentPage());
        statRecord.setAction(action.name());
        if(actionParams!=null) {
            statRecord.setActionParams(GsonUtil.getGson().toJson(actionParams));
        }
        Map<String,Object> params = new HashMap<>();
        params.put("keyword",authorName);
        statRecord.addParamForPage(params);
        statRecord.setTarget(target);
        return statRecord;
    }
}
