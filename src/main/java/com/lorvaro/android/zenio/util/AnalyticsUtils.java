package com.lorvaro.android.zenio.util;

import android.content.Context;
import android.util.Log;

/**
 * Page views and events of the app, written to the log. No analytics service is contacted.
 */
public class AnalyticsUtils {
	private static final String TAG = "AnalyticsUtils";

	private static AnalyticsUtils sInstance;

	public static AnalyticsUtils getInstance(Context context) {
		if ( sInstance == null )
			sInstance = new AnalyticsUtils();
		return sInstance;
	}

	public void trackPageView(String path) {
		Log.d(TAG, "Page view " + path);
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.d(TAG, "Event " + category + " / " + action + " / " + label + " / " + value);
	}
}
