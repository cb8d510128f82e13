/*
 * Defines the SQLite schema for sessions, hits, versions, putters and players, plus the
 * column-name constants that code building queries on these tables can share. onCreate builds all
 * five tables at the current schema version: session rows point to player, version and putter rows
 * by row id, and hit rows point to session rows. onUpgrade runs a fall-through switch that adds
 * columns step by step from the stored version; if that chain does not end at DATABASE_VERSION it
 * drops every table and rebuilds them empty. SessionsFunctions builds SQL expressions and alias
 * names for score values computed from the stored session statistics.
 */
package com.lorvaro.android.zenio.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

/**
 * Helper to manage the {@link SQLiteDatabase} that stores sessions, hits, versions, putters and players.
 */
public class ZenioDatabase extends SQLiteOpenHelper {
	
	private static final String TAG = "ZenioDatabase";
	
	/* note that when you increase the db version, then you need to modify db onUpgrade method to include the case in here for db update */
	private static final int DATABASE_VERSION = 3;
	
	// db version history
	/* VER_LAUNCH = 1
	 * 		-> initial release
	 * VER_FEATURE_DATABASE_SESSIONS_WITH_STORAGE_OF_AVG_RHYTHM = 2
	 * 		-> new session column AVG_RHYTHM added to the database
	 * VER_FEATURE_DATABASE_SESSIONS_WITH_ONLINE_INFO = 3
	 * 		-> new session columns RECORDED_BY, ONLINE_SESSION_ID added to the database
	 */
	private static final int VER_LAUNCH = 1;
	/**
	 * These constants serve as labels in the onUpgrade switch; the last one must equal
	 * DATABASE_VERSION for an upgrade to keep existing data.
	 */
	private static final int VER_FEATURE_DATABASE_SESSIONS_WITH_STORAGE_OF_AVG_RHYTHM = 2;
	private static final int VER_FEATURE_DATABASE_SESSIONS_WITH_ONLINE_INFO = 3;
	
	private static final String DATABASE_NAME = "zenio.db";

    /**
     * Package-private, so only code in this package can use these table names.
     */
    interface Tables {
        String SESSIONS = "sessions";
        String HITS = "hits";
        String VERSIONS = "versions";
        String PUTTERS = "putters";
        String PLAYERS = "players";
    }
	
	/**
     * Columns of different Session information
     */
    public interface SessionsColumns {
        /**
         * Stored as its own column beside the _ID primary key; hit rows reference the sessions
         * _ID, not this column.
         */
        String SESSION_ID = "session_id";
    	String SESSION_TIMESTAMP = "session_timestamp";
    	String PLAYER_ID = "player_id";
        String VERSION_ID = "version_id";
        String PUTTER_ID = "putter_id";
        
        /**
         * Both columns were added in version 3; ONLINE_SESSION_ID defaults to -1 both in onCreate
         * and in the upgrade step.
         */
        String RECORDED_BY = "recorded_by";
        String ONLINE_SESSION_ID = "online_session_id";
       
        String DISTANCE = "distance";
        String TRAINING = "training";
        String TYPE = "type";
        String NOTES = "notes";
        
        String STD_POSITION_Y = "std_position_y";
        String STD_POSITION_Z = "std_position_z";
        String POSITION_DISTANCE = "position_distance";
        
        String STD_OPENCLOSE_AT_IMPACT = "std_openclose_at_impact";
        String AVG_OPENCLOSE_AT_IMPACT = "avg_openclose_at_impact";
        
        String STD_OPENCLOSE_AT_EOB = "std_openclose_at_eob";
        String AVG_OPENCLOSE_AT_EOB = "avg_openclose_at_eob";
        
        String STD_OPENCLOSE_AT_EOF = "std_openclose_at_eof";
        String AVG_OPENCLOSE_AT_EOF = "avg_openclose_at_eof";
        
        String STD_RHYTHM = "std_rhythm";
        /**
         * Added in version 2 through the first upgrade step.
         */
        String AVG_RHYTHM = "avg_rhythm";
        
        String STD_LOFT_AT_IMPACT = "std_loft_at_impact";
        String AVG_LOFT_AT_IMPACT = "avg_loft_at_impact";
        
