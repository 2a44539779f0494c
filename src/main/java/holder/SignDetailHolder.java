package holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.ah3.BaseListHolder;
import com.pelverix.util.ImageLoaderUtil;

import app.response.CardItem;

/** A card of the sign-in page's activity row: its image, title and description. */
public class SignDetailHolder extends BaseListHolder {

    private ImageView imageView;

    private TextView titleView;

    private TextView descView;

    public SignDetailHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void bindViews(View rootView) {
        imageView = findView(R.id.layout_sign_detail_active_iv);
        titleView = findView(R.id.layout_sign_detail_active_title);
        descView = findView(R.id.layout_sign_detail_active_desc);
    }

    @Override
    protected void bindData() {
        CardItem card = (CardItem) getListItem().getData();
        titleView.setText(card.getTitle());
        descView.setText(card.getDescription());
        ImageLoaderUtil.displayPublicImage(card.getImg(), imageView, R.drawable.ic_book_default);
    }
}
