package com.lorvaro.android.zenio.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.artfulbits.aiCharts.Base.ChartArea;
import com.artfulbits.aiCharts.Base.ChartAxis;
import com.artfulbits.aiCharts.Base.ChartSeries;
import com.artfulbits.aiCharts.ChartView;
import com.artfulbits.aiCharts.Enums.Alignment;
import com.artfulbits.aiCharts.Types.ChartTypes;
import com.lorvaro.android.constants.ZenioConstants;
import com.lorvaro.android.zenio.R;
import com.lorvaro.android.zenio.provider.ZenioDbAdapter;
import com.lorvaro.android.zenio.util.SessionUtils;
import com.lorvaro.android.zenio.util.ZenioTextHelper;
import com.lorvaro.math.ZenioSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Base for the trend-graph tabs. Order matters: fetch data, then setupChart, then lines and
 * series, since drawing needs chartView, area and maxTicksOnXAxis.
 */
public abstract class TrendgraphActivity extends Activity {

	public ChartView chartView;
	public Point scoreMarkerPoint;
	public float displayDensity = 1.0f;
	public long[] playerIds;
	public Map<String, List<Double>> playersAndScores = new HashMap<String, List<Double>>();
	public double myBestScore;
	/**
	 * Length of the longest score list, set in setupChart; it only grows and is never reset.
	 */
	public double maxTicksOnXAxis = 0;
	public ChartArea area;
	public int[] colorArray = new int[6];
	public SharedPreferences settings;
	public int dispWidth = 0;
	public int dispHeigth = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_trendgraph);
	}

	/**
	 * Fetches data from the database and fills playersAndScores map.
	 */
	public void fetchDataForPlayer(long playerId, int score_id) {
		List<Double> sessionScores = new ArrayList<Double>();

		Cursor playerCursor = ZenioDbAdapter.getInstance(this).fetchPlayer(
				playerId);
		// The activity closes and requeries this cursor with its own lifecycle.
		startManagingCursor(playerCursor);
		// The player row must exist; on an empty cursor the getString calls below throw.
		playerCursor.moveToFirst();
		String mPlayer_firstname = playerCursor.getString(playerCursor
				.getColumnIndexOrThrow("player_firstname"));

		String mPlayer_lastname = playerCursor.getString(playerCursor
				.getColumnIndexOrThrow("player_lastname"));

		String playerName = mPlayer_firstname + " " + mPlayer_lastname;

		// Get all ZenioSessions that belong to the 'playerId'
		List<ZenioSession> playerSessions = ZenioDbAdapter.getInstance(this)
				.fetchAllSessionsForPlayer(playerId);

		for (ZenioSession session : playerSessions) {
			// Get the score for each session
			double score = 0.0;
			// 0 weighted, 1 impact, 2 open/close, 3 rhythm; any other id leaves every score at
			// 0.0.
			switch (score_id) {

			case ZenioConstants.SCORE_TYPE.WEIGHTED:
				score = SessionUtils.getScore(this, session);
				break;
			case ZenioConstants.SCORE_TYPE.IMPACT:
				score = SessionUtils.getScoreImpact(this, session);
				break;
			case ZenioConstants.SCORE_TYPE.OPENCLOSE:
				score = SessionUtils.getScoreOpenclose(this, session);
				break;
			case ZenioConstants.SCORE_TYPE.RHYTHM:
				score = SessionUtils.getScoreRhythm(this, session);
				break;
			}
			// HIGHSCORE sessions set myBestScore and are not plotted; if several exist, the last
			// one wins. Scores are scaled by 100, e.g. 0.87 becomes 87.
			if (session.getSessionType().equals(ZenioSession.SessionType.HIGHSCORE)) {
				myBestScore = (100.0d * score);
			} else { // This line removes the HIGHSCORE from the Tour list
				sessionScores.add((100.0d * score));
			}
		}
		// Keyed by full name, so a second player with the same name replaces the first list.
		playersAndScores.put(playerName, sessionScores);
	}

	/**
	 * Fills playersAndScores Map with 'numberOfPlayers' randomly generated
	 * "players" with randomly generated scores.
	 * 
	 * @param numberOfPlayers
	 *            Number of players to be generated
	 */
	public void mockData(final int numberOfPlayers) {
		Random r = new Random();
		for (int i = 0; i < numberOfPlayers; i++) {
			// 0 to 29 scores per player, each a base of 0 to 90 in steps of 10 plus a value in [0,
			// 10), so all values fall in [0, 100).
			int numberOfScores = r.nextInt(30);
			int seriesHeight = r.nextInt(10) * 10;
			List<Double> fakeScoresFromSessionForPlayer = new ArrayList<Double>();
			for (int j = 0; j < numberOfScores; j++) {
				double doubleToAdd = r.nextDouble() * 10;
				fakeScoresFromSessionForPlayer.add(seriesHeight + doubleToAdd);
			}
			playersAndScores.put("Random-Fake-Player" + i,
					fakeScoresFromSessionForPlayer);
		}
	}

	/**
	 * Called when the user clicks the Home button
	 */
	public void onHomeClick(View v) {
		// CLEAR_TOP returns to an existing HomeActivity and finishes the activities above it.
		Intent intent = new Intent(this, HomeActivity.class);
		// This sort of arranges the new activity to be the top of the
		// activities
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Creates a chart with customized apperance.
	 * 
	 * @param title
	 *            Not used
	 */
	public void setupChart(String title) {
		// NOTE: For each diagram we have only one ChartArea which contains
		// two axes. The indexes are: 0 -> X and 1 -> Y.

		for (List<Double> scores : playersAndScores.values()) {
			// The longest series decides the x range and the marker size.
			if (scores.size() > maxTicksOnXAxis)
				maxTicksOnXAxis = scores.size();
		}

		setupColors(); // Setup the score colors for the plotting

		// Setup the size of the marker
		int pointSize = 4;
		// Up to 10 sessions gives 10, 11 to 30 gives 6, otherwise (including 0) 4; scaled by
		// density, e.g. 6 at 1.5 becomes 9 px.
		if (0 < maxTicksOnXAxis && maxTicksOnXAxis <= 10)
			pointSize = 10;
		else if (10 < maxTicksOnXAxis && maxTicksOnXAxis <= 30)
			pointSize = 6;
		else/* (maxTicksOnXAxis > 30) */
			pointSize = 4;

		scoreMarkerPoint = new Point((int) (pointSize * displayDensity),
				(int) (pointSize * displayDensity));

		chartView = new ChartView(this);
		area = chartView.addArea();

		// Chartarea for one axis:
		ChartAxis xA = area.getAxes().get(0);
		xA.getScale().setMinimum(0.0);
		// One extra unit of margin: with 12 sessions the axis runs from 0 to 13.
		xA.getScale().setMaximum(
				maxTicksOnXAxis + 1.0 /* x maximum for the longest series */);
		xA.getScale().setDesiredIntervalCount(6);
		xA.getLinePaint().setColor(0xFF000000); // Black
		xA.getLabelPaint().setColor(0xFF000000); // Black
		xA.setTitle("Session");
		xA.getTitlePaint().setColor(0xFF000000); // Black
		xA.getTitlePaint().setTextSize(getTextSizeFromDimens());

		ChartAxis yA = area.getAxes().get(1);
		yA.getScale().setMinimum(0.0);
		// Scaled scores lie in 0 to 100; the maximum of 105 leaves headroom above 100.
		yA.getScale().setMaximum(105.0);
		yA.getScale().setInterval(33.0);
		yA.getLinePaint().setColor(0xFF000000); // Black
		yA.getLabelPaint().setColor(0xFF000000); // Black
		yA.setTitle("Score");
		yA.getTitlePaint().setColor(0xFF000000); // Black
		yA.getTitlePaint().setTextSize(getTextSizeFromDimens());
	}

	/**
	 * Draws a line at position 'yintersection' to mark the levels in the tour.
	 * 
	 * @param yintersection
	 */
	public void drawTourLine(double yintersection) {
		ChartSeries tour = new ChartSeries("tour", ChartTypes.Line);
		tour.setName("tour");
		// With one session both ends would be at x = 1, so the line spans 0.5 to 1.5 to stay
		// visible.
		if (maxTicksOnXAxis == 1) { // If we only have 1 session...
									// "logic-setup"
			tour.getPoints().addXY(0.5, yintersection);
			tour.getPoints().addXY(1.5, yintersection);
		} else {
			tour.getPoints().addXY(1.0, yintersection);
			tour.getPoints()
					.addXY(maxTicksOnXAxis /* x maximum for the longest series */,
							yintersection);
		}

		tour.setShowLabel(true);
		chartView.getSeries().add(tour);
		tour.setArea(area.getName());
		tour.setLabel("tour");
		tour.setBackColor(0xff000000); // Black
		tour.getTextPaint().setColor(0xff000000);
		tour.setVLabelAlignment(Alignment.Far);
	}

	/**
	 * Draws a line for the player's best score 'score' to mark the best
	 * score of the player.
	 * 
	 * @param score
	 */
	public void drawMyBestLine(double score) {
		ChartSeries best = new ChartSeries("best", ChartTypes.Line);
		best.setName("My Best");

		best.getPoints().addXY(1.0, score);
		// Spans x = 1 to maxTicksOnXAxis; with one session both points coincide.
		best.getPoints().addXY(maxTicksOnXAxis, score);

		best.setShowLabel(true);
		chartView.getSeries().add(best);
		best.setArea(area.getName());
		best.setLabel("My Best");
		best.setBackColor(0xff888888); // Gray
		best.getTextPaint().setColor(0xff888888); // Gray
		best.setVLabelAlignment(Alignment.Far);
	}

	/**
	 * Adds a series of scores to the chart
	 * 
	 * @param player
	 *            The name of the player
	 * @param scores
	 *            The scores to be plotted
	 * @param color
	 *            The color to be used for the player's series
	 */
	public void addScoresToChart(String player, List<Double> scores, int color) {
		ChartSeries pScores = new ChartSeries(player, ChartTypes.Line);
		// Right-aligns every series so it ends at maxTicksOnXAxis; e.g. a maximum of 10 with 4
		// scores gives x = 7, 8, 9, 10.
		double xValueForScore = maxTicksOnXAxis - scores.size() + 1;
		for (Double score : scores) {
			pScores.getPoints().addXY(xValueForScore, score);
			xValueForScore++;
		}

		pScores.setShowLabel(false);
		chartView.getSeries().add(pScores);
		pScores.setArea(area.getName());
		pScores.setBackColor(color);
		pScores.setMarkerDrawable(getResources().getDrawable(
				R.drawable.ic_launcher));
		pScores.setMarkerSize(scoreMarkerPoint);
	}

	public void setupColors() {
		colorArray[0] = 0xFF0000FF; // Blue
		colorArray[1] = 0xFFFF0000; // Red
		colorArray[2] = 0xFFFF00FF; // Magenta
		colorArray[3] = 0xFF00FF00; // Green
		colorArray[4] = 0xFF00FFFF; // Cyan
	}

	public void addPlayerToLegend(String player, int color) {

		LinearLayout trendgraphLegend = (LinearLayout) findViewById(R.id.layout_trendgraph_legend);
		TextView playersName = new TextView(this);
		playersName.setTextColor(color);
		playersName.setTextScaleX(1.0F);
		playersName.setText("\u00bb " + player);

		trendgraphLegend.addView(playersName);
	}

	
	/**
	 * Only a 480 px wide display takes the medium size; every other width takes small. The result
	 * is scaled by displayDensity.
	 */
	public float getTextSizeFromDimens() {
		float small = ZenioTextHelper.convertTextSizeRes(this, R.dimen.text_size_small);
		float medium = ZenioTextHelper.convertTextSizeRes(this, R.dimen.text_size_medium);
		float large = ZenioTextHelper.convertTextSizeRes(this, R.dimen.text_size_large);
	
		if (dispWidth == 320) {
			return displayDensity * small;
		} else if (dispWidth == 480) {
			return displayDensity * medium;
		} else {
			return displayDensity * small;
		}
	}
}
