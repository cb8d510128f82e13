/*
 * Builds the settings screen from the preferences XML and wires each entry to behaviour: some
 * entries open other settings screens, a test session, a dialog or a web page, and the swing
 * weighting entries keep their summaries in step with their values. onCreate loads the XML before
 * any setup method runs, because each setup method looks preferences up by key.
 * setupWeightingSettings fills the weighting fields, which defaultWeightings, the change listeners
 * and updateWeightingSettings then share. onResume also calls updateWeightingSettings, so the
 * summaries match the stored values whenever the screen comes back. Impact and rhythm are seekbar
 * percentages capped so their sum stays at most 100, and open/close shows the remainder.
 */
package com.lorvaro.android.zenio.ui.settings;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.lorvaro.android.zenio.R;
import com.lorvaro.android.zenio.provider.AndroidHit;
import com.lorvaro.android.zenio.provider.AndroidSession;
import com.lorvaro.android.zenio.provider.AndroidSessionFactory;
import com.lorvaro.android.zenio.service.BluetoothService;
import com.lorvaro.android.zenio.service.MyResultReceiver;
import com.lorvaro.android.zenio.ui.HomeActivity;
import com.lorvaro.android.zenio.ui.phone.SessionDetailActivity;
import com.lorvaro.android.zenio.ui.widget.SeekBarPreference;
import com.lorvaro.android.zenio.util.DialogHelper;
import com.lorvaro.android.zenio.util.SessionHolder;

public class SettingsActivity  extends SherlockPreferenceActivity {
 
	private static final String TAG = "SettingsActivity";

	/**
	 * Dialog id that the changelog entry passes to showDialog and that onCreateDialog matches.
	 */
	private static final int CHANGELOG_DIALOG = 1;

	private SharedPreferences settings;

    public MyResultReceiver mZeniogolfReceiver = new MyResultReceiver(new Handler());
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the setup calls below, because findPreference only finds entries once
        // this hierarchy is attached.
        addPreferencesFromResource(R.xml.preferences);
        settings = PreferenceManager.getDefaultSharedPreferences(this);
    
