/*
 * Stand-in for the commercial chart library com.artfulbits.aiCharts (not served by any registry),
 * written from its callers here: ui.TrendgraphActivity and the ui.Tg*ScoreActivity tabs.
 */
package com.artfulbits.aiCharts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.artfulbits.aiCharts.Base.ChartArea;
import com.artfulbits.aiCharts.Base.ChartSeries;

import java.util.ArrayList;
import java.util.List;

/**
 * A view holding chart areas and series; each series is drawn in the area named by setArea.
 * Several areas share the view's height in equal bands, top to bottom.
 */
public class ChartView extends View {

	private final List<ChartArea> areas = new ArrayList<ChartArea>();
	private final List<ChartSeries> series = new ArrayList<ChartSeries>();

	public ChartView(Context context) {
		super(context);
	}

	public ChartArea addArea() {
		ChartArea area = new ChartArea("Area" + areas.size());
		areas.add(area);
		invalidate();
		return area;
	}

	public List<ChartSeries> getSeries() {
		return series;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int band = getHeight() / Math.max(1, areas.size());
		for (int i = 0; i < areas.size(); i++)
			areas.get(i).draw(canvas, new Rect(0, i * band, getWidth(), (i + 1) * band), series);
	}
}
