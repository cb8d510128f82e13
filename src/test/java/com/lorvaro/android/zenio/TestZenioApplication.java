package com.lorvaro.android.zenio;

import com.lorvaro.android.zenio.provider.ZenioDbAdapter;

/**
 * Robolectric's test application (found by its name): the app's own start-up, less the second
 * ACRA.init that each further test's new application would make, as ACRA keeps its state per JVM.
 * The database adapter is kept once per JVM too, so each test starts with its tables emptied, as
 * a new install would.
 */
public class TestZenioApplication extends ZenioApplication {

	@Override
	public void onCreate() {
		try {
			super.onCreate();
		} catch (IllegalStateException acraAlreadyStarted) {
		}
		ZenioDbAdapter.getInstance(this).deleteEverything();
	}
}
