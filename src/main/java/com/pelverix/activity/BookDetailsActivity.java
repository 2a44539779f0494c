/*
 * Shows a book at once from the Book passed in the intent, if any, then asks BookLoadTask2 for the
 * full detail and rebinds the views and builds the detail and chapter pager when it arrives. The
 * static helpers pick the right reader for a book: the cartoon reader for cartoon books, the text
 * reader for the rest, a web page for H5 books and a toast instead of a reader for PDFs. Each
 * helper adds the stat, source page, params and page history extras that readerIntent builds, and
 * startReader adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity. The add-to-shelf
 * button reflects whether the local database holds the book with primary category "1".
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarConfig;
import com.pelverix.R;
import com.pelverix.adapter.BookDetailVPAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.db.BookDao;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.Book;
import com.pelverix.util.PdfToastHelper;
import com.pelverix.model.LandInfo;
import com.pelverix.task.AddToCartTask;
import com.pelverix.task.BookLoadTask2;
import com.pelverix.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import analytics.StatEvent;
import app.detail.BookDetailData;
import kit.GsonUtil;
import kit.StringUtil;
import kit.ToastUtil;
import roboguice.inject.InjectView;

/**
 * A book's detail page: the book from service/GetBookDetail (cover, title, author, category,
 * status, description), a pager with the preview and the chapter list, and buttons to add the book
 * to the shelf and to read it. Its statics also open the reader for a book.
 */
public class BookDetailsActivity extends SupperActivity implements View.OnClickListener {

    @InjectView(R.id.act_book_details_cover)
    ImageView coverView;
    @InjectView(R.id.act_book_details_title)
    TextView titleView;
    @InjectView(R.id.act_book_details_author)
    TextView authorView;
    @InjectView(R.id.act_book_details_category)
    TextView categoryView;
    @InjectView(R.id.act_book_details_desc)
    TextView descView;
    @InjectView(R.id.act_book_details_add_shelf)
    Button addShelfButton;
    @InjectView(R.id.act_book_details_read)
    Button readButton;
    @InjectView(R.id.act_book_details_pager)
    ViewPager pager;

    /**
     * Taken from the book_id extra or, when that is empty, from the passed book; loadDetail
     * requests nothing without it.
     */
    private String bookId;
    /**
     * Null until a book comes from the intent or from the loaded detail; onClick ignores taps
     * while it is null.
     */
    private Book book;
    /**
     * True while an AddToCartTask runs, so repeated taps start only one request.
     */
    private boolean adding = false;

