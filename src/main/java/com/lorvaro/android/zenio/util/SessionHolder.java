/*
 * Keeps the app-wide state of one recording in static fields: the session being recorded, a cached
 * best session for that session's player, and the index of the selected hit. save() routes the
 * current session. Test mode sessions are never stored, highscore sessions are stored only when
 * their score from SessionUtils beats the cached best, and every other type is inserted directly.
 * Replacing the current session resets the selected hit.
 */
package com.lorvaro.android.zenio.util;

import android.content.Context;
import android.widget.Toast;

import com.lorvaro.android.zenio.R;
import com.lorvaro.android.zenio.provider.AndroidSession;
import com.lorvaro.android.zenio.provider.ZenioDbAdapter;
import com.lorvaro.math.ZenioSession;

public class SessionHolder 
{
	/**
	 * Cached best session; getHighscoreSession reloads it whenever it is null or belongs to a
	 * different player than the current session.
	 */
	private static AndroidSession highscoreSession;
	private static AndroidSession currentSession = new AndroidSession();
	
	/**
	 * -1 means no hit is selected.
	 */
	private static int currentSelectedPosition = -1;
	
	private SessionHolder() { }
	
	public static AndroidSession getCurrentSession()
	{
		return currentSession;
	}
	
	public static void setCurrentSession(AndroidSession session)
	{
		currentSession = session;
		currentSelectedPosition = -1;
	}
	
	public static AndroidSession getHighscoreSession(Context context)
	{	
		long currentPlayerID = currentSession.getPlayerID();
		if (highscoreSession == null || highscoreSession.getPlayerID() != currentPlayerID)
		{
			highscoreSession = ZenioDbAdapter.getInstance(context).fetchMyBestSession(currentPlayerID);
		}
		return highscoreSession;
	}
	
	/**
	 * Saves given session to database.
	 * @return True if session was saved, false otherwise.
	 */
	public static boolean save(Context context)
	{
		boolean saved = false;

		// test mode sessions are not saved
		if ( !currentSession.getSessionType().equals( ZenioSession.SessionType.TESTMODE ) )
		{
			// counting and saving highscore hits only:
			if ( currentSession.getSessionType().equals( ZenioSession.SessionType.HIGHSCORE ) )
			{
				currentSession.eliminateOutliersForMyBestSession();
				AndroidSession oldHighscore = getHighscoreSession(context);
				// SessionUtils.getScore returns 0 for a null session, so with no stored best any
				// score above 0 wins.
				if (SessionUtils.getScore(context, currentSession) > SessionUtils.getScore(context, oldHighscore))
				{
					// The cache is replaced before the insert below; a failed insert drops it again.
					highscoreSession = currentSession;
					String format = context.getResources().getString( R.string.new_highscore );
					String scoreString = MathUtils.round2String( SessionUtils.getScore(context, highscoreSession) * 100.0, 0 );
					String newHighscore = String.format( format, scoreString );
					Toast.makeText( context, newHighscore, Toast.LENGTH_LONG ).show();
				}
				else
				{
					String format = context.getResources().getString( R.string.old_highscore );
					String scoreString = MathUtils.round2String( SessionUtils.getScore(context, highscoreSession) * 100.0, 0 );
					String text = String.format( format, scoreString );
					Toast.makeText( context, text, Toast.LENGTH_LONG ).show();
					// Not beaten: the session is neither inserted nor cached, and save reports
					// false.
					return saved;
				}
			}

			long rowID = ZenioDbAdapter.getInstance(context).insertSession( currentSession );
			if ( rowID > 0 )
			{
				// Highscore sessions already got their toast above, so only other types show the
				// saved message.
				if ( !currentSession.getSessionType().equals( ZenioSession.SessionType.HIGHSCORE ) )
					Toast.makeText( context, R.string.session_saved, Toast.LENGTH_SHORT ).show();
				saved = true;
			}
			else
			{
				Toast.makeText( context, R.string.error_saving_session, Toast.LENGTH_SHORT ).show();
				// The next getHighscoreSession call then fetches the best session from the
				// database again.
				highscoreSession = null;
				saved = false;
			}
		}

		return saved;
	}

	public static boolean isSessionRecFinished()
	{
		return ( currentSession == null ) || ( currentSession.getHitCount() >= currentSession.getMaxHits() );
	}	
	
	public static void setPositionOfSelectedHit(int position)
	{
		currentSelectedPosition = position;
	}
	
	public static int getPositionOfSelectedHit()
	{
		return currentSelectedPosition;
	}
}
