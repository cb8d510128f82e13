/*
 * Shows one putting session in a tabbed screen (score summary, per-putt survey list, face angles,
 * rhythm, notes and a putter impact map) and, for a transient (live) session, adds new putts from
 * a Bluetooth service while the screen is up. reloadFromArguments places the session in
 * SessionHolder: either it reads it from the local database, or it stores a placeholder that a
 * server reply, arriving through mZeniogolfReceiver and onReceiveResult, later replaces. The field
 * currentSession is a cached reference to SessionHolder's session, refreshed in onResume, in the
 * adapters' notifyDataSetChanged and in updateNotesTab, and updateScreen redraws every view from
 * it. Putts arrive on ServiceListener, are posted to the fragment's Handler thread, appended to
 * the session, and trigger the same redraw. Lifecycle order matters: arguments load in onCreate,
 * views are built in onCreateView, Bluetooth is bound in onStart and started in onResume, and
 * notes are saved and the wake lock released in onPause.
 */
package com.lorvaro.android.zenio.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorvaro.android.constants.ZenioConstants;
import com.lorvaro.android.effects.SoundManager;
import com.lorvaro.android.zenio.R;
import com.lorvaro.android.zenio.provider.AndroidHit;
import com.lorvaro.android.zenio.provider.AndroidSession;
import com.lorvaro.android.zenio.provider.ZenioDbAdapter;
import com.lorvaro.android.zenio.service.BluetoothService;
import com.lorvaro.android.zenio.service.BluetoothServiceHelper;
import com.lorvaro.android.zenio.service.MyResultReceiver;
import com.lorvaro.android.zenio.service.UploadSessionTask;
import com.lorvaro.android.zenio.service.ZenioGolfComService;
import com.lorvaro.android.zenio.ui.BaseActivity;
import com.lorvaro.android.zenio.ui.widget.FaceAndRhythmHeaderElementView;
import com.lorvaro.android.zenio.ui.widget.FaceAndRhythmListElementView;
import com.lorvaro.android.zenio.ui.widget.OpenCloseGraphView;
import com.lorvaro.android.zenio.ui.widget.PutterView;
import com.lorvaro.android.zenio.ui.widget.RhythmGraphView;
import com.lorvaro.android.zenio.ui.widget.SessionAdapter;
import com.lorvaro.android.zenio.ui.widget.SummaryScoreView;
import com.lorvaro.android.zenio.util.AnalyticsUtils;
import com.lorvaro.android.zenio.util.MathUtils;
import com.lorvaro.android.zenio.util.SessionHolder;
import com.lorvaro.android.zenio.util.SessionUtils;
import com.lorvaro.math.ZenioHit;
import com.lorvaro.math.ZenioSession;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements MyResultReceiver.Receiver so the server service's progress and replies reach
 * onReceiveResult; the receiver is hooked in onCreate and unhooked in onDestroy.
 */
public class SessionDetailFragment extends SherlockFragment implements MyResultReceiver.Receiver {
	
	private static final String TAG = "SessionDetailFragment";

	/**
	 * Built while the fragment itself is constructed, so ServiceListener and its Handler belong to
	 * the constructing thread; bind in onStart and unbind in onStop are paired, while start in
	 * onResume runs only for transient sessions.
	 */
	BluetoothServiceHelper mBluetooth = new BluetoothServiceHelper(
			new ServiceListener());
	
	/**
	 * Receiver fuer Kommunikation mit Server
	 */
	public MyResultReceiver mZeniogolfReceiver = new MyResultReceiver(
			new Handler());
	
	/**
	 * Adapter for displaying a listing view of hits 
	 */
	SessionDetailsAdapter sessionDetailsAdapter;
	/**
	 * Face tab adapter; keeps its own per-hit arrays, which refillListFromSession rebuilds from
	 * the session.
	 */
	AngleAdapter angleAdapter;
	/**
	 * Rhythm tab adapter; keeps two index-aligned per-hit arrays, angles and timings.
	 */
	RhythmAdapter rhythmAdapter;
	/**
	 * Root of the inflated layout; every update method looks its views up here, so none of them
	 * may run before onCreateView.
	 */
	private ViewGroup mRootView;
	private TabHost mTabHost;
	private ListView mSurveyListView;
	/**
	 * Kept from onCreateOptionsMenu so updateScreen can hide share and delete later; stays null
	 * until the menu has been created.
	 */
	private Menu mMenu;
	/**
	 * Impact map that redrawPutterHits fills with one point per hit.
	 */
	private PutterView putter;
	private TextView mSurveyEmpty;
	private ListView mAngleListView;
	private TextView mAngleEmpty;
	private ListView mRhythmListView;
	private TextView mRhythmEmpty;
	/**
	 * Id of the session named in the arguments; -1 means none was given, in which case
	 * reloadFromArguments loads nothing. The share action also uses it as the upload id.
	 */
	private long mSessionId = -1;
	/**
	 * Reassigned from SessionHolder in several places, so it may point to a different object
	 * between two calls.
	 */
	private AndroidSession currentSession;
	PowerManager pm;
	/**
	 * Screen-dim wake lock; onResume acquires it only for transient sessions, and onPause releases
	 * it if held, which keeps the screen on while putts are recorded.
	 */
	PowerManager.WakeLock wl;

	/**
	 * Initializes this fragment.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Hide indeterminate progress indicator
		getActivity().setProgressBarIndeterminateVisibility(false);
		
		// Records one analytics page view each time this fragment is created.
		AnalyticsUtils.getInstance(getActivity()).trackPageView("/SessionDetail");
		
		pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
		// The lock is only created here; acquiring it is left to onResume.
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		
		// Hook the server receiver to this fragment
		mZeniogolfReceiver.setReceiver(this);
		
		// Options menu on each session
		setHasOptionsMenu(true);
		  
		// Runs before onCreateView, so at this point it may only touch SessionHolder and services,
		// not views; onResume later reads the session it stored.
		reloadFromArguments(getArguments());
	}

	
	/**
	 * Handle changed arguments.
	 * 
	 * Loads the session either from the server or from the local database.
	 */
	public void reloadFromArguments(Bundle arguments) {

		// Converting the arguments to an Intent lets the same extra keys be read as for an
		// activity launch.
		Intent intent = BaseActivity.fragmentArgumentsToIntent(arguments);
		mSessionId = intent.getLongExtra("sessionId", -1);
		boolean onlineMode = intent.getBooleanExtra("onlineMode", false);

		// With no session id nothing is loaded and SessionHolder keeps whatever it already held.
		if (mSessionId != -1) {
			// Retrieve from cloud or local storage
			if (onlineMode) {
				PreferenceManager.getDefaultSharedPreferences(getActivity());
				// The login token comes from the ZenioPrefs file and falls back to an empty token
				// when the key is absent.
				SharedPreferences settings = getActivity().getSharedPreferences(
						"ZenioPrefs", 0);
				String loginSession = settings.getString(
						"loginSession", "");

				// The receiver travels inside the intent, so the service's status codes and the
				// reply come back to onReceiveResult through the receiver's Handler.
				Intent intentFetch = new Intent(Intent.ACTION_SYNC, null,
						getActivity(), ZenioGolfComService.class);
				intentFetch.putExtra("receiver", mZeniogolfReceiver);
				intentFetch.putExtra("command", "session");
				intentFetch.putExtra("sessionId", mSessionId);
				intentFetch.putExtra("loginSession", loginSession);

				// startService returns at once and the reply comes later, so a placeholder session
				// is stored next, letting onResume and updateScreen work on an empty session until
				// the real one arrives.
				getActivity().startService(intentFetch);

				// Create empty dummy session
				SessionHolder.setCurrentSession(new AndroidSession(true));

			} else {
				// Offline mode reads the session straight from the local database on this thread.
				AndroidSession session = ZenioDbAdapter.getInstance(
						getActivity()).fetchSession(mSessionId);
				SessionHolder.setCurrentSession(session);
			}
		}
		// Obtains the SoundManager instance here, before ServiceListener plays the first putt
		// sound.
		SoundManager.getInstance(getActivity());
	}

