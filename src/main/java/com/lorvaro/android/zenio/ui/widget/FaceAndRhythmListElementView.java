/*
 * Draws one table row as a custom Android view, split into five side-by-side segments: a row
 * number, three angle arms with labels, and a fifth cell that shows either a loft angle with its
 * arm or a plain rhythm number. Callers store a row with setFaceData or setRhythmData, which also
 * choose the mode, and then call drawFaceOrRhythmView to set the density and request a redraw.
 * onDraw runs initDrawingArea first because every drawing method reads the segment centres,
 * drawingHeight and text sizes that it computes. All drawing shares one Paint, so each drawing
 * method sets the paint attributes it depends on before it draws.
 */
package com.lorvaro.android.zenio.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.util.AttributeSet;
import android.view.View;

import com.lorvaro.android.zenio.R;
import com.lorvaro.android.zenio.util.MathUtils;
import com.lorvaro.android.zenio.util.ZenioTextHelper;

/**
 * The class draws one table element and allows to display face or rhythm data.
 * It shows one single row with 5 segments.
 * 
 */
public class FaceAndRhythmListElementView extends View {

    private static final String TAG = FaceAndRhythmListElementView.class.getSimpleName();
    
    /**
     * Row index; onDraw shows position + 1, so this default of 1 would appear as "2" until a
     * setter replaces it.
     */
    private int position = 1;

    /**
     * Recomputed on every draw by initDrawingArea; drawingHeight scales all vertical offsets of
     * arms and text.
     */
    private float drawingWidth;
    private float drawingHeight;
    /**
     * Copies of getWidth() and getHeight() taken at the start of each draw.
     */
    private int widthOfView;
    private int heightOfView;

    /**
     * Segment 1 is narrow and segments 2 to 5 share one equal width; initDrawingArea chooses them
     * so that they always add up to drawingWidth.
     */
    private float segment1Width;
    private float segment2To5Width;

    private float segmentHeight;
    /**
     * Multiplier applied by autoDetectTextSize to text sizes and label offsets; it is set by
     * drawFaceOrRhythmView.
     */
    private float displayDensity = 1.0f;    

    /**
     * In rhythm mode, true prints the timing values as doubles and false truncates them with an
     * int cast.
     */
    private boolean doublePrecision = false;
    /**
     * The setters round these to two decimals, except the three timing values, which are stored
     * exactly as passed.
     */
    private double ocFS = 0.0;
    private double ocIP = 0.0;
    private double ocBS = 0.0;
    private double loft = 0.0;
    private double timingFS = 0.0;
    private double timingIP = 0.0;
    private double timingBS = 0.0;
    private double rhythm = 0.0;

    /**
     * Selects which branch of onDraw fills segment 5 and the labels.
     */
    private int currentType = TYPE.FACE;

    /**
     * Fixed nominal height that is used in place of the view's real height, giving drawingHeight =
     * 90 - 9 = 81.
     */
    float expectedHeightOfDrawingView = 90.0f;
    
    /**
     * Arm start offset as a fraction of drawingHeight, and arm length in pixels;
     * autoDetectTextSize overwrites the length with 30 or 35 on each draw.
     */
    private float angleStartpointYOffsetFactor = 0.45f;
    private float angleArmLengthFactor = 35.0f;
    /**
     * Overwritten by autoDetectTextSize on each draw, so this initial value never reaches the
     * canvas.
     */
    private float angleTextYOffsetFactor = 0.4f;

    private float angleArmStrokeWidth = 2.0f;

    /**
     * Baseline offset below the centre for row-number and rhythm text: 0.1 * 81 = 8.1 px.
     */
    private float textYOffsetFactor = 0.1F;
    /**
     * Both sizes are replaced from resources in autoDetectTextSize before any text is drawn.
     */
    private float angleTextTextSize = 22.0f;
    private float textTextSize = 22.0f;

    private int angleColor = Color.RED;
    private int textColor = Color.BLACK;    
    private int arrowColor = Color.DKGRAY;

