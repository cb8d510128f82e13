/*
 * Shows one score trend per tab for the same set of players. It forwards the "playerIds" array
 * from its own intent to four chart activities: weighted, impact, open/close and rhythm. Each
 * child activity builds its own chart from that array. The weighted tab is selected first, and the
 * start and resume callbacks only log.
 */
package com.lorvaro.android.zenio.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorvaro.android.zenio.R;

public class TrendgraphActivityTab extends TabActivity {

	/**
	 * These indices follow the order in which onCreate adds the tabs, so reordering the addTab
	 * calls changes which tab each constant selects.
	 */
	static final int TG_WEIGHTED_TAB = 0;
	static final int TG_IMP_TAB = 1;
	static final int TG_OC_TAB = 2;
	static final int TG_RHYTHM_TAB = 3;
	private TabHost tabHost;
	String TAG = "TrendgraphActivityTab";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_trendgraph_tab);
		// Get the data:
		long[] playerIDs = getIntent().getLongArrayExtra("playerIds");

		tabHost = getTabHost();

		Intent intent;
		TabHost.TabSpec spec;

		// Tab 1
		intent = new Intent().setClass(this, TgWeightedScoreActivity.class);
		intent.putExtra("playerIds", playerIDs);
		spec = tabHost.newTabSpec("weighted")
				.setIndicator(buildIndicator(R.string.tg_weight))
				.setContent(intent);
		tabHost.addTab(spec);

		// Tab 2
		intent = new Intent().setClass(this, TgImpactScoreActivity.class);
		intent.putExtra("playerIds", playerIDs);
		spec = tabHost.newTabSpec("impact")
				.setIndicator(buildIndicator(R.string.tg_imp))
				.setContent(intent);
		tabHost.addTab(spec);

		// Tab 3
		intent = new Intent().setClass(this, TgOpenCloseScoreActivity.class);
		intent.putExtra("playerIds", playerIDs);
		spec = tabHost.newTabSpec("open/close")
				.setIndicator(buildIndicator(R.string.tg_oc)).setContent(intent);
		tabHost.addTab(spec);

		// Tab 4
		intent = new Intent().setClass(this, TgRhythmScoreActivity.class);
		intent.putExtra("playerIds", playerIDs);
		spec = tabHost.newTabSpec("rhythm")
				.setIndicator(buildIndicator(R.string.tg_rhy))
				.setContent(intent);
		tabHost.addTab(spec);

		// The weighted tab is at index 0 because it was added first.
		tabHost.setCurrentTab(TG_WEIGHTED_TAB);
	}

	private View buildIndicator(int textRes) {
		// Passing the tab widget as parent with attachToRoot false gives the view its layout
		// parameters, while the TabHost attaches it itself.
		final TextView indicator = (TextView) getLayoutInflater().inflate(
				R.layout.tab_indicator, getTabWidget(), false);
		indicator.setText(textRes);

		return indicator;
	}

	@Override
	  public void onStart() {
	    super.onStart();
	    Log.d(TAG, "onStart(): passed");
	  
	  }
	  
	  @Override
	  public void onResume(){
	  	super.onResume();
	  	Log.d( TAG, "onResume(): passed");
	  }
	  
}
