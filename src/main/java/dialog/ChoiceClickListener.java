package dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

/**
 * The click of a two-button dialog: closes the dialog, then tells the listener onOK (choice 1) or
 * onCancel (choice 0) with the dialog's parameters.
 */
public class ChoiceClickListener implements View.OnClickListener {

    /** Told which button of a choice dialog was pressed. */
    public interface ChoiceDialogListener {
        void onOK(Bundle params);

        void onCancel(Bundle params);
    }

    private final ChoiceDialogListener listener;
    private final int choice;
    private final Bundle params;
    private final Dialog dialog;

    public ChoiceClickListener(ChoiceDialogListener listener, int choice, Bundle params, Dialog dialog) {
        this.listener = listener;
        this.choice = choice;
        this.params = params;
        this.dialog = dialog;
    }

    public Bundle getParams() {
        return params;
    }

    @Override
    public void onClick(View v) {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        if (listener == null) return;
        if (choice == 1) {
            listener.onOK(params);
        } else {
            listener.onCancel(params);
        }
    }
}
