/*
 * Launches the home screen, closes the first-run welcome dialog, then taps each button and checks
 * the screen its intent opens. A second test repeats the sessions tap on an extra large landscape
 * screen.
 */
package com.lorvaro.android.zenio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.PreferenceActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvaro.android.zenio.R;
import com.lorvaro.android.zenio.ui.phone.SessionlistActivity;
import com.lorvaro.android.zenio.ui.settings.SettingsActivity;
import com.lorvaro.android.zenio.ui.tablet.SessionsMultiPaneActivity;
import com.lorvaro.android.zenio.ui.widget.SeekBarPreference;
import com.lorvaro.android.zenio.ui.widget.SessionListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app as a user starts it: the launcher's home screen, its six buttons and the screens they
 * open.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/** Taps the button and returns the intent it started, or null. */
	private static Intent tap(Activity activity, int button) {
		// Idling lets the work the click posted to the main looper run before the started intent
		// is read.
		activity.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void assertNewSessionDialogShown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(dialog.findViewById(R.id.SpinnerTypes) != null);
	}

	@Test
	public void homeButtonsOpenTheirScreens() {
		HomeActivity home = Steps.launch();
		Dialog welcome = ShadowDialog.getLatestDialog();
		assertTrue(welcome.isShowing());
		// The first launch has already stored the device model and the display density.
		assertEquals(Build.MODEL, PreferenceManager.getDefaultSharedPreferences(home).getString("recordedByPref", ""));
		assertEquals(home.getResources().getDisplayMetrics().density, home.getSharedPreferences("ZenioPrefs", 0).getFloat("displayDensity", 0), 0);
		// Its button records welcome version 1 and closes the dialog.
		welcome.findViewById(R.id.button).performClick();
		assertEquals(1, home.getSharedPreferences("WelcomePrefs", 0).getInt("LastVersion", 0));
		assertFalse(welcome.isShowing());
		int[] buttons = { R.id.home_btn_start, R.id.home_btn_sessions, R.id.home_btn_trendgraph,
				R.id.home_btn_settings, R.id.home_btn_instructions, R.id.home_btn_quicktour };
		for ( int button : buttons )
			assertTrue(home.findViewById(button).isShown());

		tap(home, R.id.home_btn_start);
		assertNewSessionDialogShown();
		// Start opens a dialog, not a screen. Clearing makes sure no intent left from it is read
		// as the next tap's.
		shadowOf(home).clearNextStartedActivities();

		SessionlistActivity list = Steps.open(tap(home, R.id.home_btn_sessions), SessionlistActivity.class);
		assertTrue(list.findViewById(android.R.id.list) instanceof SessionListView);
		// The trend graph button opens the same list class as the sessions button.
		Steps.open(tap(home, R.id.home_btn_trendgraph), SessionlistActivity.class);

		PreferenceActivity settings = Steps.open(tap(home, R.id.home_btn_settings), SettingsActivity.class);
		// 34 is the impact weight's default, matching the 0.34 that DataLayerTest finds in the
		// score.
		assertEquals(34, ((SeekBarPreference) settings.findPreference("impactWeightingPref")).getProgress());

		InstructionsActivity instructions = Steps.open(tap(home, R.id.home_btn_instructions), InstructionsActivity.class);
		ViewGroup scroll = (ViewGroup) ((ViewGroup) instructions.findViewById(android.R.id.content)).getChildAt(0);
		String text = ((TextView) scroll.getChildAt(0)).getText().toString();
		assertTrue(text.startsWith("Posture") && text.contains("\nHands\n") && text.contains("\nStance\n"));
		String[] lines = text.split("\n+"), nine = instructions.getResources().getStringArray(R.array.instruction_texts);
		// Each group of three texts follows one heading line, so text i sits at index i + i/3 + 1.
		// For example 0 → 1, 3 → 5 and 8 → 11, with the headings at 0, 4 and 8.
		for ( int i = 0; i < 9; i++ )
			assertEquals(nine[i], lines[i + i / 3 + 1]);

		QuicktourActivity tour = Steps.open(tap(home, R.id.home_btn_quicktour), QuicktourActivity.class);
		assertTrue(tour.findViewById(R.id.pager).isShown());
	}

	/**
	 * xlarge-land gives an extra large landscape screen, a size UIUtils.isHoneycombTablet treats
	 * as a tablet. Sessions then opens the multi-pane screen, whose container holds the session
	 * list.
	 */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void onATabletSessionsOpenTheMultiPaneScreen() {
		HomeActivity home = Steps.launch();
		SessionsMultiPaneActivity panes = Steps.open(tap(home, R.id.home_btn_sessions), SessionsMultiPaneActivity.class);
		assertTrue(panes.findViewById(R.id.fragment_container_sessions).findViewById(android.R.id.list) instanceof SessionListView);
	}
}
