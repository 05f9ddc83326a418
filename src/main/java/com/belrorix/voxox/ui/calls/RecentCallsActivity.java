/*
 * Screen listing the call log newest first, with a filter for missed calls and an option to clear
 * the log. The activity hosts RecentCallsFragment, sets up the action bar, keeps the SIP service
 * bound while resumed, and listens for a local logout broadcast for its whole lifetime. The
 * fragment loads the calls provider through a CursorLoader with id 10, swaps each result into
 * RecentCallsAdapter, and shows the empty-state view when the result has no rows. Changing the
 * filter or resuming restarts that loader, so onCreateLoader rebuilds the query from the current
 * filter.
 */
package com.belrorix.voxox.ui.calls;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.R;
import com.belrorix.voxox.data.calllog.SipCallManager;
import com.belrorix.voxox.ui.adapters.RecentCallsAdapter;
import com.belrorix.voxox.utils.Analytics;
import com.cydatec.api.CallLogContract;
import com.cydatec.api.SipClient;

public class RecentCallsActivity extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        Fragment frag = fm.findFragmentById(android.R.id.content);

        // The fragment is added only when the content frame has none; after recreation the
        // fragment manager restores it, and adding again would stack two.
        if (frag == null) {
            frag = new RecentCallsFragment();
            fm.beginTransaction().add(android.R.id.content, frag).commit();
        }

        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        ab.setTitle(getString(R.string.info_recent_calls));
        // The colour comes from a resource string parsed at runtime; parseColor throws
        // IllegalArgumentException if the string is not a valid colour.
        ab.setBackgroundDrawable(
                new ColorDrawable(
                        Color.parseColor(getString(R.color.colorActionBarDetail))
                )
        );
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.belrorix.voxox.internal.SessionManager.USER_LOGOUT");
        // Registered in onCreate and unregistered in onDestroy, so the receiver stays active even
        // while the activity is stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, intentFilter);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics
        Analytics.getInstance().trackCallsScreen();
        // end analytics
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent sipServiceIntent = new Intent("com.cydatec.service.SipService");
        // setPackage makes the intent explicit, which bindService requires on newer platforms.
        sipServiceIntent.setPackage(getPackageName());
        bindService(sipServiceIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unbind exceptions, such as when the bind never succeeded, are swallowed.
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {
            // Ignore that
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
    }

    private final BroadcastReceiver logoutReceiver = new LogoutReceiver(this);

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up/Home behaves exactly like Back.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);

    }

    SipClient sipService;
    private ServiceConnection serviceConnection = new RecentCallsServiceConnection(this);

    /**
     * Returns whatever the package-private field holds, which is null until it has been assigned.
     */
    public SipClient getSipService() {
        return sipService;
    }

    public static class RecentCallsFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks {
        private static final String[] CALL_LOG_PROJECTION = new String[]{"_id", "name", "number", "date"};
        /**
         * Matched by position with the adapter's columns: _id, name, number and date fill these
         * four views in the same order.
         */
        private static final int[] ITEM_VIEW_IDS = {R.id.recentCallId, R.id.recentCallContactDisplayName, R.id.recentCallPhoneNumber, R.id.recentCallWhen};

        private BroadcastReceiver updateReceiver;

        private View formView;
        private View noDataView;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            formView = getActivity().findViewById(R.id.recent_calls_form);
            noDataView = getActivity().findViewById(R.id.recent_calls_no_data_textview);
            setHasOptionsMenu(true);
            // The adapter starts with no cursor; rows arrive through bindCursor once the loader
            // finishes.
            callsAdapter = new RecentCallsAdapter(getActivity(), R.layout.recent_calls_item, null, CALL_LOG_PROJECTION, ITEM_VIEW_IDS);
            setListAdapter(callsAdapter);
            // Id 10 is the same loader that onResume and the menu choices restart.
            getLoaderManager().initLoader(10, null, this);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.activity_recent_calls, null);
            return v;
        }

        @Override
        public void onDestroyView() {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
            super.onDestroyView();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Restarting on each resume re-runs the query, so calls logged while away appear.
            getLoaderManager().restartLoader(10, null, this);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.recent_calls_options, menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            boolean handled = true;
            int itemId = item.getItemId();
            // Clear wipes the log but keeps the current filter; Missed selects the missed filter,
            // and any other item resets it to All. Every choice then restarts the loader.
            if (R.id.options_clear_recent_calls == itemId) {
                clearRecentCalls();
            } else if (R.id.options_missed_recent_calls == itemId) {
                filter = CallFilter.Missed;
            } else {
                filter = CallFilter.All;
            }

            getLoaderManager().restartLoader(10, null, this);
            return handled;
        }

        private void clearRecentCalls() {
            SipCallManager.INSTANCE.clearCallLog(getActivity());
        }

        private CallFilter filter = CallFilter.All;
        private RecentCallsAdapter callsAdapter;


        @Override
        @SuppressWarnings("unchecked")
        public void onLoadFinished(Loader loader, Object data) {
            bindCursor((Loader<Cursor>) loader, (Cursor) data);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {

            // The Missed filter restricts rows to type 3; All and Clear leave the query
            // unrestricted.
            String whereClause = CallFilter.Missed == filter ? "type = 3" : null;

            // Sorted by date descending, so the newest calls come first.
            CursorLoader cursorLoader = new CursorLoader(getActivity(),
                    CallLogContract.CALLS_URI, new String[]{
                    "_id",
                    "name",
                    "numberlabel",
                    "numbertype",
                    "duration",
                    "date",
                    "new",
                    "number",
                    "type",
                    "account_id"}, whereClause, null,
                    "date DESC"
            );

            return cursorLoader;
        }

        public void bindCursor(Loader<Cursor> loader, Cursor cursor) {

            // The empty view shows only for a non-null cursor with no rows; a null cursor hides
            // it.
            if (cursor != null && cursor.getCount() < 1) {
                noDataView.setVisibility(View.VISIBLE);
            } else {
                noDataView.setVisibility(View.GONE);
            }

            // swapCursor replaces the cursor without closing the old one, leaving that to the
            // loader.
            callsAdapter.swapCursor(cursor);
        }

        @Override
        public void onLoaderReset(Loader arg0) {
            // On reset the adapter drops its cursor so it no longer reads from one the loader is
            // about to close.
            callsAdapter.swapCursor(null);
        }
    }

    public enum CallFilter {
        All,
        Missed,
        Clear
    }


}
