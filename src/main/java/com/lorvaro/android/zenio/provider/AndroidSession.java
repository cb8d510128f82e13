/*
 * Holds one recorded putting session as a list of AndroidHit objects on top of ZenioSession, whose
 * score statistics it recalculates whenever hits are added or removed. It converts the session
 * between three forms: the JSON record used by ZenioGolfComService (the JsonSession constructor
 * and getJsonString), database rows written as ContentValues and read back from Cursors, and the
 * in-memory object. Database storage is split into a session row, one row per hit, and separate
 * player, putter and version rows that the session row refers to by id. Those ids stay at -1 until
 * setPlayer(long), setPutter(long), setVersionValues or setSessionValues assigns them, so they
 * need setting before getSessionValues is stored. The loadedFromDatabase and storedToDatabase
 * flags together decide whether the session counts as transient or persistent.
 */
package com.lorvaro.android.zenio.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorvaro.android.zenio.service.ZenioGolfComService;
import com.lorvaro.math.ZenioHit;
import com.lorvaro.math.ZenioSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Zenio (Android) library - Session Class
 * 
 * This class represents one session recorded previously with a Zenio sensor.
 * Here, the session is expanded from base class ZenioSession by some database-relevant extensions.
 * 
 * By default a session is set up for 7 hits.
 * 
 */
public class AndroidSession extends ZenioSession {

	/**
	 * Local row id, taken only from the "_id" column in setSessionValues; -1 until then.
	 */
	private long ID = -1;
	/**
	 * Server-side id, copied to and from the JSON "id" field and the "online_session_id" column.
	 */
	private long onlineID = -1;
	private String recordedBy = ""; //username
	/**
	 * Stored and returned only; addHit does not check the hit count against it.
	 */
	private int maxHits = 7;
	
	/**
	 * Marks a player, putter or version that has not been linked to a row yet; the
	 * get...IDDefaultValue methods expose it so callers can compare ids against it.
	 */
	private final long FOREIGN_KEY_DEFAULT_VALUE = -1L;
	private long playerID = FOREIGN_KEY_DEFAULT_VALUE;
	private String playerFirstName = "", playerLastName = "", playerEmail = "";
	
	private long versionID = FOREIGN_KEY_DEFAULT_VALUE;
	private String versionLibrary = "", versionApplication = ""; 
	
	private long putterID = FOREIGN_KEY_DEFAULT_VALUE;
	private String putterName = "", putterWeight = "", putterLength = "", putterLie = "", putterLoft = "";
	
	/**
	 * Set by the Cursor and JSON paths, so a session from the server also counts as persistent in
	 * isTransient.
	 */
	private boolean loadedFromDatabase = false;
	private boolean storedToDatabase = false;
	
	/**
	 * This list, not anything in the base class, is what getHit, getHitCount, removeHit,
	 * getJsonString and the database methods work on.
	 */
	private ArrayList<AndroidHit> hits = new ArrayList<AndroidHit>(7);
	
	public AndroidSession() {
		this(false);
	}
	
	/**
	 * Passing true makes isTransient return false from the start, before any row has been read.
	 */
	public AndroidSession(boolean fromDatabase) {		
		super();
		loadedFromDatabase = fromDatabase;
	}
	
	public AndroidSession(String appVersion, String libVersion) {
		this();
		versionApplication = appVersion;
		versionLibrary = libVersion;
	}
	
