/*
 * Drives the settings screens end to end under Robolectric, starting each test at the home screen
 * through settings(), which clicks the settings button and opens the activity that click started.
 * The weighting test works preference rows through the Steps helpers and reads results back from
 * the row summaries and the default SharedPreferences. The two list tests first seed
 * ZenioDbAdapter, then open the player or putter list from its settings row and act on rows
 * through the QuickAction popup. They check that deleting a row that has sessions asks first and
 * removes those sessions too. Clicks whose effects are posted are followed by idle(), so that
 * queued main-looper work runs before the next assertion.
 */
package com.lorvaro.android.zenio.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvaro.android.zenio.R;
import com.lorvaro.android.zenio.provider.AndroidHit;
import com.lorvaro.android.zenio.provider.AndroidSession;
import com.lorvaro.android.zenio.provider.ZenioDbAdapter;
import com.lorvaro.android.zenio.service.ZenioSensor;
import com.lorvaro.android.zenio.ui.HomeActivity;
import com.lorvaro.android.zenio.ui.PlayerCreateActivity;
import com.lorvaro.android.zenio.ui.PutterCreateActivity;
import com.lorvaro.android.zenio.ui.Steps;
import com.lorvaro.math.ZenioSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Settings as a user reaches it from the home screen: weighting, websync and about rows, and the
 * players and putters lists with their QuickAction popup.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	/**
	 * Application context from Robolectric, used for string resources, preferences and the
	 * database singleton.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Runs every task queued on the main looper; without it, assertions after a click can still
	 * see the old state.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Takes the intent the given activity started last and lets Steps.open bring up a running
	 * activity of the expected class; Robolectric removes the intent from its queue, so each
	 * started activity can be taken only once.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		return Steps.open(shadowOf(from).getNextStartedActivity(), screen);
	}

	/**
	 * The settings activity comes from the intent recorded by the home button click, so idle()
	 * must run before next() reads it.
	 */
	private static SettingsActivity settings() {
		HomeActivity home = Steps.launch();
		home.findViewById(R.id.home_btn_settings).performClick();
		idle();
		return next(home, SettingsActivity.class);
	}

	/** The row the settings list shows for the preference. */
	private static View row(SettingsActivity s, String key) {
		// The key must name a preference in the settings hierarchy, or findPreference has no row
		// to give.
		return Steps.preferenceRow(s, s.findPreference(key));
	}

	private static void tap(SettingsActivity s, String key) {
		Steps.tapPreference(s, s.findPreference(key));
	}

	private static String summary(SettingsActivity s, String key) {
		return ((TextView) row(s, key).findViewById(android.R.id.summary)).getText().toString();
	}

	/** Drags the preference's slider to the value and lets go. */
	private static void slide(SettingsActivity s, String key, int value) {
		// Relies on the slider being the row's second child; a change to the row layout breaks
		// this cast.
		SeekBar bar = (SeekBar) ((ViewGroup) row(s, key)).getChildAt(1);
		bar.setProgress(value);
		// setProgress alone does not commit the value, so the listener is told the touch ended, as
		// when a user lets go.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		idle();
	}

	@Test
	public void settingsWeightingWebsyncAndAboutRows() {
		SettingsActivity s = settings();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Fresh preferences show the consistency practice mode and open/close at 33%.
		assertEquals(app.getString(R.string.settings_consistency), summary(s, "practiceSettingPref"));
		assertEquals("Percentage: 33%", summary(s, "opencloseWeightingPref"));
		// The asserts below keep the three weights at a total of 100: with rhythm at 40, impact
		// asked for 70 is held at 100 − 40 = 60 and open/close drops to 0.
		slide(s, "rhythmWeightingPref", 40);
		slide(s, "impactWeightingPref", 70);
		assertEquals("Percentage: 60%", summary(s, "impactWeightingPref"));
		assertEquals("Percentage: 0%", summary(s, "opencloseWeightingPref"));
		// The held value is what gets stored, and the slider itself is moved back from 70 to 60.
		assertEquals(60, prefs.getInt("impactWeightingPref", 0));
		assertEquals(60, ((SeekBar) ((ViewGroup) row(s, "impactWeightingPref")).getChildAt(1)).getProgress());
		// Lowering rhythm to 10 frees room only for open/close: 100 − 10 − 60 = 30.
		slide(s, "rhythmWeightingPref", 10);
		assertEquals("Percentage: 30%", summary(s, "opencloseWeightingPref"));

		// The practice row opens a list dialog; item 1 is the second choice.
		tap(s, "practiceSettingPref");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals("consistency and accuracy", summary(s, "practiceSettingPref"));
		tap(s, "includeSweetpointPref");
		assertTrue(prefs.getBoolean("includeSweetpointPref", false));
		// The default row resets everything set above: weights 34, 33 and 33 (again 100 in all),
		// sweetpoint off, and practice back to consistency.
		tap(s, "defaultWeightingPref");
		assertEquals("Percentage: 34%", summary(s, "impactWeightingPref"));
		assertEquals("Percentage: 33%", summary(s, "opencloseWeightingPref"));
		assertEquals(33, prefs.getInt("rhythmWeightingPref", 0));
		assertFalse(prefs.getBoolean("includeSweetpointPref", true));
		assertEquals(app.getString(R.string.settings_consistency), prefs.getString("practiceSettingPref", null));

		tap(s, "autoUploadPref");
		assertTrue(prefs.getBoolean("autoUploadPref", false));
		// The edit-text dialog saves only when its positive button is pressed.
		tap(s, "recordedByPref");
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) edit.findViewById(android.R.id.edit)).setText("Ann's phone");
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Ann's phone", prefs.getString("recordedByPref", null));

		// The changelog dialog belongs to the settings activity and closes from its own button.
		tap(s, "changelogPref");
		Dialog changelog = ShadowDialog.getLatestDialog();
		assertTrue(changelog.isShowing() && changelog.getOwnerActivity() == s);
		assertTrue(((TextView) changelog.findViewById(R.id.message)).getText().toString().startsWith("Welcome!"));
		changelog.findViewById(R.id.button).performClick();
		assertFalse(changelog.isShowing());
		// The website row starts an ACTION_VIEW intent for the site address and does not open a
		// screen of the app.
		tap(s, "companyWebsitePref");
		Intent site = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(Uri.parse("http://www.company-site.example"), site.getData());
		assertEquals("1.0", summary(s, "applicationVersionPref"));
		assertEquals("1", summary(s, "buildNumberPref"));
	}

	/** The view under root showing the text, searched depth first; a list row if root is a list. */
	private static View find(View root, String text) {
		// A TextView matches only on its whole text.
		if ( root instanceof TextView && text.equals(((TextView) root).getText().toString()) )
			return root;
		if ( root instanceof ViewGroup )
			for ( int i = 0; i < ((ViewGroup) root).getChildCount(); i++ ) {
				View child = ((ViewGroup) root).getChildAt(i);
				// Each child is searched once to test for a match and again to return it, while
				// under a ListView the whole row is returned so that its adapter position can be
				// looked up; with no match anywhere the result is null.
				if ( find(child, text) != null )
					return root instanceof ListView ? child : find(child, text);
			}
		return null;
	}

	/** Taps the list row showing the text, then the QuickAction item with the title. */
	private static void quickAction(ListView list, String row, String action) {
		View view = find(list, row);
		// getPositionForView only knows rows that are laid out, so the row must be visible in the
		// list.
		int position = list.getPositionForView(view);
		list.performItemClick(view, position, list.getItemIdAtPosition(position));
		// The QuickAction menu is a PopupWindow, so the latest one the application shows is taken
		// and its item is found by title.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		find(popup, action).performClick();
		idle();
	}

	@Test
	public void playersAreEditedAndDeletedWithTheirSessions() {
		ZenioDbAdapter db = ZenioDbAdapter.getInstance(app);
		// Ann gets one session of a single hit, while Bob has none, so the two deletes below take
		// different paths.
		AndroidSession session = new AndroidSession();
		session.setPlayer(db.insertPlayer("Ann", "Lee", "ann@example.com"));
		session.addHit(new AndroidHit(ZenioSensor.puttLine(400, 200, 1.0, 0.0, 0.0)));
		db.insertSession(session);
		db.insertPlayer("Bob", "Stone", "");
		SettingsActivity s = settings();
		tap(s, "editPlayersPref");
		// setup() runs create, start and resume on the intent the settings row started.
		ActivityController<PlayerSettingsActivity> players = Robolectric.buildActivity(PlayerSettingsActivity.class, shadowOf(s).getNextStartedActivity()).setup();
		idle();
		ListView list = (ListView) players.get().findViewById(android.R.id.list);
		// Each player row shows its count of sessions.
		assertTrue(find(list, "Sessions: 1") != null);

		// Rows show the last name first.
		quickAction(list, "Lee Ann", "Edit");
		PlayerCreateActivity edit = next(players.get(), PlayerCreateActivity.class);
		// another player's names are refused, as for a new player
		((EditText) edit.findViewById(R.id.player_firstname_edit)).setText("Bob");
		((EditText) edit.findViewById(R.id.player_lastname_edit)).setText("Stone");
		// Names that belong to another player keep the form open and show the name-exists alert.
		find(edit.getWindow().getDecorView(), "OK").performClick();
		assertFalse(edit.isFinishing());
		assertEquals(app.getString(R.string.player_name_exists), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		((EditText) edit.findViewById(R.id.player_lastname_edit)).setText("Lee");
		((EditText) edit.findViewById(R.id.player_firstname_edit)).setText("Anna");
		find(edit.getWindow().getDecorView(), "OK").performClick();
		assertTrue(edit.isFinishing());
		// Pausing and resuming makes the list read the database again, so the new name can be
		// found.
		players.pause().resume();
		idle();
		assertTrue(find(list, "Lee Anna") != null);

		// A player with no sessions is deleted at once, without a dialog.
		quickAction(list, "Stone Bob", "Delete");
		assertEquals(null, find(list, "Stone Bob"));
		// A player with sessions stays listed until the confirmation dialog is accepted.
		quickAction(list, "Lee Anna", "Delete");
		assertTrue(find(list, "Lee Anna") != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, list.getCount());
		// The default read here is 0, so −1 shows that the current player id was written when the
		// player was deleted.
		assertEquals(-1, app.getSharedPreferences("ZenioPrefs", 0).getLong("currentPlayerId", 0));
		// No sessions are left, so Ann's session went with her.
		assertEquals(0, db.fetchAllSessions(ZenioSession.SessionType.OTHER).getCount());
	}

	@Test
	public void puttersAreEditedAndDeletedWithTheirSessions() {
		ZenioDbAdapter db = ZenioDbAdapter.getInstance(app);
		// The blade putter has no sessions, while the mallet gets one, so only the mallet's delete
		// asks for confirmation.
		db.insertPutter("Blade putter", "330", "34", "70", "3");
		AndroidSession session = new AndroidSession();
		session.setPutter(db.insertPutter("Mallet putter", "360", "35", "71", "4"));
		session.addHit(new AndroidHit(ZenioSensor.puttLine(400, 200, 1.0, 0.0, 0.0)));
		db.insertSession(session);
		SettingsActivity s = settings();
		tap(s, "editPuttersPref");
		ActivityController<PutterSettingsActivity> putters = Robolectric.buildActivity(PutterSettingsActivity.class, shadowOf(s).getNextStartedActivity()).setup();
		idle();
		ListView list = (ListView) putters.get().findViewById(android.R.id.list);

		quickAction(list, "Blade putter", "Edit");
		PutterCreateActivity edit = next(putters.get(), PutterCreateActivity.class);
		EditText weight = (EditText) edit.findViewById(R.id.putter_weight);
		// The edit form opens filled with the stored values.
		assertEquals("330", weight.getText().toString());
		weight.setText("350");
		find(edit.getWindow().getDecorView(), "OK").performClick();
		assertTrue(edit.isFinishing());
		// Pausing and resuming reloads the list from the database, so the new weight shows.
		putters.pause().resume();
		idle();
		assertTrue(find(list, "350") != null);

		quickAction(list, "Mallet putter", "Delete");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Only the blade putter remains, and the mallet's session was deleted with it.
		assertEquals(1, list.getCount());
		assertEquals(null, find(list, "Mallet putter"));
		assertEquals(0, db.fetchAllSessions(ZenioSession.SessionType.OTHER).getCount());
	}
}
