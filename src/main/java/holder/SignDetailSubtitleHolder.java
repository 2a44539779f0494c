/*
 * Fills a section header with a SectionItem's title and description. bindViews finds both views,
 * and bindData sets their text and hides the description view when the item has none.
 */
package holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.ah3.BaseListHolder;
import com.pelverix.model.SectionItem;

/** A section title of the sign-in page's card list: its title and description. */
public class SignDetailSubtitleHolder extends BaseListHolder {

    private TextView titleView;

    private TextView descView;

    public SignDetailSubtitleHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void bindViews(View rootView) {
        titleView = findView(R.id.layout_sign_detail_subtitle_title);
        descView = findView(R.id.layout_sign_detail_subtitle_desc);
    }

    @Override
    protected void bindData() {
        Object data = getListItem().getData();
        // Data of any other type, null included, leaves both views showing whatever they were last
        // bound to.
        if (!(data instanceof SectionItem)) return;
        SectionItem section = (SectionItem) data;
        titleView.setText(section.getTitle());
        descView.setText(section.getDesc());
        // Only null hides the view; an empty description keeps it visible.
        descView.setVisibility(section.getDesc() == null ? View.GONE : View.VISIBLE);
    }
}
