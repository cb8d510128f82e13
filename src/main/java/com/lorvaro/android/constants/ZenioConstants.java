/*
 * Holds shared constants: the SharedPreferences file name with its keys and their defaults,
 * integer codes for Bluetooth states, settings list rows, practice, score and instruction types,
 * tab and menu positions, and string keys for intent extras. Nested interfaces group related
 * values, so callers write forms such as PREFS.LOGIN_ACCOUNT. The class holds no methods.
 */
package com.lorvaro.android.constants;

import com.lorvaro.math.ZenioSession;

public class ZenioConstants {

	public static final int REQUEST_ENABLE_BT = 0;
	/**
	 * Matches six two-character alphanumeric groups joined by colons, such as 00:1A:2B:3C:4D:5E.
	 * The pattern has no anchors, so whether it must cover the whole string depends on whether it
	 * is used with matches() or find().
	 */
	public static String bt_device_pattern = "([A-Za-z0-9]{2}:){5}[A-Za-z0-9]{2}";

	public static String CURRENT_SESSION = "currentsession";
	
	/**
	 * Preference file name, paired with the keys in PREFS below.
	 */
	public static final String PREFS_NAME = "ZenioPrefs";
	public static interface PREFS 	{
		String BLUETOOTH_DEVICE = "bluetoothDevice";
		String BLUETOOTH_STATUS = "btstatus";
		String LOGIN_ACCOUNT = "loginAccount";
		String LOGIN_PASSWORD = "loginPassword";
		String LOGIN_DISPLAY_NAME = "loginDisplayName";
		String LOGIN_JSON_REPLY = "loginJsonReply";
		String LOGIN_SESSION = "loginSession";
		String LOGIN_COMPETITION_ID="loginCompetitionId";
		String CURRENT_PLAYER_ID = "currentPlayerId";
		String CURRENT_PUTTER_ID = "currentPutterId";
		String DISPLAY_DENSITY = "displayDensity";
		String NEWSESSION_PUTTER_ID = "newsessionPutterId";
		String NEWSESSION_TRAINING = "newsessionTraining";
		String NEWSESSION_DISTANCE = "newsessionDistance";
		String NEWSESSION_NOTE = "newsessionNote";
		String WEIGHTING_IMPACT = "weightingImpact";
		String WEIGHTING_OPENCLOSE = "weightingOpenclose";
		String WEIGHTING_RHYTHM = "weightingRhythm";
		String WEIGHTING_PRACTICE = "weightingPractice";
		String WEIGHTING_IMPACT_STD = "weightingImpactSTD";
		String WEIGHTING_OPENCLOSE_STD = "weightingOpencloseSTD";
		String WEIGHTING_POSITION_Y = "weightingPositionY";
		String WEIGHTING_INCLUDE_SWEETPOINT = "weightingIncludeSweetpoint";
	}
	/**
	 * Default values for the PREFS keys of the same name, and their types fix how each value is
	 * stored. An id of -1 means none has been chosen. The three score weightings for impact,
	 * open/close and rhythm sum to one: 0.34 + 0.33 + 0.33 = 1.0.
	 */
	public static interface PREFS_DEFAULT {
		public String BLUETOOTH_DEVICE="";
		/**
		 * 0 is the same code as ZENIO_BLUETOOTH_STATUS_MODEL.BLUETOOTH_OFF_OFF.
		 */
		public int BLUETOOTH_STATUS = 0;
		public String LOGIN_ACCOUNT = "";
		public String LOGIN_PASSWORD = "";
		public String LOGIN_PASSWORD_SEED = "PASSWORD_SEED_PLACEHOLDER";
		public String LOGIN_DISPLAY_NAME = "";
		public String LOGIN_JSON_REPLY = "";
		public String LOGIN_SESSION = "";
		public long LOGIN_COMPETITION_ID=-1;
		public long CURRENT_PLAYER_ID = -1;
		public long NEWSESSION_PLAYER_ID = -1;
		public long NEWSESSION_PUTTER_ID = -1;
		/**
		 * Enum defaults are kept as constant names so they fit a string preference.
		 */
		public String NEWSESSION_TRAINING = ZenioSession.Training.STRAIGHT.name();
		public String NEWSESSION_DISTANCE = ZenioSession.Distance.BIRDIEZONE.name();
		public float WEIGHTING_IMPACT = 0.34f;
		public float WEIGHTING_IMPACT_STD = 0.75f;
		public float WEIGHTING_OPENCLOSE = 0.33f;
		public float WEIGHTING_OPENCLOSE_STD = 1.0f;
		public float WEIGHTING_POSITION_Y = 0.75f;
		public float WEIGHTING_RHYTHM = 0.33f;
		public float DISPLAY_DENSITY_STD = 1.0f;
	}
	
	/**
	 * Four Bluetooth status codes, 0 to 3, each naming a pair of off/on states. The
	 * BLUETOOTH_STATUS default of 0 is the first of them.
	 */
	public static interface ZENIO_BLUETOOTH_STATUS_MODEL {
		int BLUETOOTH_OFF_OFF = 0;
		int BLUETOOTH_ON_ON=1;
		int BLUETOOTH_OFF_ON=2;
		int BLUETOOTH_ON_OFF=3;
		}
	
	/**
	 * Row positions in the settings list, numbered in order from 0 to 6.
	 */
	public static interface SETTINGS_LIST_ITEMS {
		int CONNECTION = 0;
		int PLAYER = 1;
		int PUTTER=2;
		int SCORE_WEIGHTING = 3;
		int TESTMODE = 4;
		int WEBSYNC = 5;
		int ABOUT = 6;
		}
	/**
	 * Unlike the other code groups, these start at 1, so 0 is not one of the practice types.
	 */
	public static interface PRACTICE	{
		int CONSISTENCY = 1;
		int CONS_ACC = 2;
		int ACCURARY = 3;
	}
	public static interface SCORE_TYPE {
		int WEIGHTED = 0;
		int IMPACT = 1;
		int OPENCLOSE = 2;
		int RHYTHM = 3;
	}
	public static interface INTENT_REQUESTS {
		String NEED_BLUETOOTH_SUPPORT = "need_bt_support";
	}
	/**
	 * Default for the intent extra keyed by INTENT_REQUESTS.NEED_BLUETOOTH_SUPPORT.
	 */
	public static interface INTENT_REQUESTS_DEFAULT {
		boolean NEED_BLUETOOTH_SUPPORT = false;
	}
	public static interface INSTRUCTION_TYPE {
		int POSTURE_UPRIGHT = 0;
		int POSTURE_STANDARD = 1;
		int POSTURE_CROUCHED = 2;
		int HANDS_LHF = 3;
		int HANDS_MID = 4;
		int HANDS_RHF = 5;
		int STANCE_CLOSE = 6;
		int STANCE_STANDARD = 7;
		int STANCE_WIDE = 8;
	}
	public interface SRD_TAB_ACTIVITY {
		int VIEW=0;
		int SURVEY=1;
		int FACE=2;
		int RHYTHM=3;
		int NOTE=4;
	}
	/**
	 * Intent extra keys, whose strings must match wherever the extras are read back.
	 */
	public interface TRENDGRAPH_INTENT_DATA {
		String PLAYER_IDS="playerIds",
			TRAINING_TYPES = "trainingTyps"	;
	}
	public interface SESSIONLIST_MENU {
		int ADD_SESSION = 0;
		int FILTER = 1;
	}

}
