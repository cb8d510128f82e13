/*
 * Turns a text-size resource string into a float by parsing the digits before its first "sp".
 */
package com.lorvaro.android.zenio.util;

import android.content.Context;

import com.lorvaro.android.zenio.R;

public class ZenioTextHelper
{
	static public float convertTextSizeRes( Context context, int ressource )
	{
		// convert text ressource to float value
		String resourceText = context.getResources().getString( ressource );
		float textSize = 11;
		if ( resourceText != null )
		{
			// For example "14.6sp" gives 14.6; the branch below only applies when the string is
			// null.
			String textRess = resourceText.subSequence( 0, resourceText.indexOf( "sp" ) ).toString();
			textSize = (float) Double.parseDouble( textRess );
		}
		else
		{
			if ( ressource == R.dimen.text_size_small )
				textSize = 11;
			else if ( ressource == R.dimen.text_size_medium )
				textSize = 12;
			else if ( ressource == R.dimen.text_size_large )
				textSize = 14.6f;
		}

		return textSize;
	}
}
