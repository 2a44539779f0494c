package holder;

import android.content.Context;
import android.view.View;

import com.pelverix.base.BaseItemHolder;

/** A wide divider between setting rows: it shows its layout only. */
public class SettingLineBHolder extends BaseItemHolder {

    public SettingLineBHolder(View view, Context context) {
        super(view, context);
    }
}
