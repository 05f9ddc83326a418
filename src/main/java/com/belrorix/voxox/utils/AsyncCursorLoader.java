package com.belrorix.voxox.utils;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loader for the app's own database cursors: loadCursor runs on a background thread. The last
 * cursor is kept and delivered again on restart; a cursor that is replaced or no longer wanted
 * is closed.
 */
public abstract class AsyncCursorLoader extends AsyncTaskLoader<Cursor> {

	private Cursor cursor;

	public AsyncCursorLoader(Context context) {
		super(context);
	}

	public abstract Cursor loadCursor();

	@Override
	public Cursor loadInBackground() {
		Cursor result = loadCursor();
		if (result != null) {
			// runs the query here rather than on the main thread
			result.getCount();
		}
		return result;
	}

	@Override
	public void deliverResult(Cursor data) {
		if (isReset()) {
			if (data != null) {
				data.close();
			}
			return;
		}
		Cursor old = cursor;
		cursor = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
		if (old != null && old != data && !old.isClosed()) {
			old.close();
		}
	}

	@Override
	protected void onStartLoading() {
		if (cursor != null) {
			deliverResult(cursor);
		}
		if (takeContentChanged() || cursor == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(Cursor data) {
		if (data != null && !data.isClosed()) {
			data.close();
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		cursor = null;
	}
}
