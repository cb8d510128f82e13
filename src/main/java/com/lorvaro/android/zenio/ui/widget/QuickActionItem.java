package com.lorvaro.android.zenio.ui.widget;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One entry of a QuickAction: icon, title and what a tap on it does.
 */
public class QuickActionItem {
	Drawable mIcon;
	String mTitle;
	View.OnClickListener mListener;

	public QuickActionItem(Drawable icon) {
		mIcon = icon;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mListener = listener;
	}
}
