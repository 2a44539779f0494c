/*
 * Shows another user's books in a grid, fetched page by page with KeyedPageFetchTask for the
 * userId passed in the Intent. onCreate loads page 1 with a progress dialog, and the scroll
 * listener requests the next page once scrolling stops near the end of the list. The loading,
 * isEnd and currentPage fields are shared between the listener and the task callbacks, so only one
 * fetch runs at a time and fetching stops after the last page. When the end is reached, a footer
 * shows the total number of books.
 */
package com.pelverix.activity;

import com.pelverix.model.Book;

import analytics.StatEvent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.core.sdk.core.ActionBarConfig;
import com.pelverix.R;
import com.pelverix.adapter.OtherUserAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.BookListPage;
import com.pelverix.task.KeyedPageFetchTask;

import java.util.List;

import kit.DensityUtil;
import kit.StringUtil;
import kit.ToastUtil;

import roboguice.inject.InjectView;

/**
 * Desc:他的书架
 */
public class OtherUserBookShelfActivity extends SupperActivity implements FamiliarRecyclerView.OnItemClickListener{

    @InjectView(R.id.act_other_user_bf_list)
    FamiliarRecyclerView bookList;

    private LinearLayout footerRoot;
    private TextView bookNumText;

    private String userId;
    /**
     * Highest page whose books were added; the scroll listener always asks for currentPage + 1.
     */
    private int currentPage =1;
    /**
     * Set in onPreExecute and cleared in onFinally; while it is true, both the scroll listener and
     * loadBooks refuse to start another fetch.
     */
    private boolean loading = false;
    /**
     * Copied from the latest page's isEnd, which stops further scroll-triggered loads and controls
     * the footer.
     */
    private boolean isEnd = false;

    public static Intent createIntent(Context context,String userId){
        Intent intent = new Intent(context,OtherUserBookShelfActivity.class);
        intent.putExtra("userId",userId);
        return intent;
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        return new ActionBarConfig("TA的书架");
    }

    @Override
    protected int getContentView() {
        return R.layout.act_other_user_bf;
    }

    private OtherUserAdapter bookAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initFooterView();


        userId = getIntent().getStringExtra("userId");

        // 屏幕宽度减去间距后三等分，作为书籍封面宽度
        int w = (DensityUtil.getDisplay(this).getWidth() - DensityUtil.dip2px(this, 36 + (BookShelfFragment.getMaxBannerShows() - 1) * 33))/3;

        bookAdapter = new OtherUserAdapter(this,w);
        bookList.setAdapter(bookAdapter);

        loadBooks(userId,currentPage,true);

        bookList.setOnItemClickListener(this);

