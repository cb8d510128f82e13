package com.lorvaro.android.zenio.ui.phone;

import android.support.v4.app.Fragment;

import com.lorvaro.android.zenio.provider.AndroidSession;
import com.lorvaro.android.zenio.ui.BaseSinglePaneActivity;
import com.lorvaro.android.zenio.ui.fragment.SessionDetailFragment;
import com.lorvaro.android.zenio.util.SessionHolder;

/**
 * One session's detail: a stored one (extras "sessionId", "onlineMode") or the live one held by
 * SessionHolder.
 */
public class SessionDetailActivity extends BaseSinglePaneActivity {

	@Override
	protected Fragment onCreatePane() {
		return new SessionDetailFragment();
	}

	/**
	 * Leaving a live session that has putts stores it. The fragment has saved its notes into the
	 * session by now; SessionHolder.save keeps test mode sessions out of the database.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		AndroidSession session = SessionHolder.getCurrentSession();
		if (isFinishing() && session.isTransient() && session.getHitCount() > 0)
			SessionHolder.save(this);
	}
}
