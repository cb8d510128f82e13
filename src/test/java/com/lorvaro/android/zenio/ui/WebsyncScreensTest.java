/*
 * Drives the Websync screens against a local account server holding one account and two
 * competitions, where only the second is active. setUp points the app at the server through the
 * zenio.host property, and tearDown stops the server and clears the property. Screens start
 * ZenioGolfComService instead of calling the network; runStartedService takes the recorded start,
 * runs the IntentService synchronously and idles the main looper so the replies arrive. One test
 * uploads a session and opens it from Settings through the online list. The other logs in from
 * Home and checks that the active competition is kept for the competition screen's mail check.
 */
package com.lorvaro.android.zenio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvaro.android.zenio.R;
import com.lorvaro.android.zenio.provider.AndroidHit;
import com.lorvaro.android.zenio.provider.AndroidSession;
import com.lorvaro.android.zenio.service.AccountServer;
import com.lorvaro.android.zenio.service.ZenioGolfComService;
import com.lorvaro.android.zenio.service.ZenioGolfComService.ApiCompetitionInfo;
import com.lorvaro.android.zenio.service.ZenioSensor;
import com.lorvaro.android.zenio.ui.phone.SessionDetailActivity;
import com.lorvaro.android.zenio.ui.phone.SessionlistActivity;
import com.lorvaro.android.zenio.ui.settings.SettingsActivity;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Websync category's online sessions and competition screens, against the account
 * stand-in with the account CompetitionActivity uses.
 */
@RunWith(RobolectricTestRunner.class)
public class WebsyncScreensTest {
	/**
	 * The one account's credentials, used for the server row, for the direct login and in the
	 * login dialog.
	 */
	private static final String MAIL = "player@mail.example", PASS = "PASSWORD_PLACEHOLDER";
	private final Context c = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = c.getSharedPreferences("ZenioPrefs", 0);
	private AccountServer server;

	@Before
	public void startServer() throws IOException {
		// Only running is marked active and titled; login is expected to keep 23001, not 23000.
		ApiCompetitionInfo over = new ApiCompetitionInfo(), running = new ApiCompetitionInfo();
		over.id = 23000;
		running.id = 23001;
		running.active = true;
		running.title = "Winter putting";
		// Competitions are passed after the account rows.
		server = new AccountServer(new String[][] { { MAIL, PASS, "Pat", "Player" } }, over, running);
		System.setProperty("zenio.host", server.url());
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("zenio.host");
	}

	private static void idle() {
		// Runs every message already posted to the main looper, without advancing the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the preference's row in Settings and returns the intent it starts */
	private static Intent tapPreference(PreferenceActivity settings, String key) {
		// Finds the row by preference identity; the returned intent is null if the tap started
		// nothing.
		Steps.tapPreference(settings, settings.findPreference(key));
		return shadowOf(settings).getNextStartedActivity();
	}

	/** Runs the service the screen started, as the system would, and delivers its answers */
	private void runStartedService(String command) {
		// Takes the oldest recorded service start off the queue and checks that its command extra
		// matches, so the wrong request fails here.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(command, started.getStringExtra("command"));
		// handleIntent runs on the test thread, so the service's work is done when this line
		// returns.
		Robolectric.buildIntentService(ZenioGolfComService.class, started).create().handleIntent();
		// Delivers the replies the service posted back to the screen.
		idle();
	}

	@Test
	public void onlineSessionsFromSettingsOpenTheirDetailThroughTheService() throws Exception {
		// Logs in directly and saves the token, so the online list starts logged in.
		String token = ZenioGolfComService.login(MAIL, PASS).data.account.login_session;
		prefs.edit().putString("loginSession", token).commit();
		AndroidSession putts = new AndroidSession();
		putts.setPlayer("Pat", "Player", MAIL);
		putts.addHit(new AndroidHit(ZenioSensor.puttLine(380, 200, 0, 0, 0)));
		putts.addHit(new AndroidHit(ZenioSensor.puttLine(400, 210, 1, 2, 0)));
		// Uploads a two-putt session and keeps the id the server assigns.
		long id = ZenioGolfComService.uploadSession(token, putts.getJsonString()).data.sessionId;

		PreferenceActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Intent online = tapPreference(settings, "onlineSessionsPref");
		assertEquals(SessionlistActivity.class.getName(), online.getComponent().getClassName());
		Activity sessions = Robolectric.buildActivity(SessionlistActivity.class, online).setup().get();
		ListView list = (ListView) sessions.findViewById(android.R.id.list);
		// Three children: two rows above the single uploaded session.
		Steps.waitFor(() -> list.getChildCount() == 3);
		View row = list.getChildAt(2);
		assertEquals("Pat Player", ((TextView) row.findViewById(R.id.session_firstLine)).getText().toString());
		assertEquals("Synced", ((TextView) row.findViewById(R.id.session_thirdLineRight)).getText().toString());

		list.performItemClick(row, 2, list.getItemIdAtPosition(2));
		Intent detail = shadowOf(sessions).getNextStartedActivity();
		// The detail screen gets the uploaded session's id, not a local row id.
		assertEquals(id, detail.getLongExtra("sessionId", -1));
		// a reply that comes after the user has left the screen is dropped
		Robolectric.buildActivity(SessionDetailActivity.class, detail).setup().pause().stop().destroy();
		// The reply arrives after the first screen was destroyed; the test only checks that
		// nothing fails.
		runStartedService("session");
		// Clears the queue so the next runStartedService reads the second screen's start.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		Activity screen = Robolectric.buildActivity(SessionDetailActivity.class, detail).setup().get();
		runStartedService("session");
		// Two rows, one per uploaded putt.
		assertEquals(2, ((ListView) screen.findViewById(R.id.SurveyList)).getAdapter().getCount());
	}

	@Test
	public void loginKeepsTheActiveCompetitionForTheCompetitionScreensMailCheck() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Opens the login dialog through the options menu by its item id.
		home.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_login, 0);
		AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.editTextEmail)).setText(MAIL);
		((EditText) login.findViewById(R.id.editTextPassword)).setText(PASS);
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Login runs off the main thread, so the test polls until its success toast appears.
		Steps.waitFor(() -> "Login successful".equals(ShadowToast.getTextOfLatestToast()));
		// The active competition's id is saved at login; CompetitionActivity shows it later.
		assertEquals(23001, prefs.getLong("loginCompetitionId", -1));
		// The raw login reply is kept as JSON, including the competition title.
		assertTrue(prefs.getString("loginJsonReply", "").contains("\"title\":\"Winter putting\""));

		home.findViewById(R.id.home_btn_settings).performClick();
		Intent opened = shadowOf(home).getNextStartedActivity();
		PreferenceActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
		Intent competition = tapPreference(settings, "competitionPref");
		// the screen's answers still show after it was paused once (the screen turned off)
		CompetitionActivity screen = Robolectric.buildActivity(CompetitionActivity.class, competition).setup().pause().resume().get();
		assertEquals("Competition: 23001", ((TextView) screen.findViewById(R.id.textViewCompName)).getText().toString());

		EditText mail = (EditText) screen.findViewById(R.id.playerEmail);
		mail.setText(MAIL);
		((ViewGroup) mail.getParent()).getChildAt(2).performClick();
		runStartedService("checkmail");
		// The toast shows the raw JSON reply, so a registered mail shows registered true.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("\"registered\":true"));
	}
}
