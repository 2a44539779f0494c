/*
 * Shows one hit of an in-book text search: the title and the matching text with the keyword
 * highlighted. onBindItem and onRefreshView both call bindSearchResult, and the holder keeps no
 * item state.
 */
package app.ui.holder;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.GlobalConfig;
import com.pelverix.util.BookUtil;
import viewholder.BaseViewHolder;

public class SearchResultHolder extends BaseViewHolder<BookUtil.SearchResult, Void> {

    private final String TAG = SearchResultHolder.class.getSimpleName();

    TextView contentText;

    TextView pageText;

    TextView titleText;

    public SearchResultHolder(View itemView, Context myContext) {
        super(itemView, myContext);

    }

    @Override
    protected void onInitViews(View root) {
        this.contentText = (TextView) find(R.id.item_search_tv);
        this.pageText = (TextView) find(R.id.item_search_page);
        this.titleText = (TextView) find(R.id.item_search_title_tv);
    }

    @Override
    protected void onBindItem() {
        bindSearchResult();
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        bindSearchResult();
    }

    @Override
    protected void onDestroy() {
        this.contentText = null;
    }

    @Override
    protected void onResetViews() {

    }

    private void bindSearchResult() {
        BookUtil.SearchResult searchResult = getItem().getData();
        String keyword = searchResult.getKeyword();
        // Every occurrence of the keyword is wrapped in a font tag using the app's global color,
        // and the result is parsed as HTML. For example, keyword "sea" in "sea and sea" colors
        // both words. The replace is literal and case-sensitive, so "Sea" is not colored.
        String html = "<font color=\"" + GlobalConfig.GLOBAL_COLOR_STR + "\">" + keyword + "</font>";
        String content = searchResult.getContent().replace(keyword, html);
        contentText.setText(Html.fromHtml(content));
        titleText.setText(searchResult.getTitle());
    }
}
