/*
 * An in-book keyword search screen. It is started with a Book as the "book" extra, runs a
 * LoadChaptersTask with the typed keyword and lists the matches in a ListView through
 * GlobalSearchAdapter. Tapping a match returns its BookUtil.SearchResult to the caller as the
 * "search_result" extra with RESULT_OK, then closes the screen. The search icon, the keyboard's
 * search key and the clear icon all act on one EditText. The activity registers with ThemeManager
 * in onCreate and unregisters in onDestroy, and it reads ReaderStyle's night mode to pick icons
 * and skin tags.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelverix.core.ThemeManager;

import com.pelverix.R;
import com.pelverix.adapter.GlobalSearchAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReaderStyle;
import com.pelverix.model.Book;
import com.pelverix.task.LoadChaptersTask;
import com.pelverix.util.BookUtil;
import com.pelverix.util.KeyBoardManager;
import com.pelverix.util.StatUtil;

import java.util.List;

import kit.StringUtil;
import kit.ToastUtil;

import roboguice.inject.InjectView;

/**
 * 书内查找Activity
 */
public class BookReadSearchActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @InjectView(R.id.layout_action_bar_search_back_iv)
    View backButton;

    @InjectView(R.id.layout_actionbar_search_edittext)
    EditText searchEditText;

    @InjectView(R.id.layout_actionbar_delete_search_img_new)
    ImageView clearButton;

    @InjectView(R.id.layout_actionbar_search_iv)
    ImageView searchButton;

    @InjectView(R.id.layout_reader_search_lv)
    ListView resultListView;

    @InjectView(R.id.layout_reader_search_init_layout)
    LinearLayout initLayout;

    @InjectView(R.id.layout_reader_search_init_iv)
    ImageView initImageView;

    @InjectView(R.id.layout_reader_search_root_layout)
    RelativeLayout rootLayout;

    private GlobalSearchAdapter adapter = null;

    private Book book = null;

    /**
     * A null context falls back to the application instance so an intent can still be built. The
     * Book must be set here, because onCreate finishes at once when the "book" extra is missing.
     */
    public static Intent getStartIntent(Context context, Book book) {
        if (context == null) {
            context = SupperApplication.getInstance();
        }
        Intent it = new Intent(context, BookReadSearchActivity.class);
        it.putExtra("book", book);
        return it;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_read_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before the book check, so even an activity that finishes at once is
        // registered. onDestroy unregisters it with the same key.
        ThemeManager.getInstance().register(ThemeManager.getKey((Object) this), getGlobalView());
        book = (Book) getIntent().getSerializableExtra("book");
        if (book == null) {
            finish();
            return;
        }
        searchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchEditText.addTextChangedListener(textWatcher);
        adapter = new GlobalSearchAdapter(this);
        resultListView.setAdapter(adapter);
        resultListView.setOnItemClickListener(this);
        applySkinTags();
        // The placeholder image is set in a posted runnable, so it runs after onCreate returns.
        // Night mode picks the "_n" drawable.
        getGlobalView().post(new Runnable() {
            @Override
            public void run() {
                if (ReaderStyle.isNightMode()) {
                    initImageView.setImageResource(R.drawable.no_result_for_book_shelf_search_n);
                } else {
                    initImageView.setImageResource(R.drawable.no_result_for_book_shelf_search);
                }
            }
        });
        // The keyboard's search action goes through performClick, so it follows the same onClick
        // path as tapping the search icon. Returning true consumes every editor action, not only
        // search.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    searchButton.performClick();
                }
                return true;
            }
        });
    }

    /**
     * 夜间模式下为各控件设置换肤标记
     */
    private void applySkinTags() {
        // Skin tags are set only in night mode; in day mode the views keep their layout styling.
        // Each tag has the form "sx:<name>:<attribute>", and several pairs are joined with "|", as
        // on the edit text.
        if (!ReaderStyle.isNightMode()) {
            return;
        }
        searchButton.setTag("sx:ls_act_read_all_search_back:tint");
        clearButton.setTag("sx:ls_act_read_all_search_delete:tint");
        findViewById(R.id.layout_reader_search_line).setTag("sx:ls_act_read_all_search_line:background");
        findViewById(R.id.layout_action_bar_root_layout).setTag("sx:ls_search_action_bar_bg:background");
        findViewById(R.id.layout_action_bar_search_back_iv_img).setTag("sx:ls_act_read_all_search_back:tint");
        findViewById(R.id.layout_actionbar_search_edittext_layout).setTag("sx:ls_act_search_bg:background");
        findViewById(R.id.layout_actionbar_search_edittext).setTag("sx:ls_act_read_all_search_et:textColor|sx:ls_act_read_all_search_et_hint:textColorHint");
        // The status bar is darkened only when StatUtil.isAboveLollipop() holds.
        // Window.setStatusBarColor needs API 21.
        if (StatUtil.isAboveLollipop()) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.col_101418));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is still null when onCreate finished early for a missing book, hence the
        // check.
        if (adapter != null) {
            adapter.destory();
        }
        ThemeManager.getInstance().unregister(ThemeManager.getKey((Object) this));
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        // The clear icon is visible only while the field has text. The visibility checks skip
        // redundant calls on each keystroke.
        @Override
        public void afterTextChanged(Editable s) {
            if (StringUtil.isEmpty(searchEditText.getText().toString())) {
                if (clearButton.getVisibility() == View.VISIBLE) {
                    clearButton.setVisibility(View.GONE);
                }
            } else {
                if (clearButton.getVisibility() == View.GONE) {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * 点击
     */
    @Override
    public void onClick(View v) {
        if(v == searchButton){
            performSearch();
        }else if(v == backButton){
            finish();
        }else if(v == clearButton){
            // Emptying the field fires the text watcher, which hides the clear icon.
            searchEditText.setText("");
        }
    }

    /**
     * 点击searchResult
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == resultListView) {
            KeyBoardManager.getInstance(this).hideSoftInputFromView(searchEditText);
            // List positions count header views, but adapter indices do not. For example, with one
            // header, tapping position 1 reads adapter item 0.
            BookUtil.SearchResult content = adapter.getItem(position - resultListView.getHeaderViewsCount()).getData();
            // When the item has no data, the screen still closes without setting a result, so the
            // caller receives the Activity default of RESULT_CANCELED.
            if (content != null) {
                Intent data = new Intent();
                data.putExtra("search_result", content);
                this.setResult(Activity.RESULT_OK, data);
            }
            finish();
        }
    }


    private void performSearch() {
        String content = searchEditText.getText().toString();
        // An empty keyword only shows a toast. No task starts and the current list stays as it is.
        if (StringUtil.isEmpty(content)) {
            ToastUtil.show(this, "请输入关键字!");
            return;
        }
        KeyBoardManager.getInstance(this).hideSoftInputFromView(searchEditText);
        // Old results are cleared before the task starts, and again when its results arrive.
        adapter.clearItems();
        super.showProgressDialog("正在搜索...", ReaderStyle.isNightMode());
        // The task gets a SearchResultHandler built around the same adapter. onSuccess casts its
        // untyped result to a list of SearchResult.
        new LoadChaptersTask(this, new BookReadingActivityNew.SearchResultHandler(adapter), content, book, null) {
            @Override
            protected void onSuccess(Object t) throws Exception {
                applyResults((List<BookUtil.SearchResult>) t);
            }

            protected void applyResults(List<BookUtil.SearchResult> results) throws Exception {
                adapter.clearItems();
                initLayout.setVisibility(View.GONE);
                // A null or empty list shows the "no keyword" empty view on rootLayout, using the
                // night icon when the current theme is "night". Otherwise the empty view is
                // removed and the results are added one by one with a single notify at the end.
                if(results==null||results.size()==0){
                    int imageResId = R.drawable.without_icon_all_search;
                    String theme = ThemeManager.getInstance().getCurrentTheme();
                    if (theme.equals("night")) {
                        imageResId = R.drawable.without_icon_all_search_n;
                    }
                    setEmptyViewParam(imageResId, "本书中没有该关键词哦", "试试修改关键词", true);
                    addEmptyView(rootLayout);
                }else{
                    removeEmptyView();
                    resultListView.setVisibility(View.VISIBLE);
                    for(BookUtil.SearchResult readPosition:results){
                        adapter.addItem(readPosition,null);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // The progress dialog opened in performSearch is closed here, and the completion
                // toast is shown whether or not anything was found.
                BookReadSearchActivity.this.closeProgressDialog();
                ToastUtil.show(BookReadSearchActivity.this.getApplicationContext(), "搜索完毕");
            }
        }.execute();
    }
}
