/*
 * Tabbed filter screen: the first tab lists database players through a cursor adapter that shows
 * "first last" per row, and the second lists a fixed three-item string array. Both tabs are added
 * in onCreate after setContentView, because the tab content ids and list views are looked up in
 * that layout. The player cursor is registered with startManagingCursor, so the activity handles
 * it across its lifecycle.
 */
package com.lorvaro.android.zenio.ui;

import android.app.TabActivity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaro.android.zenio.R;
import com.lorvaro.android.zenio.provider.ZenioDbAdapter;

public class FilterActivity extends TabActivity {

	private static final String TAG_PLAYERS = "players";
	private static final String TAG_OTHERS = "trainings_putters";
	
	/**
	 * Stays null if fetching or wrapping the player cursor throws.
	 */
	private PlayerCursorAdapter playerAdapter = null;
	
	private ZenioDbAdapter mDbHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Inflate view
		setContentView(R.layout.activity_filter);
		// Shared database adapter that setupPlayerTab queries, so it must be assigned before the
		// tabs are built.
		mDbHelper = ZenioDbAdapter.getInstance(this);

		// Setup tabs
		setupPlayerTab();
		setupOtherTab();

	}
    
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Sets up the player tab.
	 */
	private void setupPlayerTab() {

		// The tab shows the layout view R.id.tab_filter_players as its content, so the list looked
		// up below lives inside it.
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(TAG_PLAYERS)
				.setIndicator(buildIndicator(R.string.filter_players))
				.setContent(R.id.tab_filter_players));
	
		final ListView listView = (ListView) findViewById(R.id.list_filter_players);
		
		//----------------------------
		// Listview adapter for players
		//----------------------------
        try {
        	// If anything here throws, the exception text is shown in a toast and the list gets no
        	// adapter, leaving the tab empty.
        	Cursor c = mDbHelper.fetchPlayers(true, false, false, false);
		 	// A managed cursor is deactivated when the activity stops, requeried when it restarts
		 	// and closed when it is destroyed.
		 	startManagingCursor(c);
			playerAdapter = new PlayerCursorAdapter(this, c);
			listView.setAdapter(playerAdapter);
        } catch (Exception e) {
        	Toast.makeText(this, "Exception: " + e, Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
	 * Sets up the "Other" tab.
	 */
	private void setupOtherTab() {
		
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(TAG_OTHERS)
				.setIndicator(buildIndicator(R.string.filter_trainings))
				.setContent(R.id.tab_filter_trainings_putters));
	
		final ListView listView = (ListView) findViewById(R.id.list_filter_trainings_putters);
		 
		// Fixed entries shown with the same row layout as the player list.
		String[] array = new String[] {"one", "two", "three"};
		ArrayAdapter <String>adapter = new ArrayAdapter<String>(this,
			R.layout.filterlist_item, array);
		listView.setAdapter(adapter);
		
	}

	/**
	 * Creates a view for use as a tab indicator.
	 */
	private View buildIndicator(int textRes) {
		// Inflating against the tab widget with attachToRoot false gives the view the widget's
		// layout params while leaving it to the TabHost to attach.
		final TextView indicator = (TextView) getLayoutInflater().inflate(
				R.layout.tab_indicator, getTabWidget(), false);
		indicator.setText(textRes);
		return indicator;
	}
	
    //---------------------
    //  CursorAdapter Class
    //---------------------
    private class PlayerCursorAdapter extends CursorAdapter {
    	
        public PlayerCursorAdapter(Context context, Cursor c) {
            super(context, c);
        }

        // The bindView method is used to bind all data to a given view
        // such as setting the text on a TextView.
        @Override
        public void bindView(View view, Context context, Cursor c) {

            // getColumnIndexOrThrow throws IllegalArgumentException if the fetchPlayers cursor
            // lacks either column.
            String player_firstname = c.getString(c.getColumnIndexOrThrow("player_firstname"));
            String player_lastname = c.getString(c.getColumnIndexOrThrow("player_lastname"));
            // For example, "Ana" and "Lee" become "Ana Lee"; an empty first name leaves a leading
            // space.
            String catString = player_firstname + " " + player_lastname;

            TextView tv = (TextView) view.findViewById(R.id.filter_firstline);
            // A row layout without filter_firstline is left blank instead of crashing.
            if (tv != null) {
            	tv.setText(catString);
            }
            
        }
        
        // The newView method is used to inflate a new view and return it.
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            
            final LayoutInflater inflater = LayoutInflater.from(context);     
            // CursorAdapter has already moved its cursor to the row being created, so getCursor()
            // points at that row; getView binds again after newView returns.
            Cursor c = getCursor();
            final View view = inflater.inflate(R.layout.filterlist_item, parent, false);
            
            bindView(view, context, c);
            return view;
        }
    }
}
