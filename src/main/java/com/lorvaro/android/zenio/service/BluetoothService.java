package com.lorvaro.android.zenio.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lorvaro.android.zenio.provider.AndroidHit;

/**
 * Keeps the link to the Zenio sensor: an RFCOMM (serial port) socket to the address stored under
 * the default preference "connectedZenioPref". A thread of its own connects and reads the
 * sensor's records, one per "\r\n" (kept with it, as ZenioHit needs it to finish a record). Each
 * record becomes an AndroidHit for the bound listeners, called on the main thread: status records
 * go to onStatusMessage and the last one is kept, all others (real putts and misses) go to
 * onPuttDetected. While started and not connected it tries again after a wait (autoconnect);
 * disconnect and stop end both. BluetoothServiceHelper is the screens' way in.
 */
public class BluetoothService extends Service {

	private static final String TAG = "BluetoothService";

	/** The serial port profile */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/** Wait between two connect attempts while autoconnecting */
	private static final long AUTOCONNECT_WAIT_MS = 5000;

	/** Not connected and not trying */
	public static final int STATE_NONE = 0;
	/** Autoconnect: searching, a connect attempt is running */
	public static final int STATE_CONNECTING = 1;
	/** Autoconnect: waiting for the next attempt */
	public static final int STATE_WAITING = 2;
	public static final int STATE_CONNECTED = 3;

	public interface BluetoothListener {
		void onStateChange(int state);
		void onPuttDetected(AndroidHit hit);
		void onStatusMessage(AndroidHit status);
	}

	public class LocalBinder extends Binder {
		BluetoothService getService() {
			return BluetoothService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BluetoothListener> mListeners = new CopyOnWriteArrayList<BluetoothListener>();

	/** The thread of the running link; null when stopped. A thread that is no longer it ends. */
	private Thread mThread;
	private BluetoothSocket mSocket;
	private int mState = STATE_NONE;
	private volatile AndroidHit mStatus;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		start();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		disconnect();
		super.onDestroy();
	}

	void addListener(BluetoothListener listener) {
		mListeners.add(listener);
	}

	void removeListener(BluetoothListener listener) {
		mListeners.remove(listener);
	}

	synchronized int getState() {
		return mState;
	}

	/** The last status record of the current link, or null */
	AndroidHit getStatus() {
		return mStatus;
	}

	/** Starts connecting, unless a link is running or being tried already */
	synchronized void start() {
		if (mThread != null) {
			return;
		}
		mThread = new Thread(new Runnable() {
			public void run() {
				link();
			}
		}, TAG);
		mThread.start();
	}

	/** Ends the link and autoconnect; the states read "not connected" at once */
	void disconnect() {
		BluetoothSocket socket;
		synchronized (this) {
			if (mThread != null) {
				mThread.interrupt();
			}
			mThread = null;
			socket = mSocket;
			mSocket = null;
			mStatus = null;
		}
		close(socket);
		setState(STATE_NONE, null);
	}

	private void link() {
		Thread me = Thread.currentThread();
		while (setState(STATE_CONNECTING, me)) {
			BluetoothSocket socket = null;
			String address = PreferenceManager.getDefaultSharedPreferences(this).getString("connectedZenioPref", "");
			try {
				// getRemoteDevice throws IllegalArgumentException for "" (no sensor chosen yet)
				socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
						.createRfcommSocketToServiceRecord(SPP_UUID);
				if (!keep(socket, me)) {
					close(socket);
					break;
				}
				// disconnect() closes the socket, which ends connect() and read() with an IOException
				socket.connect();
				if (!setState(STATE_CONNECTED, me)) {
					break;
				}
				read(socket.getInputStream());
			} catch (IOException e) {
				Log.d(TAG, "link to " + address + ": " + e.getMessage());
			} catch (IllegalArgumentException e) {
				Log.d(TAG, "no sensor at '" + address + "'");
			}
			synchronized (this) {
				if (mSocket == socket) {
					mSocket = null;
					mStatus = null;
				}
			}
			close(socket);
			if (!setState(STATE_WAITING, me)) {
				break;
			}
			try {
				Thread.sleep(AUTOCONNECT_WAIT_MS);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	/** Splits the stream into records at "\r\n" until the link ends */
	private void read(InputStream in) throws IOException {
		byte[] buffer = new byte[1024];
		StringBuilder data = new StringBuilder();
		int count;
		while ((count = in.read(buffer)) > 0) {
			data.append(new String(buffer, 0, count, "ISO-8859-1"));
			int end;
			while ((end = data.indexOf("\r\n")) >= 0) {
				deliver(new AndroidHit(data.substring(0, end + 2)));
				data.delete(0, end + 2);
			}
		}
	}

	private void deliver(final AndroidHit hit) {
		final boolean status = hit.isStatusMessage();
		if (status) {
			mStatus = hit;
		}
		mHandler.post(new Runnable() {
			public void run() {
				for (BluetoothListener listener : mListeners) {
					if (status) {
						listener.onStatusMessage(hit);
					} else {
						listener.onPuttDetected(hit);
					}
				}
			}
		});
	}

	/**
	 * Sets the state and tells the listeners. From a link thread (me) only while it is the
	 * running one; returns false when it is not.
	 */
	private boolean setState(final int state, Thread me) {
		synchronized (this) {
			if (me != null && mThread != me) {
				return false;
			}
			mState = state;
		}
		mHandler.post(new Runnable() {
			public void run() {
				for (BluetoothListener listener : mListeners) {
					listener.onStateChange(state);
				}
			}
		});
		return true;
	}

	/** Keeps the socket for disconnect() to close, if the link thread me is still the running one */
	private synchronized boolean keep(BluetoothSocket socket, Thread me) {
		if (mThread != me) {
			return false;
		}
		mSocket = socket;
		return true;
	}

	private static void close(BluetoothSocket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				Log.d(TAG, "close: " + e.getMessage());
			}
		}
	}
}
