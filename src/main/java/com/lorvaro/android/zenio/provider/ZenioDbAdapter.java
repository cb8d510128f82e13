package com.lorvaro.android.zenio.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorvaro.math.ZenioSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Database access for players, putters, versions, sessions and hits.
 */
public class ZenioDbAdapter {

	private static final String TAG = "ZenioDbAdapter";

	private static ZenioDbAdapter mDbAdapter;

	private ZenioDatabase mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;

    /**
     * Column lists used by the fetch methods of this class; callers read the values by column
     * name.
     */
    private static final String[] playerCols = new String[] {
        "_id",
        "player_firstname",
        "player_lastname",
        "player_email"
    };

    private static final String[] versionCols = new String[] {
        "_id",
        "version_application",
        "version_library",
        "version_bluecore",
        "version_firmware"
    };

    private static final String[] putterCols = new String[] {
        "_id",
        "putter_name",
        "putter_weight",
        "putter_length",
        "putter_lie",
        "putter_loft"
    };

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 *
	 * @param ctx
	 *            the Context within which to work
	 */
	public ZenioDbAdapter(Context ctx, int construct_hint) {

		this.mCtx = ctx;
		mDbHelper = new ZenioDatabase(ctx);
		// The writable database is opened right away, so creating or upgrading the schema happens
		// when the adapter is constructed.
		mDb = mDbHelper.getWritableDatabase();
	}

	/**
	 * The adapter is created once; later calls return the same instance and ignore their ctx
	 * argument, so the first caller's context is the one kept.
	 */
	public static ZenioDbAdapter getInstance(Context ctx) {
		if (mDbAdapter == null) {
			mDbAdapter = new ZenioDbAdapter(ctx,0);
		}
		return mDbAdapter;
	}

	/* SESSIONS */

