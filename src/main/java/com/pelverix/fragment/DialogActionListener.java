/*
 * Declares callbacks that receive a DialogFragment when it is cancelled or dismissed.
 */
package com.pelverix.fragment;

import android.support.v4.app.DialogFragment;

public interface DialogActionListener {
	
	void onDialogCancel(DialogFragment df);
	
	void onDialogDismiss(DialogFragment df);
	
}
