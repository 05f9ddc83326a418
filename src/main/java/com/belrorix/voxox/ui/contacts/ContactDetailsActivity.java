/*
 * Shows one person's details, built from every contact row that shares an Android id and common
 * group, and lets the user invite them by SMS, send a free message or place a free call. onCreate
 * reads the AndroidId and CommonGroup extras into a ContactDetailsData holder and wires the views.
 * onStart then creates the list adapter and calls refresh, which reloads the related contacts from
 * DatabaseManager and sets the title, avatar, buttons and presence text. The cursor field filled
 * by refresh is also read by the number pickers, so selectInvitePhone and chooseNumber depend on
 * refresh having run. The SIP service is bound and the dataset receiver registered only between
 * onResume and onPause, while the logout receiver lives from onCreate to onDestroy.
 */
package com.belrorix.voxox.ui.contacts;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.R;
import com.belrorix.voxox.data.calllog.SipCallManager;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.brand.BrandManager;
import com.belrorix.voxox.internal.database.cursors.ContactCursor;
import com.belrorix.voxox.internal.datatypes.Contact;
import com.belrorix.voxox.ui.adapters.ContactDetailsAdapter;
import com.belrorix.voxox.ui.messages.UniversalMessagingActivity;
import com.belrorix.voxox.utils.AlertUtils;
import com.belrorix.voxox.utils.AvatarLoader;
import com.belrorix.voxox.utils.config.PresenceText;
import com.cydatec.api.SipClient;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailsActivity extends SherlockActivity {

    private static final String TAG = ContactDetailsActivity.class.getSimpleName();

    private ListView listView;
    /**
     * Related-contacts cursor shown by the list; replaced on each refresh and cast to
     * ContactCursor when numbers are picked, so it must be set before those pickers run.
     */
    private Cursor cursor;
    private ContactDetailsAdapter adapter;

    private BroadcastReceiver contactsUpdateReceiver;

    /**
     * Number chosen for an SMS invite; an empty string means none, and sendInviteSms then does
     * nothing.
     */
    private String smsNumber = "";
    /**
     * Number used for a free call or message; set by startAction, and null or empty means none.
     */
    private String phoneNumber = "";

    /**
     * The contact information.
     */
    private ContactDetailsData details;


    private Button inviteButton;
    private Button freeCallButton;
    private Button freeTextButton;
    private ImageView voxoxIcon;
    private TextView statusMessage;
    private View presenceView;
    private ImageView contactImage;
    private ImageView fullImage;

    View fullAvatarView;
    View mainAvatarView;

    /**
     * SIP client passed to SipCallManager.placeCall; no code in this class assigns it.
     */
    SipClient sipClient;


    private final BroadcastReceiver logoutReceiver = new LogoutReceiver(this);
    /**
     * Bound in onResume and unbound in onPause.
     */
    private final ServiceConnection sipServiceConnection = new ContactDetailsServiceConnection(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_details);

        inviteButton = (Button)findViewById(R.id.contact_details_invite_to_voxox_button);
        String partnerName = BrandManager.INSTANCE.getConfig().getAppName(this);
        inviteButton.setText(getString(R.string.action_contact_details_invite, partnerName));
        freeCallButton = (Button)findViewById(R.id.contact_details_free_call_button);
        freeTextButton = (Button)findViewById(R.id.contact_details_free_text_button);
        contactImage = (ImageView)findViewById(R.id.contact_details_contact_image);
        fullImage = (ImageView)findViewById(R.id.contact_details_contact_full_image);
        voxoxIcon = (ImageView)findViewById(R.id.contact_details_is_voxox);
        voxoxIcon.setImageResource(BrandManager.INSTANCE.getConfig().getContactDetailsIcon());
        statusMessage = (TextView)findViewById(R.id.contact_details_status_message);
        presenceView = findViewById(R.id.contact_details_status_presence);
        fullAvatarView = findViewById(R.id.fullAvatarView);
        mainAvatarView = findViewById(R.id.mainAvatarView);

        contactImage.setOnClickListener(new ContactDetailsShowListener(this));
        fullImage.setOnClickListener(new ContactDetailsHideListener(this));


        // -1 is the fallback when an extra is missing; ContactsListFragment supplies both ids when
        // it opens this screen.
        int androidId = getIntent().getIntExtra("AndroidId", -1);
        int commonGroup = getIntent().getIntExtra("CommonGroup", -1);
        details = new ContactDetailsData(androidId, commonGroup);

        // Created here but registered only while resumed, from onResume to onPause.
        contactsUpdateReceiver = new DatasetUpdateReceiver(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.color.colorActionBarDetail))));

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.belrorix.voxox.internal.SessionManager.USER_LOGOUT");
        // Kept registered until onDestroy, so a logout finishes this screen even while it is in
        // the background.
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, filter);
    }

    /**
     * Needs the adapter created in onStart. Loads the related contacts twice: the first cursor
     * (flag true) feeds the list, and the second (flag false) becomes Contact objects for the
     * title, buttons, status and avatar.
     */
    final void refresh() {
        cursor = DatabaseManager.INSTANCE.getRelatedContacts(details.getAndroidId(), details.getCommonGroup(), true);
        adapter.changeCursor(cursor);
        adapter.notifyDataSetChanged();

        Cursor contactsCursor = DatabaseManager.INSTANCE.getRelatedContacts(details.getAndroidId(), details.getCommonGroup(), false);
        details.setContacts(DatabaseManager.INSTANCE.cursorToContacts(contactsCursor));

        getSupportActionBar().setTitle(details.getDisplayName(this));

        final boolean hasVoxoxContact = details.hasVoxoxContact();
        final boolean hasAvatar = details.hasAvatar();


        // With an unblocked Voxox contact only the invite button is hidden. Without one, hasAvatar
        // is also false because it needs a primary contact, so free text and free call are hidden
        // and only invite remains.
        if (hasVoxoxContact) {
            inviteButton.setVisibility(View.GONE);
        } else {
            if (hasAvatar) {
                inviteButton.setVisibility(View.GONE);
                freeCallButton.setVisibility(View.GONE);
            } else {
                freeTextButton.setVisibility(View.GONE);
                freeCallButton.setVisibility(View.GONE);
            }
        }

        // Runs after setContacts so the primary contact comes from the fresh data.
        updateStatus();

        final Bitmap bitmap = details.getAvatarBitmap(this);
        // When AvatarLoader returns no bitmap, both the thumbnail and the full-size view fall back
        // to the default avatar drawable.
        if (null == bitmap) {
            Drawable contactDetails = getApplicationContext().getResources().getDrawable(R.drawable.contact_details_avatar);
            contactImage.setImageDrawable(contactDetails);
            fullImage.setImageDrawable(contactDetails);
        } else {
            contactImage.setImageBitmap(bitmap);
            fullImage.setImageBitmap(bitmap);
        }

    }

    /**
     * Shows the brand icon, presence view and status text only when the primary contact has an
     * avatar key; otherwise these views are left as they are. A presence above 0 goes through
     * PresenceText with the contact's status message, while 0 or below gives an empty status:
     * presence 3 shows text, presence 0 shows nothing.
     */
    private void updateStatus() {

        if (details.hasAvatar()) {
            voxoxIcon.setVisibility(View.VISIBLE);
            presenceView.setVisibility(View.VISIBLE);

            final int presence = details.getPresence();
            final String status;
            if (0 < presence) {
                status = PresenceText.Presence2.statusTextOrDefault(this, presence, details.getStatusMessage());
            } else {
                status = "";
            }
            statusMessage.setText(status);
        }
    }

    /**
     * The adapter starts with whatever the cursor field holds (null on the first start), and
     * refresh swaps in a fresh cursor right away, so refresh has to follow the adapter setup.
     */
    @Override
    protected void onStart() {
        super.onStart();
        this.listView = (ListView)findViewById(R.id.list);
        this.adapter = new ContactDetailsAdapter(this, cursor, 0);
        listView.setAdapter(adapter);
        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Start a service connection to a SIP service for free calls
        final Intent serviceIntent = new Intent("com.cydatec.service.SipService");
        serviceIntent.setPackage(getPackageName());
        // BIND_AUTO_CREATE starts the service if it is not running; setPackage limits the implicit
        // intent to this app's own package.
        bindService(serviceIntent, sipServiceConnection, Context.BIND_AUTO_CREATE);

        // Re-enables the button that startFreeCall disables when a call is placed.
        freeCallButton.setEnabled(true);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.belrorix.voxox.internal.DatabaseManager.CONTACTS_DATASET_UPDATE_COMPLETE");
        LocalBroadcastManager.getInstance(this).registerReceiver(contactsUpdateReceiver, filter);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // unbindService throws IllegalArgumentException when the connection is not bound, for
        // example if binding failed; that case is ignored.
        try {
            unbindService(sipServiceConnection);
        } catch (Exception ignored) {

        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(contactsUpdateReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the latest cursor from refresh is held in this field, so only that one is closed
        // here.
        if (null != cursor) {
            cursor.close();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.contacts_detail_options_menu, menu);
        return true;
    }

    /**
     * Returns true for every item, including unknown ids. Home and id 0 close the screen; edit,
     * delete and ringtone only show a feature-unavailable alert.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (android.R.id.home == id) {
            finish();
            return true;

        } else if (R.id.edit_contact == id) {
            AlertUtils.showFeatureUnavailable(this, "ANDROID-143");

        } else if (R.id.delete_contact == id) {
            AlertUtils.showFeatureUnavailable(this, "ANDROID-120");

        } else if (R.id.set_ringtone == id) {
            AlertUtils.showFeatureUnavailable(this, "ANDROID-144");

        } else if (0 == id) {
            finish();
            return true;
        }
        return true;
    }

    /**
     * Passing false routes chooseNumber to messaging instead of calling.
     */
    public void sendFreeMessageOnClick(View v) {
        chooseNumber(false);
    }

    /**
     * Opens messaging for phoneNumber together with the contact's common group, clears activities
     * above it, then closes this screen. Nothing happens when no number is set.
     */
    private void startMessaging() {
        if (hasPhoneNumber()) {
            final Intent intent = new Intent(this, UniversalMessagingActivity.class);
            final int commonGroup = details.getCommonGroup();
            intent.putExtra("ContactPhoneNumber", phoneNumber);
            intent.putExtra("ContactCMGroup", commonGroup);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Close the ContactDetailsActivity when the user starts an SMS event
            finish();
        }
    }


    /**
     * Passing true routes chooseNumber to a free call.
     */
    public void startFreeCallOnClick(View v) {
        chooseNumber(true);
    }

    /**
     * Disables the call button until the next onResume so repeated taps do not place more calls,
     * then places the call through SipCallManager with sipClient.
     */
    private void startFreeCall() {
        if (hasPhoneNumber()) {
            freeCallButton.setEnabled(false);
            SipCallManager.INSTANCE.placeCall(sipClient, phoneNumber);
        } else {
            AlertUtils.showMessage(this, getString(R.string.prompt_no_phone_number_available), false);
        }
    }

    public void inviteToVoxoxOnClick(View v) {
        invite();
    }

    public void invite() {
        selectInvitePhone();
    }

    /**
     * Opens an SMS chooser addressed to smsNumber, with the brand's invite text as sms_body; an
     * empty number sends nothing.
     */
    private void sendInviteSms() {
        if (!smsNumber.equals("")) {
            String message = getResources().getString(BrandManager.INSTANCE.getConfig().getInviteMessageRes());
            Uri uri = Uri.parse("smsto:" + smsNumber);

            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
            smsIntent.putExtra("sms_body", message);
            startActivity(Intent.createChooser(smsIntent, getString(R.string.title_send_sms_invite_chooser)));
        }
    }

    /**
     * Picks the invite number from the list cursor's formatted numbers. None shows an alert, one
     * sends the invite at once, and several open a dialog whose item listener receives the list.
     * smsNumber is cleared first so an earlier choice is not reused.
     */
    public void selectInvitePhone() {
        List<String> phoneList = ((ContactCursor) cursor).getFormattedNumbers();

        setSmsNumber("");

        if (phoneList.size() == 0) {
            AlertUtils.showMessage(this, getString(R.string.prompt_no_phone_number_available), false);
        } else if (phoneList.size() == 1) {
            setSmsNumber(phoneList.get(0));
        } else if (phoneList.size() > 1) {
            String[] phones = phoneList.toArray(new String[phoneList.size()]);
            String message = getString(R.string.info_select_phone_number);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(message);
            builder.setNegativeButton(R.string.cancel, new ContactDetailsNoOpListener(this));
            builder.setItems(phones, new ContactDetailsItemListener(this, phoneList));
            AlertDialog smsNumberSelectionDialog = builder.create();
            smsNumberSelectionDialog.show();
        }
    }

    /**
     * Every assignment immediately tries to send, so setting an empty number only resets the
     * field.
     */
    void setSmsNumber(final String number) {
        smsNumber = number;
        sendInviteSms();
    }

    /**
     * Uses only the cursor's Voxox numbers. phoneNumber is first reset by calling startAction with
     * an empty string, which does nothing else. One number starts the action directly, and several
     * open a picker. With an empty list nothing starts and no alert appears, because startAction
     * returns before startFreeCall could show its no-number message.
     */
    public void chooseNumber(boolean usePSTNAsEscape) {
        List<String> phoneList = ((ContactCursor) cursor).getFormattedVoxoxNumbers();

        startAction("", usePSTNAsEscape);
        if (phoneList.size() == 0) {
            startAction("", usePSTNAsEscape);
        } else if (phoneList.size() == 1) {
            startAction(phoneList.get(0), usePSTNAsEscape);
        } else if (phoneList.size() > 1) {
            String[] phones = phoneList.toArray(new String[phoneList.size()]);
            String message = getString(R.string.info_select_phone_number);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(message);
            builder.setNegativeButton(R.string.cancel, new ContactDetailsEmptyListener(this));
            builder.setItems(phones, new ContactDetailsSelectionListener(this, phoneList, usePSTNAsEscape));
            AlertDialog phoneNumberSelectionDialog = builder.create();
            phoneNumberSelectionDialog.show();

        }
    }

    /**
     * Stores the number, then calls startFreeCall when usePSTNAsEscape is true and startMessaging
     * otherwise; an empty number stops here.
     */
    final void startAction(final String number, final boolean usePSTNAsEscape) {
        this.phoneNumber = number;
        if (hasPhoneNumber()) {
            if (usePSTNAsEscape) {
                startFreeCall();
            } else {
                startMessaging();
            }
        }
    }

    /**
     * Null and the empty string both count as no number.
     */
    boolean hasPhoneNumber() {
        return (phoneNumber != null && !phoneNumber.equals(""));
    }

    /**
     * @return the sipClient
     */
    public SipClient getSipClient() {
        return sipClient;
    }

    /**
     * The model class for the contact information.
     */
    private static class ContactDetailsData {

        /**
         * The list of contacts for this person.
         */
        private List<Contact> contacts = new ArrayList<Contact>();

        /**
         * The identifier from Android's contacts database of this person.
         */
        private final int androidId;

        /**
         * The common group identifier of this person.
         */
        private final int commonGroup;

        public ContactDetailsData(final int androidId, final int commonGroup) {
            this.androidId = androidId;
            this.commonGroup = commonGroup;
        }

        /**
         * Replaced on each refresh. Before the first call the list is empty, so getPrimaryContact
         * returns null and the getters return their defaults.
         */
        public void setContacts(final List<Contact> contacts) {
            this.contacts = contacts;
        }

        private boolean hasContacts() {
            return !contacts.isEmpty();
        }

        /**
         * Get the Android Id for this person.
         */
        private int getAndroidId() {
            return androidId;
        }

        /**
         * Get the common group for this person.
         */
        private int getCommonGroup() {
            return commonGroup;
        }

        /**
         * Returns the display name of the contact whose id equals androidId, or an empty string
         * when none matches; other linked contacts are never used for the title.
         */
        private String getDisplayName(final Context context) {
            if (hasContacts()) {
                for (Contact contact : contacts) {
                    if (androidId == contact.getContactId()) {
                        return contact.getDisplayName();
                    }
                }
            }

            return "";
        }

        /**
         * Uses the primary contact, or else the first contact; with no contacts, a null contact is
         * passed to AvatarLoader.
         */
        private Bitmap getAvatarBitmap(final Context context) {
            Contact contact = null;
            if (hasContacts()) {
                contact = getPrimaryContact();
                if (null == contact) {
                    contact = contacts.get(0);
                }
            }
            return AvatarLoader.loadAvatar(context, contact);
        }

        private boolean hasVoxoxContact() {
            return getPrimaryContact() != null;
        }

        /**
         * Requires a primary contact with a non-null avatar key; decides both button layout and
         * status visibility.
         */
        private boolean hasAvatar() {
            final Contact contact = getPrimaryContact();
            return (contact != null) && (contact.getAvatarKey() != null);
        }

        /**
         * Returns -1 when there is no primary contact, which updateStatus treats as no status.
         */
        private int getPresence() {
            final Contact primaryContact = getPrimaryContact();

            return (primaryContact == null) ? -1 : primaryContact.getPresence();
        }

        private String getStatusMessage() {
            final Contact primaryContact = getPrimaryContact();

            return (primaryContact == null) ? "" : primaryContact.getStatusMessage();
        }

        /**
         * Picks the Voxox contact that is not blocked and has the highest presence value.
         */
        private Contact getPrimaryContact() {
            // Starts below any expected presence so the first eligible contact is taken. The
            // strict greater-than keeps the earlier contact on ties, so presences 2, 5, 5 pick the
            // first 5. Returns null when the list is empty or every contact is blocked or not a
            // Voxox user.
            int priority = -999;
            Contact primary = null;

            for (Contact contact : contacts) {
                if (contact.isVoxoxUser() && !contact.isBlocked()) {
                    final int contactPriority = contact.getPresence();
                    if (contactPriority > priority) {
                        primary = contact;
                        priority = contactPriority;
                    }
                }
            }

            return primary;
        }


    }
}