    /**
     * Mode constants stored in currentType.
     */
    private interface TYPE {
        int FACE = 0, RHYTHM = 1;
    }

    /**
     * Each array holds {x, y} for one segment centre; the entries stay null until initDrawingArea
     * fills them, so the drawing methods must only run after it.
     */
    private Float[] centerOfSegment1 = new Float[2];
    private Float[] centerOfSegment2 = new Float[2];
    private Float[] centerOfSegment3 = new Float[2];
    private Float[] centerOfSegment4 = new Float[2];
    private Float[] centerOfSegment5 = new Float[2];

    /**
     * Appended to the labels of segments 2 to 5; "°" in face mode and "ms" in rhythm mode, and
     * empty until a setter runs.
     */
    private String unit = "";
    /**
     * Shared by every drawing step; anti-aliasing is switched on only in initDrawingArea and then
     * persists.
     */
    Paint paint = new Paint();

    public FaceAndRhythmListElementView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Must come first: it fills the centres, sizes and text settings that every call below
        // reads.
        initDrawingArea(canvas);

        // Draw row number
        drawTextForSegment1(canvas, "" + (position + 1));

        // Draw angle lines
        drawAngleForSement2(canvas, ocFS);
        // Segments 3 and 4 always show the ocIP and ocBS arms, in either mode.
        drawAngleForSement3(canvas, ocIP);
        drawAngleForSement4(canvas, ocBS);

        // Draw angle text / rhythm
        if (currentType == TYPE.FACE) {
            // Only face mode draws an arm in segment 5; in rhythm mode segment 5 holds text alone.
            drawAngleForSement5(canvas, loft);

            // Labels come from double-to-string concatenation, so 12.5 shows as "12.5°" and 12.0
            // as "12.0°".
            drawAngleTextForSegment2(canvas, "" + ocFS + unit);
            drawAngleTextForSegment3(canvas, "" + ocIP + unit);
            drawAngleTextForSegment4(canvas, "" + ocBS + unit);
            
            drawAngleTextForSegment5(canvas, "" + loft + unit);
        } else if (currentType == TYPE.RHYTHM) {
        	// Timing values are not rounded by setRhythmData, so in this branch they print with
        	// every stored digit.
        	if(doublePrecision) {
	            drawAngleTextForSegment2(canvas, "" + timingFS + unit);
	            drawAngleTextForSegment3(canvas, "" + timingIP + unit);
	            drawAngleTextForSegment4(canvas, "" + timingBS + unit);
	            
	            // Rhythm goes through drawTextForSegment5, which adds no unit and uses the smaller
	            // row-text offset, so it sits higher than the angle labels.
	            drawTextForSegment5(canvas, "" + rhythm);
        	} else {
	            // The int cast truncates toward zero: 123.9 prints as "123ms" and -4.7 as "-4ms".
	            drawAngleTextForSegment2(canvas, "" + (int)timingFS + unit);
	            drawAngleTextForSegment3(canvas, "" + (int)timingIP + unit);
	            drawAngleTextForSegment4(canvas, "" + (int)timingBS + unit);	            
	            drawTextForSegment5(canvas, "" + rhythm);
        	}	        
        }

