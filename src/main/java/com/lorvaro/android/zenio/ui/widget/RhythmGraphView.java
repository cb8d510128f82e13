/*
 * Draws a horizontal rhythm chart for a session: red, yellow and green bands centred on the
 * session's average rhythm, a hatched overlay showing which band the rhythm score reached, labels
 * for the range ends and the average, and one dot per hit at its distance from the average.
 * setSession and selectHit only store state. Each onDraw reads the session again and also sets
 * zoomLimit, which the touch listener later uses to switch the half-range delta between DELTA and
 * the zoomed value. All horizontal positions share one scale: half the bar width divided by delta.
 */
package com.lorvaro.android.zenio.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorvaro.android.zenio.R;
import com.lorvaro.android.zenio.provider.AndroidSession;
import com.lorvaro.android.zenio.util.MathUtils;
import com.lorvaro.math.ZenioHit;

public class RhythmGraphView extends View {
	private static final String TAG = "RhythmGraphView";

	//
	// Types
	//

	public static final int IMPACT = 0;
	public static final int BACKSWING = 1;
	public static final int FORWARDSWING = 2;
	public static final int RHYTHM = 3;
	
	//
	// Constants
	//
	
	private static final float DELTA    = 1.0f;

	//
	// Variables
	//
	
	// Graph range
	private float delta = DELTA;
	
	// Current session
	private AndroidSession session = null;
	private int type = RHYTHM;

	// Drawing paints
	Paint paintBG = new Paint();
	Paint paintText = new Paint();
	Paint paintMark = new Paint();
	
	// Margins
	float marginGreen = (float) ((java.lang.Math.log( 2.0/3.0 ) / java.lang.Math.log( 1.4 )) / -10.0) * 2.0f; // (2.0/3.0)
	float marginYellow = (float) ((java.lang.Math.log( 1.0/3.0 ) / java.lang.Math.log( 1.4 )) / -10.0) * 2.0f; // (1.0/3.0)

	float rhythmAvg = 1.5f;
	float rhythmStd = 0.2f;
	/**
	 * Starts at DELTA, so a touch before the first draw with a session leaves the range unchanged;
	 * onDraw then sets it from the rhythm score.
	 */
	float zoomLimit = 1.0f;
	
	// Touch events
	private long lastTouchTime = -1;
	private float oldDist = -1f;
	
	// Current selected hit
	private int selectedHit = -1;
	
	
	//
	// Constructors
	//
	
