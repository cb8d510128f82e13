/*
 * Renders a five-column statistics header: a narrow label column showing the ø and Δ row markers,
 * then four wider columns, each with a title, an average and a ± deviation. Callers store values
 * with setFaceData (angles with a degree sign) or setRhythmData (timings in ms), which also switch
 * the mode, then call drawFaceOrRhythmView to record the display density and request a redraw.
 * Each onDraw recomputes column centres and text sizes from the current view width through
 * initDrawingArea and autoDetectTextSize, then draws the text for the active mode with one shared
 * Paint.
 */
package com.lorvaro.android.zenio.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.lorvaro.android.zenio.R;
import com.lorvaro.android.zenio.util.MathUtils;
import com.lorvaro.android.zenio.util.ZenioTextHelper;

public class FaceAndRhythmHeaderElementView extends View {
    
    private static final String TAG = "FaceAndRhythmHeaderElementView";
    
    /**
     * Integer constants used as the mode flag in currentType; onDraw picks the column titles and
     * number formatting by comparing against them.
     */
    private interface TYPE {
        int FACE    = 0;
        int RHYTHM  = 1;
    }
    
    private boolean doublePrecision = false;
    private float displayDensity = 1.0f;
    
    /**
     * Face statistics, stored already rounded by setFaceData so that onDraw can concatenate them
     * into labels as they are.
     */
    private double avrOCFS = 0.0;
    private double avrOCIP = 0.0;
    private double avrOCBS = 0.0;
    private double avrLoft = 0.0;
    private double stdOCFS = 0.0;
    private double stdOCIP = 0.0;
    private double stdOCBS = 0.0;
    private double stdLoft = 0.0;
    
    /**
     * Rhythm statistics; setRhythmData rounds the three timings with precision 0 and the rhythm
     * value with precision 2.
     */
    private double avrTimingFS = 0.0;
    private double avrTimingIP = 0.0;
    private double avrTimingBS = 0.0;
    private double avrTimingRhythm = 0.0;
    private double stdTimingFS = 0.0;
    private double stdTimingIP = 0.0;
    private double stdTimingBS = 0.0;
    private double stdTimingRhythm = 0.0;
    
    private int currentType = TYPE.FACE;
    
    private int widthOfView;
    private int heightOfView;
    
    private float drawingWidth;
    private float drawingHeight;
    /**
     * The drawing height comes from this constant rather than the view height, so the text block
     * keeps the same vertical spread however tall the view is and is centred vertically within it.
     */
    float expectedHeightOfDrawingView = 90.0f;
    private float segment1Width;
    private float segment2To5Width;
    private float segmentHeight;
    
    //position of text on the segments: Y-Coords are interpolated by using the height of the whole drawing area
    private float textYOffsetFactorHeader = -0.20f;
    /**
     * These starting values only last until the first draw, because autoDetectTextSize overwrites
     * all three factors on every onDraw.
     */
    private float textYOffsetFactorAvr = 0.1f;
    private float textYOffsetFactorStd = 0.35f;
    
    private float textSize = 22;
    private float textSizeHeader = 22;
    private int textColor = Color.BLACK;
    
    /**
     * Each array holds the {x, y} centre of one column; the elements stay null until
     * initDrawingArea fills them, so any drawText call made before that would fail when unboxing.
     */
    private Float[] centerOfSegment1 = new Float[2];
    private Float[] centerOfSegment2 = new Float[2];
    private Float[] centerOfSegment3 = new Float[2];
    private Float[] centerOfSegment4 = new Float[2];
    private Float[] centerOfSegment5 = new Float[2];
    
    private String unit = "";
    
