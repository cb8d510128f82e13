/*
 * Lists putting sessions from the local database or, in online mode, from the web service, through
 * a loader with id 0 that is rebuilt on every resume. Tapping a row opens its detail screen. The
 * list view's drop callbacks delete or share a single row, and a long press starts an action mode
 * that shares, deletes or compares the checked sessions. Upload and sync run in AsyncTasks that
 * write to the local database and then requery the adapter's cursor or mark loader 0 changed so
 * the list reloads. An empty "loginSession" in the "ZenioPrefs" preferences means not logged in
 * and blocks upload, share and sync.
 */
package com.lorvaro.android.zenio.ui.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lorvaro.android.constants.ZenioConstants;
import com.lorvaro.android.zenio.R;
import com.lorvaro.android.zenio.provider.AndroidHit;
import com.lorvaro.android.zenio.provider.AndroidSession;
import com.lorvaro.android.zenio.provider.SimpleCursorLoader;
import com.lorvaro.android.zenio.provider.ZenioDbAdapter;
import com.lorvaro.android.zenio.service.ZenioGolfComService;
import com.lorvaro.android.zenio.ui.BaseActivity;
import com.lorvaro.android.zenio.ui.BaseMultiPaneActivity;
import com.lorvaro.android.zenio.ui.FilterActivity;
import com.lorvaro.android.zenio.ui.HomeActivity;
import com.lorvaro.android.zenio.ui.TrendgraphActivityTab;
import com.lorvaro.android.zenio.ui.phone.SessionDetailActivity;
import com.lorvaro.android.zenio.ui.widget.DropListener;
import com.lorvaro.android.zenio.ui.widget.RefreshableListView;
import com.lorvaro.android.zenio.ui.widget.SessionListView;
import com.lorvaro.android.zenio.util.SessionCursorAdapter;
import com.lorvaro.math.ZenioSession;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class SessionlistFragment extends SherlockListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	private static final String TAG = "SessionlistFragment";

	public static final int REQUEST_FILTERCHANGE = 1;

	/**
	 * Read from the arguments in reloadFromArguments. It picks the loader's data source and is
	 * passed on to the detail screen.
	 */
	private boolean onlineMode = false;

	/**
	 * A single dialog instance, created with the fragment and shown again for every new-session
	 * request.
	 */
	private DialogFragment newSessionFragment = NewSessionFragment
			.newInstance();
	/**
	 * Replaced by an empty adapter in reloadFromArguments. Cursors arrive only through
	 * onLoadFinished.
	 */
	private SessionCursorAdapter sessionAdapter = null;

	private SharedPreferences settings;
	/**
	 * Started by pull-to-refresh and cancelled in onStop.
	 */
	private SyncSessionsTask syncTask;
	/**
	 * Started by the refresh menu item and cancelled in onDestroy.
	 */
	private SyncSessionsTask refreshTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		settings = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// Runs before any view exists, so the adapter is ready when the first loader result
		// arrives in onResume.
		reloadFromArguments(getArguments());

		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.sessionlist_view, null);

		TextView emptyView = ((TextView) view.findViewById(android.R.id.empty));

		return view;
	}

	/**
	 * Turns the fragment arguments into an Intent and reads the "onlineMode" extra, which defaults
	 * to false. Because it swaps in a cursorless adapter, the list stays empty until the loader
	 * delivers again.
	 */
	public void reloadFromArguments(Bundle arguments) {
		// Load data from arguments
		Intent intent = BaseActivity.fragmentArgumentsToIntent(arguments);
		intent.getData();
		if (intent.getBooleanExtra("onlineMode", false) == true) {
			onlineMode = true;
		} else {
			onlineMode = false;
		}

		// Setup cursor adapter
		sessionAdapter = new SessionCursorAdapter(getActivity(), null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Multiple choice lets several rows stay checked while the selection action mode is open.
		// The casts below need the layout's list to be both a RefreshableListView and a
		// SessionListView.
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		((RefreshableListView) getListView())
				.setOnRefreshListener(mRefreshListener);
		// A row dragged sideways goes to mDropListener: left deletes, right shares.
		((SessionListView) getListView()).setDropListener(mDropListener);
		// A long press on a row starts selecting sessions.
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// Returning true consumes the long press, so it does not also count as a click that
			// would open the session.
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				startActionMode();
				return true;
			}
		});
	}

	/**
	 * The "type" argument names a SessionType constant. A null or unknown name makes valueOf
	 * throw, and the list then falls back to OTHER. Offline, the loader queries the database
	 * filtered by that type. Online, the loader has no database adapter and fetches from the
	 * service, so the type is not used.
	 */
	public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
		String type = arguments.getString("type");
		ZenioSession.SessionType realType;
		try {
			realType = ZenioSession.SessionType.valueOf(type);
		} catch (Exception e) {
			realType = ZenioSession.SessionType.OTHER;
		}

		Loader<Cursor> loader = null;
		if (onlineMode != true) {
			loader = new SessionCursorLoader(getActivity(),
					ZenioDbAdapter.getInstance(getActivity()), realType);
		} else {
			loader = new SessionCursorLoader(getActivity());
		}
		return loader;
	}

	/**
	 * changeCursor closes the cursor it replaces. The adapter is set again on every delivery, and
	 * the menu is invalidated so onPrepareOptionsMenu can reconsider the refresh item against the
	 * new row count.
	 */
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Swap the new cursor in. (The framework will take care of closing the
		// old cursor once we return.)
		if (cursor != null) {
			sessionAdapter.changeCursor(cursor);
		} else {
			sessionAdapter.notifyDataSetChanged();
		}
		setListAdapter(sessionAdapter);

		getSherlockActivity().invalidateOptionsMenu();
	}

	public void onLoaderReset(Loader<Cursor> loader) {
		// This is called when the last Cursor provided to onLoadFinished()
		// above is about to be closed. We need to make sure we are no
		// longer using it.
		sessionAdapter.changeCursor(null);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// List positions run one ahead of adapter rows here. For example, tapping position 3 opens
		// adapter row 2, and position 0 opens nothing.
		position--;
		if (position >= 0) {
			Cursor c = (Cursor) sessionAdapter.getItem(position);
			// The adapter's cursor must have an "_id" column, or getColumnIndexOrThrow throws.
			long sessionId = c.getLong(c.getColumnIndexOrThrow("_id"));

			Intent detailIntent = new Intent(getActivity(),
					SessionDetailActivity.class);
			detailIntent.putExtra("sessionId", sessionId);
			detailIntent.putExtra("onlineMode", onlineMode);
			detailIntent.putExtra("openTab", ZenioConstants.SRD_TAB_ACTIVITY.VIEW);

			updateRefreshStatus(false);

			((BaseActivity) getActivity()).openActivityOrFragment(detailIntent);

			getActivity().overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
		}
	}

	/**
	 * Builds an unsaved session from a properties resource with the keys "note", "distance",
	 * "name" and "putts". If the resource cannot be read, it shows a toast and returns null.
	 */
	private AndroidSession createSessionFromResource(int resId) {
		AndroidSession session = new AndroidSession();
		Properties props;
		Resources resources = getResources();

		try (InputStream rawResource = resources.openRawResource(resId)) {
			props = new Properties();
			props.load(rawResource);
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Exception: " + e, Toast.LENGTH_SHORT)
					.show();
			return null;
		}

		// The recorder defaults to the device model when "recordedByPref" is not set.
		session.setRecordedBy(settings.getString("recordedByPref",
				Build.MODEL));
		session.setNotes(props.getProperty("note"));
		session.setTrainingType(ZenioSession.Training.STRAIGHT);

		// A distance of "5" maps to KEYZONE and "20" to LAGZONE. Any other value, such as "10",
		// maps to BIRDIEZONE.
		String distance = props.getProperty("distance");
		if (distance.equals("5")) {
			session.setSessionDistance(ZenioSession.Distance.KEYZONE);
		} else if (distance.equals("20")) {
			session.setSessionDistance(ZenioSession.Distance.LAGZONE);
		} else {
			session.setSessionDistance(ZenioSession.Distance.BIRDIEZONE);
		}

		// Looks up the player by name with an empty second field. If no row exists, it inserts one
		// and re-fetches it by id. If the insert returns -1, the empty lookup cursor is passed on
		// unchanged.
		Cursor playerCur = ZenioDbAdapter.getInstance(getActivity())
				.fetchPlayer(props.getProperty("name"), "");
		if (!playerCur.moveToFirst()) {
			long pid = ZenioDbAdapter.getInstance(getActivity()).insertPlayer(
					props.getProperty("name"), "", "");
			if (pid != -1) {
				playerCur.close();
				playerCur = ZenioDbAdapter.getInstance(getActivity())
						.fetchPlayer(pid);
			}
		}
		session.setPlayerValues(playerCur);
		playerCur.close();

		// Each line of the "putts" value becomes one hit. For example, a value holding two lines
		// adds two hits.
		String[] putts = props.getProperty("putts").split("\n");
		for (int i = 0; i < putts.length; i++) {
			AndroidHit tmphit = new AndroidHit(putts[i]);
			session.addHit(tmphit);
		}

		return session;
	}

	/**
	 * Inserts five bundled sessions one after another. A resource that fails to load is skipped,
	 * and the rest are still inserted. Each inserted session is uploaded as well when
	 * "autoUploadPref" is on.
	 */
	public void createDemoSessions() {
		long id = -1L;
		AndroidSession session;

		session = createSessionFromResource(R.raw.inversearc);
		if (session != null) {
			id = ZenioDbAdapter.getInstance(getActivity())
					.insertSession(session);
			if (settings.getBoolean("autoUploadPref", false) == true) {
				new UploadSessionTask(getActivity(), id).execute(session);
			}
		}

		session = createSessionFromResource(R.raw.straightback);
		if (session != null) {
			id = ZenioDbAdapter.getInstance(getActivity())
					.insertSession(session);
			if (settings.getBoolean("autoUploadPref", false) == true) {
				new UploadSessionTask(getActivity(), id).execute(session);
			}
		}

		session = createSessionFromResource(R.raw.openback);
		if (session != null) {
			id = ZenioDbAdapter.getInstance(getActivity())
					.insertSession(session);
			if (settings.getBoolean("autoUploadPref", false) == true) {
				new UploadSessionTask(getActivity(), id).execute(session);
			}
		}

		session = createSessionFromResource(R.raw.slightarc);
		if (session != null) {
			id = ZenioDbAdapter.getInstance(getActivity())
					.insertSession(session);
			if (settings.getBoolean("autoUploadPref", false) == true) {
				new UploadSessionTask(getActivity(), id).execute(session);
			}
		}

		session = createSessionFromResource(R.raw.rotationplus);
		if (session != null) {
			id = ZenioDbAdapter.getInstance(getActivity())
					.insertSession(session);
			if (settings.getBoolean("autoUploadPref", false) == true) {
				new UploadSessionTask(getActivity(), id).execute(session);
			}
		}

		Toast.makeText(getActivity(), "Demo sessions inserted",
				Toast.LENGTH_SHORT).show();

		// Requery refreshes the list in place without going through the loader.
		sessionAdapter.getCursor().requery();
	}

	@Override
	public void onResume() {
		super.onResume();
		// initLoader reuses an existing loader with the same id. Destroying it first makes the
		// loader be rebuilt from the current arguments and onlineMode.
		getLoaderManager().destroyLoader(0);
		getLoaderManager().initLoader(0, getArguments(), this);

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Only the task started by pull-to-refresh is held in syncTask. The one started from the
		// refresh menu item is not cancelled here, but when the screen goes.
		if (syncTask != null) {
			syncTask.cancel(true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (refreshTask != null) {
			refreshTask.cancel(true);
		}
	}

	private void updateRefreshStatus(boolean refreshing) {
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.sessionlist_menu_items, menu);
		menu.add(Menu.NONE, ZenioConstants.SESSIONLIST_MENU.FILTER, Menu.NONE, "Filter");
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		final SharedPreferences prefs = getActivity().getSharedPreferences(
				"ZenioPrefs", Context.MODE_PRIVATE);
		String loginSession = prefs.getString("loginSession", "");

		// Refresh stays only when a user is logged in and the list is empty. For example, a
		// logged-in user with 4 listed sessions does not see it.
		if ("".equals(loginSession) || sessionAdapter.getCount() > 0) {
			// Hide refresh when not logged in or when sessions are already listed
			menu.removeItem(R.id.menu_refresh);
		}

		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Drives the multi-select mode. The three item titles added here are the strings
	 * onActionItemClicked compares against, so they must stay identical.
	 */
	private final class SelectSessionsActionMode implements ActionMode.Callback {

	    @Override
	    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
	    	mode.setTitle("Select sessions");

	        menu.add("Share")
	                .setIcon(R.drawable.ic_action_save)
	                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	        menu.add("Delete")
            	.setIcon(R.drawable.ic_action_close)
            	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	        menu.add("Compare")
    	        .setIcon(R.drawable.ic_action_refresh)
    	        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	        
	        return true;
	    }

	    @Override
	    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
	        // Returning false tells the action mode that the menu built at creation needs no
	        // update.
	        return false;
	    }

	    @Override
	    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
	    	// Share and Delete act on each selected session; Compare charts their players.
	    	List<Long> ids = sessionAdapter.getSelectedItems();
	    	// Holds one player id per selected session, in selection order, so three sessions by
	    	// the same player give three equal entries.
	    	long[] playerIds = new long[ids.size()];
	    	for (int i = 0; i < ids.size(); i++) {
	    		AndroidSession session = ZenioDbAdapter.getInstance(getActivity()).fetchSession(ids.get(i));
	    		playerIds[i] = session.getPlayerID();
	    		if ("Share".equals(item.getTitle())) {
	    			new UploadSessionTask(getActivity(), ids.get(i), true).execute(session);
	    		} else if ("Delete".equals(item.getTitle())) {
	    			ZenioDbAdapter.getInstance(getActivity()).deleteSession(ids.get(i));
	    		}
	    	}
	    	// The trend graph needs at least one player id.
	    	if ("Compare".equals(item.getTitle()) && playerIds.length > 0) {
	    		startActivity(new Intent(getActivity(), TrendgraphActivityTab.class).putExtra(
	    				ZenioConstants.TRENDGRAPH_INTENT_DATA.PLAYER_IDS, playerIds));
	    	}
	    	// After any of the three actions, the cursor is requeried and the mode is closed.
	    	// Closing the mode ends selection through onDestroyActionMode.
	    	sessionAdapter.getCursor().requery();
	    	mode.finish();
	        return true;
	    }

	    @Override
	    public void onDestroyActionMode(ActionMode mode) {
	    	sessionAdapter.setSelectionMode(false);
	    }
	}

	/**
	 * The mode starts first, and the adapter then switches to showing check boxes.
	 * onDestroyActionMode undoes that switch.
	 */
	private void startActionMode () {
		getSherlockActivity().startActionMode(new SelectSessionsActionMode());
		
		// -> show check boxes on list view
		sessionAdapter.setSelectionMode(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			refreshTask = new SyncSessionsTask();
			// A date of zero, the epoch, asks the service for every session since 1970.
			refreshTask.execute(new Date(0));
			// Marks loader 0 changed at once, so the list reloads before the sync finishes. Later
			// reloads come from the sync task.
			getLoaderManager().getLoader(0).onContentChanged();
			return true;
			
		case R.id.menu_new_session:
			((NewSessionFragment)newSessionFragment).setSelection(getSherlockActivity().getSupportActionBar().getSelectedNavigationIndex());
			newSessionFragment.show(getSherlockActivity().getSupportFragmentManager(), null);
			return true;

		case R.id.menu_add_demosessions:
			// Add demo sessions to the database
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
			alt_bld.setMessage("Do you want to add some demo sessions?")
					.setCancelable(false)
					.setPositiveButton(R.string.dashboard_alert_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int id) {
									createDemoSessions();

								}
							})
					.setNegativeButton(R.string.dashboard_alert_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = alt_bld.create();
			// Title for AlertDialog
			alert.setTitle(R.string.dashboard_alert_title);
			alert.show();
			return true;

		// The filter item is added in code rather than inflated, so it is matched by its constant
		// id.
		case ZenioConstants.SESSIONLIST_MENU.FILTER:
			// A multi-pane screen places the filter in its detail pane for a HomeActivity launch.
			if (getActivity() instanceof BaseMultiPaneActivity) {
				((BaseActivity) getActivity()).openActivityOrFragment(new Intent(getActivity(), HomeActivity.class));
			} else {
				startActivityForResult(new Intent(getActivity(), FilterActivity.class), REQUEST_FILTERCHANGE);
			}
			return true;

		default:
			// Any other item shows a toast and is then passed to the superclass.
			Toast.makeText(getActivity(), "Not implemented", Toast.LENGTH_SHORT).show();
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The data source depends on the constructor. With a database adapter it lists local sessions
	 * of one type. Without one it fetches online sessions for the stored login session.
	 */
	private static class SessionCursorLoader extends SimpleCursorLoader {
		private ZenioDbAdapter mDbAdapter = null;
		private Context mContext;
		/**
		 * Only the database path reads the type, and that constructor always sets it, so this
		 * default is never used for a query.
		 */
		private ZenioSession.SessionType mType = ZenioSession.SessionType.TRAINING;

		public SessionCursorLoader(Context context) {
			super(context);
			mContext = context;
		}

		public SessionCursorLoader(Context context, ZenioDbAdapter dbAdapter,
				ZenioSession.SessionType type) {
			super(context);
			mDbAdapter = dbAdapter;
			mContext = context;
			mType = type;
		}

		@Override
		public Cursor loadInBackground() {
			Cursor c = null;
			if (mDbAdapter != null) {
				c = mDbAdapter.fetchAllSessions(mType);
			} else {
				final SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getContext());
				final SharedPreferences zenioPrefs = mContext
						.getSharedPreferences("ZenioPrefs", Context.MODE_PRIVATE);

				// An empty login session is still passed to the service call.
				String loginSession = zenioPrefs.getString("loginSession", "");

				c = ZenioGolfComService.fetchOnlineSessions(loginSession);
			}

			return c;
		}
	}

	/**
	 * The drop callbacks take a list position. That position is shifted down by one only while the
	 * refresh view is showing.
	 */
	private DropListener mDropListener = new DropListener() {
		public void onDelete(int position) {
			if (((SessionListView) getListView()).isShowingRefreshView()) {
				position--;
			}
			Cursor c = (Cursor) sessionAdapter.getItem(position);
			// The id is captured before the dialog opens, so confirming deletes that session even
			// if the list changes meanwhile.
			final long sessionId = c.getLong(c.getColumnIndexOrThrow("_id"));

			AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
			alt_bld.setMessage(R.string.session_delete_msg)
					.setCancelable(false)
					.setTitle(R.string.session_delete_title)
					.setPositiveButton(R.string.session_delete_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									boolean success = ZenioDbAdapter
											.getInstance(getActivity())
											.deleteSession(sessionId);

									if (success == true) {
										Toast.makeText(
												getActivity(),
												R.string.session_delete_success,
												Toast.LENGTH_SHORT).show();
										// The list is requeried only after a successful delete. A
										// failed delete leaves the list as it was and shows a
										// toast.
										sessionAdapter.getCursor().requery();
									} else {
										Toast.makeText(
												getActivity(),
												R.string.session_delete_failure,
												Toast.LENGTH_SHORT).show();
									}
								}
							})
					.setNegativeButton(R.string.session_delete_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = alt_bld.create();
			alert.show();

		}

		public void onShare(int position) {
			if (((SessionListView) getListView()).isShowingRefreshView()) {
				position--;
			}
			Cursor c = (Cursor) sessionAdapter.getItem(position);
			final long sessionId = c.getLong(c.getColumnIndexOrThrow("_id"));

			AndroidSession session = ZenioDbAdapter
					.getInstance(getActivity()).fetchSession(sessionId);

			// Passing true makes onPostExecute offer the session link to a share chooser after the
			// upload.
			UploadSessionTask task = new UploadSessionTask(getActivity(),
					sessionId, true);
			task.execute(session);
		}
	};

	/**
	 * Uploads one session or fetches its share link, then records the returned online id against
	 * the local row. The login session is read once, in the constructor.
	 */
	public class UploadSessionTask extends
			AsyncTask<AndroidSession, Void, ZenioGolfComService.ApiUploadReply> {

		private String loginSession;
		private Context mContext;
		/**
		 * The local database row that receives the online id in onPostExecute.
		 */
		private long localId = -1;
		private boolean mShare = false;

		public UploadSessionTask(Context context, long id) {
			this(context, id, false);
		}
		public UploadSessionTask(Context context, long id, boolean share) {
			mContext = context;
			localId = id;
			mShare = share;
			final SharedPreferences zenioPrefs = mContext
					.getSharedPreferences("ZenioPrefs", Context.MODE_PRIVATE);

			loginSession = zenioPrefs.getString("loginSession", "");
		}
		@Override	
		protected ZenioGolfComService.ApiUploadReply doInBackground(
				AndroidSession... params) {

			// With no login session, nothing is sent and the null result leads to the error toast.
			if (!"".equals(loginSession)) {
				// Upload sessions that are not online yet, otherwise fetch their share link
				if (params[0].getOnlineID() < 0) {
					return ZenioGolfComService.uploadSession(loginSession, params[0].getJsonString());
				} else {
					return ZenioGolfComService.getShareLink(loginSession, params[0].getOnlineID());
				}
			}

			return null;
			
		}

		@Override
		protected void onPostExecute(ZenioGolfComService.ApiUploadReply result) {
			// A fail reply (a login session the server no longer knows) carries no data.
			if (result != null && result.data != null) {
				// The online id is stored even for a share-link reply, which rewrites the same id
				// for a session that was already uploaded.
				ZenioDbAdapter
						.getInstance(getActivity())
						.updateSessionOnlineId(localId,
								result.data.sessionId);
				sessionAdapter.getCursor().requery();
				
				if (mShare == true) {
					// The link falls back from the short URL to the full session URL, and then to
					// a URL built from the session id.
					String sessionUrl =  result.data.shortUrl;
					if (sessionUrl == null) {
						sessionUrl = result.data.sessionUrl;
					}
					if (sessionUrl == null) {
						sessionUrl = "http://www.putting.example/session/" + result.data.sessionId;
					}

					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
							"My Zenio putting session");
					sendIntent.putExtra(Intent.EXTRA_TEXT, "My Zenio putting session " + sessionUrl);
					// Without an app that handles the send intent, a toast is shown instead.
					try {
						startActivity(Intent.createChooser(sendIntent,
								"Share with"));
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(getActivity(),
								"Sharing not supported on this device?",
								Toast.LENGTH_LONG).show();
					}

				}
			} else {
				Toast.makeText(mContext, "Error while uploading ...",
						Toast.LENGTH_LONG).show();
			}

			super.onPostExecute(result);
		}
	}
	

	/**
	 * Pull-to-refresh starts a full sync from the epoch. The task is kept in syncTask so onStop
	 * can cancel it.
	 */
	private RefreshableListView.OnRefreshListener mRefreshListener = new RefreshableListView.OnRefreshListener() {
		public void onRefresh() {
			syncTask = new SyncSessionsTask();
			syncTask.execute(new Date(0));
		}
	};

	/**
	 * Downloads the ids of sessions changed online since a date, keeps those not yet stored
	 * locally, and fetches and inserts each one. Progress goes to the list header and triggers a
	 * list reload.
	 */
	private class SyncSessionsTask extends
			AsyncTask<Date, Integer, ZenioGolfComService.ApiSyncReply> {
		public SyncSessionsTask() {
		}

		/**
		 * This initializer runs when the task is constructed, so it needs the fragment to still
		 * have an activity at that point.
		 */
		String loginSession = getActivity()
				.getSharedPreferences("ZenioPrefs", Context.MODE_PRIVATE)
				.getString("loginSession", "");

		@Override
		protected ZenioGolfComService.ApiSyncReply doInBackground(
				Date... params) {
			if (!"".equals(loginSession)) {
				ZenioGolfComService.ApiSyncReply reply = ZenioGolfComService
						.downloadUnsyncedSessions(params[0], loginSession);
				if (reply != null && reply.data != null) {
					final List<Long> unsyncedSessions = new ArrayList<Long>();
					for (int i = 0; i < reply.data.length; i++) {
						// A negative result means the online id has no local copy. For example,
						// for returned ids 7, 9 and 12 with 9 already stored, 7 and 12 are
						// fetched.
						if (ZenioDbAdapter.getInstance(getActivity())
								.findSyncedSession(reply.data[i]) < 0) {
							unsyncedSessions.add(reply.data[i]);
						}
					}

					for (int i = 0; i < unsyncedSessions.size(); i++) {
						// Publishes a one-based count and the total, so two downloads report (1,2)
						// and then (2,2).
						publishProgress(i + 1, unsyncedSessions.size());
						ZenioGolfComService.ApiSessionReply fullSession = ZenioGolfComService
								.fetchOnlineSession(unsyncedSessions.get(i),
										loginSession);
						if (fullSession != null) {
							AndroidSession session = new AndroidSession(
									fullSession.data);
							// Store session in local db
							ZenioDbAdapter.getInstance(getActivity())
									.insertSession(session);
						} else {
							// A failed download is only logged. The remaining sessions are still
							// fetched, and the reply still counts as success.
							Log.d(TAG, "Session downloaded failed (id: "
									+ unsyncedSessions.get(i) + ")");
						}
					}
					// Null is returned both when no one is logged in and when the id list could
					// not be fetched. onPostExecute tells these apart by the login session.
					return reply;
				}
				return null;
			} else {
				return null;
			}
		}

		protected void onProgressUpdate(Integer... values) {
			// Marking the loader changed after each progress step lets sessions that are already
			// inserted appear while the rest download.
			try {
				((RefreshableListView) getListView()).setProgress(values[0],
						values[1]);
				if (SessionlistFragment.this != null) {
					LoaderManager lm = SessionlistFragment.this
							.getLoaderManager();
					if (lm != null) {
						Loader loader = lm.getLoader(0);
						if (loader != null) {
							loader.onContentChanged();
						}
					}
				}
			} catch (Exception e) {

			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(ZenioGolfComService.ApiSyncReply result) {
			if (result != null) {
				// Any status other than "success" shows the server's message.
				if (result.status.equals("success")) {
					Toast.makeText(getActivity(), "Sync successful",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(),
							"Sync: " + result.message, Toast.LENGTH_LONG)
							.show();
				}

			} else {
				if (!"".equals(loginSession)) {
					Toast.makeText(getActivity(), "Syncerror",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), "Not logged in",
							Toast.LENGTH_LONG).show();
				}
			}
			((RefreshableListView) getListView()).completeRefreshing();

			getLoaderManager().getLoader(0).onContentChanged();
			super.onPostExecute(result);
		}
	}

}
