package holder;

import android.content.Context;
import android.view.View;

import com.pelverix.base.BaseItemHolder;

/** A thin divider between reading setting rows: it shows its layout only. */
public class ReadSettingLHolder extends BaseItemHolder {

    public ReadSettingLHolder(View view, Context context) {
        super(view, context);
    }
}
