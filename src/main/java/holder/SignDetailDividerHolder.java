package holder;

import android.content.Context;
import android.view.View;

import com.pelverix.ah3.BaseListHolder;

/** The divider line between rows of the sign-in page's card list: it shows its layout only. */
public class SignDetailDividerHolder extends BaseListHolder {

    public SignDetailDividerHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void bindViews(View rootView) {
    }

    @Override
    protected void bindData() {
    }
}