    /**
     * Shared by every draw helper; each helper resets align, style, colour and size itself,
     * because initDrawingArea leaves the paint transparent and in stroke style.
     */
    Paint paint = new Paint();
    
    
    public FaceAndRhythmHeaderElementView(Context context, AttributeSet attrs) { 
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Must run before the text helpers: it fills the centre arrays and text sizes they read,
        // and recomputes them from getWidth()/getHeight() so that a resized view is laid out
        // afresh.
        initDrawingArea(canvas);
        
        if(currentType == TYPE.FACE) {
            drawTextForSegment1(canvas, "", "\u00f8", "\u0394");
            drawTextForSegment2(canvas, "OC@EoF", avrOCFS + unit, "\u00b1" + stdOCFS + unit);
            drawTextForSegment3(canvas, "OC@Imp", avrOCIP + unit, "\u00b1" + stdOCIP + unit);
            drawTextForSegment4(canvas, "OC@EoB", avrOCBS + unit, "\u00b1" + stdOCBS + unit);
            drawTextForSegment5(canvas, "Loft@Imp", avrLoft + unit, "\u00b1" + stdLoft + unit);
            unit = "\u00B0";
        }
        else if(currentType == TYPE.RHYTHM) {
            // With doublePrecision the timings are concatenated as doubles, so 123.0 shows as
            // "123.0ms"; the other branch casts to int first, giving "123ms". In both branches the
            // Rhythm column is shown without a unit.
            if(doublePrecision) {
                drawTextForSegment1(canvas, "", "\u00f8", "\u0394");
                drawTextForSegment2(canvas, "Forward", avrTimingFS + unit, "\u00b1" + stdTimingFS + unit);
                drawTextForSegment3(canvas, "Impact", avrTimingIP + unit, "\u00b1" + stdTimingIP + unit);
                drawTextForSegment4(canvas, "Backward", avrTimingBS + unit, "\u00b1" + stdTimingBS + unit);
                drawTextForSegment5(canvas, "Rhythm", avrTimingRhythm + "", "\u00b1" + stdTimingRhythm + "");
            }
            else {
                drawTextForSegment1(canvas, "", "\u00f8", "\u0394");
                drawTextForSegment2(canvas, "Forward", ((int)avrTimingFS) + unit, "\u00b1" + ((int)stdTimingFS) + unit);
                drawTextForSegment3(canvas, "Impact", ((int)avrTimingIP) + unit, "\u00b1" + ((int)stdTimingIP) + unit);
                drawTextForSegment4(canvas, "Backward", ((int)avrTimingBS) + unit, "\u00b1" + ((int)stdTimingBS) + unit);
                drawTextForSegment5(canvas, "Rhythm", avrTimingRhythm + "", "\u00b1" + stdTimingRhythm + "");
            }
            unit = "ms";
        }
    }
    
    /**
     * Stores the values only; nothing is redrawn until drawFaceOrRhythmView (or another
     * invalidate) runs. Each value is passed through roundTwoDigitsAfterDecimalPoint before
     * storage.
     */
    public void setFaceData(
            double avrOCFS, double avrOCIP, double avrOCBS, double avrLoft,
            double stdOCFS, double stdOCIP, double stdOCBS, double stdLoft)
    {
        this.avrOCFS = roundTwoDigitsAfterDecimalPoint(avrOCFS);
        this.avrOCIP = roundTwoDigitsAfterDecimalPoint(avrOCIP);
        this.avrOCBS = roundTwoDigitsAfterDecimalPoint(avrOCBS);
        this.avrLoft = roundTwoDigitsAfterDecimalPoint(avrLoft);
        this.stdOCFS = roundTwoDigitsAfterDecimalPoint(stdOCFS);
        this.stdOCIP = roundTwoDigitsAfterDecimalPoint(stdOCIP);
        this.stdOCBS = roundTwoDigitsAfterDecimalPoint(stdOCBS);
        this.stdLoft = roundTwoDigitsAfterDecimalPoint(stdLoft);
        unit = "\u00B0";
        currentType = TYPE.FACE;
    }
    
    /**
     * Timings are rounded with precision 0 and the rhythm values with precision 2 via
     * MathUtils.round; like setFaceData, this only switches the mode and does not request a
     * redraw.
     */
    public void setRhythmData(
            double avrTimingFS, double avrTimingIP, double avrTimingBS, double avrTimingRhythm,
            double stdTimingFS, double stdTimingIP, double stdTimingBS, double stdTimingRhythm)
    {
        this.avrTimingFS = MathUtils.round(avrTimingFS, 0);
        this.avrTimingIP = MathUtils.round(avrTimingIP, 0);
        this.avrTimingBS = MathUtils.round(avrTimingBS, 0);
        this.avrTimingRhythm = roundTwoDigitsAfterDecimalPoint(avrTimingRhythm);
        this.stdTimingFS = MathUtils.round(stdTimingFS, 0);
        this.stdTimingIP = MathUtils.round(stdTimingIP, 0);
        this.stdTimingBS = MathUtils.round(stdTimingBS, 0);
        this.stdTimingRhythm = roundTwoDigitsAfterDecimalPoint(stdTimingRhythm);
        unit = "ms";
        currentType = TYPE.RHYTHM;
    }
    
    
    /**
     * Convenience overload that draws at density 1.0, which leaves the text sizes and vertical
     * offsets in autoDetectTextSize unscaled.
     */
    public void drawFaceOrRhythmView(){
        drawFaceOrRhythmView(1.0f);
    }
    /**
     * The density is only stored here; autoDetectTextSize applies it during the next onDraw, which
     * invalidate() schedules.
     */
    public void drawFaceOrRhythmView(float screenDensity){
        this.displayDensity = screenDensity;
        // force redraw
        invalidate();
    }
    
