/*
 * Stand-in for the commercial chart library com.artfulbits.aiCharts (not served by any registry),
 * written from its callers here: ui.TrendgraphActivity and the ui.Tg*ScoreActivity tabs.
 */
package com.artfulbits.aiCharts.Enums;

/**
 * Where a series label sits against its line; Far puts it above the line.
 */
public enum Alignment {
	Far
}
