/*
 * Lists the user's conversations, one row per contact or group, each with an avatar, name, latest
 * description, time and a message count badge. The activity only hosts MessagesFragment. The
 * fragment loads a ConversationCursor from DatabaseManager through MessagesCursorLoader under
 * loader id 1 and hands it to MessagesAdapter for binding. Local broadcasts about contact, message
 * and group data updates are received while the fragment is attached, and reloadMessages restarts
 * the same loader. A progress spinner covers the list until a load finishes. An empty list is
 * revealed only once the session is running or retrieving online data, or a reload is pending.
 */
package com.belrorix.voxox.ui.messages;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.SessionManager.SessionState;
import com.belrorix.voxox.internal.database.cursors.ConversationCursor;
import com.belrorix.voxox.utils.AsyncCursorLoader;
import com.belrorix.voxox.utils.AvatarLoader.AvatarKey;
import com.belrorix.voxox.utils.ContactPhotoLoader;

public class MessagesSummaryActivity extends SherlockFragmentActivity
{
    
    /**
     * Static, so every instance shares it; it is passed to each new MessagesCursorLoader.
     */
    private static String contactFilter = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        // After a recreation the fragment manager restores the existing fragment, so a new one is
        // added only when the content area is empty; otherwise two lists would stack.
        if (fm.findFragmentById(android.R.id.content) == null)
        {
            MessagesFragment messages = new MessagesFragment();
            fm.beginTransaction().add(android.R.id.content, messages).commit();
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        savedInstanceState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Binds ConversationCursor rows into conversation list items. The column names and view ids
     * given to the superclass are not used for binding, because bindView sets every field itself
     * without calling the superclass.
     */
    public static class MessagesAdapter extends SimpleCursorAdapter
    {
        private final LayoutInflater inflater;

        private final ContactPhotoLoader imageLoader;
        
        public ContactPhotoLoader getImageLoader()
        {
            return imageLoader;
        }

        @SuppressWarnings("deprecation")
        public MessagesAdapter(FragmentActivity context, int layout, Cursor c, String[] from, int[] to)
        {
            // Flag 0 registers no content observer, so the list changes only when the loader
            // delivers a new cursor through swapCursor.
            super(context, layout, c, from, to, 0);
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            imageLoader = new ContactAvatarLoader(this, context, context);
        }

        @Override
        public Cursor swapCursor(Cursor c)
        {
            return super.swapCursor(c);
        }

        static class ViewHolder
        {
            public TextView nameView;
            public TextView messageView;
            public TextView timeView;
            public TextView countView;
            public ImageView photoView;
        }

        @Override
        public View newView(Context context, Cursor c, ViewGroup parent)
        {
            ViewHolder holder = new ViewHolder();
            // Inflated without a parent. The holder stored in the tag lets bindView reach the five
            // child views of a recycled row without searching again.
            View view = inflater.inflate(R.layout.contact_list_message_item, null);

            holder.nameView = (TextView)view.findViewById(R.id.contactListMessageContactDisplayName);
            holder.messageView = (TextView)view.findViewById(R.id.contactListMessageContactMessage);
            holder.timeView = (TextView)view.findViewById(R.id.contactListMessageArrivalTime);
            holder.photoView = (ImageView)view.findViewById(R.id.contactListMessageContactPhoto);
            holder.countView = (TextView)view.findViewById(R.id.contactListMessageNumberOfMessages);

            view.setTag(holder);
            return view;
        }
        
        @Override
        public void bindView(View view, Context context, Cursor cursor)
        {
            // The loader must deliver a ConversationCursor, or this cast fails.
            ConversationCursor memberCursor = (ConversationCursor)cursor;
            
            ViewHolder holder = (ViewHolder)view.getTag();
            
            int androidId = memberCursor.getAndroidId();
            String xmppJid = memberCursor.getXmppJid();
            // Contacts get an avatar looked up by the row's androidId and xmppJid; groups always
            // show the fixed group avatar.
            if (!memberCursor.isGroup())
            {
                AvatarKey avatarKey = new AvatarKey(androidId, xmppJid);
                imageLoader.loadPhoto(holder.photoView, avatarKey, 1);
            }
            else
            {
                holder.photoView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.avatar_gm));
            }

	        String name = memberCursor.getDisplayName(context);
	        String message = memberCursor.getDescription(context);
	        // Groups show their message count looked up by group id; single contacts show their
	        // unread count by number or address and xmppJid.
	        int numberOfMessages = memberCursor.isGroup()
	                ? DatabaseManager.INSTANCE.getGroupMessageCount(memberCursor.getToGroupId())
	                : DatabaseManager.INSTANCE.getUnreadCount(memberCursor.getDisplayNumberOrAddress(), memberCursor.getXmppJid());
	
	        holder.nameView.setText(name);
	        holder.messageView.setText(message);
	        // Recycled rows keep their previous visibility, so both branches set it. INVISIBLE
	        // keeps the badge's space, so the row layout does not shift when the count is 0.
	        if (numberOfMessages == 0)
	        {
               holder.countView.setVisibility(View.INVISIBLE);
	        }
	        else
	        {
               holder.countView.setVisibility(View.VISIBLE);
               holder.countView.setText(String.valueOf(numberOfMessages));
	        }

            holder.timeView.setText(memberCursor.getFormattedTime());
        }
    }
    
    public static class MessagesFragment extends SherlockListFragment
        implements LoaderManager.LoaderCallbacks
    {

        MessagesAdapter mAdapter;
        /**
         * When true, an empty result is shown as empty even before the session is running;
         * onCursorLoaded clears it.
         */
        boolean reloadPending;
        /**
         * Registered in onAttach and unregistered in onDetach, so it listens only while the
         * fragment is attached.
         */
        private BroadcastReceiver datasetReceiver;
        
        /**
         * Found in the activity layout in onActivityCreated; showProgress2 cross-fades contentView
         * and statusView and toggles emptyView.
         */
        View contentView;
        View statusView;
        private View emptyView;
        
        /**
         * Shared by the header row and its add group button, so a tap on either reaches the same
         * handler.
         */
        private View.OnClickListener clickListener = new AddGroupClickListener(this);
        
        @Override
        public void onLoadFinished(Loader loader, Object data)
        {
            // Raw LoaderCallbacks deliver untyped arguments, so they are cast here and forwarded
            // to onCursorLoaded.
            onCursorLoaded((Loader<Cursor>)loader, (Cursor)data);
        }
        
        @Override
        public void onAttach(Activity activity)
        {
            super.onAttach(activity);
            registerDatasetReceiver();
        }
        
        @Override
        public void onDetach()
        {
            super.onDetach();
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(datasetReceiver);
        }
        
        @Override
        public void onActivityCreated(Bundle savedInstanceState)
        {
            super.onActivityCreated(savedInstanceState);
            
            contentView = getActivity().findViewById(R.id.contactsMessagesForm);
            statusView = getActivity().findViewById(R.id.contacts_messages_status);
            emptyView = getActivity().findViewById(R.id.screen_tab_contacts_no_contact_textview);
            
            setHasOptionsMenu(true);

            mAdapter = new MessagesAdapter(getActivity(), R.layout.contact_list_message_item, null, 
                new String[] { "_id", "name" }, 
                new int[] { R.id.contactListMessageContactDisplayName, R.id.contactListMessageContactMessage });

            View header = getActivity().getLayoutInflater().inflate(R.layout.contact_add_group_messaging_header, null);
            header.findViewById(R.id.add_group).setOnClickListener(clickListener);
            header.setOnClickListener(clickListener);
            // The header is added before setListAdapter, because on older Android versions
            // addHeaderView fails once an adapter is set. It also wraps the adapter in a
            // HeaderViewListAdapter, which onListItemClick relies on.
            getListView().addHeaderView(header);
            
            setListAdapter(mAdapter);
            
            getListView().setOnScrollListener(new ListScrollListener(this));
            getListView().setOnItemLongClickListener(new ItemLongClickListener(this));
            
            showProgress2(true, false);
            // Start out with a progress indicator.
            
            // Create the CursorLoader
            getActivity().getSupportLoaderManager().initLoader(1, null, this);
        }

        @Override
        public void onDestroyView()
        {
            // The list is detached from the adapter before its views are destroyed;
            // onActivityCreated builds a new adapter when the view returns.
            setListAdapter(null);
            super.onDestroyView();
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            return inflater.inflate(R.layout.activity_contacts_list_messages, null);
        }
        
        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
        {
            inflater.inflate(R.menu.contacts_list_messages_actionbar, menu);
        }
        
        @Override
        public boolean onOptionsItemSelected(MenuItem item)
        {
            // Home and id 0 return false so the activity handles them. Every other item is
            // reported as handled, but only addMessage opens NewConversationActivity.
            boolean handled = false;;
            int itemId = item.getItemId();
            if ((android.R.id.home == itemId) || (0 == itemId))
            {
                // Do not handle, dispatch to next listener in chain.
            }
            else
            {
                if (R.id.addMessage == itemId)
                {
                    Intent intent = new Intent(getActivity(), NewConversationActivity.class);
                    startActivity(intent);
                }
                handled = true;
            }
            
            return handled;
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id)
        {
            // Because of the header the list's adapter is the header wrapper, so the cursor comes
            // from the wrapped adapter.
            HeaderViewListAdapter headerViewAdapter = (HeaderViewListAdapter)l.getAdapter();
            SimpleCursorAdapter adapter = (SimpleCursorAdapter)headerViewAdapter.getWrappedAdapter();
            ConversationCursor cursor = (ConversationCursor)adapter.getCursor();
            // The header takes the first positions, so the row's cursor position is behind them.
            if (!cursor.moveToPosition(position - l.getHeaderViewsCount()))
            {
                // With one header, a tap on position 1 moves to cursor row 0. A tap on the header
                // itself asks for row -1, so moveToPosition returns false and nothing opens.
                return;
            }

            Intent intent = new Intent(getActivity(), UniversalMessagingActivity.class);
            String number = cursor.getDisplayNumberOrAddress();
            // Number and contact group are sent only when the row has a number or address; the
            // group id is always sent.
            if (number != null)
            {
                intent.putExtra("ContactPhoneNumber", number);
                intent.putExtra("ContactCMGroup", cursor.getCmGroupValue());
            }
            intent.putExtra("MessageGroupId", cursor.getToGroupId());
            startActivity(intent);
        }

        /**
         * Restarts loader 1, which builds a new MessagesCursorLoader and re-queries the list; does
         * nothing when the fragment is not attached to an activity.
         */
        final void reloadMessages()
        {
            FragmentActivity activity = getActivity();
            if (activity != null)
            {
                activity.getSupportLoaderManager().restartLoader(1, null, this);
            }
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args)
        {
            // This is called when a new Loader needs to be created.
            return new MessagesCursorLoader(getActivity(), contactFilter);
        }
        
        /**
         * Puts the new cursor into the adapter and decides what replaces the spinner. A null or
         * non-empty cursor reveals the list with the empty view hidden. An empty cursor reveals
         * the empty view only when the session is RUNNING or RETREIVE_ONLINE_DATA or a reload is
         * pending; otherwise the spinner stays up until a later load.
         */
        public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor)
        {
            // Swap the new cursor in. (The framework will take care of closing the
            // old cursor once we return.)
            if (mAdapter != null)
            {
                mAdapter.swapCursor(cursor);
            }

            // The list should now be shown.
            if (cursor == null || cursor.getCount() != 0)
            {
                showProgress2(false, true);
            }
            else
            {
                SessionState state = SessionManager.INSTANCE.getSessionState(getActivity());
                if (SessionState.RUNNING == state || SessionState.RETREIVE_ONLINE_DATA == state || reloadPending)
                {
                    // The pending flag is consumed here, so a later empty result again waits for
                    // the session state.
                    reloadPending = false;
                    showProgress2(false, false);
                }
            }
        }
        
        @Override
        public void onLoaderReset(Loader loader)
        {
            // This is called when the last Cursor provided to onLoadFinished()
            // above is about to be closed.  We need to make sure we are no
            // longer using it.
            if (mAdapter != null)
            {
                mAdapter.swapCursor(null);
            }
        }

        /**
         * Listens on the app-local broadcaster for the three dataset-complete actions; onDetach
         * unregisters this same receiver instance.
         */
        private void registerDatasetReceiver()
        {
            // Construct a filter to receive broadcasts of transaction completion.
            datasetReceiver = new MessagesSummaryReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.belrorix.voxox.internal.DatabaseManager.CONTACTS_DATASET_UPDATE_COMPLETE");
            filter.addAction("com.belrorix.voxox.internal.DatabaseManager.MESSAGES_DATASET_UPDATE_COMPLETE");
            filter.addAction("com.belrorix.voxox.internal.DatabaseManager.GROUP_MESSAGING_DATASET_UPDATE_COMPLETE");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(datasetReceiver, filter);
        }

        /**
         * With show true, the spinner is faded in and the list out; with show false, the reverse.
         * emptyView is visible only when both show and hasData are false. So (false, false) shows
         * the empty text, while (false, true) and any call with show true hide it.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
        private void showProgress2(final boolean show, boolean hasData)
        {
            if (statusView == null)
            {
                Log.e("MessagesSummaryActivity", "showProgress(): Can not show progress; mContactsMessagesStatusView is null");
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
            {
                // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
                // for very easy animations. If available, use these APIs to fade-in
                // the progress spinner.
                int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

                // Both views are made visible before fading so the fade can be seen; the
                // end-of-animation listeners get the fragment and the show flag.
                statusView.setVisibility(View.VISIBLE);
                statusView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new ShowViewOnAnimationEnd(this, show));
                contentView.setVisibility(View.VISIBLE);
                contentView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new HideViewOnAnimationEnd(this, show));
                emptyView.setVisibility(show ? View.GONE : hasData ? View.GONE : View.VISIBLE);
            }
            else
            {
                // The ViewPropertyAnimator APIs are not available, so simply show
                // and hide the relevant UI components.
                statusView.setVisibility(show ? View.VISIBLE : View.GONE);
                contentView.setVisibility(show ? View.GONE : View.VISIBLE);
                emptyView.setVisibility(show ? View.GONE : hasData ? View.GONE : View.VISIBLE);
            }
        }
        
        @Override
        public void onPause()
        {
            super.onPause();
            mAdapter.getImageLoader().setPaused(false);
        }
        
        /**
         * Its query is DatabaseManager.getConversationCursor; bindView and onListItemClick cast
         * the result to ConversationCursor.
         */
        public static final class MessagesCursorLoader extends AsyncCursorLoader
        {
            public MessagesCursorLoader(Context context, String contactsFilter)
            {
                super(context);
            }
            
            @Override
            public Cursor loadCursor()
            {
                DatabaseManager databaseManager = DatabaseManager.INSTANCE;
                return databaseManager.getConversationCursor();
            }
        }
    }

}
