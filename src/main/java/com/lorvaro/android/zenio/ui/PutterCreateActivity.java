/*
 * Create-or-edit form for a putter: an autocomplete name fed from R.array.putters plus free-text
 * weight, length, lie and loft. The "currentPutterId" extra picks the mode, with -1 or no extra
 * meaning create and any other id meaning edit with fields prefilled from ZenioDbAdapter. OK
 * validates the name, inserts or updates, stores the id as the current putter in "ZenioPrefs" and
 * returns it in the result intent.
 */
package com.lorvaro.android.zenio.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.lorvaro.android.zenio.R;
import com.lorvaro.android.zenio.provider.ZenioDbAdapter;
import com.lorvaro.android.zenio.util.DialogHelper;

public class PutterCreateActivity extends Activity {
	
	private AutoCompleteTextView putterName;
	private EditText putterWeight;
	private EditText putterLength;
	private EditText putterLie;
	private EditText putterLoft;
	
	/**
	 * -1 means creating; after an insert it holds the id returned by insertPutter.
	 */
	private long putterId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.putter_create_update);
		
	    // Check if intent has putter ID
        putterId = getIntent().getLongExtra("currentPutterId", -1);
		
		putterName = (AutoCompleteTextView) findViewById(R.id.putter_name);	
		putterWeight = (EditText) findViewById(R.id.putter_weight);
		putterLength = (EditText) findViewById(R.id.putter_length);
		putterLie = (EditText) findViewById(R.id.putter_lie);
		putterLoft = (EditText) findViewById(R.id.putter_loft);

		String[] putters = getResources().getStringArray(R.array.putters);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.simple_list_item, putters);
		putterName.setAdapter(adapter);
		       
		// If we're editing fill in the values
        if (putterId != -1) {
            // If the id matches no row, the fields stay empty but the screen remains in edit mode;
            // the cursor is closed either way.
            setTitle(R.string.edit_putter);
    		Cursor c = ZenioDbAdapter.getInstance(this).fetchPutter(putterId);
    		if (c.moveToFirst()) {
    			putterName.setText(c.getString(c.getColumnIndexOrThrow("putter_name")));
    			putterWeight.setText(c.getString(c.getColumnIndexOrThrow("putter_weight")));
    			putterLength.setText(c.getString(c.getColumnIndexOrThrow("putter_length")));
    			putterLie.setText(c.getString(c.getColumnIndexOrThrow("putter_lie")));
    			putterLoft.setText(c.getString(c.getColumnIndexOrThrow("putter_loft")));
    		}
    		c.close();
        }

	}

	public void onOkClick(View v) {
		// at least name is required
		String name = putterName.getText().toString();
		// getText().toString() yields an empty string rather than null for a blank field, so the
		// length test does the real check; a name of only spaces passes.
		if (name == null || name.length() == 0) {
			DialogHelper.warning(this, R.string.putter_name_empty, putterName);
			return;
		}
		String weight = putterWeight.getText().toString();
		String lenght = putterLength.getText().toString();
		String lie = putterLie.getText().toString();
		String loft = putterLoft.getText().toString();

		// create or update
		if (putterId == -1) {
			// The duplicate-name lookup runs only when creating; updates go straight to
			// updatePutter.
			Cursor c = ZenioDbAdapter.getInstance(this).fetchPutter(name);
			boolean putterExists = (c.getCount() > 0);
			c.close();
			if (putterExists) {
				// Name already exists
				DialogHelper.warning(this, R.string.putter_name_exists, putterName);
				return;
			}
			// Weight, length, lie and loft are passed as entered text, empty if left blank.
			putterId = ZenioDbAdapter.getInstance(this).insertPutter(name, weight, lenght, lie, loft);
		} else {
			ZenioDbAdapter.getInstance(this).updatePutter(putterId, name, weight, lenght, lie, loft);
		}
		// Store our global current putter ID
		SharedPreferences settings = getSharedPreferences("ZenioPrefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The same id is saved as the global current putter and returned to the caller under the
		// same key.
		editor.putLong("currentPutterId", putterId);
		editor.commit();

		// put id in result intent
        Bundle responseBundle = new Bundle();
        responseBundle.putLong("currentPutterId", putterId);
        Intent responseIntent = new Intent();
        responseIntent.putExtras(responseBundle);
        setResult(RESULT_OK, responseIntent);
		
        finish(); 
	}

	public void onCancelClick(View v) {
		// Cancel returns no data, so the caller keeps its previous putter selection.
		setResult(RESULT_CANCELED);
		finish();
	}
}
