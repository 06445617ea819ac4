/*
 * Singleton that mirrors the saved login id, password, Wi-Fi-only switch, auto-login switch and
 * last notice date in memory. initialize copies them from the preference file, and each setter
 * commits the new value and then updates its field. Every setter does nothing until initialize has
 * supplied a context. Getters read only the in-memory copies.
 */
package com.brinovio.arirangtv.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brinovio.arirangtv.data.BrinovioAPI;

/**
 * 어플리케이션의 기본 설정 값을 도와주는 유틸 클래스. 최초 실행시 initialize()를 호출해주어야 함.
 */
public enum Setting {
	/**
	 * A single-constant enum gives one shared instance for the whole process.
	 */
	INSTANCE;

	public static final String PREF_NAME = "Brinovio_TV_SETTING";
	public static final String KEY_ID = "brinovio_tv_id";
	public static final String KEY_PASS = "brinovio_tv_pass";
	public static final String KEY_WIFI = "brinovio_tv_wifi_only";
	public static final String KEY_AUTO_LOGIN = "brinovio_tv_auto_login";
	public static final String KEY_LAST_NOTI = "brinovio_tv_notidate";

	private Context mContext;

	private String mId;
	private String mPass;
	private boolean mIsWifiOnly;
	private boolean mIsAutoLogin;
	private long mNoticeDate;
	/**
	 * Kept in memory only and never written to preferences. initialize resets it to true.
	 */
	private boolean isMobileDialog = true;

	// 앱이 시작 했을때 최초 한번만 initialize 해줌(not setting preference)
	public void initialize(Context context) {
		mContext = context;

		// Defaults on first run: empty id and password, Wi-Fi-only off, auto-login on, and notice
		// date 0.
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, context.MODE_PRIVATE);
		mId = pref.getString(KEY_ID, "");
		mPass = pref.getString(KEY_PASS, "");
		mIsWifiOnly = pref.getBoolean(KEY_WIFI, false);
		mIsAutoLogin = pref.getBoolean(KEY_AUTO_LOGIN, true);
		mNoticeDate = pref.getLong(KEY_LAST_NOTI, 0);
		isMobileDialog = true;
	}

	public void setId(String id) {
		if (mContext != null) {
			SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, mContext.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();

			edit.putString(KEY_ID, id);
			// commit writes synchronously. The field is updated afterwards whether or not the
			// write succeeded.
			edit.commit();

			mId = id;
		}
	}

	public void setPass(String pass) {
		if (mContext != null) {
			SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, mContext.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();

			edit.putString(KEY_PASS, pass);
			edit.commit();

			mPass = pass;
		}
	}

	public void setWifiOnly(boolean isWifiOnly) {
		if (mContext != null) {
			SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, mContext.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();

			edit.putBoolean(KEY_WIFI, isWifiOnly);
			edit.commit();

			mIsWifiOnly = isWifiOnly;
		}
	}

	/**
	 * Acts only when isAutoLogin is true and saves id, password and flag in one commit. Passing
	 * false changes nothing, so turning auto-login off goes through setAutoLogin(false) or
	 * setNotAutoLogin.
	 */
	public void setAutoLogIn(String id, String pass, boolean isAutoLogin) {
		if (mContext != null) {
			if (isAutoLogin) {
				SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, mContext.MODE_PRIVATE);
				SharedPreferences.Editor edit = pref.edit();

				edit.putString(KEY_ID, id);
				edit.putString(KEY_PASS, pass);
				edit.putBoolean(KEY_AUTO_LOGIN, isAutoLogin);
				edit.commit();

				mId = id;
				mPass = pass;
				mIsAutoLogin = isAutoLogin;
			}
		}
	}

	public void setAutoLogin(boolean isAutoLogin) {
		if (mContext != null) {
			SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, mContext.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();

			edit.putBoolean(KEY_AUTO_LOGIN, isAutoLogin);

			// Turning auto-login off also clears the saved id and password, both on disk and in
			// memory.
			if (!isAutoLogin) {
				edit.putString(KEY_ID, "");
				edit.putString(KEY_PASS, "");

				mId = "";
				mPass = "";
			}

			edit.commit();

			mIsAutoLogin = isAutoLogin;
		}
	}

	public void setNotAutoLogin() {
		if (mContext != null) {
			SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, mContext.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();

			edit.putString(KEY_ID, "");
			edit.putString(KEY_PASS, "");
			edit.putBoolean(KEY_AUTO_LOGIN, false);
			edit.commit();

			mId = "";
			mPass = "";
			mIsAutoLogin = false;
		}
	}
	
	/**
	 * Clears the credentials but leaves the auto-login flag as it was, then marks BrinovioAPI as
	 * logged out.
	 */
	public void setLogout() {
		if (mContext != null) {
			SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, mContext.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();

			edit.putString(KEY_ID, "");
			edit.putString(KEY_PASS, "");
			edit.commit();

			mId = "";
			mPass = "";
			
			BrinovioAPI.INSTANCE.setLogin(false);
		}
	}

	public void setNoticeDate(long date) {
		if (mContext != null) {
			SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, mContext.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();

			edit.putLong(KEY_LAST_NOTI, date);
			edit.commit();

			mNoticeDate = date;
		}
	}

	public boolean isUnReadNotice(long noticeDate) {
		// A notice counts as unread only when its date is strictly later than the saved one. With
		// the default 0, any positive date is unread, and an equal date is treated as read.
		return mNoticeDate < noticeDate;
	}

	public String getId() {
		return mId;
	}

	public String getPass() {
		return mPass;
	}

	public boolean isWifiOnly() {
		return mIsWifiOnly;
	}

	public boolean isAutoLogin() {
		return mIsAutoLogin;
	}
	
	public void setMobileDialog(boolean val) {
		isMobileDialog = val;
	}
	
	public boolean isMobileDialog() {
		return isMobileDialog;
	}
}
