/*
 * Shows the putter drawable with cross markers at hit points given in millimetres from the pad
 * centre, and highlights one selected point. A click toggles a 2× zoom about the view centre.
 * Callers replace, add, select or clear points, and each change invalidates the view, so onDraw
 * maps every point to pixels on the next pass. Zoom scales the drawable bounds and the point
 * mapping by the same factor, so markers stay on the same spot of the enlarged image.
 */
package com.lorvaro.android.zenio.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lorvaro.android.zenio.R;

import java.util.ArrayList;
import java.util.List;

public class PutterView extends ImageView implements OnClickListener {

	private static final String TAG = "PutterView";
	
	private static final float PAD_HEIGHT_MM = -15f;
	private static final float PAD_WIDTH_MM = 48f;
	private static final float ZOOM_FACTOR = 2f;
	private static final float MAX_FACTOR_X = 0.45416668f;
	private static final float MAX_FACTOR_Y = 0.47142857f;
	
	float zoom = 1.0f;
	Paint paint = new Paint();
	List<PointF> points = new ArrayList<PointF>();
	PointF selectedPoint = null;

	private Bitmap cross = BitmapFactory.decodeResource(getResources(), R.drawable.putter_cross);
	private Bitmap crossSelected = BitmapFactory.decodeResource(getResources(), R.drawable.putter_cross_selected);
	private Bitmap putter = BitmapFactory.decodeResource(getResources(), R.drawable.putter);
	
	/**
	 * Static, so shared by every PutterView; onDraw rewrites the putter offsets from this view's
	 * own size before using them, and each constructor sets the cross offsets from the cross
	 * bitmap.
	 */
	private static float OFFSET_PUTTER_X;
	private static float OFFSET_PUTTER_Y;
	private static float OFFSET_CROSS_X;
	private static float OFFSET_CROSS_Y;
	
    private Animation zoomInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in);
    private Animation zoomOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_out);
	
	public PutterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
		// A negative half-size shifts a bitmap's top-left corner so its centre lands on the target
		// point.
		OFFSET_CROSS_X = -cross.getWidth() / 2f;
		OFFSET_CROSS_Y = -cross.getHeight() / 2f;
		
	    paint.setColor(Color.RED);
	    paint.setAntiAlias(true);
	    paint.setStyle(Style.STROKE);
	    paint.setStrokeWidth(1);	    
	}

	@Override
	public void onDraw(Canvas canvas) {
		float putterWidth = putter.getWidth();
		float putterHeight = putter.getHeight();

		// recalculate draw bounds after zoom
		OFFSET_PUTTER_X = this.getWidth() / 2f; 
		// The bounds below scale about the centre: a 400×300 view at zoom 2 gives
		// (-200,-150,600,450), twice the size with the same centre, while zoom 1 gives
		// (0,0,400,300).
		OFFSET_PUTTER_Y = this.getHeight() / 2f; 

		// set bounds for drawable
		this.getDrawable().setBounds(
			(int) (-OFFSET_PUTTER_X * (zoom - 1)),
			(int) (-OFFSET_PUTTER_Y * (zoom - 1)),
			(int) (OFFSET_PUTTER_X * (zoom + 1)),
			(int) (OFFSET_PUTTER_Y * (zoom + 1))
		);

	    // Called after setBounds so the drawable is drawn with the new bounds.
	    super.onDraw(canvas);
	    
	    for(PointF point : points) {
	    	// translate the x-y plane so that (x,y) = (0,0) is at the center of the putterpad
	    	// the factor represents the given region outline in relation to the real map
	    	float viewx = ( ((OFFSET_PUTTER_X * MAX_FACTOR_X) * point.x * zoom) / (PAD_WIDTH_MM / 2f) );
	    	// Worked example for a 400×300 view at zoom 1: x = 24 mm gives 200*0.4542*24/24 ≈ 91,
	    	// then 291 after centring. PAD_HEIGHT_MM is negative, so positive y moves up: y = 7.5
	    	// gives ≈ -71, then 79.
	    	float viewy = ( ((OFFSET_PUTTER_Y * MAX_FACTOR_Y) * point.y * zoom) / (PAD_HEIGHT_MM / 2f) );
	    	// translate the x-y plane so that (x,y) = (0,0) is at the upper left side
	    	viewx += OFFSET_PUTTER_X;
	    	viewy += OFFSET_PUTTER_Y;
	    		
	    		// draw the cross centered on the point
	    		if (point.equals(selectedPoint)) {		
	    			// The point is matched against selectedPoint with equals.
	    			canvas.drawBitmap(crossSelected, OFFSET_CROSS_X + viewx, OFFSET_CROSS_Y + viewy, null);
	    		} else {
	    			canvas.drawBitmap(cross, OFFSET_CROSS_X + viewx, OFFSET_CROSS_Y + viewy, null);
	    		}
	    	Log.d(TAG, "Point: (" + point.x + "/" + point.y + ") -> View: (" + viewx
	    			+ "/" + viewy + ")");
	    }
	}

	public void setPoints(List<PointF> points) {
		// Keeps the given list itself, so later addPoint and clearPoints calls change the caller's
		// list.
		this.points = points;
		this.invalidate();
	}
	
	/**
	 * With setFocus the new point also becomes the selected one.
	 */
	public void addPoint(double x, double y, boolean setFocus) {
		PointF p = new PointF((float)x, (float)y);
		this.points.add(p);
		if(setFocus) {
			this.selectedPoint = p;
		}
		this.invalidate();
		Log.d(TAG, "point: " + p);
	}
	
	/**
	 * Null clears the selection, and a point not in the list leaves the previous selection in
	 * place; the result tells whether any point is selected afterwards.
	 */
	public boolean setSelectedPoint(PointF point) {
		if(point == null) {
			this.selectedPoint = null;
		} else {
			if(points.contains(point)) {
				this.selectedPoint = point;
			}
		}
		this.invalidate();
		Log.d(TAG, "selected point: " + this.selectedPoint);
		return (this.selectedPoint != null);
	}
	
	/**
	 * An out-of-range index returns false and leaves both the selection and the drawing unchanged.
	 */
	public boolean selectPoint(int index) {
		if(index >= 0 && index < points.size()) {
			this.selectedPoint = points.get(index);
			this.invalidate();
			Log.d(TAG, "selected point: " + this.selectedPoint);
			return true;
		}
		return false;
	}
	
	public void clearPoints() {
		points.clear();
		this.invalidate();
	}

	@Override
	public void onClick(View v) {
		// Any zoom other than 1 zooms out. The animation starts now while zoom changes at once,
		// and invalidate redraws with the new bounds.
		if(zoom != 1.0f) {
			this.setAnimation(zoomOutAnimation);
			zoomOutAnimation.startNow();
			zoom = 1f;
		} else {
			this.setAnimation(zoomInAnimation);
			zoomInAnimation.startNow();
			zoom = ZOOM_FACTOR;
		}
		Log.d(TAG, "zoom changed to: " + zoom);
		this.invalidate();
	}
}
