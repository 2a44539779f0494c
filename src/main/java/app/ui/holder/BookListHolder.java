/*
 * Fills a book list row from a Book item: cover, title, author, description, first tag, optional
 * first category and a stat line chosen by the book's current sort order. initViews looks up the
 * widgets and wires the read button. bindData writes the text and then loads the cover, while
 * refreshData redraws only the stat line. Each binding step and the click handler first check that
 * the item's data is a Book, and otherwise leave the row untouched.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.util.ImageLoaderUtil;

import app.api.ApiClient;
import com.pelverix.model.Book;
import kit.DateUtil2;
import kit.DensityUtil;
import kit.StringUtil;

import java.util.List;

/**
 * 书籍的通用列表项holder
 */
public class BookListHolder extends ClassifyViewHolder implements View.OnClickListener  {

    /**
     * 封面
     */
    ImageView cover;

    /**
     * 书名
     */
    TextView titleView;

    /**
     * 作者名
     */
    TextView authorView;

    /**
     * 简介
     */
    TextView descView;

    /**
     * 标签
     */
    TextView tagView;

    /**
     * 分类标签
     */
    TextView categoryView;

    /**
     * 排序相关信息(人气、评分、收藏等)
     */
    TextView orderView;

    /**
     * 阅读按钮
     */
    TextView readButton;

    /**
     * 是否显示分类标签
     */
    private boolean showCategory=false;

    /**
     * 封面大小
     */
    private int coverSize=0;

    public BookListHolder(View itemView, Context myContext) {
        super(itemView, myContext);
    }

    @Override
    protected void onRecycle() {

    }