	/**
	 * Insert a new session and its hits into the database. Player, putter and version entries
	 * are reused if they already exist in their respective table, otherwise they are inserted.
	 *
	 * @param session
	 *            the session to store
	 * @return rowId of the session or -1 if failed
	 */
	public long insertSession(AndroidSession session) {

		// startTime is only taken when debug logging is on; the same check guards the elapsed time
		// log below, so the difference never uses the initial 0.
		long startTime = 0;
		boolean sessionStorageFinishedWithoutException = false;

		if (Log.isLoggable(TAG, Log.DEBUG)) {
			startTime = System.currentTimeMillis();
		}

		ContentValues sessionValues = session.getSessionValues();
		ContentValues[] hitsValues = session.getHitsValues();

		// Version, putter, player, session and hits are written in one transaction. If the session
		// insert returns -1, the transaction is never marked successful, so endTransaction also
		// rolls back any version, putter or player rows inserted here.
		mDb.beginTransaction();
		long sid;
		try {
			// A lookup runs only when the session still holds the default version id and has
			// application version data; otherwise the session's own version_id is kept. The same
			// pattern is used for putter and player below.
			if (session.getVersionID() == session.getVersionIDDefaultValue() && session.isApplicationVersionDataAvailable()) {
				ContentValues version = session.getVersionValues();
				String v_app = version.getAsString("version_application");
				String v_lib = version.getAsString("version_library");

				// find existing or create version entry
				long vid = -1;
				Cursor versionCursor = null;
				try {
					versionCursor = fetchVersion(v_app,v_lib);
					if (versionCursor == null || versionCursor.getCount() <=0) {
						// default behaviour: database has no entries for version, insert one
						vid = insertVersion(version);
						Log.d(TAG, "inserted new version entry with id="+vid+" for session.");
					} else {
						// Several version rows may share application and library versions and
						// differ only in bluecore and firmware. With full data, a row is reused
						// only if both of those match, compared case-insensitively; otherwise a
						// new row is added.
						if (session.isFullVersionDataAvailable()) {
							// version_bluecore and version_firmware are set, so try to find a row
							// which matches all data
							// TODO would be better to have one query returning all needed data, not just some rows
							boolean foundEntryWithBluecoreAndFirmwareMatching = false;
							String v_bluecore = version.getAsString("version_bluecore");
							String v_firmware = version.getAsString("version_firmware");
							// The cursor is still before its first row, because getCount does not
							// move it, so moveToNext visits every row starting with the first. A
							// null bluecore or firmware in the table never matches, since
							// equalsIgnoreCase(null) is false.
							while (versionCursor.moveToNext()) {
								String c_bluecore = versionCursor.getString(versionCursor.getColumnIndexOrThrow("version_bluecore"));
								String c_firmware = versionCursor.getString(versionCursor.getColumnIndexOrThrow("version_firmware"));
								if (v_bluecore.equalsIgnoreCase(c_bluecore) && v_firmware.equalsIgnoreCase(c_firmware)) {
									// found a row matching bluecore and firmware versions, get id and break while loop
									foundEntryWithBluecoreAndFirmwareMatching = true;
									vid = versionCursor.getLong(versionCursor.getColumnIndexOrThrow("_id"));
									// The first matching row wins; later duplicates are not
									// examined.
									Log.d(TAG, "found existing version entry with id=" + vid + " for session.");
									break;
								}
							}
							if (!foundEntryWithBluecoreAndFirmwareMatching) {
								// no row in version table matched all needed data: create new entry
								vid = insertVersion(version);
								Log.d(TAG, "inserted new version entry with id=" + vid + " for session.");
							}
						} else {
							// no blucore/firmware info, use some existing entry, if available
							if (versionCursor.moveToFirst()) {
								vid = versionCursor.getLong(versionCursor.getColumnIndexOrThrow("_id"));
								Log.d(TAG,"found existing version entry with id="+vid+" for session.");
							}
						}
					}
				} finally {
					if (versionCursor != null) { versionCursor.close(); }
				}
				// version should be found now
				if (vid != -1) {
					// A vid of -1 leaves version_id out of the values, so the session is stored
					// with whatever the column default is.
					sessionValues.put("version_id", vid);
					Log.d(TAG, "found fk to version table: version_id="+vid);
				} else {
					Log.e(TAG, "failed to find fk to version table - this must not happen!");
				}
			} else {
				Log.d(TAG, "version_id="+session.getVersionID()+" already set for session!");
			}





			if (session.getPutterID() == session.getPutterIDDefaultValue() && session.isPutterDataAvailable()) {
				// find existing or create putter entry
				long pid = -1;
				ContentValues putterValues = session.getPutterValues();
				String putterName = putterValues.getAsString("putter_name");
				Cursor putterCursor = null;
				try {
					// Putters are matched by name only, so a stored putter with the same name is
					// reused even if its weight, length, lie or loft differ.
					putterCursor = fetchPutter(putterName);
					if (putterCursor == null || putterCursor.getCount() <=0) {
						pid = insertPutter(putterValues);
						Log.d(TAG, "inserted new putter entry with id="+pid+" for session.");
					} else {
						if (putterCursor.moveToFirst()) {
							pid = putterCursor.getLong(putterCursor.getColumnIndexOrThrow("_id"));
							Log.d(TAG,"found existing putter entry with id="+pid+" for session.");
						}
					}
				} finally {
					if (putterCursor != null) { putterCursor.close(); }
				}
				// putter should be found now
				if (pid != -1) {
					// A pid of -1 leaves putter_id unset in the session values.
					sessionValues.put("putter_id", pid);
					Log.d(TAG, "found fk to putter table: putter_id="+pid);
				} else {
					Log.e(TAG, "failed to find fk to putter table - this must not happen!");
				}
			} else {
				Log.d(TAG,"putter_id="+session.getPutterID()+" already set for session.");
			}




			if (session.getPlayerID() == session.getPlayerIDDefaultValue() && session.isPlayerDataAvailable()) {
				ContentValues player = session.getPlayerValues();
				String firstname = player.getAsString("player_firstname");
				String name = player.getAsString("player_lastname");
				String email = player.getAsString("player_email");

				// find existing or create player entry
				long plid = -1;
				Cursor playerCursor = null;
				try {
					// Players are matched by first and last name only; the email is ignored, so an
					// existing player with other email is reused and the new email is not saved.
					playerCursor = fetchPlayer(firstname,name);
					if (playerCursor == null || playerCursor.getCount() <=0) {
						plid = insertPlayer(firstname,name,email);
						Log.d(TAG, "inserted new player entry with id="+plid+" for session.");
					} else {
						if (playerCursor.moveToFirst()) {
							plid = playerCursor.getLong(playerCursor.getColumnIndexOrThrow("_id"));
							Log.d(TAG,"found existing player entry with id="+plid+" for session.");
						}
					}
				} finally {
					if (playerCursor != null) { playerCursor.close(); }
				}
				// player should be found now
				if (plid != -1) {
					// A plid of -1 leaves player_id unset in the session values.
					sessionValues.put("player_id", plid);
					Log.d(TAG, "found fk to player table: player_id="+plid);
				} else {
					Log.e(TAG, "failed to find fk to player table - this must not happen!");
				}
			} else {
				Log.d(TAG, "player_id="+session.getPlayerID()+" already set for session.");
			}





			// do it, insert session and hits
			sid = mDb.insert("sessions", null, sessionValues);
			Log.d(TAG,"inserted session (id="+sid+")");

			// Only a stored session row lets the hits be linked and the whole transaction commit;
			// when sid is -1 the method returns -1 and nothing stays in the database.
			if (sid != -1) {
				for (ContentValues hValues : hitsValues) {
					// Each hit is linked to the session just inserted; this overwrites any
					// session_id already in the hit values.
					hValues.put("session_id", sid);
					long hid = mDb.insert("hits", null, hValues);
					Log.d(TAG, "inserted hit (id=" + hid + ")");
				}
				mDb.setTransactionSuccessful();
				sessionStorageFinishedWithoutException = true;
			}
		} finally {
			// ends the transaction, rolling back unless it was marked successful
			mDb.endTransaction();
			if (sessionStorageFinishedWithoutException) {
				// The session is flagged as stored only after setTransactionSuccessful ran, so a
				// rolled back save leaves the flag untouched.
				session.setStoredToDatabase();
			}
		}

		if (Log.isLoggable(TAG, Log.DEBUG)) {
			long endTime = System.currentTimeMillis();
			long elapsedTime = endTime - startTime;
			Log.d(TAG, "save of session (with btline for hits) took " + elapsedTime + "[ms].");
		}

		return sid;
	}

