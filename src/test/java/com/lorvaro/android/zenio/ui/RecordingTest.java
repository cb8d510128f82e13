/*
 * Drives the app's recording flow end to end under Robolectric, starting each test from the home
 * screen launched in sensor(). Robolectric only records the intents a screen starts, so the
 * helpers build each next screen from the intent the previous screen started. They chain in a
 * fixed order: newSession() or settings(), then opened(), fill() and back() for screens opened for
 * a result, ok() for the session screen, record() to link it to the sensor, putt() to feed shots,
 * and leave() to close it. The helpers share the home and detail controllers and the main looper.
 * Each step idles the looper so that posted work has run before the asserts. The sound pool's list
 * of played sounds is how a test knows the screen has taken a putt.
 */
package com.lorvaro.android.zenio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.support.v4.widget.CursorAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorvaro.android.effects.SoundManager;
import com.lorvaro.android.zenio.R;
import com.lorvaro.android.zenio.provider.AndroidSession;
import com.lorvaro.android.zenio.provider.ZenioDbAdapter;
import com.lorvaro.android.zenio.service.BluetoothServiceHelper;
import com.lorvaro.android.zenio.service.ZenioSensor;
import com.lorvaro.android.zenio.ui.phone.SessionDetailActivity;
import com.lorvaro.android.zenio.ui.phone.SessionlistActivity;
import com.lorvaro.android.zenio.ui.settings.DeviceInfoSettingsActivity;
import com.lorvaro.android.zenio.ui.settings.SettingsActivity;
import com.lorvaro.android.zenio.util.SessionHolder;
import com.lorvaro.android.zenio.util.SessionUtils;
import com.lorvaro.math.ZenioSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * A new session from the home screen (or test mode from Settings) and its live recording, with
 * the sensor stand-in giving the putts; the device screen that links the sensor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ZenioSensor.class, ZenioSensor.Device.class, ZenioSensor.Adapter.class,
		RecordingTest.RealTabHost.class, RecordingTest.RealTabSpec.class })
public class RecordingTest {

	/**
	 * Robolectric's own TabHost shadow keeps the tabs in a list of its own and adds their
	 * indicators to the TabHost, not to its TabWidget, and switches no content: these two let
	 * Android's TabHost and TabSpec run, as on a phone.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// Has no methods of its own, so Android's TabSpec code runs unchanged next to RealTabHost.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// The application Robolectric creates for each test; preferences and broadcasts go through it.
	private final Application app = RuntimeEnvironment.getApplication();
	// Robolectric shadows this adapter; the tests switch it on and off and set its bonded devices
	// directly.
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	// Controller of the launched home screen. Helpers pause it when a screen opens above it and
	// resume it when they return to it.
	private ActivityController<HomeActivity> home;
	// Set only by record(); leave() tears it down and resets it to null, and end() tears down
	// whatever is still open.
	private ActivityController<SessionDetailActivity> detail;

	@Before
	public void sensor() {
		// Installed before the adapter is enabled and the home screen is built, so these later
		// steps run with the sensor in place.
		ZenioSensor.install();
		// The device screen test relies on this: its Bluetooth box must start out checked.
		shadowOf(adapter).setEnabled(true);
		// Built from the package's launch intent, the same intent the system would use; setup()
		// runs the screen through create, start and resume.
		home = Robolectric.buildActivity(HomeActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
	}

	@After
	public void end() {
		// Only a test that called record() without leave() still has a session screen; it is taken
		// down before the link is dropped.
		if ( detail != null )
			detail.pause().stop().destroy();
		// A fresh helper is bound and the looper idled so the binding exists before disconnect();
		// this way no link made in one test stays up for the next.
		BluetoothServiceHelper link = new BluetoothServiceHelper();
		link.bind(app);
		idle();
		link.disconnect(app);
	}

	private static void idle() {
		// Runs every task queued on the main looper, including those posted by clicks, dialogs and
		// broadcasts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The home screen's start button: the new-session dialog */
	private AlertDialog newSession() {
		// The click only posts the dialog; idling shows it, so it becomes the latest dialog.
		home.get().findViewById(R.id.home_btn_start).performClick();
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The screen the dialog opened for a result, while the home screen waits */
	private <T extends Activity> T opened(Class<T> screen) {
		// The dialog started this screen for a result. The assert fails if it opened a different
		// class than the test expects.
		ShadowActivity.IntentForResult started = shadowOf(home.get()).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		// Paused as it would be under the opened screen; back() resumes it.
		home.pause();
		// The screen is built from the very intent the dialog started, so back() can hand its
		// result to home under that intent.
		return Robolectric.buildActivity(screen, started.intent).setup().get();
	}

	/** Types the texts into the screen's fields and taps the button with the text */
	private static void fill(Activity screen, int[] fields, String[] texts, String button) {
		// Fields and texts pair up by index, so texts must be at least as long as fields. With
		// empty arrays, fill() only taps the button, as the Cancel steps do.
		for ( int i = 0; i < fields.length; i++ )
			((EditText) screen.findViewById(fields[i])).setText(texts[i]);
		// The button is found by its shown text, so OK and Cancel need no ids. If no button has
		// that text, the click throws a NullPointerException.
		button(screen.getWindow().getDecorView(), button).performClick();
		idle();
	}

	// Searches the view tree depth first and returns the first Button whose text matches exactly,
	// or null when none does. A leaf view stops after the match test because the loop also checks
	// instanceof ViewGroup.
	private static View button(View view, String text) {
		if ( view instanceof Button && text.equals(((Button) view).getText().toString()) )
			return view;
		for ( int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++ ) {
			View found = button(((ViewGroup) view).getChildAt(i), text);
			if ( found != null )
				return found;
		}
		return null;
	}

	/** The warning shown, after its OK */
	private static String warning() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest alert dialog is the warning the screen just raised. OK closes it before its
		// message is read and returned.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return shadowOf(dialog).getMessage().toString();
	}

