/*
 * Declares callbacks that receive a DialogFragment when it opens and closes.
 */
package com.pelverix.fragment;

import android.support.v4.app.DialogFragment;

public interface DialogLifecycleListener {
	
	void onDialogOpened(DialogFragment df);
	
	void onDialogClosed(DialogFragment df);
	
}
