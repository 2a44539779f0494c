package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/** Tells a confirm dialog's listener that the dialog closed, however it was closed. */
public class ConfirmDismissListener implements DialogInterface.OnDismissListener {

    /** Told that a confirm dialog closed. */
    public interface ConfirmListener {
        void onDismiss(Context context, Bundle params);
    }

    private final Context context;
    private final ConfirmListener listener;
    private final Bundle params;

    public ConfirmDismissListener(Context context, ConfirmListener listener, Bundle params) {
        this.context = context;
        this.listener = listener;
        this.params = params;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null) listener.onDismiss(context, params);
    }
}
