/*
 * Binds putter rows to a single spinner text line and finds a row's position by id. The name comes
 * first, followed in brackets by whichever of weight, length, lie and loft are present. Each value
 * carries its label from string resources.
 */
package com.lorvaro.android.zenio.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorvaro.android.zenio.R;

public class PutterSimpleCursorAdapter extends ResourceCursorAdapter {

	public PutterSimpleCursorAdapter(Context context, Cursor c) {
		super(context, android.R.layout.simple_spinner_item, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String name = cursor.getString(cursor.getColumnIndexOrThrow("putter_name"));
		String weight = cursor.getString(cursor.getColumnIndexOrThrow("putter_weight"));
		String length = cursor.getString(cursor.getColumnIndexOrThrow("putter_length"));
		String lie = cursor.getString(cursor.getColumnIndexOrThrow("putter_lie"));
		String loft = cursor.getString(cursor.getColumnIndexOrThrow("putter_loft"));

		// name + weight + length + lie + loft
		TextView tv = (TextView)view.findViewById(android.R.id.text1);
		
		Resources r = context.getResources();
		StringBuffer sb = new StringBuffer();
		// Null or empty values are skipped, and a space is added only between parts that are
		// present; with just weight and loft set, the text is name, then "(", the weight label and
		// weight, a space, the loft label and loft, then ")".
		if(weight != null && weight.length() > 0) {
			sb.append(r.getString(R.string.putter_weight) + weight);
		}		
		
		if(length != null && length.length() > 0) {
			if(sb.length() > 0) {
				sb.append(" ");
			}
			sb.append(r.getString(R.string.putter_length) + length);
		}
		
		if(lie != null && lie.length() > 0) {
			if(sb.length() > 0) {
				sb.append(" ");
			}
			sb.append(r.getString(R.string.putter_lie) + lie);
		}

		if(loft != null && loft.length() > 0) {
			if(sb.length() > 0) {
				sb.append(" ");
			}
			sb.append(r.getString(R.string.putter_loft) + loft);
		}
		
		// With no details at all, only the name is shown and the brackets are left out.
		if(sb.length() > 0) {
			tv.setText(name + " (" + sb + ")");
		} else {
			tv.setText(name);
		}
	}
	
	/**
	 * Linear scan over row ids; an unknown id returns 0, the first row.
	 */
	public int getPutterPosition(long putterId) {
		int count = this.getCount();
		for(int i=0; i < count;i++) {
			if(this.getItemId(i) == putterId) {
				return i;
			}
		}
		return 0;
	}
}
