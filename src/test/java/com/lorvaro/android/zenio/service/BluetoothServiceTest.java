/*
 * Drives BluetoothService only through BluetoothServiceHelper, whose listener records state
 * changes, putts and status messages in three lists. Each test stores a sensor address, binds and
 * starts the helper, sends records through ZenioSensor and polls with waitFor until the lists
 * fill. Before each test the sensor shadow is installed with a status of 3.9 and 30.0. After each
 * test the helper disconnects, so no link outlasts the test.
 */
package com.lorvaro.android.zenio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lorvaro.android.zenio.provider.AndroidHit;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * BluetoothService through BluetoothServiceHelper, as the screens use it, on the sensor stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ZenioSensor.class, ZenioSensor.Device.class, ZenioSensor.Adapter.class })
public class BluetoothServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	// Filled by the listener; tests read them only after waitFor returns.
	private final List<Integer> states = new ArrayList<>();
	private final List<AndroidHit> putts = new ArrayList<>(), statuses = new ArrayList<>();
	private final BluetoothServiceHelper helper = new BluetoothServiceHelper(new BluetoothService.BluetoothListener() {
		public void onStateChange(int state) {
			// Fails if a state change is not delivered on the main looper's thread.
			assertTrue(Looper.getMainLooper().isCurrentThread());
			states.add(state);
		}

		public void onPuttDetected(AndroidHit hit) {
			putts.add(hit);
		}

		public void onStatusMessage(AndroidHit status) {
			statuses.add(status);
		}
	});

	@Before
	public void sensor() {
		ZenioSensor.install();
		ZenioSensor.setStatus(3.9, 30.0);
	}

	@After
	public void end() {
		helper.disconnect(app);
	}

	private void connect(String address) {
		// The service connects to the address stored under this key. An empty address leaves it
		// retrying, as the second test expects.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("connectedZenioPref", address).commit();
		helper.bind(app);
		helper.start(app);
	}

	// Callbacks posted to the main looper run only when it is idled. Each round therefore idles
	// it, checks the condition and sleeps 5 ms; 1000 rounds give roughly 5 s before the
	// AssertionError.
	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(5);
		}
		throw new AssertionError("timed out");
	}

	private static void assertPutt(AndroidHit hit, int backswing, int downswing, double face) {
		assertEquals(backswing, hit.getTimingBackswing(), 5);
		assertEquals(downswing, hit.getTimingImpact(), 5);
		assertEquals(face, hit.getOpencloseImpact(), 0.1);
	}

	@Test
	public void connectsToTheStoredSensorAndKeepsItsStatus() throws Exception {
		connect(ZenioSensor.ADDRESS);
		waitFor(() -> statuses.size() == 1);
		assertTrue(helper.isConnected());
		// Compares the exact list, so any extra or missing state change fails.
		assertEquals(List.of(BluetoothService.STATE_NONE, BluetoothService.STATE_CONNECTING, BluetoothService.STATE_CONNECTED), states);
		AndroidHit status = helper.getZenioStatus();
		assertEquals("ZENIO 3v1.0", status.getFirmwareVersion());
		assertEquals("BC7v1", status.getBluecoreVersion());
		assertEquals(30.0, status.getTemperature(), 0.3);
		assertEquals(3.9, helper.getBatteryVoltage(), 0.01);
		// For 3.9 V the percentage lies strictly between 0 and 100.
		assertEquals(status.getBatteryPercentage(), helper.getBatteryPercentage());
		assertTrue(helper.getBatteryPercentage() > 0 && helper.getBatteryPercentage() < 100);
	}

	@Test
	public void withoutAStoredSensorItWaitsForTheNextTry() throws Exception {
		// Before any connection there is no status, and the voltage reads 0.0.
		assertNull(helper.getZenioStatus());
		assertEquals(0.0, helper.getBatteryVoltage(), 0);
		connect("");
		waitFor(() -> helper.isAutoconnecting());
		assertFalse(helper.isConnected());
	}

	@Test
	public void deliversPuttsAndMissesWithTheirValues() throws Exception {
		connect(ZenioSensor.ADDRESS);
		waitFor(() -> statuses.size() == 1);
		ZenioSensor.sendPutt(400, 195, 2.5, 3.0, -1.0);
		// A miss has no pad values, so its pad Y parses as NaN.
		ZenioSensor.sendMiss(600, 205, -1.5);
		waitFor(() -> putts.size() == 2);
		AndroidHit putt = putts.get(0), miss = putts.get(1);
		assertTrue(putt.isRealHit());
		assertPutt(putt, 400, 195, 2.5);
		assertEquals(3.0, putt.getPadPositionY(), 0.05);
		assertEquals(-1.0, putt.getPadPositionZ(), 0.05);
		assertFalse(miss.isRealHit());
		assertPutt(miss, 600, 205, -1.5);
		assertTrue(Double.isNaN(miss.getPadPositionY()));
		// Putts add no status callback, and getZenioStatus still returns the status message rather
		// than the last putt.
		assertEquals(1, statuses.size());
		assertTrue(helper.getZenioStatus().isStatusMessage());
	}

	@Test
	public void joinsARecordThatArrivesInPieces() throws Exception {
		connect(ZenioSensor.ADDRESS);
		waitFor(() -> statuses.size() == 1);
		// Set before statusLine() is called, so the new line carries 3.7 V, which the helper
		// reports once that line arrives.
		ZenioSensor.setStatus(3.7, 20.0);
		String putt = ZenioSensor.puttLine(500, 250, -4.0, -8.0, 2.0), status = ZenioSensor.statusLine();
		// Index of the line's last character, which is left out of the second piece and sent as
		// the LF that opens the third. The pieces are characters 0–699, characters 700 up to that
		// index, the LF with the status line's first 12 characters, and then the rest.
		int cr = putt.length() - 1;
		// CR and LF apart, and the next record's start with the LF
		ZenioSensor.send(putt.substring(0, 700), putt.substring(700, cr), "\n" + status.substring(0, 12), status.substring(12));
		waitFor(() -> statuses.size() == 2);
		assertEquals(1, putts.size());
		// The raw string equals the whole line, so joining the pieces lost or added nothing, line
		// ending included.
		assertEquals(putt, putts.get(0).getRawString());
		assertTrue(putts.get(0).isRealHit());
		assertPutt(putts.get(0), 500, 250, -4.0);
		assertEquals(3.7, helper.getBatteryVoltage(), 0.01);
	}

	@Test
	public void disconnectEndsTheLinkAndStartMakesANewOne() throws Exception {
		connect(ZenioSensor.ADDRESS);
		waitFor(() -> statuses.size() == 1);
		helper.disconnect(app);
		// After disconnect the helper is in no connection state, holds no status, and the sensor
		// reports no link.
		assertFalse(helper.isConnected() || helper.isConnecting() || helper.isAutoconnecting());
		assertNull(helper.getZenioStatus());
		assertFalse(ZenioSensor.isLinked());
		// as the device screen connects: disconnect, then start
		helper.start(app);
		// A second status can only come from the new link, since the first was already counted.
		waitFor(() -> statuses.size() == 2);
		assertTrue(helper.isConnected());
		assertEquals(BluetoothService.STATE_CONNECTED, (int) states.get(states.size() - 1));
	}
}
