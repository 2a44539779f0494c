/*
 * Single-method callback that receives the DialogFragment passed to onDialogCreated.
 */
package com.pelverix.fragment;

import android.support.v4.app.DialogFragment;

public interface DialogShowListener {
	void onDialogCreated(DialogFragment df);
}