	/**
	 * Handle results of the server service
	 */
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// resultCode is one of the service's status codes; any other value is ignored.
		switch (resultCode) {
		case ZenioGolfComService.STATUS_RUNNING:
			// Fetch running, show progress indicator
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(
					true);
			break;
		// An error hides the indicator and shows the service's EXTRA_TEXT message; the shown
		// session stays as it was.
		case ZenioGolfComService.STATUS_ERROR:
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(
					false);
			Toast.makeText(getActivity(),
					"Error: " + resultData.getString(Intent.EXTRA_TEXT),
					Toast.LENGTH_SHORT).show();
			break;
		case ZenioGolfComService.STATUS_FINISHED:
			// Fetch succeeded, hide indeterminate progress indicator
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(
					false);
			// The raw JSON reply is stored under the key "response".
			String session = resultData.getString("response");
			// Gson is set up with the service's own date adapters, so Date fields in the reply are
			// parsed by ZenioGolfComService.DateDeserializer.
			Gson gson = new GsonBuilder()
					.registerTypeAdapter(Date.class,
							new ZenioGolfComService.DateSerializer())
					.registerTypeAdapter(Date.class,
							new ZenioGolfComService.DateDeserializer())
					.create();
			// Convert JSON response to object
			ZenioGolfComService.ApiSessionReply data = gson.fromJson(session,
					ZenioGolfComService.ApiSessionReply.class);

			// A reply whose data is null leaves the placeholder session in place and nothing is
			// redrawn.
			if (data.data != null) {

				// Use new values
				AndroidSession loadedSession = new AndroidSession(data.data);

				// overwrite all by loaded session
				SessionHolder.setCurrentSession(loadedSession);
				// Reload from updated session
				currentSession = SessionHolder.getCurrentSession();
				// Redraws every tab from the loaded session, which requires the views from
				// onCreateView to exist already.
				updateScreen();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Create rootView
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		// Inflate the layout for this fragment
				mRootView = (ViewGroup) inflater.inflate(
						R.layout.fragment_session_details, null);
				
				putter = (PutterView) mRootView.findViewById(R.id.putter);
				mTabHost = (TabHost) mRootView.findViewById(android.R.id.tabhost);

				// TabHost.setup() must run before any addTab when the host is not inside a
				// TabActivity.
				mTabHost.setup();
				
				// Tabs are added in this order, and the ZenioConstants.SRD_TAB_ACTIVITY indexes
				// used in onResume with getChildTabViewAt and setCurrentTab address tabs by
				// position, so reordering these calls changes which tab each constant reaches.
				setupSummaryTab();
				setupSurveyTab();
				setupFaceTab();
				setupRhythmTab();
				setupNotesTab();
				
				View putterTabView = mRootView.findViewById(R.id.tab_session_putter);
				// The impacts tab is added only when the layout has a tab_session_putter
				// container, and it always comes after the five tabs above.
				if (putterTabView != null) {
					mTabHost.addTab(mTabHost.newTabSpec("putter").setIndicator(
							buildIndicator(R.string.impacts)).setContent(
							R.id.tab_session_putter));
				}
				
				return mRootView;
	}

	/**
	 * Enable Bluetooth
	 */
	@Override
	public void onStart() {
		super.onStart();
	
		// Binding here and unbinding in onStop keep the service connection to the visible period;
		// measuring itself starts only in onResume.
		mBluetooth.bind(getActivity());
	}

	/**
	 * Get session and start measurement for live sessions
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Reload current session
		currentSession = SessionHolder.getCurrentSession();

		// Start measurement
		if (currentSession.isTransient()) {
			
			// Only a transient session starts measuring and holds the wake lock; a stored session
			// gets no new shots and is only redrawn.
			mBluetooth.start(getActivity());
			wl.acquire();
		}
		/*
		 * For all other (=not live) sessions there are no new incoming
		 * shots, the user acts upon the past session only
         */
		updateScreen();

		// Test mode disables the score, survey and notes tabs and opens the face tab; otherwise a
		// stored session opens on the score tab and a live one on the survey list.
		if (currentSession.getSessionType().equals(
				ZenioSession.SessionType.TESTMODE)) {
			// Disable score, survey and notes tabs
            mTabHost.getTabWidget().getChildTabViewAt(ZenioConstants.SRD_TAB_ACTIVITY.VIEW).setEnabled(false);
            mTabHost.getTabWidget().getChildTabViewAt(ZenioConstants.SRD_TAB_ACTIVITY.SURVEY).setEnabled(false);
            mTabHost.getTabWidget().getChildTabViewAt(ZenioConstants.SRD_TAB_ACTIVITY.NOTE).setEnabled(false);
			mTabHost.setCurrentTab(ZenioConstants.SRD_TAB_ACTIVITY.FACE);
		} else {
			if(!currentSession.isTransient()){
				mTabHost.setCurrentTab(ZenioConstants.SRD_TAB_ACTIVITY.VIEW); //Open Scoreview by default only if Session not transient
			}else
				mTabHost.setCurrentTab(ZenioConstants.SRD_TAB_ACTIVITY.SURVEY);
		}

	}
	

