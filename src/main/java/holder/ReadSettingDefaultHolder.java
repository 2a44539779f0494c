/*
 * Shows a reading setting row from a SettingRowItem: a title, plus a right-hand value whose colour
 * the item can override. onBindItem and onRefreshView both run the same refresh.
 */
package holder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.SettingRowItem;

/** A reading setting row: its title and, on the right, its value in its colour. */
public class ReadSettingDefaultHolder extends BaseItemHolder {

    private TextView titleView;

    private TextView rightView;

    private ColorStateList rightDefaultColors;

    public ReadSettingDefaultHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        titleView = findView(R.id.item_read_setting_title);
        rightView = findView(R.id.item_read_setting_right);
        // The layout's own colours are captured once, before any item changes them, so a reused
        // row whose item sets no colour can go back to them.
        rightDefaultColors = rightView.getTextColors();
    }

    @Override
    protected void onBindItem() {
        onRefreshView();
    }

    @Override
    protected void onRefreshView() {
        SettingRowItem item = (SettingRowItem) getItem().getData();
        titleView.setText(item.getItemTitle());
        rightView.setText(item.getRightTv());
        // A colour of 0 means the default; any other int is applied as a colour, so fully
        // transparent black cannot be chosen as a colour.
        if (item.getRightTvColor() != 0) rightView.setTextColor(item.getRightTvColor());
        else rightView.setTextColor(rightDefaultColors);
    }
}
