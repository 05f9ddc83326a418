/*
 * Hosts the contacts list. The activity adds a single ContactsListFragment as its content, and the
 * fragment loads rows through ContactsCursorLoader using its current searchQuery and filter.
 * Loaded cursors go into a ContactListAdapter whose list carries a group-messaging header row, and
 * setLoadingState switches between the progress view, the list and the no-data message. Update
 * broadcasts, the action-bar filter spinner and the search view are wired to listener classes in
 * this package. Tapping a row opens ContactDetailsActivity for a person or
 * GroupMessagingDetailsActivity for a group.
 */
package com.belrorix.voxox.ui.contacts;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.SessionManager2;
import com.belrorix.voxox.internal.brand.BrandManager;
import com.belrorix.voxox.internal.database.cursors.ContactCursor2;
import com.belrorix.voxox.ui.TabVisibilityListener;
import com.belrorix.voxox.ui.adapters.ContactListAdapter;
import com.belrorix.voxox.ui.groupmessaging.GroupMessagingDetailsActivity;
import com.belrorix.voxox.ui.groupmessaging.GroupMessagingGroupNameActivity;
import com.belrorix.voxox.utils.AlertUtils;
import com.belrorix.voxox.utils.AsyncCursorLoader;
import com.belrorix.voxox.utils.DeviceInfo;
import com.belrorix.voxox.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsActivity extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();

        // Create the list fragment and add it as our sole content.
        if (fm.findFragmentById(android.R.id.content) == null) {
            ContactsListFragment list = new ContactsListFragment();
            fm.beginTransaction().add(android.R.id.content, list).commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(savedInstanceState);
    }


    public static class ContactsListFragment extends SherlockListFragment
            implements LoaderManager.LoaderCallbacks<Cursor>, TabVisibilityListener {

        /**
         * Request code for the system insert-contact screen, matched in onActivityResult.
         */
        private final int ADD_CONTACT_REQUEST = 1000;

        ContactListAdapter adapter;
        /**
         * If non-null, this is the current filter the user has provided.
         */
        String searchQuery;
        /**
         * The current filter and searchQuery are copied into each new loader when it is created.
         */
        ContactsFilter filter = ContactsFilter.ALL;
        View formView;
        View statusView;
        private View noDataView;
        /**
         * Spinner position reapplied every time the options menu is built.
         */
        int selectedFilterPosition;
        private BroadcastReceiver updateReceiver;
        /**
         * One listener is shared by the header row and its add-group button.
         */
        private View.OnClickListener headerClickListener = new GroupChatButtonListener(this);

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.activity_contacts, null);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Looked up through the activity once the fragment's layout is attached;
            // setLoadingState uses all three views.
            formView = getActivity().findViewById(R.id.contacts_form);
            statusView = getActivity().findViewById(R.id.contacts_status);
            noDataView = getActivity().findViewById(R.id.contacts_no_data_textview);

            setHasOptionsMenu(true);

            // Create an empty adapter we will use to display the loaded data.
            adapter = new ContactListAdapter(getActivity(),
                    R.layout.contact_list_item,
                    null,    /* cursor */
                    new String[]{"android_id", "name"}, /* from */
                    new int[]{R.id.contactListContactStatusMessage, R.id.contactListContactDisplayName} /* to */
            );

            // The header is added before setListAdapter, so the list wraps the adapter in a
            // HeaderViewListAdapter, which onListItemClick casts to.
            ListView view = getListView();
            View groupMessagingHeader = getActivity().getLayoutInflater().inflate(R.layout.contact_add_group_messaging_header, null);
            groupMessagingHeader.setOnClickListener(headerClickListener);
            View addGroupButton = groupMessagingHeader.findViewById(R.id.add_group);
            addGroupButton.setOnClickListener(headerClickListener);

            view.addHeaderView(groupMessagingHeader);
            setListAdapter(adapter);

            getListView().setOnScrollListener(new ContactsScrollListener(this));

            // Show the loading state until the loader delivers data.
            setLoadingState(true, false);

            // Initialize loader.
            getLoaderManager().initLoader(0, null, this);
            // Registered once per view and removed in onDestroyView.
            registerUpdateReceiver();
        }

        /**
         * Reacts to the completion of both contacts and group-messaging dataset updates.
         */
        private void registerUpdateReceiver() {
            updateReceiver = new ContactsReloadReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.belrorix.voxox.internal.DatabaseManager.CONTACTS_DATASET_UPDATE_COMPLETE");
            filter.addAction("com.belrorix.voxox.internal.DatabaseManager.GROUP_MESSAGING_DATASET_UPDATE_COMPLETE");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, filter);
        }

        @Override
        public void onDestroyView() {
            // The activity may already be gone, in which case unregistering is skipped; the
            // adapter is then detached from the list either way.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                LocalBroadcastManager.getInstance(activity)
                        .unregisterReceiver(updateReceiver);
            }
            setListAdapter(null);
            super.onDestroyView();
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.contacts_list_options_menu, menu);

            // The search item and its action view may be missing; each listener is attached only
            // when its target exists.
            final MenuItem item = menu.findItem(R.id.contacts_search);

            final SearchView view = item == null ? null : (SearchView)item.getActionView();

            if (item != null) {
                item.setOnActionExpandListener(new SearchCollapseListener(this, view));
            }

            if (view != null) {
                view.setOnQueryTextListener(new SearchQueryListener(this));
                view.setOnQueryTextFocusChangeListener(new SearchViewFocusListener(this, view, item));
            }
            ActionBar actionBar = getSherlockActivity().getSupportActionBar();
            actionBar.setDisplayShowTitleEnabled(false);

            // The options are listed in the same order as the ContactsFilter constants: all,
            // favorites, brand contacts, message groups.
            Spinner spinner = new Spinner(actionBar.getThemedContext());

            /* The list of filter options shown in the action bar */
            List<String> options = new ArrayList<String>();
            options.add(getString(R.string.menu_all_contacts));
            options.add(getString(R.string.menu_favorite_contacts));
            options.add(getString(R.string.menu_voxox_contacts, BrandManager.INSTANCE.getConfig().getAppName(getActivity())));
            options.add(getString(R.string.menu_message_groups));
            spinner.setAdapter(new ArrayAdapter<String>(
                    actionBar.getThemedContext(),
                    R.layout.sherlock_spinner_dropdown_item, options));
            FilterNavigationListener listener = new FilterNavigationListener(this);
            // List navigation takes the place of the title, and the stored position brings back
            // the last choice when the menu is rebuilt.
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            actionBar.setListNavigationCallbacks(spinner.getAdapter(), listener);
            actionBar.setSelectedNavigationItem(selectedFilterPosition);
        }

        @Override
        public void onTabVisibilityChanged(final SherlockFragmentActivity context, boolean visible) {
            if (context != null) {
                ActionBar actionBar = context.getSupportActionBar();
                if (visible) {
                    actionBar.setDisplayShowTitleEnabled(false);
                } else {
                    actionBar.setDisplayShowTitleEnabled(true);
                    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                    actionBar.setListNavigationCallbacks(null, null);
                }
            }
        }

        /**
         * Restarts the session and shows progress only when a network is available; the progress
         * view stays until onLoadFinished clears it.
         */
        public void refreshContacts() {
            if (isNetworkAvailable()) {
                SessionManager2.INSTANCE.restart(false);
                setLoadingState(true, false);
            }
        }

        /**
         * Shows the network-unavailable alert whenever it returns false.
         */
        private boolean isNetworkAvailable() {
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                AlertUtils.showMessage(getActivity(), getActivity().getResources().getString(R.string.error_network_unavailable_to_update_contacts), true);
                return false;
            }
            return true;
        }

        /**
         * Home and id 0 return false so the activity can handle them; every other id, even an
         * unrecognised one, is reported as consumed.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            boolean consumed;
            int id = item.getItemId();
            if (android.R.id.home != id && id != 0) {
                if (R.id.add_contact == id) {
                    Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, ADD_CONTACT_REQUEST);

                } else if (R.id.update_phone_contacts == id) {
                    refreshContacts();

                } else if (R.id.add_group == id) {
                    Intent intent = new Intent(getActivity(), GroupMessagingGroupNameActivity.class);
                    startActivity(intent);
                }
                consumed = true;
            } else {
                consumed = false;
            }
            return consumed;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Refreshes whatever the result code is, so a cancelled insert still restarts the
            // session.
            if (requestCode == ADD_CONTACT_REQUEST) {
                refreshContacts();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onListItemClick(ListView l, View v, final int position, long id) {
            // Expects a header wrapper around a CursorAdapter whose cursor is a ContactCursor2.
            // With one header, tapping position 3 reads cursor row 2.
            HeaderViewListAdapter adp = (HeaderViewListAdapter)l.getAdapter();
            final ContactCursor2 cursor = ((ContactCursor2)((CursorAdapter)adp.getWrappedAdapter()).getCursor());
            // The header row comes before the cursor's first row.
            cursor.moveToPosition(position - l.getHeaderViewsCount());
            final int androidId = cursor.getAndroidId();
            final int commonGroup = cursor.getCommonGroup();

            if (cursor.isContact()) {
                // The item clicked is a person, so show the UI for a single person
                Intent contactDetailsIntent = new Intent(getActivity(), ContactDetailsActivity.class);
                contactDetailsIntent.putExtra("AndroidId", androidId);
                contactDetailsIntent.putExtra("CommonGroup", commonGroup);
                startActivity(contactDetailsIntent);
            } else {
                Intent intent = new Intent(getActivity(), GroupMessagingDetailsActivity.class);
                intent.putExtra("GroupId", cursor.getGroupId());
                startActivity(intent);
            }

            // If the launching intent carried action 0, this screen closes after opening the
            // details; a missing extra gives -1 and keeps it open.
            final int action = getActivity().getIntent().getIntExtra("ContactActivitySelectUserAction", -1);

            if (action == 0) {
                getActivity().finish();
            }
        }

        /**
         * The searchQuery and filter are final inside the loader, so later changes to these fields
         * only take effect through a new loader.
         */
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // This is called when a new Loader needs to be created.
            return new ContactsCursorLoader(getActivity(), searchQuery, filter);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Swap the new cursor in.  (The framework will take care of closing the
            // old cursor once we return.)
            if (adapter != null) {
                adapter.swapCursor(data);
            }

            // An empty or null result keeps the progress view up unless the session is RUNNING, in
            // which case the no-data message appears; any rows show the list.
            if ((data == null) || (data.getCount() == 0)) {
                SessionManager.SessionState state = SessionManager.INSTANCE.getSessionState(getActivity());
                if (SessionManager.SessionState.RUNNING == state) {
                    setLoadingState(false, false);
                }

            } else {
                setLoadingState(false, true);
            }
        }

        /**
         * Update the state of the user interface to either show the progress bar or the list of contacts.
         *
         * @param loading True if a progress bar should be displayed, otherwise false
         * @param hasData True if data is available.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
        private void setLoadingState(final boolean loading, final boolean hasData) {
            // On Honeycomb MR2 and later, use view animation.
            if (DeviceInfo.isHoneycombMr2OrLater()) {
                // Both views are made visible and then cross-faded: loading fades the status view
                // to alpha 1 and the list to 0, and not loading does the reverse. The animation
                // listeners receive the loading flag.
                int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);

                statusView.setVisibility(View.VISIBLE);
                statusView.animate()
                        .setDuration(duration)
                        .alpha(loading ? 1 : 0)
                        .setListener(new ContactsShowAnimationListener(this, loading));

                formView.setVisibility(View.VISIBLE);
                formView.animate()
                        .setDuration(duration)
                        .alpha(loading ? 0 : 1)
                        .setListener(new ContactsHideAnimationListener(this, loading));

                // The no-data text shows only when not loading and without data: (false, false)
                // shows it, while (true, anything) or (false, true) hides it.
                noDataView.setVisibility(loading ? View.GONE : (hasData ? View.GONE : View.VISIBLE));

            } else {
                // Older devices switch visibility directly without animation, using the same
                // no-data rule.
                statusView.setVisibility(loading ? View.VISIBLE : View.GONE);
                formView.setVisibility(loading ? View.GONE : View.VISIBLE);
                noDataView.setVisibility((loading || hasData) ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // This is called when the last Cursor provided to onLoadFinished()
            // above is about to be closed.  We need to make sure we are no
            // longer using it.
            if (adapter != null) {
                adapter.swapCursor(null);
            }
        }

        @Override
        public void onPause() {
            super.onPause();

            // Disable avatars while the fragment is paused
            adapter.setAvatarsEnabled(false);

            adapter.getContactPhotoLoader().setPaused(true);
        }

        /**
         * v4 Loader for dealing with contacts that are filtered by the query provided.
         */
        public static final class ContactsCursorLoader extends AsyncCursorLoader {
            private final String query;
            private final ContactsFilter filter;

            /**
             * The query may be null, meaning no search text; both values stay fixed for this
             * loader's life.
             */
            public ContactsCursorLoader(final Context context, String query, ContactsFilter filter) {
                super(context);
                this.query = query;
                this.filter = filter;
            }

            @Override
            public Cursor loadCursor() {
                return DatabaseManager.INSTANCE.searchContacts(query, filter);
            }
        }

        /**
         * Used to tag the fragment as showing just all contacts, or only favorites, voxox contacts, etc.
         */
        public enum ContactsFilter {
            ALL,
            FAVORITE,
            VOXOX,
            GROUPS
        }
    }
}
