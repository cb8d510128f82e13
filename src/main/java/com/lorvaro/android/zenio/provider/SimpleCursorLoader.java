package com.lorvaro.android.zenio.provider;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads a cursor off the UI thread from whatever loadInBackground queries. It keeps the last
 * cursor, hands it out again on restart, loads anew after onContentChanged, and closes the cursors
 * it replaces or drops.
 */
public abstract class SimpleCursorLoader extends AsyncTaskLoader<Cursor> {
	private Cursor mCursor;

	public SimpleCursorLoader(Context context) {
		super(context);
	}

	@Override
	public abstract Cursor loadInBackground();

	@Override
	public void deliverResult(Cursor cursor) {
		if (isReset()) {
			close(cursor);
			return;
		}
		Cursor oldCursor = mCursor;
		mCursor = cursor;
		if (isStarted())
			super.deliverResult(cursor);
		if (oldCursor != cursor)
			close(oldCursor);
	}

	@Override
	protected void onStartLoading() {
		if (mCursor != null)
			deliverResult(mCursor);
		if (takeContentChanged() || mCursor == null)
			forceLoad();
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(Cursor cursor) {
		close(cursor);
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		close(mCursor);
		mCursor = null;
	}

	// The list adapter may have closed a replaced cursor already.
	private static void close(Cursor cursor) {
		if (cursor != null && !cursor.isClosed())
			cursor.close();
	}
}
