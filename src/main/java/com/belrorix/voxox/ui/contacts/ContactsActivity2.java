package com.belrorix.voxox.ui.contacts;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.database.cursors.ContactCursor2;
import com.belrorix.voxox.ui.adapters.ContactListAdapter;
import com.belrorix.voxox.utils.AsyncCursorLoader;

/**
 * Hosts a single ContactsFragment as the whole content.
 */
public class ContactsActivity2 extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();

        // Create the list fragment and add it as our sole content.
        if (fm.findFragmentById(android.R.id.content) == null) {
            // Adding only when the content slot is empty keeps a restored fragment after a
            // configuration change, instead of adding a second copy.
            ContactsFragment contacts = new ContactsFragment();
            fm.beginTransaction().add(android.R.id.content, contacts).commit();
        }

    }

    // //////////////////////////////////////////////////
    // Contact List Fragment
    // //////////////////////////////////////////////////
    public static class ContactsFragment extends SherlockListFragment
            implements LoaderManager.LoaderCallbacks<Cursor> {

        /**
         * Text captured when a search is submitted, either by the Enter key or by the box losing
         * focus.
         */
        String searchText;

        /**
         * Current search text handed to the loader. It is null when the box is empty.
         */
        String query;

        private CursorAdapter adapter;

        public interface ContactSelectionListener {
            /**
             * Called by ContactListFragement when a contact is selected
             */
            public void onContactSelected(int cmGroup, String contactNumber);

            /**
             * Called by ContactListFragement when search box is executed
             */
            public void onSearchSubmitted(String query);

            /**
             * Called by ContactListFragement when contact item is selected
             */
            public void onContactNameSelected(String name);
        }

        /**
         * Must be implemented (by the parent activity of the Contacts List
         * Fragment) in order to notify the parent when a search query is
         * executed or a contact item is selected.
         */
        ContactSelectionListener listener;

        /**
         * This text watcher is attached to the search edit text so we can take
         * actions after text change.
         */
        private TextWatcher watcher = new SearchTextWatcher(
                this);

        /**
         * Set once a list item is tapped. It stops SearchTextFocusListener from submitting the box
         * text as a search afterwards.
         */
        boolean itemClicked;
        private ContactsActivity.ContactsListFragment.ContactsFilter filter =
                ContactsActivity.ContactsListFragment.ContactsFilter.ALL;

        EditText searchEditText;

        /**
         * Runs the contact search off the main thread. A null query is passed through as is.
         */
        public static final class ContactsCursorLoader
                extends
                    AsyncCursorLoader {

            private final String query;

            public ContactsCursorLoader(Context context, String query,
                    ContactsActivity.ContactsListFragment.ContactsFilter filter) {
                super(context);

                this.query = query;
            }

            @Override
            public Cursor loadCursor() {
                return DatabaseManager.INSTANCE.searchAll(query);
            }

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            return inflater.inflate(R.layout.activity_search_contacts, null);
        }

        /**
         * Views are wired here rather than in onCreateView because the search box is looked up
         * through the activity.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            setHasOptionsMenu(true);

            // assign search box and events
            searchEditText = (EditText) getActivity()
                    .findViewById(
                            R.id.SearchContacts_new_message_contacts_search);
            searchEditText.addTextChangedListener(watcher);
            searchEditText.setOnKeyListener(
                    new SearchKeyListener(this));
            searchEditText.setOnFocusChangeListener(
                    new SearchTextFocusListener(this));

            // Set Adapter
            adapter = new ContactListAdapter(true, getActivity(),
                    R.layout.contact_list_item, null, new String[] { "android_id",
                    "display_number" }, new int[] {
                    R.id.contactListContactStatusMessage,
                    R.id.contactListContactDisplayName });
            // The adapter starts with no cursor; onLoadFinished supplies one. The columns map to
            // view ids in order: android_id to the status message view and display_number to the
            // display name view.
            setListAdapter(adapter);

            // Prepare the loader. Either re-connect with an existing one,
            // or start a new one.
            getLoaderManager().initLoader(0, null, this);

        }

        /**
         * The hosting activity must implement ContactSelectionListener; any other activity fails
         * on attach.
         */
        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);

            try {
                listener = (ContactSelectionListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement onConversationSelectedListener");
            }

        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();

            // The search box belongs to the activity and outlives this fragment's view, so the
            // listeners are detached here.
            searchEditText.removeTextChangedListener(watcher);
            searchEditText.setOnFocusChangeListener(null);
            searchEditText.setOnKeyListener(null);

        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            // Set before notifying the listener, so a later focus loss does not also submit a
            // search.
            itemClicked = true;

            // Get pointer to the selected contact's info
            Cursor cursor = ((CursorAdapter) l.getAdapter())
                    .getCursor();
            ContactCursor2 currentContact = (ContactCursor2) cursor;
            // List positions map one to one onto cursor positions, so the position is used
            // directly.
            cursor.moveToPosition(position);
            String number = currentContact.getNumber();

            int cmGroup = currentContact.getCommonGroup();

            // Notify the parent activity of the selected contact
            if (!TextUtils.isEmpty(number)) {
                // A contact with a number is reported by id and number. One without a number is
                // a group, reported by its group id.
                listener.onContactSelected(cmGroup, number);
            } else {

                // a row without a number is a group: pass back its group id
                listener.onContactNameSelected(currentContact.getGroupId());

            }
        }

        //////////////////////////////////////////////////////////////
        // LoaderManager.LoaderCallbacks<Cursor>
        //////////////////////////////////////////////////////////////
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // query and filter are read only when the loader is created, which is why every change
            // is followed by restartLoader.
            return new ContactsCursorLoader(getActivity(), query, filter);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            updateCursor(loader, data);
        }

        /**
         * swapCursor returns the previous cursor without closing it here; the loader owns that
         * cursor.
         */
        public void updateCursor(Loader<Cursor> loader, Cursor data) {

            adapter.swapCursor(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // This is called when the last Cursor provided to onLoadFinished()
            // above is about to be closed. We need to make sure we are no
            // longer using it.
            if (adapter != null) {
                adapter.swapCursor(null);
            }
        }

    }

}
