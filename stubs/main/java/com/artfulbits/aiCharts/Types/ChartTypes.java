/*
 * Stand-in for the commercial chart library com.artfulbits.aiCharts (not served by any registry),
 * written from its callers here: ui.TrendgraphActivity and the ui.Tg*ScoreActivity tabs.
 */
package com.artfulbits.aiCharts.Types;

/**
 * How a series is drawn; Line joins its points in order.
 */
public enum ChartTypes {
	Line
}