        String STD_TIMING_IMPACT = "std_timing_impact";
        String AVG_TIMING_IMPACT = "avg_timing_impact";
        
        String STD_TIMING_BACKSWING = "std_timing_backswing";
        String AVG_TIMING_BACKSWING = "avg_timing_backswing";
        
        String STD_TIMING_FORWARDSWING = "std_timing_forwardswing";
        String AVG_TIMING_FORWARDSWING = "avg_timing_forwardswing";
    }
    
    /**
     * The three constants serve as alias names for computed score columns; the static methods
     * return the SQL expressions behind them.
     */
    public static class SessionsFunctions {
		
		public static final String IMPACT_SCORE = "impact_score";
		public static final String OPENCLOSE_SCORE = "openclose_score";
		public static final String RHYTHM_SCORE = "rhythm_score";

        /**
         * Returns an SQL expression that defines a default (offline) impact score value
         * 
         * @param weight Weighting for standard deviation for Y position (or 1-weight for Z position)
         * @param impact_weight Weighting between impact position value and impact cluster distance
         */
        static String IMPACT_SCORE(double weight, double impact_weight) {
        	
            // Builds 1 - ((std_y * w + std_z * (1-w)) * iw + position_distance * (1-iw)) / 9 with
            // both weights inlined as text. Example: w = 0.5, iw = 0.5, std_y = 2, std_z = 4,
            // distance = 6 gives (1 + 2) * 0.5 + 6 * 0.5 = 4.5, and 1 - 4.5 / 9 = 0.5. All three
            // columns at 0 give 1, and the result drops below 0 once the weighted sum is above 9.
            return "1 - ((" + SessionsColumns.STD_POSITION_Y + " * " + weight + " + " +
                    SessionsColumns.STD_POSITION_Z + " * (1-" + weight + ")" + ")" +
                    " * " + impact_weight + " + " +
                    SessionsColumns.POSITION_DISTANCE + " * (1-" + impact_weight + ")) / 9";
        }
        
        // default functions still missing for rhythm and openclose
        static String RHYTHM_SCORE() {
            
            // Constant expression, so every row gets a rhythm score of 0.
            return "0";
        }
        
        static String OPENCLOSE_SCORE() {
            
            // Constant expression, so every row gets an open/close score of 0.
            return "0";
        }
    }
    
    /**
     * Columns of different Hit information
     */
    public interface HitsColumns {
        /**
         * References the sessions _ID primary key and is NOT NULL, so every hit row must belong to
         * a session row.
         */
        String SESSION_ID = "session_id";
        String HIT_ID = "hit_id";
        String HIT_TIMESTAMP = "hit_timestamp";
        
        String POSITION_Y = "position_y";
        String POSITION_Z = "position_z";
        
        String OPENCLOSE_ENDOFBACKSWING = "openclose_eob";
        String OPENCLOSE_IMPACT = "openclose_impact";
        String OPENCLOSE_ENDOFFORWARDSWING = "openclose_eof";
        
        String LOFT_ENDOFBACKSWING = "loft_eob";
        String LOFT_IMPACT = "loft_impact";
        String LOFT_ENDOFFORWARDSWING = "loft_eof";
        
        String TIME_BACKSWING = "time_backswing";
        String TIME_IMPACT = "time_impact";
        String TIME_FORWARDSWING = "time_forwardswing";
        
        /**
         * The zipped raw data is stored in a TEXT column that defaults to an empty string.
         */
        String RAW_DATA_ZIPPED = "raw_data_zipped";
    }
    
    /**
     * Columns of different Version information
     */
    public interface VersionsColumns {
        String VERSION_FIRMWARE = "version_firmware";
        String VERSION_BLUECORE = "version_bluecore";
        String VERSION_LIBRARY = "version_library";
        String VERSION_APPLICATION = "version_application";
    }

    /**
     * Columns of different Putter information
     */
    public interface PuttersColumns {
        String PUTTER_NAME = "putter_name";
        String PUTTER_LENGTH = "putter_length";
        String PUTTER_LIE = "putter_lie";
        String PUTTER_LOFT = "putter_loft";
        String PUTTER_WEIGHT = "putter_weight";
    }

