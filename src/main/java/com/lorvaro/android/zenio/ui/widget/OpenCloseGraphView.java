/*
 * Draws a horizontal wedge gauge for a session's open/close angles. Nested red, yellow and green
 * triangles fan out from a dot on the left, and a hatched overlay is chosen by the session score.
 * Labels show the average and the ±delta range, and each hit gets one marker on the right edge.
 * The vertical scale maps delta degrees onto the red half-height. A tap toggles delta between
 * DELTA and zoomLimit, and onDraw recomputes zoomLimit from the score, so a tap's effect depends
 * on the last draw.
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
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import com.lorvaro.android.zenio.R;
import com.lorvaro.android.zenio.provider.AndroidSession;
import com.lorvaro.android.zenio.util.MathUtils;
import com.lorvaro.android.zenio.util.SessionUtils;
import com.lorvaro.math.ZenioHit;

public class OpenCloseGraphView extends View {

	private static final String TAG = "OpenCloseGraphView";

	private static final float DELTA = 7.0f;

	/**
	 * Degrees shown from the average to each end of the bar; DELTA is the unzoomed value, and a
	 * tap may swap in zoomLimit instead.
	 */
	private float delta = DELTA;
	
	private AndroidSession session = null;
	
	Paint paintBG = new Paint();
	
	Paint paintText = new Paint();
	
	Paint paintMark = new Paint();
	
	/**
	 * Band half-widths in the same degree units as delta: marginGreen = -log(2/3)/log(1.7)*2 ≈
	 * 0.405/0.531*2 ≈ 1.53 and marginYellow = -log(1/3)/log(1.7)*2 ≈ 1.099/0.531*2 ≈ 4.14, built
	 * on the same 2/3 and 1/3 fractions as the score thresholds in onDraw.
	 */
	float marginGreen = (float) ((Math.log(2.0 / 3.0)/Math.log(1.7)) / -1.0) * 2.0f;
	float marginYellow = (float) ((Math.log(1.0 / 3.0)/Math.log(1.7)) / -1.0) * 2.0f;
	
	/**
	 * Fallback average and spread, overwritten from the session on each draw that has one;
	 * zoomLimit starts equal to DELTA and is reset on every draw with a session.
	 */
	float ocAvg = 0.0f;
	float ocStd = 1.0f;
	float zoomLimit = 7.0f;
	
	public OpenCloseGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the press toggles, and returning false leaves the event to other handlers;
				// without a session the view never zooms in, and any tap goes back to DELTA.
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					if(delta == DELTA && session != null) {
						
						delta = zoomLimit;
					} else {
						delta = DELTA;
					}
					v.invalidate();
				}
				return false;
			}
		});
	}
	
    private long lastTouchTime = -1;
    private float oldDist = -1;
    private float startDelta = delta;
    private boolean zooming = false;
    private PointF mid = new PointF(0,0);

    
	/**
	 * Distance in pixels between the first two pointers; the event must carry at least two.
	 */
	private float spacing(MotionEvent event) {
	   float x = event.getX(0) - event.getX(1);
	   float y = event.getY(0) - event.getY(1);
	   return FloatMath.sqrt(x * x + y * y);
	}
	
	/**
	 * Index into the session's hits that is drawn in red; -1 or any out-of-range value draws no
	 * red marker.
	 */
	private int selectedHit = -1;
	
	public void selectHit(int position) {
		selectedHit = position;
	}
	
	public void setSession(AndroidSession session) {
		this.session = session;
	}
	
	/**
	 * A 5×5 alpha-only tile with a vertical line at x=2; tiled and rotated 45° in onDraw it gives
	 * diagonal hatching, and because it holds only alpha, the paint colour tints it.
	 */
	private static Bitmap makePattern() {
		Bitmap bmp = Bitmap.createBitmap(5, 5, Bitmap.Config.ALPHA_8);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.TRANSPARENT);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(2.5f);
		canvas.drawLine(2, 0, 2, 5, paint);
		return bmp;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int widthOfView = this.getWidth();
		int heightOfView = this.getHeight();
		
		if(session != null) {
			ocAvg = (float) session.getAvgOpenclose();
			ocStd = (float) session.getStdOpenclose();
		}
		
		//Drawing the bar 
		float stepX = widthOfView / 8.0f;
		// Worked example for an 800×300 view: stepX 100, stepY 100, stepLittleY 10, the bar runs
		// from x 75 to 675, and posCenterY is 150.
		float stepY = heightOfView / 3.0f;

		float stepLittleY = stepY / 10.0f;

		float posBarLeft = (stepX) - stepX / 4.0f;
		float posBarRight = widthOfView - stepX - stepX / 4.0f;
		float posBarBottom = heightOfView - stepY;
		
		float halfWidth = (widthOfView/2);
		// Integer division, so a height of 301 gives 150.
		float posCenterY = (heightOfView/2);
		
		// tmpRed is the red half-height; posRedBarTop works out to stepLittleY, so the red wedge
		// spans stepLittleY to 2*posCenterY - stepLittleY (10 to 290 in the 300 px example).
		float tmpRed = posCenterY - stepLittleY;
		float posRedBarTop = posCenterY - tmpRed;
		float posRedBarBottom = posCenterY + tmpRed;
		
		// Pixels per degree are tmpRed/delta, and each band's half-height is that times its
		// margin, capped at the red half-height: with tmpRed 140 and delta 7, yellow is 20*4.14 ≈
		// 83 px and green ≈ 31 px; zoomed to delta 1.53, green reaches 140 and yellow is capped at
		// 140.
		float tmpYellow = Math.abs((posCenterY - posRedBarTop) / (delta) * marginYellow);
		if (tmpYellow > tmpRed) tmpYellow = tmpRed;
		float posYellowBarTop = posCenterY - tmpYellow;
		float posYellowBarBottom = posCenterY + tmpYellow;
		
		float tmpGreen = Math.abs((posCenterY - posRedBarTop) / (delta) * marginGreen);
		if (tmpGreen > tmpRed) tmpGreen = tmpRed;
		float posGreenBarTop = posCenterY - tmpGreen;
		float posGreenBarBottom = posCenterY + tmpGreen;
		
		
		// paintBG is reused across draws and ends each draw in STROKE style, so style and colour
		// must be reset here.
		paintBG.setAntiAlias(true);
		paintBG.setStyle(Style.FILL);
		paintBG.setColor(Color.RED);

		
		// Each wedge is a triangle from the left tip to its band's two ends on the right edge;
		// drawing red, then yellow, then green keeps the narrower bands on top.
		Path pb = new Path();
		pb.moveTo(posBarLeft, posCenterY);
		pb.lineTo(posBarRight, posRedBarTop);
		pb.lineTo(posBarRight, posRedBarBottom);
		pb.lineTo(posBarLeft, posCenterY);
		canvas.drawPath(pb, paintBG);

		
		paintBG.setColor(Color.YELLOW);
		Path pb2 = new Path();
		pb2.moveTo(posBarLeft, posCenterY);
		pb2.lineTo(posBarRight, posYellowBarTop);
		pb2.lineTo(posBarRight, posYellowBarBottom);
		pb2.lineTo(posBarLeft, posCenterY);
		canvas.drawPath(pb2, paintBG);
		
		
		paintBG.setColor(Color.GREEN);
		Path pb3 = new Path();
		pb3.moveTo(posBarLeft, posCenterY);
		pb3.lineTo(posBarRight, posGreenBarTop);
		pb3.lineTo(posBarRight, posGreenBarBottom);
		pb3.lineTo(posBarLeft, posCenterY);
		canvas.drawPath(pb3, paintBG);
		
		
		// draw filter for the hatched overlay
		DrawFilter drawFilter = new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG, 0);
		// pattern
		final Shader diagLinesShader = new BitmapShader(makePattern(),
			Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		final Matrix diagonalLines = new Matrix();
		diagonalLines.setRotate(45f);
		diagLinesShader.setLocalMatrix(diagonalLines);
		paintBG.setShader(diagLinesShader);
		// Clears bitmap filtering and dithering for every draw after this on the canvas.
		canvas.setDrawFilter(drawFilter);
		// apply only during some area
		if( session != null) {
			// A score above 2/3 adds no overlay and leaves zoomLimit at marginGreen. From above
			// 1/3 up to 2/3, the green wedge is hatched yellow and zoomLimit becomes marginYellow.
			// At 1/3 or less, the yellow wedge is hatched red and zoomLimit becomes DELTA, so a
			// tap then leaves the scale as it is.
			double score = SessionUtils.getScoreOpenclose(getContext(), session);
			zoomLimit = marginGreen;
			if(score <= (double) 2 / (double) 3) {
				if(score <= (double) 1/ (double) 3) {
					// use red
					zoomLimit = DELTA;
					paintBG.setColor(Color.RED);
					pb3.reset();
					pb3.moveTo(posBarLeft, posCenterY);
					pb3.lineTo(posBarRight, posYellowBarTop);
					pb3.lineTo(posBarRight, posYellowBarBottom);
					pb3.lineTo(posBarLeft, posCenterY);
					canvas.drawPath(pb3, paintBG);					
				}
				else {
					// use yellow
					zoomLimit = marginYellow;
					paintBG.setColor(Color.YELLOW);
					pb3.reset();
					pb3.moveTo(posBarLeft, posCenterY);
					pb3.lineTo(posBarRight, posGreenBarTop);
					pb3.lineTo(posBarRight, posGreenBarBottom);
					pb3.lineTo(posBarLeft, posCenterY);
					canvas.drawPath(pb3, paintBG);
				}
			}
		}
		// Drop the shader so the dot and lines below draw in plain colour.
		paintBG.setShader(null);
		
		
		paintBG.setColor(Color.BLACK);
		canvas.drawCircle(posBarLeft, posCenterY, stepY / 6, paintBG);
		
		paintBG.setStyle(Style.STROKE);
		paintBG.setStrokeWidth(1);
		paintBG.setColor(Color.BLACK);
		canvas.drawLine(posBarLeft, posCenterY, posBarRight, posCenterY, paintBG);
		canvas.drawLine(posBarRight, posRedBarTop, posBarRight, posRedBarBottom, paintBG);
		
		// text
		paintText.setAntiAlias(true);
		paintText.setStyle(Style.FILL);
		paintText.setColor(Color.BLACK);
		int textsize = getResources().getDimensionPixelSize(R.dimen.text_size_small);
		paintText.setTextSize(textsize);

		paintText.setTextAlign(Align.LEFT);
		// The top label shows avg - delta and the bottom one avg + delta, matching the markers,
		// which move down as the impact grows.
		canvas.drawText(MathUtils.round2String(ocAvg - delta, 2) + "°", stepX
				/ 4.0f + posBarRight, stepLittleY + textsize, paintText);

		canvas.drawText(MathUtils.round2String(ocAvg + delta, 2) + "°", stepX / 4.0f
				+ posBarRight, heightOfView - stepLittleY, paintText);

		canvas.drawText("ø" + MathUtils.round2String(ocAvg, 2) + "°", stepX / 4.0f
				+ posBarRight,  (textsize / 2.0f)+posCenterY, paintText);

		if (this.session != null) {
			// render all hits of the session
			paintMark.setStrokeWidth(1);
			// paint black markers with grey outline
			for (int i = 0; i < session.getHitCount(); i++) {
				ZenioHit hit = session.getHit(i);
				// The offset is (impact - avg) at tmpRed/delta pixels per degree: at 20 px per
				// degree, an impact 3.5 above the average sits 70 px below centre; values beyond
				// ±delta land past the wedge ends.
				float posMarkY = posCenterY
						+ ((posCenterY - posRedBarTop)
								/ (delta) * ((float) hit.getOpencloseImpact() - ocAvg));
				paintMark.setColor(Color.BLACK);
				paintMark.setStyle(Style.FILL);
				canvas.drawCircle(posBarRight, posMarkY, stepY / 10, paintMark);
				paintMark.setColor(Color.GRAY);
				paintMark.setStyle(Style.STROKE);
				canvas.drawCircle(posBarRight, posMarkY, stepY / 10, paintMark);
			}
			// paint a red marker
			if (selectedHit >= 0 && selectedHit < session.getHitCount()) {
				ZenioHit hit = session.getHit(selectedHit);
				float posMarkY = posCenterY
						+ ((posCenterY - posRedBarTop)
								/ (delta) * ((float) hit.getOpencloseImpact() - ocAvg));
				paintMark.setColor(Color.RED);
				paintMark.setStyle(Style.FILL);
				canvas.drawCircle(posBarRight, posMarkY, stepY / 10, paintMark);
				paintMark.setColor(Color.GRAY);
				paintMark.setStyle(Style.STROKE);
				canvas.drawCircle(posBarRight, posMarkY, stepY / 10, paintMark);
			}
		}
	}
}
