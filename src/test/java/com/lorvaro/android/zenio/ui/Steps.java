package com.lorvaro.android.zenio.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What a user does, for the job tests: start the app, use the action bar's menu, wait for it. */
final class Steps {

	/** The launcher's screen; AsyncTasks then run their background part at once, in order. */
	static HomeActivity launch() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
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