	/**
	 * A null jsonSession leaves a default empty session. Otherwise the fields are copied, the
	 * enums are matched from strings, and each hit is rebuilt from its raw data.
	 */
	public AndroidSession(ZenioGolfComService.JsonSession jsonSession){
		this();
		
		if (jsonSession != null) {
			loadedFromDatabase = true;

			// retrieve original creation time for session
			setTimestamp(jsonSession.created_at.getTime() / 1000);
			setRecordedBy(jsonSession.recorded_by);
			setOnlineID(jsonSession.id);
			
			// When the JSON carries hits, addHit later overwrites these two values with the
			// versions read from the last hit.
			versionFirmware = jsonSession.version_firmware;
			versionBluecore = jsonSession.version_bluecore;			
			versionApplication = jsonSession.version_application;
			versionLibrary = jsonSession.version_library;
			
			// Any string that matches no constant keeps these defaults. Distance and type are
			// compared to toString and training to toExtension, ignoring case, which are the same
			// forms getJsonString writes.
			Distance sessionDistance = Distance.BIRDIEZONE; // use BirdieZone as a default
			Training sessionTraining = Training.STRAIGHT; // use Straight as a default
			SessionType sessionType = SessionType.TRAINING; // use training as a default
			
			// set distance
			if(Distance.LAGZONE.toString().equalsIgnoreCase(jsonSession.distance)) 
				sessionDistance = Distance.LAGZONE;
			else if(Distance.BIRDIEZONE.toString().equalsIgnoreCase(jsonSession.distance)) 
				sessionDistance = Distance.BIRDIEZONE;
			else if(Distance.KEYZONE.toString().equalsIgnoreCase(jsonSession.distance)) 
				sessionDistance = Distance.KEYZONE;
			
			// set training
			if(Training.STRAIGHT.toExtension().equalsIgnoreCase(jsonSession.training)) 
				sessionTraining = Training.STRAIGHT;
			else if(Training.DOWNHILL.toExtension().equalsIgnoreCase(jsonSession.training)) 
				sessionTraining = Training.DOWNHILL;
			else if(Training.UPHILL.toExtension().equalsIgnoreCase(jsonSession.training)) 
				sessionTraining = Training.UPHILL;
			else if(Training.RLBREAK.toExtension().equalsIgnoreCase(jsonSession.training)) 
				sessionTraining = Training.RLBREAK;
			else if(Training.LRBREAK.toExtension().equalsIgnoreCase(jsonSession.training)) 
				sessionTraining = Training.LRBREAK;
			
			// set session type			
			if(SessionType.FITTING.toString().equalsIgnoreCase(jsonSession.type)) 
				sessionType = SessionType.FITTING;
			else if(SessionType.HIGHSCORE.toString().equalsIgnoreCase(jsonSession.type)) 
				sessionType = SessionType.HIGHSCORE;
			else
				// default
				sessionType = SessionType.TRAINING;
			
			this.setSessionDistance(sessionDistance);
			this.setTrainingType(sessionTraining);
			this.setSessionType(sessionType);
			this.setNotes(jsonSession.notes);
			this.setPlayer(jsonSession.player_firstname, jsonSession.player_lastname, jsonSession.player_mailaddress);
			this.setPutter(jsonSession.putter_name, jsonSession.putter_length, jsonSession.putter_weight, jsonSession.putter_lie, jsonSession.putter_loft);
			
			/*
			 * TODO Check: When this data structure is created for transmission to server, are hits sorted?
			 * Otherwise iterate over hits and add each one to the feed 
			 */			
			for (int i = 0; i < jsonSession.hits.length; i++) {				
				// Each hit's own creation time is restored after it is built, converted from
				// milliseconds to seconds just like the session time.
				ZenioHit hit = new AndroidHit(jsonSession.hits[i].raw);
				
				// get original hit creation time
				hit.setTimestamp(jsonSession.hits[i].created_at.getTime() / 1000);
				
				this.addHit(hit);
			}
			// Runs once more after the loop, which also covers a JSON session with no hits, where
			// addHit is never called.
			calculateScoreValues();
		}
	}
	
