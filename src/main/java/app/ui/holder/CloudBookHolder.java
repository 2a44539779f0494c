/*
 * Shows one book from the user's cloud shelf with its cover, title, author, reading progress and a
 * download control. First binding sets both text and cover, but a refresh rebinds only the text,
 * so the cover is not reloaded on state changes. Whether the download button or the downloading
 * label shows depends on a static map kept by the cloud shelf activity and keyed by book ID.
 * Clicks are passed back to the adapter item through notifyStateChanged with this holder's
 * position.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import download.ThreadPoolConfig;
import viewholder.BaseViewHolder;

import com.pelverix.R;
import com.pelverix.activity.UserCloudBookShelfActivity;
import com.pelverix.model.Book;
import com.pelverix.model.ReadProgress3;
import com.pelverix.util.ImageLoaderUtil;

public class CloudBookHolder extends BaseViewHolder<ReadProgress3,Void> implements View.OnClickListener {

    ImageView coverView;
    TextView titleView;
    TextView authorView;
    TextView descView;
    ImageView downloadButton;
    TextView downloadText;


    private final String TAG=CloudBookHolder.class.getSimpleName();

    public CloudBookHolder(View target, Context cnt) {
        super(target, cnt);
    }

    @Override
    protected void onInitViews(View rootView) {
        this.coverView=find(R.id.item_user_cloud_bf_list_iv);
        this.titleView=find(R.id.item_user_cloud_bf_list_title);
        this.authorView=find(R.id.item_user_cloud_bf_list_author);
        this.descView=find(R.id.item_user_cloud_bf_list_desc);
        this.downloadButton=find(R.id.item_user_cloud_bf_list_download);
        // The holder itself handles download taps; see onClick.
        this.downloadButton.setOnClickListener(this);

        this.downloadText=find(R.id.item_user_cloud_bf_list_download_tv);
    }

    @Override
    protected void onBindItem() {
        bindText();
        bindCover();
    }

    @Override
    protected void onRefreshView() {
        bindText();
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onDestroy() {
        onRecycleItem();
        this.coverView=null;
        this.titleView=null;
        this.descView=null;
    }

    /**
     * Stops without touching any view when either the progress data or its book is missing.
     */
    private void bindText() {
        ReadProgress3 data=getItem().getData();
        if(data==null) return;
        Book book=data.getBook();
        if(book==null) return;
        String title=book.getBookTitle();
        this.titleView.setText(title);
        String author=book.getBookAuthor();
        // A null or blank author gives an empty label instead of a bare prefix.
        String authorTitle="";
        if(author!=null&&author.trim().length()>0){
            authorTitle="作者:"+author;
        }
        this.authorView.setText(authorTitle);
        // If the book ID is in the activity's downloading map, the button is swapped for the
        // downloading text, so a row rebound during a download still shows that it is in progress.
        if(UserCloudBookShelfActivity.downloadingMap.containsKey(book.getBookID())){
            this.downloadButton.setVisibility(View.GONE);
            this.downloadText.setVisibility(View.VISIBLE);
        }else {
            this.downloadButton.setVisibility(View.VISIBLE);
            this.downloadText.setVisibility(View.GONE);
        }
        // The percent is formatted with two decimals, e.g. 37.5 becomes "37.50"; the format below
        // appends a literal percent sign through %%.
        String percent=String.format("%.2f",data.getTotalPercent());
        String lastReadTime=data.getLastReadTime();
        // Only the part of the last read time before the first space is shown. If the time is null
        // or has no space, indexOf returns -1 and substring throws, and the catch then hides the
        // whole progress line.
        try {
            descView.setVisibility(View.VISIBLE);
            lastReadTime = lastReadTime.substring(0, lastReadTime.indexOf(" "));
            this.descView.setText(String.format("进度：\t%s%%(%s)", percent, lastReadTime));
        }catch (Exception ex){
            descView.setVisibility(View.GONE);
        }
    }

    private void bindCover() {
        ReadProgress3 data=getItem().getData();
        if(data==null) return;
        Book book=data.getBook();
        // The default cover is set first, so a reused row never shows the previous book's image
        // while loading or when the book has no cover URL.
        this.coverView.setImageResource(R.drawable.ic_book_default);
        if(book==null || book.getBookCoverURL()==null || book.getBookCoverURL().trim().length()==0){
            return;
        }
        String coverUrl=null;
        // A failure while resolving the generic cover URL is only printed, and the loader is then
        // called with a null URL.
        try {
            coverUrl=book.getGenericBookCoverURL();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        ImageLoaderUtil.displayBookImage(coverUrl,book,this.coverView);
    }

    @Override
    public void onClick(View v) {
        if(v==downloadButton){
            // A download tap is dropped when a task for this book already exists in the thread
            // pool's task map, so repeated taps don't queue duplicate downloads. Clicks on any
            // other view go straight to the item.
            if(ThreadPoolConfig.isExistsFromPollTaskMap(getItem().getData().getBook().getBookID())){
                return;
            }
        }
        getItem().notifyStateChanged(v,posIndex);
    }

    @Override
    protected void onResetViews() {

    }

}
