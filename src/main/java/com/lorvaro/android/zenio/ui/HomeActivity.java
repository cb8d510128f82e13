/*
 * Dashboard screen that runs login and logout through dialogs and the options menu, keeping its
 * state in the "ZenioPrefs" preferences. Choosing login shows a dialog whose listener opens a
 * progress dialog and starts LoginTask. The task calls ZenioGolfComService.login off the UI thread
 * and, on success, stores the session, display name, first active competition id and the whole
 * reply as JSON, then refreshes the menu. onPrepareOptionsMenu reads loginSession to show either
 * the login item or the logout item, and logout clears that session. onCreate also saves the
 * display density, shows a welcome dialog when the app version code changes and keeps
 * recordedByPref non-empty.
 */
package com.lorvaro.android.zenio.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.GsonBuilder;
import com.lorvaro.android.zenio.R;
import com.lorvaro.android.zenio.service.BluetoothService;
import com.lorvaro.android.zenio.service.BluetoothServiceHelper;
import com.lorvaro.android.zenio.service.ZenioGolfComService;
import com.lorvaro.android.zenio.util.AnalyticsUtils;
import com.lorvaro.android.zenio.util.DialogHelper;

import java.util.Date;

/**
 * Home Activity/Screen showing the various options
 * 
 * 
 */
public class HomeActivity extends BaseActivity {
	private static final String TAG = "HomeActivity";

	BluetoothServiceHelper mBluetooth = new BluetoothServiceHelper();
	/**
	 * Shared by the login listener, which opens it, and LoginTask, which closes it.
	 */
	ProgressDialog mProgressDialog = null;
	
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	public static final int WELCOME_DIALOG = 1;
	public static final int LOGIN_DIALOG = 2;
	public static final int LOGOUT_DIALOG = 3;

	/**
	 * Login event listener.
	 */
	private DialogHelper.OnLoginListener mLoginListener = new DialogHelper.OnLoginListener() {
		/**
		 * The login button was clicked.
		 * @param email
		 * @param password
		 */
		public void onLogin(String email, String password) {
	        // The four-argument show makes an indeterminate dialog the user cannot cancel, so only
	        // onPostExecute closes it.
	        mProgressDialog = ProgressDialog.show(HomeActivity.this, "", "Logging in. Please wait...", true);

			// Email goes at index 0 and password at index 1, the order doInBackground reads.
			new LoginTask().execute(new String[] {email, password});
		}
	};

	/**
	 * Logout event listener.
	 */
	private DialogHelper.OnLogoutListener mLogoutListener = new DialogHelper.OnLogoutListener() {
		/**
		 * The logout button was clicked.
		 */
		public void onLogout() {
			SharedPreferences prefs = getSharedPreferences("ZenioPrefs", MODE_PRIVATE);
			// An empty session is the logged-out state tested by onPrepareOptionsMenu; display
			// name, competition id and stored JSON are left in place.
			prefs.edit().putString("loginSession", "").commit();
			invalidateOptionsMenu();

		}
	};	
	
	/**
	 * The result type is the service's parsed login reply; a null result means no usable reply and
	 * only closes the progress dialog.
	 */
	private class LoginTask extends AsyncTask<String, Void, ZenioGolfComService.ApiLoginReply> {
		protected ZenioGolfComService.ApiLoginReply doInBackground(String... param) {
			return ZenioGolfComService.login(param[0], param[1]);
		}