    /**
     * Draws three lines centred on the column's x: the header above the centre (its factor is
     * negative), the average a little below, and the deviation further below, each offset as
     * factor × drawingHeight. With density 1 and drawingHeight 81 the offsets are about −10.5,
     * +5.4 and +18.6 px.
     */
    void drawTextForSegment1(Canvas canvas, String textHeader, String avrText, String stdText){
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(textSizeHeader);
        canvas.drawText(textHeader, centerOfSegment1[0], centerOfSegment1[1] + (textYOffsetFactorHeader * drawingHeight), paint);
        paint.setTextSize(textSize);
        canvas.drawText(avrText, centerOfSegment1[0], centerOfSegment1[1] + (textYOffsetFactorAvr * drawingHeight), paint);
        canvas.drawText(stdText, centerOfSegment1[0], centerOfSegment1[1] + (textYOffsetFactorStd * drawingHeight), paint);
    }
    
    /**
     * Same three-line layout as segment 1, but centred on column 2.
     */
    void drawTextForSegment2(Canvas canvas, String textHeader, String avrText, String stdText){
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(textSizeHeader);
        canvas.drawText(textHeader, centerOfSegment2[0], centerOfSegment2[1] + (textYOffsetFactorHeader * drawingHeight), paint);
        paint.setTextSize(textSize);
        canvas.drawText(avrText, centerOfSegment2[0], centerOfSegment2[1] + (textYOffsetFactorAvr * drawingHeight), paint);
        canvas.drawText(stdText, centerOfSegment2[0], centerOfSegment2[1] + (textYOffsetFactorStd * drawingHeight), paint);
    }
    
    /**
     * Same three-line layout as segment 1, but centred on column 3.
     */
    void drawTextForSegment3(Canvas canvas, String textHeader, String avrText, String stdText){
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(textSizeHeader);
        canvas.drawText(textHeader, centerOfSegment3[0], centerOfSegment3[1] + (textYOffsetFactorHeader * drawingHeight), paint);
        paint.setTextSize(textSize);
        canvas.drawText(avrText, centerOfSegment3[0], centerOfSegment3[1] + (textYOffsetFactorAvr * drawingHeight), paint);
        canvas.drawText(stdText, centerOfSegment3[0], centerOfSegment3[1] + (textYOffsetFactorStd * drawingHeight), paint);
    }
    
    /**
     * Same three-line layout as segment 1, but centred on column 4.
     */
    void drawTextForSegment4(Canvas canvas, String textHeader, String avrText, String stdText){
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(textSizeHeader);
        canvas.drawText(textHeader, centerOfSegment4[0], centerOfSegment4[1] + (textYOffsetFactorHeader * drawingHeight), paint);
        paint.setTextSize(textSize);
        canvas.drawText(avrText, centerOfSegment4[0], centerOfSegment4[1] + (textYOffsetFactorAvr * drawingHeight), paint);
        canvas.drawText(stdText, centerOfSegment4[0], centerOfSegment4[1] + (textYOffsetFactorStd * drawingHeight), paint);
    }
    
    /**
     * Same three-line layout as segment 1, but centred on column 5.
     */
    void drawTextForSegment5(Canvas canvas, String textHeader, String avrText, String stdText){
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(textSizeHeader);
        canvas.drawText(textHeader, centerOfSegment5[0], centerOfSegment5[1] + (textYOffsetFactorHeader * drawingHeight), paint);
        paint.setTextSize(textSize);
        canvas.drawText(avrText, centerOfSegment5[0], centerOfSegment5[1] + (textYOffsetFactorAvr * drawingHeight), paint);
        canvas.drawText(stdText, centerOfSegment5[0], centerOfSegment5[1] + (textYOffsetFactorStd * drawingHeight), paint);
    }
    