	/**
	 * Delete the session with the given rowId
	 *
	 * @param rowId
	 *            id of session to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteSession(long rowId) {
		// Returns true if at least one row was deleted, false for an unknown id.
		return mDb.delete("sessions", "_id=" + rowId, null) > 0;
	}

	public void deleteEverything() {
		mDbHelper.clearDatabase(mDb);
	}

	/**
	 * Return a Cursor over the session of the given type. {@link ZenioSession.SessionType#OTHER} can be used to retrieve all sessions.
	 *
	 * The sessions are ordered by their timestamp, newest first.
	 *
	 * @param type SessionType to include in the cursor.
	 * @return Cursor over the sessions for the given type.
	 *
	 */
	public Cursor fetchAllSessions(ZenioSession.SessionType type) {

        String[] cols = new String[] {
            "sessions._id AS _id",
            ZenioDatabase.SessionsFunctions.IMPACT_SCORE(0.75,0.75) + " AS impact_score",
            "online_session_id",
            "recorded_by",
            "notes",
            "session_timestamp",
            "distance",
            "training",
            "type",
            "std_position_y",
            "std_position_z",
            "position_distance",
            "std_rhythm",
            "avg_rhythm",
            "std_openclose_at_impact",
            "avg_openclose_at_impact",
            "std_openclose_at_eob",
            "avg_openclose_at_eob",
            "std_openclose_at_eof",
            "avg_openclose_at_eof",
            "std_loft_at_impact",
            "avg_loft_at_impact",
            "std_timing_backswing",
            "avg_timing_backswing",
            "std_timing_forwardswing",
            "avg_timing_forwardswing",
            "std_timing_impact",
            "avg_timing_impact",
            "player_firstname",
            "player_lastname",
            "putter_name",
            "count(hits._id) AS hitcount",
        };

        // Filters on the session type name. OTHER is the exception: it drops the filter entirely
        // and returns sessions of every type.
        String whereString = "sessions.type=?";
        String[] whereArguments = new String[] { type.name() };
        if (type.equals(ZenioSession.SessionType.OTHER)) {
            whereString = "";
            whereArguments = new String[] {};
        }

		// The LEFT JOINs keep sessions without player, putter or hits. Grouping by sessions._id
		// collapses the one row per hit back to one row per session, so hitcount is the number of
		// hits, and 0 for a session without hits because count ignores NULL ids.
		Cursor c = mDb.query("sessions " +
						"LEFT JOIN players ON player_id=players._id " +
                        "LEFT JOIN putters ON putter_id=putters._id " +
                        "LEFT JOIN hits ON sessions._id=hits.session_id",
				cols,
                whereString,
                whereArguments,
                "sessions._id",
                null,
				"session_timestamp DESC"
        );
		return c;
	}

	/**
	 * Returns the local id of the first session synced under this online id, or -1 when none is
	 * found.
	 */
	public long findSyncedSession(long onlineSessionId) {

		long rowId = -1;

		String[] sessionCols = new String[] { "_id" };
		Cursor sessionCursor = mDb.query("sessions",
				sessionCols,
				"online_session_id=" + onlineSessionId,
				null,
				null,
				null,
				null
		);
		if (sessionCursor == null) {
			return -1;
		} else if (sessionCursor.moveToFirst()) {
			// Column 0 is _id, the only column queried.
			rowId = sessionCursor.getLong(0);
		}
		sessionCursor.close();
		return rowId;
	}