		@Override
		protected void onPostExecute(ZenioGolfComService.ApiLoginReply result) {
			if (result != null) {
				if (result.status.equals("success")) {
					Toast.makeText(getBaseContext(), "Login successful", Toast.LENGTH_LONG).show();
					SharedPreferences prefs = getSharedPreferences("ZenioPrefs", MODE_PRIVATE);
					// Display name examples: "Ana" and "Lee" give "Ana Lee", and "Ana" with an
					// empty last name gives "Ana". When both names are empty, the mail address is
					// used instead.
					String dispName = result.data.account.first_name + ((!"".equals(result.data.account.last_name)) ? " " + result.data.account.last_name : "");
					dispName = ("".equals(dispName)) ? result.data.account.mail_address : dispName;
					// Save login status in the settings
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("loginSession", result.data.account.login_session);
					editor.putString("loginDisplayName", dispName);
					// The competition screen shows an active competition of the account (-1: none)
					long competitionId = -1;
					// Keeps the first active competition in list order, e.g. [5 inactive, 7
					// active, 9 active] stores 7; the -1 guard stops later active ones from
					// overwriting it.
					for (ZenioGolfComService.ApiCompetitionInfo competition : result.data.competitions)
						if (competition.active && competitionId == -1)
							competitionId = competition.id;
					editor.putLong("loginCompetitionId", competitionId);
					// The service's DateSerializer is registered so Date fields in the reply are
					// written to JSON; CompetitionActivity reads this key.
					editor.putString("loginJsonReply", new GsonBuilder()
							.registerTypeAdapter(Date.class, new ZenioGolfComService.DateSerializer())
							.create().toJson(result));
					// commit writes synchronously, so the menu refresh below already sees the new
					// session.
					editor.commit();
					// Refresh the menu to display logged in value
					HomeActivity.this.invalidateOptionsMenu();
				} else {
					Toast.makeText(getBaseContext(), "Login: " + result.message, Toast.LENGTH_LONG).show();
				}
			}
			// Runs for success, a failed status and a null result alike.
			mProgressDialog.dismiss();
			mProgressDialog = null;
			super.onPostExecute(result);
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		AnalyticsUtils.getInstance(this).trackPageView("/Home");
        setContentView(R.layout.activity_dashboard);
        
        // Auto detect device display density
        autodetectDisplayDensity();

        // Show welcome dialog if our version has changed
        try {
        	PackageInfo packageInfo = getPackageManager().getPackageInfo(getApplicationInfo().packageName, 0);
        	// The stored version defaults to 0, so the dialog shows on first run; any exception
        	// here silently skips it.
        	if (getSharedPreferences("WelcomePrefs", MODE_PRIVATE).getInt("LastVersion", 0) != packageInfo.versionCode)
        		showDialog(WELCOME_DIALOG);	
        } catch (Exception e) {
        }

    	// Use Build.MODEL for the recordedByPref field if it is not set yet
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String defaultModel = Build.MODEL;
        // The default applies only when the key is absent, so the next line covers a stored empty
        // string; the value is then written back to keep it set.
        String recordedByPref = settings.getString("recordedByPref", defaultModel);
        if ("".equals(recordedByPref)) recordedByPref = defaultModel;	// in case the preferences were using a blank string
        settings.edit().putString("recordedByPref", recordedByPref).commit();
        
    }

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case WELCOME_DIALOG:
			dialog = DialogHelper.createWelcomeDialog(this);
			break;
		case LOGIN_DIALOG:
			// The activity caches each dialog after its first creation, so per-show changes are
			// made in onPrepareDialog.
			dialog = DialogHelper.createLoginDialog(this, mLoginListener);
			break;
		case LOGOUT_DIALOG:
			dialog = DialogHelper.createLogoutDialog(this, mLogoutListener);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case LOGIN_DIALOG:
			AnalyticsUtils.getInstance(this).trackEvent("Home Screen Dashboard",
					"Click", "Login",
					0);
			break;
		case LOGOUT_DIALOG:
			AnalyticsUtils.getInstance(this).trackEvent("Home Screen Dashboard",
					"Click", "Logout",
					0);
	    	// The cached logout dialog gets a fresh message each time it is shown, so it names the
	    	// current display name; the cast relies on createLogoutDialog returning an
	    	// AlertDialog.
	    	SharedPreferences prefs = getSharedPreferences("ZenioPrefs", MODE_PRIVATE);
	    	String user = prefs.getString("loginDisplayName", "");
			// Set message to include username
			((AlertDialog) dialog)
					.setMessage("You are logged in as " + user + ". Do you want to log out?");
			break;
		}
		super.onPrepareDialog(id, dialog);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.dashboard, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Determine if we're logged in and set the menu items accordingly
    	SharedPreferences prefs = getSharedPreferences("ZenioPrefs", MODE_PRIVATE);
    	String session = prefs.getString("loginSession", "");
    	String user = prefs.getString("loginDisplayName", "");
		// Any non-empty session counts as logged in.
		boolean isLoggedIn = !"".equals(session);
		MenuItem mi = menu.findItem(R.id.menu_login);
		if (mi != null) {
			mi.setVisible(!isLoggedIn);
		}
		mi = menu.findItem(R.id.menu_logout);
		if (mi != null) {
			mi.setVisible(isLoggedIn);
			// The logout item is titled with the stored display name.
			mi.setTitle(user);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_login:
			showDialog(LOGIN_DIALOG);
			break;
		case R.id.menu_logout:
			showDialog(LOGOUT_DIALOG);
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
    @Override
    public void onBackPressed() {
        // Manually stop BluetoothService
        Intent intent = new Intent(getBaseContext(), BluetoothService.class);
        // BluetoothService is stopped explicitly, then finish() replaces the default back
        // handling.
        stopService(intent);
        finish();
    }	
    
    /**
     * Clears the stored Bluetooth device, then System.exit(0) ends the process without the
     * remaining lifecycle callbacks.
     */
    private void resetBluetoothDeviceAndExit() {
    	//   Resetting the stored bluetooth device value to blank
    	SharedPreferences settings = getSharedPreferences("ZenioPrefs", MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putString("bluetoothDevice", "");
    	editor.commit();

    	//   Forcefully exit the app
    	System.exit(0);
    }
    
	
	private void autodetectDisplayDensity() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	//   Store the detected display density
    	SharedPreferences settings = getSharedPreferences("ZenioPrefs", MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	// Density is the scale relative to a 160 dpi screen, e.g. 1.5 on an hdpi device.
    	editor.putFloat("displayDensity", metrics.density);
    	editor.commit();
	}
}