	public RhythmGraphView( Context context, AttributeSet attrs ) {
		super( context, attrs );
		
		// Toggles between the full range and the zoomed range on each touch
		setOnTouchListener( new OnTouchListener() {
			@Override
			public boolean onTouch( View v, MotionEvent event )
			{
				// Zooms only from the full range, so a second touch always returns to DELTA.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (delta == DELTA && session != null)
						delta = zoomLimit;
					else
						delta = DELTA;
					
					v.invalidate();
				}
				
				return false;
			}
		} );
	}
	
	
	//
	// Public methods
	//

	public void selectHit( int position )
	{
		// Indexes the session's hits; any value outside 0..hitCount-1, such as -1, shows no
		// selection. No redraw is requested here.
		selectedHit = position;
	}
	
	/**
	 * Stored without redrawing; both values take effect on the next onDraw.
	 */
	public void setSession( AndroidSession session, int type )
	{
		this.session = session;
		this.type = type;
	}

	//
	// Overrides
	//
	
	private static Bitmap makePattern() {
	    // An alpha-only 5x5 tile with a vertical line down column 2; used as a shader it gives
	    // only coverage, so the paint's colour sets the hatch colour.
	    Bitmap bmp = Bitmap.createBitmap( 5, 5, Bitmap.Config.ALPHA_8 );
	    Canvas c = new Canvas( bmp );
	    c.drawColor( Color.TRANSPARENT );
	    Paint p = new Paint();
	    p.setColor( Color.BLACK );
	    p.setStrokeWidth( 2.5f );
	    c.drawLine( 2, 0, 2, 5, p );
	    return bmp;
	}
	
	@Override
	public void onDraw( Canvas canvas )
	{
		super.onDraw( canvas );
		
		int widthOfView = getWidth();
		int heightOfView = getHeight();
		
		if (session != null) {
			rhythmAvg = (float) session.getAvgRhythm();
			rhythmStd = (float) session.getStdRhythm();
		}
		
		// The bar spans from one eighth to seven eighths of the width and fills the middle third
		// of the height; an 800x300 view gives x 100 to 700 and y 100 to 200.
		float stepX = widthOfView / 8f;
		float stepY = heightOfView / 3f;
		
		float pointRadius = stepY / 10;
		float posBarLeft = stepX;
		float posBarRight = widthOfView - stepX;
		float posBarTop = stepY;
		float posBarBottom = heightOfView - stepY;
		
		float posCenterX = widthOfView / 2;
		
		// tmpRed is the bar's half-width, the widest a band may reach. Each band is that
		// half-width times its margin over delta, then clamped: at 800 wide and delta 1, yellow is
		// about 196 px and green about 72 px; at delta 0.241 both clamp to 300 and fill the bar.
		float tmpRed = posCenterX - stepX;
		float tmpYellow = java.lang.Math.abs( ((posCenterX - posBarLeft) / delta) * marginYellow);
		if (tmpYellow > tmpRed)
			tmpYellow = tmpRed;
			
		float posYellowBarLeft = posCenterX - tmpYellow;
		float posYellowBarRight = posCenterX + tmpYellow;
		
		float tmpGreen = java.lang.Math.abs( ((posCenterX - posBarLeft) / delta) * marginGreen );
		if (tmpGreen > tmpRed)
			tmpGreen = tmpRed;
		
		float posGreenBarLeft = posCenterX - tmpGreen;
		float posGreenBarRight = posCenterX + tmpGreen;
		
		float posTextBottom = heightOfView - stepY/2f;
		float halfStepY = stepY/2f;
		
		if (session != null && !(session.getScoreRhythmPercentage() > (2.0/3.0)) && !(session.getScoreRhythmPercentage() > (1.0/3.0))) {
		}
		
		// Draw background bars
		paintBG.setAntiAlias(true);
		paintBG.setStyle(Paint.Style.FILL);
		paintBG.setColor(Color.RED);
		canvas.drawRoundRect( new RectF( posBarLeft, posBarTop, posBarRight, posBarBottom ), stepY/10, stepY/10, paintBG );
		paintBG.setColor( Color.YELLOW );
		canvas.drawRect( posYellowBarLeft, posBarTop, posYellowBarRight, posBarBottom, paintBG );
		paintBG.setColor( Color.GREEN );
		canvas.drawRect( posGreenBarLeft, posBarTop, posGreenBarRight, posBarBottom, paintBG );
		
		// Plot deviations
		DrawFilter df = new PaintFlagsDrawFilter( Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG, 0 );
		{
			Shader shader = new BitmapShader( makePattern(), TileMode.REPEAT, TileMode.REPEAT );
			Matrix matrix = new Matrix();
			matrix.setRotate( 45f ); // to change the pattern angle
			shader.setLocalMatrix( matrix );
			paintBG.setShader(  shader );
		}
		canvas.setDrawFilter( df );
		
		if (session != null)
		{
			// Above 2/3 there is no hatch and zoom goes to the green margin. Above 1/3 up to 2/3,
			// yellow stripes cover the green band and zoom goes to the yellow margin. At or below
			// 1/3, red stripes cover the yellow band and zoomLimit equals DELTA, so touching does
			// not zoom.
			zoomLimit = marginGreen;
			if (session.getScoreRhythmPercentage() <= (2.0/3.0))
			{
				if (session.getScoreRhythmPercentage() <= (1.0/3.0))
				{
					zoomLimit = DELTA;
					paintBG.setColor( Color.RED );
					canvas.drawRoundRect( new RectF( posYellowBarLeft, posBarTop, posYellowBarRight, posBarBottom ), stepY/10, stepY/10, paintBG );
				}
				else
				{
					zoomLimit = marginYellow;
					paintBG.setColor( Color.YELLOW );
					canvas.drawRect( posGreenBarLeft, posBarTop, posGreenBarRight, posBarBottom, paintBG );
				}
			}
		}
		
		// paintBG draws the solid bands on the next draw, so its shader has to be cleared here.
		paintBG.setShader(  null );
		
		
		// Plot midline
		paintMark.setAntiAlias( true );
		paintMark.setStyle( Paint.Style.STROKE );
		paintMark.setColor( Color.BLACK );
		paintMark.setStrokeWidth( 3f );
		canvas.drawLine( posCenterX, posBarTop, posCenterX, posBarBottom, paintMark );
		
		
		// Add values below graph
		paintText.setAntiAlias( true );
	    paintText.setStyle( Paint.Style.FILL );
	    paintText.setColor( Color.BLACK );
	    if (type == BACKSWING || type == FORWARDSWING || type == IMPACT) {
	    }
	    paintText.setTextSize( getResources().getDimensionPixelSize( R.dimen.text_size_small ) );
		paintText.setTextAlign( Align.CENTER );
		// The labels give the rhythm at each end of the bar, avg minus and plus delta, and the
		// average at the centre: with avg 1.5 and delta 1 these are 0.5, 2.5 and 1.5.
		canvas.drawText( MathUtils.round2String( rhythmAvg-delta, 2 ), posBarLeft, posTextBottom, paintText );
		paintText.setTextAlign( Align.CENTER );
		canvas.drawText( MathUtils.round2String( rhythmAvg+delta, 2 ), posBarRight, posTextBottom, paintText );
		paintText.setTextAlign( Align.CENTER );
		canvas.drawText( "\u00F8" + MathUtils.round2String( rhythmAvg, 2 ), posCenterX, posTextBottom, paintText );
		
		// Add marks within the graph
		int textsize = getResources().getDimensionPixelSize( R.dimen.text_size_medium );
		paintText.setTextSize( textsize );
		paintText.setTextAlign( Align.CENTER );
		
		// Check if std is zero
		if (session == null || rhythmStd == 0)
			return;
		
		paintMark.setStyle( Paint.Style.STROKE );
		paintMark.setStrokeWidth( 1.0f );
		// x is the centre plus scale times the hit's deviation: avg 1.5, delta 1 and rhythm 1.7 on
		// an 800-wide view give 460, and deviations beyond delta fall outside the bar. y is the
		// bar bottom minus half the bar top, which is the view's vertical middle.
		for (int i = 0; i < session.getHitCount(); i++) {
			ZenioHit hit = session.getHit( i );
			float posMarkX = posCenterX + ((posCenterX - posBarLeft) / delta) * ((float)hit.getRhythm() - rhythmAvg);
			paintMark.setColor( Color.BLACK );
			paintMark.setStyle( Paint.Style.FILL );
			canvas.drawCircle( posMarkX, posBarBottom - (posBarTop / 2f), pointRadius, paintMark );
			paintMark.setColor( Color.GRAY );
			paintMark.setStyle( Paint.Style.STROKE );
			canvas.drawCircle( posMarkX, posBarBottom - (posBarTop / 2f), pointRadius, paintMark );
		}
		// Drawn after all the other dots, so the red fill covers the black dot at the same place.
		if (selectedHit >= 0 && selectedHit < session.getHitCount()) {
			ZenioHit hit = session.getHit( selectedHit );
			float posMarkX = posCenterX + ((posCenterX - posBarLeft) / delta) * ((float)hit.getRhythm() - rhythmAvg);
			paintMark.setColor( Color.RED );
			paintMark.setStyle( Paint.Style.FILL );
			canvas.drawCircle( posMarkX, posBarBottom - (posBarTop / 2f), pointRadius, paintMark );
			paintMark.setColor( Color.GRAY );
			paintMark.setStyle( Paint.Style.STROKE );
			canvas.drawCircle( posMarkX, posBarBottom - (posBarTop / 2f), pointRadius, paintMark );
		}
	}
}
