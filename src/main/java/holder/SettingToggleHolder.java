package holder;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.CheckableItem;
import com.pelverix.widget.MyToggleButton;

/**
 * A setting with an on/off switch: its title and switch. Turning the switch sets the
 * item's check and tells the row's listener with the switch as the view; while the item is not
 * enabled the switch is locked and a tap on the row tells the listener with the row as the view.
 */
public class SettingToggleHolder extends BaseItemHolder implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private TextView titleView;

    private MyToggleButton toggle;

    private final int titleId, toggleId;

    public SettingToggleHolder(View view, Context context) {
        this(view, context, R.id.item_setting_toggle_title, R.id.item_setting_toggle_btn);
    }

    /** A toggle row of the given title and switch views. */
    protected SettingToggleHolder(View view, Context context, int titleId, int toggleId) {
        super(view, context);
        this.titleId = titleId;
        this.toggleId = toggleId;
    }

    @Override
    protected void onInitViews(View view) {
        titleView = findView(titleId);
        toggle = findView(toggleId);
        view.setOnClickListener(this);
    }

    @Override
    protected void onBindItem() {
        CheckableItem item = (CheckableItem) getItem().getData();
        titleView.setText(item.getItemTitle());
        onRefreshView();
    }

    @Override
    protected void onRefreshView() {
        CheckableItem item = (CheckableItem) getItem().getData();
        toggle.setOnCheckedChangeListener(null);
        toggle.setChecked(item.isCheck());
        toggle.setEnabled(item.isEnabled());
        toggle.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        ((CheckableItem) getItem().getData()).setCheck(checked);
        getItem().dispatchClick(button, getItemPosition());
    }

    @Override
    public void onClick(View v) {
        CheckableItem item = (CheckableItem) getItem().getData();
        if (item.isEnabled()) {
            toggle.toggle();
        } else {
            getItem().dispatchClick(v, getItemPosition());
        }
    }
}
