/*
 * Stand-in for the web account server behind ZenioGolfComService.HOST, which can't be had here.
 */
package com.lorvaro.android.zenio.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorvaro.android.zenio.service.ZenioGolfComService.ApiAccountInfo;
import com.lorvaro.android.zenio.service.ZenioGolfComService.ApiCompetitionInfo;
import com.lorvaro.android.zenio.service.ZenioGolfComService.ApiSessionUploadReply;
import com.lorvaro.android.zenio.service.ZenioGolfComService.JsonHit;
import com.lorvaro.android.zenio.service.ZenioGolfComService.JsonSession;
import com.lorvaro.math.ZenioHit;
import com.lorvaro.math.ZenioSession;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A small HTTP server on 127.0.0.1 (ephemeral port) that does the work of the endpoints the app
 * calls, for the accounts (mail, password, first name, last name) and competitions it is started
 * with: account (login by Basic auth), sessions/upload, sync, show, my, share, and checkmail.
 * Sessions are kept in memory. Point the app at it with System.setProperty("zenio.host", url()).
 */
public class AccountServer {
	private final HttpServer server;
	private final Gson gson = new GsonBuilder()
			.registerTypeAdapter(Date.class, new ZenioGolfComService.DateSerializer())
			.registerTypeAdapter(Date.class, new ZenioGolfComService.DateDeserializer()).create();
	private final Map<String, ApiAccountInfo> accounts = new HashMap<>();
	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, ApiAccountInfo> tokens = new HashMap<>();
	private final Map<Long, JsonSession> sessions = new LinkedHashMap<>();
	private final ApiCompetitionInfo[] competitions;

	public AccountServer(String[][] accounts, ApiCompetitionInfo... competitions) throws IOException {
		for (String[] a : accounts) {
			ApiAccountInfo info = new ApiAccountInfo();
			info.account_id = this.accounts.size() + 1;
			info.mail_address = a[0];
			info.first_name = a[2];
			info.last_name = a[3];
			info.verified = true;
			this.accounts.put(a[0], info);
			passwords.put(a[0], a[1]);
		}
		this.competitions = competitions;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/api/v1/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = params(ex.getRequestURI().getRawQuery());
		q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)));
		String path = ex.getRequestURI().getPath();
		Object reply;
		if (path.equals("/api/v1/account") || path.equals("/api/v1/checkmail")) {
			// Basic auth, in the standard Base64 alphabet; anything else is no account
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			String[] mp = { "", "" };
			try {
				mp = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
			} catch (IllegalArgumentException e) {
			}
			ApiAccountInfo a = accounts.get(mp[0]);
			if (a == null || !passwords.get(mp[0]).equals(mp[1])) {
				reply = fail("Wrong mail address or password");
			} else if (path.equals("/api/v1/account")) {
				a.login_session = UUID.randomUUID().toString().replace("-", "");
				tokens.put(a.login_session, a);
				reply = ok(Map.of("account", a, "competitions", competitions, "credits", new Object[0]));
			} else {
				ApiCompetitionInfo comp = null;
				for (ApiCompetitionInfo c : competitions)
					if (String.valueOf(c.id).equals(q.get("comp_id")))
						comp = c;
				reply = comp == null ? fail("Unknown competition " + q.get("comp_id"))
						: ok(Map.of("compId", comp.id, "email", q.get("email"), "registered", accounts.containsKey(q.get("email"))));
			}
		} else {
			ApiAccountInfo a = tokens.get(q.get("login_session"));
			JsonSession s = a != null && q.containsKey("id") ? sessions.get(Long.valueOf(q.get("id"))) : null;
			if (s != null && s.account_id != a.account_id)
				s = null;
			if (a == null) {
				reply = fail("Unknown login session");
			} else if (path.equals("/api/v1/sessions/upload")) {
				// "data" arrives URL-encoded twice: once by the app, once as a form field
				s = gson.fromJson(URLDecoder.decode(q.get("data"), StandardCharsets.UTF_8), JsonSession.class);
				s.id = sessions.size() + 1;
				s.account_id = a.account_id;
				s.uploaded_at = new Date();
				sessions.put(s.id, s);
				reply = ok(link(s));
			} else if (path.equals("/api/v1/sessions/sync")) {
				Date since = gson.fromJson(gson.toJson(q.get("sync_date")), Date.class);
				reply = ok(mine(a).stream().filter(x -> !x.uploaded_at.before(since)).mapToLong(x -> x.id).toArray());
			} else if (path.equals("/api/v1/sessions/my")) {
				List<JsonSession> list = mine(a);
				for (JsonSession x : list)
					new Stats(x); // fills x's statistics
				reply = ok(list);
			} else if (s == null) {
				reply = fail("Unknown session id " + q.get("id"));
			} else if (path.equals("/api/v1/sessions/show")) {
				reply = ok(s);
			} else if (path.equals("/api/v1/sessions/share")) {
				reply = ok(link(s));
			} else {
				reply = fail("Unknown path " + path);
			}
		}
		byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static Map<String, String> params(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null)
			for (String kv : s.split("&")) {
				String[] p = kv.split("=", 2);
				if (p.length == 2)
					m.put(p[0], URLDecoder.decode(p[1], StandardCharsets.ISO_8859_1));
			}
		return m;
	}

	private List<JsonSession> mine(ApiAccountInfo a) {
		List<JsonSession> l = new ArrayList<>();
		for (JsonSession s : sessions.values())
			if (s.account_id == a.account_id)
				l.add(s);
		return l;
	}

	private ApiSessionUploadReply link(JsonSession s) {
		ApiSessionUploadReply r = new ApiSessionUploadReply();
		r.sessionId = s.id;
		r.sessionUrl = url() + "/session/" + s.id;
		return r;
	}

	private static Map<String, Object> ok(Object data) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("status", "success");
		m.put("message", "");
		m.put("data", data);
		return m;
	}

	private static Map<String, Object> fail(String message) {
		return Map.of("status", "fail", "message", message);
	}

	/** The session's statistics, computed from its raw hit lines by the project's maths classes. */
	private static class Stats extends ZenioSession {
		private final List<ZenioHit> hits = new ArrayList<>();

		Stats(JsonSession s) {
			for (JsonHit h : s.hits)
				hits.add(new ZenioHit(h.raw));
			calculateScoreValues();
			s.hit_count = hits.size();
			s.std_pad_y = stdPositionY;
			s.std_pad_z = stdPositionZ;
			s.pad_distance = positionDistance;
			s.std_rhythm = stdRhythm;
			s.std_openclose = stdOpencloseAtImpact;
			s.avg_openclose = avgOpencloseAtImpact;
		}

		public int getHitCount() { return hits.size(); }
		public ZenioHit getHit(int index) { return hits.get(index); }
		public void addHit(ZenioHit hit) { hits.add(hit); }
		public void removeHit(int index) { hits.remove(index); }
	}
}
