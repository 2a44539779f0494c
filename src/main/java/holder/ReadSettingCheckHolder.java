/*
 * Shows a checkable reading setting from a CheckItem. The whole row takes taps, not the check box.
 * onClick flips the item's own flag, mirrors it on the box and then dispatches the click, so the
 * listener sees the new value. onRefreshView reads the item again, which lets the list resync the
 * row after outside changes.
 */
package holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.CheckItem;

/** A reading setting that is checked or not: its title and check box; a tap on the row flips it and tells the row's listener. */
public class ReadSettingCheckHolder extends BaseItemHolder implements View.OnClickListener {

    private TextView titleView;

    private CheckBox checkBox;

    public ReadSettingCheckHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        titleView = findView(R.id.item_read_setting_cb_title);
        checkBox = findView(R.id.item_read_setting_cb_check);
        // With the box unclickable, the row's listener is the only path that changes the check, so
        // the box and the item's flag change together.
        checkBox.setClickable(false);
        view.setOnClickListener(this);
    }

    @Override
    protected void onBindItem() {
        onRefreshView();
    }

    @Override
    protected void onRefreshView() {
        CheckItem item = (CheckItem) getItem().getData();
        titleView.setText(item.getItemTitle());
        checkBox.setChecked(item.isCheck());
    }

    @Override
    public void onClick(View v) {
        CheckItem item = (CheckItem) getItem().getData();
        // The model is updated before the dispatch, so an item that was false becomes true and the
        // listener reads true.
        item.setCheck(!item.isCheck());
        checkBox.setChecked(item.isCheck());
        getItem().dispatchClick(v, getItemPosition());
    }
}
