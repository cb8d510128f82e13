package com.lorvaro.android.zenio.service;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lorvaro.android.zenio.provider.AndroidSession;
import com.lorvaro.android.zenio.provider.ZenioDbAdapter;
import com.lorvaro.android.zenio.service.ZenioGolfComService.ApiUploadReply;
import com.lorvaro.android.zenio.util.SessionHolder;

/**
 * Class for uploading current recording session to the server
 * Hides the progress bar when done, and shows a toast on failure
 * 
 * When done and passed flag, opens share dialog to share the URL
 */
public class UploadSessionTask extends AsyncTask<AndroidSession, Void, ApiUploadReply> {
	private Context mContext;
	private long localId=-1;
	private String loginSession;
	private boolean mShare=false;
	
	public UploadSessionTask(Context ctx, long localID2Update, boolean doShare) {
		mContext = ctx;
		localId = localID2Update;
		mShare = doShare;

		SharedPreferences prefs = mContext.getSharedPreferences("ZenioPrefs", Context.MODE_PRIVATE);
		loginSession = prefs.getString("loginSession", "");
	}
	public UploadSessionTask(Context ctx, long localID2Update ){
		this(ctx, localID2Update, false);
	}
	

	protected ApiUploadReply doInBackground(AndroidSession... sessions) {
		
		// An empty login session, which is also the default when the preference was never stored,
		// skips the network and returns null, so onPostExecute shows the upload error toast.
		if (!("".equals(loginSession)) ) {
			// A negative online id means the session was never uploaded, so its JSON is sent;
			// otherwise only the share link is requested.
			if (sessions[0].getOnlineID() < 0 ) {
				return ZenioGolfComService.uploadSession(loginSession, sessions[0].getJsonString());
			} else {
				// Already uploaded: only request the share link
				return ZenioGolfComService.getShareLink(loginSession, sessions[0].getOnlineID());
			}
		}
		return null;
	}
	
	/**
	 * This runs on the UI thread. mContext must be a SherlockFragmentActivity, or the cast throws.
	 */
	protected void onPostExecute(ApiUploadReply apiReply) {
		((SherlockFragmentActivity)mContext).setProgressBarIndeterminateVisibility(false);

		// A fail reply (a login session the server no longer knows) carries no data.
		if (apiReply != null && apiReply.data != null) {
			/*
			 * The reply holds the online session id, which is stored
			 * for the local session
			 */

			ZenioDbAdapter db = ZenioDbAdapter.getInstance(mContext);
			db.updateSessionOnlineId(localId, apiReply.data.sessionId);
			
			// Update current session
			SessionHolder.getCurrentSession().setOnlineID(apiReply.data.sessionId);
			
			// The reply is stored even when sharing is off, so a later share only needs the link
			// request.
			if (mShare) {
				// Send share message
				String sUrl = apiReply.data.shortUrl;
				// The link is picked in this order: the short URL, then the full session URL, then
				// one built from the session id.
				if (sUrl == null)
					sUrl = apiReply.data.sessionUrl;
				if (sUrl == null)
					sUrl = "http://www.service.example/session/"+apiReply.data.sessionId;
			
				final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "My Zenio putting session");
				shareIntent.putExtra(Intent.EXTRA_TEXT, "My Zenio putting session "+sUrl);
				// This catches the case where no activity can handle the chooser intent; the
				// online id is already saved by then.
				try {
					mContext.startActivity(Intent.createChooser(shareIntent, "Share with"));
				} catch (ActivityNotFoundException anfe) {
					Toast.makeText(mContext, "Sharing not supported on this device?", Toast.LENGTH_LONG).show();				
				}

			}
		} else {
			Toast.makeText(mContext, "Error while uploading (not logged in?)", Toast.LENGTH_LONG).show();
		}
			
		super.onPostExecute(apiReply);
	}
	
}
