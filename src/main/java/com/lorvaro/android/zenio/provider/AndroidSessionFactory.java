/*
 * Builds AndroidSession objects preset for each session type: training, fitting, find-my-best
 * (stored as HIGHSCORE) and test. One shared instance reads the version and library strings from
 * the app resources once and passes them into every session it creates. Each create method except
 * the test one comes in two forms: one copies player and putter details from the nested DTOs, the
 * other links existing records by id. Only training sessions take training and distance from the
 * caller; the other types fix them to STRAIGHT and BIRDIEZONE.
 */
package com.lorvaro.android.zenio.provider;

import android.content.Context;

import com.lorvaro.android.zenio.R;
import com.lorvaro.math.ZenioSession.Distance;
import com.lorvaro.math.ZenioSession.SessionType;
import com.lorvaro.math.ZenioSession.Training;

public class AndroidSessionFactory {

	/**
	 * Hit cap for training sessions; fitting sessions use the same cap of 7.
	 */
	private static final int TRAINING_MAX_HITS = 7;
	/**
	 * Find-my-best and test sessions both allow 21 hits, three times the training cap.
	 */
	private static final int HIGHSCORE_MAX_HITS = 21;
	private static final int TESTMODE_MAX_HITS = 21;
	
	/**
	 * Created on the first call to getAndroidSessionFactory and kept in this static field from
	 * then on.
	 */
	private static AndroidSessionFactory THE_INSTANCE = null;
	
	private Context context = null;
	
	/**
	 * Empty until the constructor fills them from resources; every created session gets these two
	 * values through its constructor.
	 */
	private String zenio_version = "";
	private String zenio_library = "";
	
	/**
	 * Holds player details for sessions that are not linked to a stored player id; the
	 * two-argument constructor sets email to an empty string rather than null.
	 */
	public static class PlayerDTO {
		
		String name;
		String firstname;
		String email;
		
		public PlayerDTO(String name, String firstname) {
			this.name = name;
			this.firstname = firstname;
			this.email = "";
		}
		
		public PlayerDTO(String name, String firstname, String email) {
			
			this(name, firstname);
			this.email = email;
		}
		
		public String getName() {
			return name;
		}
		
		public String getFirstname() {
			return firstname;
		}
		
		public String getEmail() {
			return email;
		}
	}
	
	/**
	 * Only the putter name is required; the one-argument constructor sets the four other specs to
	 * empty strings.
	 */
	public static class PutterDTO {
		
		String putterName;
		String putterLength;
		String putterLie;
		String putterLoft;
		String putterWeight;
		
		public PutterDTO(String putterName) {
			this.putterName = putterName;
			this.putterLength = "";
			this.putterLie = "";
			this.putterLoft = "";
			this.putterWeight = "";
		}
		
		public PutterDTO(String putterName, String putterLength, String putterLie, String putterLoft, String putterWeight) {
			
			this(putterName);
			this.putterLength = putterLength;
			this.putterLie = putterLie;
			this.putterLoft = putterLoft;
			this.putterWeight = putterWeight;
		}
		
		public String getPutterName() {
			return putterName;
		}
		
		public String getPutterLength() {
			return putterLength;
		}
		
		public String getPutterLie() {
			return putterLie;
		}
		
		public String getPutterLoft() {
			return putterLoft;
		}
		
		public String getPutterWeight() {
			return putterWeight;
		}
	}
	
	/**
	 * Resolves both string resources once, so the context must be non-null and able to reach the
	 * app resources.
	 */
	private AndroidSessionFactory(Context context) {
		
		this.context = context;
		this.zenio_version = this.context.getResources().getString(R.string.zenio_version);
		this.zenio_library = this.context.getResources().getString(R.string.zenio_lib);
	}
	
	/**
	 * Creates the factory only when none exists yet; later calls return that instance and ignore
	 * their own context, so the factory keeps the first context it was given.
	 */
	public static AndroidSessionFactory getAndroidSessionFactory( Context context ) {
		
		if ( AndroidSessionFactory.THE_INSTANCE == null )
			AndroidSessionFactory.THE_INSTANCE = new AndroidSessionFactory(context);
		
		return AndroidSessionFactory.THE_INSTANCE;
	}
	
	
	//
	// factory methods to provide "meaningful" sessions for the different available session types
	//
	
