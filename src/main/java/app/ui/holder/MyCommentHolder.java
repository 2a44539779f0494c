/*
 * Renders one entry in the current user's own comment list: the book title in 《》, like and reply
 * counts, a rating bar and the comment text run through SpanTextHelper. onBindItem and
 * onRefreshView both call bindData, and clicks on highlighted text come back through onTextClick
 * to open a book search.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.activity.BookListActivity;
import com.pelverix.model.BookComment;
import com.pelverix.util.SpanTextHelper;
import com.pelverix.widget.ExpandableSpanTextView;

import com.pelverix.model.Book;
import kit.StringUtil;
import viewholder.BaseViewHolder;

/**
 * 我的评论

 */
public class MyCommentHolder extends BaseViewHolder<BookComment,Void> implements ExpandableSpanTextView.ExpandableTextListener {

    private ExpandableSpanTextView commentView;
    private RatingBar ratingBar;
    private TextView 	bookNameView,wellView,commentNumView;
    private SpanTextHelper spanHelper;

    public MyCommentHolder(View itemView , Context context) {
        super( itemView ,context );

        // Created once in the constructor so that every bind of this holder reuses the same
        // helper.
        spanHelper = new SpanTextHelper();
    }

    @Override
    protected void onInitViews(View itemView) {
        ratingBar = (RatingBar) find(R.id.item_book_club_myComment_list_rating);
        wellView  = (TextView) find(R.id.item_book_club_myComment_list_well);
        commentNumView = (TextView) find(R.id.item_book_club_myComment_list_commentNum);
        bookNameView = (TextView) find(R.id.item_book_club_myComment_list_book_name);
        commentView = (ExpandableSpanTextView) find(R.id.item_book_club_myComment_list_comment);
        // Highlight clicks on the comment view are delivered to onTextClick below.
        commentView.setOnHighlightTextListener(this);
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onBindItem() {
        bindData();
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected void onRefreshView() {
    	bindData();
    }

    @Override
    protected void onResetViews() {

    }

    private void bindData(){
    	
    	BookComment bookComment = getItem().getData();
    	
    	// A null comment skips binding entirely and leaves the views as the previous item left
    	// them.
    	if(bookComment==null) return;
    	
    	Book book = bookComment.getBook();
    	
    	// The title is wrapped in 《》, the same markers that onTextClick looks for.
    	bookNameView.setText("《"+book.getTitle()+"》");
    	wellView.setText("点赞 "+bookComment.getRank());
    	commentNumView.setText("评论 "+bookComment.getReply());
    	// The ranking is halved before it is shown on the RatingBar, so 8 becomes 4 stars.
    	ratingBar.setRating(bookComment.getRanking()/2);
    	
    	spanHelper.setSpanText(StringUtil.decode(bookComment.getContent()), null, null, commentView);
    }

    @Override
    public void onTextClick(String text) {
    	// Only text starting with 《 starts a search, and its first and last characters are
    	// stripped, so "《Title》" searches for "Title".
    	if(text.startsWith("《")){
    		getMyContext().startActivity(BookListActivity.searchIntent(getMyContext(), text.substring(1, text.length()-1)));
    	}
    }

    @Override
    public void onTextLongClick(String text, String position) {

    }

}