	/** The opened screen is done: its result goes back to the dialog */
	private void back(Activity screen) {
		// A screen that has not finished has returned nothing, so the test stops here.
		assertTrue(screen.isFinishing());
		// Delivers the result as the system would, keyed by the screen's start intent, with the
		// code and data the screen set. Home is then resumed so the dialog can refresh.
		shadowOf(home.get()).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		home.resume();
		idle();
	}

	/** The dialog, after the first player, Ann Lee, was made in the screen it opened */
	private AlertDialog newSessionWithPlayer() {
		AlertDialog dialog = newSession();
		PlayerCreateActivity player = opened(PlayerCreateActivity.class);
		fill(player, new int[] { R.id.player_firstname_edit, R.id.player_lastname_edit }, new String[] { "Ann", "Lee" }, "OK");
		back(player);
		return dialog;
	}

	/** OK in the dialog: the screen it opens */
	private Intent ok(AlertDialog dialog) {
		// OK starts the session screen with a plain start, not for a result. The returned intent
		// is what record() builds that screen from.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent started = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(SessionDetailActivity.class.getName(), started.getComponent().getClassName());
		home.pause();
		return started;
	}

	/** The live session's screen, linked to the sensor (chosen on the device screen) */
	private SessionDetailActivity record(Intent started) throws InterruptedException {
		// The stored address tells the session screen which sensor to link to, as the device
		// screen would have saved it. commit() writes it before the screen is created.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("connectedZenioPref", ZenioSensor.ADDRESS).commit();
		detail = Robolectric.buildActivity(SessionDetailActivity.class, started).setup();
		// The link comes up off the main thread, so the test polls until the sensor reports that
		// it is linked.
		Steps.waitFor(() -> ZenioSensor.isLinked());
		return detail.get();
	}

	private static ShadowSoundPool sounds() {
		// SoundManager keeps its pool in a private field, so reflection reads it. The pool's
		// shadow records every resource played.
		SoundPool pool = ReflectionHelpers.getField(SoundManager.getInstance(RuntimeEnvironment.getApplication()), "mSoundPool");
		return shadowOf(pool);
	}

