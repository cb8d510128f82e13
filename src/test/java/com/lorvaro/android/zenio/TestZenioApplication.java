package com.lorvaro.android.zenio;

/**
 * Robolectric's test application (found by its name): the app's own start-up, less the second
 * ACRA.init that each further test's new application would make, as ACRA keeps its state per JVM.
 */
public class TestZenioApplication extends ZenioApplication {

	@Override
	public void onCreate() {
		try {
			super.onCreate();
		} catch (IllegalStateException acraAlreadyStarted) {
		}
	}
}
