/*
 * Static helpers for reformatting date strings, picking full-screen system UI flags by API level,
 * checking Wi-Fi and mobile data, showing the app's standard AlertDialogs and toasts, and deleting
 * a file. The date methods all share one path: parse the text with the caller's format, return an
 * empty string on failure, and otherwise format with one of the fixed output patterns declared
 * here.
 */
package com.brinovio.arirangtv.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import com.brinovio.arirangtv.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BrinovioUtil {

	/**
	 * The three patterns built with Locale.ENGLISH always give English month names and AM/PM text.
	 * The others use the device's default locale.
	 */
	public final static SimpleDateFormat DATE_YYYY_MM_DD = new SimpleDateFormat("yyyy-MM-dd");
	public final static SimpleDateFormat DATE_YYYY_MM_DD_HH_MM = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public final static SimpleDateFormat DATE_FULL_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * h is the hour from 1 to 12 without padding and aa is the AM/PM marker, so 14:05 formats as
	 * 2PM.
	 */
	public final static SimpleDateFormat DATE_O_CLOCK = new SimpleDateFormat("haa", Locale.ENGLISH);
	public final static SimpleDateFormat DATE_ENGLISH_DATE = new SimpleDateFormat("MMM dd,yyyy", Locale.ENGLISH);
	public final static SimpleDateFormat DATE_NEWS_DATE = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
	public final static SimpleDateFormat DATE_TIME = new SimpleDateFormat("HH:mm");

	/**
	 * Only the hour is kept. For example, with DATE_TIME "14:05" becomes "2PM" and "09:30" becomes
	 * "9AM". Text that does not parse logs a stack trace and returns an empty string.
	 */
	public static String getHourAMPM(SimpleDateFormat formatOld, String time) {
		Date date = null;
		try {
			// DateFormat.parse reads from the start of the string and may leave trailing text
			// unused, so a longer string whose prefix matches formatOld still parses.
			date = formatOld.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}

		if (date == null) {
			return "";
		}

		return DATE_O_CLOCK.format(date);
	}

	/**
	 * Follows the same steps as getHourAMPM but writes abbreviated English month, two-digit day, a
	 * comma, then the four-digit year.
	 */
	public static String getEnglishDate(SimpleDateFormat formatOld, String time) {
		Date date;
		try {
			date = formatOld.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}

		if (date == null) {
			return "";
		}

		return DATE_ENGLISH_DATE.format(date);
	}

	/**
	 * Writes two-digit day, abbreviated English month and four-digit year, separated by spaces.
	 */
	public static String getNewsDate(SimpleDateFormat formatOld, String time) {
		Date date;
		try {
			date = formatOld.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}

		if (date == null) {
			return "";
		}

		return DATE_NEWS_DATE.format(date);
	}

	/**
	 * Keeps only the 24-hour HH:mm part, for instance dropping the date and seconds from a
	 * DATE_FULL_TIME string.
	 */
	public static String getTime(SimpleDateFormat format, String time) {
		Date date = null;
		try {
			date = format.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}

		if (date == null) {
			return "";
		}

		return DATE_TIME.format(date);
	}

	/**
	 * Below API 16 only low profile and hidden navigation are set. API 16 to 18 add fullscreen and
	 * the layout flags, so content is drawn behind the hidden bars. From API 19, immersive sticky
	 * lets bars the user swipes in hide again by themselves.
	 */
	public static int getSystemViewUIFlag() {
		int flag;

		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			flag = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		} else if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			flag = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		} else {
			flag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
		}

		return flag;
	}

	public static boolean isDataConnected(Context context) {
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// Only DATA_CONNECTED counts. Connecting, suspended and disconnected states all give
		// false.
		return telManager.getDataState() == TelephonyManager.DATA_CONNECTED;
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo can return null on a device without Wi-Fi, and that case is treated as
		// not connected.
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		return mWifi != null ? mWifi.isConnected() : false;
	}

	public static boolean isNetworkConnected(Context context) {
		// The || short-circuits, so Wi-Fi is only queried when mobile data is down.
		return isDataConnected(context) || isWifiConnected(context);
	}

	public static void showBrinovioPopUp(Context context, int titleId, int messageId, int negativeTextId, int positiveTextId, DialogInterface.OnClickListener ocl) {
		// One listener serves both buttons, so it must tell them apart by its which argument
		// (BUTTON_POSITIVE or BUTTON_NEGATIVE). This dialog stays cancelable with back.
		new AlertDialog.Builder(context).setTitle(titleId).setMessage(messageId).setNegativeButton(negativeTextId, ocl).setPositiveButton(positiveTextId, ocl)
				.show();
	}

	public static void showMobileDialog(Context context, DialogInterface.OnClickListener ocl) {
		// setCancelable(false) means the user must press one of the two buttons, and both presses
		// reach ocl.
		new AlertDialog.Builder(context).setTitle(R.string.app_name).setMessage(R.string.mobile_msg).setPositiveButton(R.string.continue_text, ocl)
				.setNegativeButton(R.string.later, ocl).setCancelable(false).show();
	}

	public static void showWifiOnlyDialog(Context context, DialogInterface.OnClickListener ocl) {
		new AlertDialog.Builder(context).setTitle(R.string.app_name).setMessage(R.string.wifi_only_msg).setPositiveButton(R.string.setting, ocl)
				.setNegativeButton(R.string.later, ocl).setCancelable(false).show();
	}

	public static void showNetworkErrDialog(Context context) {
		// The neutral button only dismisses, so the caller gets no callback. Use the overload that
		// takes a listener to react to the press.
		new AlertDialog.Builder(context).setTitle(R.string.app_name).setMessage(R.string.network_error_msg).setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setCancelable(false).show();
	}

	public static void showNetworkErrDialog(Context context, DialogInterface.OnClickListener ocl) {
		new AlertDialog.Builder(context).setTitle(R.string.app_name).setMessage(R.string.network_error_msg).setNeutralButton(R.string.ok, ocl).setCancelable(false)
				.show();
	}

	public static void showToast(Context context, int resId) {
		// A null context is skipped without showing anything.
		if (context != null)
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, CharSequence text) {
		if (context != null)
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static boolean deleteFile(String sFileName) {
		// The path is trimmed first, and a null name throws NullPointerException here.
		File file = new File(sFileName.trim());

		// Returns false both when nothing exists at the path and when File.delete fails.
		if (file.exists()) {
			return file.delete();
		}
		return false;
	}
}
