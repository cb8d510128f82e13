/*
 * Draws a score bar split into equal red, yellow and green thirds, with markers for the current
 * score, a tour score and a personal best, each placed at its fraction of the bar width. setScores
 * and clearScores store the values and call invalidate, so onDraw repaints with them. A value of
 * zero or below hides its marker.
 */
package com.lorvaro.android.zenio.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SummaryScoreView extends ImageView {
	private static final String TAG = "SummaryScoreView";

	private float score = 0f;
	private float scoreTour = 0f;
	private float scoreMyBest = 0f;

	private Paint scorePaint = new Paint();
	private Paint myBestPaint = new Paint();
	private Paint tourPaint = new Paint();

	//
	// Constructors
	//
	
	public SummaryScoreView( Context context, AttributeSet attrs ) {
		super( context, attrs );
		
		scorePaint.setColor( Color.BLACK );
		scorePaint.setStyle( Style.STROKE );
		scorePaint.setStrokeWidth( 2f );
		tourPaint.setColor( Color.BLUE );
		myBestPaint.setColor( Color.GRAY );
	}
	
	
	//
	// Overrides
	//

	@Override
	public void onDraw( Canvas canvas )
	{
		// The bar covers 20% to 80% of the height and leaves 5% of the width on each side; a score
		// of 0.5 on a 400-wide view is drawn at x = 20 + 0.5*360 = 200.
		float marginTop = 0.20f * getHeight();
		float marginBottom = 0.80f * getHeight();
		float marginLeft = 0.05f * getWidth();

		float scoreWidth = getWidth() - 2 * marginLeft;
		float scorePartWidth = scoreWidth/3f;
		
		Paint barPaint = new Paint();
		barPaint.setColor( Color.RED );
		canvas.drawRect( marginLeft, marginTop, marginLeft + scorePartWidth, marginBottom, barPaint );
		
		barPaint.setColor( Color.YELLOW );
		canvas.drawRect( marginLeft + scorePartWidth, marginTop, marginLeft + 2 * scorePartWidth, marginBottom, barPaint );
		
		barPaint.setColor( Color.GREEN );
		canvas.drawRect( marginLeft + 2 * scorePartWidth, marginTop, marginLeft + 3 * scorePartWidth, marginBottom, barPaint );
		
		if (score > 0) {
			canvas.drawRect( marginLeft + score * scoreWidth - 1.5f, marginTop, marginLeft + score * scoreWidth + 1.5f, marginBottom, scorePaint );
		}

		if (scoreTour > 0) {
			// The tour marker extends past the bar by half the top margin at both ends: y 10 to 90
			// on a 100-high view, against a bar from 20 to 80.
			canvas.drawRect( marginLeft + scoreTour * scoreWidth - 1.0f, marginTop/2f, marginLeft + scoreTour * scoreWidth + 1.0f, marginBottom + marginTop/2f, tourPaint );
		}

		if (scoreMyBest > 0) {
			canvas.drawRect( marginLeft + scoreMyBest * scoreWidth - 1.0f, marginTop, marginLeft + scoreMyBest * scoreWidth + 1.0f, marginBottom, myBestPaint );
			// The personal best also gets a dot of radius 3 on the bar's bottom edge.
			canvas.drawCircle( marginLeft + scoreMyBest * scoreWidth, marginBottom, 3.0f, myBestPaint );
		}
	}

	
	//
	// Public methods
	//

	public void setScores( double score, double tourScore, double myBestScore )
	{
		this.score = (float)score;
		this.scoreTour = (float)tourScore;
		this.scoreMyBest = (float)myBestScore;
		
		invalidate();
	}
	
	public void clearScores()
	{
		this.score = 0.0f;
		this.scoreTour = 0.0f;
		this.scoreMyBest = 0.0f;
		
		invalidate();
	}
	
}
