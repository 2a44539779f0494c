package holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.AdvItem;

/** An ad row of a book list: the row's view holds the ad's own view. */
public class BookAdvHolder extends BaseItemHolder {

    public BookAdvHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onBindItem() {
        showAd((ViewGroup) getRootView(), (AdvItem) getItem().getData());
    }

    /** Puts the ad's own view (taken from any former parent) into the row's container, alone. */
    public static void showAd(ViewGroup container, AdvItem adv) {
        container.removeAllViews();
        View adView = adv.getAdvView();
        if (adView == null) return;
        if (adView.getParent() instanceof ViewGroup) ((ViewGroup) adView.getParent()).removeView(adView);
        container.addView(adView);
    }
}