	/**
	 * Return the session that matches the given rowId, together with its hits, player, putter
	 * and version.
	 *
	 * @param rowId
	 *            id of session to retrieve
	 * @return the matching session, or null if it could not be found/retrieved
	 */
	public AndroidSession fetchSession(long rowId) throws SQLException {

		AndroidSession session = new AndroidSession();

		String[] sessionCols = new String[] {
				"_id", /* 0 */
				"player_id", /* 1 */
				"putter_id", /* 2 */
				"version_id", /* 3 */
				"session_timestamp",/* 4 */
				"distance",/* 5 */
				"training",/* 6 */
				"recorded_by",/* 7 */
                "online_session_id",/* 8 */
                "type",/* 9 */
				"notes", /* 10 */
				"std_position_y", /* 11 */
				"std_position_z", /* 12 */
				"std_rhythm", /* 13 */
				"avg_rhythm", /* 14 */
				"std_openclose_at_impact", /* 15 */
				"avg_openclose_at_impact", /* 16 */
				"std_openclose_at_eob", /* 17 */
				"avg_openclose_at_eob", /* 18 */
				"std_openclose_at_eof",/* 19 */
				"avg_openclose_at_eof",/* 20 */
				"std_loft_at_impact",/* 21 */
				"avg_loft_at_impact",/* 22 */
				"std_timing_backswing",/* 23 */
				"avg_timing_backswing",/* 24 */
				"std_timing_forwardswing",/* 25 */
				"avg_timing_forwardswing",/* 26 */
				"std_timing_impact",/* 27 */
				"avg_timing_impact",/* 28 */
                "position_distance"/* 29 */
		};

		String[] hitCols = new String[] {
				"_id", /* 0 */
				"session_id", /* 1 */
				"hit_timestamp", /* 2 */
				"position_y",/* 3 */
				"position_z", /* 4 */
				"openclose_eob", /* 5 */
				"openclose_eof",/* 6 */
				"openclose_impact",/* 7 */
				"loft_eob", /* 8 */
				"loft_eof",/* 9 */
				"loft_impact",/* 10 */
				"time_backswing",/* 11 */
				"time_forwardswing",/* 12 */
				"time_impact", /* 13 */
                "raw_data_zipped" /* 14 */
		};

        // This local array shadows the field of the same name and lists the columns in another
        // order.
        String[] putterCols = new String[] {
            "_id",
            "putter_name",
            "putter_length",
            "putter_weight",
            "putter_lie",
            "putter_loft"
        };

        // Shadows the field versionCols, also with another column order.
        String[] versionCols = new String[] {
            "_id",
            "version_firmware",
            "version_bluecore",
            "version_library",
            "version_application"
        };

		// The session row is read first because its player, putter and version ids select the rows
		// of the other tables. Returns null if no session has this id.
		Cursor sessionCursor = mDb.query("sessions", sessionCols, "_id=" + rowId, null,
				null, null, null);
		if (sessionCursor == null) {
			return null;
		} else if (sessionCursor.moveToFirst()) {
			session.setSessionValues(sessionCursor);
            Cursor hitsCursor = mDb.query("hits", hitCols, "session_id=" + rowId, null,
                    null, null, "hit_timestamp ASC");
            if (hitsCursor == null) {
                return null;
            } else {
                Cursor playerCursor = mDb.query("players",playerCols,"_id="+session.getPlayerID(),null,null,null,null);
                if (playerCursor == null) {
                    return null;
                } else {
                	Cursor putterCursor = mDb.query("putters",putterCols,"_id="+session.getPutterID(),null,null,null,null);
                    if (putterCursor == null) {
                        return null;
                    } else {
                        Cursor versionCursor = mDb.query("versions",versionCols,"_id="+session.getVersionID(),null,null,null,null);
                        if (versionCursor == null) {
                            return null;
                        } else {
                            session.setHitsValues(hitsCursor);
                            session.setVersionValues(versionCursor);
                            session.setPutterValues(putterCursor);
                            session.setPlayerValues(playerCursor);
                            // close all cursors
                            sessionCursor.close();
                            hitsCursor.close();
                            playerCursor.close();
                            putterCursor.close();
                            versionCursor.close();
                        }
                    }
                }
            }
        } else {
        	sessionCursor.close();
        	return null;
        }
		return session;
	}

	/**
	 * Only the newest highscore session of the player is considered, not a score comparison.
	 */
	public AndroidSession fetchMyBestSession(long playerId) throws  SQLException {

		String[] sessionCols = new String[] {
				"_id", /* 0 */
				"player_id", /* 1 */
				"session_timestamp",/* 2 */
				"distance",/* 3 */
				"training",/* 4 */
                "type", /* 5 */
		};

		// Stays null when the player has no highscore session.
		AndroidSession session = null;
		// Picks the newest HIGHSCORE session of the player; the limit "1" keeps only that row. The
		// full session, hits included, is then loaded through fetchSession, which can still return
		// null.
		Cursor sessionCursor = mDb.query(
				"sessions",
				sessionCols,
				"player_id=? AND type='" + ZenioSession.SessionType.HIGHSCORE.toString().toUpperCase() + "'",
				new String[] { String.valueOf(playerId) },
				null, // group by
				null, // having
                "session_timestamp DESC",
                "1"
        );
		if (sessionCursor != null) {
			if (sessionCursor.moveToFirst()) {
				long findMyBestSessionId = sessionCursor.getLong(sessionCursor.getColumnIndexOrThrow("_id"));
				sessionCursor.close();
				Log.d(TAG,"found myBest session - id is " + findMyBestSessionId);
				if (findMyBestSessionId != -1) {
					session = fetchSession(findMyBestSessionId);
				} else {
					Log.e(TAG,"findMyBestSessionId=-1 - this must not happen!");
				}
			} else {
				Log.d(TAG, "no myBest session found!");
				sessionCursor.close();
			}
		}
		return session;
	}

    private class InternalHighscoreSessionWrapper {
        long id = -1;
        int timestamp = -1;
        public InternalHighscoreSessionWrapper() { this.id = -1; this.timestamp = -1; }
        public InternalHighscoreSessionWrapper(long id, int timestamp) { this.id = id; this.timestamp = timestamp; }
    }

