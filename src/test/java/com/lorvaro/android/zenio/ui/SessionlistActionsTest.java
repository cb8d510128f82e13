/*
 * Checks the phone session list's selection mode, row drags and filter menu against a local
 * account server. Before each test, a server with one account is started and the app is pointed at
 * it through the zenio.host property. The test then logs in and stores the login session in
 * ZenioPrefs, and stores two players with one single-putt session each. openList must run before
 * touch, box, action and sharedText, because it sets screen and list. Gestures are built from raw
 * MotionEvents, and the main looper is idled after each one so posted handlers run. After each
 * test the server is stopped and the property is cleared.
 */
package com.lorvaro.android.zenio.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvaro.android.constants.ZenioConstants;
import com.lorvaro.android.zenio.R;
import com.lorvaro.android.zenio.adapter.FilterAdapter;
import com.lorvaro.android.zenio.provider.AndroidHit;
import com.lorvaro.android.zenio.provider.AndroidSession;
import com.lorvaro.android.zenio.provider.AndroidSessionFactory;
import com.lorvaro.android.zenio.provider.ZenioDbAdapter;
import com.lorvaro.android.zenio.service.AccountServer;
import com.lorvaro.android.zenio.service.ZenioGolfComService;
import com.lorvaro.android.zenio.service.ZenioSensor;
import com.lorvaro.android.zenio.ui.fragment.SessionlistFragment;
import com.lorvaro.android.zenio.ui.phone.SessionlistActivity;
import com.lorvaro.android.zenio.ui.tablet.SessionsMultiPaneActivity;
import com.lorvaro.math.ZenioSession;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The session list's selection mode, row drag and filter, on a phone held
 * sideways (the selection bar then shows its three items), logged in to the account stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class SessionlistActionsTest {
	/**
	 * Application context shared by the database adapter and the preferences, so the list opened
	 * later reads the same data.
	 */
	private final Context c = RuntimeEnvironment.getApplication();
	private AccountServer server;
	/**
	 * Player ids returned by store; the Compare test sorts the intent's ids and matches them
	 * against these.
	 */
	private long ann, bob;
	/**
	 * Set by openList; every row helper below reads these two fields.
	 */
	private Activity screen;
	private ListView list;

	@Before
	public void storeTwoSessionsAndLogIn() throws IOException {
		// One account row: mail, password, first name, last name.
		server = new AccountServer(new String[][] { { "ann@example.com", "pw", "Ann", "Lee" } });
		// The app's service reads this property for its host; stopServer clears it so a later test
		// does not reach a stopped server.
		System.setProperty("zenio.host", server.url());
		// Logs in before any screen opens, so the list starts logged in; commit writes
		// synchronously.
		c.getSharedPreferences("ZenioPrefs", 0).edit().putString("loginSession",
				ZenioGolfComService.login("ann@example.com", "pw").data.account.login_session).commit();
		ann = store("Ann", "Lee");
		bob = store("Bob", "Ray");
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("zenio.host");
	}

	/** A player with one stored session of one putt; returns the player's id */
	private long store(String first, String last) {
		// Inserts the player with an empty third field and keeps the new row id for the session.
		long player = ZenioDbAdapter.getInstance(c).insertPlayer(first, last, "");
		AndroidSession s = AndroidSessionFactory.getAndroidSessionFactory(c).createNewTrainingSession(
				ZenioSession.Training.STRAIGHT, ZenioSession.Distance.BIRDIEZONE, player, "");
		// Exactly one putt, so each stored session holds one hit.
		s.addHit(new AndroidHit(ZenioSensor.puttLine(380, 200, 0, 0, 0)));
		ZenioDbAdapter.getInstance(c).insertSession(s);
		return player;
	}

	private int storedSessions() {
		// The tests read this count after deleting: 0 once both sessions are gone, 1 after a
		// single delete.
		Cursor all = ZenioDbAdapter.getInstance(c).fetchAllSessions(ZenioSession.SessionType.OTHER);
		int count = all.getCount();
		// Closes the cursor so each call releases its database handle.
		all.close();
		return count;
	}

	/** The phone's session list: rows 0 (pull-to-refresh), 1 (month) and 2, 3 (the sessions) */
	private void openList() throws InterruptedException {
		// setup() drives the activity through create, start and resume.
		screen = Robolectric.buildActivity(SessionlistActivity.class).setup().get();
		list = (ListView) screen.findViewById(android.R.id.list);
		// Four children means both header rows and both session rows are laid out; the row indexes
		// used below depend on this.
		Steps.waitFor(() -> list.getChildCount() == 4);
	}

	private void touch(int action, int row, float dx) {
		View v = list.getChildAt(row);
		// Coordinates are relative to the list: getTop is the row's offset inside it, so the event
		// lands mid-row, shifted sideways by dx.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, v.getWidth() / 2f + dx, v.getTop() + v.getHeight() / 2f, 0));
		// Advances 100 ms of looper time so handlers posted by the touch run before the next
		// event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private void longPress(int row) {
		touch(MotionEvent.ACTION_DOWN, row, 0);
		// Holding for a second exceeds the platform long-press timeout, so the row's long-press
		// fires before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(MotionEvent.ACTION_UP, row, 0);
	}

	/** Drags the row sideways by nearly half the list's width: direction -1 left, 1 right */
	private void drag(int row, int direction) {
		// For a 480 px wide list, direction -1 gives dx = -216 px, far enough to count as a swipe.
		float dx = direction * list.getWidth() * 0.45f;
		touch(MotionEvent.ACTION_DOWN, row, 0);
		touch(MotionEvent.ACTION_MOVE, row, dx);
		// The finger lifts at the moved offset, so the gesture ends where the move left the row.
		touch(MotionEvent.ACTION_UP, row, dx);
	}

	private CheckBox box(int row) {
		return (CheckBox) list.getChildAt(row).findViewById(R.id.checkBoxMarked);
	}

	/** Taps the selection bar's item */
	private void action(String title) {
		ArrayList<View> items = new ArrayList<>();
		// Matching is case-insensitive and by substring on the content description, which an
		// action-bar item shown as an icon carries.
		screen.getWindow().getDecorView().findViewsWithText(items, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		// The first match is tapped; if nothing matched, get(0) throws IndexOutOfBoundsException.
		items.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Waits for the share chooser and returns the text it shares */
	private String sharedText() throws InterruptedException {
		// Sharing starts its activity only after work on another thread finishes, so the test
		// polls with peek, which leaves the intent queued.
		Steps.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual send intent under EXTRA_INTENT; the shared text is read
		// from that inner intent.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void longPressSelectsSessionsToCompareShareAndDelete() throws Exception {
		openList();
		// A long press on the first session row enters selection mode, which shows the checkboxes
		// on every session row.
		longPress(2);
		assertEquals(View.VISIBLE, box(3).getVisibility());
		box(2).performClick();
		box(3).performClick();
		action("Compare");
		Intent compare = shadowOf(screen).getNextStartedActivity();
		assertEquals(TrendgraphActivityTab.class.getName(), compare.getComponent().getClassName());
		// Sorted because the order of ids in the extra is not part of the expected behaviour.
		long[] players = compare.getLongArrayExtra(ZenioConstants.TRENDGRAPH_INTENT_DATA.PLAYER_IDS);
		Arrays.sort(players);
		assertArrayEquals(new long[] { ann, bob }, players);
		// Starting Compare ends selection mode, and the boxes are hidden again.
		assertEquals(View.GONE, box(2).getVisibility());

		// a new selection starts with no box ticked
		longPress(3);
		assertFalse(box(2).isChecked() || box(3).isChecked());
		box(2).performClick();
		action("Share");
		// Sharing uploads the session to the server and shares a link built from the server's URL.
		assertEquals("My Zenio putting session " + server.url() + "/session/1", sharedText());

		longPress(2);
		box(2).performClick();
		box(3).performClick();
		action("Delete");
		assertEquals(0, storedSessions());
		// After deleting both sessions, only one row is left in the adapter.
		assertEquals(1, list.getCount());
	}

	@Test
	public void rowDraggedLeftDeletesAfterConfirmingAndRightShares() throws Exception {
		openList();
		// the month header is no session
		drag(1, -1);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		drag(2, 1);
		// A right drag shares, just like the selection bar's Share item.
		assertEquals("My Zenio putting session " + server.url() + "/session/1", sharedText());
		// Once the upload is done, the row's third line reports the session as synced.
		Steps.waitFor(() -> "Synced".equals(((TextView) list.getChildAt(2).findViewById(R.id.session_thirdLineRight)).getText().toString()));

		drag(2, -1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(c.getString(R.string.session_delete_msg), shadowOf(confirm).getMessage().toString());
		// Only the positive button deletes; the message is checked first so the dialog is known to
		// be the delete one.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the delete and the toast it posts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(c.getString(R.string.session_delete_success), ShadowToast.getTextOfLatestToast());
		assertEquals(1, storedSessions());
		// Two header rows plus the remaining session give three rows.
		assertEquals(3, list.getCount());
	}

	/**
	 * Builds each row fresh through getView with no recycled view, so rows that are off screen
	 * count too; duplicate names collapse in the set.
	 */
	private static Set<String> texts(ListView l) {
		Set<String> names = new HashSet<>();
		for ( int i = 0; i < l.getAdapter().getCount(); i++ )
			names.add(((TextView) l.getAdapter().getView(i, null, l)).getText().toString());
		return names;
	}

	@Test
	public void filterItemOpensTheFilterScreenWithThePlayers() throws Exception {
		openList();
		// Triggers the options item by id through the window, without opening a menu panel.
		screen.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, ZenioConstants.SESSIONLIST_MENU.FILTER, 0);
		IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(FilterActivity.class.getName(), started.intent.getComponent().getClassName());
		// Support fragments put their own index in the upper bits of the request code, so only the
		// low 16 bits are compared.
		assertEquals(SessionlistFragment.REQUEST_FILTERCHANGE, started.requestCode & 0xffff);
		// Builds the filter screen from the recorded intent to check which players it lists.
		FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, started.intent).setup().get();
		assertEquals(Set.of("Ann Lee", "Bob Ray"), texts((ListView) filter.findViewById(R.id.list_filter_players)));
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void onATabletTheFilterFillsTheDetailPane() throws Exception {
		// The xlarge-land qualifier makes this multi-pane activity the one that hosts the list.
		SessionsMultiPaneActivity panes = Robolectric.buildActivity(SessionsMultiPaneActivity.class).setup().get();
		// Idling lets the fragments attach before the menu item is performed.
		shadowOf(Looper.getMainLooper()).idle();
		panes.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, ZenioConstants.SESSIONLIST_MENU.FILTER, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The filter is shown inside the detail pane's container as a ViewPager, not as a separate
		// activity.
		ViewPager pager = (ViewPager) panes.findViewById(R.id.fragment_container_session_detail).findViewById(R.id.pager);
		FilterAdapter titles = (FilterAdapter) pager.getAdapter();
		assertEquals("Players", titles.getTitle(0));
		assertEquals("Trainings / Putters", titles.getTitle(1));
		// The pager's first page is the player list, holding both stored players.
		assertEquals(Set.of("Ann Lee", "Bob Ray"), texts((ListView) pager.getChildAt(0).findViewById(android.R.id.list)));
	}
}
