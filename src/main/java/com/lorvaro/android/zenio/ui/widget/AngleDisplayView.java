package com.lorvaro.android.zenio.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one red line from a fixed origin (40, 10) to show an angle given in degrees.
 */
public class AngleDisplayView extends View {
    
    Paint paint = new Paint();
    Double ocAngle = 0.0;
    
    float xOffset = 40;
    float yOffset = 10;
    float scalingFactor = 30;
    
    public AngleDisplayView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Stores the angle and invalidates; the line moves on the next onDraw, and invalidate() must
     * be called on the UI thread.
     */
    public void drawAngle(Double ocAngle) {
        this.ocAngle = ocAngle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      
      // Only the box (10,5)-(65,40) is painted. With length 30, phi = 0 ends at (40, 40) on its
      // bottom edge.
      canvas.clipRect(10, 5, 65, 40);
      
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(Color.TRANSPARENT);
      canvas.drawPaint(paint);
      
      paint.setColor(Color.RED);
      paint.setStrokeWidth(2);
      
      float[] lineEndPoint = calculateLineEndpoints(ocAngle, scalingFactor);
      canvas.drawLine(
              0 + xOffset, 0 + yOffset,
              lineEndPoint[0] + xOffset, lineEndPoint[1] + yOffset,
              paint);
    }
    
    /**
     * Calculate a line which can be used to represent an angle on the clock display widget.
     * @param phi the segment angle in degree
     * @param scale scaling factor
     * @return (x, y): end point of the line.
     */
    float[] calculateLineEndpoints(double phi, float scale) {
        // phi is measured from the vertical axis, hence the 90 degree offset
        double phi_rad = ((90 + phi) * Math.PI) / 180.0;
        
        // A non-positive scale falls back to 1, so the line never collapses to a point or flips.
        if (scale <= 0)
            scale = 1;
        
        // With y growing downward, phi = 0 gives (0, scale), straight down; phi = 90 gives
        // (-scale, 0), to the left.
        double cos = Math.cos(phi_rad);
        double sin = Math.sin(phi_rad);
        float[] res = new float[2];
        res[0] = (float) cos * scale;
        res[1] = (float) sin * scale;
        
        return res;
    }
}
