/*
 * Maps a hit to and from a database row. The cursor constructor reads timing, loft, pad position,
 * open/close and raw line columns by name into the inherited ZenioHit fields, and keeps the row's
 * session id. getHitValues writes the same fields back under the same column names, so a saved hit
 * loads back with equal values. The string constructors leave parsing to ZenioHit and leave the
 * session id at -1.
 */
package com.lorvaro.android.zenio.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.lorvaro.math.ZenioHit;

/**
 * An android hit object, extending the plain hit so it can be loaded from and stored to the database.
 *
 */
public class AndroidHit extends ZenioHit {
	
	
	/**
	 * -1 means the hit was built from a line rather than read from a row. Only the cursor
	 * constructor sets a real value.
	 */
	private long sessionID = -1;	//used when a hit is loaded from DB
	
	
	/**
	 * Creates a hit from a bluetooth line, optionally parsed as a status line.
	 * @param btline
	 * @param parseAsStatus
	 */
	public AndroidHit(String btline, boolean parseAsStatus) {
		super(btline, parseAsStatus);
		this.sessionID=-1;
	}

	/**
	 * The cursor must already be positioned on a row. Each column is looked up by name, and a
	 * missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
	 */
	public AndroidHit(Cursor hitCur) {
		super();
		sessionID = -1;
		// Load time is measured only when debug logging is enabled for this tag. Otherwise
		// startLoad stays 0 and is not used.
		final boolean DEBUG = Log.isLoggable("Androidhit", Log.DEBUG);
		long startLoad = 0;
		if (DEBUG) {
			startLoad = System.currentTimeMillis();
		}
	
		sessionID = hitCur.getLong(hitCur.getColumnIndexOrThrow("session_id"));
		this.setTimestamp(hitCur.getLong(hitCur.getColumnIndexOrThrow("hit_timestamp")));

		timingBackswing = hitCur.getInt(hitCur.getColumnIndexOrThrow("time_backswing"));
		timingForwardswing = hitCur.getInt(hitCur.getColumnIndexOrThrow("time_forwardswing"));
		timingImpact = hitCur.getInt(hitCur.getColumnIndexOrThrow("time_impact"));

		loftEoB = hitCur.getDouble(hitCur.getColumnIndexOrThrow("loft_eob"));
		loftEoF = hitCur.getDouble(hitCur.getColumnIndexOrThrow("loft_eof"));
		loftImpact = hitCur.getDouble(hitCur.getColumnIndexOrThrow("loft_impact"));

		padPositionY = hitCur.getDouble(hitCur.getColumnIndexOrThrow("position_y"));
		padPositionZ = hitCur.getDouble(hitCur.getColumnIndexOrThrow("position_z"));
		// These two log lines run on every load, not only when DEBUG is true.
		Log.d("Androidhit", "read posY="+padPositionY+" from DB for Hit with TS="+getTimestamp());
		Log.d("Androidhit", "going to save posZ="+padPositionZ+" from DB for Hit with TS="+getTimestamp());
		
		opencloseEoB = hitCur.getDouble(hitCur.getColumnIndexOrThrow("openclose_eob"));
		opencloseEoF = hitCur.getDouble(hitCur.getColumnIndexOrThrow("openclose_eof"));
		opencloseImpact = hitCur.getDouble(hitCur.getColumnIndexOrThrow("openclose_impact"));

		// The stored string is assigned as it is, with no unzipping here.
		btline = hitCur.getString(hitCur.getColumnIndexOrThrow("raw_data_zipped"));

		if (DEBUG) {
			long elapsedTime = System.currentTimeMillis() - startLoad;
			Log.d("Androidhit", "load of hit (without btline) from cursor took "+elapsedTime+"[ms].");
		}
	}

	
	public AndroidHit(String btline) {
		super(btline);
	}
		

	/**
	 * Keys mirror the columns read by the cursor constructor. There is no session_id entry, so the
	 * session link is not part of these values.
	 */
	public ContentValues getHitValues() {
		ContentValues cv = new ContentValues();
		cv.put("hit_timestamp", getTimestamp());

		cv.put("time_backswing", timingBackswing);
		cv.put("time_forwardswing", timingForwardswing);		
		cv.put("time_impact", timingImpact);

		cv.put("loft_eob", loftEoB);
		cv.put("loft_eof", loftEoF);
		cv.put("loft_impact", loftImpact);

		// Pad position is read through getters here, while the other fields are read directly.
		cv.put("position_y", getPadPositionY());
		cv.put("position_z", getPadPositionZ());
		Log.d("Androidhit", "going to save posY="+getPadPositionY()+" for Hit with TS="+getTimestamp());
		Log.d("Androidhit", "going to save posZ="+getPadPositionZ()+" for Hit with TS="+getTimestamp());

		cv.put("openclose_eob", opencloseEoB);
		cv.put("openclose_eof", opencloseEoF);
		cv.put("openclose_impact", opencloseImpact);
		
		cv.put("raw_data_zipped", btline);

		return cv;
	}

	/**
	 * Returns btline, whether it was parsed from a Bluetooth line or read from the raw_data_zipped
	 * column.
	 */
	public String getRawString() {
		return btline;
	}
}
