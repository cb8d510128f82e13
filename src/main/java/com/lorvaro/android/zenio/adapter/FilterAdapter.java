package com.lorvaro.android.zenio.adapter;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import com.viewpagerindicator.TitleProvider;
import com.lorvaro.android.zenio.provider.ZenioDbAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The filter pages, as FilterActivity's tabs: the players, then the second tab's entries.
 */
public class FilterAdapter extends FragmentPagerAdapter implements TitleProvider {
	protected static final String[] CONTENT = new String[] { "Players", "Trainings / Putters" };

	public FilterAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = new FilterListFragment();
		Bundle args = new Bundle();
		args.putInt("page", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return CONTENT.length;
	}

	@Override
	public String getTitle(int position) {
		return CONTENT[position];
	}

	/**
	 * One filter page: player names ("first last") from the database, or the fixed entries of
	 * FilterActivity's second tab.
	 */
	public static class FilterListFragment extends ListFragment {
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			List<String> entries = new ArrayList<String>();
			if (getArguments().getInt("page") == 0) {
				Cursor c = ZenioDbAdapter.getInstance(getActivity()).fetchAllPlayers();
				while (c.moveToNext())
					entries.add(c.getString(c.getColumnIndexOrThrow("player_firstname")) + " "
							+ c.getString(c.getColumnIndexOrThrow("player_lastname")));
				c.close();
			} else {
				entries.addAll(Arrays.asList("one", "two", "three"));
			}
			setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, entries));
		}
	}
}
