/*
 * Lets the user filter the books shared in a group by keyword, open one, and download it from the
 * result list. The search does not call a server: it reads the share list held in
 * GroupBookListActivity.sharedBooks and keeps entries whose title or sharer nickname contains the
 * keyword. A row's action listener picks one of three paths: the cart task for online books, an
 * update check for the user's own share, or a plain download. onCreate registers the activity with
 * ThreadPoolConfig so the DownloadListener2 callbacks fire. Those callbacks use downloadingBooks,
 * filled in onCreated, to find which book a task id belongs to. They post their toasts and row
 * updates to the UI thread.
 */
package com.pelverix.im.ui;

import analytics.StatEvent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.core.Event;
import com.core.sdk.core.Logger;
import com.core.sdk.core.UITask;
import com.cq.lanniser.imui.chatinput.emoji.EmoticonsKeyboardUtils;
import com.hyphenate.chat.EMClient;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.adapter.GroupBookListAdapter;
import com.pelverix.item.ItemActionListener;
import com.pelverix.holder.ItemHolder;
import com.pelverix.recyclerview.DividerDecoration;
import com.pelverix.recycler.WrapRecyclerView;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.im.domain.GroupShareBookHistory;
import com.pelverix.model.Book;
import com.pelverix.model.User;
import com.pelverix.task.AddToCartTask;
import com.pelverix.task.BookDownloadTask;
import com.pelverix.task.UpdateBookTask;
import com.pelverix.util.CollectionUtils;
import com.pelverix.util.PathUtil;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;

import app.device.DeviceInfo;

import download.DownloadListener2;
import download.DownloadTask;
import download.TaskType;
import download.ThreadPoolConfig;

import dialog.DialogFactory;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import kit.DensityUtil;
import com.pelverix.util.FileUtil;
import kit.StringUtil;
import kit.ToastUtil;

import roboguice.inject.InjectView;

/**
 * 群内书籍搜索Activity
 */
