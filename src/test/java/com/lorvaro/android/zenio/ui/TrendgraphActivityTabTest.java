/*
 * Charts stored sessions in the trend graph's four tabs and checks what each tab draws. The test
 * stores three straight-training sessions for Ann with ever wider pad spread, plus a find-my-best
 * session for her and one training session for Bob. It then opens the tab activity with both ids.
 * For each tab, it takes the content intent held by Robolectric's TabHost and builds that activity
 * by hand. It then checks the legend and series count, draws the chart onto a recording Canvas,
 * and checks the texts, line colours, marker positions and axis title size.
 */
package com.lorvaro.android.zenio.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorvaro.android.zenio.R;
import com.lorvaro.android.zenio.provider.AndroidHit;
import com.lorvaro.android.zenio.provider.AndroidSession;
import com.lorvaro.android.zenio.provider.AndroidSessionFactory;
import com.lorvaro.android.zenio.provider.ZenioDbAdapter;
import com.lorvaro.android.zenio.service.ZenioSensor;
import com.lorvaro.android.zenio.util.ZenioTextHelper;
import com.lorvaro.math.ZenioSession.Distance;
import com.lorvaro.math.ZenioSession.Training;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The trend graph of stored sessions, its four tabs drawn with the chart stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrendgraphActivityTabTest {
	/**
	 * Order matches tab index: the loop compares TABS[i] against the intent of tab i.
	 */
	private static final Class<?>[] TABS = { TgWeightedScoreActivity.class, TgImpactScoreActivity.class,
			TgOpenCloseScoreActivity.class, TgRhythmScoreActivity.class };

	/** Records what the chart draws: its texts, the colours of its lines, the centres of its markers (native graphics: a BitmapDrawable draws through drawBitmap). */
	static class Recorder extends Canvas {
		/**
		 * Each list is appended in draw order, so assertions on order follow the chart's drawing
		 * sequence.
		 */
		final List<String> texts = new ArrayList<>();
		final List<Integer> lines = new ArrayList<>();
		final List<Integer> markerY = new ArrayList<>();

		Recorder(Bitmap b) {
			super(b);
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
			super.drawText(text, x, y, paint);
		}

		@Override
		public void drawPath(Path path, Paint paint) {
			// Records one colour per drawn path; the test expects black, then grey, then blue.
			lines.add(paint.getColor());
			super.drawPath(path, paint);
		}

		@Override
		public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
			// Screen y of the marker's centre; a smaller value sits higher on the chart.
			markerY.add(dst.centerY());
			super.drawBitmap(bitmap, src, dst, paint);
		}
	}

	/** Stores the session with a putt at each pad position (mm across the pad) */
	private static void store(Context c, AndroidSession s, double... padYs) {
		// Each pad value becomes one hit; all other putt-line arguments stay the same, so only the
		// spread differs.
		for (double y : padYs)
			s.addHit(new AndroidHit(ZenioSensor.puttLine(380, 200, 0, y, 0)));
		ZenioDbAdapter.getInstance(c).insertSession(s);
	}

	@Test
	public void fourTabsChartTheFirstPlayersScoresWithTourAndBestLinesAndLegend() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		long ann = ZenioDbAdapter.getInstance(c).insertPlayer("Ann", "Lee", "");
		long bob = ZenioDbAdapter.getInstance(c).insertPlayer("Bob", "Ray", "");
		AndroidSessionFactory f = AndroidSessionFactory.getAndroidSessionFactory(c);
		// pads ever wider spread: ever lower impact and weighted scores
		store(c, f.createNewTrainingSession(Training.STRAIGHT, Distance.BIRDIEZONE, ann, ""), 0, 0, 0);
		store(c, f.createNewTrainingSession(Training.STRAIGHT, Distance.BIRDIEZONE, ann, ""), 1.7, -1.4, 0);
		store(c, f.createNewTrainingSession(Training.STRAIGHT, Distance.BIRDIEZONE, ann, ""), 5.7, -4.4, 0);
		// The legend still counts three sessions for Ann, so this one is not among them; the
		// chart's texts include the My Best label.
		store(c, f.createNewFindMyBestSession(ann, ""), 0, 0.7, -0.4);
		// Bob's session is stored, yet the legend shows only Ann, so the chart covers the first id
		// only.
		store(c, f.createNewTrainingSession(Training.STRAIGHT, Distance.BIRDIEZONE, bob, ""), 0, 0, 0);

		Intent start = new Intent(c, TrendgraphActivityTab.class).putExtra("playerIds", new long[] { ann, bob });
		TabHost host = Robolectric.buildActivity(TrendgraphActivityTab.class, start).setup().get().getTabHost();
		for (int i = 0; i < TABS.length; i++) {
			host.setCurrentTab(i);
			// Robolectric's TabHost keeps a tab's intent; start it as the tab would
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(((ShadowTabHost) Shadow.extract(host)).getCurrentTabSpec());
			Intent content = spec.getContentAsIntent();
			assertEquals(TABS[i].getName(), content.getComponent().getClassName());
			assertArrayEquals(new long[] { ann, bob }, content.getLongArrayExtra("playerIds"));
			// Each tab's activity is set up separately and cast to the shared TrendgraphActivity
			// base, which exposes the chart fields read below.
			TrendgraphActivity tg = (TrendgraphActivity) Robolectric.buildActivity(TABS[i].asSubclass(Activity.class), content).setup().get();

			LinearLayout legend = tg.findViewById(R.id.layout_trendgraph_legend);
			// One legend entry, for Ann only.
			assertEquals(1, legend.getChildCount());
			TextView entry = (TextView) legend.getChildAt(0);
			assertEquals("\u00bb Ann Lee : (3 Sessions)", entry.getText().toString());
			assertEquals(1.0f, entry.getTextScaleX(), 0f);
			// Opaque blue, the same colour as the last path drawn.
			assertEquals(0xFF0000FF, entry.getCurrentTextColor());

			assertEquals(3, tg.chartView.getSeries().size());
			// The bitmap matches the laid-out chart size, so the whole chart is drawn onto the
			// recorder.
			Recorder r = new Recorder(Bitmap.createBitmap(tg.chartView.getWidth(), tg.chartView.getHeight(), Bitmap.Config.ARGB_8888));
			tg.chartView.draw(r);
			// containsAll allows other texts as well; only these must be among those drawn.
			assertTrue(r.texts.containsAll(List.of("Session", "Score", "0", "33", "66", "99", "4", "tour", "My Best")));
			assertEquals(List.of(0xFF000000, 0xFF888888, 0xFF0000FF), r.lines);
			// Three markers, one per Ann training session.
			assertEquals(3, r.markerY.size());
			// Only the first tab checks order: each later session sits lower, because a wider
			// spread lowers the weighted score.
			if (i == 0)
				assertTrue(r.markerY.get(0) < r.markerY.get(1) && r.markerY.get(1) < r.markerY.get(2));

			// a 320 px wide display takes the small axis title size
			assertEquals(320, tg.dispWidth);
			// The expected pixel size is resolved from the same dimension resource, with zero
			// tolerance.
			assertEquals(ZenioTextHelper.convertTextSizeRes(tg, R.dimen.text_size_small),
					tg.area.getAxes().get(0).getTitlePaint().getTextSize(), 0f);
		}
	}
}
