/*
 * Stand-in for the Zenio putter sensor, which can't be had here.
 */
package com.lorvaro.android.zenio.service;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * A Robolectric shadow of the RFCOMM BluetoothSocket that BluetoothService opens (with the shadows
 * Device and Adapter below, all three given in @Config(shadows = ...)). Connecting to ADDRESS over
 * the serial port UUID sends a status line; sendPutt and sendMiss send putt lines encoded in
 * ZenioHit's line protocol from swing timings, face angle at impact and pad position. Discovery
 * finds its device, named NAME. install() sets it up for a test or run. Robolectric keeps statics
 * and threads from test to test: install() in @Before, and end the link (disconnect) in @After.
 */
@Implements(BluetoothSocket.class)
public class ZenioSensor extends ShadowBluetoothSocket {

	public static final String ADDRESS = "00:12:6F:5A:10:3C";
	public static final String NAME = "ZENIO 3 5A103C";
	private static final String FIRMWARE = "ZENIO 3v1.0", BLUECORE = "BC7v1";
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	// The sensor's gyro: 102.4 samples/s, 1.8328 deg/s per ADC step, at rest at BIAS
	private static final double MS_PER_SAMPLE = 1000 / 102.4, DEG_PER_STEP_SAMPLE = 1.8328 / 102.4;
	private static final int BIAS = 0x7D0, QUIET = 100, MIN_RATE = 3;
	private static final double LOFT_SWING = 12;

	private static boolean installed;
	private static double volts, celsius;
	private static volatile ZenioSensor link;

