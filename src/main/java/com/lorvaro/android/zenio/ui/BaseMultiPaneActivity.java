package com.lorvaro.android.zenio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A screen with several panes. An activity launch that the subclass substitutes places the
 * fragment it names in its container instead, with the intent's extras as its arguments (a
 * DialogFragment as a dialog).
 */
public abstract class BaseMultiPaneActivity extends BaseActivity {

	/**
	 * The fragment, its tag and its container that stand in for an activity.
	 */
	public static class FragmentReplaceInfo {
		private final Class<? extends Fragment> mFragmentClass;
		private final String mFragmentTag;
		private final int mContainerId;

		public FragmentReplaceInfo(Class<? extends Fragment> fragmentClass, String fragmentTag, int containerId) {
			mFragmentClass = fragmentClass;
			mFragmentTag = fragmentTag;
			mContainerId = containerId;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Up: BaseActivity answers android.R.id.home, unless the screen does.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void openActivityOrFragment(Intent intent) {
		FragmentReplaceInfo replaceInfo = onSubstituteFragmentForActivityLaunch(intent.getComponent().getClassName());
		if (replaceInfo == null) {
			super.openActivityOrFragment(intent);
			return;
		}

		Fragment fragment = Fragment.instantiate(this, replaceInfo.mFragmentClass.getName(),
				intentToFragmentArguments(intent));
		showFragment(fragment, replaceInfo.mContainerId, replaceInfo.mFragmentTag);
	}

	/**
	 * The fragment to show instead of the named activity (its full class name), or null to start
	 * the activity.
	 */
	public FragmentReplaceInfo onSubstituteFragmentForActivityLaunch(String activityClassName) {
		return null;
	}
}
