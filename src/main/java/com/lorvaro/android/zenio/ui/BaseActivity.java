package com.lorvaro.android.zenio.ui;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Base of the app's screens. Fragments get their arguments from the starting intent's extras and
 * read them back through an intent, so the same fragment works in its own activity and in a pane.
 */
public abstract class BaseActivity extends SherlockFragmentActivity {

	/**
	 * Opens the screen the intent names. Multi-pane screens place a fragment instead.
	 */
	public void openActivityOrFragment(Intent intent) {
		startActivity(intent);
	}

	/**
	 * An intent holding the fragment arguments as its extras; never null, also for no arguments.
	 */
	public static Intent fragmentArgumentsToIntent(Bundle arguments) {
		Intent intent = new Intent();
		if ( arguments != null )
			intent.putExtras(arguments);
		return intent;
	}

	/**
	 * Fragment arguments holding the intent's extras; never null, also for an intent without
	 * extras.
	 */
	public static Bundle intentToFragmentArguments(Intent intent) {
		Bundle arguments = new Bundle();
		if ( intent != null && intent.getExtras() != null )
			arguments.putAll(intent.getExtras());
		return arguments;
	}
}