    /**
     * Columns of different Player information
     */
    public interface PlayersColumns {
    	String PLAYER_FIRSTNAME = "player_firstname";
    	String PLAYER_LASTNAME = "player_lastname";
    	// number of sessions for this player
    	String PLAYER_SESSION_COUNT = "player_session_count";
    	/**
    	 * onCreate creates no players column named after PLAYER_SESSION_COUNT; only first name,
    	 * last name and email are stored.
    	 */
    	String PLAYER_EMAIL = "player_email";
    }
    
    public ZenioDatabase(Context context) {
        // SQLiteOpenHelper compares version 3 with the version stored in the file and calls
        // onCreate for a new file or onUpgrade when the stored version is lower.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only SESSION_TIMESTAMP is NOT NULL without a default, so each insert must supply it;
        // every other column falls back to an empty string, 0 or -1.
        db.execSQL("CREATE TABLE " + Tables.SESSIONS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + SessionsColumns.SESSION_ID + " INTEGER,"
                + SessionsColumns.PLAYER_ID + " INTEGER REFERENCES " + Tables.PLAYERS + "(" + BaseColumns._ID + "),"
                + SessionsColumns.VERSION_ID + " INTEGER REFERENCES " + Tables.VERSIONS + "(" + BaseColumns._ID + "),"
                + SessionsColumns.PUTTER_ID + " INTEGER REFERENCES " + Tables.PUTTERS + "(" + BaseColumns._ID + "),"
                + SessionsColumns.SESSION_TIMESTAMP + " INTEGER NOT NULL,"
                + SessionsColumns.RECORDED_BY + " TEXT DEFAULT ''"
                + "," + SessionsColumns.ONLINE_SESSION_ID + " INTEGER DEFAULT -1"
                + "," + SessionsColumns.DISTANCE + " TEXT DEFAULT ''"
                + "," + SessionsColumns.TRAINING + " TEXT DEFAULT ''"
                + "," + SessionsColumns.TYPE + " TEXT DEFAULT ''"
                + "," + SessionsColumns.NOTES + " TEXT DEFAULT ''"
                + "," + SessionsColumns.STD_POSITION_Y + " FLOAT DEFAULT 0"
                + "," + SessionsColumns.STD_POSITION_Z + " FLOAT DEFAULT 0"
                + "," + SessionsColumns.STD_RHYTHM + " FLOAT DEFAULT 0"
                + "," + SessionsColumns.AVG_RHYTHM + " FLOAT DEFAULT 0"
                + "," + SessionsColumns.STD_OPENCLOSE_AT_IMPACT + " FLOAT DEFAULT 0"
                + "," + SessionsColumns.AVG_OPENCLOSE_AT_IMPACT + " FLOAT DEFAULT 0"
                + "," + SessionsColumns.AVG_OPENCLOSE_AT_EOB + " FLOAT DEFAULT 0"
                + "," + SessionsColumns.AVG_OPENCLOSE_AT_EOF + " FLOAT DEFAULT 0"
                + "," + SessionsColumns.AVG_LOFT_AT_IMPACT + " FLOAT DEFAULT 0"
                + "," + SessionsColumns.AVG_TIMING_IMPACT + " FLOAT DEFAULT 0"
                + "," + SessionsColumns.AVG_TIMING_BACKSWING + " FLOAT DEFAULT 0"
                + "," + SessionsColumns.AVG_TIMING_FORWARDSWING + " FLOAT DEFAULT 0"
                + "," + SessionsColumns.STD_OPENCLOSE_AT_EOB + " FLOAT DEFAULT 0"
                + "," + SessionsColumns.STD_OPENCLOSE_AT_EOF + " FLOAT DEFAULT 0"
                + "," + SessionsColumns.STD_LOFT_AT_IMPACT + " FLOAT DEFAULT 0"
                + "," + SessionsColumns.STD_TIMING_IMPACT + " FLOAT DEFAULT 0"
                + "," + SessionsColumns.STD_TIMING_BACKSWING + " FLOAT DEFAULT 0"
                + "," + SessionsColumns.STD_TIMING_FORWARDSWING + " FLOAT DEFAULT 0"
                + "," + SessionsColumns.POSITION_DISTANCE + " FLOAT DEFAULT 0"
                + ")");

        // Hit timestamps are required; the three timing columns are INTEGER while the position,
        // open/close and loft values are FLOAT.
        db.execSQL("CREATE TABLE " + Tables.HITS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + HitsColumns.HIT_ID + " INTEGER,"
                + HitsColumns.SESSION_ID + " INTEGER NOT NULL REFERENCES " + Tables.SESSIONS + "(" + BaseColumns._ID + "),"
                + HitsColumns.HIT_TIMESTAMP + " INTEGER NOT NULL,"
                + HitsColumns.POSITION_Y + " FLOAT DEFAULT 0"
                + "," + HitsColumns.POSITION_Z + " FLOAT DEFAULT 0"
                + "," + HitsColumns.TIME_BACKSWING + " INTEGER DEFAULT 0"
                + "," + HitsColumns.TIME_IMPACT + " INTEGER DEFAULT 0"
                + "," + HitsColumns.TIME_FORWARDSWING + " INTEGER DEFAULT 0"
                + "," + HitsColumns.OPENCLOSE_ENDOFBACKSWING + " FLOAT DEFAULT 0"
                + "," + HitsColumns.OPENCLOSE_IMPACT + " FLOAT DEFAULT 0"
                + "," + HitsColumns.OPENCLOSE_ENDOFFORWARDSWING + " FLOAT DEFAULT 0"
                + "," + HitsColumns.LOFT_ENDOFBACKSWING + " FLOAT DEFAULT 0"
                + "," + HitsColumns.LOFT_IMPACT + " FLOAT DEFAULT 0"
                + "," + HitsColumns.LOFT_ENDOFFORWARDSWING + " FLOAT DEFAULT 0"
                + "," + HitsColumns.RAW_DATA_ZIPPED + " TEXT DEFAULT ''"
                + ")");

        // All columns are NOT NULL with an empty-string default: an omitted value becomes '', but
        // an explicit null makes the insert fail.
        db.execSQL("CREATE TABLE " + Tables.VERSIONS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + VersionsColumns.VERSION_FIRMWARE + " TEXT NOT NULL DEFAULT ''"
                + "," + VersionsColumns.VERSION_BLUECORE + " TEXT NOT NULL DEFAULT ''"
                + "," + VersionsColumns.VERSION_LIBRARY + " TEXT NOT NULL DEFAULT ''"
                + "," + VersionsColumns.VERSION_APPLICATION + " TEXT NOT NULL DEFAULT ''"
                + ")");

        // Same rule as the versions table: omitted specs become '', explicit nulls are rejected.
        db.execSQL("CREATE TABLE " + Tables.PUTTERS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + PuttersColumns.PUTTER_NAME + " TEXT NOT NULL DEFAULT ''"
                + "," + PuttersColumns.PUTTER_LENGTH + " TEXT NOT NULL DEFAULT ''"
                + "," + PuttersColumns.PUTTER_LIE + " TEXT NOT NULL DEFAULT ''"
                + "," + PuttersColumns.PUTTER_LOFT + " TEXT NOT NULL DEFAULT ''"
                + "," + PuttersColumns.PUTTER_WEIGHT + " TEXT NOT NULL DEFAULT ''"
                + ")");
        
        // unique constraint for firstname and lastname to avoid duplicate players
        db.execSQL("CREATE TABLE " + Tables.PLAYERS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + PlayersColumns.PLAYER_FIRSTNAME + " TEXT NOT NULL"
                + "," + PlayersColumns.PLAYER_LASTNAME + " TEXT NOT NULL"
        		+ "," + PlayersColumns.PLAYER_EMAIL + " TEXT NOT NULL DEFAULT ''"
                + ",UNIQUE (" + PlayersColumns.PLAYER_FIRSTNAME + "," + PlayersColumns.PLAYER_LASTNAME + ")"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	
    	// Tracks the version the upgrade steps reach; it keeps oldVersion when no case below
    	// matches.
    	int db_version_upgrade = oldVersion;
    	
    	Log.d(ZenioDatabase.TAG, "onUpgrade() from " + oldVersion + " to " + newVersion);
    	
    	// NOTE: handle version update with no break statement for cascading update of following versions

        switch (oldVersion) {
            // No break here, so a version 1 database runs this step and then falls into the
            // version 2 step, ending with all three new columns.
            case VER_LAUNCH:
            	// version 2 added field to sessions table for storing average rhythm
            	{
            		Log.d(ZenioDatabase.TAG, "going to add column AVG_RHYTHM to sessions table...");
            		// The column default makes existing rows read 0 for the new average rhythm.
            		db.execSQL("ALTER TABLE " + Tables.SESSIONS + " ADD COLUMN " + SessionsColumns.AVG_RHYTHM + " FLOAT DEFAULT 0");
            		Log.d(ZenioDatabase.TAG, "column AVG_RHYTHM to sessions table successfully added.");
            	}
            // A version 2 database starts here and only gets the two online-info columns.
            case VER_FEATURE_DATABASE_SESSIONS_WITH_STORAGE_OF_AVG_RHYTHM:
            	// version 3 added two field to sessions table for storing "recorded by" and "online session id"
            	{
            		Log.d(ZenioDatabase.TAG, "going to add column RECORDED_BY to sessions table...");
            		db.execSQL("ALTER TABLE " + Tables.SESSIONS + " ADD COLUMN " + SessionsColumns.RECORDED_BY + " TEXT DEFAULT ''");
            		Log.d(ZenioDatabase.TAG, "column RECORDED_BY to sessions table successfully added.");
            		
            		Log.d(ZenioDatabase.TAG, "going to add column ONLINE_SESSION_ID to sessions table...");
            		db.execSQL("ALTER TABLE " + Tables.SESSIONS + " ADD COLUMN " + SessionsColumns.ONLINE_SESSION_ID + " INTEGER DEFAULT -1");
            		Log.d(ZenioDatabase.TAG, "column ONLINE_SESSION_ID to sessions table successfully added.");
            	}
            	
            	// Reached only after the version 2 step has run, so the schema is now at version
            	// 3.
            	db_version_upgrade = VER_FEATURE_DATABASE_SESSIONS_WITH_ONLINE_INFO;
                break;
            // Any other stored version skips every step and keeps its old number, which leads to
            // the drop and rebuild below.
            default:
                break;
        }
    	
        Log.d(ZenioDatabase.TAG, "after upgrade logic, at version " + db_version_upgrade);
    	
        // If DATABASE_VERSION is raised without a new case above, every upgrade ends at 3, fails
        // this check and wipes all stored data. Example: old version 1 or 2 reaches 3 and keeps
        // data; any other old version does not.
        if ( db_version_upgrade != DATABASE_VERSION ) {
        
        	Log.w(ZenioDatabase.TAG, "Destroying old data during upgrade");
	        db.execSQL("DROP TABLE IF EXISTS " + Tables.SESSIONS);
	        db.execSQL("DROP TABLE IF EXISTS " + Tables.HITS);
	        db.execSQL("DROP TABLE IF EXISTS " + Tables.VERSIONS);
	        db.execSQL("DROP TABLE IF EXISTS " + Tables.PUTTERS);
	        db.execSQL("DROP TABLE IF EXISTS " + Tables.PLAYERS);
	        
	        // Rebuilds all five tables empty at the current schema.
	        onCreate(db);
        } else {
        	Log.w(ZenioDatabase.TAG, "No destruction of old data during upgrade necessary");
        }
    }

	/**
	 * Drops all five tables and rebuilds them empty whatever the schema version, so every stored
	 * row is lost; the caller must pass a writable database.
	 */
	public void clearDatabase(SQLiteDatabase db) {
		
		db.execSQL("DROP TABLE IF EXISTS " + Tables.SESSIONS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.HITS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.VERSIONS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.PUTTERS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.PLAYERS);
        
        onCreate(db);
	}
}
