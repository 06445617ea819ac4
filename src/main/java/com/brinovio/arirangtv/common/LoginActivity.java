/*
 * Login screen that sends the entered id and password to LoginParser on a background thread and
 * acts on the integer code it returns. On success it saves or clears the auto-login credentials in
 * Setting, according to the checkbox. It then returns RESULT_OK with the id under EXTRA_ID and
 * finishes. Each failure code shows its own toast and re-enables the form. The join button opens
 * the signup URL in an external viewer.
 */
package com.brinovio.arirangtv.common;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.brinovio.arirangtv.BaseActivity;
import com.brinovio.arirangtv.R;
import com.brinovio.arirangtv.data.BrinovioAPI;
import com.brinovio.arirangtv.parser.LoginParser;
import com.brinovio.arirangtv.util.BrinovioUtil;
import com.brinovio.arirangtv.util.FMTextUtils;
import com.brinovio.arirangtv.util.Setting;

public class LoginActivity extends BaseActivity {
	/**
	 * Key for the logged-in id in the result intent sent back on success.
	 */
	public static final String EXTRA_ID = "extra_id";
	public static final int REQUEST_LOGIN = 205;

	private EditText mIdInput;
	private EditText mPasswordInput;
	private Button mLoginBtn;
	private ProgressBar mLoadingView;
	private CheckBox mAutoLogin;
	private boolean mIsAutoLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// TOP BAR
		mToolbar = (Toolbar) findViewById(R.id.tb_global);
		setSupportActionBar(mToolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		setTopbarTitle("Login");
		setTopBarHomeClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mIdInput = (EditText) findViewById(R.id.et_id);
		mPasswordInput = (EditText) findViewById(R.id.et_password);
		mAutoLogin = (CheckBox)findViewById(R.id.cb_auto_login);
		mLoginBtn = (Button) findViewById(R.id.bt_login);
		mLoadingView = (ProgressBar) findViewById(R.id.pb_loading);

		// The checkbox starts from the stored auto-login preference.
		mIsAutoLogin = Setting.INSTANCE.isAutoLogin();

		// Private IME option asking keyboards that understand it to open in English input mode.
		mIdInput.setPrivateImeOptions("defaultInputmode=english;");
		mPasswordInput.setPrivateImeOptions("defaultInputmode=english;");
		mAutoLogin.setChecked(mIsAutoLogin);
		FMTextUtils.setCustomFont(mAutoLogin, this, 0);
		
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickLogin();
			}
		});

		findViewById(R.id.bt_join).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(BrinovioAPI.INSTANCE.getSignupUrl()));
				startActivity(intent);
			}
		});
	}
	
	private void clickLogin() {
		final String id = mIdInput.getText().toString();
		final String pass = mPasswordInput.getText().toString();
		// The button stays disabled and the spinner visible until onPostExecute, so a second
		// request cannot start while one is pending.
		mLoginBtn.setEnabled(false);
		mLoadingView.setVisibility(View.VISIBLE);
		
		AsyncTask<String, Void, Integer> loginTask = new AsyncTask<String, Void, Integer>() {
			@Override
			protected Integer doInBackground(String... strings) { 
				// strings[0] is the id and strings[1] the password, matching the argument order
				// passed to execute below.
				return new LoginParser().run(strings[0], strings[1]);
			}
			@Override
			protected void onPostExecute(Integer integer) {
				super.onPostExecute(integer);
				final int result=integer;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mLoginBtn.setEnabled(true);
						mLoadingView.setVisibility(View.GONE);
						// LOGIN_OK, LOGIN_ERR_ID and LOGIN_ERR_PASS each get their own handling;
						// any other code is reported as a network error.
						if (result == BrinovioAPI.LOGIN_OK) {
							if (mAutoLogin.isChecked()) {
								Setting.INSTANCE.setAutoLogIn(id, pass, true);
							} else {
								Setting.INSTANCE.setNotAutoLogin();
							}
							Intent data = new Intent();
							data.putExtra(EXTRA_ID, id);
							// setResult must come before finish so the caller receives the id.
							setResult(RESULT_OK, data);
							finish();
							BrinovioUtil.showToast(LoginActivity.this, "Login");
						} else if (result == BrinovioAPI.LOGIN_ERR_ID) {
							BrinovioUtil.showToast(LoginActivity.this, R.string.err_login_id_msg);
						} else if (result == BrinovioAPI.LOGIN_ERR_PASS) {
							BrinovioUtil.showToast(LoginActivity.this, R.string.err_login_pass_msg);
						} else {
							BrinovioUtil.showToast(LoginActivity.this, R.string.network_error_msg);
						}
					}
				});
			}
		};
		
		// From Honeycomb on, plain execute runs AsyncTasks one at a time; the thread pool lets
		// login run without waiting behind other queued tasks. Older versions lack
		// executeOnExecutor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)	
			loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id, pass);
		else
			loginTask.execute(id, pass);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		final int id = item.getItemId();
		// Closing through the home item sets no result, so the caller receives RESULT_CANCELED.
		if (id == android.R.id.home) {
			finish();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
}
