package com.lorvaro.android.zenio.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

/**
 * A screen showing the one fragment onCreatePane returns, with the intent's extras as its
 * arguments. A DialogFragment is shown as a dialog, since it builds no view for a pane.
 */
public abstract class BaseSinglePaneActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Up: BaseActivity answers android.R.id.home, unless the screen does.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// After a restart the fragment manager brings the pane back itself.
		if (savedInstanceState == null) {
			Fragment fragment = onCreatePane();
			fragment.setArguments(intentToFragmentArguments(getIntent()));
			if (fragment instanceof DialogFragment) {
				((DialogFragment) fragment).show(getSupportFragmentManager(), "pane");
			} else {
				getSupportFragmentManager().beginTransaction()
						.add(android.R.id.content, fragment, "pane").commit();
			}
		}
	}

	/**
	 * The fragment this screen shows.
	 */
	protected abstract Fragment onCreatePane();
}
