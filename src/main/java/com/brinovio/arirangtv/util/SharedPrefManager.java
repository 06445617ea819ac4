/*
 * Wraps the "BrinovioTV" preference file with one lazily created shared instance and one reused
 * Editor. The only value kept there is a parser XML string under the "PARSER" key.
 */
package com.brinovio.arirangtv.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedPrefManager {
	private static final String TAG = SharedPrefManager.class.getSimpleName();

	private static SharedPrefManager instance = null;
	
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor mEditor;
	
	/**
	 * The Context from the first call builds the instance, and later arguments are ignored.
	 */
	public static SharedPrefManager getInstance(Context mContext) {
		if (instance == null) {
			instance = new SharedPrefManager(mContext);
		}
		
		return instance;
	}

	public SharedPrefManager(Context context) {
		mSharedPreferences = context.getSharedPreferences("BrinovioTV", Context.MODE_PRIVATE);

		if (mSharedPreferences != null) {
			mEditor = mSharedPreferences.edit();
		} else {
			Log.e(TAG, "SharedPreferences fail");
		}
	}

	public void setMainParserXML(String parserXML) {
		mEditor.putString("PARSER", parserXML);
		// commit writes synchronously before returning.
		mEditor.commit();
	}

	public String getMainParserXML() {
		// Returns an empty string when nothing has been saved yet.
		return mSharedPreferences.getString("PARSER", "");
	}

}