	/**
	 * Save notes and release the wake lock
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Notes are saved on every pause, so edits survive leaving the screen; for stored sessions
		// this also writes them to the database.
		saveNotes();
		// The isHeld check is needed because onResume acquires the lock only for transient
		// sessions.
		if(wl.isHeld()){
			wl.release();
		}
	}


	@Override
	public void onStop() {
		super.onStop();

		Log.d(TAG, "Stopping (time to save session?)");
		
		// Pairs with the bind in onStart.
		mBluetooth.unbind(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A server reply that comes after the screen is gone has nothing left to show it on.
		mZeniogolfReceiver.setReceiver(null);
	}
	
	/**
	 * Inflate {@link Menu} items.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.sessiondetail_menu_items, menu);

		// Save to mMenu
		mMenu = menu;
		// The menu can be created before or after onResume, so both this check and updateScreen
		// hide share and delete for transient sessions; currentSession may still be null at this
		// point, hence the guard.
		if (currentSession != null && currentSession.isTransient()
				&& mMenu != null) {
			mMenu.findItem(R.id.menu_share).setVisible(false);
			mMenu.findItem(R.id.menu_delete).setVisible(false);
		}
		
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Allow {@link MenuItem} selections to trigger actions.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Shows the progress indicator and uploads the current session in the background under
		// mSessionId.
		case R.id.menu_share:{
			getSherlockActivity().setProgressBarIndeterminateVisibility(true);
		    new UploadSessionTask(getSherlockActivity(), mSessionId, true).execute(new AndroidSession[]{currentSession});
		    break;}
		case R.id.menu_delete: {  
	        AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
	        alt_bld.setMessage(R.string.session_delete_msg).setCancelable(
	                false).setTitle(R.string.session_delete_title)
	        .setPositiveButton(R.string.session_delete_yes,
	                new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	// Deletes by the session's own id; on success the hosting activity is
	            	// finished, since nothing remains to show.
	            	boolean success = ZenioDbAdapter.getInstance(getActivity()).deleteSession(currentSession.getID());
	    			if(success){
	    				Toast.makeText(getActivity(), R.string.session_delete_success, Toast.LENGTH_SHORT).show();
	    				getActivity().finish();
	    			}else{
	    				Toast.makeText(getActivity(), R.string.session_delete_failure, Toast.LENGTH_SHORT).show();
	    			}
	            }
	        }).setNegativeButton(R.string.session_delete_no,
	                new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	                dialog.cancel();
	            }
	        });
	        AlertDialog alert = alt_bld.create();
	        alert.show();  
	    break;}
		default:
			// Unhandled items go to the superclass and its result is returned as is; handled items
			// fall through to return true.
			return super.onOptionsItemSelected(item) ;
		}

		return true;
	}
 
	private void setupSummaryTab() {
		mTabHost.addTab(mTabHost.newTabSpec("summary").setIndicator(
				buildIndicator(R.string.score))
				.setContent(R.id.tab_session_summary));

	}
	
	private void setupSurveyTab() {
		// List all your shots
		mTabHost.addTab(mTabHost.newTabSpec("survey").setIndicator(
				buildIndicator(R.string.survey)).setContent(
				R.id.tab_session_survey));

		// The survey list shows one row per hit through SessionDetailsAdapter; ALWAYS_SCROLL keeps
		// the newest row in view as rows are added.
		mSurveyListView = (ListView) mRootView.findViewById(R.id.SurveyList);
		sessionDetailsAdapter = new SessionDetailsAdapter();
		mSurveyListView.setAdapter(sessionDetailsAdapter);
		mSurveyListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

		// Listen for changes
		mSurveyListView.setLongClickable(true);
		// Tapping a row makes that hit the selected one for every tab and turns auto-scroll off so
		// the list stays where the user tapped; ServiceListener turns it back on when a new putt
		// arrives.
		mSurveyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterview, View view,
					int pos, long id) {
				// Remember the selected hit
				SessionHolder.setPositionOfSelectedHit(pos);
				mSurveyListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				
				updateScreen();
			}
		});
		// Returns false, so the long press is not consumed; onLongListItemClick shows the delete
		// prompt.
		mSurveyListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos,
					long id) {
				onLongListItemClick(v, pos, id);
				return false;
			}
		});

		mSurveyEmpty = (TextView) mRootView.findViewById(R.id.SurveyEmpty);

	}
	
	private void setupFaceTab() {
		mTabHost.addTab(mTabHost.newTabSpec("face").setIndicator(
				buildIndicator(R.string.face))
				.setContent(R.id.tab_session_angles));

		// The face list shares the selected-hit position in SessionHolder with the survey and
		// rhythm lists, so a tap here also moves the highlight on the putter map and in the other
		// lists.
		mAngleListView = (ListView) mRootView.findViewById(R.id.FaceAngleList);
		angleAdapter = new AngleAdapter();
		mAngleListView.setAdapter(angleAdapter);
		mAngleListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		
		// Listen for changes
		mAngleListView.setLongClickable(true);
		mAngleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterview, View view,
					int pos, long id) {
				// Remember the selected hit
				SessionHolder.setPositionOfSelectedHit(pos);
				mAngleListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				
				updateScreen();
			}
		});
		mAngleListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos,
					long id) {
				onLongListItemClick(v, pos, id);
				return false;
			}
		});
		
		mAngleEmpty = (TextView) mRootView.findViewById(R.id.AngleEmpty);
	}
	
	private void setupRhythmTab() {
		mTabHost.addTab(mTabHost.newTabSpec("rhythm").setIndicator(
				buildIndicator(R.string.rhythm)).setContent(
				R.id.tab_session_rhythm));

		// The rhythm list is wired the same way as the face and survey lists, sharing the same
		// selection and delete prompt.
		mRhythmListView = (ListView) mRootView.findViewById(R.id.SessionRhythmList);
		rhythmAdapter = new RhythmAdapter();
		mRhythmListView.setAdapter(rhythmAdapter);
		mRhythmListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		// Listen for changes
		mRhythmListView.setLongClickable(true);
		mRhythmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterview, View view,
					int pos, long id) {
				// Remember the selected hit
				SessionHolder.setPositionOfSelectedHit(pos);
				mRhythmListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				
				updateScreen();
			}
		});
		mRhythmListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos,
					long id) {
				onLongListItemClick(v, pos, id);
				return false;
			}
		});
		
		mRhythmEmpty = (TextView) mRootView.findViewById(R.id.RhythmEmpty);
	}
	
	private void setupNotesTab() {
		mTabHost.addTab(mTabHost.newTabSpec("notes").setIndicator(
				buildIndicator(R.string.notes)).setContent(
				R.id.tab_session_notes));
	}
	
	/**
	 * Build a single line tab indicator with the given text
	 */
	private View buildIndicator(int textRes) {
		// Inflated with the tabs widget as parent for its layout parameters but not attached
		// (false), since addTab attaches the indicator itself.
		TextView indicator = (TextView) getActivity().getLayoutInflater()
				.inflate(R.layout.tab_indicator,
						(ViewGroup) mRootView.findViewById(android.R.id.tabs), false);
		indicator.setText(textRes);
		indicator.setSingleLine(true);
		return indicator;
	}
	
