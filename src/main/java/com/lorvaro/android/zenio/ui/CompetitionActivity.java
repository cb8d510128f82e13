/*
 * Shows the competition id saved at login and lets the player ask ZenioGolfComService to check an
 * email address, with status coming back asynchronously through a MyResultReceiver. The receiver
 * is created in onCreate, detached in onPause and attached again in onResume, and the same
 * instance travels to the service inside each request intent.
 */
package com.lorvaro.android.zenio.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaro.android.zenio.R;
import com.lorvaro.android.zenio.service.MyResultReceiver;
import com.lorvaro.android.zenio.service.ZenioGolfComService;

public class CompetitionActivity extends Activity implements MyResultReceiver.Receiver {

	/**
	 * Kept as a field so buttonClicked can pass this exact instance to the service and the
	 * pause/resume hooks can detach and reattach it.
	 */
	public MyResultReceiver mReceiver;
	private EditText playerEmail;
	private TextView compName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_competition_session);
		
        // Handler() binds to the looper of the calling thread, which in onCreate is the UI thread.
        mReceiver = new MyResultReceiver(new Handler());
		mReceiver.setReceiver(this);
		playerEmail = (EditText) findViewById(R.id.playerEmail);
		compName = (TextView) findViewById(R.id.textViewCompName);
	}

	@Override
	public void onPause() {
		if (mReceiver != null) {
			mReceiver.setReceiver(null);
		}
		super.onPause();
	}

	/**
	 * Called on screen resumed to show the competition stored at login.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Hooked again after a pause unhooked it
		mReceiver.setReceiver(this);
		SharedPreferences settings = getSharedPreferences("ZenioPrefs", MODE_PRIVATE);
		
		String jsonReply = settings.getString("loginJsonReply", "");
		// -1 is both the read default and the value HomeActivity stores when the account has no
		// active competition, so either case shows "Competition: -1".
		long compId = settings.getLong("loginCompetitionId", -1);
		
		compName.setText("Competition: " + compId);
	}	
	
	public void buttonClicked(View v) {
        // Explicit intent: the component is the service class, and ACTION_SYNC is only the action
        // string it carries.
        Intent intent = new Intent(Intent.ACTION_SYNC, null, this, ZenioGolfComService.class);
        
        intent.putExtra("receiver", mReceiver);

        // The service selects its work from "command"; the email is sent exactly as typed and may
        // be empty.
        intent.putExtra("command", "checkmail");
        intent.putExtra("compId", 23001);
        String email = playerEmail.getText().toString();
        intent.putExtra("email", email);
        intent.putExtra("user", "player@mail.example");
        intent.putExtra("password", "PASSWORD_PLACEHOLDER");

        startService(intent);

        Toast.makeText(v.getContext(), "Button pressed", Toast.LENGTH_SHORT).show();
	}
	
	//  Implementation of MyResultReceiver.Receiver interface
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// Any result code other than these three is ignored.
		switch (resultCode) {
		case ZenioGolfComService.STATUS_RUNNING:
			Toast.makeText(this, "Login", Toast.LENGTH_SHORT).show();
			break;
		case ZenioGolfComService.STATUS_ERROR:
			Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
			break;
		case ZenioGolfComService.STATUS_FINISHED:
			// On finish the service's reply text is expected under "response" and is shown in a
			// long toast.
			String response = resultData.getString("response");
			Toast.makeText(this, response, Toast.LENGTH_LONG).show();
			break;
		}
	}
}
