/*
 * Each test runs against a new account server with one account; its URL is set as zenio.host
 * before the test and cleared after. logIn opens the login dialog from the menu, fills in mail and
 * password, confirms and idles the main looper, so the resulting toast and stored values are in
 * place. The tests cover a wrong and then a right password, logging out after confirming, and
 * Back.
 */
package com.lorvaro.android.zenio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.Menu;
import android.widget.EditText;

import com.lorvaro.android.zenio.R;
import com.lorvaro.android.zenio.service.AccountServer;
import com.lorvaro.android.zenio.service.BluetoothService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Log in, log out and Back, on the home screen, against the account stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {
	private AccountServer server;

	@Before
	public void startServer() throws Exception {
		// One row holds mail, password, first name and last name; the display name checked later
		// joins the last two.
		server = new AccountServer(new String[][] { { "ann@example.com", "putt?", "Ann", "Lee" } });
		System.setProperty("zenio.host", server.url());
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("zenio.host");
	}

	private static void logIn(HomeActivity home, String password) {
		Steps.tap(home, R.id.menu_login);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editTextEmail)).setText("ann@example.com");
		((EditText) dialog.findViewById(R.id.editTextPassword)).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void logInFromTheMenu() {
		HomeActivity home = Steps.launch();
		logIn(home, "wrong");
		// A failed login shows this toast and keeps the login item in the menu.
		assertEquals("Login: Wrong mail address or password", ShadowToast.getTextOfLatestToast());
		assertTrue(Steps.menu(home).findItem(R.id.menu_login).isVisible());

		// the password's Base64 has a '/', which only the standard alphabet keeps
		logIn(home, "putt?");
		assertEquals("Login successful", ShadowToast.getTextOfLatestToast());
		SharedPreferences prefs = home.getSharedPreferences("ZenioPrefs", 0);
		// The stored token must consist of letters and digits only.
		assertTrue(prefs.getString("loginSession", "").matches("[A-Za-z0-9]+"));
		assertEquals("Ann Lee", prefs.getString("loginDisplayName", ""));
		Menu menu = Steps.menu(home);
		assertFalse(menu.findItem(R.id.menu_login).isVisible());
		assertTrue(menu.findItem(R.id.menu_logout).isVisible());
		assertEquals("Ann Lee", menu.findItem(R.id.menu_logout).getTitle().toString());
	}

	@Test
	public void logOutAfterConfirming() {
		HomeActivity home = Steps.launch();
		// Login state is written straight into the preferences, and invalidateOptionsMenu makes
		// the menu rebuild from it.
		home.getSharedPreferences("ZenioPrefs", 0).edit().putString("loginSession", "t0k").putString("loginDisplayName", "Ann Lee").commit();
		home.invalidateOptionsMenu();
		Steps.tap(home, R.id.menu_logout);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You are logged in as Ann Lee. Do you want to log out?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Logging out stores an empty token rather than removing it; a removed key would return
		// the null default.
		assertEquals("", home.getSharedPreferences("ZenioPrefs", 0).getString("loginSession", null));
		assertTrue(Steps.menu(home).findItem(R.id.menu_login).isVisible());
	}

	@Test
	public void backStopsTheSensorServiceAndFinishes() {
		HomeActivity home = Steps.launch();
		home.onBackPressed();
		// Back stops BluetoothService, which the shadow application records as the next stopped
		// service, and finishes the activity.
		assertEquals(BluetoothService.class.getName(), shadowOf(home.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}
}