	/**
	 * Only transient sessions allow removing putts; stored sessions get a toast and keep all their
	 * hits.
	 */
	protected void onLongListItemClick(View v, final int pos, long id) {

		if (!currentSession.isTransient()) {
			Toast.makeText(getActivity(),"Can't delete putts on sessions that are already in the database", Toast.LENGTH_SHORT).show();
			return;
		}
		// Prompt for delete
		
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
		// pos is zero-based and is shown as pos + 1; the parentheses matter, because without them
		// string concatenation would turn position 0 into "01".
		alt_bld
				.setMessage("Delete putt #" + (pos + 1) + "?")
				.setCancelable(false)
				.setPositiveButton("Delete",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Removes the hit at this list position from the session, then
								// redraws all tabs, which refills the face and rhythm arrays from
								// the session.
								currentSession.removeHit(pos);
								updateScreen();
								Toast.makeText(getActivity(),"Deleted putt #" + (pos + 1),Toast.LENGTH_SHORT).show();
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = alt_bld.create();
		alert.setTitle("Delete Putt");
		alert.show();
	}

	private void updateScreen() {
		if (currentSession.isTransient()) {
			// Hide menu items which do not apply to active sessions
			// (share and delete)
			if (mMenu != null) {
				mMenu.findItem(R.id.menu_share).setVisible(false);
				mMenu.findItem(R.id.menu_delete).setVisible(false);
			}
			
			// Set label
			if (getSherlockActivity() != null) {
				// The title shows the remaining putts until SessionHolder reports that recording
				// is finished.
				if(!SessionHolder.isSessionRecFinished()){
					// Remaining putts are maxHits minus hits recorded; 10 and 7 give "Session - 3
					// putts to go", while 10 and 9 give "1 putt", without the s.
					int puttToGo = currentSession.getMaxHits()
							- currentSession.getHitCount();
					getSherlockActivity().getSupportActionBar().setTitle(
						"Session - " + puttToGo + " putt" + (puttToGo != 1 ? "s" : "")+
						" to go");
				}
				else{
					getSherlockActivity().getSupportActionBar().setTitle(
							"Session - finished recording");
				}
			}
		}
		
		// Every tab is refreshed on each call; updateNotesTab also reloads currentSession from
		// SessionHolder, so the face and rhythm tabs that follow read the reloaded session.
		redrawPutterHits();
		updateSummaryTab();
		updateSurveyTab();
		updateNotesTab();
		
		updateFaceTab();
		updateRhythmTab();
		
	}
	
	private void redrawPutterHits() {
		
		// Starts from an empty map so removed hits disappear.
		putter.clearPoints();

		int counter = 0;
		ArrayList<AndroidHit> hits = currentSession.getHits();
		for (AndroidHit h : hits) {
			// counter++ compares the index before it increments, so the selected hit is skipped
			// here; with five hits and selection 2, hits 0, 1, 3 and 4 are drawn plain.
			if (counter++ !=  SessionHolder.getPositionOfSelectedHit()) {
				putter.addPoint(h.getPadPositionY(), h.getPadPositionZ(),false);
			}
		}
		// Draw the selected hit on top of all others
		if(SessionHolder.getPositionOfSelectedHit() < currentSession.getHitCount()){
			// Reached only when the selected position is below the hit count, otherwise nothing is
			// highlighted; the selected hit is drawn last with the highlight flag, so it sits on
			// top.
			AndroidHit tmphit = (AndroidHit) currentSession.getHit(SessionHolder.getPositionOfSelectedHit());
			if(tmphit != null){
				putter.addPoint(tmphit.getPadPositionY(),tmphit.getPadPositionZ(),true);
			}
		}
	}


	private void updateSummaryTab() {

		TextView textViewScore = (TextView) mRootView.findViewById(R.id.TextViewScore);
		TextView textViewScoreImpact = (TextView) mRootView.findViewById(R.id.TextViewScoreImpact);
		TextView textViewScoreRhythm = (TextView) mRootView.findViewById(R.id.TextViewScoreRhythm);
		TextView textViewScoreOpenclose = (TextView) mRootView.findViewById(R.id.TextViewScoreOpenclose);
		SummaryScoreView scoreViewScore = (SummaryScoreView) mRootView.findViewById(R.id.ScoreViewScore);
		SummaryScoreView scoreViewScoreImpact = (SummaryScoreView) mRootView.findViewById(R.id.ScoreViewScoreImpact);
		SummaryScoreView scoreViewScoreRhythm = (SummaryScoreView) mRootView.findViewById(R.id.ScoreViewScoreRhythm);
		SummaryScoreView scoreViewScoreOpenclose = (SummaryScoreView) mRootView.findViewById(R.id.ScoreViewScoreOpenclose);


		// Each score is a fraction and is shown as Math.round(100 * value) percent, so 0.734
		// becomes 73%.
		double scoreImpact = SessionUtils.getScoreImpact(getActivity(), currentSession);
		double scoreRhythm = SessionUtils.getScoreRhythm(getActivity(), currentSession);
		double scoreOpenclose = SessionUtils.getScoreOpenclose(getActivity(), currentSession);
		double score = SessionUtils.getScore(getActivity(), currentSession);

		// Best values come from SessionHolder's high-score session; its overall score of 0 counts
		// as no best, and then the best part is left out of all four lines, even when a part score
		// is nonzero.
		AndroidSession myBestSession = SessionHolder.getHighscoreSession(getActivity());

		double bestScoreImpact = SessionUtils.getScoreImpact(getActivity(), myBestSession);
		double bestScoreRhythm = SessionUtils.getScoreRhythm(getActivity(), myBestSession);
		double bestScoreOpenclose = SessionUtils.getScoreOpenclose(getActivity(), myBestSession);
		// setScores at the end takes current, tour, best in that order, which differs from the
		// text order, and gets the best values even when bestScore is 0.
		double bestScore = SessionUtils.getScore(getActivity(), myBestSession);

		// Tour reference values: the impact and rhythm ones take no context, the open/close and
		// overall ones are read with the activity.
		double tourScoreImpact = SessionUtils.getTourScoreImpact();
		double tourScoreRhythm = SessionUtils.getTourScoreRhythm();
		double tourScoreOpenclose = SessionUtils.getTourScoreOpenclose(getActivity());
		double tourScore = SessionUtils.getTourScore(getActivity());

		// Each line reads "label: current% (my best: best%; tour: tour%)", for example "Score: 73%
		// (My best: 81%; Tour: 65%)" with English labels.
		Resources r = getResources();

		// MY SCORE
		// Set main text representation
		StringBuffer textScore = new StringBuffer(r.getString(R.string.score)
				+ ": " + Math.round(100 * score) + "% (");

		// Add my best (if available)
		textScore.append(bestScore == 0 ? "" : r.getString(R.string.my_best) + ": " + Math.round(100 * bestScore) + "%; ");

		// Add tour score
		textScore.append(r.getString(R.string.tour) + ": " + Math.round(100 * tourScore) + "%)");
		
		// Set text
		textViewScore.setText(textScore);

		// IMPACT SCORE
		// Set main text representation
		StringBuffer textScoreImpact = new StringBuffer(
				r.getString(R.string.impact_score) + ": "
						+ Math.round(100 * scoreImpact) + "% (");

		// Add my best (if available)
		textScoreImpact
				.append(bestScore == 0 ? "" : r.getString(R.string.my_best)
						+ ": " + Math.round(100 * bestScoreImpact) + "%; ");

		// Add tour score
		textScoreImpact.append(r.getString(R.string.tour) + ": "
				+ Math.round(100 * tourScoreImpact) + "%)");
		
		// Set text
		textViewScoreImpact.setText(textScoreImpact);

		// RHYTHM SCORE
		// Set main text representation
		StringBuffer textScoreRhythm = new StringBuffer(
				r.getString(R.string.rhythm_score) + ": "
						+ Math.round(100 * scoreRhythm) + "% (");

		// Add my best (if available)
		textScoreRhythm
				.append(bestScore == 0 ? "" : r.getString(R.string.my_best)
						+ ": " + Math.round(100 * bestScoreRhythm) + "%; ");

		// Add tour score
		textScoreRhythm.append(r.getString(R.string.tour) + ": "
				+ Math.round(100 * tourScoreRhythm) + "%)");
		
		// Set text
		textViewScoreRhythm.setText(textScoreRhythm);
		
		// OPENCLOSE SCORE
		// Set main text representation
		StringBuffer textScoreOpenclose = new StringBuffer(
				r.getString(R.string.openclose_score) + ": "
						+ Math.round(100 * scoreOpenclose) + "% (");

		// Add my best (if available)
		textScoreOpenclose.append(bestScore == 0 ? "" : r
				.getString(R.string.my_best)
				+ ": " + Math.round(100 * bestScoreOpenclose) + "%; ");

		// Add tour score
		textScoreOpenclose.append(r.getString(R.string.tour) + ": "
				+ Math.round(100 * tourScoreOpenclose) + "%)");
		
		// Set text
		textViewScoreOpenclose.setText(textScoreOpenclose);
	
		// SET STYLE
		// My score as score
		scoreViewScore.setScores(score, tourScore, bestScore);

		// Impact score as score
		scoreViewScoreImpact.setScores(scoreImpact, tourScoreImpact, bestScoreImpact);
		
		// Rhythm score as score
		scoreViewScoreRhythm.setScores(scoreRhythm, tourScoreRhythm, bestScoreRhythm);
			
		// Openclose score as score
		scoreViewScoreOpenclose.setScores(scoreOpenclose, tourScoreOpenclose,
				bestScoreOpenclose);
	
		
	}
	
	/**
	 * The adapter's notifyDataSetChanged first re-reads currentSession from SessionHolder, so the
	 * empty check below sees that session.
	 */
	private void updateSurveyTab() {
		// Refresh the list of hits
		sessionDetailsAdapter.notifyDataSetChanged();

		// Spacer text when there are no hits
		if (currentSession.getHitCount() > 0) {
			mSurveyEmpty.setVisibility(View.GONE);
		} else {
			mSurveyEmpty.setVisibility(View.VISIBLE);
		}
	}
	
	private void updateFaceTab() {
		FaceAndRhythmHeaderElementView frh = (FaceAndRhythmHeaderElementView) 
				mRootView.findViewById(R.id.face_header_view);
		OpenCloseGraphView graph0 = (OpenCloseGraphView) 
				mRootView.findViewById(R.id.openclose_graph_view_0);
		
		// Shared preferences
		SharedPreferences settings = getActivity()
				.getSharedPreferences("ZenioPrefs", Context.MODE_PRIVATE);
		
		// Data adapter FACE
		angleAdapter.refillListFromSession(currentSession);
		// refillListFromSession has just run, and this adapter's notifyDataSetChanged runs it once
		// more from SessionHolder's session.
		angleAdapter.notifyDataSetChanged();
		// Spacer text when there are no facelist list items
		if (currentSession.getHitCount() > 0) {
			mAngleEmpty.setVisibility(View.GONE);
		} else {
			mAngleEmpty.setVisibility(View.VISIBLE);
		}
		
		// avg and std pairs for open/close at Eof, at impact and at Eob, plus loft at impact, in
		// the order setFaceData takes them.
		double avrOCFS = currentSession.getAvgOpenCloseAtEof();
		double stdOCFS = currentSession.getStdOpenCloseAtEof();
		double avrOCIP = currentSession.getAvgOpenclose();
		double stdOCIP = currentSession.getStdOpenclose();
		double avrOCBS = currentSession.getAvgOpenCloseAtEob();
		double stdOCBS = currentSession.getStdOpenCloseAtEob();
		double avrLOFT = currentSession.getAvgLoftAtImpact();
		double stdLOFT = currentSession.getStdLoftAtImpact();
		
		// Averages go through MathUtils.round with 2 places; each std is rounded the same way and
		// then doubled, so a rounded std of 0.44 reaches the header as 0.88.
		frh.setFaceData(MathUtils.round(avrOCFS, 2),MathUtils.round(avrOCIP, 2),
		MathUtils.round(avrOCBS, 2),MathUtils.round(avrLOFT, 2),
		MathUtils.round(stdOCFS, 2)*2,MathUtils.round(stdOCIP, 2)*2,
		MathUtils.round(stdOCBS, 2)*2,MathUtils.round(stdLOFT, 2)*2);
		// The drawing scale is displayDensity from ZenioPrefs, or the ZenioConstants default when
		// that key is unset.
		frh.drawFaceOrRhythmView(settings.getFloat("displayDensity",ZenioConstants.PREFS_DEFAULT.DISPLAY_DENSITY_STD));
		
		// The open/close graph draws from the whole session, not from the adapter's arrays.
		graph0.setSession(currentSession);
	}
	
	
	private void updateRhythmTab(){
		FaceAndRhythmHeaderElementView frh = (FaceAndRhythmHeaderElementView) 
				mRootView.findViewById(R.id.rhythm_header_view);
		RhythmGraphView rhythmGraphView0 = (RhythmGraphView) 
				mRootView.findViewById(R.id.rhythm_graph_view_0);
		
		SharedPreferences settings = getActivity()
				.getSharedPreferences("ZenioPrefs", Context.MODE_PRIVATE);
		
		// Data adapter RHYTHM
		rhythmAdapter.refillListFromSession(currentSession);
		rhythmAdapter.notifyDataSetChanged();
		// Spacer text when there are no rhythm list items
		if (currentSession.getHitCount() > 0) {
			mRhythmEmpty.setVisibility(View.GONE);
		} else {
			mRhythmEmpty.setVisibility(View.VISIBLE);
		}
		
		// avg and std pairs for forward swing, impact and backswing timing plus rhythm, in the
		// order setRhythmData takes them.
		double avrFS = currentSession.getAvgTimingForwardswing();
		double stdFS = currentSession.getStdTimingForwardswing();
		double avrIP = currentSession.getAvgTimingImpact();
		double stdIP = currentSession.getStdTimingImpact();
		double avrBS = currentSession.getAvgTimingBackswing();
		double stdBS = currentSession.getStdTimingBackswing();
		double avrRH = currentSession.getAvgRhythm();
		double stdRH = currentSession.getStdRhythm();
		
		// Same rounding and doubled std as the face header, so the two headers use the same scale.
		frh.setRhythmData(MathUtils.round(avrFS, 2),MathUtils.round(avrIP, 2),
		MathUtils.round(avrBS, 2),MathUtils.round(avrRH, 2),
		MathUtils.round(stdFS, 2)*2,MathUtils.round(stdIP, 2)*2,
		MathUtils.round(stdBS, 2)*2,MathUtils.round(stdRH, 2)*2);
		frh.drawFaceOrRhythmView(settings.getFloat("displayDensity",ZenioConstants.PREFS_DEFAULT.DISPLAY_DENSITY_STD));
		
		// The graph is set to its RHYTHM mode for this tab.
		rhythmGraphView0.setSession(currentSession,RhythmGraphView.RHYTHM);
			
	}

	/**
	 * Update notes section
	 */
	private void updateNotesTab() {

		// Find views for notes and meta data needed for display
		EditText editTextNotes = (EditText) mRootView.findViewById(R.id.EditNotes);
		TextView textViewTraining = (TextView) mRootView.findViewById(R.id.TextViewTraining);
		TextView textViewDistance = (TextView) mRootView.findViewById(R.id.TextViewDistance);
		TextView textViewPlayer = (TextView) mRootView.findViewById(R.id.TextViewPlayer);
		TextView textViewTimestamp = (TextView) mRootView.findViewById(R.id.TextViewTimestamp);
		ImageView imageViewTraining = (ImageView) mRootView.findViewById(R.id.ImageViewTraining);

		// Reload session
		currentSession = SessionHolder.getCurrentSession();

		// Read session data
		String notes = currentSession.getNotes();
		// training must equal a ZenioSession.Training constant name, because valueOf throws
		// IllegalArgumentException for any other string and NullPointerException for null.
		String training = currentSession.getSessionValues().getAsString("training");
		String trainingExtension = ZenioSession.Training.valueOf(training).toExtension().toLowerCase();
		// The training and distance values are also used below as string resource names.
		String distance = currentSession.getSessionValues().getAsString("distance");
		String playerLastname = currentSession.getPlayerValues().getAsString("player_lastname");
		String playerFirstname = currentSession.getPlayerValues().getAsString("player_firstname");
		// ContentValues.getAsLong returns null for a missing key, and unboxing that into long
		// throws, so the session must carry session_timestamp.
		long timestamp = currentSession.getSessionValues().getAsLong("session_timestamp");
		
		// Update views
		editTextNotes.setText(notes);
		// getIdentifier finds the string resource by name and returns 0 when nothing matches, so
		// every training and distance value needs a string resource of the same name.
		textViewTraining.setText(getResources().getIdentifier(training, "string",getActivity().getPackageName()));
		textViewDistance.setText(getResources().getIdentifier(distance, "string",getActivity().getPackageName()));
		// Shown last name first.
		textViewPlayer.setText(playerLastname + " " + playerFirstname);
		// Timestamp takes milliseconds, so the stored value is scaled by 1000; 1,300,000,000
		// becomes 1,300,000,000,000 ms.
		textViewTimestamp.setText(new Timestamp(timestamp*1000).toLocaleString());
		// The drawable name is "trainingtype_" plus the lowercased training extension plus "m"; an
		// extension of "Xy" gives trainingtype_xym.
		imageViewTraining.setImageResource(getResources().
				getIdentifier("trainingtype_" + trainingExtension + "m", "drawable",
						getActivity().getPackageName()));
	}
	
	/**
	 * Save notes to the session and, for stored sessions, to the database
	 */
	private void saveNotes(){
		
		// Reads the text from the notes field, so this needs the views from onCreateView.
		EditText editTextNotes = (EditText) mRootView.findViewById(R.id.EditNotes);
		// The text always goes into the session object, so a transient session keeps it in memory.
		currentSession.setNotes(editTextNotes.getText().toString());
		
		// Only stored sessions have a database row to update, found by the session id.
		if(!currentSession.isTransient()){
			// Update notes in database
			ZenioDbAdapter.getInstance(getActivity()).updateSessionNote(currentSession.getID(),
					editTextNotes.getText().toString());
		}
	}
	
	/**
	 * ListAdapter for displaying hits
	 */
	protected class SessionDetailsAdapter extends SessionAdapter {

		/**
		 * Refreshes the fragment's currentSession from SessionHolder before the list redraws, so
		 * rows come from the holder's session.
		 */
		@Override
		public void notifyDataSetChanged() {
			currentSession = SessionHolder.getCurrentSession();
			super.notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Returns no row while there is no session.
			if (currentSession == null) {
				return null;
			}

			// Always inflate a new view
			LayoutInflater inflater = getActivity().getLayoutInflater();
			// convertView is not reused; each row is inflated fresh and then handed to
			// SessionAdapter.getView as the view to use.
			View view = inflater
					.inflate(R.layout.activity_details_tab_item, parent, false);

			// Set textviews
			TextView textViewHitNo = (TextView) view.findViewById(R.id.placeholder);
			TextView textViewRhythm = (TextView) view.findViewById(R.id.TextViewRhythm);
			TextView textViewAngle = (TextView) view.findViewById(R.id.TextViewAngle);
			TextView textViewBackswing = (TextView) view
					.findViewById(R.id.TextViewBackswing);
			TextView textViewImpact = (TextView) view
					.findViewById(R.id.TextViewImpact);
			TextView textViewForwardswing = (TextView) view
					.findViewById(R.id.TextViewForwardswing);

			// Format data
			ZenioHit currentHit = currentSession.getHit(position);
			// position + 1 is added before the concatenation with "", so row 0 reads "1".
			textViewHitNo.setText(position+1 + "");
			// Rhythm is shown with 2 decimals, open/close at impact with 1 decimal plus a degree
			// sign, and each timing with 0 decimals plus "ms".
			textViewRhythm.setText(MathUtils.round2String(currentHit.getRhythm(), 2) + ""); // Always ratio
			textViewAngle.setText(MathUtils.round2String(currentHit.getOpencloseImpact(), 1) + "\u00B0"); // Always degrees
			// Milliseconds without decimal places
			textViewBackswing.setText(MathUtils.round2String(currentHit.getTimingBackswing(), 0) + "ms");
			textViewImpact.setText(MathUtils.round2String(currentHit.getTimingImpact(), 0) + "ms");
			textViewForwardswing.setText(MathUtils.round2String(currentHit.getTimingForwardswing(), 0) + "ms");
			// Return view
			return super.getView(position, view, parent);
		}

	}
	
	/**
	 * ListAdapter for grafical display of hits in Face View
	 */
	protected class AngleAdapter extends SessionAdapter {
		/**
		 * Holds the element view of the row most recently built; each getView call replaces it.
		 */
		private FaceAndRhythmListElementView fr;
		
		/**
		 * will hold all hitpictures that have 
		 * to be adapted to the shot information
		 */
		private ArrayList<Double[]> mAngleData = new ArrayList<Double[]>();
		/**
		 * Read once when setupFaceTab builds the adapter, so a changed displayDensity reaches the
		 * rows only after the views are rebuilt.
		 */
		private float density;

		public AngleAdapter(){
			density = getActivity().getSharedPreferences("ZenioPrefs", Context.MODE_PRIVATE).getFloat("displayDensity",ZenioConstants.PREFS_DEFAULT.DISPLAY_DENSITY_STD);
		}
		
		/**
		 * Rebuilds mAngleData from SessionHolder's session before the list redraws, so the rows
		 * mirror the session's hits.
		 */
		@Override
		public void notifyDataSetChanged() {
			currentSession = SessionHolder.getCurrentSession();
			refillListFromSession(currentSession);
			super.notifyDataSetChanged();
		}
		
		/**
		 * ArrayLists will get inflated with new information from the current shot
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String STAG = "getView(...):";
			
			// Always inflate a new view
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View adv = inflater
			              .inflate(R.layout.face_rhythm_list_view,parent,
			            		  false);
			fr = (FaceAndRhythmListElementView) adv.findViewById(R.id.face_and_rhythm_view);
			
			Double[] currentAngles;
			
			// position indexes mAngleData, which holds one array per hit in session order.
			currentAngles = mAngleData.get(position);
			
			Log.d(TAG,STAG+ "lenght currentArrayOfIcons:" +
					currentAngles.length);
			
			// Array order is open/close at Eof, at impact and at Eob, then loft, as filled by
			// refillListFromSession.
			fr.setFaceData(position, currentAngles[0],currentAngles[1],
					currentAngles[2],currentAngles[3]);
			fr.drawFaceOrRhythmView(density);
			
			Log.d(TAG,STAG+"setting angles in order: ocfs, ocip, ocbs, loft");
			
			return super.getView(position, adv, parent);
		}
		
		/**
		 * @param data hold new information that will be added to ListView
		 */
		private void addNewListItems(Double[] data){
			String STAG = "addNewListItems(...):";
			
			// Appends one row's angles and then notifies; the notify refills the list from the
			// session.
			mAngleData.add(data);
			notifyDataSetChanged();
			
			Log.d(TAG,STAG+"new angle array added to listview");
		}
		
		/**
		 * delete list ArrayList
		 */
		private void deleteAllListItems(){
			String STAG = "deleteAllListItems():";
			
			// Clears the rows and then notifies, which refills them from the session.
			mAngleData.clear();
			notifyDataSetChanged();
			
			Log.d(TAG,STAG+"angle array listview cleaned");
		}
		
		/**
		 * delete specific position in ListView
		 * 
		 * @param pos describes index of item in ArrayList to delete
		 */
		private void deleteListItem(int pos){
			String STAG = "deleteListItem(...):";
			
			// Removes by index, so pos must be inside the list.
			mAngleData.remove(pos);
			notifyDataSetChanged();
			
			Log.d(TAG,STAG+"item " +pos+" in angle array listview deleted");
		}
		
		/**
		 * loads ArrayLists from current session data
		 * @param s current Session
		 */
		public void refillListFromSession(AndroidSession s){
			String STAG = "refillListFromSession(...):";
			Double[] data;
			// A null session only logs an error and keeps the previous arrays.
			if(s != null){
				ArrayList<AndroidHit> sessionHits = s.getHits();
				ArrayList<Double[]> newFromSession = new ArrayList<Double[]>();
				for(AndroidHit h:sessionHits){
					// One four-element array per hit: open/close at Eof, at impact and at Eob,
					// then loft at impact.
					data = new Double[] {h.getOpencloseEoF(), h.getOpencloseImpact(), 
							h.getOpencloseEoB(), h.getLoftImpact()};
					newFromSession.add(data);
					mAngleData = newFromSession;
				}
				Log.d(TAG,STAG+"listview refilled by current session");
			}else {
				Log.e(TAG,STAG+"Session is null!");
			}
		}
	}
	
	/**
	 * ListAdapter for grafical display of hits in Rhythm View
	 *
	 */
	public class RhythmAdapter extends SessionAdapter {
		private FaceAndRhythmListElementView fr;
		
		/**
		 * will hold all hitpictures that have 
		 * to be adapted to the shot information
		 */
		private ArrayList<Double[]> mAngleData = new ArrayList<Double[]>();
		/**
		 * mTimeData is index-aligned with mAngleData. Every add and remove has to touch both
		 * lists at the same position.
		 */
		private ArrayList<Double[]> mTimeData = new ArrayList<Double[]>();
		/**
		 * Read once when setupRhythmTab builds the adapter, like the face adapter's density.
		 */
		private float density;

		public RhythmAdapter(){
			density = getActivity().getSharedPreferences("ZenioPrefs", Context.MODE_PRIVATE).getFloat("displayDensity",ZenioConstants.PREFS_DEFAULT.DISPLAY_DENSITY_STD);
		}
		
		@Override
		public void notifyDataSetChanged() {
			// Refills both arrays from SessionHolder's session before the list redraws.
			currentSession = SessionHolder.getCurrentSession();
			refillListFromSession(currentSession);
			super.notifyDataSetChanged();
		}
		
		/**
		 * ArrayLists will get inflated with new information from the current shot
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String STAG = "getView(...):";
			
			// Always inflate a new view
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View adv = inflater
			              .inflate(R.layout.face_rhythm_list_view,parent,
			            		  false);
			fr = (FaceAndRhythmListElementView) adv.findViewById(R.id.face_and_rhythm_view);
			
			Double[] currentAngles;
			Double[] currentTimings;
			
			// Both lists are read at the same index, which relies on the alignment rule of
			// mTimeData.
			currentAngles = mAngleData.get(position);
			currentTimings = mTimeData.get(position);
			
			Log.d(TAG,STAG+ "lenght currentArrayOfIcons:" +
					currentAngles.length);
			
			// Passes only the first three angles, leaving out loft, and all four timing values:
			// forward swing, impact, backswing, rhythm.
			fr.setRhythmData(position, currentAngles[0],currentAngles[1],
					currentAngles[2],currentTimings[0],currentTimings[1],
					currentTimings[2],currentTimings[3]);
			fr.drawFaceOrRhythmView(density);
			
			Log.d(TAG,STAG+"setting angles in order: ocfs, ocip, ocbs");
			
			return super.getView(position, adv, parent);
		}
		
		/**
		 * @param angleData hold new information of openclose data that will be added to ListView 
		 */
		private void addNewListItems(Double[] angleData){
			String STAG = "addNewListItems(...):";
			// Angles only, timing data is filled with zeros
			mAngleData.add(angleData);

			// Four zero timings keep mTimeData the same length as mAngleData.
			Double[] fillTimeData = new Double[] {new Double(0),new Double(0),new Double(0),new Double(0)};
			mTimeData.add(fillTimeData);
			notifyDataSetChanged();
			
			Log.d(TAG,STAG+"new angle array without timing data added to listview");
		}
		
		/**
		 * @param angleData hold new information that will be added to ListView
		 */
		private void addNewListItems(Double[] angleData,Double[] timingData){
			String STAG = "addNewListItems(...):";
			
			// Adds to both lists in the same call so their indexes stay aligned.
			mAngleData.add(angleData);
			mTimeData.add(timingData);
			notifyDataSetChanged();
			
			Log.d(TAG,STAG+"new angle array added to listview");
		}
		
		/**
		 * delete list ArrayList
		 */
		private void deleteAllListItems(){
			String STAG = "deleteAllListItems():";
			
			// Both lists are cleared together to keep them aligned.
			mAngleData.clear();
			mTimeData.clear();
			notifyDataSetChanged();
			
			Log.d(TAG,STAG+"angle array listview cleaned");
		}
		
		/**
		 * delete specific position in ListView
		 * 
		 * @param pos describes index of item in ArrayList to delete
		 */
		private void deleteListItem(int pos){
			String STAG = "deleteListItem(...):";
			
			// Removes the same index from both lists, keeping them aligned.
			mAngleData.remove(pos);
			mTimeData.remove(pos);
			notifyDataSetChanged();
			
			Log.d(TAG,STAG+"item " +pos+" in angle array listview deleted");
		}
		
		/**
		 * loads ArrayLists from current session data
		 * @param s current Session
		 */
		public void refillListFromSession(AndroidSession s){
			String STAG = "refillListFromSession(...):";
			Double[] angleData;
			Double[] timeData;
			// A null session only logs an error and keeps both previous arrays.
			if(s != null){
				ArrayList<AndroidHit> sessionHits = s.getHits();
				ArrayList<Double[]> newAnglesFromSession = new ArrayList<Double[]>();
				ArrayList<Double[]> newTimingsFromSession = new ArrayList<Double[]>();
				
				for(AndroidHit h:sessionHits){
					angleData= new Double[] {h.getOpencloseEoF(), h.getOpencloseImpact(), 
							h.getOpencloseEoB(), h.getLoftImpact()};
					// Timings are stored in the order forward swing, impact, backswing, rhythm,
					// which is the order getView reads them.
					timeData = new Double[] {new Double(h.getTimingForwardswing()),new Double(h.getTimingImpact()),
							new Double(h.getTimingBackswing()),h.getRhythm()};
					
					newAnglesFromSession.add(angleData);
					newTimingsFromSession.add(timeData);
					
					
					mAngleData = newAnglesFromSession;
					mTimeData = newTimingsFromSession;
				}
				Log.d(TAG,STAG+"listview refilled by current session");
			}else {
				Log.e(TAG,STAG+"Session is null!");
			}
		}
	}


	/**
	 * Receives events from the Bluetooth service
	 */
	class ServiceListener implements BluetoothService.BluetoothListener {
		/**
		 * new Handler() binds to the Looper of the thread that builds this listener, which is the
		 * fragment's constructing thread; the callbacks below post through it before they touch
		 * the session or views.
		 */
		Handler mHandler = new Handler();

		/**
		 * Logs state changes
		 */
		public void onStateChange(int state) {
			Log.d(TAG, "LISTENER onStateChange " + state);
			mHandler.post(new Runnable() {
				public void run() {
				}
			});
		}
		
		@Override
		public void onPuttDetected(final AndroidHit hit) {
			Log.d(TAG, "LISTENER onPuttDetected");
			// The work runs on the Handler's thread, so the session and views change on the same
			// thread as the rest of the fragment.
			mHandler.post(new Runnable() {
				/**
				 * Handles a single putt on the UI thread
				 */
				public void run() {
					Log.d(TAG, "LISTENER running");
					// Putts that arrive after SessionHolder reports recording finished are
					// ignored.
					if(!SessionHolder.isSessionRecFinished()){
						// Append data first
							if (hit.isRealHit()) {
								Log.d(TAG, "LISTENER real hit");
								// Add new (live!) hit
								currentSession.addHit(hit);
		
								// A real hit always plays pling; ballincup plays as well when
								// wouldHaveHit returns true for the impact open/close at the
								// session distance in feet.
								SoundManager.getInstance(getActivity()).playSound(
										R.raw.pling);
								
								// Optional sound if we would have hit the shot at
								// the current distance
								if (AndroidHit.wouldHaveHit(
										hit.getOpencloseImpact(), currentSession
												.getSessionDistance().toDistanceInFeet())) {
									SoundManager.getInstance(getActivity()).playSound(
											R.raw.ballincup);
								}
								//play sound if last putt 
								if(SessionHolder.isSessionRecFinished()){
									// Checked again after addHit, because this hit may have
									// finished the recording: test mode then drops the oldest hit
									// at index 0, and a live session with at least one hit plays
									// the notify sound.
									if (currentSession.getSessionType().equals(
											ZenioSession.SessionType.TESTMODE)) {
										// Remove hit
										currentSession.removeHit(0);
									} else if (currentSession.isTransient()) {
										// Inform user putting measurement is done
										if(currentSession.getHitCount() != 0){
											SoundManager.getInstance(getActivity()).playSound(
													R.raw.notify);
										}
										
									}
								}

								//set selected hit to the last real shot
								SessionHolder.setPositionOfSelectedHit(currentSession.getHitCount()-1);
								// The new hit has just been selected as hitCount - 1 (index 3
								// after the fourth putt), and only the survey list gets
								// auto-scroll back so it jumps to that row.
								mSurveyListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
								updateScreen();
							} else {
								// Missed shot
								Log.d(TAG, "LISTENER no real hit");
								
								// Missed shots are kept only in test mode, where they are added
								// and selected like real hits; in every other mode they are
								// dropped and only the miss sound plays.
								if (currentSession.getSessionType().equals(
										ZenioSession.SessionType.TESTMODE)) {
									// Add hit
									currentSession.addHit(hit);
									
									//remove automatically if its the last hit of all
									if(SessionHolder.isSessionRecFinished())
										currentSession.removeHit(0);
									
									//set selected hit to the last one
									SessionHolder.setPositionOfSelectedHit(currentSession.getHitCount()-1);
									
									// The tabs are redrawn one by one rather than through
									// updateScreen, so the title and notes are not refreshed for a
									// test-mode miss.
									redrawPutterHits();
									updateSummaryTab();
									updateSurveyTab();
									updateFaceTab();
									updateRhythmTab();
								}
								
								// The miss sound plays for each missed shot, in every session
								// type.
								SoundManager.getInstance(getActivity()).playSound(
										R.raw.miss);
							}
					}//end if recfinished
				}
				
			});
		}
		
		@Override
		public void onStatusMessage(final AndroidHit status) {
			// Status messages are only logged; the status hit itself is not used.
			Log.d(TAG, "LISTENER onStatusMessage");
		}
		
	}
}
