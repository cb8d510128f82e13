package com.lorvaro.android.zenio.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A percentage (0..100) set with a seek bar under the title and summary, persisted as an int
 * under the preference's key. Letting go of the bar asks the change listener with the new value
 * as an Integer; a value the listener sets itself with setProgress (a clamp) stands instead.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	private static final int MAX = 100;

	private int mProgress;
	// Set by setProgress, so a value set by the change listener is seen
	private boolean mProgressSet;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getProgress() {
		return mProgress;
	}

	public void setProgress(int progress) {
		mProgress = progress;
		mProgressSet = true;
		persistInt(progress);
		notifyChanged();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		setProgress(restorePersistedValue ? getPersistedInt(mProgress) : (Integer) defaultValue);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(super.onCreateView(parent));
		layout.addView(new SeekBar(getContext()));
		return layout;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		SeekBar seekBar = (SeekBar) ((ViewGroup) view).getChildAt(1);
		seekBar.setOnSeekBarChangeListener(null);
		seekBar.setMax(MAX);
		seekBar.setProgress(mProgress);
		seekBar.setOnSeekBarChangeListener(this);
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();
		mProgressSet = false;
		if (callChangeListener(progress) && !mProgressSet)
			setProgress(progress);
		seekBar.setProgress(mProgress);
	}
}
