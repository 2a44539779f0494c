package holder;

import android.content.Context;
import android.view.View;

import com.pelverix.R;

/** A card of the sign-in page's card list: its image, title and description. */
public class SignDetailCardHolder extends SignDetailHolder {

    public SignDetailCardHolder(View view, Context context) {
        super(view, context, R.id.item_sign_detail_card_iv, R.id.item_sign_detail_card_title, R.id.item_sign_detail_card_desc);
    }
}
