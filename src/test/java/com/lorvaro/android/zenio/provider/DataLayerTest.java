/*
 * Follows one path of data: ZenioSensor.puttLine builds a sensor line, AndroidHit parses it,
 * AndroidSession collects hits, ZenioDbAdapter stores and reads them back, and SessionUtils scores
 * them from the preferences. Each test gets its own application, and TestZenioApplication clears
 * the adapter singleton, so each test starts with an empty database and default preferences.
 */
package com.lorvaro.android.zenio.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.lorvaro.android.zenio.R;
import com.lorvaro.android.zenio.service.ZenioSensor;
import com.lorvaro.android.zenio.util.SessionUtils;
import com.lorvaro.math.ZenioSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sensor lines parsed by AndroidHit, sessions stored and read back, and their weighted score. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void parsesPuttMissAndStatusLines() {
		// The arguments, as the assertions read them, are backswing 400, impact 200, face 1.5, pad
		// Y 3.0 and pad Z −2.0. Rhythm is their ratio: 400 / 200 = 2.0.
		AndroidHit putt = new AndroidHit(ZenioSensor.puttLine(400, 200, 1.5, 3.0, -2.0));
		assertTrue(putt.isRealHit());
		assertFalse(putt.isStatusMessage());
		assertEquals(400, putt.getTimingBackswing(), 15);
		assertEquals(200, putt.getTimingImpact(), 15);
		assertEquals(2.0, putt.getRhythm(), 0.15);
		assertEquals(1.5, putt.getOpencloseImpact(), 0.2);
		assertEquals(3.0, putt.getPadPositionY(), 0.1);
		assertEquals(-2.0, putt.getPadPositionZ(), 0.1);

		// NaN pad values give a miss: parsing finishes, yet the hit is not real and its pad Y
		// stays NaN.
		AndroidHit miss = new AndroidHit(ZenioSensor.puttLine(400, 200, 1.5, Double.NaN, Double.NaN));
		assertTrue(miss.hasFinishedParsing());
		assertFalse(miss.isRealHit());
		assertTrue(Double.isNaN(miss.getPadPositionY()));

		// pad contact without gyro data: the swing isn't analysed, so it is no real hit
		String[] fields = ZenioSensor.puttLine(400, 200, 1.5, 3.0, -2.0).split(",", -1);
		// The -1 limit keeps trailing empty fields, so the join rebuilds a line with the same
		// number of fields.
		fields[16] = "";
		AndroidHit unanalysed = new AndroidHit(String.join(",", fields));
		assertTrue(unanalysed.isPadParsed());
		assertFalse(unanalysed.isRealHit());

		// A literal status line that ends in CR LF, as the built lines do. The expected values are
		// what the parser yields from it.
		AndroidHit status = new AndroidHit("$ZENIO 3v1.0,BC7v1,9,F0,69,0,0,0,0,0,0,0,0,0,0,,,\r\n");
		assertTrue(status.isStatusMessage());
		assertEquals("ZENIO 3v1.0", status.getFirmwareVersion());
		assertEquals(3.84, status.getBatteryVoltage(), 0.001);
		assertEquals(24.8, status.getTemperature(), 0.1);
	}

	@Test
	public void padFieldOfThreeSettledSamplesGivesTheirPosition() {
		String line = ZenioSensor.puttLine(400, 200, 0, 2.0, 1.0);
		String[] fields = line.split(",", -1);
		// Field 15 keeps only its first 36 characters, and the parsed position must still match
		// the Y 2.0 and Z 1.0 given to puttLine.
		fields[15] = fields[15].substring(0, 36);
		AndroidHit putt = new AndroidHit(String.join(",", fields));
		assertEquals(2.0, putt.getPadPositionY(), 0.1);
		assertEquals(1.0, putt.getPadPositionZ(), 0.1);
	}

	@Test
	public void storesASessionWithItsHitsAndReadsItBack() {
		AndroidSession session = session(0.0, 1.0, 2.0);
		ZenioDbAdapter db = ZenioDbAdapter.getInstance(context);
		long id = db.insertSession(session);

		AndroidSession stored = db.fetchSession(id);
		assertEquals(3, stored.getHitCount());
		assertEquals(2.0, stored.getHit(2).getPadPositionY(), 0.1);
		assertEquals(session.getHit(1).getTimingBackswing(), stored.getHit(1).getTimingBackswing());
		// Scores that are equal within 1e-6 show that every value the score reads survives the
		// round trip.
		assertEquals(SessionUtils.getScore(context, session), SessionUtils.getScore(context, stored), 1e-6);

		// session() sets no type, so one row under OTHER and none under HIGHSCORE show the type a
		// new AndroidSession is stored with.
		Cursor all = db.fetchAllSessions(ZenioSession.SessionType.OTHER);
		assertTrue(all.moveToFirst());
		assertEquals(id, all.getLong(all.getColumnIndexOrThrow("_id")));
		assertEquals(3, all.getInt(all.getColumnIndexOrThrow("hitcount")));
		assertEquals("Ann", all.getString(all.getColumnIndexOrThrow("player_firstname")));
		assertEquals(1, all.getCount());
		assertEquals(0, db.fetchAllSessions(ZenioSession.SessionType.HIGHSCORE).getCount());
	}

	@Test
	public void weightedScoreFollowsPracticeAndWeightingSettings() {
		AndroidSession session = session(-4.0, 0.0, 5.0);
		double impact = SessionUtils.getScoreImpact(context, session);
		double rhythm = SessionUtils.getScoreRhythm(context, session);
		double openclose = SessionUtils.getScoreOpenclose(context, session);
		// The default weights are 0.34, 0.33 and 0.33, which sum to 1. The 34 is also the impact
		// slider's default in HomeActivityTest.
		assertEquals(0.34 * impact + 0.33 * rhythm + 0.33 * openclose, SessionUtils.getScore(context, session), 1e-3);

		// With impact at 100 and rhythm at 0, the total must equal the impact score alone. The
		// sweet point and accuracy settings must change both the impact and the open-close scores.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt("impactWeightingPref", 100).putInt("rhythmWeightingPref", 0)
				.putBoolean("includeSweetpointPref", true)
				.putString("practiceSettingPref", context.getString(R.string.settings_accuracy)).commit();
		assertNotEquals(impact, SessionUtils.getScoreImpact(context, session), 1e-6);
		assertNotEquals(openclose, SessionUtils.getScoreOpenclose(context, session), 1e-6);
		assertEquals(SessionUtils.getScoreImpact(context, session), SessionUtils.getScore(context, session), 1e-3);
	}

	/** A training session of Ann's with one putt at each pad position across the pad */
	private static AndroidSession session(double... padY) {
		// Putt i gets backswing 380 + 20·i, impact 200, face 1 + i and pad Z 0.5·i. The third putt
		// therefore has 420, 200, 3.0 and 1.0, with padY[2] as its pad Y.
		AndroidSession session = new AndroidSession();
		session.setPlayer("Ann", "Lee", "ann@example.com");
		session.setRecordedBy("Pixel");
		for (int i = 0; i < padY.length; i++) {
			session.addHit(new AndroidHit(ZenioSensor.puttLine(380 + 20 * i, 200, 1.0 + i, padY[i], 0.5 * i)));
		}
		return session;
	}
}
