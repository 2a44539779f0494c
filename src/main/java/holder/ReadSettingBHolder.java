package holder;

import android.content.Context;
import android.view.View;

import com.pelverix.base.BaseItemHolder;

/** A wide divider between reading setting rows: it shows its layout only. */
public class ReadSettingBHolder extends BaseItemHolder {

    public ReadSettingBHolder(View view, Context context) {
        super(view, context);
    }
}