	/** A putt (at padY mm on the pad, NaN: a miss) from the sensor, once the screen has taken it */
	private static void putt(double face, double padY) throws InterruptedException {
		// Cleared first so that the wait below ends only on this putt's sound, not on one from an
		// earlier putt.
		sounds().clearPlayed();
		// NaN selects a miss; any other value sends a putt at that pad position.
		if ( Double.isNaN(padY) )
			ZenioSensor.sendMiss(600, 200, face);
		else
			ZenioSensor.sendPutt(600, 200, face, padY, 0);
		// A hit plays pling and a miss plays miss. Either sound shows the screen has handled the
		// shot.
		Steps.waitFor(() -> sounds().wasResourcePlayed(R.raw.pling) || sounds().wasResourcePlayed(R.raw.miss));
	}

	/** Back: the screen is left for the home screen */
	private void leave() {
		// Back lets the screen save the session (the toast checked afterwards). The controller
		// then runs the rest of the lifecycle by hand.
		detail.get().onBackPressed();
		detail.pause().stop().destroy();
		// Reset so that end() does not destroy the screen a second time.
		detail = null;
		home.resume();
		idle();
	}

	/** The home screen's settings button: Settings */
	private SettingsActivity settings() {
		home.get().findViewById(R.id.home_btn_settings).performClick();
		idle();
		// Home is paused before Settings is built, as it would be under a new screen.
		home.pause();
		return Robolectric.buildActivity(SettingsActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
	}

	/** The preference's row in the screen's list, the list scrolled to it: a long press needs it shown */
	private static View row(PreferenceActivity screen, Preference preference) {
		// Idling first lets the list build its rows.
		idle();
		ListView list = screen.getListView();
		for ( int i = 0; i < list.getAdapter().getCount(); i++ )
			if ( list.getAdapter().getItem(i) == preference ) {
				// setSelection scrolls the row into view. ListView children are only the visible
				// rows, so the index is shifted by the first visible position. Example: row 9 with
				// row 4 first visible is child 5.
				list.setSelection(i);
				idle();
				return list.getChildAt(i - list.getFirstVisiblePosition());
			}
		// No row holds the preference; the key names it in the failure.
		throw new AssertionError(preference.getKey());
	}

	private static String summary(PreferenceActivity screen, String key) {
		// String.valueOf turns a null summary into "null", so the compare fails instead of
		// throwing.
		return String.valueOf(screen.findPreference(key).getSummary());
	}

	private int stored(ZenioSession.SessionType type) {
		// Counts the stored sessions of the type by fetching them all, and closes the cursor
		// before returning.
		Cursor sessions = ZenioDbAdapter.getInstance(app).fetchAllSessions(type);
		int count = sessions.getCount();
		sessions.close();
		return count;
	}

	/** Taps the tab */
	private static TabHost tab(Activity screen, int tab) {
		TabHost tabs = (TabHost) screen.findViewById(android.R.id.tabhost);
		// Tabs are found by index in the TabWidget. The assert after the click only holds because
		// RealTabHost lets the real TabHost switch tabs.
		tabs.getTabWidget().getChildTabViewAt(tab).performClick();
		idle();
		assertEquals(tab, tabs.getCurrentTab());
		return tabs;
	}

	/** The view as drawn (Robolectric's canvas keeps what was drawn) */
	private static ShadowCanvas drawn(View view) {
		// The 480 by 200 bitmap only gives the canvas a surface. The shadow canvas records each
		// draw call as text that can be read back.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 200, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		return shadowOf(canvas);
	}

	/** The impacts tab: the x of the crosses on the putter pad, the selected one first */
	private static List<Integer> crosses(Activity screen) {
		// Index 5 is the impacts tab; crosses are read from the putter view as drawn there.
		tab(screen, 5);
		List<Integer> xs = new ArrayList<>();
		// Each match yields an optional _selected group and the x value. Example: "putter_cross at
		// (40," then "putter_cross_selected at (90," then "putter_cross at (-5," gives [90, 40,
		// -5].
		Matcher cross = Pattern.compile("putter_cross(_selected)? at \\((-?\\d+),").matcher(drawn(screen.findViewById(R.id.putter)).getDescription());
		while ( cross.find() )
			xs.add(cross.group(1) != null ? 0 : xs.size(), Integer.valueOf(cross.group(2)));
		return xs;
	}

	/** The range of the graph's scale, from the labels at its ends */
	private static double range(View graph) {
		ShadowCanvas drawn = drawn(graph);
		// Text event 0 is read as the low end label and event 1 as the high end, with the degree
		// sign removed. Example: "-6°" and "6°" give 12.
		return Double.parseDouble(drawn.getDrawnTextEvent(1).text.replace("°", "")) - Double.parseDouble(drawn.getDrawnTextEvent(0).text.replace("°", ""));
	}

	private static void touch(View view) {
		// A down and an up at the same point and time make a tap, dispatched straight to the view.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void theNewSessionDialogKeepsTheLastChoices() throws Exception {
		AlertDialog dialog = newSessionWithPlayer();
		Spinner types = (Spinner) dialog.findViewById(R.id.SpinnerTypes), training = (Spinner) dialog.findViewById(R.id.SpinnerTrainings);
		Spinner distance = (Spinner) dialog.findViewById(R.id.SpinnerDistance);
		// Position 1 is Find My Best. Selecting it hides the training, distance and putter
		// spinners.
		assertEquals("Find My Best", types.getAdapter().getItem(1));
		types.setSelection(1);
		idle();
		assertFalse(training.isShown() || distance.isShown() || dialog.findViewById(R.id.SpinnerPutter).isShown());
		// Back to type 0, with training 1, distance 2 and the notes. These are the choices the
		// next dialog must show again.
		types.setSelection(0);
		training.setSelection(1);
		distance.setSelection(2);
		((EditText) dialog.findViewById(R.id.EditNotes)).setText("Slope");
		idle();
		assertTrue(training.isShown() && distance.isShown());
		// The selected training row shows its picture.
		assertTrue(((ImageView) training.getSelectedView().findViewById(R.id.ImageViewTraining)).getDrawable() != null);
		ok(dialog);
		// OK stores the choices on the current session: type 0 is TRAINING, training 1 is DOWNHILL
		// and distance 2 is LAGZONE.
		AndroidSession session = SessionHolder.getCurrentSession();
		assertEquals(ZenioSession.SessionType.TRAINING, session.getSessionType());
		assertEquals("DOWNHILL", session.getSessionValues().getAsString("training"));
		assertEquals(ZenioSession.Distance.LAGZONE, session.getSessionDistance());
		assertEquals("Slope", session.getNotes());

		// Home is resumed so that its start button opens a fresh dialog, which must come back with
		// the last choices. The player spinner shows the names last name first.
		home.resume();
		dialog = newSession();
		assertEquals("DOWNHILL", ((Spinner) dialog.findViewById(R.id.SpinnerTrainings)).getSelectedItem());
		assertEquals(2, ((Spinner) dialog.findViewById(R.id.SpinnerDistance)).getSelectedItemPosition());
		assertEquals("Lee Ann", ((TextView) ((Spinner) dialog.findViewById(R.id.SpinnerPlayer)).getSelectedView()).getText().toString());
		assertEquals("Slope", ((EditText) dialog.findViewById(R.id.EditNotes)).getText().toString());
	}

	@Test
	public void theDialogCreatesAPlayer() {
		AlertDialog dialog = newSession();
		PlayerCreateActivity player = opened(PlayerCreateActivity.class);
		int[] names = { R.id.player_firstname_edit, R.id.player_lastname_edit };
		// Empty names raise a warning and the screen stays open, so the same screen takes the next
		// fill().
		fill(player, names, new String[] { "", "" }, "OK");
		assertEquals(app.getString(R.string.player_name_empty), warning());
		fill(player, names, new String[] { "Ann", "Lee" }, "OK");
		back(player);
		Spinner players = (Spinner) dialog.findViewById(R.id.SpinnerPlayer);
		assertEquals("Lee Ann", ((TextView) players.getSelectedView()).getText().toString());

		// The add button opens the player screen again. The same name a second time is refused,
		// and Cancel returns without adding, leaving one player.
		dialog.findViewById(R.id.ImageButtonAddPlayer).performClick();
		player = opened(PlayerCreateActivity.class);
		fill(player, names, new String[] { "Ann", "Lee" }, "OK");
		assertEquals(app.getString(R.string.player_name_exists), warning());
		fill(player, new int[0], new String[0], "Cancel");
		back(player);
		assertEquals(1, players.getCount());
	}

	@Test
	public void theDialogCreatesAPutter() {
		AlertDialog dialog = newSessionWithPlayer();
		Spinner types = (Spinner) dialog.findViewById(R.id.SpinnerTypes);
		// Selecting type 2 makes the dialog open the putter screen for a result.
		types.setSelection(2);
		idle();
		PutterCreateActivity putter = opened(PutterCreateActivity.class);
		fill(putter, new int[] { R.id.putter_name }, new String[] { "" }, "OK");
		assertEquals(app.getString(R.string.putter_name_empty), warning());
		// A name and a weight are enough for the putter to be accepted.
		fill(putter, new int[] { R.id.putter_name, R.id.putter_weight }, new String[] { "Blade", "340" }, "OK");
		back(putter);

		dialog.findViewById(R.id.ImageButtonAddPutter).performClick();
		putter = opened(PutterCreateActivity.class);
		fill(putter, new int[] { R.id.putter_name }, new String[] { "Blade" }, "OK");
		assertEquals(app.getString(R.string.putter_name_exists), warning());
		fill(putter, new int[0], new String[0], "Cancel");
		back(putter);
		Spinner putters = (Spinner) dialog.findViewById(R.id.SpinnerPutter);
		// The putter spinner is shown only for this type. The refused duplicate leaves one entry.
		assertTrue(putters.isShown() && types.getSelectedItemPosition() == 2);
		assertEquals(1, putters.getCount());
		// The selected row's id must be the putter id that the new FITTING session carries.
		long blade = putters.getSelectedItemId();
		ok(dialog);
		assertEquals(ZenioSession.SessionType.FITTING, SessionHolder.getCurrentSession().getSessionType());
		assertEquals(blade, SessionHolder.getCurrentSession().getPutterID());
	}

	@Test
	public void recordsALiveSessionFromTheSensor() throws Exception {
		SessionDetailActivity screen = record(ok(newSessionWithPlayer()));
		// The title counts down from seven putts to go.
		assertEquals("Session - 7 putts to go", screen.getSupportActionBar().getTitle());
		// Face 0.5 at pad 1.0 plays pling and ballincup; face 3.0 at pad 2.0 plays pling but not
		// ballincup.
		putt(0.5, 1.0);
		assertTrue(sounds().wasResourcePlayed(R.raw.pling) && sounds().wasResourcePlayed(R.raw.ballincup));
		assertEquals("Session - 6 putts to go", screen.getSupportActionBar().getTitle());
		putt(3.0, 2.0);
		assertFalse(sounds().wasResourcePlayed(R.raw.ballincup));
		// The miss plays its own sound and does not count down: the title stays at five to go
		// after three shots.
		putt(3.0, Double.NaN);
		assertTrue(sounds().wasResourcePlayed(R.raw.miss) && !sounds().wasResourcePlayed(R.raw.pling));
		assertEquals("Session - 5 putts to go", screen.getSupportActionBar().getTitle());

		// every tab shows the two putts
		tab(screen, 0);
		// The score text must start with getScore rounded to a percent. Example: 0.734 gives
		// "Score: 73%".
		String score = "Score: " + Math.round(100 * SessionUtils.getScore(screen, SessionHolder.getCurrentSession())) + "%";
		assertTrue(((TextView) screen.findViewById(R.id.TextViewScore)).getText().toString().startsWith(score));
		int[] lists = { R.id.SurveyList, R.id.FaceAngleList, R.id.SessionRhythmList };
		// Tabs 1 to 3 each hold a list with one row per putt.
		for ( int i = 0; i < 3; i++ )
			assertEquals(2, ((ListView) tab(screen, i + 1).findViewById(lists[i])).getChildCount());
		assertEquals(2, crosses(screen).size());

		// Five more putts complete the seven, which plays notify and marks the recording finished.
		for ( int i = 0; i < 5; i++ )
			putt(-1.5, 0);
		assertTrue(sounds().wasResourcePlayed(R.raw.notify));
		assertEquals("Session - finished recording", screen.getSupportActionBar().getTitle());
		leave();
		assertEquals(app.getString(R.string.session_saved), ShadowToast.getTextOfLatestToast());
		home.get().findViewById(R.id.home_btn_sessions).performClick();
		// The session list is built from the intent home started. Its cursor sits behind a
		// HeaderViewListAdapter because the list has a header row.
		SessionlistActivity list = Robolectric.buildActivity(SessionlistActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
		idle();
		Cursor sessions = ((CursorAdapter) ((HeaderViewListAdapter) ((ListView) list.findViewById(android.R.id.list)).getAdapter()).getWrappedAdapter()).getCursor();
		assertEquals(1, sessions.getCount());
		sessions.moveToFirst();
		// Seven putts are stored; the miss is not counted among them.
		assertEquals(7, sessions.getInt(sessions.getColumnIndexOrThrow("hitcount")));
	}

	@Test
	public void findMyBestIsKeptOnlyWhenBetter() throws Exception {
		AlertDialog dialog = newSessionWithPlayer();
		// Two Find My Best sessions are recorded in turn, first with small faces and then with
		// large ones, three putts each.
		for ( double[] faces : new double[][] { { 0.2, 0.3, 0.2 }, { 4.0, -3.0, 1.0 } } ) {
			// The first pass reuses the dialog that already has a player; later passes open a new
			// one.
			if ( dialog == null )
				dialog = newSession();
			((Spinner) dialog.findViewById(R.id.SpinnerTypes)).setSelection(1);
			record(ok(dialog));
			// Find My Best starts with 21 putts to go.
			assertEquals("Session - 21 putts to go", detail.get().getSupportActionBar().getTitle());
			for ( double face : faces )
				putt(face, 0);
			leave();
			dialog = null;
			// Only the first pass, with small faces, is checked for a new best score.
			if ( faces[0] < 1 )
				assertTrue(ShadowToast.getTextOfLatestToast().startsWith("New best score: "));
		}
		String best = ShadowToast.getTextOfLatestToast();
		// The text after the first colon and space is fed back as the resource's argument. The
		// last toast must therefore be exactly the old-highscore message, filled with the kept
		// score.
		assertEquals(app.getString(R.string.old_highscore, best.substring(best.indexOf(':') + 2)), best);
		// Only one HIGHSCORE session is stored, even though two were recorded.
		assertEquals(1, stored(ZenioSession.SessionType.HIGHSCORE));
	}

	@Test
	public void liveSessionSelectsDeletesAndZoomsPutts() throws Exception {
		SessionDetailActivity screen = record(ok(newSessionWithPlayer()));
		// Three putts at pad -10, 0 and 10. The newest is selected, and its cross is the
		// rightmost, so x grows with the pad position.
		for ( double padY : new double[] { -10, 0, 10 } )
			putt(0.5, padY);
		List<Integer> xs = crosses(screen);
		assertEquals(Collections.max(xs), xs.get(0));
		ListView survey = (ListView) tab(screen, 1).findViewById(R.id.SurveyList);
		// Tapping the first Survey row selects the first putt, whose cross is the leftmost.
		survey.performItemClick(survey.getChildAt(0), 0, 0);
		idle();
		xs = crosses(screen);
		assertEquals(Collections.min(xs), xs.get(0));

		survey = (ListView) tab(screen, 1).findViewById(R.id.SurveyList);
		// A long press on the second row asks before deleting. The session keeps two putts and the
		// impacts tab two crosses.
		survey.getChildAt(1).performLongClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete putt #2?", shadowOf(confirm).getMessage());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Deleted putt #2", ShadowToast.getTextOfLatestToast());
		assertEquals(2, SessionHolder.getCurrentSession().getHitCount());
		xs = crosses(screen);
		assertEquals(2, xs.size());

		// Tapping the putter view zooms it: the spread between the outer crosses doubles, within 2
		// pixels.
		screen.findViewById(R.id.putter).performClick();
		List<Integer> zoomed = crosses(screen);
		assertEquals(2 * (Collections.max(xs) - Collections.min(xs)), Collections.max(zoomed) - Collections.min(zoomed), 2);
		int[] graphs = { R.id.openclose_graph_view_0, R.id.rhythm_graph_view_0 };
		// Tabs 2 and 3 hold the face and rhythm graphs. A tap narrows the scale and a second tap
		// restores it exactly.
		for ( int i = 0; i < 2; i++ ) {
			View graph = tab(screen, i + 2).findViewById(graphs[i]);
			double full = range(graph);
			touch(graph);
			assertTrue(range(graph) < full);
			touch(graph);
			assertEquals(full, range(graph), 0);
		}
	}

	@Test
	public void testModeFromSettings() throws Exception {
		SettingsActivity settings = settings();
		// In Settings, the test mode entry starts the session screen without the new-session
		// dialog.
		Steps.tapPreference(settings, settings.findPreference("testmodePref"));
		SessionDetailActivity screen = record(shadowOf(settings).getNextStartedActivity());
		TabHost tabs = (TabHost) screen.findViewById(android.R.id.tabhost);
		assertEquals("face", tabs.getCurrentTabTag());
		// Test mode opens on the face tab, and tabs 0, 1 and 4 are disabled.
		assertFalse(tabs.getTabWidget().getChildTabViewAt(0).isEnabled() || tabs.getTabWidget().getChildTabViewAt(1).isEnabled()
				|| tabs.getTabWidget().getChildTabViewAt(4).isEnabled());
		putt(2.0, Double.NaN);
		assertTrue(sounds().wasResourcePlayed(R.raw.miss));
		// In test mode a miss is kept as a hit.
		assertEquals(1, SessionHolder.getCurrentSession().getHitCount());
		// pad contact with no gyro data to analyse (no rhythm): a miss, recorded as well
		String[] fields = ZenioSensor.puttLine(600, 200, 1.0, 0, 0).split(",", -1);
		fields[16] = "";
		sounds().clearPlayed();
		ZenioSensor.send(String.join(",", fields));
		Steps.waitFor(() -> sounds().wasResourcePlayed(R.raw.miss));
		assertEquals(2, SessionHolder.getCurrentSession().getHitCount());
		// Faces 0.1 to 2.1 bring the total to 23 shots. The session keeps 20, so three are dropped
		// and hit 0 has face 0.2.
		for ( int i = 1; i <= 21; i++ )
			putt(0.1 * i, 0);
		// at 21 the oldest go: the miss, the unanalysed putt, then the first putt
		AndroidSession session = SessionHolder.getCurrentSession();
		assertEquals(20, session.getHitCount());
		assertEquals(0.2, session.getHit(0).getOpencloseImpact(), 0.05);
		assertEquals(20, ((ListView) screen.findViewById(R.id.FaceAngleList)).getAdapter().getCount());
		leave();
		// Leaving a test mode session stores no OTHER session.
		assertEquals(0, stored(ZenioSession.SessionType.OTHER));
	}

	/** The system's broadcast of the adapter's new state, which Robolectric's adapter doesn't send */
	private void system(int state) {
		// Idling lets the screen's receiver run before the checkbox is read.
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
		idle();
	}

	@Test
	public void theDeviceScreenScansConnectsAndShowsTheStatus() throws Exception {
		SettingsActivity settings = settings();
		Steps.tapPreference(settings, settings.findPreference("connectedZenioPref"));
		Intent started = shadowOf(settings).getNextStartedActivity();
		assertEquals(DeviceInfoSettingsActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<DeviceInfoSettingsActivity> device = Robolectric.buildActivity(DeviceInfoSettingsActivity.class, started).setup();
		DeviceInfoSettingsActivity screen = device.get();
		idle();

		// Bluetooth off and on
		CheckBoxPreference bluetooth = (CheckBoxPreference) screen.findPreference("bluetoothPref");
		// Checked because sensor() enabled the adapter.
		assertTrue(bluetooth.isChecked());
		Steps.tapPreference(screen, bluetooth);
		assertEquals("Deactivating Bluetooth", ShadowToast.getTextOfLatestToast());
		// The tap only switches the adapter off. The checkbox follows the broadcast sent
		// afterwards.
		assertFalse(adapter.isEnabled());
		system(BluetoothAdapter.STATE_OFF);
		assertFalse(bluetooth.isChecked());
		Steps.tapPreference(screen, bluetooth);
		assertEquals("Activating Bluetooth", ShadowToast.getTextOfLatestToast());
		system(BluetoothAdapter.STATE_ON);
		assertTrue(bluetooth.isChecked());

		// a scan the user leaves ends, so it can be started again on return
		Preference scan = screen.findPreference("findNewZenioDevicesPref");
		// The listener is called directly to start a scan, which disables the entry. Pausing and
		// resuming the screen ends the scan and enables the entry again.
		scan.getOnPreferenceClickListener().onPreferenceClick(scan);
		assertFalse(scan.isEnabled());
		device.pause().resume();
		assertTrue(scan.isEnabled());

		// scan: the sensor is found
		Steps.tapPreference(screen, scan);
		PreferenceGroup found = (PreferenceGroup) screen.findPreference("newZeniosPrefCategory");
		assertEquals(1, found.getPreferenceCount());
		assertEquals(ZenioSensor.NAME, found.getPreference(0).getTitle());
		assertTrue(scan.isEnabled());

		// connect to it (and pair it, as the user confirms the pairing request)
		Steps.tapPreference(screen, found.getPreference(0));
		// The device is set as bonded, as if the user had accepted the pairing request.
		shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice(ZenioSensor.ADDRESS)));
		assertEquals(ZenioSensor.ADDRESS, PreferenceManager.getDefaultSharedPreferences(app).getString("connectedZenioPref", ""));
		// The link comes up off the main thread, so the test waits for the Stop title and the
		// sensor's link together.
		Steps.waitFor(() -> screen.findPreference("zenioDisconnectPref").getTitle().equals("Stop") && ZenioSensor.isLinked());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please check your notifications for a pairing request"));
		// The firmware summary leaves its not-connected text once the sensor's details have
		// arrived.
		Steps.waitFor(() -> !summary(screen, "zenioFirmwarePref").startsWith("Not"));
		String battery = summary(screen, "zenioBatteryPercentagePref");
		// "Percentage: " is 12 characters long, so the substring below takes the number. Example:
		// "Percentage: 57% [3.84V]" gives "57".
		assertTrue(battery.matches("Percentage: [1-9][0-9]?% \\[3.84V\\]"));
		assertEquals("Your Zenio: " + ZenioSensor.ADDRESS + "\n(connected, " + battery.substring(12, battery.indexOf('%')) + "% battery left)",
				summary(screen, "connectedZenioPref"));
		assertEquals(ZenioSensor.ADDRESS, summary(screen, "zenioDeviceAddressPref"));
		assertEquals("24.8 °C / 76.6 °F", summary(screen, "zenioTemperaturePref"));
		assertEquals("ZENIO 3v1.0", summary(screen, "zenioFirmwarePref"));
		assertEquals("BC7v1", summary(screen, "zenioBluecorePref"));

		// stop and start the link
		Preference link = screen.findPreference("zenioDisconnectPref");
		assertEquals("Stop", link.getTitle());
		// Stop drops the link, switches the title to Start and resets the firmware summary. A
		// second tap links again.
		Steps.tapPreference(screen, link);
		assertFalse(ZenioSensor.isLinked());
		assertEquals("Start", link.getTitle());
		assertEquals("Not connected ...", summary(screen, "zenioFirmwarePref"));
		Steps.tapPreference(screen, link);
		Steps.waitFor(() -> ZenioSensor.isLinked() && link.getTitle().equals("Stop"));

		// unpair the sensor, now listed as paired
		PreferenceGroup paired = (PreferenceGroup) screen.findPreference("pairedZeniosPrefCategory");
		assertEquals(ZenioSensor.NAME, paired.getPreference(0).getTitle());
		// The long press goes to the preference's row, which row() has scrolled into view.
		row(screen, paired.getPreference(0)).performLongClick();
		AlertDialog unpair = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Unpair Zenio " + ZenioSensor.ADDRESS + "?", shadowOf(unpair).getMessage());
		unpair.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Zenio unpaired", ShadowToast.getTextOfLatestToast());
		// Confirming unpairs the sensor and empties the paired list.
		assertEquals(0, paired.getPreferenceCount());
	}
}
