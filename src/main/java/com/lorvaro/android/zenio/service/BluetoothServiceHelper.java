package com.lorvaro.android.zenio.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.lorvaro.android.zenio.provider.AndroidHit;

/**
 * The screens' way to BluetoothService: created with the screen (before any Context), bound in
 * onStart and unbound in onStop. Until the binding is done the getters read "not connected" and
 * a start is kept and made once bound. The listener, if any, hears the service's events while
 * bound, and the current state as soon as the binding is done.
 */
public class BluetoothServiceHelper {

	private static final String TAG = "BluetoothServiceHelper";

	private final BluetoothService.BluetoothListener mListener;
	private BluetoothService mService;
	private boolean mStartPending;

	private final ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			mService = ((BluetoothService.LocalBinder) binder).getService();
			if (mListener != null) {
				mService.addListener(mListener);
				mListener.onStateChange(mService.getState());
			}
			if (mStartPending) {
				mService.start();
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	public BluetoothServiceHelper() {
		this(null);
	}

	public BluetoothServiceHelper(BluetoothService.BluetoothListener listener) {
		mListener = listener;
	}

	public void bind(Context context) {
		context.bindService(new Intent(context, BluetoothService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	/** The listener hears nothing more after this */
	public void unbind(Context context) {
		if (mService != null && mListener != null) {
			mService.removeListener(mListener);
		}
		mService = null;
		mStartPending = false;
		context.unbindService(mConnection);
	}

	/** Starts the service and its connecting; does nothing more while connected or trying */
	public void start(Context context) {
		context.startService(new Intent(context, BluetoothService.class));
		if (mService != null) {
			mService.start();
		} else {
			mStartPending = true;
		}
	}

	public void stop(Context context) {
		disconnect(context);
		context.stopService(new Intent(context, BluetoothService.class));
	}

	/** Ends the link and autoconnect */
	public void disconnect(Context context) {
		mStartPending = false;
		if (mService != null) {
			mService.disconnect();
		}
	}

	public boolean isConnected() {
		return mService != null && mService.getState() == BluetoothService.STATE_CONNECTED;
	}

	/** Autoconnect: searching */
	public boolean isConnecting() {
		return mService != null && mService.getState() == BluetoothService.STATE_CONNECTING;
	}

	/** Autoconnect: waiting for the next try */
	public boolean isAutoconnecting() {
		return mService != null && mService.getState() == BluetoothService.STATE_WAITING;
	}

	/** The sensor's last status record, or null */
	public AndroidHit getZenioStatus() {
		return mService != null ? mService.getStatus() : null;
	}

	public int getBatteryPercentage() {
		AndroidHit status = getZenioStatus();
		return status != null ? status.getBatteryPercentage() : 0;
	}

	public double getBatteryVoltage() {
		AndroidHit status = getZenioStatus();
		return status != null ? status.getBatteryVoltage() : 0;
	}

	/** Unpairs the device; Android's removeBond is hidden, so it is called by reflection */
	public void removePairing(String address) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		try {
			device.getClass().getMethod("removeBond").invoke(device);
		} catch (Exception e) {
			Log.w(TAG, "removeBond " + address, e);
		}
	}
}
