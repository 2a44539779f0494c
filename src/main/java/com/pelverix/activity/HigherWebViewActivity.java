/*
 * Subclasses WebViewActivity; every override here only passes to its super method, and each one
 * carries the @JavascriptInterface annotation.
 */
package com.pelverix.activity;

import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

// 基于WebViewActivity的
public class HigherWebViewActivity extends WebViewActivity {

	@JavascriptInterface
	@Override
	protected void onCreate(Bundle bundle) {

		super.onCreate(bundle);
	}

	@JavascriptInterface
	@Override
	protected void onResume() {
		super.onResume();
	}

	@JavascriptInterface
	@Override
	protected void onPause() {
		super.onPause();
	}

	@JavascriptInterface
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	@JavascriptInterface
	public void handOnPageFinished(WebView view, String url, boolean isError) {
		super.handOnPageFinished(view, url, isError);
	};

}