	public AndroidSession createNewTrainingSession( Training training, Distance distance, PlayerDTO playerDTO, String notes ) {
		
		AndroidSession session = new AndroidSession( this.zenio_version, this.zenio_library );
		
		session.setSessionType(SessionType.TRAINING);
		session.setMaxHits(AndroidSessionFactory.TRAINING_MAX_HITS);
		session.setTrainingType(training);
		session.setSessionDistance(distance);
		// setPlayer takes the first name before the name, the reverse of the PlayerDTO constructor
		// order.
		session.setPlayer(playerDTO.getFirstname(), playerDTO.getName(), playerDTO.getEmail());
		session.setNotes(notes);
		
		return session;
	}
	
	/**
	 * Same as the DTO variant, but links the player by stored id instead of copying name and
	 * email.
	 */
	public AndroidSession createNewTrainingSession( Training training, Distance distance, long playerId, String notes ) {
		
		AndroidSession session = new AndroidSession( this.zenio_version, this.zenio_library );
		
		session.setSessionType( SessionType.TRAINING );
		session.setMaxHits(AndroidSessionFactory.TRAINING_MAX_HITS);
		session.setTrainingType(training);
		session.setSessionDistance(distance);
		session.setPlayer(playerId);
		session.setNotes(notes);
		
		return session;
	}
	
	public AndroidSession createNewFittingSession( PutterDTO putterDTO, PlayerDTO playerDTO, String notes ) {
		
		AndroidSession session = new AndroidSession( this.zenio_version, this.zenio_library );
		
		session.setSessionType( SessionType.FITTING );
		session.setTrainingType( Training.STRAIGHT );
		session.setSessionDistance( Distance.BIRDIEZONE );
		// Fitting sessions reuse the training hit cap of 7.
		session.setMaxHits(AndroidSessionFactory.TRAINING_MAX_HITS);
		session.setPlayer(playerDTO.getFirstname(), playerDTO.getName(), playerDTO.getEmail());
		// setPutter takes name, length, weight, lie, loft, which is not the order of the PutterDTO
		// constructor (length, lie, loft, weight).
		session.setPutter(putterDTO.getPutterName(), putterDTO.getPutterLength(), putterDTO.getPutterWeight(), putterDTO.getPutterLie(), putterDTO.getPutterLoft());
		session.setNotes(notes);
		
		return session;
	}
	
	public AndroidSession createNewFittingSession( long putterId, long playerId, String notes ) {
		
		AndroidSession session = new AndroidSession( this.zenio_version, this.zenio_library );
		
		session.setSessionType( SessionType.FITTING );
		session.setTrainingType( Training.STRAIGHT );
		session.setSessionDistance( Distance.BIRDIEZONE );
		session.setMaxHits(AndroidSessionFactory.TRAINING_MAX_HITS);
		session.setPlayer(playerId);
		session.setPutter(putterId);
		session.setNotes(notes);
		
		return session;
	}
	
	public AndroidSession createNewFindMyBestSession( PlayerDTO playerDTO, String notes ) {
		
		AndroidSession session = new AndroidSession( this.zenio_version, this.zenio_library );
		
		// Find-my-best is stored as a HIGHSCORE session with the larger cap of 21 hits.
		session.setSessionType( SessionType.HIGHSCORE );
		session.setTrainingType( Training.STRAIGHT );
		session.setSessionDistance( Distance.BIRDIEZONE );
		session.setMaxHits(AndroidSessionFactory.HIGHSCORE_MAX_HITS);
		session.setPlayer(playerDTO.getFirstname(), playerDTO.getName(), playerDTO.getEmail());
		session.setNotes(notes);
		
		return session;
	}
	
	public AndroidSession createNewFindMyBestSession( long playerId, String notes ) {
		
		AndroidSession session = new AndroidSession( this.zenio_version, this.zenio_library );
		
		session.setSessionType( SessionType.HIGHSCORE );
		session.setTrainingType( Training.STRAIGHT );
		session.setSessionDistance( Distance.BIRDIEZONE );
		session.setMaxHits(AndroidSessionFactory.HIGHSCORE_MAX_HITS);
		session.setPlayer(playerId);
		session.setNotes(notes);
		
		return session;
	}
	
	/**
	 * Sets no player, putter or notes; only the type, training, distance and hit cap are preset.
	 */
	public AndroidSession createNewTestSession() {
		
		AndroidSession session = new AndroidSession( this.zenio_version, this.zenio_library );
		
		session.setSessionType( SessionType.TESTMODE );
		session.setTrainingType( Training.STRAIGHT );
		session.setSessionDistance( Distance.BIRDIEZONE );
		session.setMaxHits(AndroidSessionFactory.TESTMODE_MAX_HITS);
		
		return session;
	}
}
