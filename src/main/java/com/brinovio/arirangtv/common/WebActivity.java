/*
 * Shows a single web page in a WebView, taking the page URL and top-bar title from the launching
 * intent or, after recreation, from the saved state. Back first walks the WebView's history and
 * closes the screen only when there is no earlier page.
 */
package com.brinovio.arirangtv.common;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brinovio.arirangtv.BaseActivity;
import com.brinovio.arirangtv.R;

/**
 * 웹 액티비티
 */
public class WebActivity extends BaseActivity {
	/**
	 * Extra keys, reused as the saved-state keys in onSaveInstanceState.
	 */
	public final static String EXTRA_URL = "url";
	public final static String EXTRA_TITLE = "title";

	private WebViewClient mWebViewClient;

	private WebView mWebview;
	private String mUrl;
	private String mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		// Saved state takes precedence over the intent on recreation; a missing key gives an empty
		// URL or title.
		if (savedInstanceState != null) {
			mUrl = savedInstanceState.getString(EXTRA_URL, "");
			mTitle = savedInstanceState.getString(EXTRA_TITLE, "");
		} else if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			mUrl = bundle.getString(EXTRA_URL, "");
			mTitle = bundle.getString(EXTRA_TITLE, "");
		}

		mToolbar = (Toolbar) findViewById(R.id.tb_global);
		setSupportActionBar(mToolbar);

		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayShowHomeEnabled(false);//no-logo처리


		setTopbarTitle(mTitle);

		setTopBarHomeClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mWebview = (WebView) findViewById(R.id.wv_web);
		// A plain WebViewClient keeps links the page follows inside this WebView instead of
		// handing them to another app.
		mWebViewClient = new WebViewClient() {
		};
		mWebview.loadUrl(mUrl);
		mWebview.setWebViewClient(mWebViewClient);
		mWebview.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Kept so that a recreated screen loads the same page under the same title.
		outState.putString(EXTRA_URL, mUrl);
		outState.putString(EXTRA_TITLE, mTitle);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		if (mWebview.canGoBack()) {
			mWebview.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
