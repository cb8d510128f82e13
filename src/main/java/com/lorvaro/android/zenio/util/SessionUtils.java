/*
 * Computes a session's partial and total scores from weights the user sets in the default shared
 * preferences, and reference tour scores from weights in the "ZenioPrefs" file. The user-score
 * methods read the preferences again on each call and return 0 when the session or the context is
 * null. getScore repeats the weight rules of getScoreImpact and getScoreOpenclose and adds the
 * three category weights, so a change to one rule must be made in both places.
 */
package com.lorvaro.android.zenio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.lorvaro.android.constants.ZenioConstants;
import com.lorvaro.android.zenio.R;
import com.lorvaro.math.ZenioSession;

/**
 * Provides access functions to score calculation scheme
 * 
 *
 */
public class SessionUtils
{
	public static double getScoreImpact(Context context, ZenioSession session)
	{
		double score = 0d;
		if (session != null && context != null)
		{
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences( context );
			
			// Position Y weight is fixed; the impact deviation weight drops from 1.0 to 0.75 when
			// the sweetpoint preference is on.
			float weightingPositionY = 0.75f;
			float weightingImpactSTD = settings.getBoolean( "includeSweetpointPref", false ) ? 0.75f : 1.0f;
			
			score = session.getScoreImpactPercentage(weightingPositionY, weightingImpactSTD);
		}
		return score;
	}
	
	public static double getScoreRhythm(Context context, ZenioSession session)
	{
		double score = 0d;
		if (session != null && context != null)
		{			
			// Rhythm uses no preference weight; the context only takes part in the null check.
			score = session.getScoreRhythmPercentage();
		}
		return score;
	}
	
	public static double getScoreOpenclose(Context context, ZenioSession session)
	{
		double score = 0d;
		if (session != null && context != null)
		{
			Resources res = context.getResources();
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences( context );
			// An unset preference falls back to the consistency setting, which keeps the deviation
			// weight at 1.0; only the two other settings lower it, to 0.75 or 0.25.
			String practiceSetting = settings.getString( "practiceSettingPref", res.getString( R.string.settings_consistency ) );
			
			float weightingOpencloseSTD = 1.0f;
			if ( res.getString( R.string.settings_consistency_and_accuracy ).equals( practiceSetting ) )
			{
				weightingOpencloseSTD = 0.75f;
			}
			else if ( res.getString( R.string.settings_accuracy ).equals( practiceSetting ) )
			{
				weightingOpencloseSTD = 0.25f;
			}
			
			score = session.getScoreOpenclosePercentage(weightingOpencloseSTD);
		}
		return score;
	}
	
	public static double getScore(Context context, ZenioSession session)
	{
		double score = 0d;
		if (session != null && context != null)
		{
			Resources res = context.getResources();
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences( context );
			String practiceSetting = settings.getString( "practiceSettingPref", res.getString( R.string.settings_consistency ) );
			
			float weightingOpencloseSTD = 1.0f;
			if ( res.getString( R.string.settings_consistency_and_accuracy ).equals( practiceSetting ) )
			{
				weightingOpencloseSTD = 0.75f;
			}
			else if ( res.getString( R.string.settings_accuracy ).equals( practiceSetting ) )
			{
				weightingOpencloseSTD = 0.25f;
			}
			
			float weightingPositionY = 0.75f;
			float weightingImpactSTD = settings.getBoolean( "includeSweetpointPref", false ) ? 0.75f : 1.0f;
			
			float weightingImpact = settings.getInt( "impactWeightingPref", 34 ) / 100.0F;
			float weightingRhythm = settings.getInt( "rhythmWeightingPref", 33 ) / 100.0F;
			// Open/close takes whatever the two percentage preferences leave: with the defaults 34
			// and 33 the weights are 0.34, 0.33 and about 0.33.
			float weightingOpenclose = 1.0f - weightingImpact - weightingRhythm;
			
			score = session.getScoreWeighted( weightingPositionY, weightingImpactSTD, weightingOpencloseSTD, weightingImpact, weightingRhythm, weightingOpenclose);
		}
		return score;
	}
	
	/*
	 * The following functions return the reference tour scores used for the
	 * best/average score comparisons.
	 */
	public static double getTourScoreImpact()
	{
		return ZenioSession.TOUR_IMPACT;
	}
	
	public static double getTourScoreRhythm()
	{
		return ZenioSession.TOUR_RHYTHM;
	}
	
	public static double getTourScoreOpenclose(Context context)
	{
		// These keys live in "ZenioPrefs", not in the default preferences the user scores read.
		SharedPreferences prefs = context.getSharedPreferences("ZenioPrefs", Context.MODE_PRIVATE);
		// Falls back to the ZenioConstants default when the key is unset.
		float weightingOpencloseSTD = prefs.getFloat("weightingOpencloseSTD", ZenioConstants.PREFS_DEFAULT.WEIGHTING_OPENCLOSE_STD);
		return ZenioSession.ScoreOpenclosePercentage(weightingOpencloseSTD, ZenioSession.TOUR_OPENCLOSE_STD, ZenioSession.TOUR_OPENCLOSE_AVG);
	}
	
	public static double getTourScore(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("ZenioPrefs", Context.MODE_PRIVATE);
		float weightingImpact = prefs.getFloat("weightingImpact", ZenioConstants.PREFS_DEFAULT.WEIGHTING_IMPACT);
		float weightingRhythm = prefs.getFloat("weightingRhythm", ZenioConstants.PREFS_DEFAULT.WEIGHTING_RHYTHM);
		// Unlike getScore, the open/close weight is read as its own key instead of being derived
		// from the other two.
		float weightingOpenclose = prefs.getFloat("weightingOpenclose", ZenioConstants.PREFS_DEFAULT.WEIGHTING_OPENCLOSE);
		
		// Combines the fixed tour impact and rhythm scores with the tour open/close score, which
		// reads ZenioPrefs a second time.
		return ZenioSession.ScoreWeighted(weightingImpact, weightingRhythm, weightingOpenclose, getTourScoreImpact(), getTourScoreRhythm(), getTourScoreOpenclose(context));
	}
}