	/**
	 * Reverses the JsonSession constructor. Seconds are multiplied back to milliseconds, the type
	 * is lowercased, and every hit is sent as its raw string with its timestamp.
	 */
	public String getJsonString(){
		ZenioGolfComService.JsonSession s = new ZenioGolfComService.JsonSession(new Date(this.getTimestamp() * 1000));
		s.version_firmware = this.versionFirmware;
		s.version_bluecore = this.versionBluecore;
		s.version_application = this.versionApplication;
		s.version_library = this.versionLibrary;		
	
		s.recorded_by = this.recordedBy;
		s.id = this.onlineID;
		s.distance = this.getSessionDistance().toString();
		s.training = this.getTrainingType().toExtension();
		s.type = this.getSessionType().toString().toLowerCase();
		s.notes = this.notes;
		s.player_firstname = this.playerFirstName;
		s.player_lastname = this.playerLastName;
		s.player_mailaddress = this.playerEmail;
		s.putter_name = this.putterName;
		s.putter_length = this.putterLength;
		s.putter_lie = this.putterLie;
		s.putter_loft = this.putterLoft;
		s.putter_weight = this.putterWeight;
		s.hits = new ZenioGolfComService.JsonHit[this.hits.size()];
		
		for(int i=0; i < this.hits.size(); i++){
			AndroidHit h = this.hits.get(i);			
			s.hits[i] = new ZenioGolfComService.JsonHit(new Date(h.getTimestamp() * 1000), h.getRawString());
		}	
		
		// The Date adapters from ZenioGolfComService control how created_at values are written, so
		// the JSON constructor can parse them again.
		Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new ZenioGolfComService.DateSerializer()).registerTypeAdapter(Date.class, new ZenioGolfComService.DateDeserializer()).create();
		return gson.toJson(s);
	}
	
	// getter & setter functions for database-specific data storage and retrieval functionality
	
	public ContentValues getSessionValues() {
		// Enums are stored by name(), not by toString or toExtension as in JSON, because
		// setSessionValues reads them back with valueOf.
		ContentValues values = new ContentValues();

		values.put("recorded_by", getRecordedBy());
		values.put("online_session_id", getOnlineID());
		
		values.put("session_timestamp", getTimestamp());
		values.put("player_id", playerID);
		values.put("putter_id", putterID);
		values.put("version_id", versionID);

		values.put("distance", sessionDistance.name());		
		values.put("training", sessionTraining.name());		
		values.put("type", sessionType.name());
		values.put("notes", notes);
		
		// The computed statistics are stored so that a loaded session gets them back from
		// setSessionValues instead of recalculating them from its hits.
		values.put("std_position_y", stdPositionY);
		values.put("std_position_z", stdPositionZ);
		values.put("std_rhythm", stdRhythm);
		values.put("avg_rhythm", avgRhythm);
		values.put("std_openclose_at_impact", stdOpencloseAtImpact);
		values.put("avg_openclose_at_impact", avgOpencloseAtImpact);
		values.put("avg_openclose_at_eob", avgOpenCloseAtEob);
		values.put("avg_openclose_at_eof", avgOpenCloseAtEof);
		values.put("avg_loft_at_impact", avgLoftAtImpact);
		values.put("avg_timing_backswing", avgTimingBackswing);
		values.put("avg_timing_forwardswing", avgTimingForwardswing);
		values.put("avg_timing_impact", avgTimingImpact);
		
		values.put("std_openclose_at_eob", stdOpenCloseAtEob);
		values.put("std_openclose_at_eof", stdOpenCloseAtEof);
		values.put("std_loft_at_impact", stdLoftAtImpact);
		values.put("std_timing_backswing", stdTimingBackswing);
		values.put("std_timing_forwardswing", stdTimingForwardswing);
		values.put("std_timing_impact", stdTimingImpact);
		
		values.put("position_distance", positionDistance);
		
		return values;
	}
	
	public ContentValues[] getHitsValues() {
		// One entry per hit, in list order; an empty session gives an empty array.
		ContentValues[] values = new ContentValues[hits.size()];
		
		int i = 0;
		for (AndroidHit h : hits) {
			values[i++] = h.getHitValues();
		}
		
		return values;
	}
	
	/**
	 * Returns the live list, not a copy, so changes made through it skip calculateScoreValues and
	 * the currentHit update.
	 */
	public ArrayList<AndroidHit> getHits() {
		if (hits != null)
			return hits;
		else 
			return new ArrayList<AndroidHit>();
	}
	
	public ContentValues getPlayerValues() {
		ContentValues values = new ContentValues();

		values.put("player_firstname", playerFirstName);
		values.put("player_lastname", playerLastName);
		values.put("player_email", playerEmail);
		
		return values;
	}
	
	public ContentValues getPutterValues() {
		ContentValues values = new ContentValues();

		values.put("putter_name", putterName);
		values.put("putter_weight", putterWeight);
		values.put("putter_length", putterLength);
		values.put("putter_lie", putterLie);
		values.put("putter_loft", putterLoft);
		
		return values;
	}
	
	public ContentValues getVersionValues() {
		ContentValues values = new ContentValues();

		values.put("version_firmware", versionFirmware);
		values.put("version_bluecore", versionBluecore);
		values.put("version_library", versionLibrary);
		values.put("version_application", versionApplication);
		
		return values;
	}
	
	/**
	 * Reads whichever row the cursor is on, so the caller must position it first. A missing column
	 * makes getColumnIndexOrThrow throw, and an unknown enum name makes valueOf throw. Hits,
	 * player, putter and version details are not read here; they come from the other set...Values
	 * methods.
	 */
	public void setSessionValues(Cursor sessionCur) {
		ID = sessionCur.getLong(sessionCur.getColumnIndexOrThrow("_id"));

		playerID = sessionCur.getLong(sessionCur.getColumnIndexOrThrow("player_id"));
		putterID = sessionCur.getLong(sessionCur.getColumnIndexOrThrow("putter_id"));
		versionID = sessionCur.getLong(sessionCur.getColumnIndexOrThrow("version_id"));
		
		setTimestamp(sessionCur.getLong(sessionCur.getColumnIndexOrThrow("session_timestamp")));
		sessionDistance = Distance.valueOf(sessionCur.getString(sessionCur.getColumnIndexOrThrow("distance")));
		sessionTraining = Training.valueOf(sessionCur.getString(sessionCur.getColumnIndexOrThrow("training")));
		sessionType = SessionType.valueOf(sessionCur.getString(sessionCur.getColumnIndexOrThrow("type")));
		notes = sessionCur.getString(sessionCur.getColumnIndexOrThrow("notes"));
		
		// restore session that has been loaded from db
		stdPositionY = sessionCur.getDouble(sessionCur.getColumnIndexOrThrow("std_position_y"));
		stdPositionZ = sessionCur.getDouble(sessionCur.getColumnIndexOrThrow("std_position_z"));
		stdRhythm = sessionCur.getDouble(sessionCur.getColumnIndexOrThrow("std_rhythm"));
		avgRhythm = sessionCur.getDouble(sessionCur.getColumnIndexOrThrow("avg_rhythm"));
		stdOpencloseAtImpact = sessionCur.getDouble(sessionCur.getColumnIndexOrThrow("std_openclose_at_impact"));
		avgOpencloseAtImpact = sessionCur.getDouble(sessionCur.getColumnIndexOrThrow("avg_openclose_at_impact"));
		
		onlineID = sessionCur.getLong(sessionCur.getColumnIndexOrThrow("online_session_id"));
		recordedBy = sessionCur.getString(sessionCur.getColumnIndexOrThrow("recorded_by"));
		
		avgOpenCloseAtEob = sessionCur.getDouble(sessionCur.getColumnIndexOrThrow("avg_openclose_at_eob"));
		avgOpenCloseAtEof = sessionCur.getDouble(sessionCur.getColumnIndexOrThrow("avg_openclose_at_eof"));
		avgLoftAtImpact = sessionCur.getDouble(sessionCur.getColumnIndexOrThrow("avg_loft_at_impact"));
		avgTimingBackswing = sessionCur.getDouble(sessionCur.getColumnIndexOrThrow("avg_timing_backswing"));
		avgTimingForwardswing = sessionCur.getDouble(sessionCur.getColumnIndexOrThrow("avg_timing_forwardswing"));
		avgTimingImpact = sessionCur.getDouble(sessionCur.getColumnIndexOrThrow("avg_timing_impact"));
		
		stdOpenCloseAtEob = sessionCur.getDouble(sessionCur.getColumnIndexOrThrow("std_openclose_at_eob"));
		stdOpenCloseAtEof = sessionCur.getDouble(sessionCur.getColumnIndexOrThrow("std_openclose_at_eof"));
		stdLoftAtImpact = sessionCur.getDouble(sessionCur.getColumnIndexOrThrow("std_loft_at_impact"));
		stdTimingBackswing = sessionCur.getDouble(sessionCur.getColumnIndexOrThrow("std_timing_backswing"));
		stdTimingForwardswing = sessionCur.getDouble(sessionCur.getColumnIndexOrThrow("std_timing_forwardswing"));
		stdTimingImpact = sessionCur.getDouble(sessionCur.getColumnIndexOrThrow("std_timing_impact"));
		
		positionDistance = sessionCur.getDouble(sessionCur.getColumnIndexOrThrow("position_distance"));
		
		loadedFromDatabase = true;
	}
	
	/**
	 * Replaces all hits with the cursor's rows, starting from the first. On an empty cursor,
	 * isAfterLast is true at once and the list stays empty. Neither scores nor currentHit are
	 * recalculated, since the stored statistics come from the session row.
	 */
	public void setHitsValues(Cursor hitsCur) {
		hits.clear();
		hitsCur.moveToFirst();
		while (!hitsCur.isAfterLast()) {
			hits.add(new AndroidHit(hitsCur));
			hitsCur.moveToNext();
		}
	}
	
	/**
	 * Uses only the first row. On an empty cursor the id and names stay unchanged.
	 */
	public void setPlayerValues(Cursor playerCur) {
		if(playerCur.moveToFirst()) {
			playerID = playerCur.getLong(playerCur.getColumnIndexOrThrow("_id"));
			playerFirstName = playerCur.getString(playerCur.getColumnIndexOrThrow("player_firstname"));
			playerLastName = playerCur.getString(playerCur.getColumnIndexOrThrow("player_lastname"));
			playerEmail = playerCur.getString(playerCur.getColumnIndexOrThrow("player_email"));
		}
	}
	
	/**
	 * Sets only the names; the player row id is set separately with setPlayer(long).
	 */
	public void setPlayer(String pFirstName, String pLastName, String pEmail) {
		playerFirstName = pFirstName;
		playerLastName = pLastName;
		playerEmail = pEmail;
	}
	
	public void setPlayer(long pID) {
		playerID = pID;
	}
	
	/**
	 * Same first-row-only rule as setPlayerValues.
	 */
	public void setPutterValues(Cursor putterCur) {
		if(putterCur.moveToFirst()) {
			putterID = putterCur.getLong(putterCur.getColumnIndexOrThrow("_id"));
			putterName = putterCur.getString(putterCur.getColumnIndexOrThrow("putter_name"));
			putterWeight = putterCur.getString(putterCur.getColumnIndexOrThrow("putter_weight"));
			putterLie = putterCur.getString(putterCur.getColumnIndexOrThrow("putter_lie"));
			putterLoft = putterCur.getString(putterCur.getColumnIndexOrThrow("putter_loft"));
			putterLength = putterCur.getString(putterCur.getColumnIndexOrThrow("putter_length"));
		}
	}
	
	public void setPutter(String pName, String pLength, String pWeight, String pLie, String pLoft) {
		putterName = pName;
		putterLength = pLength;
		putterWeight = pWeight;
		putterLie = pLie;
		putterLoft = pLoft;
	}
	
	public void setPutter(long pID) {
		putterID = pID;
	}
	
	/**
	 * Reading a version row also sets the firmware and bluecore strings, not just the id.
	 */
	public void setVersionValues(Cursor versionCur) {
		if (versionCur.moveToFirst()) {
			versionID = versionCur.getLong(versionCur.getColumnIndexOrThrow("_id"));
			versionFirmware = versionCur.getString(versionCur.getColumnIndexOrThrow("version_firmware"));
			versionBluecore = versionCur.getString(versionCur.getColumnIndexOrThrow("version_bluecore"));
			versionLibrary = versionCur.getString(versionCur.getColumnIndexOrThrow("version_library"));
			versionApplication = versionCur.getString(versionCur.getColumnIndexOrThrow("version_application"));
		}
	}
	
	// overwritten to allow session to contain only AndroidHit objects
	public void addHit(ZenioHit hit) {
		// A null hit or a hit that is not an AndroidHit is silently ignored. Each accepted hit
		// triggers a full recalculation and becomes the current hit.
		if (hit != null && hit instanceof AndroidHit) {
			hits.add((AndroidHit)hit);
			calculateScoreValues();
			
			// get version from any incoming hit (prefer last one)
			versionBluecore = hit.getBluecoreVersion();
			versionFirmware = hit.getFirmwareVersion();
			
			// set current hit to that one last added
			currentHit = hits.size() - 1;			
		}		
	}
		
	/**
	 * Out-of-range indexes return null instead of throwing.
	 */
	public ZenioHit getHit(int nr) {
		if (nr < 0 || nr >= hits.size())
			return null;
		
		return hits.get(nr);
	}
	
	public void removeHit(int nr) {
		if (nr >= 0 && nr < hits.size()) {
			// Removing the only hit leaves currentHit at -1 because of the clamp below.
			hits.remove(nr);
			calculateScoreValues();

			// current hit (index) must not exceed the number of hits in the session
			if (currentHit > hits.size() - 1)
				currentHit = hits.size() - 1;
		}
	}
	
	
	/**
	 * Returns -1 without changing anything unless the session type is HIGHSCORE.
	 */
	public int eliminateOutliersForMyBestSession() {
		int eliminatedOutliers=0;
		if (getSessionType().equals(ZenioSession.SessionType.HIGHSCORE)) {
			////find outliers, considering 100% valid hits only
			List<Integer> positions = new ArrayList<Integer>(); //save positions
			ZenioHit cHit;
			for (int i=0; i<getHitCount(); i++) {
				cHit = getHit(i);
				// A hit is an outlier if its open/close at impact or its rhythm lies more than two
				// standard deviations from the mean, or if both pad positions lie that far from
				// centerY and centerZ. Example: avg 1.0 and std 0.5 give a limit of 1.0, so a
				// value of 2.2 (distance 1.2) counts. Every hit is judged against the statistics
				// from before any removal.
				if (Math.abs(cHit.getOpencloseImpact()-avgOpencloseAtImpact)>stdOpencloseAtImpact*2. || 
					Math.abs(cHit.getRhythm()-avgRhythm)>stdRhythm*2. || 
					(Math.abs(cHit.getPadPositionY()-centerY)>stdPositionY*2. && 
					 Math.abs(cHit.getPadPositionZ()-centerZ)>stdPositionZ*2.)) {
					positions.add(i);
				}
			}
			//delete outliers starting at largest position
			//!since the ArrayList is shifted up after each removed entry, filling the gap, removing from the largest position to the smallest!
			Collections.sort(positions, Collections.reverseOrder());
			for (Integer positionOfOutlierToDelete : positions) {
				Log.d("AndroidSession", "Going to remove hit #"+positionOfOutlierToDelete);
				this.removeHit(positionOfOutlierToDelete);//this command recalculates session values
				eliminatedOutliers++; //technically not needed, as eliminatedOutliers==positions.size()
			}
		} else {
			Log.e("AndroidSession", "method eliminateOutliersForMyBestSession not allowed for sessionType="+getSessionType());
			eliminatedOutliers=-1; //not executed
		}
		return eliminatedOutliers;
	}
	
	
	public int getHitCount() {
		return hits.size();
	}
	
	public long getID() {
		return this.ID;
	}
	
	public long getPlayerID() {
		return this.playerID;
	}
	
	public long getVersionID() {
		return this.versionID;
	}
	
	public long getPutterID() {
		return this.putterID;
	}
	
	public int getMaxHits() {
		return this.maxHits;
	}
	
	public void setMaxHits(int max) {
		this.maxHits = max;
	}
	
	public boolean isLoadedFromDatabase() {
		return loadedFromDatabase;
	}
	
	/**
	 * True only for a session that has neither come from a cursor or JSON nor been marked as
	 * stored.
	 */
	public boolean isTransient() {
		return !loadedFromDatabase && !storedToDatabase;
	}
	
	public boolean isPersistent() {
		return !isTransient();
	}
	
	/**
	 * One-way: nothing shown here clears the flag again.
	 */
	public void setStoredToDatabase() {
		if (!storedToDatabase) 
			storedToDatabase = true;
	}
	
	/**
	 * Both the library and the application version must be non-null and non-empty.
	 */
	public boolean isApplicationVersionDataAvailable() {
		boolean retVal = false;
		
		if(versionLibrary != null && versionApplication !=null 
				&& !versionLibrary.equals("") && !versionApplication.equals(""))
			retVal = true;
		
		return retVal;
	}
	
	/**
	 * Adds the bluecore and firmware checks on top of isApplicationVersionDataAvailable.
	 */
	public boolean isFullVersionDataAvailable() {
		boolean retVal = false;
		
		if(isApplicationVersionDataAvailable()) {
			if(versionBluecore != null && versionFirmware !=null 
					&& !versionBluecore.equals("") && !versionFirmware.equals(""))
				retVal = true;
		}
		return retVal;
	}
	
	/**
	 * Only the putter name is checked; length, weight, lie and loft may be empty.
	 */
	public boolean isPutterDataAvailable() {
		boolean retVal = false;
		
		if(putterName != null && !putterName.equals("")) 
				retVal = true;
		
		return retVal;
	}
	
	public boolean isPlayerDataAvailable() {
		boolean retVal = false;
		
		// The first name must be non-empty, but the last name only has to be non-null and may be
		// empty; the email is not checked.
		if(playerFirstName != null && playerLastName != null && !playerFirstName.equalsIgnoreCase(""))
			retVal = true;
		
		return retVal;
	}
	
	public long getPlayerIDDefaultValue() {
		return FOREIGN_KEY_DEFAULT_VALUE;
	}
	
	public long getPutterIDDefaultValue() {
		return FOREIGN_KEY_DEFAULT_VALUE;
	}
	
	public long getVersionIDDefaultValue() {
		return FOREIGN_KEY_DEFAULT_VALUE;
	}

	public long getOnlineID() {
		return onlineID;
	}

	public void setOnlineID(long onlineID) {
		this.onlineID = onlineID;
	}

	public String getRecordedBy() {
		return recordedBy;
	}

	public void setRecordedBy(String recordedBy) {
		this.recordedBy = recordedBy;
	}
}
