/*
 * Maps sound names to raw resource ids, which SoundManager loads and plays.
 */
package com.lorvaro.android.constants;

import com.lorvaro.android.zenio.R;

public class ZenioSoundLib {

	public static interface SOUNDS {
		int BALL_IN_CUP= R.raw.ballincup;
		int MISS = R.raw.miss;
		int NOTIFY = R.raw.notify;
		int PLING = R.raw.pling;
	}

	
}
