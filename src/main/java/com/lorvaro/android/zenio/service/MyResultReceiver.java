package com.lorvaro.android.zenio.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Receives the results ZenioGolfComService sends and hands them, on the Handler's thread, to the
 * Receiver that is set. While none is set (e.g. the screen is paused) results are dropped.
 */
public class MyResultReceiver extends ResultReceiver {
	private Receiver mReceiver;

	public MyResultReceiver(Handler handler) {
		super(handler);
	}

	public void setReceiver(Receiver receiver) {
		mReceiver = receiver;
	}

	public interface Receiver {
		public void onReceiveResult(int resultCode, Bundle resultData);
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		if (mReceiver != null) {
			mReceiver.onReceiveResult(resultCode, resultData);
		}
	}
}
