package holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.ah3.BaseListHolder;
import com.pelverix.util.ImageLoaderUtil;

import app.response.CardItem;

/** A card of the sign-in page's card list: its image, title and description. */
public class SignDetailCardHolder extends BaseListHolder {

    private ImageView imageView;

    private TextView titleView;

    private TextView descView;

    public SignDetailCardHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void bindViews(View rootView) {
        imageView = findView(R.id.item_sign_detail_card_iv);
        titleView = findView(R.id.item_sign_detail_card_title);
        descView = findView(R.id.item_sign_detail_card_desc);
    }

    @Override
    protected void bindData() {
        CardItem card = (CardItem) getListItem().getData();
        titleView.setText(card.getTitle());
        descView.setText(card.getDescription());
        ImageLoaderUtil.displayPublicImage(card.getImg(), imageView, R.drawable.ic_book_default);
    }
}
