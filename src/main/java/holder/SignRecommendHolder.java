/*
 * Shows a recommended BookItem with its cover, title, intro and a read button with fixed text.
 * onInitViews finds the views and makes the holder the button's click listener; onBindItem fills
 * them from the item's data, and onClick hands the tap to the item's dispatchClick.
 */
package holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.model.BookItem;
import com.pelverix.util.ImageLoaderUtil;

/** A book recommended on the sign-in award page: cover, title and intro; its read button tells the row's listener. */
public class SignRecommendHolder extends BaseItemHolder2 implements View.OnClickListener {

    private final int mode;

    private ImageView coverImage;

    private TextView titleView;

    private TextView introView;

    private TextView readButton;

    public SignRecommendHolder(View view, Context context, int mode) {
        super(view, context);
        this.mode = mode;
    }

    @Override
    protected void onInitViews(View view) {
        coverImage = findView(R.id.item_sign_award_recommend_recycler_cover);
        titleView = findView(R.id.item_sign_award_recommend_recycler_title);
        introView = findView(R.id.item_sign_award_recommend_recycler_intro);
        readButton = findView(R.id.item_sign_award_recommend_recycler_read);
        readButton.setOnClickListener(this);
    }

    @Override
    protected void onBindItem() {
        BookItem d = (BookItem) getItem().getData();
        // The default cover is set before the load starts, so a reused row does not keep the
        // previous book's cover while the new one loads.
        coverImage.setImageResource(R.drawable.ic_book_default);
        ImageLoaderUtil.displayPublicImage(d.getImg(), coverImage, R.drawable.ic_book_default);
        titleView.setText(d.getTitle());
        introView.setText(d.getIntro());
        readButton.setText("阅读");
    }

    @Override
    public void onClick(View v) {
        // Passes the button and the holder's position, both read when the tap happens.
        getItem().dispatchClick(v, getItemPosition());
    }
}
