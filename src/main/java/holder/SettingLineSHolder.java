package holder;

import android.content.Context;
import android.view.View;

import com.pelverix.base.BaseItemHolder;

/** A thin divider between setting rows: it shows its layout only. */
public class SettingLineSHolder extends BaseItemHolder {

    public SettingLineSHolder(View view, Context context) {
        super(view, context);
    }
}
