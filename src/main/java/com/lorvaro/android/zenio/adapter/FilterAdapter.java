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
import com.lorvaro.math.ZenioSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter pages, as FilterActivity's tabs: the players, then the trainings and putters.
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
	 * One filter page: player names ("first last") from the database, or the training types
	 * followed by the putter names.
	 */
	public static class FilterListFragment extends ListFragment {
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			ZenioDbAdapter db = ZenioDbAdapter.getInstance(getActivity());
			List<String> entries = new ArrayList<String>();
			Cursor c;
			if ( getArguments().getInt("page") == 0 ) {
				c = db.fetchAllPlayers();
				while ( c.moveToNext() )
					entries.add(c.getString(c.getColumnIndexOrThrow("player_firstname")) + " "
							+ c.getString(c.getColumnIndexOrThrow("player_lastname")));
			} else {
				for ( ZenioSession.Training training : ZenioSession.Training.values() )
					entries.add(training.name());
				c = db.fetchAllPutters();
				while ( c.moveToNext() )
					entries.add(c.getString(c.getColumnIndexOrThrow("putter_name")));
			}
			c.close();
			setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, entries));
		}
	}
}
