/*
 * Connects the app to the session server over HTTP. Each public static call builds a query string,
 * usually from the login_session token, and sends it through getJSONResponse. The reply body is
 * then parsed with Gson into one of the nested reply classes, with Date fields read as GMT text.
 * login, downloadUnsyncedSessions, getShareLink and fetchOnlineSession return null when parsing
 * throws; uploadSession and fetchOnlineSessions let Gson exceptions through. Run as an
 * IntentService, it answers the "session" and "checkmail" commands to a ResultReceiver with the
 * raw body instead of parsed objects.
 */
package com.lorvaro.android.zenio.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.lorvaro.math.ZenioSession.Distance;
import com.lorvaro.math.ZenioSession.SessionType;
import com.lorvaro.math.ZenioSession.Training;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * Class to download and upload zenio session data. Run as a service it handles the "session" and
 * "checkmail" commands and answers the ResultReceiver passed under "receiver".
 */

public class ZenioGolfComService extends IntentService {
	
    private static final String HOST = "https://api.service.example";
    /** The server: system property "zenio.host" (e.g. a server on 127.0.0.1), read on every call; HOST by default. */
    private static String host() { return System.getProperty("zenio.host", HOST); }
    /**
     * Paths appended to host(); the show, my and upload endpoints are written inline in their
     * methods instead.
     */
    private static final String LOGIN_URL = "/api/v1/account";
    private static final String CHECKMAIL_URL = "/api/v1/checkmail";
    private static final String SESSION_URL = "/api/v1/sessions";
    private static final String SYNC_URL = "/api/v1/sessions/sync";
    private static final String SHARE_URL = "/api/v1/sessions/share";

    private static final String DELETE_URL = "/api/v1/sessions/delete";

	
    /**
     * JsonSession and JsonHit are (de)serialized by json.
     * Field names match
     * server json syntax
     */
	public static class JsonSession {
		/**
		 * Gson builds instances through the no-argument constructor, so any of these numeric
		 * fields missing from the reply keeps its -1 default.
		 */
		public long id = -1;
	    public long account_id = -1;
	    public long comp_id = -1;
	    
	    public String recorded_by;
	    public String player_firstname;
	    public String player_lastname;
	    public String player_mailaddress;
	    public String putter_name;
	    public String putter_length;
	    public String putter_weight;
	    public String putter_loft;
	    public String putter_lie;

	    public long hit_count = -1;
	    public double score_weighted = -1;
	    public double score_impact = -1;
	    public double score_openclose = -1;
	    public double score_rhythm = -1;

	    /**
	     * Read and written as GMT text in the form yyyy-MM-dd'T'HH:mm:ss by DateDeserializer and
	     * DateSerializer; fetchOnlineSessions calls getTime() on created_at, so listed sessions
	     * need it set.
	     */
	    public Date created_at;
	    public Date uploaded_at;
	    public String notes;
	    
	    public String version_application;
	    public String version_firmware;
	    public String version_library;
	    public String version_bluecore;
	    
	    /**
	     * Kept as text; fetchOnlineSessions maps each one case-insensitively to an enum constant
	     * and falls back to a default when it is null or unknown.
	     */
	    public String type;
	    public String distance;
	    public String training;

	    public double std_pad_y = -1;
	    public double std_pad_z = -1;
	    public double pad_distance = -1;
	    public double std_rhythm = -1;
	    public double std_openclose = -1;
	    public double avg_openclose = -1;
	    
	    public JsonHit[] hits;
	    public JsonSession() { }
	    public JsonSession(Date created) {
	    	this.created_at = created;
	    }
	}
	/**
	 * One putt inside JsonSession.hits; raw holds the hit's raw data as text, as requested by
	 * include_rawdata=1 in showSession.
	 */
	public static class JsonHit {
		public Date created_at;
		public double pad_y;
		public double pad_z;
		public String raw;
		public JsonHit(Date d, String s) {
			this.created_at = d;
			this.raw = s;
		}
		public JsonHit() {
			
		}
	
	}
	