	/**
	 * Return a List with all sessions for the player specified by player id. If the player id is not a valid,
	 * empty List is returned.
	 *
	 * The order of the sessions is determined by the specific implementation of the database.
	 *
	 * @param playerId id of player to get sessions for.
	 * @return list of all sessions with the player's id, empty List if id is invalid or no sessions where
	 * found.
	 *
	 */
	public List<ZenioSession> fetchAllSessionsForPlayer(long playerId) {

		List<ZenioSession> sessions = new ArrayList<ZenioSession>();

		// -1 is treated as "no player" and yields an empty list without querying.
		if (playerId == -1) {
			Log.d(TAG,"returning " + sessions.size() + " sessions for player " + playerId);
			return sessions;
		}

		// All sessions here belong to the same player, so one player cursor is queried once,
		// handed to every session and closed only after the loop.
		Cursor playerCursor = fetchPlayer(playerId);

        String[] sessionCols = new String[] {
                "_id", /* 0 */
                "player_id", /* 1 */
                "putter_id", /* 2 */
                "version_id", /* 3 */
                "session_timestamp",/* 4 */
                "recorded_by",/* 5 */
                "online_session_id",/* 6 */
                "distance",/* 7 */
                "training",/* 8 */
                "type",/* 9 */
                "notes", /* 10 */
                "std_position_y", /* 11 */
                "std_position_z", /* 12 */
                "std_rhythm", /* 13 */
                "avg_rhythm", /* 14 */
                "std_openclose_at_impact", /* 15 */
                "avg_openclose_at_impact", /* 16 */
                "std_openclose_at_eob", /* 17 */
                "avg_openclose_at_eob", /* 18 */
                "std_openclose_at_eof",/* 19 */
                "avg_openclose_at_eof",/* 20 */
                "std_loft_at_impact",/* 21 */
                "avg_loft_at_impact",/* 22 */
                "std_timing_backswing",/* 23 */
                "avg_timing_backswing",/* 24 */
                "std_timing_forwardswing",/* 25 */
                "avg_timing_forwardswing",/* 26 */
                "std_timing_impact",/* 27 */
                "avg_timing_impact",/* 28 */
                "position_distance"/* 29 */
        };

        String[] hitCols = new String[] {
                "_id", /* 0 */
                "session_id", /* 1 */
                "hit_timestamp", /* 2 */
                "position_y",/* 3 */
                "position_z", /* 4 */
                "openclose_eob", /* 5 */
                "openclose_eof",/* 6 */
                "openclose_impact",/* 7 */
                "loft_eob", /* 8 */
                "loft_eof",/* 9 */
                "loft_impact",/* 10 */
                "time_backswing",/* 11 */
                "time_forwardswing",/* 12 */
                "time_impact", /* 13 */
                "raw_data_zipped" /* 14 */
        };

        String[] putterCols = new String[] {
                "_id",
                "putter_name",
                "putter_length",
                "putter_weight",
                "putter_lie",
                "putter_loft"
        };

        String[] versionCols = new String[] {
                "_id",
                "version_firmware",
                "version_bluecore",
                "version_library",
                "version_application"
        };

        // No order is given, so the list order is whatever SQLite returns.
        Cursor sessionCursor = mDb.query("sessions", sessionCols, "player_id = ?", new String[]{String.valueOf(playerId)},
                null, null, null);
        if (sessionCursor == null) {
            Log.w(TAG,"session cursor is null for player " + playerId);
            return sessions;
        }

        int sessionCursorSize = sessionCursor.getCount();
        Log.d(
                TAG,
                String.valueOf(sessionCursorSize) + " sessions for player " + playerId + " will be loaded."
        );
        if (sessionCursorSize > 0) {
            // The cursor starts before its first row, so moveToNext first lands on row 0; the loop
            // stops once the last row has been read. The sizeCursorSize check keeps an empty
            // cursor from entering the loop.
            do {
                sessionCursor.moveToNext();
                AndroidSession currentSession = new AndroidSession();
                currentSession.setSessionValues(sessionCursor);
                Log.d(TAG,"loading session " + currentSession.getID() + " for player " + playerId + ".");
                // Hits are read oldest first.
                Cursor hitsCursor = mDb.query("hits",hitCols,"session_id=" + currentSession.getID(), null, null, null, "hit_timestamp ASC");
                if (hitsCursor == null) {
                    Log.w(TAG,"hits cursor is null for player " + playerId);
                    return sessions;
                }

                Cursor putterCursor = mDb.query(
                        "putters",
                        putterCols,
                        "_id=" + currentSession.getPutterID(),
                        null,
                        null,
                        null,
                        null
                );
                if (putterCursor == null) {
                    Log.w(TAG,"putter cursor is null for player " + playerId);
                    return sessions;
                }

                Cursor versionCursor = mDb.query(
                        "versions",
                        versionCols,
                        "_id=" + currentSession.getVersionID(),
                        null,
                        null,
                        null,
                        null
                );
                if (versionCursor == null) {
                    Log.w(TAG,"version cursor is null for player " + playerId);
                    return sessions;
                }

                currentSession.setHitsValues(hitsCursor);
                currentSession.setVersionValues(versionCursor);
                currentSession.setPutterValues(putterCursor);
                currentSession.setPlayerValues(playerCursor);

                sessions.add(currentSession);
                // close all local cursors
                hitsCursor.close();
                putterCursor.close();
                versionCursor.close();
            } while (!sessionCursor.isLast());
        }

        // close all open cursors
        playerCursor.close();
        sessionCursor.close();

        // return list of sessions
        Log.d(TAG,"returning " + sessions.size() + " sessions for player " + playerId);
        return sessions;
    }


