/*
 * Starts the account server only to stop it, so zenio.host names an address with nothing
 * answering. The service's session command then runs synchronously, with a result receiver on the
 * main looper. The receiver must get STATUS_RUNNING, then STATUS_ERROR with a non-empty text.
 */
package com.lorvaro.android.zenio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The service's answer when the web account can't be reached: the stand-in server, stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class ZenioGolfComServiceTest {
	private final List<Integer> codes = new ArrayList<>();
	private final List<Bundle> results = new ArrayList<>();

	@Test
	public void sessionCommandAnswersAnErrorWhenNoReplyComes() throws IOException {
		AccountServer server = new AccountServer(new String[][] { { "ann@example.com", "pass", "Ann", "Lee" } });
		System.setProperty("zenio.host", server.url());
		server.stop();
		try {
			MyResultReceiver r = new MyResultReceiver(new Handler(Looper.getMainLooper()));
			r.setReceiver((code, data) -> { codes.add(code); results.add(data); });
			Intent i = new Intent(Intent.ACTION_SYNC, null, RuntimeEnvironment.getApplication(), ZenioGolfComService.class)
					.putExtra("command", "session").putExtra("sessionId", 1L).putExtra("loginSession", "token").putExtra("receiver", r);
			// handleIntent runs the command on the test thread. The idle then delivers the results
			// the receiver's handler posted to the main looper.
			Robolectric.buildIntentService(ZenioGolfComService.class, i).create().handleIntent();
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// Cleared even on failure, so later tests do not see the stopped server's URL.
			System.clearProperty("zenio.host");
		}
		assertEquals(List.of(ZenioGolfComService.STATUS_RUNNING, ZenioGolfComService.STATUS_ERROR), codes);
		assertTrue(results.get(1).getString(Intent.EXTRA_TEXT).length() > 0);
	}
}
