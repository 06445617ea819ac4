/*
 * Methods marked @JavascriptInterface can be called from page JavaScript once this object is added
 * to a WebView.
 */
package com.brinovio.arirangtv.util;

import android.webkit.JavascriptInterface;

public class BrinovioWebCallback {
	@JavascriptInterface
	public void showKeyboard() {
	}

	@JavascriptInterface
	public void hideKeyboard() {
	}
}
