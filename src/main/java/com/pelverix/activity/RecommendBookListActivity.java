/*
 * Shows a list of books and lets the user save all of them at once. The launch intent decides what
 * is loaded: an "ids" extra loads those books through BookBatchLoadTask, and without ids
 * FetchNewBooksTask fetches recommendations for the user's preference type. Both loads append rows
 * to the shared adapter and store the returned list in books, which the download-all button later
 * hands to BookSaveTask. Tapping a row opens that book's details. The action bar shows the "title"
 * extra, or without one a title chosen from the preference type.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.core.sdk.core.ActionBarConfig;
import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.R;
import com.pelverix.adapter.BookListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.Book;
import com.pelverix.task.BookBatchLoadTask;
import com.pelverix.task.BookSaveTask;
import com.pelverix.task.FetchNewBooksTask;
import com.pelverix.util.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import app.ui.holder.BookListViewHolder;

import kit.StringUtil;
import kit.ToastUtil;

import roboguice.inject.InjectView;

public class RecommendBookListActivity extends SupperActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

    @InjectView(R.id.act_pf_list)
    ListView listView;

    @InjectView(R.id.act_pf_list_btn_download_all)
    Button downloadAllButton;

    @InjectView(R.id.act_pf_root)
    RelativeLayout rootLayout;

    /**
     * Set only when a load returns at least one book. It stays null after an empty or failed load,
     * and in both cases the download button is hidden.
     */
    List<Book> books;

    /**
     * Either extra may be null. An empty or missing ids makes onCreate fetch recommendations
     * instead, and an empty title makes the action bar derive its text from the preference type.
     */
    public static Intent newIntent(Context context,String ids,String title){
        Intent intent=new Intent(context,RecommendBookListActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("ids",ids);
        return intent;
    }

    BookListAdapter adapter=null;

    @Override
    protected int getContentView() {
        return R.layout.act_preference_list;
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        // The title extra takes priority. Only without it is the preference type read and stored
        // in preferenceType, so the field keeps -1 whenever a title was passed.
        String title=getIntent().getStringExtra("title");
        if(StringUtil.isNotEmpty(title)){
            return new ActionBarConfig(title);
        }
        preferenceType = UserManager.getPreferenceType();
        return new ActionBarConfig(titleForType(preferenceType));
    }

    /**
     * Holds -1 until onActionBarCreate falls back to the preference type. The load in onCreate
     * reads the type from UserManager again and does not use this field.
     */
    int preferenceType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter must exist before either load starts, because their callbacks add rows to it
        // and onDestroy releases it.
        adapter=new BookListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        downloadAllButton.setOnClickListener(this);
        downloadAllButton.setTextColor(Color.WHITE);
        downloadAllButton.setBackgroundDrawable(getSkinDrawable(8.0f,0));

        // loadRecommendBooks gets the user's preference type, whether or not a title extra was
        // given.
        String ids=getIntent().getStringExtra("ids");
        if(StringUtil.isEmpty(ids)){
            loadRecommendBooks(this,UserManager.getPreferenceType());
        }else{
            loadBooksByIds(this,ids);
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter after the base teardown. It was created in onCreate, so it is
        // non-null here.
        adapter.destory();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows whose data is not a Book are ignored. buildOpenIntent receives this class's simple
        // name, "RecommendBookListActivity", as its last argument.
        AdapterItem data = adapter.getItem(position).getData();
        if(data instanceof Book){
            startActivity(BookDetailsActivity.buildOpenIntent(this, (Book) data,this.getClass().getSimpleName()));
        }
    }

    @Override
    public void onClick(View v) {
        if(v==downloadAllButton){
            // No rows means no load has succeeded yet, so books may still be null and nothing is
            // saved.
            if(adapter.getCount()==0){return;}
            downloadAll(this,books);
        }
    }



    private void downloadAll(Context context, List<Book> books){
        // Records an analytics event with an empty attribute map and a value of 1 before the save
        // starts.
        MobclickAgent.onEventValue(this, "PV_PFBOOKS_BY_DOWNLOAD_ALL",new HashMap<String, String>(), 1);

        new BookSaveTask(context,books){

            @Override
            protected void onSuccess(Object o) throws Exception {
                // The result is cast to Boolean and passed to showDownloadResult, which calls
                // super.onSuccess itself. The shelf refresh, the success toast and finish() then
                // follow whatever the Boolean's value is.
                showDownloadResult((Boolean) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                // Blocks a second save while this one runs. Only onException enables the button
                // again, because success closes the screen.
                downloadAllButton.setEnabled(false);
            }

            protected void showDownloadResult(Boolean s) throws Exception{
                super.onSuccess(s);
                BookShelfFragment.sendRefreshShelf();
                ToastUtil.show(getContext(),"下载成功");
                RecommendBookListActivity.this.finish();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                ToastUtil.show(getContext(),"下载失败，请点击重试!");
                RecommendBookListActivity.this.downloadAllButton.setEnabled(true);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
            }
        }.execute();
    }

    /**
     * Loads the books named by the ids extra. The progress dialog opened in onPreExecute is closed
     * in onFinally.
     */
    private void loadBooksByIds(Context context,String ids){
        new BookBatchLoadTask(context,ids){
            @Override
            protected void onSuccess(List<Book> o) throws Exception {
                showBooks(o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在加载书籍...");
            }

            protected void showBooks(List<Book> books) throws Exception{
                super.onSuccess(books);
                // Any retry view left by an earlier failed load is removed before the new result
                // is shown.
                removeRetryView();
                // A null or empty result hides the download button and shows the empty view. It
                // returns before books is set, so a later tap on the button finds an empty adapter
                // and does nothing.
                if(books==null||books.size()==0){
                    downloadAllButton.setVisibility(View.GONE);
                    setEmptyViewParam("抱歉o(╯□╰)o","还没有相关内容哟");
                    addEmptyView(rootLayout);return;
                }
                downloadAllButton.setVisibility(View.VISIBLE);
                // Each book gets its own BookListViewHolder(false, false). Rows are appended
                // without clearing the adapter first.
                for (Book book:books){
                    adapter.addItem(book, new BookListViewHolder(false,false));
                }
                adapter.notifyDataSetChanged();
                RecommendBookListActivity.this.books=books;
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // A failure shows a retry view built from the exception, hides the download button
                // and shows a load-error toast.
                addRetryView(rootLayout,e);
                downloadAllButton.setVisibility(View.GONE);
                ToastUtil.show(getContext(),"数据加载异常");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }
    /**
     * Follows the same flow as loadBooksByIds, but fetches recommendations for the given
     * preference type. The untyped result is cast to List<Book>.
     */
    private void loadRecommendBooks(Context context,int preferenceType){
        new FetchNewBooksTask(context,preferenceType){
            @Override
            protected void onSuccess(Object o) throws Exception {
                showBooks((List<Book>) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在加载书籍...");
            }

            protected void showBooks(List<Book> books) throws Exception{
                super.onSuccess(books);
                removeRetryView();
                if(books==null||books.size()==0){
                    downloadAllButton.setVisibility(View.GONE);
                    setEmptyViewParam("抱歉o(╯□╰)o","还没有相关内容哟");
                    addEmptyView(rootLayout);return;
                }
                downloadAllButton.setVisibility(View.VISIBLE);
                for (Book book:books){
                    adapter.addItem(book, new BookListViewHolder(false,false));
                }
                RecommendBookListActivity.this.books=books;
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                addRetryView(rootLayout,e);
                downloadAllButton.setVisibility(View.GONE);
                ToastUtil.show(getContext(),"数据加载异常");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // On this path the list is refreshed here instead of in showBooks, so the refresh
                // runs after both success and failure.
                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }
                closeProgressDialog();
            }
        }.execute();
    }
    /**
     * Maps a preference type to the action bar title. Types 1, 2, 22 and 3 each have a title, and
     * any other value falls back to the type-1 title. For example, type 22 yields the publishing
     * title, while -1 or 5 yield the same text as type 1.
     */
    private String titleForType(int type)
    {
        String title="男生偏好推荐";
        if (type==1)
        {
            title="男生偏好推荐";
        }
        else if (type==2)
        {
            title="女生偏好推荐";
        }
        else if(type==22){
            title = "出版偏好推荐";
        }else if(type == 3){
            title = "精品推荐";
        }
        return title;
    }

}