    @Override
    protected void initViews(View view) {
        // The casts here and the setVisibility calls below assume the item layout contains these
        // ids with these widget types.
        cover=(ImageView)find(R.id.item_book_list_iv);
        titleView=(TextView)find(R.id.item_book_list_title);
        authorView=(TextView)find(R.id.item_book_list_author);
        descView=(TextView)find(R.id.item_book_list_desc);
        tagView=(TextView)find(R.id.item_book_list_tag_first);
        categoryView=(TextView)find(R.id.item_book_list_category_name);
        orderView=(TextView)find(R.id.item_book_list_category_order);

        // 隐藏多选框和评分控件
        find(R.id.item_book_list_cb).setVisibility(View.GONE);
        find(R.id.item_book_list_rating_bar).setVisibility(View.GONE);

        readButton=(TextView)find(R.id.item_cell_common_to_read_tv);
        // The read button is optional: when the layout lacks it, no listener is set and onClick
        // never matches it.
        if(readButton!=null){
            readButton.setVisibility(View.VISIBLE);
            readButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if(v==readButton){
            Object dataObj= getItem().getData();
            if(dataObj instanceof Book){
                Book book=(Book)dataObj;
                // Online books open the reader directly by id; other books open the detail page
                // with id, title and the inherited source value.
                if(book.isOnLineBook()){
                    readButton.getContext().startActivity(BookReadingActivityNew.createIntentByBookId2(readButton.getContext(),book.getId()));
                }else{
                    readButton.getContext().startActivity(BookDetailsActivity.buildBookIntent(readButton.getContext(),book.getId(),book.getTitle(),source));
                }
            }
        }
    }

    @Override
    protected void bindData() {
        bindBookInfo();
        loadCover();
    }

    @Override
    protected void refreshData() {
        bindOrderText();
    }

    @Override
    protected void onRelease() {

    }


    /**
     *绑定书籍信息到控件
     */
    private void bindBookInfo(){
        Object dataObj=getItem().getData();
        if(dataObj instanceof Book){
            Book book=(Book)dataObj;
            titleView.setText(book.getTitle());
            String tmpString="";
            // A null or blank author yields an empty string, so a recycled row never keeps the
            // previous book's author.
            if(book.getAuthor()!=null&&book.getAuthor().trim().length()>0){
                tmpString+=book.getAuthor();
            }
            authorView.setText(tmpString);
            descView.setText(book.getDesc());
            List<String> tags =book.getTags();
            // Only the first tag is shown; with no tags or an empty first tag, the tag view is
            // hidden.
            tmpString = tags!=null&&tags.size()>0 ? tags.get(0) :"";
            if(StringUtil.isNotEmpty(tmpString)){
                tagView.setText(tmpString);
                if(tagView.getVisibility()!=View.VISIBLE) {
                    tagView.setVisibility(View.VISIBLE);
                }
            }else{
                tagView.setVisibility(View.GONE);
            }
            // 分类标签
            if(showCategory){
                // This branch runs only while showCategory is true; it starts false, so by default
                // the category view is hidden, and like the tag only the first category is shown.
                List<String> cates=book.getCategories();
                tmpString=cates!=null&&cates.size()>0?cates.get(0):"";
                if(StringUtil.isNotEmpty(tmpString)){
                    categoryView.setText(tmpString);
                    if(categoryView.getVisibility()!=View.VISIBLE) {
                        categoryView.setVisibility(View.VISIBLE);
                    }
                }else{
                    categoryView.setVisibility(View.GONE);
                }
            }else{
                categoryView.setVisibility(View.GONE);
            }
        }
        // Runs for non-Book data too; bindOrderText then returns on its own type check.
        bindOrderText();
    }

    private void loadCover(){
        Object dataObj=getItem().getData();
        if(dataObj instanceof Book){
            Book book=(Book)dataObj;
            // The cover size is computed once per holder as 80dp converted to pixels; 0 marks it
            // as not yet computed.
            if(coverSize==0) {
                coverSize = DensityUtil.dip2px(getMyContext(),80);
            }
            // A blank image path, or any exception from building the CDN URL or starting the load,
            // falls back to the default cover.
            if(book.getImg()==null||book.getImg().trim().length()==0){
                cover.setImageResource(R.drawable.ic_book_default);
                return;
            }
            try {
                ImageLoaderUtil.displayBookImage(ApiClient.getCdnUrl(book.getImg()), book, cover);
            }catch (Exception e){
                cover.setImageResource(R.drawable.ic_book_default);
            }
        }
    }

    private void bindOrderText(){
        Book book=null;
        Object dataObj=getItem().getData();
        if(dataObj instanceof Book){
            book=(Book)dataObj;
        }else{
            return;
        }

        String sortText=null;
        // currOrder chooses the stat: 1 is popularity from downloads, 2 is last active time, 3 is
        // score and 5 is favourites. Case 4 and any other value leave sortText null, which hides
        // the view.
        switch (book.getCurrOrder()){
            case 1 :
                int dC=book.getDownloadCount();
                // Counts of ten thousand or more are shown in units of 万 with one truncated
                // decimal. For example, 123456 gives w=12 and q=3, so the text is 12.3万人气; 120500
                // gives q=0 and just 12万人气. Zero or negative counts show nothing.
                if(dC>=1*10000){
                    int w=dC/10000;
                    int q=(dC%10000)/1000;
                    String qs=q<=0?"": "."+q;
                    sortText=w+qs+"万人气";
                }else if(dC>0){
                    sortText=dC+"人气";
                }
                break;
            case 2:
                String aTime=book.getActiveTime();
                if(!StringUtil.isEmpty(aTime)){
                    try {
                        // A time that does not parse with this pattern, or a failure while
                        // formatting it, is swallowed and leaves the stat hidden.
                        long millions = DateUtil2.getMillonsByDateStr(aTime, "yyyy-MM-dd HH:mm:ss");
                        sortText=formatActiveTime(millions);
                    }catch (Exception e){}
                }
                break;
            case 3:
                // The score is truncated, not rounded: 4.9 shows as 4评分, and scores below 1 hide
                // the stat.
                if(((int)book.getScore())>0){
                    sortText=((int)book.getScore())+"评分";
                }
                break;
            case 4:
                break;
            case 5 :
                int zC= book.getFavouriteCount();
                if(zC>0){
                    sortText=zC+"人收藏";
                }
                break;
        }
        // Visibility is set in both branches so a recycled row reflects the current book.
        if(StringUtil.isEmpty(sortText)){
            orderView.setVisibility(View.GONE);
        }else{
            orderView.setText(sortText);
            orderView.setVisibility(View.VISIBLE);
        }
    }
}