        bookList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
                // Loads the next page once the list is idle and the last fully visible position is
                // within two of the item count, e.g. position 28 or later when the layout manager
                // reports 30 items.
                if(newState == RecyclerView.SCROLL_STATE_IDLE
                        && manager.findLastCompletelyVisibleItemPosition() >= manager.getItemCount()-2){
                    if(!loading && !isEnd)
                        loadBooks(userId,currentPage+1,false);
                }
            }
        });
    }

    @Override
    public void onItemClick(FamiliarRecyclerView view, View childView, int position) {
        if(this.bookAdapter == null){
            return;
        }

        // Click positions include header views, so they are shifted to adapter positions, and a
        // click on a header gives a negative value and is ignored.
        position = position - this.bookList.getHeaderViewsCount();
        if(position<0){
            return;
        }

        Book book = (Book) this.bookAdapter.getItem(position).getData();
        String bookId = book.getId();
        String bookName = book.getTitle();
        if(StringUtil.isEmpty(bookId)){
            ToastUtil.show(this,"data is error");
            return;
        }
        Intent intent = BookDetailsActivity.buildBookIntent(this, bookId, bookName, getClass().getSimpleName());
        putSfToIntent(StatEvent.create("022"),intent);
        startActivity(intent);
    }

    private void initFooterView(){
        View footerView = LayoutInflater.from(this).inflate( R.layout.footer_other_user_list, null);
        footerRoot = (LinearLayout) footerView.findViewById(R.id.footer_other_user_bf_root_layout);
        bookNumText = (TextView) footerView.findViewById(R.id.footer_other_user_bf_book_num);
        bookList.addFooterView(footerView);
    }

    private void loadBooks(String userId,int page,final boolean showDialog){
        // A second guard, so callers other than the scroll listener also cannot start an
        // overlapping fetch.
        if(loading){
            return;
        }
        KeyedPageFetchTask task = new KeyedPageFetchTask(this,userId,page){
            @Override
            protected void onSuccess(Object result) throws Exception {
                // onSuccess goes through handlePage, which calls super.onSuccess itself before
                // updating the adapter.
                BookListPage bookListPage = (BookListPage) result;
                handlePage(bookListPage);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                OtherUserBookShelfActivity.this.loading = true;
                if(showDialog){
                    OtherUserBookShelfActivity.this.showProgressDialog("正在加载...");
                }
            }


            protected void handlePage(BookListPage bookListPage) throws Exception {
                super.onSuccess(bookListPage);
                if(bookListPage == null){
                    return;
                }
                // Page 1 replaces whatever the adapter held, while later pages append.
                if(this.getPage() == 1){
                    OtherUserBookShelfActivity.this.bookAdapter.clearItems();
                }
                OtherUserBookShelfActivity.this.isEnd = bookListPage.isEnd();
                List<Book> bookList = bookListPage.getBooks();

                // An empty page returns before currentPage is updated, so the next scroll asks for
                // the same page again unless isEnd was set.
                if(bookList == null || bookList.size() == 0){
                    return;
                }

                for(Book book:bookList){
                    OtherUserBookShelfActivity.this.bookAdapter.addItem(book,null);
                }

                OtherUserBookShelfActivity.this.currentPage = this.getPage();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                if(showDialog){
                    OtherUserBookShelfActivity.this.closeProgressDialog();
                }

                // Assumes 15 books per page to find where new rows start; for example, on page 3
                // preSize is 30, and if the adapter now holds 42 items, rows 30 to 41 are reported
                // as inserted.
                int preSize = (this.getPage() - 1) * 15;
                // 刷新 Book Listview
                if (OtherUserBookShelfActivity.this.bookAdapter != null) {
                    int nowSize = OtherUserBookShelfActivity.this.bookAdapter.getItemCount();
                    //如果是第一页，刷新这里界面
                    if (this.getPage() == 1) {
                        OtherUserBookShelfActivity.this.bookAdapter.notifyDataSetChanged();
                    }
                    //如果不是，局部更新
                    else {
                        if (nowSize > preSize) {
                            OtherUserBookShelfActivity.this.bookAdapter.notifyItemRangeInserted(preSize,nowSize - preSize);
                        }
                    }
                }

                // Cleared only after the adapter has been notified, so a scroll during the refresh
                // cannot start another load.
                OtherUserBookShelfActivity.this.loading = false;
                // The footer appears only when the last page has been reached and at least one
                // book exists, and it shows the adapter's item count, e.g. "共42本书".
                if(OtherUserBookShelfActivity.this.bookAdapter != null && OtherUserBookShelfActivity.this.isEnd && OtherUserBookShelfActivity.this.bookAdapter.getItemCount() > 0){
                    OtherUserBookShelfActivity.this.footerRoot.setVisibility(View.VISIBLE);
                    OtherUserBookShelfActivity.this.bookNumText.setText(String.format("共%d本书",OtherUserBookShelfActivity.this.bookAdapter.getItemCount()));
                }else{
                    OtherUserBookShelfActivity.this.footerRoot.setVisibility(View.GONE);
                }
            }
        };
        task.execute();
    }
}
