/*
 * Binds player rows to a single spinner text line as "lastname firstname" and finds the list
 * position for a player id.
 */
package com.lorvaro.android.zenio.ui.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

public class PlayerSimpleCursorAdapter extends ResourceCursorAdapter {

	public PlayerSimpleCursorAdapter(Context context, Cursor c) {
		super(context, android.R.layout.simple_spinner_item, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// getColumnIndexOrThrow throws if the cursor lacks these columns, so the query must select
		// both.
		String firstname = cursor.getString(cursor.getColumnIndexOrThrow("player_firstname"));
		String lastname = cursor.getString(cursor.getColumnIndexOrThrow("player_lastname"));

		// name
		TextView tv = (TextView)view.findViewById(android.R.id.text1);
		// Shows "lastname firstname"; the trailing space separates the two names. A recycled
		// view's text is cleared first.
		tv.setText("");
		if(lastname != null) {
			tv.setText(lastname + " ");
		}
		if(firstname != null) {
			tv.setText(tv.getText() + firstname);
		}
	}
	
	/**
	 * Linear scan over row ids; an id not found gives position 0, so the first row is selected
	 * instead.
	 */
	public int getPlayerPosition(long playerId) {
		int count = this.getCount();
		for(int i=0; i < count;i++) {
			if(this.getItemId(i) == playerId) {
				return i;
			}
		}
		return 0;
	}
}
