// Stands in for the maker's core SDK class com.core.sdk.core.DialogDismissListener.
package com.core.sdk.core;

import android.content.DialogInterface;
import android.os.Bundle;

/** Hands a dialog's dismissal to its owner's onDismiss(id, dialog, data). */
public class DialogDismissListener implements DialogInterface.OnDismissListener {

    /** Implemented by BaseActivity and BaseFragment. */
    public interface Callback {
        boolean onDismiss(int id, DialogInterface dialog, Bundle data);
    }

    private final int id;

    private final Callback owner;

    private final Bundle data;

    public DialogDismissListener(int id, Callback owner, Bundle data) {
        this.id = id;
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (owner != null) owner.onDismiss(id, dialog, data);
    }
}
