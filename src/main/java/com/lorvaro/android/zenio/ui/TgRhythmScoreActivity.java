package com.lorvaro.android.zenio.ui;

import android.os.Bundle;
import android.view.Display;
import android.widget.LinearLayout;

import com.lorvaro.android.constants.ZenioConstants;
import com.lorvaro.android.zenio.R;

import java.util.List;

/**
 * Trend-graph tab for the rhythm score; it charts only the first player in "playerIds", using
 * score id 3.
 */
public class TgRhythmScoreActivity extends TrendgraphActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_trendgraph);
		// Display size must be set before setupChart, because axis text size and the final chart
		// view size depend on dispWidth and dispHeigth.
		Display display = getWindowManager().getDefaultDisplay();
		dispWidth = display.getWidth();
		dispHeigth = display.getHeight();
		settings = getSharedPreferences("ZenioPrefs", MODE_PRIVATE);
		displayDensity = settings.getFloat("displayDensity", ZenioConstants.PREFS_DEFAULT.DISPLAY_DENSITY_STD);

		// Get the data:
		playerIds = getIntent().getLongArrayExtra("playerIds");

		// Fetch the data from the DB (each playerId can have
		// multiple sessionScores...)

		myBestScore = 0;

		// Score id 3 selects the rhythm score. "playerIds" must hold at least one id. myBestScore
		// is reset first because it is only set by a HIGHSCORE session.
		fetchDataForPlayer(playerIds[0], ZenioConstants.SCORE_TYPE.RHYTHM); // Get the data only
												// for the first player

		// Create the chart
		setupChart("Trendgraph Rhythm");

		// Add a line for tour (95%)
		drawTourLine(95.0);

		// Add a line for my best:
		if (myBestScore > 0)
			drawMyBestLine(myBestScore);
		// Colors cycle through colorArray by index modulo its length.
		int setColor = 0;
		// Get the data for all players:
		for (String playerName : playersAndScores.keySet()) {
			List<Double> pScore = playersAndScores.get(playerName);
			// Add the player to the chart - plus the scores:
			addScoresToChart(playerName, pScore, colorArray[setColor
					% colorArray.length]);
			addPlayerToLegend(playerName + " : (" + pScore.size()
					+ " Sessions)", colorArray[setColor % colorArray.length]);
			setColor++;
		}

		LinearLayout trendgraph = (LinearLayout) findViewById(R.id.layout_trendgraph);
		// Chart takes 90% of width and 60% of height; e.g. 480x800 gives 432x480.
		trendgraph.addView(chartView, (int) (dispWidth * 0.9),
				(int) (dispHeigth * 0.6));
	}
}