	/**
	 * Update the note field to be newNote of the session with the given rowId.
	 *
	 * @param rowId the id of the session to update, must be a valid id.
	 * @param newNote the new note to replace the existing note for the given session id.
	 * @return the number of rows affected
	 */
	public int updateSessionNote(long rowId, String newNote) {
		ContentValues values = new ContentValues();
		values.put("notes", newNote);
		// Returns 0 when no session has this id.
		int affectedRows = mDb.update("sessions", values, "_id=?",
				new String[] { String.valueOf(rowId) });
		Log.d(TAG, "session=" + rowId + " was updated to new note=" + newNote + " : affected" +
                " rows=" + affectedRows + " [must be one!]");
		return affectedRows;
	}

    /**
     * Update the onlineId field to be newOnlineId of the session with the given rowId.
     *
     * @param rowId the id of the session to update, must be a valid id.
     * @param newOnlineId the new onlineId to replace the existing onlineId for the given session
     *                    id.
     * @return the number of rows affected
     */
    public int updateSessionOnlineId(long rowId, long newOnlineId) {
        ContentValues values = new ContentValues();
        values.put("online_session_id", newOnlineId);
        // Returns 0 when no session has this id.
        int affectedRows = mDb.update("sessions", values, "_id=?",
                new String[] { String.valueOf(rowId) });
        Log.d(
                TAG,
                "session=" + rowId + " was updated to new onlineId=" + newOnlineId + " : affected" +
                        " rows=" + affectedRows + " [must be one!]"
        );
        return affectedRows;
    }

    /**
	 * Insert a version entry into the database.
	 *
	 * @param versionValues
	 * 			containing the information about the version.
	 *
	 * @return row id of entry, or -1 if failed
	 */
	protected long insertVersion(ContentValues versionValues) {
		// Returns -1 if SQLite rejects the row; insertSession then leaves version_id unset.
		long vid = mDb.insert("versions", null, versionValues);
        Log.d(TAG,"inserted version (id="+vid+")");
        return vid;
	}

    /**
     * Return a Cursor over the versions which contains the data given as parameter. The database
     * can contain more rows than the one returned.
     *
     * @param zenio_version
     * @param zenio_library
     * @return Cursor to list of versions containing parameters, containing <i>_id</i>s;
     *         <i>version_application</i>; <i>version_library</i>; <i>version_bluecore</i>;
     *         <i>version_firmware</i>
     */
    public Cursor fetchVersion(String zenio_version, String zenio_library) {

        // May return several rows, one per bluecore and firmware combination stored for this
        // application and library version.
        Cursor versionCursor = mDb.query(
                "versions",
                versionCols,
                "version_application=? AND version_library=?",
                new String[] { zenio_version, zenio_library },
                null, /* groupBy */
                null, /* having */
                null /* orderBy */
        );
        return versionCursor;
    }

    /**
	 * Insert a putter into the database.
	 *
	 * @param 	putterValues
	 * 			ContentValues wit well-named, non-null entries are expected.
	 * @return 	PutterID
	 */
	protected long insertPutter(ContentValues putterValues) {
		long pid = mDb.insert("putters", null, putterValues);
        Log.d(TAG,"inserted putter (id="+pid+")");
        return pid;
	}

	/**
	 * Insert a putter into the database. All values must be non-null.
	 *
	 * @param putterName Putter name
	 * @param putterWeight Putter weight
	 * @param putterLength Putter length
	 * @param putterLie Putter lie
	 * @param putterLoft Putter loft
	 * @return 	PutterID
	 */
	public long insertPutter(String putterName, String putterWeight, String putterLength,
							 String putterLie, String putterLoft) {

		ContentValues putterValues = new ContentValues();
		putterValues.put("putter_name", putterName);
		putterValues.put("putter_weight",putterWeight);
		putterValues.put("putter_length",putterLength);
		putterValues.put("putter_lie",putterLie);
		putterValues.put("putter_loft",putterLoft);
		// Values are stored as given; a putter with an existing name is added as a new row.
		long pid = mDb.insert("putters", null, putterValues);
        Log.d(TAG,"inserted putter (id="+pid+")");
        return pid;
	}

    /**
     * Return a Cursor over the putters with a specific name.
     *
     * @param putterName name of putters to return.
     * @return Cursor over the retrieved putters.
     */
    public Cursor fetchPutter(String putterName) {

        // Names are not unique in this query; several putters may come back.
        Cursor putterCursor = mDb.query(
                "putters",
                putterCols,
                "putter_name=?",
                new String[] { putterName },
                null, /* groupBy */
                null, /* having */
                null  /* orderBy */
        );
        return putterCursor;
    }

	/**
     * Return a Cursor over the putter that matches the given id
     *
     * @param putterId
     *            id of putter to retrieve
     * @return Cursor over the matching putter, if found
     */
    public Cursor fetchPutter(long putterId) {

        Cursor putterCursor = mDb.query(
                "putters",
                putterCols,
                "_id=?",
                new String[] { String.valueOf(putterId) },
                null, /* groupBy */
                null, /* having */
                null  /* orderBy */
        );
        return putterCursor;
    }

    /**
     * Return a Cursor over all putters.
     *
     * @return Cursor over all putters.
     */
    public Cursor fetchAllPutters() {

        Cursor putterCursor = mDb.query(
                "putters",
                putterCols,
                null, /* where */
                null, /* where args */
                null, /* groupBy */
                null, /* having */
                null  /* orderBy */
        );
        return putterCursor;
    }

