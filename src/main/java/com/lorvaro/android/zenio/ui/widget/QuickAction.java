package com.lorvaro.android.zenio.ui.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvaro.android.zenio.R;

/**
 * A popup with a row of items, each an icon above its title, shown on the view it is made for
 * (the tapped list row). A tap outside closes it; an item's listener closes it with dismiss().
 */
public class QuickAction {
	private final View mAnchor;
	private final ViewGroup mItems;
	private final PopupWindow mWindow;

	public QuickAction(View anchor) {
		mAnchor = anchor;
		mItems = (ViewGroup) LayoutInflater.from(anchor.getContext()).inflate(R.layout.quickaction_popup, null);
		mWindow = new PopupWindow(mItems, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mWindow.setOutsideTouchable(true);
	}

	/**
	 * Adds the item as it is now: set its title and listener first.
	 */
	public void addActionItem(QuickActionItem item) {
		TextView view = (TextView) LayoutInflater.from(mAnchor.getContext()).inflate(R.layout.quickaction_item, mItems, false);
		view.setText(item.mTitle);
		view.setCompoundDrawablesWithIntrinsicBounds(null, item.mIcon, null, null);
		view.setOnClickListener(item.mListener);
		mItems.addView(view);
	}

	/**
	 * Shows the popup over the anchor row, at its left edge.
	 */
	public void show() {
		mWindow.showAsDropDown(mAnchor, 0, -mAnchor.getHeight());
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
