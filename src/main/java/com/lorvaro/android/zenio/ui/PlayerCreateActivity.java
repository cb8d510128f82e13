package com.lorvaro.android.zenio.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvaro.android.zenio.R;
import com.lorvaro.android.zenio.provider.ZenioDbAdapter;
import com.lorvaro.android.zenio.util.DialogHelper;

/**
 * Creates a player, or edits one when "isupdate" is true; the row id then comes from "entryid".
 */
public class PlayerCreateActivity extends Activity {

	String TAG = PlayerCreateActivity.class.getSimpleName();

	public static final String EXTRA_FIRSTNAME = "firstname";
	public static final String EXTRA_LASTNAME = "lastname";
	public static final String EXTRA_EMAIL = "email";
	public static final String EXTRA_ENTRYID = "entryid";

	private EditText mFirstNameText = null;
	private EditText mLastNameText = null;
	private EditText mEmail = null;
	private boolean mIsUpdate = false;
	private long mEntryId = -1;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mIsUpdate = getIntent().getBooleanExtra("isupdate", false);
		if (!mIsUpdate)
			setTitle("Create A New Player");
		else {
			setTitle("Update An Existing Player");
			// -1 when the extra is missing; updatePlayer refuses ids <= 0.
			mEntryId = getIntent().getLongExtra("entryid", -1);
		}
		
        // Enable extended window features
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.player_create_update);


		mFirstNameText = (EditText) findViewById(R.id.player_firstname_edit);
		mLastNameText = (EditText) findViewById(R.id.player_lastname_edit);
		mEmail= (EditText) findViewById(R.id.player_email_edit);

		// Search info...
		Bundle bundle = getIntent().getExtras();
		// Prefills the fields from the extras; absent values leave the field empty.
		if (bundle != null) {
			String firstname = bundle.getString(EXTRA_FIRSTNAME);
			String lastname = bundle.getString(EXTRA_LASTNAME);
			String email = bundle.getString(EXTRA_EMAIL);
			
			if (firstname != null)
				mFirstNameText.setText(firstname);
			if (lastname != null)
				mLastNameText.setText(lastname);
			if (email != null)
				mEmail.setText(email);
		}

		// default is cancelled in case back key is pressed
		setResult(RESULT_CANCELED);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * user has pressed ok, 
	 * if all data is present in order to store the player, we store it
	 * 
	 * Optional data:
	 * A first or last name is required, the remaining fields are stored as entered,
	 * an empty string if they were left blank
	 */
	public void onOkClick(View v) {
		String STAG = "onOkClick(...):";

		// Rejected only when both names are empty; one name is enough. Whitespace counts as text.
		if (mLastNameText.getText().length() == 0 && mFirstNameText.getText().length() == 0) {
			DialogHelper.warning(this, R.string.player_name_empty, mFirstNameText);
		} else {

			// check email id is valid, by default, we even do store it if it is not valid !
			String email = mEmail.getText().toString();
			boolean isValid = email.matches("^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_.-])+\\.([a-zA-Z])+([a-zA-Z])+");
			if (isValid) 
				Log.d(TAG, STAG + "email is valid");
			else
				Log.d(TAG, STAG + "email is not valid !");

			if (mIsUpdate) {
				// A failed update keeps the activity open, as a failed insert does. No row updated
				// means another player has these names.
				long rows = updatePlayer(mEntryId, mLastNameText.getText().toString(), mFirstNameText.getText().toString(), mEmail.getText().toString());
				if (rows == 0)
					DialogHelper.warning(this, R.string.player_name_exists, mFirstNameText);
				if (rows <= 0)
					return;
			} else {
				long rowId = addNewPlayer(mLastNameText.getText().toString(), mFirstNameText.getText().toString(), mEmail.getText().toString());

				// -1 means the insert failed. The warning is shown and the activity stays open for
				// correction.
				if (rowId == -1) {
					DialogHelper.warning(this, R.string.player_name_exists, mFirstNameText);
					return;
				}
			}
	
			Intent intent = new Intent();
			// Lets the caller tell an edit from a new player.
			intent.putExtra("isupdate", mIsUpdate);
			setResult(RESULT_OK, intent);
			
			finish();
		}
	}

	/**
	 * cancel has been pressed
	 */
	public void onCancelClick(View v) {
		Intent intent = new Intent();
		setResult(RESULT_CANCELED,intent);
		finish();	
	}

	/**
	 * Attempt to insert player into database
	 * 
	 * @param lastname
	 * @param firstname
	 * @return id of player or -1 if it already exists
	 */
	private long addNewPlayer(String lastname, String firstname, String email) {

		// currentPlayerId only changes when a new player is inserted, never on update.
		long pid = ZenioDbAdapter.getInstance(this).insertPlayer(firstname, lastname, email);
		// Set our global current player ID if we added successfully
		if (pid != -1) {
			SharedPreferences settings = getSharedPreferences("ZenioPrefs", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong("currentPlayerId", pid);
			editor.commit();
		}
		return pid;
	}

	private long updatePlayer(long id, String lastname, String firstname, String email) {
		String STAG = "updatePlayer(...):";
		
		// Ids <= 0, including the default -1, never reach the database; the id is then returned
		// unchanged. Otherwise the affected row count is returned.
		if(id <= 0) {
			Toast.makeText(this, "Sorry, could not update player!", Toast.LENGTH_SHORT).show();
			Log.e(TAG, STAG + "update failed!");
		}else {
			long numbAffectedRows = ZenioDbAdapter.getInstance(this).updatePlayer(id, firstname, lastname, email);
			return numbAffectedRows;
		}
			
		return id;
	}

}