        // Draw direction lines
        drawDirectionLines(canvas);
    }

    /**
     * Set the data for the face view
     */
    public void setFaceData(int position, double ocfs, double ocip, double ocbs, double loft) {
        // Nothing is redrawn here; a caller still has to call drawFaceOrRhythmView or otherwise
        // invalidate the view.
        this.position = position;
        this.ocFS = roundTwoDigitsAfterDecimalPoint(ocfs);
        this.ocIP = roundTwoDigitsAfterDecimalPoint(ocip);
        this.ocBS = roundTwoDigitsAfterDecimalPoint(ocbs);
        this.loft = roundTwoDigitsAfterDecimalPoint(loft);
        // The unit is set together with the mode, so switching modes also switches the label
        // suffix.
        this.unit = "°";
        currentType = TYPE.FACE;
    }

    /**
     * Set the data for the rhythm view
     */
    public void setRhythmData(int position, double ocfs, double ocip, double ocbs, double timingfs, double timingip, double timingbs, double rhythm) {
        // Also does not invalidate; the three ocXX values still feed the arms in segments 2 to 4.
        this.position = position;
        this.ocFS = roundTwoDigitsAfterDecimalPoint(ocfs);
        this.ocIP = roundTwoDigitsAfterDecimalPoint(ocip);
        this.ocBS = roundTwoDigitsAfterDecimalPoint(ocbs);        
        // Kept unrounded, which is why the doublePrecision branch can print long fractions.
        this.timingFS = timingfs;
        this.timingIP = timingip;
        this.timingBS = timingbs;
        // Rounded to two decimals but printed without a unit in segment 5.
        this.rhythm = roundTwoDigitsAfterDecimalPoint(rhythm);
        this.unit = "ms";
        currentType = TYPE.RHYTHM;
    }

    /**
     * Uses a density of 1.0, so text sizes and label offsets come straight from resources.
     */
    public void drawFaceOrRhythmView() {
        drawFaceOrRhythmView(1.0f);
    }

    /**
     * Draw the view in the desired width or height for this density. General
     * drawing settings are done in onDraw(Canvas canvas)
     * 
     * @param displayDensity
     */
    public void drawFaceOrRhythmView(float displayDensity) {
        // Takes effect only at the next onDraw, when autoDetectTextSize multiplies by it.
        this.displayDensity = displayDensity;
        // Schedules onDraw, which recomputes the whole layout from the current view size.
        invalidate();
    }

    /**
     * Draw the text for the row position
     * 
     * @param canvas
     */
    void drawTextForSegment1(Canvas canvas, String text) {
        paint.setTextSize(textTextSize);
        paint.setTextAlign(Align.CENTER);
        paint.setStyle(Style.FILL);
        paint.setColor(textColor);
        // The text is horizontally centred on the segment, with its baseline 8.1 px below the
        // centre when drawingHeight is 81.
        canvas.drawText(text, centerOfSegment1[0], centerOfSegment1[1] + textYOffsetFactor * drawingHeight, paint);
    }

    /**
     * Draw the angle.
     * 
     * @param canvas
     * @param angle
     */
    void drawAngleForSement2(Canvas canvas, double angle) {

        // Gets the arm's end offset, relative to the reference point used below.
        float[] lineEndXY = calculateLineEndpoints(angle, angleArmLengthFactor);

        paint.setStyle(Style.FILL);
        paint.setStrokeWidth(angleArmStrokeWidth);
        paint.setColor(angleColor);

        // The start point is 0.45 * 81 = 36.45 px above the centre, while the end is the offset
        // added to a point 0.3 * 81 = 24.3 px above it. For angle 0 the offset is (0, 35), so the
        // line runs straight down from cy-36.45 to cy+10.7; a positive angle swings the end to the
        // left.
        canvas.drawLine(centerOfSegment2[0], centerOfSegment2[1] - angleStartpointYOffsetFactor * drawingHeight, centerOfSegment2[0] + lineEndXY[0],
            centerOfSegment2[1] - 0.3F * drawingHeight + lineEndXY[1], paint);
    }

    /**
     * Draw the text for the angle.
     * 
     * @param canvas
     */
    void drawAngleTextForSegment2(Canvas canvas, String text) {
        paint.setTextSize(angleTextTextSize);
        paint.setTextAlign(Align.CENTER);
        paint.setStyle(Style.FILL);
        paint.setColor(textColor);

        // The baseline is angleTextYOffsetFactor * drawingHeight below the centre; at width 480
        // and density 1 that is 0.28 * 81 ≈ 22.7 px.
        canvas.drawText(text, centerOfSegment2[0], centerOfSegment2[1] + angleTextYOffsetFactor * drawingHeight, paint);
    }

    /**
     * Draw the angle.
     * 
     * @param canvas
     * @param angle
     */
    void drawAngleForSement3(Canvas canvas, double angle) {

        // Same geometry as segment 2, measured from the segment 3 centre.
        float[] lineEndXY = calculateLineEndpoints(angle, angleArmLengthFactor);

        paint.setStyle(Style.FILL);
        paint.setStrokeWidth(angleArmStrokeWidth);
        paint.setColor(angleColor);

        canvas.drawLine(centerOfSegment3[0], centerOfSegment3[1] - angleStartpointYOffsetFactor * drawingHeight, centerOfSegment3[0] + lineEndXY[0],
            centerOfSegment3[1] - 0.3F * drawingHeight + lineEndXY[1], paint);
    }

    /**
     * Draw the text for the angle.
     * 
     * @param canvas
     */
    void drawAngleTextForSegment3(Canvas canvas, String text) {
        paint.setTextSize(angleTextTextSize);
        paint.setTextAlign(Align.CENTER);
        paint.setStyle(Style.FILL);
        paint.setColor(textColor);

        canvas.drawText(text, centerOfSegment3[0], centerOfSegment3[1] + angleTextYOffsetFactor * drawingHeight, paint);
    }

    /**
     * Draw the angle.
     * 
     * @param canvas
     * @param angle
     */
    void drawAngleForSement4(Canvas canvas, double angle) {

        // Same geometry as segment 2, measured from the segment 4 centre.
        float[] lineEndXY = calculateLineEndpoints(angle, angleArmLengthFactor);

        paint.setStyle(Style.FILL);
        paint.setStrokeWidth(angleArmStrokeWidth);
        paint.setColor(angleColor);

        canvas.drawLine(centerOfSegment4[0], centerOfSegment4[1] - angleStartpointYOffsetFactor * drawingHeight, centerOfSegment4[0] + lineEndXY[0],
            centerOfSegment4[1] - 0.3F * drawingHeight + lineEndXY[1], paint);
    }

    /**
     * Draw the text for the angle.
     * 
     * @param canvas
     */
    void drawAngleTextForSegment4(Canvas canvas, String text) {
        paint.setTextSize(angleTextTextSize);
        paint.setTextAlign(Align.CENTER);
        paint.setStyle(Style.FILL);
        paint.setColor(textColor);

        canvas.drawText(text, centerOfSegment4[0], centerOfSegment4[1] + angleTextYOffsetFactor * drawingHeight, paint);
    }

    /**
     * Draw the angle.
     * 
     * @param canvas
     * @param angle
     */
    void drawAngleForSement5(Canvas canvas, double angle) {

        // Same geometry, used only in face mode for the loft value.
        float[] lineEndXY = calculateLineEndpoints(angle, angleArmLengthFactor);

        paint.setStyle(Style.FILL);
        paint.setStrokeWidth(angleArmStrokeWidth);
        paint.setColor(angleColor);

        canvas.drawLine(centerOfSegment5[0], centerOfSegment5[1] - angleStartpointYOffsetFactor * drawingHeight, centerOfSegment5[0] + lineEndXY[0],
            centerOfSegment5[1] - 0.3F * drawingHeight + lineEndXY[1], paint);
    }

    /**
     * Draw the text for the angle.
     * 
     * @param canvas
     */
    void drawAngleTextForSegment5(Canvas canvas, String text) {
        paint.setTextSize(angleTextTextSize);
        paint.setTextAlign(Align.CENTER);
        paint.setStyle(Style.FILL);
        paint.setColor(textColor);

        // Uses the angle label offset, unlike drawTextForSegment5, which places its text nearer
        // the centre.
        canvas.drawText(text, centerOfSegment5[0], centerOfSegment5[1] + angleTextYOffsetFactor * drawingHeight, paint);
    }

    /**
     * Draw the text for the row segment5
     * 
     * @param canvas
     */
    void drawTextForSegment5(Canvas canvas, String text) {
        paint.setTextSize(textTextSize);
        paint.setTextAlign(Align.CENTER);
        paint.setStyle(Style.FILL);
        paint.setColor(textColor);
        // Shares its baseline rule with segment 1, so the rhythm text lines up with the row
        // number.
        canvas.drawText(text, centerOfSegment5[0], centerOfSegment5[1] + textYOffsetFactor * drawingHeight, paint);
    }

    /**
     * Draw the direction arrows.
     * 
     * @param canvas
     */
    void drawDirectionLines(Canvas canvas) {        
        paint.setStyle(Style.FILL);
        // Offsets in this method are fixed pixels that are not scaled by density or drawingHeight.
        paint.setStrokeWidth(0.5f);
        paint.setColor(arrowColor);

        // Arrow pointing right, head near segment 4
        canvas.drawLine(centerOfSegment4[0] - 15, centerOfSegment4[1] - 20, centerOfSegment4[0] - 5, centerOfSegment4[1] - 15, paint);
        // Shaft of the right arrow: it runs 15 px above the centres, from segment 3 to 5 px short
        // of the segment 4 centre, where both barbs meet.
        canvas.drawLine(centerOfSegment3[0], centerOfSegment3[1] - 15, centerOfSegment4[0] - 5, centerOfSegment4[1] - 15, paint);
        // Lower barb; together with the unnumbered upper one it forms a tip pointing right.
        canvas.drawLine(centerOfSegment4[0] - 15, centerOfSegment4[1] - 10, centerOfSegment4[0] - 5, centerOfSegment4[1] - 15, paint);

        // Arrow pointing left, head near segment 2
        canvas.drawLine(centerOfSegment2[0] + 15, centerOfSegment2[1] - 10, centerOfSegment2[0] + 5, centerOfSegment2[1] - 5, paint);
        // Shaft of the left arrow, 5 px above the centres, from segment 4 back to 5 px right of
        // the segment 2 centre.
        canvas.drawLine(centerOfSegment4[0] - 5, centerOfSegment4[1] - 5, centerOfSegment2[0] + 5, centerOfSegment2[1] - 5, paint);
        // Lower barb of the left arrow, meeting the shaft at its tip near segment 2.
        canvas.drawLine(centerOfSegment2[0] + 15, centerOfSegment2[1], centerOfSegment2[0] + 5, centerOfSegment2[1] - 5, paint);                
    }

    /**
     * Init the drawing area.
     * 
     * @param canvas
     */
    private void initDrawingArea(Canvas canvas) {

        // The real size is read on each draw, so the layout follows resizing without a separate
        // hook.
        widthOfView = this.getWidth();
        heightOfView = this.getHeight();

        // The drawing area is the view width minus 2% and the expected height minus 10%,
        // centered inside the view
        drawingWidth = widthOfView - (0.02f * widthOfView);
        // The height is fixed at 81 whatever the view height is; only the width tracks the view.
        drawingHeight = expectedHeightOfDrawingView - (0.1f * expectedHeightOfDrawingView);

        // For a 480 px wide view, drawingWidth is 470.4 and each side gets 4.8 px. A view 100 px
        // high gives (100 - 81) / 2 = 9.5 px top padding, and a view shorter than 81 px makes it
        // negative.
        float leftOrRightPadding = ((widthOfView - drawingWidth) * 0.5f);
        float topOrBottomPadding = ((heightOfView - drawingHeight) * 0.5f);

        /*- CALCULATE THE DRAWABLE AREA */
        // Definitions for the 5 segments
        // 1. Row number
        // 2. OffsetAngle
        // 3. ImpactAngle
        // 4. BackswingAngle
        // 5. Loft (face) / Rhythm (rhythm)
        float oneFifth = drawingWidth / 5;
        // Worked: oneFifth = 94.08, segment1Width = 23.52, remainingSpace = 70.56, additionalWidth
        // = 17.64, and segment2To5Width = 111.72. In general 0.25f + 4(f + 0.1875f) = 5f, so the
        // five widths exactly fill drawingWidth.
        float widthRatio = 0.25f;
        segment1Width = oneFifth * widthRatio;

        float remainingSpace = oneFifth * (1.0f - widthRatio);
        float additionalWidth = 0.25f * remainingSpace;

        segment2To5Width = oneFifth + additionalWidth;
        segmentHeight = drawingHeight;

        // The x positions add whole segment widths to the padding; all five segments share the
        // same y. With the numbers above, segment 1 sits at x = 16.56 and segment 2 at 84.18.
        centerOfSegment1[0] = 0.5f * segment1Width + leftOrRightPadding;
        centerOfSegment1[1] = 0.5f * segmentHeight + topOrBottomPadding;

        centerOfSegment2[0] = 0.5f * segment2To5Width + leftOrRightPadding + segment1Width;
        centerOfSegment2[1] = 0.5f * segmentHeight + topOrBottomPadding;

        centerOfSegment3[0] = 0.5f * segment2To5Width + leftOrRightPadding + (segment1Width + segment2To5Width);
        centerOfSegment3[1] = 0.5f * segmentHeight + topOrBottomPadding;

        centerOfSegment4[0] = 0.5f * segment2To5Width + leftOrRightPadding + (segment1Width + 2.0f * segment2To5Width);
        centerOfSegment4[1] = 0.5f * segmentHeight + topOrBottomPadding;

        centerOfSegment5[0] = 0.5f * segment2To5Width + leftOrRightPadding + (segment1Width + 3.0f * segment2To5Width);
        centerOfSegment5[1] = 0.5f * segmentHeight + topOrBottomPadding;

        // Each later drawing method overrides the colour and style, so these settings matter only
        // for attributes not set again, such as anti-aliasing.
        paint.setColor(Color.TRANSPARENT);
        paint.setAntiAlias(true);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(1);

        // Bounding area of all segments (not drawn)
        Path path = new Path();
        path.addRect(centerOfSegment1[0] - (0.5f * segment1Width), centerOfSegment1[1] - (0.5f * segmentHeight), centerOfSegment5[0] + (0.5f * segment2To5Width), centerOfSegment1[1] + (0.5f * segmentHeight), Direction.CW);

        // Runs after getWidth() is known, because the size branch depends on the exact width.
        autoDetectTextSize();
    }

    /**
     * Show the calculated areas. User can edit boolean values to draw more or
     * less elements.
     * 
     * @param canvas
     * @param boundingBoxes
     * @param markers
     */
    private void showBoundingBoxesAndMarker(Canvas canvas, boolean boundingBoxes, boolean markers) {

        // Draw a rectangle for the 5 main segments
        paint.setColor(Color.BLACK);
        if (boundingBoxes) {
            canvas.drawRect(centerOfSegment1[0] - (0.5f * segment1Width), centerOfSegment1[1] - (0.5f * segmentHeight), centerOfSegment1[0] + (0.5f * segment1Width), centerOfSegment1[1] + (0.5f * segmentHeight), paint);
            canvas.drawRect(centerOfSegment2[0] - (0.5f * segment2To5Width), centerOfSegment2[1] - (0.5f * segmentHeight), centerOfSegment2[0] + (0.5f * segment2To5Width), centerOfSegment2[1] + (0.5f * segmentHeight), paint);
            canvas.drawRect(centerOfSegment3[0] - (0.5f * segment2To5Width), centerOfSegment3[1] - (0.5f * segmentHeight), centerOfSegment3[0] + (0.5f * segment2To5Width), centerOfSegment3[1] + (0.5f * segmentHeight), paint);
            canvas.drawRect(centerOfSegment4[0] - (0.5f * segment2To5Width), centerOfSegment4[1] - (0.5f * segmentHeight), centerOfSegment4[0] + (0.5f * segment2To5Width), centerOfSegment4[1] + (0.5f * segmentHeight), paint);
            canvas.drawRect(centerOfSegment5[0] - (0.5f * segment2To5Width), centerOfSegment5[1] - (0.5f * segmentHeight), centerOfSegment5[0] + (0.5f * segment2To5Width), centerOfSegment5[1] + (0.5f * segmentHeight), paint);
        }

        if (markers) {
            canvas.drawCircle(centerOfSegment1[0], centerOfSegment1[1], 5, paint);
            canvas.drawCircle(centerOfSegment2[0], centerOfSegment2[1], 5, paint);
            canvas.drawCircle(centerOfSegment3[0], centerOfSegment3[1], 5, paint);
            canvas.drawCircle(centerOfSegment4[0], centerOfSegment4[1], 5, paint);
            canvas.drawCircle(centerOfSegment5[0], centerOfSegment5[1], 5, paint);
        }
    }

    /**
     * Returns the end point of a line under the given parameters.
     * 
     * @param angle - the angle of the line position in degrees
     * @param length - the height of the angle arm (values <= 0.0f are treated as 1.0f)
     * @return X,Y coordinate of arm endpoint
     */
    float[] calculateLineEndpoints(double angle, float length) {

        // The coordinates are relative to the start point, rotated by 90 degrees plus the angle
        double radian = (90.0d + angle) * Math.PI / 180d;
        // Adding 90° makes angle 0 point straight down on the canvas, where y grows downward: cos
        // 90° = 0 and sin 90° = 1 give (0, length). An angle of 90 gives (-length, 0), pointing
        // left.
        float armHeight = length;
        // Zero or negative lengths become a 1 px arm.
        if (length <= 0.0f) {
            armHeight = 1.0f;
        }

        double cosAlpha = Math.cos(radian);
        double sinAlpha = Math.sin(radian);
        // Each component is cast to float before it is multiplied by the arm length.
        return new float[] { (float) cosAlpha * armHeight, (float) sinAlpha * armHeight };
    }

    private double roundTwoDigitsAfterDecimalPoint(double number) {
        // Delegates to MathUtils.round with two decimal places; setFaceData and setRhythmData both
        // use it.
        return MathUtils.round(number, 2);
    }

    /**
     * Change sizes and offset depending on the device and its settings.
     */
    private void autoDetectTextSize() {
        // Dimension resources are converted through ZenioTextHelper, so text sizes follow the
        // device resources before density scaling.
        float textSizeSmall = ZenioTextHelper.convertTextSizeRes(this.getContext(), R.dimen.text_size_small);
        float textSizeMedium = ZenioTextHelper.convertTextSizeRes(this.getContext(), R.dimen.text_size_medium);
        ZenioTextHelper.convertTextSizeRes(this.getContext(), R.dimen.text_size_large);

        // Scale the text sizes and offsets by the display density

        if (this.getWidth() == 320) {
            // Only an exact width of 320 px takes this branch; any other width except 480 falls
            // through to identical values below.
            angleTextTextSize = textSizeSmall * displayDensity;
            textTextSize = textSizeSmall * displayDensity;
            angleArmLengthFactor = 30.0f;
            angleTextYOffsetFactor = 0.2f * displayDensity;
        } else if (this.getWidth() == 480) {
            // At exactly 480 px the medium size, a 35 px arm and a 0.28 offset factor apply; at
            // density 2 the label baseline moves to 0.56 * 81 ≈ 45.4 px below the centre.
            angleTextTextSize = textSizeMedium * displayDensity;
            textTextSize = textSizeMedium * displayDensity;
            angleArmLengthFactor = 35.0f;
            angleTextYOffsetFactor = 0.28f * displayDensity;
        } else {
            // Default for all other widths: the same values as the 320 branch, with the offset
            // still scaled by density.
            angleTextTextSize = textSizeSmall * displayDensity;
            textTextSize = textSizeSmall * displayDensity;
            angleArmLengthFactor = 30.0f;
            angleTextYOffsetFactor = 0.2f * displayDensity;
        }
    }
}