        setupBluetoothSettings();
        setupPlayerPutterSettings();
        setupWeightingSettings();
        setupOtherSettings();
   }

	@Override
	protected Dialog onCreateDialog(
			final int id) {
		Dialog dialog = null;
		// Any id other than CHANGELOG_DIALOG leaves dialog null, so nothing is built for unknown
		// ids.
		switch(id) {
		case CHANGELOG_DIALOG: 
			dialog = DialogHelper.createWelcomeDialog(this);
			break;
		}
		return dialog;
	}

	
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here keeps the summaries in step with values that may have changed while
        // another screen was in front.
        updateBluetoothSettings();
        updateWeightingSettings();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    Preference connectedZenioPref;
    private void setupBluetoothSettings() {
        connectedZenioPref = findPreference("connectedZenioPref");
    	connectedZenioPref.setOnPreferenceClickListener(new OnPreferenceClickListener(){			
     
            @Override
            public boolean onPreferenceClick(Preference preference) {
            	Log.d(TAG,"Start SettingsDeviceInfoActivity");
                Intent intent = new Intent(getBaseContext(), DeviceInfoSettingsActivity.class);
                startActivity(intent);
                // Uses the slide-left animation pair; onBackPressed and the Up action play the
                // slide-right pair when leaving this screen.
                overridePendingTransition( R.anim.slide_left_in, R.anim.slide_left_out);
                return true;
            }
        });
    }
    
	private void updateBluetoothSettings() {
	}

	private void setupPlayerPutterSettings() {
        Preference editPlayersPref = findPreference("editPlayersPref");
        Preference editPuttersPref = findPreference("editPuttersPref");
        
        editPlayersPref.setOnPreferenceClickListener(new OnPreferenceClickListener(){			
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getBaseContext(), PlayerSettingsActivity.class);
                startActivity(intent);
                return true;
            }
        });

        editPuttersPref.setOnPreferenceClickListener(new OnPreferenceClickListener(){			
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getBaseContext(), PutterSettingsActivity.class);
                startActivity(intent);
                return true;
            }
        });
    }

	
	/**
	 * Resets to impact 34% and rhythm 33%, which gives open/close 100-34-33 = 33% through
	 * updateWeightingSettings. It also turns sweetpoint off and sets consistency practice. The
	 * seekbar summaries are not touched here, so each caller follows this with
	 * updateWeightingSettings.
	 */
	private void defaultWeightings() {
    	Resources res = getResources();
		impactWeightingPref.setProgress(34);
		rhythmWeightingPref.setProgress(33);
		includeSweetpointPref.setChecked(false);
    	// setValue does not go through the change listener, so the summary is set directly on the
    	// next line.
    	practiceSettingPref.setValue(res.getString(R.string.settings_consistency));
		practiceSettingPref.setSummary(res.getString(R.string.settings_consistency));
	}
	
	ListPreference practiceSettingPref;
	SeekBarPreference impactWeightingPref;
	SeekBarPreference rhythmWeightingPref;
	Preference opencloseWeightingPref;
	Preference defaultWeightingPref;
	CheckBoxPreference includeSweetpointPref;

	private void setupWeightingSettings() {
		practiceSettingPref = (ListPreference)findPreference("practiceSettingPref");
        impactWeightingPref =(SeekBarPreference)findPreference("impactWeightingPref");
		rhythmWeightingPref = (SeekBarPreference)findPreference("rhythmWeightingPref");
        opencloseWeightingPref =findPreference("opencloseWeightingPref"); 
        defaultWeightingPref = findPreference("defaultWeightingPref");
        includeSweetpointPref = (CheckBoxPreference) findPreference("includeSweetpointPref");
        
        Resources res = getResources();
        // The labels get a "Practice " prefix, but the stored values are the bare strings, and
        // summaries are built from the value, so they show the unprefixed text.
        practiceSettingPref.setEntries(new CharSequence[] { "Practice "+res.getString(R.string.settings_consistency), "Practice "+res.getString(R.string.settings_consistency_and_accuracy), "Practice "+res.getString(R.string.settings_accuracy)});
        practiceSettingPref.setEntryValues(new CharSequence[] { res.getString(R.string.settings_consistency), res.getString(R.string.settings_consistency_and_accuracy), res.getString(R.string.settings_accuracy) });
        // This only applies when nothing was saved; the null check at the end of this method
        // handles the first-run case explicitly.
        practiceSettingPref.setDefaultValue(res.getString(R.string.settings_consistency)); 
		
		practiceSettingPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// The summary becomes the stored value string, which is one of the three entry
				// values set above.
				preference.setSummary(""+newValue);
				return true;
			}
		});
		// Impact and rhythm weightings together may not exceed 100%
		impactWeightingPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// Caps impact so impact plus rhythm never goes past 100. For example, with rhythm
				// at 40 a request for 70 sets progress to min(70, 60) = 60, and open/close then
				// shows 0%.
				impactWeightingPref.setProgress(Math.min((Integer)newValue,100-rhythmWeightingPref.getProgress()));
				updateWeightingSettings();
				return true;
			}
		});
		rhythmWeightingPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// Same cap seen from the rhythm side: with impact at 34, a request for 80 becomes
				// min(80, 66) = 66.
				rhythmWeightingPref.setProgress(Math.min((Integer)newValue,100-impactWeightingPref.getProgress()));
				updateWeightingSettings();
				return true;
			}
		});
		defaultWeightingPref.setOnPreferenceClickListener(new OnPreferenceClickListener(){			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				defaultWeightings();
				updateWeightingSettings();
				return true;
			}
		});
		// A null value means no practice mode has been saved yet, so the defaults are applied and
		// their summaries shown.
		if(practiceSettingPref.getValue() == null) {
			defaultWeightings();
			updateWeightingSettings();
		}
	}

	/**
	 * Rebuilds every weighting summary from the current values. Open/close is not stored here; it
	 * is derived as 100 minus the other two. For example, 34 and 33 give 33%.
	 */
	private void updateWeightingSettings() {
		practiceSettingPref.setSummary(practiceSettingPref.getValue());
		impactWeightingPref.setSummary("Percentage: "+impactWeightingPref.getProgress()+"%");
		rhythmWeightingPref.setSummary("Percentage: "+rhythmWeightingPref.getProgress()+"%");
		// This stays non-negative only as long as the caps in the two change listeners hold.
		int openclosePercent = 100-rhythmWeightingPref.getProgress()-impactWeightingPref.getProgress();
		opencloseWeightingPref.setSummary("Percentage: "+openclosePercent+"%");
	}

	private void setupOtherSettings() {
    	Preference testmodePref = findPreference("testmodePref");
    	testmodePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(
					Preference preference) {
                // The intent carries no extras; the new test session is passed only through
                // SessionHolder, and it is set before startActivity.
                Intent i = new Intent(getBaseContext(), SessionDetailActivity.class);
                AndroidSessionFactory factory = AndroidSessionFactory.getAndroidSessionFactory(getBaseContext());
                AndroidSession newSession = factory.createNewTestSession();
        		SessionHolder.setCurrentSession(newSession);
                startActivity(i);
				return true;
			}
		});
    	
		Preference changelogPref = findPreference("changelogPref");
		
		changelogPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(
					Preference preference) {
				// On first use, showDialog calls onCreateDialog with this id, and the managed
				// dialog is reused after that.
				showDialog(CHANGELOG_DIALOG);
				return true;
			}

		});

		Preference companyWebsitePref = findPreference("companyWebsitePref");
		companyWebsitePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(
					Preference preference) {
				// Opens the site in whichever app handles ACTION_VIEW for an http URI.
				Intent companyWebsiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company-site.example"));
				startActivity(companyWebsiteIntent);
				return true;
			}

		});

        try {
			// Flags 0 asks only for basic package info, which is enough for versionName and
			// versionCode.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getApplicationInfo().packageName, 0);


			Preference applicationVersionPref = findPreference("applicationVersionPref");
			Preference buildNumberPref = findPreference("buildNumberPref");
			
			applicationVersionPref.setSummary(packageInfo.versionName);
			// versionCode is an int, so it is joined with an empty string to make the summary
			// text.
			buildNumberPref.setSummary(packageInfo.versionCode + "");
			
		} catch (PackageManager.NameNotFoundException e) {
			// If the app's own package lookup fails, the user sees a toast and both version
			// entries keep their XML summaries.
			Toast.makeText(getBaseContext(),
					"Unable to retrieve version information: " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super, which finishes the activity, so the override applies to that exit
		// transition.
		overridePendingTransition( R.anim.slide_right_in, R.anim.slide_right_out);
	}

	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        boolean result;
	        switch (item.getItemId()) {
	        case android.R.id.home:
	            // Up starts HomeActivity as a new launch rather than finishing this screen.
	            Intent home = new Intent (this, HomeActivity.class);
	            startActivity(home);
	            overridePendingTransition( R.anim.slide_right_in, R.anim.slide_right_out);
	            result = true;
	            break;

	        default:
	            result = super.onOptionsItemSelected(item);
	        }
	        return result;
	    }
	 
	/**
	 * Listens for BluetoothService events. onStateChange posts the refresh to the Handler created
	 * along with the listener, so the refresh runs on that Handler's looper thread instead of the
	 * calling thread.
	 */
	class ServiceListener implements BluetoothService.BluetoothListener {

		Handler mHandler = new Handler();

		@Override
		public void onStateChange(int state) {
			Log.d(TAG, "LISTENER onStateChange "+state);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					updateBluetoothSettings();
				}
			});
		}
		
		@Override
		public void onPuttDetected(AndroidHit hit) {
			Log.d(TAG, "LISTENER onPuttDetected");
		}

		@Override
		public void onStatusMessage(AndroidHit status) {
			Log.d(TAG, "LISTENER onStatusMessage");
			
		}} 

}
