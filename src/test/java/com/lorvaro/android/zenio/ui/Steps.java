package com.lorvaro.android.zenio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * What a user does, for the job tests: start the app, open a screen, use the action bar's menu
 * and the settings' rows, wait for it.
 */
public final class Steps {

	/** The launcher's screen; AsyncTasks then run their background part at once, in order. */
	public static HomeActivity launch() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(HomeActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
	}

	/** Opens the screen the intent names, which must be the given one, and lets it settle. */
	public static <T extends Activity> T open(Intent intent, Class<T> screen) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return activity;
	}

	/** Runs the main thread's messages until the condition holds, for up to five seconds. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for ( int i = 0; i < 500 && !done.getAsBoolean(); i++ ) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	/** The row the screen's list shows for the preference */
	public static View preferenceRow(PreferenceActivity screen, Preference preference) {
		ListView list = screen.getListView();
		return list.getAdapter().getView(position(list, preference), null, list);
	}

	/** Taps the preference's row in the screen's list */
	public static void tapPreference(PreferenceActivity screen, Preference preference) {
		ListView list = screen.getListView();
		int position = position(list, preference);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		ShadowLooper.idleMainLooper();
	}

	private static int position(ListView list, Preference preference) {
		ShadowLooper.idleMainLooper();
		for ( int i = 0; i < list.getCount(); i++ )
			if ( list.getItemAtPosition(i) == preference )
				return i;
		throw new AssertionError(preference.getKey());
	}

	/**
	 * Lets the screen settle: runs the main thread's messages until no list loader (support
	 * library, its own thread pool) is still loading.
	 */
	static void settle() {
		try {
			Field pool = Class.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
			pool.setAccessible(true);
			ThreadPoolExecutor loads = (ThreadPoolExecutor) pool.get(null);
			do {
				ShadowLooper.idleMainLooper();
				while ( loads.getActiveCount() > 0 || !loads.getQueue().isEmpty() )
					Thread.sleep(5);
				ShadowLooper.idleMainLooper();
			} while ( loads.getActiveCount() > 0 || !loads.getQueue().isEmpty() );
		} catch ( ReflectiveOperationException | InterruptedException e ) {
			throw new AssertionError(e);
		}
	}

	/** The action bar's menu as the screen shows it (items and overflow). */
	static Menu menu(Activity activity) {
		settle();
		return find(activity.getWindow().getDecorView(), ActionMenuView.class).getMenu();
	}

	/** Taps the menu item, then lets the screen settle. */
	static void tap(Activity activity, int item) {
		menu(activity).performIdentifierAction(item, 0);
		settle();
	}

	static <T extends View> T find(View view, Class<T> type) {
		if ( type.isInstance(view) )
			return type.cast(view);
		if ( view instanceof ViewGroup )
			for ( int i = 0; i < ((ViewGroup) view).getChildCount(); i++ ) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if ( found != null )
					return found;
			}
		return null;
	}
}
