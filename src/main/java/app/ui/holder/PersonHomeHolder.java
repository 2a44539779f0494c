/*
 * Binds a home-page book tile: a title, and a cover loaded through ImageLoaderUtil. The cover view
 * is sized once at view setup from the width passed to the constructor. A bind needs both an item
 * and its data, while refresh redoes only the title.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.adapterbase.BaseModelHolder;
import com.pelverix.model.HomePageBook;
import com.pelverix.util.ImageLoaderUtil;

import kit.UriUtil;

public class PersonHomeHolder extends BaseModelHolder<HomePageBook,Void>{
	private final String logTag = PersonHomeHolder.class.getSimpleName();
	ImageView coverIv;
	TextView titleTv;

    private final int imageWidth;
	
	public PersonHomeHolder(View view, Context context, int imageWidth) {
		super(view, context);
        this.imageWidth=imageWidth;
	}
	
	@Override
	protected void onInitViews(View view) {
		coverIv = (ImageView) this.findView(R.id.item_person_home_page_iv);
		titleTv = (TextView) this.findView(R.id.item_person_home_page_title_and_author);

        // The height is the width times 1.3, rounded, so a width of 200 px gives a height of 260
        // px.
        int imageHeight= Math.round(imageWidth*1.3f);

        UriUtil.setLayoutParamsByPX(coverIv,imageWidth,imageHeight);
	}
	
	@Override
	protected void onBindItem() {
		
		if(getItem()!=null && getItem().getData() != null){
			bindTitle();
			bindCover();
		}
		
	}
	
	@Override
	protected void onRefreshView() {
		// Unlike onBindItem there is no null check, so this needs an item that is already bound
		// and has data.
		bindTitle();
	}
	
	private void bindTitle(){
		HomePageBook book = getItem().getData();
		titleTv.setText(book.getBookTitle());
	}
	
	private void bindCover(){
		HomePageBook book = 	getItem().getData();
		// The default drawable is set before the loader call, so any earlier cover on this reused
		// tile is replaced first.
		coverIv.setImageResource(R.drawable.ic_book_default);
		ImageLoaderUtil.displayBookImage(book.getBookCoverURL(), book, coverIv);
	}
	
	@Override
	protected void onRecycleItem() {

	}
	
	@Override
	protected void onDestroy() {
		
	}
	
	@Override
	protected void onResetViews() {
		
	}

}
