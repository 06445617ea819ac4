/*
 * Wraps android.util.Log behind a constant enabled flag that is false, so none of these methods
 * write anything. Each call logs under the caller's tag, because the parameter named TAG hides the
 * class field.
 */
package com.brinovio.arirangtv.util;

import android.util.Log;

public class Logger {
	private static final boolean enabled = false;

	private static final String TAG = "BrinovioTV";

	public static void verbose(String TAG, String message) {
		if (enabled) {
			Log.v(TAG, message);
		}
	}

	public static void info(String TAG, String message) {
		if (enabled) {
			Log.i(TAG, message);
		}
	}

	public static void debug(String TAG, String message) {
		if (enabled) {
			Log.d(TAG, message);
		}
	}

	public static void warning(String TAG, String message) {
		if (enabled) {
			Log.w(TAG, message);
		}
	}

	public static void error(String TAG, String message) {
		if (enabled) {
			Log.e(TAG, message);
		}
	}
}
