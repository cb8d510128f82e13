/*
 * Tablet screen that shows the session list next to a detail pane and swaps activity launches for
 * fragments placed in those panes. openActivityOrFragment, inherited from BaseMultiPaneActivity,
 * asks onSubstituteFragmentForActivityLaunch for a fragment class, a tag and a container for each
 * activity class name. The list fragment goes into its own container, while the detail, filter and
 * new-session fragments all target the same detail container. onPostCreate loads the list, and the
 * new-session menu item uses the same route to show its form beside it.
 */
package com.lorvaro.android.zenio.ui.tablet;

import android.app.FragmentBreadCrumbs;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorvaro.android.zenio.R;
import com.lorvaro.android.zenio.ui.BaseMultiPaneActivity;
import com.lorvaro.android.zenio.ui.HomeActivity;
import com.lorvaro.android.zenio.ui.fragment.FilterFragment;
import com.lorvaro.android.zenio.ui.fragment.NewSessionFragment;
import com.lorvaro.android.zenio.ui.fragment.SessionDetailFragment;
import com.lorvaro.android.zenio.ui.fragment.SessionlistFragment;
import com.lorvaro.android.zenio.ui.phone.NewSessionActivity;
import com.lorvaro.android.zenio.ui.phone.SessionDetailActivity;
import com.lorvaro.android.zenio.ui.phone.SessionlistActivity;

public class SessionsMultiPaneActivity extends BaseMultiPaneActivity {

	private FragmentManager mFragmentManager;
	private FragmentBreadCrumbs mFragmentBreadCrumbs;

	private SessionlistFragment sessionlistFragment;
	private FilterFragment filterFragment;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sessions);
		getSupportFragmentManager();

	}
	
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	
		ViewGroup container = ( ViewGroup ) findViewById(R.id.fragment_container_session_detail);
		// Whitens the detail pane only when it already holds a child view; an empty pane keeps its
		// layout background.
		if ( container != null && container.getChildCount() > 0 ) 
			findViewById(R.id.fragment_container_session_detail).setBackgroundColor(Color.WHITE);
		// Done in onPostCreate, once the layout from onCreate is set, so the list container exists
		// when the fragment is placed.
		openActivityOrFragment(new Intent(this, SessionlistActivity.class));
	}

	
	@Override
	public FragmentReplaceInfo onSubstituteFragmentForActivityLaunch(
			String activityClassName) {
		// Stays null for any class name not matched below.
		FragmentReplaceInfo replaceInfo = null;
        if (SessionlistActivity.class.getName().equals(activityClassName)) {
            replaceInfo = new FragmentReplaceInfo(SessionlistFragment.class, "sessions", R.id.fragment_container_sessions);
        } else if (SessionDetailActivity.class.getName().equals(activityClassName)) {
            // Each detail-pane case whitens the pane before filling it with content.
            findViewById(R.id.fragment_container_session_detail).setBackgroundColor(Color.WHITE);
            replaceInfo = new FragmentReplaceInfo(SessionDetailFragment.class, "session_detail", R.id.fragment_container_session_detail);
        } else if (HomeActivity.class.getName().equals(activityClassName)) {
            findViewById(R.id.fragment_container_session_detail).setBackgroundColor(Color.WHITE);
            // A HomeActivity launch maps to the filter fragment in the detail pane, not to a home
            // screen.
            replaceInfo = new FragmentReplaceInfo(FilterFragment.class, "sessions_filter", R.id.fragment_container_session_detail);
        } else if (NewSessionActivity.class.getName().equals(activityClassName)) {
            findViewById(R.id.fragment_container_session_detail).setBackgroundColor(Color.WHITE);
            replaceInfo = new FragmentReplaceInfo(NewSessionFragment.class, "new_session", R.id.fragment_container_session_detail);
        }
		return replaceInfo;
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.sessionlist_menu_main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as true so both handled items report the event as consumed; only the default case
		// asks super.
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent home = new Intent(this, HomeActivity.class);
			startActivity(home);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			break;
		case R.id.menu_new_session:
			// Goes through the substitution, so on this screen the new-session form shows up in
			// the detail pane.
			openActivityOrFragment(new Intent(this, NewSessionActivity.class));
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

}