	/**
	 * Sent as the resultCode of ResultReceiver.send; each is a distinct bit.
	 */
	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_ERROR = 2;
	public static final int STATUS_FINISHED = 4;

	public ZenioGolfComService() {
		super("ZenioGolfComService");
	}

	/**
	 * Runs the "command" extra and answers the receiver: STATUS_RUNNING, then STATUS_FINISHED with
	 * the reply body under "response", or STATUS_ERROR with a text under Intent.EXTRA_TEXT when no
	 * reply came.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// The caller must put a ResultReceiver under "receiver"; every branch below reports to it.
		ResultReceiver receiver = intent.getParcelableExtra("receiver");
		String command = intent.getStringExtra("command");
		// Sent before any network work, so the receiver knows the request has started before the
		// reply arrives.
		receiver.send(STATUS_RUNNING, Bundle.EMPTY);
		String body = null;
		// Any command other than these two leaves body null, which ends in STATUS_ERROR naming the
		// command.
		if ("session".equals(command))
			body = showSession(intent.getLongExtra("sessionId", -1), intent.getStringExtra("loginSession"));
		else if ("checkmail".equals(command))
			body = getJSONResponse("GET", host()+CHECKMAIL_URL, "comp_id="+intent.getIntExtra("compId", -1)+"&email="+URLEncoder.encode(intent.getStringExtra("email")), intent.getStringExtra("user"), intent.getStringExtra("password"));
		Bundle b = new Bundle();
		// A null body means getJSONResponse got no entity or hit an I/O or protocol error; the
		// reply text itself is passed on unparsed.
		if (body == null) {
			b.putString(Intent.EXTRA_TEXT, "No reply from the server for " + command);
			receiver.send(STATUS_ERROR, b);
		} else {
			b.putString("response", body);
			receiver.send(STATUS_FINISHED, b);
		}
	}

	/**
	 * Base of every parsed reply: isSuccess needs status "success", isFail needs "fail", and any
	 * other status, for example "error", counts as isError.
	 */
	public abstract static class ApiJsonReply implements Serializable {
		private static final long serialVersionUID = 1L;
		public String status;
		public String message;
		
		public boolean isSuccess() { return status.equals("success");};
		public boolean isFail() { return status.equals("fail");};
		public boolean isError() { return !isSuccess() && !isFail();};
	}
	
	public static class ApiSessionlistReply extends ApiJsonReply implements Serializable {
		public JsonSession[] data;
	}

	public static class ApiSessionReply extends ApiJsonReply implements Serializable {
		public JsonSession data;
	}

	public static class ApiSyncReply extends ApiJsonReply implements Serializable {
		public long[] data;
		
	}
	/**
	 * Payload of ApiUploadReply, filled both by a fresh upload and by a share-link request for a
	 * session already online.
	 */
	public static class ApiSessionUploadReply implements Serializable {
		public long sessionId;
		public String sessionUrl;
		public String shortUrl;
	}
	public static class ApiUploadReply extends ApiJsonReply implements Serializable {
		public ApiSessionUploadReply data;
	}
	public static class ApiLoginReply extends ApiJsonReply implements Serializable {
		public ApiAccountReply data;
	}
	public static class ApiAccountReply implements Serializable {
		public ApiAccountInfo account;
		public ApiCompetitionInfo[] competitions;
		public ApiCompetitionCreditsInfo[] credits;
	}
	
	public static class ApiAccountInfo implements Serializable {
		public long account_id;
		public String mail_address;
		public String first_name;
		public String last_name;
		public boolean verified;
		public boolean receive_news;
		/**
		 * The token the other calls send as the login_session parameter.
		 */
		public String login_session;
	}
	public static class ApiCompetitionCreditsInfo implements Serializable {
		public long id;
		public long competitionId;
		public long accountId;
		public int creditsTotal;
		public int creditsLeft;
		public Date lastCreditUse;
		public Date lastCreditAdd;
	}
	public static class ApiCompetitionInfo implements Serializable {
		public long id;
		public boolean active;
		public String title;
		public String description;
		public Date startDate;
		public Date endDate;
		public Date createDate;
		public int defaultCredits;
		public int sessionsPerDay;
		public int recordedPutts;
		public int savedPutts;
		public boolean secret;
		public int participationLimit;
		