public class GroupBookSearchActivity extends SupperActivity implements View.OnClickListener,
        TextView.OnEditorActionListener, WrapRecyclerView.ItemClickListener, DownloadListener2 {

    @InjectView(R.id.iv_user_cloud_bf_back)
    ImageView backButton;               //返回按钮

    @InjectView(R.id.edi_user_cloud_bf_key_word)
    EditText keywordEdit;               //关键字搜索输入框

    @InjectView(R.id.iv_user_cloud_bf_search)
    ImageView searchButton;             //搜索按钮

    @InjectView(R.id.iv_user_cloud_bf_delete_content)
    ImageView clearButton;              //清空按钮

    @InjectView(R.id.recyclerView)
    WrapRecyclerView recyclerView;               //书籍列表

    @InjectView(R.id.empty_layout)
    View emptyLayout;                   //空书籍显示

    /**
     * Read from the "groupId" extra set by createIntent. onItemClick uses it to look up the group
     * owner.
     */
    String groupId;                             //群组ID

    GroupBookListAdapter adapter;

    /**
     * 输入框内容改变监听
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            //当输入框为空隐藏清空按钮
            if (StringUtil.isEmpty(keywordEdit.getText().toString())) {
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
     * The "groupId" extra key must match the one onCreate reads. Any other way of launching leaves
     * groupId null.
     */
    public static Intent createIntent(Context context, String groupId) {
        Intent intent = new Intent(context, GroupBookSearchActivity.class);
        intent.putExtra("groupId", groupId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getStringExtra("groupId");
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        keywordEdit.addTextChangedListener(textWatcher);
        keywordEdit.setOnEditorActionListener(this);
        if(StatUtil.supportsRipple()) {
            setBackClickRipple(backButton);
        }
        // Divider colour plus three dip values converted to pixels for this screen density. No
        // divider is drawn after the last row.
        DividerDecoration dividerDecoration = new DividerDecoration(ContextCompat.getColor(this, R.color.col_e5e5e5),
                DensityUtil.dip2px(this, 1), DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 15));
        dividerDecoration.setShowLastDivider(false);
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setOnItemClickListener(this);
        adapter = new GroupBookListAdapter(this);
        recyclerView.setAdapter(adapter);
        // Registers this activity as a download watcher so the callbacks below are delivered.
        // onDestroy removes it, and in between isDisabled reports whether the activity is already
        // destroyed.
        ThreadPoolConfig.addWatcher(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy so the watcher list no longer holds this activity.
        ThreadPoolConfig.removeWatcher(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_group_book_search;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            finish();
        } else if (view == clearButton) {
            // Setting empty text also fires textWatcher, which hides the button too. The explicit
            // hide just makes it immediate.
            keywordEdit.setText("");
            clearButton.setVisibility(View.GONE);
        } else if (view == searchButton) {
            searchBooks();
        }
    }

    /**
     * Empty keyword returns before anything changes. A missing or empty share list returns after
     * the keyboard closes, so the previous results stay shown. Matching is a case-sensitive
     * substring test on nickname or title. For example, keyword "体" matches title "三体" whatever
     * the nickname is.
     */
    private void searchBooks() {
         String keyword = keywordEdit.getText().toString();
         if(TextUtils.isEmpty(keyword)) return;
        keywordEdit.clearFocus();
        // Hidden even though the keyword stays in the box. The watcher shows it again on the next
        // edit.
        clearButton.setVisibility(View.GONE);
        EmoticonsKeyboardUtils.closeSoftKeyboard(keywordEdit);
        List<GroupShareBookHistory> gourpShareBooks = GroupBookListActivity.sharedBooks;
        if(!CollectionUtils.hasItems(gourpShareBooks)) return;
        // Each search replaces the previous rows. Every row gets itemClickListener so its action
        // view starts the download flow.
        adapter.clearItems();
        boolean searchResult=false;
        for (GroupShareBookHistory history : gourpShareBooks) {
            String bookName = history.getBookTitle();
            String nickName = history.getNickName();
            if (((nickName!=null)&&(nickName.contains(keyword)))||((bookName!=null) && (bookName.contains(keyword)))) {
                adapter.addItem(history,null,itemClickListener);
                searchResult=true;
            }
        }
        // When nothing matched, only emptyLayout is shown. The adapter was cleared but not
        // notified on this branch.
        if(searchResult) {
            emptyLayout.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }else{
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchButton.performClick();
        }
        return true;
    }

    @Override
    public void onItemClick(View view, int position) {
        ItemHolder holder = adapter.getHolder(position);
        Object o = holder.getData();
        if(o instanceof GroupShareBookHistory) {
            GroupShareBookHistory holderItem = (GroupShareBookHistory) o;

            String bookId = holderItem.getBookId();
            String bookName = holderItem.getBookTitle();
            Intent intent = BookDetailsActivity.buildBookIntent(this,bookId,bookName,GroupBookSearchActivity.class.getSimpleName());
            String owner = EMClient.getInstance().groupManager().getGroup(groupId).getOwner();
            SupperActivity.putSfToIntent(StatEvent.create(StatEvent.SF_BOOK_FRIENDS_CIRCLE(owner)), intent);
            startActivity(intent);
        }
    }

    @Override
    public void onSuccess(String taskId, Object t) {
        onDownloadSuccess(taskId, (Book)t);
    }

    public void onDownloadSuccess(String taskId, Book book) {
        Logger.e("downloadTask","onSuccess-" + taskId + "");
        // Only tasks recorded in onCreated with a Book extra have an entry. Any other task id maps
        // to null and is ignored.
        Book storedBook = downloadingBooks.get(taskId);
        if(storedBook != null){
            showDownloadComplete(storedBook);
        }
    }

    @Override
    public void onError(String taskId, Throwable error) {
        // Every error is logged, but only known tasks produce a failure toast.
        Logger.e("downloadTask","onError-" + error.getMessage());
        Book book = downloadingBooks.get(taskId);
        if(book != null){
            showToast("《" + book.getBookTitle() + "》下载失败");
        }
    }

    @Override
    public void onProgressUpdate(String taskId, DownloadTask.ProgressInfo t) {
        Logger.e("downloadTask","onProgressUpdate-" + t.getScale());
    }

    @Override
    public void onCanceled(String taskId) {
        Logger.e("downloadTask","onCanceled-" + taskId + "");
        Book book = downloadingBooks.get(taskId);
        if(book != null){
            showToast("《" + book.getBookTitle() + "》已取消下载");
        }
    }

    @Override
    public void onCreated(DownloadTask task) {
        if(task != null){
            Logger.e("downloadTask","onCreated-" + task.getId() + "");
            taskIdList.add(task.getId());
            Object extraInfo = task.getExtraInfo();
            if(extraInfo instanceof Book){
                Book book = (Book)extraInfo;
                downloadingBooks.put(task.getId(),book);
                showToast("《" + book.getBookTitle() + "》已添加到下载队列");
            }
        }else{
            Logger.e("downloadTask","onCreated-task == null");
        }
    }

    @Override
    public void onStatusChanged(String taskId, DownloadTask task, DownloadTask.DownloadStatus newStatus, DownloadTask.DownloadStatus oldStatus) {
        Logger.e("downloadTask","onStatusChanged-" + task.getId() + newStatus.name());
    }

    @Override
    public boolean isDisabled() {
        return isSelfDestoryed();
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.download;
    }

    @Override
    public List<String> getTaskIdList() {
        return taskIdList;
    }

    /**
     * Ids are appended in onCreated; nothing here removes them.
     */
    List<String> taskIdList = new ArrayList<>();

    /**
     * 下载完成通知
     */
    private void showDownloadComplete(final Book b) {
        postRunOnUi(new UITask() {
            @Override
            public void run() {
                markBookDownloaded(b.getBookID());
                String message = "《" + b.getBookTitle() + "》下载完成";
                ToastUtil.show(GroupBookSearchActivity.this, message);
                BookShelfFragment.sendRefreshShelf();
            }
        });
    }

    /**
     * Posts the toast to the UI thread for the same reason as showDownloadComplete.
     */
    private void showToast(final String text) {
        postRunOnUi(new UITask() {
            @Override
            public void run() {
                ToastUtil.show(GroupBookSearchActivity.this, text);
            }
        });
    }

    private void buyOrDownloadBook(Book book) {
        // Passes this activity as both context and listener, so the task's callbacks come back to
        // the methods above.
        BookDownloadTask.startDownload(this,this,book);
    }

    /**
     * Every holder's data must be a GroupShareBookHistory, as searchBooks adds only those. Each
     * row with the given book id is flagged as already present and redrawn. Each match also sends
     * its own downloaded event, so duplicate rows of one book send one event apiece.
     */
    private void markBookDownloaded(String bookID) {
         List<ItemHolder> holders = adapter.getHolders();
         int size = holders.size();
        for(int i=0;i<size;i++) {
            GroupShareBookHistory groupShareBook = (GroupShareBookHistory) holders.get(i).getData();
            if (TextUtils.equals(groupShareBook.getBookId(), bookID)) {
                groupShareBook.setAlreadyExit(true);
                adapter.notifyItemChanged(i);
                sendBookDownloadedEvent(bookID);
            }
        }
    }

    private void sendBookDownloadedEvent(String bookID) {
        //书籍下载完成
        Event event=new Event(findLocation(GroupBookListActivity.class),DeviceInfo.EVENT_GROUP_SHARED_BOOK_DOWNLOADED);
        event.setData(bookID);
        sendEvent(event);
    }

    /**
     * Used for books the current user shared. A true result marks the row as downloaded without
     * downloading. A false result or any exception falls back to buyOrDownloadBook.
     */
    private void checkBookAndDownload(final Book book) {
        UpdateBookTask task = new UpdateBookTask(this, book) {
            @Override
            protected void onSuccess(Boolean t) throws Exception {
                super.onSuccess(t);
                if (t) {
                    markBookDownloaded(getBookId());
                }else{
                    buyOrDownloadBook(getBook());
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                buyOrDownloadBook(getBook());
            }

        };
        task.execute();
    }

    private void downloadOnlineBook(final Book book) {
        // Online books skip the download queue and go through AddToCartTask. A progress dialog
        // shows from onPreExecute until onFinally. Only a non-null true result marks the row and
        // refreshes the shelf; an exception shows a failure toast.
        AddToCartTask task = new AddToCartTask(this, book) {
            @Override
            protected void onSuccess(Boolean t) throws Exception {
                super.onSuccess(t);
                if (t != null && t) {
                    String bookId=book.getBookID();
                    markBookDownloaded(bookId);
                    BookShelfFragment.sendRefreshShelf();
                }
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在下载连载书籍");
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                ToastUtil.show(getContext(), "下载连载书籍失败");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        };
        task.execute();
    }

    /**
     * 判断是否有足够空间
     */
    private boolean hasEnoughStorage(int bookSize) {
        // A value of -1 means no SD card was found; the method toasts and refuses.
        float zdzSDCard = FileUtil.getAvailCountForSDCard(PathUtil.getStorageDir());
        if (zdzSDCard == -1) {
            ToastUtil.show(this, "未检测到SD卡");
            return false;
        }
        // Integer division, then tripled. For example, bookSize 5000 gives 4, so target is 12 and
        // the available count must be at least 12. Any bookSize under 1024 gives a target of 0.
        bookSize = bookSize / 1024;
        int target = bookSize * 3;
        if (zdzSDCard < target) {
            showAlertDialog("提示", "磁盘空间不足，无法下载");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 显示下载提示
     */
    private void showAlertDialog(String title, String text) {
        // A single OK button that only dismisses the dialog.
        AlertDialog alertDialog = DialogFactory.create(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(text);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Maps task id to Book. It is a Hashtable, whose methods are synchronized, and its initial
     * capacity of 3 grows as needed.
     */
    Map<String,Book> downloadingBooks=new Hashtable<>(3);

    /**
     * A row that is already present returns at once. Online books go to the cart task without a
     * storage check. Other books must pass the storage check; then the user's own shares get the
     * update check, and everything else downloads directly. A null current user takes the direct
     * path.
     */
    ItemActionListener itemClickListener = new ItemActionListener() {
        @Override
        public void onItemAction(ItemHolder holder, View view, int... data) {
            Object holderData = holder.getData();
            if (holderData instanceof GroupShareBookHistory) {
                GroupShareBookHistory shareBook = (GroupShareBookHistory) holderData;
                if (shareBook.isAlreadyExit()) {
                    return;
                }
                Book book = shareBook.toBook();
                if (book.isOnLineBook()) {
                    downloadOnlineBook(book);
                } else if (hasEnoughStorage(shareBook.getBookSize())) {
                    User user = UserManager.getCurrentUser();
                    if (user != null && TextUtils.equals(shareBook.getUserId(), user.getUserID())) {
                        checkBookAndDownload(book);
                    } else {
                        buyOrDownloadBook(book);
                    }
                }
            }
        }
    };

}