    /**
     * Lays out the columns. A view 480 wide and 100 high gives drawingWidth 470.4 and
     * drawingHeight 81, with margins of 4.8 (x) and 9.5 (y). The base width is 94.08, so column 1
     * is 23.52 wide and columns 2–5 are 111.72 each; these add up to 470.4.
     */
    private void initDrawingArea(Canvas canvas){
        widthOfView = getWidth();
        heightOfView = getHeight();
        float paddingFactor = 0.02f;
        float paddingOfViewX = paddingFactor * widthOfView;
        float paddingOfViewY = 0.1f * expectedHeightOfDrawingView;
        drawingWidth = widthOfView - paddingOfViewX;
        drawingHeight = expectedHeightOfDrawingView - paddingOfViewY;
        float paddingLeftOrRightForCenterPositioning = (widthOfView - drawingWidth) * 0.5f;
        float paddingTopOrBottomForCenterPositioning = (heightOfView - drawingHeight) * 0.5f;
        // Because 0.25 + 4 × (1 + 0.75 × 0.25) = 5, the five columns together always fill
        // drawingWidth exactly, whatever the view width.
        float maximumGraphWidth = drawingWidth / 5.0f;
        float scaleFactorFor1st = 0.25f;
        float scaleFactorFor2_5 = 1.0f - scaleFactorFor1st;
        segment1Width = maximumGraphWidth * scaleFactorFor1st;
        segment2To5Width = maximumGraphWidth + (maximumGraphWidth * scaleFactorFor2_5 * 0.25f);
        segmentHeight = drawingHeight;
        
        // Each centre x is the left margin plus the widths of the earlier columns plus half of the
        // column's own width; every y is the same vertical centre. In the 480×100 example, column
        // 1 is centred at (16.56, 50) and column 2 at (84.18, 50).
        this.centerOfSegment1[0] = paddingLeftOrRightForCenterPositioning + (segment1Width * 0.5f);
        this.centerOfSegment1[1] = paddingTopOrBottomForCenterPositioning + (segmentHeight * 0.5f);
        
        this.centerOfSegment2[0] = paddingLeftOrRightForCenterPositioning + (segment1Width + segment2To5Width * 0.5f);
        this.centerOfSegment2[1] = paddingTopOrBottomForCenterPositioning + (segmentHeight * 0.5f);
        
        this.centerOfSegment3[0] = paddingLeftOrRightForCenterPositioning + (segment1Width + segment2To5Width + segment2To5Width * 0.5f);
        this.centerOfSegment3[1] = paddingTopOrBottomForCenterPositioning + (segmentHeight * 0.5f);
        
        this.centerOfSegment4[0] = paddingLeftOrRightForCenterPositioning + (segment1Width + (2.0f * segment2To5Width) + segment2To5Width * 0.5f);
        this.centerOfSegment4[1] = paddingTopOrBottomForCenterPositioning + (segmentHeight * 0.5f);
        
        this.centerOfSegment5[0] = paddingLeftOrRightForCenterPositioning + (segment1Width + (3.0f * segment2To5Width) + segment2To5Width * 0.5f);
        this.centerOfSegment5[1] = paddingTopOrBottomForCenterPositioning + (segmentHeight * 0.5f);
        
        paint.setColor(Color.TRANSPARENT);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        
        
        Path clipPath = new Path();
        clipPath.addRect(  centerOfSegment1[0] - (segment1Width * 0.5f),
                                centerOfSegment1[1] - (segmentHeight * 0.5f),
                                centerOfSegment5[0] + (segment2To5Width * 0.5f),
                                centerOfSegment1[1] + (segmentHeight * 0.5f),
                                Path.Direction.CW);
        
        autoDetectTextSize();
    }
    
