package com.lorvaro.android.zenio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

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
	 * Places the fragment in the container under the tag; a DialogFragment is shown as a dialog,
	 * since it builds no view for a pane.
	 */
	protected void showFragment(Fragment fragment, int containerId, String tag) {
		if (fragment instanceof DialogFragment) {
			((DialogFragment) fragment).show(getSupportFragmentManager(), tag);
		} else {
			getSupportFragmentManager().beginTransaction().replace(containerId, fragment, tag).commit();
		}
	}

	/**
	 * Up (the action bar's home) returns to the home screen, where a screen does not answer it
	 * itself.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * An intent holding the fragment arguments as its extras; never null, also for no arguments.
	 */
	public static Intent fragmentArgumentsToIntent(Bundle arguments) {
		Intent intent = new Intent();
		if (arguments != null)
			intent.putExtras(arguments);
		return intent;
	}

	/**
	 * Fragment arguments holding the intent's extras; never null, also for an intent without
	 * extras.
	 */
	public static Bundle intentToFragmentArguments(Intent intent) {
		Bundle arguments = new Bundle();
		if (intent != null && intent.getExtras() != null)
			arguments.putAll(intent.getExtras());
		return arguments;
	}
}
