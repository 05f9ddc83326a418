/*
 * Lets the user pick contacts, loaded by getContactsNotInGroup for the group named by the GroupId
 * extra, and sends the chosen ones to SyncManager.addGroupMembers. The activity only hosts
 * MembersListFragment. The fragment loads rows through ContactsCursorLoader on loader 0, swaps
 * each result into ContactListAdapter, and keeps a receiver for contacts dataset updates from
 * onActivityCreated to onDestroyView. The static fields hold the menu items found in
 * onCreateOptionsMenu and the last clicked row, and the done handler hides both menu items and
 * shows the window spinner while the request runs.
 */
package com.belrorix.voxox.ui.groupmessaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.SyncManager;
import com.belrorix.voxox.internal.database.cursors.ContactCursor2;
import com.belrorix.voxox.ui.adapters.ContactListAdapter;
import com.belrorix.voxox.utils.AsyncCursorLoader;

import java.util.ArrayList;

public class MembersToGroupMessagingActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This is requested before the fragment adds any content, as window features must be.
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);

		FragmentManager fm = getSupportFragmentManager();

		// After a recreation the FragmentManager restores the fragment, so adding it only when
		// none is present avoids a second copy.
		if (fm.findFragmentById(android.R.id.content) == null) {
			MembersListFragment list = new MembersListFragment();
			fm.beginTransaction().add(android.R.id.content, list).commit();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Workaround for Android bug 19917
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");

		super.onSaveInstanceState(outState);
	}

	static View lastClickedView;
	static MenuItem doneMenuItem;
	static MenuItem searchMenuItem;

	public static class MembersListFragment
			extends SherlockListFragment
			implements LoaderManager.LoaderCallbacks {

		ContactListAdapter adapter;
		private BroadcastReceiver receiver;
		String filter;
		String groupId;

		@Override
		public void onLoadFinished(Loader loader, Object cursor) {
			// The callbacks interface is used raw, so the loader result arrives as Object and is
			// cast to Cursor here.
			updateCursor((Loader) loader, (Cursor)cursor);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			// The layout is inflated with no parent, so the container's layout parameters are not
			// applied to its root.
			return inflater.inflate(R.layout.activity_contacts, null);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);

			setHasOptionsMenu(true);

			groupId = getActivity().getIntent().getStringExtra("GroupId");

			// The adapter starts without a cursor and maps android_id to the status message view
			// and name to the display name view; rows appear once loader 0 delivers.
			adapter = new ContactListAdapter(groupId
				, getActivity(), R.layout.contact_list_item, null,
				new String[] { "android_id", "name" },
				new int[] { R.id.contactListContactStatusMessage, R.id.contactListContactDisplayName });

			setListAdapter(adapter);

			ActionBar actionBar = getSherlockActivity().getSupportActionBar();
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);

			actionBar.setTitle(R.string.add_group_members);

			Drawable colorDrawable = new ColorDrawable(Color.parseColor(getString(R.color.colorActionBarDetail)));
			actionBar.setBackgroundDrawable(colorDrawable);

			// The loader is built from filter, which is still null at this point, and from the
			// groupId set just above.
			getLoaderManager().initLoader(0, null, this);

			registerReceiver();

			ListView lv = getListView();

			lv.setOnScrollListener(new MembersScrollListener(this));
		}

		@Override
		public void onDestroyView() {

			FragmentActivity activity = getActivity();

			// The null check skips unregistering when the fragment is already detached.
			if (activity != null) {
				LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
			}

			setListAdapter(null);

			super.onDestroyView();
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

			inflater.inflate(R.menu.group_messaging_contacts_list_options_menu, menu);

			MenuItem item = menu.findItem(R.id.contacts_search);
			// searchView stays null if the search item is missing, and the listeners that need it
			// are then not set.
			SearchView searchView = (item == null)
				? null
				: (SearchView)item.getActionView();

			doneMenuItem = menu.findItem(R.id.done_add_members);
			searchMenuItem = menu.findItem(R.id.contacts_search);

			if (item != null) {
				item.setOnActionExpandListener(
					new MembersSearchCollapseListener(this, searchView));
			}

			if (searchView != null) {

				searchView.setOnQueryTextListener(new MembersSearchQueryListener(this));
				searchView.setOnQueryTextFocusChangeListener(
					new MembersSearchFocusListener(this, searchView, item));
			}
		}

		@Override
		public boolean onOptionsItemSelected (MenuItem item) {

			int itemId = item.getItemId();
			getActivity();
			if (android.R.id.home == itemId || 0 == itemId) {
				this.getActivity().finish();
			} else if (R.id.done_add_members == itemId) {

				// Both items are hidden and the spinner is shown before the request, so done
				// cannot be pressed again until the items are made visible again.
				doneMenuItem.setVisible(false);
				searchMenuItem.setVisible(false);

				getSherlockActivity().setSupportProgressBarIndeterminateVisibility(Boolean.TRUE);

				// Both the selected user ids and the selected numbers go to the request.
				ArrayList<Integer> selectedUserIds = adapter.getSelectedIds();
				ArrayList<String> selectedNumbers = adapter.getSelectedNumbers();

				SyncManager.INSTANCE.addGroupMembers(groupId, selectedUserIds, selectedNumbers
					, new MembersToGroupResultCallback(this));
			}
			return true;
		}

		@Override
		public void onListItemClick(ListView l, View view, int position, long id) {

			CursorAdapter adapter = (CursorAdapter) l.getAdapter();

			ContactCursor2 cursor = (ContactCursor2)adapter.getCursor();
			// The adapter's cursor is moved to the clicked row so that isChecked reads that row's
			// state.
			cursor.moveToPosition(position);

			lastClickedView = view;
			handleSelection(cursor.isChecked());
		}

		private void handleSelection(boolean isChecked) {
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {

			return new ContactsCursorLoader(getActivity(), filter, groupId);
		}

		public void updateCursor(Loader<Cursor> loader, Cursor cursor) {

			if (adapter != null) {
				// swapCursor hands back the old cursor without closing it.
				adapter.swapCursor(cursor);
			}
		}

		@Override
		public void onLoaderReset(Loader loader) {

			if (adapter != null) {
				// Dropping the cursor on reset keeps the adapter from reading one the loader is
				// releasing.
				adapter.swapCursor(null);
			}
		}

		/**
		 * Its filter and groupId are fixed at construction, so a changed filter only applies to a
		 * loader created after the change.
		 */
		public static final class ContactsCursorLoader extends AsyncCursorLoader {

			private final String searchFilter;
			private final String groupId;

			public ContactsCursorLoader(Context context, String filter, String groupId) {
				super(context);
				searchFilter = filter;
				this.groupId = groupId;
			}
			@Override
			public Cursor loadCursor() {

				// Asks DatabaseManager.getContactsNotInGroup for the cursor, using the filter and
				// group id captured at construction.
				return DatabaseManager.INSTANCE.getContactsNotInGroup(searchFilter, groupId);
			}
		}

		private void registerReceiver() {

			// A new receiver is built each time, and it is given this fragment.
			receiver = new ContactsDatasetReceiver(this);

			IntentFilter filter = new IntentFilter();
			filter.addAction("com.belrorix.voxox.internal.DatabaseManager.CONTACTS_DATASET_UPDATE_COMPLETE");
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
		}

		@Override
		public void onPause() {
			super.onPause();

			// Avatars are turned off while the list is paused.
			adapter.setAvatarsEnabled(false);

			adapter.getContactPhotoLoader().setPaused(false);
		}
	}
}
