/*
 * Declares callbacks that receive a DialogFragment on show and an untyped Object result.
 */
package com.pelverix.fragment;

import android.support.v4.app.DialogFragment;

/**
 * 用于Dialog调用后返回数据的回调方法
 */
public interface DialogResultCallback {
	
	void onDialogShow(DialogFragment df);
	
	void onDialogResult(DialogFragment df,Object data);
	
}
