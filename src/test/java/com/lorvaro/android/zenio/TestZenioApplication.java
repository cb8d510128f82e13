package com.lorvaro.android.zenio;

import com.lorvaro.android.zenio.provider.ZenioDbAdapter;

import java.lang.reflect.Field;

/**
 * Robolectric's test application (found by its name): the app's own start-up, less the second
 * ACRA.init that each further test's new application would make, as ACRA keeps its state per JVM.
 * Each test's application also opens its own database, as a newly installed app does, instead of
 * the one-per-JVM adapter that an earlier test left.
 */
public class TestZenioApplication extends ZenioApplication {

	@Override
	public void onCreate() {
		try {
			Field adapter = ZenioDbAdapter.class.getDeclaredField("mDbAdapter");
			adapter.setAccessible(true);
			adapter.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		try {
			super.onCreate();
		} catch (IllegalStateException acraAlreadyStarted) {
		}
	}
}