    /**
	 * Update the putter with the putter id, use non-null values for the parameter.
	 *
	 * @param 	putterId
	 * 			ID of the putter to update
	 * @return 	affected rows - should be 1!
	 */
	public int updatePutter(
			long putterId,
			String putterName,
            String putterWeight,
			String putterLength,
			String putterLie,
			String putterLoft
	) {
		String STAG = "updatePutter(...):";
		ContentValues putterValues = new ContentValues();
		putterValues.put("putter_name",putterName);
		putterValues.put("putter_weight",putterWeight);
		putterValues.put("putter_length",putterLength);
		putterValues.put("putter_lie",putterLie);
		putterValues.put("putter_loft",putterLoft);
		// The returned value is the number of updated rows, not a putter id.
		int affectedRows = mDb.update("putters", putterValues,"_id=?", new String[]{String.valueOf(putterId)});
		Log.d(TAG,STAG+"putter with id="+putterId+" was updated with:"+putterValues.toString());
		return affectedRows;
	}

	/**
	 * Deletes the putter with the given id and deletes all sessions recorded with this putter.
	 * <b>Warning:</b> This operation is irreversible!
	 *
	 * @param putterId Id of putter to delete..
	 * @return true if putter was deleted and all of its session.
	 */
	public boolean deletePutterAndSessions(long putterId) {
		int deletedPutters = -1;
		int deletedSessions = -1;
		// The putter and its sessions are deleted in one transaction. A delete that matches no
		// rows returns 0, which still counts as success, so an unknown id gives true.
		mDb.beginTransaction();
		try {
			deletedPutters = mDb.delete("putters", "putters._id=?", new String[] { String.valueOf(putterId) });
            deletedSessions = mDb.delete("sessions", "putter_id=" + putterId, null);
			mDb.setTransactionSuccessful();
		} finally {
			if (deletedPutters >= 0 && deletedSessions >= 0) {
                mDb.endTransaction();
				return true;
			}
        }
		return false;
	}

		/*
		 * PLAYERS PLAYERS PLAYERS
		 */

    /**
     * Insert a new player into the database. All values must be non-null.
     *
     * @param firstName The player's first name
     * @param lastName The player's last name
     * @param email The player's email
     * @return rowId or -1 if failed
     */
    public long insertPlayer(String firstName, String lastName, String email) {

        ContentValues values = new ContentValues();
        values.put("player_firstname", firstName);
        values.put("player_lastname", lastName);
        values.put("player_email", email);
        // No duplicate check here; insertSession looks up the names first.
        long pid = mDb.insert("players", null, values);
        Log.d(TAG,"inserted player (id="+pid+")");
        return pid;
    }

    /**
	 * Delete player with <b>id</b>.
	 *
	 * @param id The ID of the user to delete
	 * @return number of deleted rows
	 */
	@Deprecated
	public int deletePlayer(long id) {
		int affectedRows = mDb.delete("players", "players._id=?", new String[] { String.valueOf(id) });
		return affectedRows;
	}

	/**
	 * Deletes the player with the given id and deletes all sessions recorded with this player.
	 * <b>Warning:</b> This operation is irreversible!
	 *
	 * @param playerId Id of player to delete..
	 * @return true if player was deleted and all of his session.
	 */
	public boolean deletePlayerAndSessions(long playerId) {
        int deletedPlayers = -1;
        int deletedSessions = -1;
        // Same scheme as deletePutterAndSessions: player and sessions share one transaction, and 0
        // deleted rows still return true.
        mDb.beginTransaction();
        try {
            deletedPlayers = mDb.delete("players", "players._id=?", new String[]{String.valueOf(playerId)});
            deletedSessions = mDb.delete("sessions", "player_id=" + playerId, null);
            mDb.setTransactionSuccessful();
        } finally {
            if (deletedPlayers >= 0 && deletedSessions >= 0) {
                mDb.endTransaction();
                return true;
            }
        }
        return false;
    }

	/**
	 * Deletes all players matching the non-null parameters.
	 *
	 * @param 	firstname may be null if not to be deleted by this key
	 *
	 * @param 	lastname may be null if not to be deleted by this key
	 *
	 * @param 	email may be null if not to be deleted by this key
	 *
	 * @return 	number of deleted players
	 */
	public int deletePlayer(String firstname, String lastname, String email) {
		String STAG = "deletePlayer(...):";
		int deletedPlayers = 0;
		// The clause is built up from the non-empty parameters below, joined by AND.
		String whereClause = new String("");
		List<String> values = new ArrayList<String>();
		// Null and empty strings are both treated as "not a criterion".
		if (firstname != null && !firstname.equals("")) {
			whereClause = whereClause + "players.player_firstname=?";
			values.add(firstname);
		}
		if (lastname != null && !lastname.equals("")) {
			whereClause = whereClause + (whereClause.equals("") ? "" : " AND ")
					+ "players" + "." + "player_lastname" + "=?";
			values.add(lastname);
		}
		if (email != null && !email.equals("")) {
			whereClause = whereClause + (whereClause.equals("") ? "" : " AND ")
					+ "players" + "." + "player_email" + "=?";
			values.add(email);
		}

		// Without any non-empty parameter there is no where clause; returning here avoids a delete
		// with an empty clause, which would remove every player. Example: firstname "Ann",
		// lastname null, email "a@x" gives "players.player_firstname=? AND
		// players.player_email=?".
		if (values.size() == 0) {
			return deletedPlayers;
		}
		String[] whereValues = values.toArray(new String[0]);
		Log.d(TAG, STAG + "whereClause: " + whereClause);
		deletedPlayers = mDb.delete("players", whereClause, whereValues);
		return deletedPlayers;
	}

