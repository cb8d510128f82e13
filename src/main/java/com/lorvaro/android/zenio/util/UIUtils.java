package com.lorvaro.android.zenio.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

/**
 * Screen checks for choosing between phone and tablet layouts.
 */
public class UIUtils {

	/**
	 * True on Honeycomb or later with a large or extra large screen.
	 */
	public static boolean isHoneycombTablet(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
