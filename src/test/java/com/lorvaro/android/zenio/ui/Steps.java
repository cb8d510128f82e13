package com.lorvaro.android.zenio.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;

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

	/** The action bar's menu as the screen shows it (items and overflow). */
	static Menu menu(Activity activity) {
		ShadowLooper.idleMainLooper();
		return find(activity.getWindow().getDecorView(), ActionMenuView.class).getMenu();
	}

	/** Taps the menu item, then lets the screen settle. */
	static void tap(Activity activity, int item) {
		menu(activity).performIdentifierAction(item, 0);
		ShadowLooper.idleMainLooper();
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