    private void showBoundingBoxesAndMarker(Canvas canvas, boolean showSegmentBoundingBoxes, boolean showCornerMarker){
        paint.setColor(Color.BLACK);
        if(showSegmentBoundingBoxes){
            canvas.drawRect(
                    centerOfSegment1[0] - (segment1Width * 0.5f), centerOfSegment1[1] - (segmentHeight * 0.5f),
                    centerOfSegment1[0] + (segment1Width * 0.5f), centerOfSegment1[1] + (segmentHeight * 0.5f), paint);
            canvas.drawRect(
                    centerOfSegment2[0] - (segment2To5Width * 0.5f), centerOfSegment2[1] - (segmentHeight * 0.5f),
                    centerOfSegment2[0] + (segment2To5Width * 0.5f), centerOfSegment2[1] + (segmentHeight * 0.5f), paint);
            canvas.drawRect(
                    centerOfSegment3[0] - (segment2To5Width * 0.5f), centerOfSegment3[1] - (segmentHeight * 0.5f),
                    centerOfSegment3[0] + (segment2To5Width * 0.5f), centerOfSegment3[1] + (segmentHeight * 0.5f), paint);
            canvas.drawRect(
                    centerOfSegment4[0] - (segment2To5Width * 0.5f), centerOfSegment4[1] - (segmentHeight * 0.5f),
                    centerOfSegment4[0] + (segment2To5Width * 0.5f), centerOfSegment4[1] + (segmentHeight * 0.5f), paint);
            canvas.drawRect(
                    centerOfSegment5[0] - (segment2To5Width * 0.5f), centerOfSegment5[1] - (segmentHeight * 0.5f),
                    centerOfSegment5[0] + (segment2To5Width * 0.5f), centerOfSegment5[1] + (segmentHeight * 0.5f), paint);
        }
        
        if(showCornerMarker){
            canvas.drawCircle(centerOfSegment1[0], centerOfSegment1[1], 5.0f, paint);
            canvas.drawCircle(centerOfSegment2[0], centerOfSegment2[1], 5.0f, paint);
            canvas.drawCircle(centerOfSegment3[0], centerOfSegment3[1], 5.0f, paint);
            canvas.drawCircle(centerOfSegment4[0], centerOfSegment4[1], 5.0f, paint);
            canvas.drawCircle(centerOfSegment5[0], centerOfSegment5[1], 5.0f, paint);
        }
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
        
        // A zero or negative scale is replaced by 1, so the result always has length |scale| and
        // is never collapsed or mirrored.
        if (scale <= 0)
            scale = 1;
        
        double cos = Math.cos(phi_rad);
        double sin = Math.sin(phi_rad);
        float[] res = new float[2];
        res[0] = (float) cos * scale;
        res[1] = (float) sin * scale;
        
        return res;
    }
    
    /**
     * Delegates to MathUtils.round with a precision argument of 2; used for every face value and
     * for the rhythm average and deviation.
     */
    private double roundTwoDigitsAfterDecimalPoint(double value) {
        return MathUtils.round(value, 2);
    }
    
    
    /**
     * Picks text sizes from dimension resources: exactly 320 px wide uses small, exactly 480 uses
     * medium, and any other width falls back to small. Sizes and vertical offset factors are both
     * multiplied by displayDensity; for example, density 2 doubles the header offset factor to
     * −0.26.
     */
    private void autoDetectTextSize()
    {
        float textSizeSmall = ZenioTextHelper.convertTextSizeRes(getContext(), R.dimen.text_size_small);
        float textSizeMedium = ZenioTextHelper.convertTextSizeRes(getContext(), R.dimen.text_size_medium);
        ZenioTextHelper.convertTextSizeRes(getContext(), R.dimen.text_size_large);
        
        if(getWidth() == 320){
            textSizeHeader = textSizeSmall * displayDensity;
            textSize = textSizeSmall * displayDensity;
        }
        else if(getWidth() == 480){
            textSizeHeader = textSizeMedium * displayDensity;
            textSize = textSizeMedium * displayDensity;
        }
        else{
            textSizeHeader = textSizeSmall * displayDensity;
            textSize = textSizeSmall * displayDensity;
        }
        // The offset factors scale with density while drawingHeight stays fixed at 81, so at
        // higher densities the three text lines spread further apart, matching the larger text.
        textYOffsetFactorHeader = -0.13f * displayDensity;
        textYOffsetFactorAvr = 0.067f * displayDensity;
        textYOffsetFactorStd = 0.23f * displayDensity;
    }
    
    
}
