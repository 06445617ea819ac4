/*
 * Applies one of four Arial fonts from the app's assets/fonts folder to a view, chosen by an index
 * from 0 to 3. Loaded Typefaces are kept in a shared table keyed by asset name and held through
 * soft references. The index method maps to a file name, the private method fetches the font
 * through getFont and sets it, and getFont fills the cache under a lock.
 */
package com.brinovio.arirangtv.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class FMTextUtils {
	public static final String TAG = "FMTextUtils";
	public static final String ARIAL = "Arial.ttf";
	public static final String ARIALB = "Arial_Bold.ttf";
	public static final String ARIALBI = "Arial_Bold_Italic.ttf";
	public static final String ARIALI = "Arial_Italic.ttf";

	private static final Hashtable<String, SoftReference<Typeface>> fontCache = new Hashtable<String, SoftReference<Typeface>>();

	public static void setCustomFont(View textViewOrButton, Context ctx, int fontIndex) {
		String customFont = "";
		// 0 is regular, 1 bold, 2 italic and 3 bold italic. Any other index leaves the name empty,
		// so the private overload logs and returns false without changing the view.
		switch (fontIndex) {
		case 0:
			customFont = ARIAL;
			break;
		case 1:
			customFont = ARIALB;
			break;
		case 2:
			customFont = ARIALI;
			break;
		case 3:
			customFont = ARIALBI;
			break;
		}
		setCustomFont(textViewOrButton, ctx, customFont);
	}

	private static boolean setCustomFont(View textViewOrButton, Context ctx, String asset) {
		if (TextUtils.isEmpty(asset)) {
			Logger.debug(TAG, "customFont isEmpty");
			return false;
		}

		Typeface tf = null;
		// Any exception, such as a missing asset file, is logged and reported as false, and the
		// view keeps its old typeface.
		try {
			tf = getFont(ctx, asset);

			if (textViewOrButton instanceof TextView) {
				((TextView) textViewOrButton).setTypeface(tf);
			} else {
				((Button) textViewOrButton).setTypeface(tf);
			}
		} catch (Exception e) {
			Log.e(TAG, "Could not get typeface: " + asset, e);
			return false;
		}

		return true;
	}

	public static Typeface getFont(Context c, String name) {
		// Typefaces are cached per asset name so they are loaded only once.
		synchronized (fontCache) {
			Typeface typeface;

			if (fontCache.get(name) != null) {
				SoftReference<Typeface> ref = fontCache.get(name);
				// A soft reference can be cleared under memory pressure. A null referent falls
				// through, and the font is reloaded and its table entry replaced.
				if (ref.get() != null) {
					typeface = ref.get();
					return typeface;
				}
			}

			typeface = Typeface.createFromAsset(c.getAssets(), "fonts/" + name);
			fontCache.put(name, new SoftReference<Typeface>(typeface));

			return typeface;
		}
	}
}
