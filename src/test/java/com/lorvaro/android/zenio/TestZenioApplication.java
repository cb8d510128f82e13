package com.lorvaro.android.zenio;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.lorvaro.android.zenio.provider.ZenioDbAdapter;
import com.lorvaro.android.zenio.service.BluetoothService;
import com.lorvaro.android.zenio.util.SessionHolder;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's test application (found by its name): the app's own start-up, less the second
 * ACRA.init that each further test's new application would make, as ACRA keeps its state per JVM.
 * Each test's application is a new start of the app, as after installing it: its own database
 * instead of the one-per-JVM adapter an earlier test left, and no best session cached from it.
 * As Robolectric runs no service, a new BluetoothService is handed to bindService, as a phone would.
 */
public class TestZenioApplication extends ZenioApplication {

	@Override
	public void onCreate() {
		ReflectionHelpers.setStaticField(ZenioDbAdapter.class, "mDbAdapter", null);
		ReflectionHelpers.setStaticField(SessionHolder.class, "highscoreSession", null);
		try {
			super.onCreate();
		} catch (IllegalStateException acraAlreadyStarted) {
		}
		shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(new Intent(this, BluetoothService.class),
				new ComponentName(this, BluetoothService.class), Robolectric.buildService(BluetoothService.class).create().get().onBind(null));
	}
}