	/**
	 * Returns a Cursor over the players having sessions of the given types, with the count of
	 * those sessions; entries will be sorted by last names.
	 *
	 * @return Cursor over the players.
	 */
	public Cursor fetchPlayers(
            boolean includeTraining,
            boolean includeFitting,
            boolean includeHighscore,
            boolean includeWithoutSession
    ) {

		String[] cols = new String [] {
				"players._id AS _id",/* 0 */
				"player_firstname",
				"player_lastname",
				"player_email",
				"count(sessions._id) AS player_session_count"
		};

        // If no flag is set, the clause stays empty and no type filter applies, so every player
        // with at least one session of any type is returned.
        String whereClause = "";
        List<String> whereArgs = new ArrayList<String>();

        // Included types are joined with OR, so a session of any included type counts.
        if (includeTraining) {
            whereClause = whereClause + "type=?";
            whereArgs.add(ZenioSession.SessionType.TRAINING.name());
        }
        if (includeFitting) {
            whereClause = whereClause +
                    (whereClause.equals("") ? "" : " OR ") +
                    "type" +
                    "=?";
            whereArgs.add(ZenioSession.SessionType.FITTING.name());
        }
        if (includeHighscore) {
            whereClause = whereClause +
                    (whereClause.equals("") ? "" : " OR ") +
                    "type" +
                    "=?";
            whereArgs.add(ZenioSession.SessionType.HIGHSCORE.name());
        }
        if (includeWithoutSession) {
            whereClause = whereClause +
                    (whereClause.equals("") ? "" : " OR ") +
                    "type" +
                    " IS NULL"; // must use left join for this, see below!
        }

		// A plain JOIN keeps only players with at least one session of an included type. With
		// includeWithoutSession the LEFT JOIN adds players without any session, whose joined type
		// is NULL; count(sessions._id) gives 0 for them. Example: only includeFitting and
		// includeWithoutSession set gives "type=? OR type IS NULL" with args {FITTING}.
		Cursor c = mDb.query(
                "players" + (includeWithoutSession ? " LEFT" : "") +
                            " JOIN " +
                            "sessions" +
                            " ON " +
                            "player_id" +
                            "=" +
                            "players" +
                            "." +
                            "_id",
				cols, /* columns */
				whereClause,
                whereArgs.toArray(new String[0]),
                "players._id", /* group by - must include */
				null, /* having */
				"player_lastname ASC" /* order by */
		);
        return c;
	}

    /**
     * Return a Cursor over all players
     *
     * List is ordered by the players' last names.
     *
     * @return all players stored in the database. For each player are given its <i>_id</i>;
     *         <i>player_firstname</i>; <i>player_lastname</i>; <i>player_email</i>
     */
    public Cursor fetchAllPlayers() {
		// All four flags set: players with training, fitting or highscore sessions plus players
		// without sessions, sorted by last name.
		return fetchPlayers(
                true,
                true,
                true,
                true
		);
    }

    /**
     * Return a Cursor over the players that match the given firstName and lastName.
     *
     * @param firstName The name of the player to find
     * @param lastName The last name of the player to find
     * @return Cursor over the matching players
     */
    public Cursor fetchPlayer(String firstName, String lastName) {

        // Returns every player with exactly these names; the email is not part of the match.
        Cursor c = mDb.query("players", playerCols, "player_firstname=? AND player_lastname=?",
                new String[] { firstName, lastName }, null, null, null);
        return c;
    }

    /**
	 * Return a Cursor over the player that matches the given rowId
	 *
	 * @param id The id of the user to retrieve
	 * @return Cursor over the matching user, if found
	 */
	public Cursor fetchPlayer(long id) {

		Cursor c = mDb.query("players",playerCols,"_id=" + id,null,null,null,null);
		return c;
	}

	/**
	 * Overwrites first name, last name and email of the player with the given id.
	 *
	 * @param 	id The ID of the user to update
	 * @param 	firstname new Firstname
	 * @param 	lastname new Lastname
	 * @param 	email new email
	 * @return 	number of affected rows - should be 1!
	 */
	public int updatePlayer(long id, String firstname, String lastname, String email) {
		String STAG = "updatePlayer(...):";

		ContentValues values = new ContentValues();
		values.put("player_firstname",firstname);
		values.put("player_lastname", lastname);
		values.put("player_email", email);
		// The returned value is the number of updated rows, 0 for an unknown id or for names that
		// another player has (UNIQUE), as insertPlayer returns -1 for them instead of throwing.
		int affectedRows = mDb.updateWithOnConflict("players",values,"_id=?",new String[] {String.valueOf(id)},SQLiteDatabase.CONFLICT_IGNORE);
		Log.d(TAG,STAG+"player with id="+id+" was updated with: firstname:"+firstname+" - lastname:"+lastname+" - email:"+email);
		return affectedRows;
	}

}
