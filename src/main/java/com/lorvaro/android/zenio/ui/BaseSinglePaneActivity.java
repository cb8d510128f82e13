package com.lorvaro.android.zenio.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A screen showing the one fragment onCreatePane returns, with the intent's extras as its
 * arguments (a DialogFragment as a dialog).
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
			showFragment(fragment, android.R.id.content, "pane");
		}
	}

	/**
	 * The fragment this screen shows.
	 */
	protected abstract Fragment onCreatePane();
}
