/*
 * Tests the stored-session screens opened by the home screen's Sessions button: the month-grouped
 * list, the tablet's two panes, the detail tabs and notes, deleting, sharing, and syncing with an
 * AccountServer started for each test. session() builds sessions in memory, store() writes them
 * straight to ZenioDbAdapter, and the tests read them back through screens opened from the intents
 * Steps captures. The server's URL reaches the app through the zenio.host system property, set
 * before each test and cleared after it. logIn() saves the server's login session in ZenioPrefs,
 * where the share and sync steps read it.
 */
package com.lorvaro.android.zenio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorvaro.android.zenio.R;
import com.lorvaro.android.zenio.provider.AndroidHit;
import com.lorvaro.android.zenio.provider.AndroidSession;
import com.lorvaro.android.zenio.provider.ZenioDbAdapter;
import com.lorvaro.android.zenio.service.AccountServer;
import com.lorvaro.android.zenio.service.ZenioGolfComService;
import com.lorvaro.android.zenio.service.ZenioSensor;
import com.lorvaro.android.zenio.ui.fragment.SessionDetailFragment;
import com.lorvaro.android.zenio.ui.phone.SessionDetailActivity;
import com.lorvaro.android.zenio.ui.phone.SessionlistActivity;
import com.lorvaro.android.zenio.ui.tablet.SessionsMultiPaneActivity;
import com.lorvaro.math.ZenioSession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The stored sessions, from the home screen's Sessions button, with the account stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Started fresh for each test with a single account: email, password, first name and last
	 * name.
	 */
	private AccountServer server;

	@Before
	public void startServer() throws Exception {
		server = new AccountServer(new String[][] { { "ann@example.com", "secret", "Ann", "Lee" } });
		System.setProperty("zenio.host", server.url());
	}

	@After
	public void stopServer() {
		// The property is cleared along with the stop, so no test reaches a stopped server.
		server.stop();
		System.clearProperty("zenio.host");
	}

	/** A session of Ann's on the given day, its five putts spread over the pad by spread mm. */
	private static AndroidSession session(int month, int day, double spread, String notes) {
		AndroidSession s = new AndroidSession();
		s.setPlayer("Ann", "Lee", "ann@example.com");
		s.setRecordedBy("Pixel");
		s.setNotes(notes);
		Calendar c = Calendar.getInstance();
		c.set(2024, month, day, 10, 30);
		// The timestamp is stored in seconds, not milliseconds.
		s.setTimestamp(c.getTimeInMillis() / 1000);
		// With i from 0 to 4, the faces are 0, 0.5, 1, 1.5 and 2 times spread, and the pad
		// positions run from -2 to 2 times spread. Example: spread 0.5 gives pad positions -1,
		// -0.5, 0, 0.5 and 1.
		for ( int i = 0; i < 5; i++ )
			s.addHit(new AndroidHit(ZenioSensor.puttLine(400, 200, 0.5 * i * spread, spread * (i - 2), 0)));
		return s;
	}

	private long store(AndroidSession s) {
		// Returns the new row's id, which the list reports as the item id.
		return ZenioDbAdapter.getInstance(app).insertSession(s);
	}

	/** Logs Ann in on the account server, as the home menu does, and returns her login session. */
	private String logIn() {
		// The login reply carries the session token in data.account.login_session.
		String token = ZenioGolfComService.login("ann@example.com", "secret").data.account.login_session;
		app.getSharedPreferences("ZenioPrefs", 0).edit().putString("loginSession", token).commit();
		return token;
	}

	/** Taps Sessions on the home screen and returns the intent it starts. */
	private static Intent tapSessions() {
		HomeActivity home = Steps.launch();
		home.findViewById(R.id.home_btn_sessions).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	/** Taps Sessions on the home screen and opens the screen it starts. */
	private static <T extends Activity> T openSessions(Class<T> screen) {
		return Steps.open(tapSessions(), screen);
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	/** Taps the list's row at the position (0 is the refresh header). */
	private static void tapRow(ListView rows, int position) {
		// The row's id is passed with the click so that the listener receives it.
		rows.performItemClick(rows.getChildAt(position), position, rows.getItemIdAtPosition(position));
		Steps.settle();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void confirm() {
		// Taps OK on the latest alert dialog, then lets the posted work finish.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Steps.settle();
	}

	@Test
	public void listShowsSessionsByMonth() {
		AndroidSession march = session(Calendar.MARCH, 3, 0.5, "Morning");
		// The online id marks the March session as synced; the May session has none and shows as
		// Local.
		march.setOnlineID(7);
		store(march);
		// A spread of 20 gives a low score with a red badge; 0.5 gives green.
		AndroidSession may = session(Calendar.MAY, 9, 20, "");
		may.setSessionType(ZenioSession.SessionType.FITTING);
		may.setPutter("Blade", "34", "350", "70", "3");
		long mayId = store(may);
		ListView rows = list(openSessions(SessionlistActivity.class));

		// Five children: the refresh header, the May header and row, then the March header and
		// row. The newest month comes first.
		assertEquals(5, rows.getChildCount());
		assertEquals("May 2024", ((TextView) rows.getChildAt(1)).getText().toString());
		View row = rows.getChildAt(2);
		assertEquals("Ann Lee", text(row, R.id.session_firstLine));
		assertEquals("09 May 10:30", text(row, R.id.session_secondLine));
		assertEquals("Fitting (Blade)", text(row, R.id.session_secondLineRight));
		assertEquals(mayId, rows.getItemIdAtPosition(2));
		assertEquals("Pixel", text(row, R.id.session_thirdLine));
		assertEquals("Local", text(row, R.id.session_thirdLineRight));
		// Empty notes are hidden.
		assertFalse(row.findViewById(R.id.session_notes).isShown());
		assertEquals(R.drawable.score_red_shape, shadowOf(row.findViewById(R.id.session_scoreText).getBackground()).getCreatedFromResId());

		assertEquals("March 2024", ((TextView) rows.getChildAt(3)).getText().toString());
		row = rows.getChildAt(4);
		assertEquals("Morning", text(row, R.id.session_notes));
		assertEquals("Training (Straight / 5 ft)", text(row, R.id.session_secondLineRight));
		assertEquals("Synced", text(row, R.id.session_thirdLineRight));
		assertTrue(text(row, R.id.session_scoreText).matches("\\d+%"));
		assertEquals(R.drawable.score_green_shape, shadowOf(row.findViewById(R.id.session_scoreText).getBackground()).getCreatedFromResId());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletShowsListAndDetailPanes() {
		store(session(Calendar.MARCH, 3, 0.5, "Morning"));
		SessionsMultiPaneActivity panes = openSessions(SessionsMultiPaneActivity.class);
		View detailPane = panes.findViewById(R.id.fragment_container_session_detail);
		// On a large landscape screen, tapping a row fills the detail pane and starts no activity.
		tapRow(list(panes), 2);
		assertNull(shadowOf(panes).getNextStartedActivity());
		assertTrue(panes.getSupportFragmentManager().findFragmentByTag("session_detail") instanceof SessionDetailFragment);
		assertEquals("Morning", ((EditText) detailPane.findViewById(R.id.EditNotes)).getText().toString());

		// The new-session dialog opens while the detail pane stays filled.
		Steps.tap(panes, R.id.menu_new_session);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.SpinnerTypes));
		assertNotNull(detailPane.findViewById(R.id.EditNotes));
	}

	/** Taps the list's row at the position and opens the detail screen it starts. */
	private static ActivityController<SessionDetailActivity> openDetail(SessionlistActivity list, int position) {
		tapRow(list(list), position);
		Intent intent = shadowOf(list).getNextStartedActivity();
		ActivityController<SessionDetailActivity> detail = Robolectric.buildActivity(SessionDetailActivity.class, intent).setup();
		Steps.settle();
		return detail;
	}

	@Test
	public void storedSessionShowsItsTabsAndKeepsNotes() {
		long id = store(session(Calendar.MARCH, 3, 0.5, "Morning"));
		store(session(Calendar.MAY, 9, 0.5, "Evening"));
		// Position 4 is the March session, the older of the two, listed last.
		ActivityController<SessionDetailActivity> detail = openDetail(openSessions(SessionlistActivity.class), 4);
		TabHost screen = (TabHost) detail.get().findViewById(android.R.id.tabhost);
		// Robolectric's TabHost keeps the tab indicators as its own children
		List<String> tabs = new ArrayList<>();
		for ( int i = 0; i < screen.getChildCount(); i++ )
			if ( screen.getChildAt(i) instanceof TextView )
				tabs.add(((TextView) screen.getChildAt(i)).getText().toString());
		assertEquals(List.of("Score", "Survey", "Face", "Rhythm", "Notes", "Impacts"), tabs);
		assertTrue(text(screen, R.id.TextViewScore).matches("Score: \\d+% \\(Tour: \\d+%\\)"));
		ListView survey = (ListView) screen.findViewById(R.id.SurveyList);
		assertEquals(5, survey.getCount());
		assertEquals("Lee Ann", text(screen, R.id.TextViewPlayer));
		// the Rhythm tab's row shows the putt's rhythm as the Survey row does, to two digits
		ListView rhythm = (ListView) screen.findViewById(R.id.SessionRhythmList);
		// getView with no view to reuse builds a fresh row. layout() gives it a size before it is
		// drawn.
		View row = rhythm.getAdapter().getView(0, null, rhythm).findViewById(R.id.face_and_rhythm_view);
		row.layout(0, 0, 480, 90);
		List<String> drawn = new ArrayList<>();
		// The Canvas subclass records each string passed to drawText and draws nothing.
		row.draw(new Canvas(Bitmap.createBitmap(480, 90, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
			}
		});
		assertTrue(drawn.contains(text(survey.getAdapter().getView(0, null, survey), R.id.TextViewRhythm)));

		((EditText) screen.findViewById(R.id.EditNotes)).setText("Morning, windy");
		// Pausing the screen saves the edited notes to the stored session.
		detail.pause();
		assertEquals("Morning, windy", ZenioDbAdapter.getInstance(app).fetchSession(id).getNotes());
	}

	@Test
	public void deleteAStoredSessionAfterConfirming() {
		long id = store(session(Calendar.MARCH, 3, 0.5, "Morning"));
		SessionlistActivity list = openSessions(SessionlistActivity.class);
		SessionDetailActivity detail = openDetail(list, 2).get();
		Steps.tap(detail, R.id.menu_delete);
		assertEquals("Do you want to delete this session?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		assertEquals("Session deleted", ShadowToast.getTextOfLatestToast());
		// Confirming the delete closes the detail screen and leaves no OTHER session stored.
		assertTrue(detail.isFinishing());
		assertEquals(0, ZenioDbAdapter.getInstance(app).fetchAllSessions(ZenioSession.SessionType.OTHER).getCount());
	}

	@Test
	public void shareUploadsOnceThenAsksForTheLink() {
		long id = store(session(Calendar.MARCH, 3, 0.5, "Morning"));
		// a login session the server no longer knows: the upload fails and says so
		app.getSharedPreferences("ZenioPrefs", 0).edit().putString("loginSession", "expired").commit();
		SessionDetailActivity detail = openDetail(openSessions(SessionlistActivity.class), 2).get();
		Steps.tap(detail, R.id.menu_share);
		assertEquals("Error while uploading (not logged in?)", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(detail).getNextStartedActivity());

		// Once logged in, sharing uploads the session, stores its online id and offers a chooser
		// with a link built from that id.
		String token = logIn();
		Steps.tap(detail, R.id.menu_share);
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		long onlineId = ZenioDbAdapter.getInstance(app).fetchSession(id).getOnlineID();
		String text = "My Zenio putting session " + server.url() + "/session/" + onlineId;
		assertEquals(text, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

		// A second share reuses the stored online id, so the server still holds one session.
		Steps.tap(detail, R.id.menu_share);
		chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(text, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(1, ZenioGolfComService.downloadUnsyncedSessions(new Date(0), token).data.length);
	}

	/** Pulls the list down from its top by twice the refresh distance and lets go. */
	private static void pull(ListView rows) {
		long t = SystemClock.uptimeMillis();
		int[] action = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// Down at y 10, a move to 400 and up at 400, 50 ms apart at x 100.
		float[] y = { 10, 400, 400 };
		for ( int i = 0; i < 3; i++ )
			rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, action[i], 100, y[i], 0));
		Steps.settle();
	}

	@Test
	public void syncByRefreshMenuThenByPull() {
		String token = logIn();
		// a sync the user leaves before it ends goes with the screen
		ActivityController<SessionlistActivity> left = Robolectric.buildActivity(SessionlistActivity.class, tapSessions()).setup();
		Steps.menu(left.get()).performIdentifierAction(R.id.menu_refresh, 0);
		left.pause().stop().destroy();
		Steps.settle();

		// Uploaded directly to the server, so the sync has a session to fetch.
		ZenioGolfComService.uploadSession(token, session(Calendar.MARCH, 3, 0.5, "Morning").getJsonString());
		SessionlistActivity list = openSessions(SessionlistActivity.class);
		assertTrue(Steps.menu(list).findItem(R.id.menu_refresh).isVisible());
		Steps.tap(list, R.id.menu_refresh);
		assertEquals("Sync successful", ShadowToast.getTextOfLatestToast());
		ListView rows = list(list);
		assertEquals("Morning", text(rows.getChildAt(2), R.id.session_notes));
		assertEquals("Synced", text(rows.getChildAt(2), R.id.session_thirdLineRight));
		// The refresh item is gone from the menu after the sync.
		assertNull(Steps.menu(list).findItem(R.id.menu_refresh));

		ZenioGolfComService.uploadSession(token, session(Calendar.MAY, 9, 0.5, "Evening").getJsonString());
		// The pull fetches the second upload, which becomes the top row; two sessions are stored.
		pull(rows);
		assertEquals("Evening", text(rows.getChildAt(2), R.id.session_notes));
		assertEquals(2, ZenioDbAdapter.getInstance(app).fetchAllSessions(ZenioSession.SessionType.OTHER).getCount());
	}

	@Test
	public void demoSessionsAreAddedAndUploaded() {
		String token = logIn();
		// With auto upload on, the inserted demo sessions are also sent to the server, and all
		// five show as synced.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("autoUploadPref", true).commit();
		SessionlistActivity list = openSessions(SessionlistActivity.class);
		Steps.tap(list, R.id.menu_add_demosessions);
		confirm();
		assertEquals("Demo sessions inserted", ShadowToast.getTextOfLatestToast());
		assertEquals(5, ZenioDbAdapter.getInstance(app).fetchAllSessions(ZenioSession.SessionType.OTHER).getCount());
		assertEquals(5, ZenioGolfComService.downloadUnsyncedSessions(new Date(0), token).data.length);
		ListView rows = list(list);
		assertEquals("Synced", text(rows.getChildAt(2), R.id.session_thirdLineRight));
	}
}