	private String address;
	private UUID uuid;
	private final ExecutorService writer = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ZenioSensor");
			thread.setDaemon(true);
			return thread;
		}
	});

	/** The sensor is there (status 3.84 V, 24.8 °C) with no link; a new BluetoothService binds. */
	public static void install() {
		if (link != null) {
			link.hangUp();
		}
		installed = true;
		setStatus(3.84, 24.8);
	}

	/** Battery and temperature of the next status lines */
	public static void setStatus(double batteryVolts, double temperatureCelsius) {
		volts = batteryVolts;
		celsius = temperatureCelsius;
	}

	public static boolean isLinked() {
		return link != null;
	}

	/** A putt with pad contact at (padY, padZ) mm from the pad centre */
	public static void sendPutt(int backswingMs, int downswingMs, double face, double padY, double padZ) {
		send(puttLine(backswingMs, downswingMs, face, padY, padZ));
	}

	/** The same swing without pad contact */
	public static void sendMiss(int backswingMs, int downswingMs, double face) {
		send(puttLine(backswingMs, downswingMs, face, Double.NaN, Double.NaN));
	}

	/** Sends each piece once the one before has been read */
	public static void send(String... pieces) {
		ZenioSensor sensor = link;
		if (sensor == null) {
			throw new IllegalStateException("no link to the sensor");
		}
		try {
			for (String piece : pieces) {
				sensor.write(piece).get(5, TimeUnit.SECONDS);
				sensor.drained();
			}
		} catch (Exception e) {
			throw new IllegalStateException("sending to the phone", e);
		}
	}

	/**
	 * A putt line: the sensor rests for QUIET samples (the app takes the gyro bias there), the
	 * backswing turns the loft back by LOFT_SWING degrees, the downswing turns it forward again
	 * with its fastest rate at impact, and the follow-through as long as the downswing. The face
	 * turns by face degrees in the first fifth of the backswing, where the loft is as at impact,
	 * and keeps it. The downswing time is counted to the end of the impact sample: its fraction
	 * comes from the pad ticks (all in one tick: 1) and is 0 without pad contact (NaN padY).
	 */
	public static String puttLine(int backswingMs, int downswingMs, double face, double padY, double padZ) {
		boolean contact = !Double.isNaN(padY);
		int back = Math.max(2, (int) Math.round(backswingMs / MS_PER_SAMPLE));
		int down = Math.max(3, (int) Math.round(downswingMs / MS_PER_SAMPLE) - (contact ? 1 : 0));
		int top = QUIET + back, impact = top + down - 1, count = impact + down + 8;
		double[] loft = new double[count], open = new double[count];
		double steps = LOFT_SWING / DEG_PER_STEP_SAMPLE, sum = 0;
		double a = Math.max(0, steps / back - MIN_RATE) * Math.PI / 2;
		for (int k = 0; k < back; k++) {
			loft[QUIET + k] = -(MIN_RATE + a * Math.sin(Math.PI * (k + 0.5) / back));
			sum -= loft[QUIET + k];
		}
		double rise = 0;
		for (int k = 1; k <= down; k++) {
			rise += Math.sin(Math.PI / 2 * k / down);
		}
		double b = Math.max(0, sum - MIN_RATE * down) / rise;
		for (int k = 1; k <= down; k++) {
			loft[top + k - 1] = MIN_RATE + b * Math.sin(Math.PI / 2 * k / down);
			loft[impact + k] = MIN_RATE + b * Math.cos(Math.PI / 2 * k / down);
		}
		int turn = Math.max(3, back / 5);
		double shape = 0;
		for (int k = 0; k < turn; k++) {
			shape += Math.sin(Math.PI * (k + 0.5) / turn);
		}
		for (int k = 0; k < turn; k++) {
			// the face opens (positive) with the rate below bias
			open[QUIET + k] = -face / DEG_PER_STEP_SAMPLE * Math.sin(Math.PI * (k + 0.5) / turn) / shape;
		}
		StringBuilder gyro = new StringBuilder();
		double y = 0, z = 0;
		for (int i = 0; i < count; i++) {
			// whole ADC steps, rounded on the running sum so the angles add up
			gyro.append(hex4(BIAS + (int) Math.round(y + loft[i]) - (int) Math.round(y)));
			gyro.append(hex4(BIAS + (int) Math.round(z + open[i]) - (int) Math.round(z)));
			y += loft[i];
			z += open[i];
		}
		StringBuilder pad = new StringBuilder();
		if (contact) {
			// pad ADC of the position (513, 507 is the centre), gyro tick of impact; six settled samples
			String sample = hex4((int) Math.round(507 - padZ * 790 / 15)) + hex4((int) Math.round(513 - padY * 950 / 48)) + hex4(impact);
			for (int i = 0; i < 6; i++) {
				pad.append(sample);
			}
		}
		return header(1) + ",0,0,0,0,0,0,0,0,0," + hex(impact + 1) + "," + pad + "," + gyro + ",\r\n";
	}

	static String statusLine() {
		return header(9) + ",0,0,0,0,0,0,0,0,0,0,,,\r\n";
	}

	/** Firmware, Bluecore version, status byte, battery and temperature ADC */
	private static String header(int statusByte) {
		int temperature = 0;
		for (int adc = 1; adc < 256; adc++) {
			if (Math.abs(celsius(adc) - celsius) < Math.abs(celsius(temperature) - celsius)) {
				temperature = adc;
			}
		}
		return "$" + FIRMWARE + "," + BLUECORE + "," + hex(statusByte) + "," + hex((int) Math.round(volts / 0.016)) + "," + hex(temperature);
	}

	/** The sensor's temperature ADC curve */
	private static double celsius(int adc) {
		return -2.76e-05 * adc * adc * adc + 0.010218 * adc * adc - 1.59984 * adc + 112.041246;
	}

	private static String hex(int value) {
		return Integer.toHexString(value).toUpperCase(Locale.ROOT);
	}

	private static String hex4(int value) {
		return String.format(Locale.ROOT, "%04X", value);
	}

	@Implementation
	protected void connect() throws IOException {
		if (!installed || !ADDRESS.equals(address) || !SPP_UUID.equals(uuid) || link != null) {
			throw new IOException("read failed, socket might closed or timeout, read ret: -1");
		}
		super.connect();
		link = this;
		write(statusLine());
	}

	@Implementation
	protected void close() throws IOException {
		super.close();
		hangUp();
	}

	/** Ends the link: the phone reads the end of the stream */
	private synchronized void hangUp() {
		if (link == this) {
			link = null;
		}
		if (writer.isShutdown()) {
			return;
		}
		writer.execute(new Runnable() {
			public void run() {
				try {
					getInputStreamFeeder().close();
				} catch (IOException e) {
				}
			}
		});
		writer.shutdown();
	}

	/** Writes on the sensor's own thread, which lives as long as the link (the pipe needs that) */
	private Future<?> write(final String text) {
		return writer.submit(new Runnable() {
			public void run() {
				try {
					getInputStreamFeeder().write(text.getBytes("ISO-8859-1"));
					getInputStreamFeeder().flush();
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	/** Waits (at most 5 s) until the phone has read all that was sent */
	private void drained() {
		InputStream in = getInputStream();
		try {
			for (int i = 0; i < 1000 && in.available() > 0; i++) {
				Thread.sleep(5);
			}
		} catch (IOException | InterruptedException e) {
		}
	}

	/** The sensor's Bluetooth device: named NAME, its serial port socket is a new ZenioSensor each time */
	@Implements(BluetoothDevice.class)
	public static class Device extends ShadowBluetoothDevice {
		@RealObject
		private BluetoothDevice device;

		@Implementation
		protected String getName() {
			return ADDRESS.equals(device.getAddress()) ? NAME : super.getName();
		}

		@Implementation
		protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
			BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
			ZenioSensor sensor = Shadow.extract(socket);
			sensor.address = device.getAddress();
			sensor.uuid = uuid;
			return socket;
		}
	}

	/**
	 * Discovery finds the sensor (when installed) and ends at once: as the phone's, it reports on
	 * the main thread after startDiscovery has returned
	 */
	@Implements(BluetoothAdapter.class)
	public static class Adapter extends ShadowBluetoothAdapter {
		@RealObject
		private BluetoothAdapter adapter;

		@Implementation
		protected boolean startDiscovery() {
			final Application app = RuntimeEnvironment.getApplication();
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					if (installed) {
						app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
								.putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(ADDRESS))
								.putExtra(BluetoothDevice.EXTRA_NAME, NAME));
					}
					app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
				}
			});
			return true;
		}
	}
}
