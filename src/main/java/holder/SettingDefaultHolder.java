package holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.SimpleItem;

/** A settings row: its title (a tap on it is the list's item click). */
public class SettingDefaultHolder extends BaseItemHolder {

    private TextView titleView;

    public SettingDefaultHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        titleView = findView(R.id.item_setting_title);
    }

    @Override
    protected void onBindItem() {
        titleView.setText(((SimpleItem) getItem().getData()).getItemTitle());
    }
}
