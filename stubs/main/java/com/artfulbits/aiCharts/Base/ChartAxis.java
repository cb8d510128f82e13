/*
 * Stand-in for the commercial chart library com.artfulbits.aiCharts (not served by any registry),
 * written from its callers here: ui.TrendgraphActivity and the ui.Tg*ScoreActivity tabs.
 */
package com.artfulbits.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * One axis of an area: its line with a tick and a number at each scale step, and its title.
 * The X axis runs along the bottom of the plot, the Y axis up its left side.
 */
public class ChartAxis {

	private static final float TICK = 4;

	private final boolean horizontal;
	private final Scale scale = new Scale();
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String title;

	/**
	 * The range of an axis and the step of its ticks. With no interval set, the step is 1, 2, 5 or
	 * 10 times a power of ten, the one whose count of intervals comes nearest to the desired count
	 * (the larger step on a tie).
	 */
	public static class Scale {
		private double minimum = 0;
		private double maximum = 1;
		private double interval = 0;
		private int desiredIntervalCount = 5;

		public void setMinimum(double minimum) {
			this.minimum = minimum;
		}

		public void setMaximum(double maximum) {
			this.maximum = maximum;
		}

		public void setInterval(double interval) {
			this.interval = interval;
		}

		public void setDesiredIntervalCount(int count) {
			this.desiredIntervalCount = count;
		}

		double step() {
			if (interval > 0)
				return interval;
			double range = maximum - minimum;
			double step = Math.pow(10, Math.floor(Math.log10(range / desiredIntervalCount)));
			for (double next : new double[] { 2 * step, 5 * step, 10 * step })
				if (Math.abs(range / next - desiredIntervalCount) <= Math.abs(range / step - desiredIntervalCount))
					step = next;
			return step;
		}

		/**
		 * Maps a value of this scale onto the pixel range from 'from' (at the minimum) to 'to'.
		 */
		float toPixel(double value, float from, float to) {
			return (float) (from + (value - minimum) / (maximum - minimum) * (to - from));
		}
	}

	ChartAxis(boolean horizontal) {
		this.horizontal = horizontal;
		titlePaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setTextAlign(horizontal ? Paint.Align.CENTER : Paint.Align.RIGHT);
	}

	public Scale getScale() {
		return scale;
	}

	public Paint getLinePaint() {
		return linePaint;
	}

	public Paint getLabelPaint() {
		return labelPaint;
	}

	public Paint getTitlePaint() {
		return titlePaint;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Room the numbers and the title take outside the plot: below it for X, left of it for Y.
	 */
	float getOutsideSize() {
		float labels = horizontal ? labelPaint.getTextSize()
				: Math.max(labelPaint.measureText(label(scale.minimum)), labelPaint.measureText(label(scale.maximum)));
		return TICK + labels + (title == null ? 0 : 2 * TICK + titlePaint.getTextSize());
	}

	void draw(Canvas canvas, RectF plot) {
		if (horizontal)
			canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, linePaint);
		else
			canvas.drawLine(plot.left, plot.bottom, plot.left, plot.top, linePaint);
		double step = scale.step();
		for (long i = (long) Math.ceil(scale.minimum / step - 1e-9); i * step <= scale.maximum + 1e-9; i++) {
			double value = i * step;
			if (horizontal) {
				float x = scale.toPixel(value, plot.left, plot.right);
				canvas.drawLine(x, plot.bottom, x, plot.bottom + TICK, linePaint);
				canvas.drawText(label(value), x, plot.bottom + TICK + labelPaint.getTextSize(), labelPaint);
			} else {
				float y = scale.toPixel(value, plot.bottom, plot.top);
				canvas.drawLine(plot.left - TICK, y, plot.left, y, linePaint);
				canvas.drawText(label(value), plot.left - TICK - 1, y + labelPaint.getTextSize() / 3, labelPaint);
			}
		}
		if (title == null)
			return;
		if (horizontal) {
			canvas.drawText(title, plot.centerX(), plot.bottom + getOutsideSize(), titlePaint);
		} else {
			float x = plot.left - getOutsideSize() + titlePaint.getTextSize();
			canvas.save();
			canvas.rotate(-90, x, plot.centerY());
			canvas.drawText(title, x, plot.centerY(), titlePaint);
			canvas.restore();
		}
	}

	/**
	 * A whole number without decimals, any other value to at most three decimals.
	 */
	private static String label(double value) {
		double rounded = Math.round(value * 1000) / 1000.0;
		return rounded == Math.rint(rounded) ? Long.toString((long) rounded) : Double.toString(rounded);
	}
}
