package holder;

import android.content.Context;
import android.view.View;

import com.pelverix.R;

/**
 * A reading setting with an on/off switch: its title and switch. Turning the switch sets the
 * item's check and tells the row's listener with the switch as the view; while the item is not
 * enabled the switch is locked and a tap on the row tells the listener with the row as the view.
 */
public class ReadSettingToggleHolder extends SettingToggleHolder {

    public ReadSettingToggleHolder(View view, Context context) {
        super(view, context, R.id.item_read_setting_toggle_title, R.id.item_read_setting_toggle_btn);
    }
}
