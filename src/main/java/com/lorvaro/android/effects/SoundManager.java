/*
 * Plays short sound effects through one shared SoundPool. getInstance creates the single instance
 * on first use. Its constructor loads the four ZenioSoundLib sounds and records each pool sound id
 * in a map keyed by the caller's index. playSound looks up that id and plays it at the current
 * music-stream volume. reset releases the pool and drops the instance, so the next getInstance
 * builds a new one.
 */
package com.lorvaro.android.effects;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.lorvaro.android.zenio.R;
import com.lorvaro.android.constants.ZenioSoundLib;

import java.util.HashMap;

public class SoundManager {

	private static SoundManager mSM;
	private Context mContext;
	private SoundPool mSoundPool;
	private AudioManager mAudioManager;
	private HashMap mSoundPoolMap;

	static float LEFT=70, RIGHT=70;

	public static SoundManager getInstance(Context theContext) {
		if (mSM == null) {
			mSM = new SoundManager(theContext);
		}
		return mSM;
	}

	/**
	 * Needs an existing instance: called before any getInstance, it throws NullPointerException.
	 */
	public static void reset() {
		mSM.mSoundPool.release();
		mSM.mSoundPool = null;
		mSM = null;
	}
	public SoundManager(Context theContext) {
		
		mContext = theContext;
		// At most four streams play at once, all on the music stream.
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap();
		mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);

		// Each key equals its resource id, because SOUNDS stores the R.raw ids themselves.
		addSound(ZenioSoundLib.SOUNDS.BALL_IN_CUP, R.raw.ballincup);
		addSound(ZenioSoundLib.SOUNDS.MISS, R.raw.miss);
		addSound(ZenioSoundLib.SOUNDS.NOTIFY, R.raw.notify);
		addSound(ZenioSoundLib.SOUNDS.PLING, R.raw.pling);
	}

	public void addSound(int Index,int SoundID) {
		mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
	}

	/**
	 * index must be a key passed to addSound; otherwise unboxing the missing id throws
	 * NullPointerException.
	 */
	public void playSound(int index) {
		
		float streamVolumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Scales the volume to 0..1. For example, volume 5 of 15 gives 0.33 on both channels. The
		// sound plays once, with priority 1, at normal rate.
		float streamVolume = streamVolumeCurrent / streamVolumeMax;
		mSoundPool.play((Integer) mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, 1f);
	}
}
