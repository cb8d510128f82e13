/*
 * Walks every quick tour page, draws the title strip into a recording canvas, reads the captions
 * of the page on screen and compares the result with PAGES. Each entry is the page title followed
 * by its captions, all joined with '|'.
 */
package com.lorvaro.android.zenio.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvaro.android.zenio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

/** The quick tour (opened from Home, see HomeActivityTest) page by page: title strip and captions. */
@RunWith(RobolectricTestRunner.class)
public class QuicktourActivityTest {

	private static final String[] PAGES = { "Enclosure", "Contents|ZENIO device|Adhesive tapes"
			+ "|Impact position sensor and protective plate|Charging cable", "Attach sensor|Fix sensor centrally on club face",
			"Attach Zenio|Clip ZENIO to shaft", "Check alignment|Align ZENIO in heel-toe direction",
			"Switching on|Press finger on left side of sensor for 2 seconds to switch on device", "Ready|ZENIO is ready",
			"Switch off|Press finger on right side of sensor for 2 seconds to switch off device",
			"Charge|Charge ZENIO with your computer or any USB power supply",
			"Change adhesive|Change adhesive if it becomes insufficient", "Attach adhesive|Attach new adhesive",
			"Protect adhesive|Attach protective plate to adhesive on flipside of sensor" };

	@Test
	public void everyPageShowsItsTitleInTheStripAndItsCaptions() {
		QuicktourActivity tour = Robolectric.buildActivity(QuicktourActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) tour.findViewById(R.id.pager);
		View strip = tour.findViewById(R.id.indicator);
		assertEquals(PAGES.length, pager.getAdapter().getCount());
		for ( int page = 0; page < PAGES.length; page++ ) {
			// No smooth scroll, so scrollX reaches the page at once.
			pager.setCurrentItem(page, false);
			shadowOf(Looper.getMainLooper()).idle();
			Canvas canvas = new Canvas(Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888));
			strip.draw(canvas);
			ShadowCanvas drawn = shadowOf(canvas);
			// seen stays null when the strip drew no matching title. The later concatenation then
			// starts with "null", and the comparison fails.
			String title = PAGES[page].split("\\|")[0], seen = null;
			for ( int i = 0; i < drawn.getTextHistoryCount(); i++ )
				if ( title.equals(drawn.getDrawnTextEvent(i).text) )
					seen = title;
			for ( int i = 0; i < pager.getChildCount(); i++ ) {
				ViewGroup shown = (ViewGroup) pager.getChildAt(i);
				// The pager also keeps neighbouring pages as children; only the one whose left
				// edge is at scrollX is on screen. Its child 0 is not read, and runs of
				// whitespace, line breaks included, become one space so that wrapped captions
				// match.
				if ( shown.getLeft() == pager.getScrollX() )
					for ( int j = 1; j < shown.getChildCount(); j++ )
						seen += "|" + ((TextView) shown.getChildAt(j)).getText().toString().replaceAll("\\s+", " ");
			}
			assertEquals(PAGES[page], seen);
		}
	}
}
