package com.lorvaro.android.zenio.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.MenuItem;
import com.lorvaro.android.zenio.R;
import com.lorvaro.android.zenio.ui.fragment.QuicktourFragment;

/**
 * Quicktour of the Putting Scorer
 * 
 * 
 */
public class QuicktourActivity extends BaseSinglePaneActivity {
	@Override
	protected Fragment onCreatePane() {
		// Supplies the single pane hosted by BaseSinglePaneActivity.
		return new QuicktourFragment();
	}
	
	/**
	 * Handle wrapping up our activity
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Slide out animation
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	/**
	 * The Home/Up button returns to the {@link HomeActivity}.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		Intent intent = null;
		switch (item.getItemId()) {
		// Only Home/Up is handled here; every other item goes to the base class.
		case android.R.id.home:
			// Home/Up button goes back to the Home
			intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
}
