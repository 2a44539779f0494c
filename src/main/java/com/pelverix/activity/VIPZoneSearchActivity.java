/*
 * Searches books by keyword and shows the results page by page in a pull-to-refresh list. A text
 * watcher keeps keyword in step with the edit box and toggles the clear button. The search button,
 * the keyboard action, top refresh and bottom refresh all call searchBooks with a page number.
 * searchBooks rejects an empty keyword and overlapping requests through isLoading, then runs a
 * ServerAccountTask whose callbacks set currentPage and isLastPage, fill the adapter and switch
 * between the list and the empty or error state. Tapping a result opens book details tagged with
 * the keyword.
 */
package com.pelverix.activity;

import com.pelverix.model.Book;

import analytics.StatEvent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.adapter.NewBookListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.BookListPage;
import com.pelverix.task.ServerAccountTask;
import com.pelverix.util.KeyBoardManager;

import java.util.List;

import kit.StringUtil;
import kit.ToastUtil;

import types.AccountTarget;

import roboguice.inject.InjectView;

public class VIPZoneSearchActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener {

    @InjectView(R.id.act_vip_zone_search_back_new)
    View backView;

    @InjectView(R.id.layout_actionbar_search_txt_new)
    EditText searchEdit;

    @InjectView(R.id.layout_actionbar_delete_search_img_new)
    View clearView;

    @InjectView(R.id.layout_actionbar_search_iv)
    View searchButton;

    @InjectView(R.id.tv_without_root_layout)
    View emptyLayout;

    @InjectView(R.id.tv_without_data_msg)
    TextView emptyMsgView;

    @InjectView(R.id.tv_with_out_data_desc)
    TextView emptyDescView;

    @InjectView(R.id.tv_without_data_img)
    ImageView emptyImageView;

    @InjectView(R.id.act_vip_zone_list)
    PullToRefreshListView resultList;

    private NewBookListAdapter adapter;

    private boolean isLastPage = false;

    private String keyword = "";

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Empty text hides the clear button with INVISIBLE, which keeps its layout space, and
        // resets keyword; otherwise keyword holds the full text.
        @Override
        public void afterTextChanged(Editable s) {
            if(s == null || s.length() == 0){
                clearView.setVisibility(View.INVISIBLE);
                keyword = "";
            }else{
                clearView.setVisibility(View.VISIBLE);
                keyword = s.toString();
            }
        }
    };

    public static Intent newIntent(Context context) {
        return new Intent(context, VIPZoneSearchActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_vip_zone_seach;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new NewBookListAdapter(this);
        resultList.setAdapter(adapter);

        backView.setOnClickListener(this);
        clearView.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        resultList.setOnRefreshListener(this);
        resultList.setOnItemClickListener(this);
        searchEdit.addTextChangedListener(searchTextWatcher);

        emptyMsgView.setText("输入书名，搜索你喜欢的书吧");
        // Every editor action, whatever its id or key event, starts a search through the search
        // button, and returning true consumes it.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                searchButton.performClick();
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            finish();
        } else if (v == clearView) {
            searchEdit.setText("");
        } else if (v == searchButton) {
            // Only a search from the button shows the progress dialog; it always restarts at page
            // 1.
            searchBooks(true, 1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Click positions include list headers, so the header count is subtracted. With one
        // header, position 3 maps to item 2, and a tap on the header gives a negative index and is
        // ignored.
        int index = position - resultList.getHeaderViewsCount();
        if (index < 0) {
            return;
        }
        KeyBoardManager.getInstance(this).hideSoftInputFromView(searchEdit);
        Object obj = adapter.getItemAt(index).getData();
        if (obj instanceof Book) {
            Book book = (Book) obj;
            Intent intent = BookDetailsActivity.buildBookIntent(this, book.getId(), book.getTitle(),getClass().getSimpleName());
            // Attaches a statistics title map built from the fixed code and the current keyword.
            putSfToIntent(StatEvent.createTitleMap("017", keyword), intent);
            startActivity(intent);
        }

    }

    @Override
    public void onTopRefresh() {
        // Reloads page 1 without a dialog; the page-1 result clears the old items.
        searchBooks(false, 1);
    }

    @Override
    public boolean onBottomRefresh() {
        // Returns false once the last page is known, and otherwise asks for the next page
        // (currentPage 2 requests 3). searchBooks may still drop the request while a load is
        // running.
        if (isLastPage) {
            return false;
        }
        searchBooks(false, currentPage + 1);
        return true;
    }

    /**
     * Set in searchBooks and cleared only in the task's onFinally, so requests made during a load
     * are dropped.
     */
    private boolean isLoading = false;
    private int currentPage = 1;

    private void searchBooks(boolean showDialog, int page) {
        // Both refresh indicators are completed so a pull gesture does not stay spinning when no
        // search starts.
        if (StringUtil.isEmpty(keyword)) {
            ToastUtil.show(this, "请输入关键字");
            resultList.setTopRefreshComplete();
            resultList.setBottomRefreshComplete();
            return;
        }
        if (isLoading) {
            return;
        }
        isLoading = true;
        KeyBoardManager.getInstance(this).hideSoftInputFromView(searchEdit);
        if (showDialog) {
            showProgressDialog("");
        }
        ServerAccountTask searchTask = new ServerAccountTask(VIPZoneSearchActivity.this, AccountTarget.KeyWords, keyword, page) {
            @Override
            protected void onSuccess(Object t) throws Exception {
                handlePage((BookListPage) t);
            }

            protected void handlePage(BookListPage page) throws Exception {
                super.onSuccess(page);
                if (adapter == null || page == null) {
                    return;
                }
                isLastPage = page.isEnd();
                List<Book> books = page.getBooks();
                // currentPage is taken from the task's getType(); page 1 clears earlier results
                // before appending.
                currentPage = getType();
                if (currentPage == 1) {
                    adapter.clearItems();
                }
                // An empty page shows the no-result state only when the adapter is empty, so an
                // empty later page keeps the results already shown.
                if (books == null || books.size() == 0) {
                    if (adapter.getCount() == 0) {
                        resultList.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyImageView.setImageResource(R.drawable.without_icon_all_search);
                        emptyMsgView.setText("该关键词没有相关书籍哦");
                        emptyDescView.setText("试试修改关键词");
                    }

                } else {
                    for (Book book : books) {
                        adapter.addItem(book, null);
                    }
                    adapter.notifyDataSetChanged();
                    emptyLayout.setVisibility(View.GONE);
                    resultList.setVisibility(View.VISIBLE);
                }

            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
                resultList.setTopRefreshComplete();
                resultList.setBottomRefreshComplete();
                // Cleared after both success and failure, which allows the next search.
                isLoading = false;

            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                resultList.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyMsgView.setText("服务器打盹了，稍后再试吧！");
                emptyDescView.setText("");
            }
        };
        searchTask.execute();
    }
}