    /**
     * Starting an activity from a context that is not an Activity, such as a service or the
     * application, requires FLAG_ACTIVITY_NEW_TASK, so it is added only in that case.
     */
    public static Intent createIntent(Context context, String bookId, String bookName, String from) {
        Intent intent = new Intent(context, BookDetailsActivity.class);
        intent.putExtra("book_id", bookId);
        intent.putExtra("book_name", bookName);
        intent.putExtra("from", from);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static Intent buildBookIntent(Context context, String bookId, String bookName, String from) {
        return createIntent(context, bookId, bookName, from);
    }

    /**
     * The book is also attached as serializable data, so onCreate can bind it before the network
     * detail arrives.
     */
    public static Intent buildOpenIntent(Context context, Book book, String from) {
        Intent intent = createIntent(context, book.getBookID(), book.getBookTitle(), from);
        setSerializableData(intent, book);
        return intent;
    }

    public static Intent newIntent(Context context, Book book, String from) {
        return buildOpenIntent(context, book, from);
    }

    public static Intent newIntentForBook(Context context, Book book, String from) {
        return buildOpenIntent(context, book, from);
    }

    /**
     * Adds the collected flag on top of the same extras buildOpenIntent sets.
     */
    public static Intent buildCollectedIntent(Context context, Book book, boolean collected, String from) {
        Intent intent = buildOpenIntent(context, book, from);
        intent.putExtra("collected", collected);
        return intent;
    }

    public static void start(Book book, Activity activity, StatEvent sf) {
        openBookReaderWithParams(book, activity, sf, null, null, null);
    }

    public static void start(Book book, Activity activity, StatEvent sf, String pageFrom, Map<String, Object> params, ArrayList<String> history) {
        openBookReaderWithParams(book, activity, sf, pageFrom, params, history);
    }

    public static void openBookReader(Book book, Context context, StatEvent sf) {
        openBookReaderWithParams(book, context, sf, null, null, null);
    }

    public static void openBook(Context context, Book book) {
        if (book == null || context == null) {
            return;
        }
        // An H5 book is a web page: it opens at its address.
        if ("H5".equalsIgnoreCase(book.getBookFormat()) && StringUtil.isNotEmpty(book.getBookURL())) {
            startReader(context, BarHasSharedWebActivity.createIntent(context, book.getBookTitle(), book.getBookURL(), false));
            return;
        }
        // Non-H5 books, and H5 books without an address, go to the reader with the book's own stat
        // event.
        openBookReader(book, context, book.getBookSF());
    }

    public static void startCartoon(Activity activity, Book book) {
        startReader(activity, CartoonReadingActivity.createIntent(activity, book));
    }

    /**
     * Cartoon books open at the chapter in the cartoon reader; any other book opens by id and
     * chapter in the text reader.
     */
    public static void openBookByMode(Context context, Book book, String chapterId) {
        Intent intent = book.isCartoonBook() ? CartoonReadingActivity.createIntentAtChapter(context, book, chapterId)
                : BookReadingActivityNew.createIntentByBookIdAndChapter(context, book.getBookID(), false, chapterId, -1);
        startReader(context, intent);
    }

    public static void openBookReaderWithLand(Book book, Context context, LandInfo landInfo) {
        if (book == null || context == null) {
            return;
        }
        // No reader takes a PDF: the app's own answer, as the shelf gives it.
        if (book.getBookType() == Book.BookType.PDF || book.getBookType() == Book.BookType.PDFV2) {
            PdfToastHelper.showPdfUnsupported(context, book);
            return;
        }
        // A land info's stat event takes precedence over the book's own; without land info the
        // book's is used and no land extras are added.
        Intent intent = readerIntent(context, book, landInfo == null ? book.getBookSF() : landInfo.getSf(), null, null, null);
        if (landInfo != null) {
            SupperActivity.putLandToIntent(landInfo, intent);
        }
        startReader(context, intent);
    }

    public static void openBookReaderWithParams(Book book, Context context, StatEvent sf, String pageFrom, Map<String, Object> params, ArrayList<String> history) {
        if (book == null || context == null) {
            return;
        }
        // Same PDF rule as openBookReaderWithLand: a toast instead of a reader.
        if (book.getBookType() == Book.BookType.PDF || book.getBookType() == Book.BookType.PDFV2) {
            PdfToastHelper.showPdfUnsupported(context, book);
            return;
        }
        startReader(context, readerIntent(context, book, sf, pageFrom, params, history));
    }

    /**
     * Each optional extra is written only when present: a null stat event, an empty page source,
     * null params or null history leaves that extra out. Params are serialized to JSON with Gson
     * before they go into the intent.
     */
    private static Intent readerIntent(Context context, Book book, StatEvent sf, String pageFrom, Map<String, Object> params, ArrayList<String> history) {
        Intent intent = book.isCartoonBook() ? CartoonReadingActivity.createIntent(context, book)
                : BookReadingActivityNew.createIntent(context, book, pageFrom);
        if (sf != null) {
            SupperActivity.putSfToIntent(sf, intent);
        }
        if (StringUtil.isNotEmpty(pageFrom)) {
            SupperActivity.putFromAddressToIntent_normal(intent, pageFrom);
        }
        if (params != null) {
            SupperActivity.putPageParamsToIntent(intent, GsonUtil.getGson().toJson(params));
        }
        if (history != null) {
            SupperActivity.putPageHistoryToIntent_lst(intent, history);
        }
        return intent;
    }

    private static void startReader(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        return new ActionBarConfig("书籍详情");
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The serialized book is read first so the id can fall back to it; for example, an intent
        // with an empty book_id and a book with id 42 loads detail for 42.
        super.onCreate(savedInstanceState);
        Object data = getSerializableData();
        if (data instanceof Book) {
            book = (Book) data;
        }
        bookId = getIntent().getStringExtra("book_id");
        if (StringUtil.isEmpty(bookId) && book != null) {
            bookId = book.getBookID();
        }
        // Without a passed book, the title shows the book_name extra until the loaded detail
        // replaces it.
        titleView.setText(book != null ? book.getBookTitle() : getIntent().getStringExtra("book_name"));
        addShelfButton.setOnClickListener(this);
        readButton.setOnClickListener(this);
        if (book != null) {
            bindBook(book);
        }
        // The detail is loaded even when a book was passed, so the views end up showing the
        // server's data.
        loadDetail();
    }

    private void loadDetail() {
        // No id means no request: a toast reports the failure and the page stays as bound so far.
        if (StringUtil.isEmpty(bookId)) {
            ToastUtil.show(this, "书籍信息获取失败");
            return;
        }
        new BookLoadTask2(this, bookId, getIntent().getStringExtra("from")) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在获取书籍信息...");
            }

            @Override
            protected void onSuccess(Object o) throws Exception {
                super.onSuccess(o);
                BookDetailData detail = (BookDetailData) o;
                // A null result or a finished activity skips binding, so no views are touched
                // after the page is closed.
                if (detail == null || detail.getBook() == null || isFinishing()) {
                    return;
                }
                book = detail.getBook();
                bindBook(book);
                // The pager exists only after the detail arrives; its two tabs are the detail and
                // the chapter list, both built from the same result.
                pager.setAdapter(new BookDetailVPAdapter(getSupportFragmentManager(), Arrays.asList("详情", "目录"), detail));
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                ToastUtil.show(BookDetailsActivity.this, "书籍信息获取失败");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }

    private void bindBook(Book b) {
        titleView.setText(b.getBookTitle());
        authorView.setText(b.getBookAuthor());
        // An empty category shows an empty string, and an empty description falls back to
        // getBookIntre.
        categoryView.setText(StringUtil.isEmpty(b.getCategoryName()) ? "" : b.getCategoryName());
        descView.setText(StringUtil.isEmpty(b.getBookDesc()) ? b.getBookIntre() : b.getBookDesc());
        ImageLoaderUtil.displayBookImage(b.getBookCoverURL(), b, coverView);
        // The button state is re-read from the database on each bind, so it follows the latest
        // book.
        setOnShelf(isOnShelf(b.getBookID()));
    }

    private boolean isOnShelf(String id) {
        try {
            Book saved = BookDao.getBookDao().getBook(id);
            // Any database exception counts as not on the shelf, which leaves the add button
            // enabled.
            return saved != null && "1".equals(saved.getPrimaryCategory());
        } catch (Exception e) {
            return false;
        }
    }

    private void setOnShelf(boolean onShelf) {
        // An on-shelf book disables the button, so it cannot be added twice from this page.
        addShelfButton.setText(onShelf ? "已在书架" : "加入书架");
        addShelfButton.setEnabled(!onShelf);
    }

    @Override
    public void onClick(View v) {
        if (book == null) {
            return;
        }
        if (v == addShelfButton) {
            addToShelf();
        } else if (v == readButton) {
            // The reader gets this page as its source and the incoming page history with this page
            // appended.
            openBookReaderWithParams(book, this, getSfByIntent(), BookDetailsActivity.class.getSimpleName(), null,
                    SupperActivity.getPageHistory_append(getIntent(), BookDetailsActivity.class.getSimpleName()));
        }
    }

    private void addToShelf() {
        if (adding) {
            return;
        }
        adding = true;
        // The book is captured at tap time, so the toast names the book that was added even if the
        // loaded detail replaces the field meanwhile.
        final Book target = book;
        new AddToCartTask(this, target) {
            @Override
            protected void onSuccess(Boolean added) throws Exception {
                super.onSuccess(added);
                // Only a TRUE result changes the button and refreshes the shelf; false or null
                // leaves everything as it was.
                if (Boolean.TRUE.equals(added)) {
                    setOnShelf(true);
                    ToastUtil.show(BookDetailsActivity.this, "《" + target.getBookTitle() + "》已添加到书架！");
                    BookShelfFragment.sendRefreshShelf();
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                ToastUtil.show(BookDetailsActivity.this, "加入书架失败");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Cleared in onFinally, so a failed attempt can be retried.
                adding = false;
            }
        }.execute();
    }
}
