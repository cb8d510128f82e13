package com.lorvaro.android.zenio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonParser;
import com.lorvaro.android.zenio.provider.AndroidHit;
import com.lorvaro.android.zenio.provider.AndroidSession;
import com.lorvaro.android.zenio.service.ZenioGolfComService.ApiCompetitionInfo;
import com.lorvaro.android.zenio.service.ZenioGolfComService.ApiLoginReply;
import com.lorvaro.android.zenio.service.ZenioGolfComService.ApiUploadReply;
import com.lorvaro.math.ZenioSession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The web account calls of ZenioGolfComService, against the stand-in server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ZenioGolfComServiceTest {
	// "~" makes the URL-safe Base64 of the credentials differ from the standard one
	private static final String MAIL = "ann@example.com", PASS = "pa~~~ss";
	private AccountServer server;
	private final List<Integer> codes = new ArrayList<>();
	private final List<Bundle> results = new ArrayList<>();

	@Before
	public void startServer() throws IOException {
		ApiCompetitionInfo comp = new ApiCompetitionInfo();
		comp.id = 23001;
		comp.active = true;
		comp.title = "Spring cup";
		server = new AccountServer(new String[][] { { MAIL, PASS, "Ann", "Lee" }, { "bob@example.com", "b0b", "Bob", "" } }, comp);
		System.setProperty("zenio.host", server.url());
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("zenio.host");
	}

	private String login() {
		return ZenioGolfComService.login(MAIL, PASS).data.account.login_session;
	}

	private AndroidSession session() {
		AndroidSession s = new AndroidSession();
		s.setPlayer("Ann", "Lee", MAIL);
		s.setPutter("Blade", "34", "350", "70", "3");
		s.setRecordedBy("Pixel");
		s.addHit(new AndroidHit(ZenioSensor.puttLine(380, 200, 0, 0.6, 0)));
		s.addHit(new AndroidHit(ZenioSensor.puttLine(380, 200, 0, 2.2, 0)));
		return s;
	}

	private void run(Intent extras) {
		MyResultReceiver r = new MyResultReceiver(new Handler(Looper.getMainLooper()));
		r.setReceiver((code, data) -> { codes.add(code); results.add(data); });
		Intent i = new Intent(Intent.ACTION_SYNC, null, RuntimeEnvironment.getApplication(), ZenioGolfComService.class);
		Robolectric.buildIntentService(ZenioGolfComService.class, i.putExtras(extras).putExtra("receiver", r)).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loginChecksThePassword() {
		ApiLoginReply ok = ZenioGolfComService.login(MAIL, PASS);
		assertEquals("success", ok.status);
		assertEquals("Lee", ok.data.account.last_name);
		assertTrue(ok.data.account.login_session.matches("[A-Za-z0-9]+"));
		assertTrue(ok.data.competitions[0].active);
		ApiLoginReply wrong = ZenioGolfComService.login(MAIL, "pass");
		assertEquals("fail", wrong.status);
		assertEquals("Wrong mail address or password", wrong.message);
	}

	@Test
	public void shareUploadsOnceThenAsksForTheLink() {
		String token = login();
		ApiUploadReply up = ZenioGolfComService.uploadSession(token, session().getJsonString());
		assertEquals(server.url() + "/session/" + up.data.sessionId, up.data.sessionUrl);
		assertEquals(up.data.sessionUrl, ZenioGolfComService.getShareLink(token, up.data.sessionId).data.sessionUrl);
	}

	@Test
	public void syncBringsBackTheUploadedSessionWithItsHits() {
		String token = login();
		AndroidSession local = session();
		long id = ZenioGolfComService.uploadSession(token, local.getJsonString()).data.sessionId;
		long[] ids = ZenioGolfComService.downloadUnsyncedSessions(new Date(0), token).data;
		assertEquals(1, ids.length);
		AndroidSession back = new AndroidSession(ZenioGolfComService.fetchOnlineSession(ids[0], token).data);
		assertEquals(id, back.getOnlineID());
		assertEquals(local.getHits().get(1).getRawString(), back.getHits().get(1).getRawString());
		assertEquals(2, back.getHitCount());
		assertTrue(back.getHit(1).isRealHit());
	}

	@Test
	public void onlineListCursorHasTheColumnsOfTheSessionList() {
		String token = login();
		AndroidSession local = session();
		long id = ZenioGolfComService.uploadSession(token, local.getJsonString()).data.sessionId;
		MatrixCursor c = ZenioGolfComService.fetchOnlineSessions(token);
		assertTrue(c.moveToFirst());
		assertEquals(id, c.getLong(c.getColumnIndexOrThrow("online_session_id")));
		assertEquals("Pixel", c.getString(c.getColumnIndexOrThrow("recorded_by")));
		assertEquals("Blade", c.getString(c.getColumnIndexOrThrow("putter_name")));
		// the score the session list computes from the row's statistics
		assertEquals(local.getScoreWeighted(0.75, 0.5, 1.0, 0.34, 0.33, 0.33), ZenioSession.ScoreWeighted(0.75, 0.5, 1.0, 0.34, 0.33, 0.33,
				d(c, "std_position_y"), d(c, "std_position_z"), d(c, "position_distance"), d(c, "std_rhythm"),
				d(c, "std_openclose_at_impact"), d(c, "avg_openclose_at_impact")), 1e-9);
		assertTrue(d(c, "std_position_y") > 0);
	}

	private static double d(MatrixCursor c, String column) {
		return c.getDouble(c.getColumnIndexOrThrow(column));
	}

	@Test
	public void sessionCommandAnswersTheReceiver() {
		String token = login();
		long id = ZenioGolfComService.uploadSession(token, session().getJsonString()).data.sessionId;
		Intent extras = new Intent().putExtra("command", "session").putExtra("sessionId", id).putExtra("loginSession", token);
		run(extras);
		assertEquals(List.of(1, 4), codes);
		assertEquals(2, JsonParser.parseString(results.get(1).getString("response")).getAsJsonObject()
				.getAsJsonObject("data").getAsJsonArray("hits").size());
		server.stop();
		run(extras);
		assertEquals(List.of(1, 4, 1, 2), codes);
		assertTrue(results.get(3).getString(Intent.EXTRA_TEXT).length() > 0);
	}

	@Test
	public void checkmailCommandTellsWhetherTheMailHasAnAccount() {
		run(new Intent().putExtra("command", "checkmail").putExtra("compId", 23001).putExtra("email", "bob@example.com")
				.putExtra("user", MAIL).putExtra("password", PASS));
		assertEquals(List.of(1, 4), codes);
		assertTrue(JsonParser.parseString(results.get(1).getString("response")).getAsJsonObject()
				.getAsJsonObject("data").get("registered").getAsBoolean());
	}
}
