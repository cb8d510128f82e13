package com.lorvaro.android.zenio.ui.phone;

import android.support.v4.app.Fragment;

import com.lorvaro.android.zenio.ui.BaseSinglePaneActivity;
import com.lorvaro.android.zenio.ui.fragment.SessionlistFragment;

/**
 * The session list. Its extras "type" and "onlineMode", when given, reach the list as arguments.
 */
public class SessionlistActivity extends BaseSinglePaneActivity {

	@Override
	protected Fragment onCreatePane() {
		return new SessionlistFragment();
	}
}
