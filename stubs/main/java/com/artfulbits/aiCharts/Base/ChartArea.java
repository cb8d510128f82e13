/*
 * Stand-in for the commercial chart library com.artfulbits.aiCharts (not served by any registry),
 * written from its callers here: ui.TrendgraphActivity and the ui.Tg*ScoreActivity tabs.
 */
package com.artfulbits.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A plot area with two axes: index 0 is X (horizontal), index 1 is Y (vertical).
 */
public class ChartArea {

	private static final float GAP = 4;

	private final String name;
	private final List<ChartAxis> axes = new ArrayList<ChartAxis>();

	public ChartArea(String name) {
		this.name = name;
		axes.add(new ChartAxis(true));
		axes.add(new ChartAxis(false));
	}

	public String getName() {
		return name;
	}

	public List<ChartAxis> getAxes() {
		return axes;
	}

	/**
	 * Leaves room left of the plot for the Y numbers and title and below it for the X numbers and
	 * title, draws both axes and then every series that belongs to this area.
	 */
	public void draw(Canvas canvas, Rect bounds, List<ChartSeries> series) {
		ChartAxis x = axes.get(0);
		ChartAxis y = axes.get(1);
		RectF plot = new RectF(bounds.left + y.getOutsideSize() + GAP, bounds.top + y.getLabelPaint().getTextSize(),
				bounds.right - x.getLabelPaint().getTextSize(), bounds.bottom - x.getOutsideSize() - GAP);
		x.draw(canvas, plot);
		y.draw(canvas, plot);
		canvas.save();
		canvas.clipRect(bounds);
		for (ChartSeries s : series)
			if (name.equals(s.getArea()))
				s.draw(canvas, plot, x.getScale(), y.getScale());
		canvas.restore();
	}
}