		/**
		 * Makes a competition print as its title wherever it is turned into text.
		 */
		public String toString() { return this.title; }
	}
	public static class DateDeserializer implements JsonDeserializer<Date> {
		   @Override
		   public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			  // A new formatter per call, so no formatter state is shared between threads; the
			  // pattern has no zone field, so GMT is set explicitly.
			  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			  sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			  
			  Date d;
			  try {
				  d = sdf.parse(json.getAsJsonPrimitive().getAsString());
			  } catch (ParseException e) {
				  // unparsable date: fall back to now
				  d = new Date();
			  }			  
		      return d;
		    }
		}

	public static class DateSerializer implements JsonSerializer<Date> {
		 
		  public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
			 // Mirrors DateDeserializer: same pattern, same GMT zone, so a date written here reads
			 // back to the same second.
			 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			 sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			 
		     return new JsonPrimitive(sdf.format(src));
		  }
		}
    
    /**
     * Sends mail and password as Basic credentials with an empty query, so the URL ends in "?";
     * the reply carries the account, its competitions and credits.
     */
    public static ApiLoginReply login(String mail, String pass) {
		String jsoLog = getJSONResponse("GET", host()+LOGIN_URL, "", mail, pass);
		// Date fields in the reply are read through DateDeserializer.
		Gson g = new GsonBuilder()
		.registerTypeAdapter(Date.class, new DateSerializer())
		.registerTypeAdapter(Date.class, new DateDeserializer())
		.create();

		ApiLoginReply apiReply = null;
		
		
		try {
			apiReply = g.fromJson(jsoLog, ApiLoginReply.class);
		} catch (Exception e) {
		}

		return apiReply;
	}
	
    /**
     * Asks for sessions changed since lastSync; the reply data is an array of session ids.
     */
    public static ApiSyncReply downloadUnsyncedSessions(Date lastSync, String loginSession) {
    	String jsoR = "";
    	
    	// sync date, formatted as GMT string
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
	    String sDate = sdf.format(lastSync);
	    
	    // Both values go into the query unencoded, giving
	    // login_session=TOKEN&sync_date=yyyy-MM-ddTHH:mm:ss with the date in GMT.
	    String p = "login_session="+loginSession+"&sync_date="+sDate;
	    
	    
		jsoR = getJSONResponse("GET", host()+SYNC_URL, p, "", "");

		Gson g = new GsonBuilder()
		.registerTypeAdapter(Date.class, new DateSerializer())
		.registerTypeAdapter(Date.class, new DateDeserializer())
		.create();

		ApiSyncReply apiReply = null;
		
		try {
			apiReply = g.fromJson(jsoR, ApiSyncReply.class);
		} catch (Exception e) {
		}

		return apiReply;
    }
    
    
    /**
     * UploadSessionTask calls this instead of uploadSession when the session already has an online
     * id; the reply has the same shape as an upload reply.
     */
    public static ApiUploadReply getShareLink(String loginSession, long sessionId) {
    	String jsoR = "";
    	
    	
	    String p = "login_session="+loginSession+"&id="+sessionId;
	    
	    
		jsoR = getJSONResponse("GET", host()+SHARE_URL, p, "", "");

		Gson g = new GsonBuilder()
		.registerTypeAdapter(Date.class, new DateSerializer())
		.registerTypeAdapter(Date.class, new DateDeserializer())
		.create();

		ApiUploadReply apiReply = null;
		
		try {
			apiReply = g.fromJson(jsoR, ApiUploadReply.class);
		} catch (Exception e) {
		}

		return apiReply;
    }
    
    
    /** The reply body of the session with its hits, or null when no reply came */
    private static String showSession(long sessionId, String loginSession) {
    	// include_rawdata=1 asks for the hits with their raw data; onHandleIntent passes this body
    	// on as text, fetchOnlineSession parses it.
    	String p = "login_session="+loginSession+"&id="+sessionId+"&include_rawdata=1";
		return getJSONResponse("GET", host()+"/api/v1/sessions/show", p, "", "");
    }

    public static ApiSessionReply fetchOnlineSession(long sessionId, String loginSession) {
    	String jsoR = "";
    	
	    
		jsoR = showSession(sessionId, loginSession);

		Gson g = new GsonBuilder()
		.registerTypeAdapter(Date.class, new DateSerializer())
		.registerTypeAdapter(Date.class, new DateDeserializer())
		.create();

		ApiSessionReply apiReply = null;
		
		
		try {
			apiReply = g.fromJson(jsoR, ApiSessionReply.class);
		} catch (Exception e) {
		}

		return apiReply;
    	
    }
    /**
     * Fetch all my sessions
     * @param loginSession
     */
    
    public static MatrixCursor fetchOnlineSessions(String loginSession) {
    	String jsoR = "";
	    
	    String p = "login_session="+loginSession;
	    
		jsoR = getJSONResponse("GET", host()+"/api/v1/sessions/my", p, "", "");

		Gson g = new GsonBuilder()
		.registerTypeAdapter(Date.class, new DateSerializer())
		.registerTypeAdapter(Date.class, new DateDeserializer())
		.create();

		// Gson returns null for a null body, which leaves the cursor empty; a body that is not
		// valid JSON throws out of this method.
		ApiSessionlistReply apiReply = g.fromJson(jsoR, ApiSessionlistReply.class);

		// _id and online_session_id both receive the server id s.id.
		MatrixCursor mCursor = new MatrixCursor(new String[] {
				"_id",
				"notes",
				"player_firstname",
				"player_lastname",
				"putter_name",
				"recorded_by",
				"online_session_id",
				"std_position_y",
				"std_position_z",
				"position_distance",
				"std_rhythm",
				"std_openclose_at_impact",
				"avg_openclose_at_impact",
				"session_timestamp",
				"distance",
				"training",
				"type"
		});
		// Each session adds one row; session_timestamp is created_at in whole seconds, so 1999 ms
		// gives 1.
		if (apiReply != null && apiReply.data != null) {
			for (JsonSession s : apiReply.data) {
		   		// s.distance is compared with each constant's toString(), ignoring case; null or
		   		// no match leaves BIRDIEZONE.
		   		Distance d = Distance.BIRDIEZONE;
		   		if (Distance.LAGZONE.toString().equalsIgnoreCase(s.distance))
		   			d = Distance.LAGZONE;
		   		else if (Distance.BIRDIEZONE.toString().equalsIgnoreCase(s.distance))
		   			d = Distance.BIRDIEZONE;
		   		else if (Distance.KEYZONE.toString().equalsIgnoreCase(s.distance))
		   			d = Distance.KEYZONE;
		   		
		   		// Training is matched through toExtension(), not toString(); null or no match
		   		// leaves STRAIGHT.
		   		Training t = Training.STRAIGHT;
		   		if (Training.STRAIGHT.toExtension().equalsIgnoreCase(s.training))
		   			t = Training.STRAIGHT;
		   		else if (Training.DOWNHILL.toExtension().equalsIgnoreCase(s.training))
		   			t = Training.DOWNHILL;
		   		else if (Training.UPHILL.toExtension().equalsIgnoreCase(s.training))
		   			t = Training.UPHILL;
		   		else if (Training.RLBREAK.toExtension().equalsIgnoreCase(s.training))
		   			t = Training.RLBREAK;
		   		else if (Training.LRBREAK.toExtension().equalsIgnoreCase(s.training))
		   			t = Training.LRBREAK;
		   		
		   		// Any type other than FITTING or HIGHSCORE, null included, becomes TRAINING.
		   		SessionType st = SessionType.TRAINING;
		   		if (SessionType.FITTING.toString().equalsIgnoreCase(s.type))
		   			st = SessionType.FITTING;
		   		else if (SessionType.HIGHSCORE.toString().equalsIgnoreCase(s.type))
		   			st = SessionType.HIGHSCORE;
		   		else
		   			st = SessionType.TRAINING;
		   		
		   		
		   		// Put session in store
		   		mCursor.addRow(new Object[] {
		   				s.id, 
		   				s.notes,
		   				s.player_firstname,
		   				s.player_lastname,
		   				s.putter_name,
		   				s.recorded_by,
		   				s.id,
		   				s.std_pad_y,
		   				s.std_pad_z,
		   				s.pad_distance,
		   				s.std_rhythm,
		   				s.std_openclose,
		   				s.avg_openclose,
		   				s.created_at.getTime()/1000,
		   				d.name(),
		   				t.name(),
		   				st.name()
		   		});
			}
		}
		
		return mCursor;
    }
	
    public static ApiUploadReply uploadSession(String loginSession, String rawData) {
    	// Encoding first turns any & or = in the JSON into %26 or %3D, so the split on those signs
    	// in getJSONResponse keeps the data in one pair; the form entity then encodes the value
    	// again.
    	String sData = URLEncoder.encode(rawData);
    	
		String p = "login_session="+loginSession+"&data="+sData;

		Gson g = new GsonBuilder()
		.registerTypeAdapter(Date.class, new DateSerializer())
		.registerTypeAdapter(Date.class, new DateDeserializer())
		.create();

		// Sent as POST, so p is turned into form fields rather than a query string.
		String jsoR = getJSONResponse("POST", host()+"/api/v1/sessions/upload", p, "", "");
		ApiUploadReply apiRes = g.fromJson(jsoR, ApiUploadReply.class);
		
		return apiRes;
    }


	private static String getB64Auth (String login, String pass) {
		  String source=login+":"+pass;
		  // NO_WRAP keeps the Base64 text on one line, as a header value needs; getBytes uses the
		  // platform's default charset.
		  String ret="Basic "+Base64.encodeToString(source.getBytes(), Base64.NO_WRAP);
		  return ret;
		}
	
	/**
	 * Performs the request and returns the response body,
	 * or null when there is no body or the request failed
	 */
	private static String getJSONResponse(String method, String url, String p, String mail, String pass) {

		String result = null;
		HttpRequestBase request = null;
		
		// A new client for every call, so no connection or cookie state carries over between
		// requests.
		HttpParams params = new BasicHttpParams();
		HttpClient hc = new DefaultHttpClient(params);
		
		((DefaultHttpClient)hc).getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), new UsernamePasswordCredentials(mail, pass));
		
		InputStream instream=null;	
		// Only ClientProtocolException and IOException are caught below; runtime exceptions, such
		// as a form pair that cannot be split, leave the method.
		try {
		
		// GET always appends "?" and p, even when p is empty.
		if (method.toUpperCase().equals("GET")) {
			request = new HttpGet(url+"?"+p);
		} else {
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			// Each pair must contain '=' with a non-empty value: "id=" splits to one element, and
			// temp[1] then throws ArrayIndexOutOfBoundsException.
			String[] args = p.split("&");
			for(String s : args) {
				String[] temp = s.split("=");
				nameValuePair.add(new BasicNameValuePair(temp[0], temp[1]));
			}
			request = new HttpPost(url);
			((HttpPost)request).setEntity(new UrlEncodedFormEntity(nameValuePair));
		}
		
		// Sends the credentials on the first request rather than waiting for a challenge; calls
		// with empty mail and password still send this header.
		request.setHeader ("Authorization", getB64Auth (mail, pass));
		HttpResponse hr = hc.execute(request);
		HttpEntity entity = hr.getEntity();

		if (entity != null) {
			   instream = entity.getContent();
			   // Lines are joined with "\n", so a non-empty body always ends in a newline.
			   BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
			   StringBuilder sb = new StringBuilder();

			   String line = null;
			   while ((line = reader.readLine()) != null) {
			     sb.append(line + "\n");
			    }
			   result = sb.toString();

			   // Closed only when reading succeeds; the abort in finally releases the connection
			   // on every path.
			   instream.close();
		}
		
		
		} catch (ClientProtocolException e) {
			// The error is printed and result stays null, which callers treat as no reply.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			if(request!=null) {
				request.abort();
			}
		}
		return result;
	}
	
	
}
