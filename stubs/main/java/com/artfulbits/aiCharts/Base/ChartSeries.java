/*
 * Stand-in for the commercial chart library com.artfulbits.aiCharts (not served by any registry),
 * written from its callers here: ui.TrendgraphActivity and the ui.Tg*ScoreActivity tabs.
 */
package com.artfulbits.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.artfulbits.aiCharts.Enums.Alignment;
import com.artfulbits.aiCharts.Types.ChartTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * A named series of (x, y) points, drawn as a line in its back colour, with the marker drawable
 * at each point and, when shown, its label at the end of the line.
 */
public class ChartSeries {

	private String name;
	private final ChartTypes type;
	private final Points points = new Points();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean showLabel;
	private String area;
	private String label;
	private int backColor = 0xFF000000;
	private Alignment vLabelAlignment;
	private Drawable markerDrawable;
	private Point markerSize;

	public static class Points {
		private final List<double[]> xy = new ArrayList<double[]>();

		public void addXY(double x, double y) {
			xy.add(new double[] { x, y });
		}
	}

	public ChartSeries(String name, ChartTypes type) {
		this.name = name;
		this.type = type;
		textPaint.setTextAlign(Paint.Align.RIGHT);
	}

	public void setName(String name) {
		this.name = name;
	}

	public Points getPoints() {
		return points;
	}

	public void setShowLabel(boolean showLabel) {
		this.showLabel = showLabel;
	}

	public void setArea(String area) {
		this.area = area;
	}

	String getArea() {
		return area;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setBackColor(int color) {
		this.backColor = color;
	}

	public Paint getTextPaint() {
		return textPaint;
	}

	public void setVLabelAlignment(Alignment alignment) {
		this.vLabelAlignment = alignment;
	}

	public void setMarkerDrawable(Drawable drawable) {
		this.markerDrawable = drawable;
	}

	public void setMarkerSize(Point size) {
		this.markerSize = size;
	}

	/**
	 * A marker without a set size takes the drawable's own size. The label ends at the last
	 * point, above the line for Alignment.Far, else centred on it.
	 */
	void draw(Canvas canvas, RectF plot, ChartAxis.Scale xScale, ChartAxis.Scale yScale) {
		if (points.xy.isEmpty())
			return;
		Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2);
		linePaint.setColor(backColor);
		Path line = new Path();
		float[][] pixels = new float[points.xy.size()][];
		for (int i = 0; i < pixels.length; i++) {
			double[] p = points.xy.get(i);
			pixels[i] = new float[] { xScale.toPixel(p[0], plot.left, plot.right), yScale.toPixel(p[1], plot.bottom, plot.top) };
			if (i == 0)
				line.moveTo(pixels[i][0], pixels[i][1]);
			else
				line.lineTo(pixels[i][0], pixels[i][1]);
		}
		canvas.drawPath(line, linePaint);
		if (markerDrawable != null) {
			int w = markerSize != null ? markerSize.x : markerDrawable.getIntrinsicWidth();
			int h = markerSize != null ? markerSize.y : markerDrawable.getIntrinsicHeight();
			for (float[] p : pixels) {
				markerDrawable.setBounds((int) p[0] - w / 2, (int) p[1] - h / 2, (int) p[0] - w / 2 + w, (int) p[1] - h / 2 + h);
				markerDrawable.draw(canvas);
			}
		}
		if (showLabel && label != null) {
			float[] end = pixels[pixels.length - 1];
			float y = vLabelAlignment == Alignment.Far ? end[1] - 4 : end[1] + textPaint.getTextSize() / 3;
			canvas.drawText(label, end[0], y, textPaint);
		}
	}
}
