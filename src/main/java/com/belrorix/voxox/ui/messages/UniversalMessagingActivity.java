/*
 * Shows one conversation, with a single contact, a bare phone number or a group, and sends typed
 * text, photos, videos, picked media, locations and faxes into it. onCreate reads the session
 * parameters and the launch intent into the shared ConversationState and attaches
 * MessagesFragment, whose ConversationCursorLoader queries that same state for the message list.
 * Every outgoing item passes through dispatchMessage, which picks group, XMPP chat or SMS from the
 * conversation and hands the built message to MessagesManager. Camera, gallery, location and
 * translator flows leave through startActivityForResult and return to onActivityResult by request
 * code, with the capture target kept in mediaFile across recreation. The XMPP and SIP services are
 * bound on each onResume and unbound on each onPause.
 */
package com.belrorix.voxox.ui.messages;

import android.annotation.TargetApi;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Browser;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.Loader;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.R;
import com.belrorix.voxox.data.calllog.SipCallManager;
import com.belrorix.voxox.xmpp.VoxoxChat;
import com.belrorix.voxox.xmpp.VoxoxChatManager;
import com.belrorix.voxox.xmpp.XmppManager;
import com.belrorix.voxox.internal.SessionManager2;
import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.NotificationHelper;
import com.belrorix.voxox.internal.PhoneNumberFormatter;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.SyncManager;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.Attachment;
import com.belrorix.voxox.internal.datatypes.ChatMessage;
import com.belrorix.voxox.internal.datatypes.Contact;
import com.belrorix.voxox.internal.datatypes.FileMessage;
import com.belrorix.voxox.internal.datatypes.GroupChatMessage;
import com.belrorix.voxox.internal.datatypes.GroupInfo;
import com.belrorix.voxox.internal.datatypes.GroupMessagePayload;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.MessageTranslationProperties;
import com.belrorix.voxox.internal.datatypes.SmsMessage;
import com.belrorix.voxox.internal.datatypes.XmppContact;
import com.belrorix.voxox.services.XmppService;
import com.belrorix.voxox.ui.adapters.UniversalMessagingAdapter;
import com.belrorix.voxox.ui.contacts.ContactDetailsActivity;
import com.belrorix.voxox.ui.groupmessaging.GroupMessagingDetailsActivity;
import com.belrorix.voxox.ui.groupmessaging.MembersToGroupMessagingActivity;
import com.belrorix.voxox.utils.AlertUtils;
import com.belrorix.voxox.utils.Analytics;
import com.belrorix.voxox.utils.AsyncCursorLoader;
import com.belrorix.voxox.utils.BitmapUtils;
import com.belrorix.voxox.utils.DeviceInfo;
import com.belrorix.voxox.utils.LocationUtils;
import com.belrorix.voxox.utils.MediaStorage;
import com.belrorix.voxox.utils.NetworkUtils;
import com.belrorix.voxox.utils.config.ApiConfig;
import com.cydatec.api.SipClient;

import org.jivesoftware.smackx.chatstates.ChatState;
import org.jxmpp.util.XmppStringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Acts as its own TextWatcher, which turns typing into chat states, as its own click listener for
 * the send button, drawer and rich-message buttons, and as the editor-action listener for the
 * keyboard's send key.
 */
public class UniversalMessagingActivity extends SherlockFragmentActivity implements TextWatcher, View.OnClickListener,
        TextView.OnEditorActionListener {

    /**
     * Static, so the static ConversationState can read it in canAddMembers. It is set in each
     * onCreate from the "params_104" session value, and Integer.parseInt throws
     * NumberFormatException if that value is missing or not numeric.
     */
    private static int userId;

    private EditText messageInput;

    String displayName;
    private String ownerId;
    private LinearLayout menuLayout;
    private ImageView drawerToggle;
    private InputMethodManager inputMethodManager;
    /**
     * Target file for the camera, written by startMediaCapture and read back when request 100, 200
     * or 600 returns. It is saved under "MediaFileAbsolutePath" so the result can still be found
     * after the activity is recreated while the camera is open.
     */
    private File mediaFile;
    private MessagesFragment messagesFragment;
    SipClient sipService;
    /**
     * One instance for the activity's lifetime. MessagesFragment copies this reference in
     * bindConversation and its loader queries it, so re-initializing it changes what the fragment
     * shows.
     */
    final ConversationState conversation = new ConversationState();
    View incomingTypingLayout, outgoingTypingLayout;
    /**
     * Stays null until a connection hands it a session, so each use below checks it first.
     */
    XmppManager chatSession = null;
    
    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy, so it spans
     * the whole activity lifetime.
     */
    private final BroadcastReceiver logoutReceiver = new LogoutReceiver(this);
    /**
     * Both connections are bound in onResume and unbound in onPause, so each bind is matched by
     * exactly one unbind.
     */
    private final ServiceConnection xmppConnection = new XmppServiceConnection(this);
    private final ServiceConnection sipConnection = new SipServiceConnection(this);
    
    @Override
    public void startActivity(final Intent intent) {
        // tel: links opened from inside this app place a call through the SIP service instead
        boolean outgoingCall = false;
        // Only ACTION_VIEW intents whose EXTRA_APPLICATION_ID equals this app's package name are
        // examined; any other intent goes straight to super.startActivity.
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
            final String applicationId = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID);
            if (TextUtils.equals(getApplicationContext().getPackageName(), applicationId)) {
                final String scheme = intent.getScheme();
                if ("tel".equals(scheme)) {
                    final String number = intent.getData().getSchemeSpecificPart();
                    // An empty or null number places no call, but outgoingCall is still set, so
                    // the tel: link is swallowed and nothing is opened.
                    if (number != null && (!number.equals(""))) {
                        SipCallManager.INSTANCE.placeCall(sipService, number);
                    }
                    outgoingCall = true;
                }
            }
        }
        if (!outgoingCall) {
            super.startActivity(intent);
        }
    }
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_universal_messages);
        // Restores the capture target after recreation. The check on mediaFile keeps any value
        // already present, and an absent key leaves the field null.
        if (savedInstanceState != null && savedInstanceState.getString("MediaFileAbsolutePath") != null) {
            if (mediaFile == null) {
                mediaFile = new File(savedInstanceState.getString("MediaFileAbsolutePath"));
            }
        }
        final HashMap<String, String> sessionParam = SessionManager.INSTANCE.getSessionParams(this);
        // The session map's values are used as they stand; the owner id becomes the From field of
        // SMS, chat and fax messages, and displayName becomes the chat message's From JID.
        ownerId = sessionParam.get("params_100");
        displayName = sessionParam.get("params_11");
        userId = Integer.parseInt(sessionParam.get("params_104"));
        final Intent callingIntent = getIntent();
        final String phoneNumber = callingIntent.getStringExtra("ContactPhoneNumber");
        // The "ContactCMGroup" extra defaults to -1 and is passed on as the contact id argument of
        // ConversationState.initialize.
        final int androidId = callingIntent.getIntExtra("ContactCMGroup", -1);
        final String metaId = callingIntent.getStringExtra("MessageGroupId");
        // Runs before the views are looked up. For an unusable intent it shows an alert and calls
        // finish(), but onCreate still continues to the end. newFragment is true, so the fragment
        // is added rather than replaced.
        loadConversation(phoneNumber, androidId, metaId, true);
        // The keyboard starts hidden; a non-empty "DefaultMessage" below switches this to visible.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        // getString on a color resource yields its text form, which Color.parseColor turns back
        // into a color int for the bar background.
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.color.bg_color_actionbar))));
        messageInput = ((EditText) findViewById(R.id.message_input));
        messageInput.setOnEditorActionListener(this);
        messageInput.addTextChangedListener(this);
        messageInput.requestFocus();
        messageInput.setOnClickListener(this);
        incomingTypingLayout = findViewById(R.id.universalMessages_incoming_message_typing_indication_layout);
        outgoingTypingLayout = findViewById(R.id.universalMessages_outgoing_message_typing_indication_layout);
        menuLayout = (LinearLayout) findViewById(R.id.messages_menu);
        drawerToggle = (ImageView) findViewById(R.id.messages_open_close_drawer);
        final String defaultMessage = getIntent().getStringExtra("DefaultMessage");
        if (defaultMessage != null && !defaultMessage.equals("")) {
            messageInput.setText(defaultMessage);
            // Puts the caret after the prefilled text so typing continues from its end.
            messageInput.setSelection(defaultMessage.length());
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        drawerToggle.setOnClickListener(this);
        findViewById(R.id.send_message).setOnClickListener(this);
        findViewById(R.id.rich_message_capture_picture).setOnClickListener(this);
        findViewById(R.id.rich_message_capture_video).setOnClickListener(this);
        findViewById(R.id.rich_message_gallery).setOnClickListener(this);
        findViewById(R.id.rich_message_location).setOnClickListener(this);
        final IntentFilter logoutFilter = new IntentFilter();
        logoutFilter.addAction("com.belrorix.voxox.internal.SessionManager.USER_LOGOUT");
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, logoutFilter);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Needs inputMethodManager, so it must come after the line above; it greys out send and
        // the drawer toggle when the group is closed.
        refreshInputState();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // BIND_AUTO_CREATE starts XmppService if it is not already running.
        bindService(new Intent(this, XmppService.class), xmppConnection, Context.BIND_AUTO_CREATE);
        final Intent sipIntent = new Intent("com.cydatec.service.SipService");
        // setPackage limits the action-based SIP intent to a service inside this app's package.
        sipIntent.setPackage(getPackageName());
        bindService(sipIntent, sipConnection, BIND_AUTO_CREATE);
        // Publishes this conversation to PhoneNumberFormatter on every resume, so a conversation
        // brought back to the front becomes the published one again.
        conversation.syncInfo();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the two binds in onResume. Unbinding a connection that was never bound would
        // throw, so these pairs must stay matched.
        unbindService(sipConnection);
        unbindService(xmppConnection);
        PhoneNumberFormatter.INSTANCE.clearCache();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
    }
    
    final void refreshInputState() {
        // isGroupClosed reads the group from DatabaseManager on every call; a non-group
        // conversation always counts as active here.
        final boolean activeConversation = !conversation.isGroupClosed();
        if (!activeConversation) {
            inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
        }
        findViewById(R.id.messages_open_close_drawer).setEnabled(activeConversation);
        findViewById(R.id.send_message).setEnabled(activeConversation);
    }

    private void showFragment(final boolean newFragment, final boolean refreshChat, final String title, final Bitmap contactPhoto) {
        // Created once and reused, so later calls work on the same fragment instance.
        if (messagesFragment == null) {
            messagesFragment = new UniversalMessagingActivity.MessagesFragment();
        }
        // When refreshChat is set, the fragment gets the current chatSession, which may still be
        // null at that point.
        if (refreshChat) {
            messagesFragment.setChatSession(chatSession);
        }
        // The first load adds the fragment to the container; any later load replaces the
        // container's content with the same instance.
        if (newFragment) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.universalMessages_fragment_container, messagesFragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.universalMessages_fragment_container, messagesFragment)
                    .commit();
        }
        setActionBarTitle(title);
        // A null photo leaves whatever avatar the fragment already has.
        if (contactPhoto != null) {
            messagesFragment.setContactPhoto(contactPhoto);
        }
    }

    /**
     * Initializes the shared state and picks a title by precedence: a contact with a positive id
     * uses the contact title and photo, a phone number alone uses the title with no photo, and a
     * group uses the group name. With none of these the number is reported as invalid and the
     * activity finishes.
     */
    private void loadConversation(final String phoneNumber, final int androidId, final String metaId, final boolean newFragment) {
        conversation.initialize(this, phoneNumber, androidId, metaId);
        if (conversation.getContactId() > 0) {
            showFragment(newFragment, true, getConversationTitle(), conversation.getContactPhoto());
        } else if (conversation.getContactAndroidId() > 0) {
            showFragment(newFragment, true, getConversationTitle(), conversation.getContactPhoto());
        } else if (conversation.hasPhoneNumber()) {
            showFragment(newFragment, true, getConversationTitle(), null);
        } else if (conversation.isGroupConversation()) {
            showFragment(newFragment, true, conversation.getGroupName(), null);
        } else {
            AlertUtils.showAlert(this, getString(R.string.error_invalid_phone_number) + " : " + phoneNumber, true);
            finish();
        }
    }

    private void setActionBarTitle(String title) {
        // Html.fromHtml renders the title in white, because plain setTitle cannot colour it.
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + title + "</font>"));
    }

    public String getConversationTitle() {
        return conversation.getTitle();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // When no capture is pending, a fixed key/value pair is stored instead, so the saved
        // bundle is never empty.
        if (mediaFile != null) {
            outState.putString("MediaFileAbsolutePath", mediaFile.getAbsolutePath());
        } else {
            outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        }
        super.onSaveInstanceState(outState);
    }

    public void updateStatusText(final String text) {
        // Posts to the UI thread, so callers on other threads may use it; null is used by
        // refreshChatState to clear the indicator.
        runOnUiThread(new TypingIndicatorRunnable(this, text));
    }

    public void updateTypingText(final String text) {
        runOnUiThread(new TypingIndicatorRunnable2(this, text));
    }

    /**
     * Clears both indicators and hands the current session to the fragment. For a loaded contact
     * it marks the chat inactive and registers a ChatStateListener for the contact's JID; the
     * listener is added on every call.
     */
    public void refreshChatState() {
        updateStatusText(null);
        updateTypingText(null);
        if (chatSession != null) {
            if (messagesFragment != null) {
                messagesFragment.setChatSession(chatSession);
            }
            if (conversation.isContactLoaded()) {
                final VoxoxChatManager chatManager = chatSession.getChatManager();
                // getJid returns null when the contact is not loaded, and getChatFor is only
                // reached with a non-null manager.
                VoxoxChat chat = (chatManager == null) ? null : chatManager.getChatFor(conversation.getJid());
                if (chat != null) {
                    chatSession.sendChatState(chat, ChatState.inactive);
                    chatSession.setChatState(chat, ChatState.inactive);
                }
                if (chatManager != null) {
                    final String chatId = conversation.getChatAddress();
                    chatManager.addListenerForContact(conversation.getJid(), new ChatStateListener(this, chatId, this));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(final com.actionbarsherlock.view.MenuItem item) {
        // Every branch but default returns true, so handled items never reach super.
        boolean result = false;
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                onBackPressed();
                result = true;
                break;
            }

            case R.id.universalMessages_call: {
                // The call uses the normalized number from getRemoteId; when hasPhoneNumber is
                // false (no contact, or a number of one character or fewer) an alert is shown
                // instead.
                if (conversation.hasPhoneNumber()) {
                    final String number = conversation.getRemoteId();
                    SipCallManager.INSTANCE.placeCall(sipService, number);
                } else {
                    AlertUtils.showAlert(this, getString(R.string.prompt_no_contact_details), false);
                }
                result = true;
                break;
            }

            case R.id.universalMessages_show_contact_details: {
                // Groups open their details screen by group id. Contacts with several entries go
                // through showContactChooser, keyed by this menu id; otherwise the contact id, or
                // the Android id when it is -1, goes to openContactDetails, which does nothing for
                // ids of 0 or less.
                if (hasConversation() && conversation.isGroupConversation()) {
                    Intent intent = new Intent(this,
                            GroupMessagingDetailsActivity.class);
                    intent.putExtra("GroupId", conversation.groupId);
                    startActivity(intent);
                } else if (hasConversation()) {
                    final String number = conversation.getDisplayNumber();
                    final int androidId = conversation.getContactAndroidId();
                    final int contactId = conversation.getContactId();
                    if (conversation.isMemberOfGroup()) {
                        showContactChooser(number, androidId, id);
                    } else {
                        int chosenId = (contactId == -1) ? androidId : contactId;
                        openContactDetails(chosenId, conversation.getCommonGroup());
                    }
                }
                result = true;
                break;
            }

            case R.id.universalMessages_add_contact: {
                // Without a network only the alert is shown. With a network but no usable number,
                // nothing happens.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    if (conversation.hasPhoneNumber()) {
                        final Intent addIntent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                        addIntent.putExtra(ContactsContract.Intents.Insert.PHONE, conversation.getRemoteId());
                        // Request 800 restarts SessionManager2 in onActivityResult, whatever the
                        // result code.
                        startActivityForResult(addIntent, 800);
                    }
                } else {
                    AlertUtils.showAlert(this,
                            getResources().getString(R.string.error_network_unavailable_to_update_contacts),
                            true);
                }
                result = true;
                break;
            }

            case R.id.universalMessages_translate_messages: {
                // Translation is offered for single contacts only; group conversations ignore this
                // item.
                if (hasConversation() && !conversation.isGroupConversation()) {
                    showContactChooser(conversation.getDisplayNumber(), conversation.getContactAndroidId(), id);
                }
                result = true;
                break;
            }
            case R.id.universalMessages_send_fax: {
                // The photo taken for a fax comes back as request 600 and is sent as a PDF.
                startMediaCapture(Attachment.AttachmentType.PDF);
                result = true;
                break;
            }
            case R.id.universalMessages_add_group_members:
                // setResult marks this activity's own result before the members screen opens.
                Intent intent = new Intent(this, MembersToGroupMessagingActivity.class);
                intent.putExtra(
                        "GroupId",
                        conversation.groupId);
                setResult(RESULT_OK, intent);
                startActivity(intent);
                result = true;
                break;
            default: {
                result = super.onOptionsItemSelected(item);
            }
        }
        return result;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open drawer and consumes the key. Only a closed drawer lets
            // Back leave the screen, through super, which calls onBackPressed once.
            if (menuLayout.getVisibility() == View.VISIBLE) {
                drawerToggle.setImageResource(R.drawable.message_open_drawer);
                menuLayout.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 100 camera photo, 200 camera video, 300 picked image, 400 picked video,
        // 500 location, 600 fax photo, 700 translator, 800 add contact. For codes 100 to 600,
        // RESULT_CANCELED is silent and any other failure shows a toast with the code.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                processCapturedImage();
            } else if (resultCode != RESULT_CANCELED) {
                showToast("Cannot send message, error accured (code=" + resultCode + "), please try again!");
            }
        } else if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                handleVideoResult();
            } else if (resultCode != RESULT_CANCELED) {
                showToast("Cannot send message, error accured (code=" + resultCode + "), please try again!");
            }
        } else if (requestCode == 300) {
            // A picked image also needs its result intent; an OK result with null data falls
            // through to the error toast, because RESULT_OK is not RESULT_CANCELED.
            if (resultCode == RESULT_OK && data != null) {
                handleImagePick(data);
            } else if (resultCode != RESULT_CANCELED) {
                showToast("Cannot send message, error accured (code=" + resultCode + "), please try again!");
            }
        } else if (requestCode == 400) {
            if (resultCode == RESULT_OK) {
                handleVideoPick(data);
            } else if (resultCode != RESULT_CANCELED) {
                showToast("Cannot send message, error accured (code=" + resultCode + "), please try again!");
            }
        } else if (requestCode == 500) {
            if (resultCode == RESULT_OK) {
                handleLocationResult(data);
            } else if (resultCode != RESULT_CANCELED) {
                showToast("Cannot send message, error accured (code=" + resultCode + "), please try again!");
            }
        } else if (requestCode == 600) {
            if (resultCode == RESULT_OK) {
                sendFaxDocument();
            } else if (resultCode != RESULT_CANCELED) {
                showToast("Cannot send message, error accured (code=" + resultCode + "), please try again!");
            }
        } else if (requestCode == 700) {
            if (resultCode == RESULT_OK) {
                handleTranslationResult(data);
            } else if (resultCode == RESULT_CANCELED) {
                // Task has been canceled. No further action required.
            } else if (resultCode == 1) {
                // The translator answers with result code 1 when it could not get its language
                // list; other codes are ignored.
                AlertUtils.showAlert(this, getString(R.string.title_translator), getString(R.string.error_retrieve_language_list));
            }
        } else if (requestCode == 800) {
            SessionManager2.INSTANCE.restart(false);
        }

    }

    void showToast(final String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    private void sendTextFromInput() {
        // Trimmed, so input of only spaces becomes "" and dispatchMessage drops it; the field is
        // cleared either way.
        final String body = messageInput.getText().toString().trim();
        messageInput.setText(null);
        final Attachment attachment = new Attachment.AttachmentBuilder()
                .setType(Attachment.AttachmentType.NONE).build();
        dispatchMessage(body, attachment);
    }

    void sendContent(final Attachment attachment) {
        // An attachment goes out with its JSON form as the message body, which also passes the
        // non-empty check in dispatchMessage.
        final String body = attachment.toJsonString();
        dispatchMessage(body, attachment);
    }

    private void dispatchMessage(final String text, final Attachment attachment) {
        // Group is tested first, so a conversation with a group id never goes out as chat or SMS.
        // isContactLoaded may reload the contact from the database before choosing chat; every
        // other case falls back to SMS.
        if (!"".equals(text)) {
            if (conversation.isGroupConversation()) {
                sendGroupMessage(text, attachment);
            } else if (conversation.isContactLoaded()) {
                sendXmppMessage(text, attachment);
            } else {
                sendSmsMessage(text, attachment);
            }
        }
    }

    private void sendSmsMessage(final String text, final Attachment attachment) {
        if (hasConversation()) {
            // The normalized remote number goes through normalizeJid before becoming the SMS To
            // address.
            final String address = AlertUtils.normalizeJid(conversation.getRemoteId());
            SmsMessage smsMessage = new SmsMessage.SmsMessageBuilder()
                    .setDirection(Message2.MessageDirection.OUTBOUND)
                    .setFrom(ownerId)
                    .setTo(address)
                    .setBody(text)
                    .setAttachment(attachment)
                    .build();
            
            MessagesManager.INSTANCE.processOutgoing(this, smsMessage);
        } else {
            showPhoneUnavailablePrompt();
        }
    }

    private void sendXmppMessage(final String text, final Attachment attachment) {
        boolean sent = false;

        // getChatAddress gives "" rather than null when there is no contact, so only a null
        // address from the contact itself reaches the toast below.
        final String address = conversation.getChatAddress();
        if (address != null) {
            ChatMessage chatMessage = new ChatMessage.ChatMessageBuilder()
                    .setDirection(Message2.MessageDirection.OUTBOUND)
                    .setFrom(ownerId)
                    .setBody(text)
                    .setToJid(address)
                    .setTo(conversation.getRemoteId())
                    .setFromJid(displayName)
                    .setAttachment(attachment)
                    .build();
            
            MessagesManager.INSTANCE.processOutgoing(this, chatMessage);
            sent = true;
        }

        if (!sent) {
            Toast.makeText(this, "Chat contact doesn't exist, cannot send message!", Toast.LENGTH_LONG).show();
        }
    }

    private void sendGroupMessage(final String text, final Attachment attachment) {
        // A fresh UUID per message. The same id goes into the JSON body and into setMessageId,
        // which ties the two together.
        String translationId = UUID.randomUUID().toString();
        // The same timestamp goes into the JSON payload; the built message gets only the payload,
        // group id, user id, attachment and id.
        final long timestamp = AlertUtils.now();
        final String rawData = GroupMessagePayload.toJsonString(
                conversation.getGroupId(), userId, text, attachment, translationId,
                timestamp);

        GroupChatMessage groupMessage = new GroupChatMessage.GroupChatMessageBuilder()
                .setDirection(Message2.MessageDirection.OUTBOUND)
                .setBody(rawData)
                .setGroupId(conversation.getGroupId())
                .setUserId(userId)
                .setAttachment(attachment)
                .setMessageId(translationId)
                .build();
        
        MessagesManager.INSTANCE.processOutgoing(this, groupMessage);
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

    @Override
    public void afterTextChanged(final Editable editable) {
        // Runs after every edit, so each keystroke sends a chat state: an emptied field sends
        // active, and any text sends composing.
        if (chatSession != null) {
            
            final VoxoxChatManager chatManager = chatSession.getChatManager();
            VoxoxChat chat = (chatManager == null) ? null : chatManager.getChatFor(conversation.getJid());
            if (chat != null) {
                
                final String value = editable.toString();
                if ((value == null) || (value.length() == 0)) {
                    chatSession.sendChatState(chat, ChatState.active);
                } else {

                    // Here we are sending composing notification to
                    // chat participant.
                    chatSession.sendChatState(chat, ChatState.composing);
                }
            }
        }
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        // Returns true for the send action even when only the no-contact prompt is shown; other
        // actions and other views return false so the default handling runs.
        boolean sent = true;
        if (v == messageInput) {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                if (conversation.hasContact()) {
                    sendTextFromInput();
                } else {
                    showNoContactPrompt();
                }
            } else {
                sent = false;
            }
        } else {
            sent = false;
        }
        return sent;
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        if (R.id.send_message == id) {
            // In a closed group the send button does nothing, matching the disabled state set by
            // refreshInputState.
            if (!conversation.isGroupClosed()) {
                if (conversation.hasContact()) {
                    sendTextFromInput();
                } else {
                    showNoContactPrompt();
                }
            }
        } else if (R.id.messages_open_close_drawer == id) {
            if (!conversation.isGroupClosed()) {
                // Open closes it. Close opens it only when there is a contact or group, hiding the
                // keyboard first so the drawer is not covered.
                if (menuLayout.getVisibility() == View.VISIBLE) {
                    drawerToggle.setImageResource(R.drawable.message_open_drawer);
                    menuLayout.setVisibility(View.GONE);
                } else {
                    if (conversation.hasContact()) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                        menuLayout.setVisibility(View.VISIBLE);
                        drawerToggle.setImageResource(R.drawable.message_close_drawer);
                    } else {
                        showNoContactPrompt();
                    }
                }
            }
        } else if (R.id.message_input == id) {
            // Tapping the input of a closed group hides the keyboard if it is active and explains
            // why; otherwise the tap closes the drawer so the keyboard has room.
            if (conversation.isGroupClosed()) {
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                }
                AlertUtils.showAlert(this, getString(R.string.prompt_zombie_thread), true);
            } else {
                menuLayout.setVisibility(View.GONE);
                drawerToggle.setImageResource(R.drawable.message_open_drawer);
            }
        } else if (R.id.rich_message_capture_picture == id) {
            startMediaCapture(Attachment.AttachmentType.IMAGE);
        } else if (R.id.rich_message_gallery == id) {
            showGalleryPicker();
        } else if (R.id.rich_message_location == id) {
            if (LocationUtils.isLocationEnabled(this)) {
                final Intent locationIntent = new Intent(this,
                        MyLocationMapFragmentActivity.class);
                locationIntent.putExtra("VoxoxMyLocationMapContactDisplayTitle",
                        conversation.getTitle());
                startActivityForResult(locationIntent,
                        500);
            } else {
                showLocationDisabledDialog();
            }
        } else if (R.id.rich_message_capture_video == id) {
            startMediaCapture(Attachment.AttachmentType.VIDEO);
        }
    }

    /**
     * Starts from the stored properties for this number and chat. When they carry no source id,
     * the target id, original text and translated text are filled from the given id, the display
     * number and the chat id. The translator returns as request 700.
     */
    void openTranslator(final int androidId) {
        MessageTranslationProperties props = buildTranslationProperties();
        final boolean hasGroup = props.hasSourceId();
        if (!hasGroup) {
            props.setTargetId(androidId);
            props.setOriginalText(conversation.getDisplayNumber());
            props.setTranslatedText(getChatId());
        }

        final Intent intent = new Intent(this, TranslatorActivity.class);
        intent.putExtra("TranslatorMtpObject", props);
        startActivityForResult(intent, 700);
    }

    /**
     * With a null number nothing happens. The given menuItemId is only forwarded to the dialog's
     * listener; the zero- and one-entry cases always open the translator and the single-name case
     * always opens contact details, whichever menu item started the call.
     */
    public void showContactChooser(String number, int androidId, int menuItemId) {

        if (number != null) {
            // Each entry is an Integer[] whose index 0 is a linked Android contact id, passed on
            // and compared with androidId.
            List<Integer[]> groups = conversation.getCommonGroups();
            List<String> groupNames = new ArrayList<String>();

            // No linked entries: the translator opens with -1 as its target.
            if (groups.size() == 0) {
                openTranslator(-1);

            } else if (groups.size() == 1) {

                // With exactly one entry its index 0 is used directly, with no dialog.
                Integer[] outcome = groups.get(0);
                openTranslator(outcome[0]);

            } else {
                int count = groups.size();
                for (int i = 0; i < count; i++) {
                    Integer[] groupEntries = groups.get(i);
                    // When the contact has several entries, isGroupMember is true and every
                    // entry's name is listed; otherwise only entries whose id equals androidId
                    // are. For example, three entries where the contact has several gives three
                    // names and a dialog.
                    if (androidId == groupEntries[0] || conversation.isGroupMember()) {
                        String displayName = DatabaseManager.INSTANCE.getContactName(groupEntries[0]);
                        groupNames.add(displayName);
                    }
                }

                // A single matching name skips the dialog and opens details for androidId.
                if (groupNames.size() == 1) {
                    openContactDetails(androidId, conversation.getCommonGroup());
                } else {

                    //Here we need to populate the groups, and allow the user to choose one.
                    String[] itemsArray = groupNames.toArray(new String[groupNames.size()]);
                    String title = getString(R.string.info_select_contact);
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle(title);
                    alert.setNegativeButton(R.string.cancel, new NoOpDialogClickListener(this));
                    alert.setItems(itemsArray, new MessageOptionClickListener(this, menuItemId, groups, conversation.getCommonGroup()));
                    alert.create().show();
                }
            }
        }
    }

    void openContactDetails(final int androidId, final int commonGroup) {
        // Ids of 0 or less, such as the -1 used for an unknown contact, open nothing.
        if (androidId > 0) {
            Intent intent = new Intent(this, ContactDetailsActivity.class);
            intent.putExtra("AndroidId", androidId);
            intent.putExtra("CommonGroup", commonGroup);
            startActivity(intent);
        }
    }

    private MessageTranslationProperties buildTranslationProperties() {
        String chatId = getChatId();
        // Keyed by the raw phone number and the chat address, the same pair openTranslator falls
        // back to.
        return MessagesManager.INSTANCE.getTranslationProperties(conversation.getPhoneNumber(), chatId);
    }

    private String getChatId() {
        return conversation.getChatAddress();
    }

    private void showNoContactPrompt() {
        AlertUtils.showAlert(this, getString(R.string.prompt_select_user_or_phone_number), true);
    }

    private void showPhoneUnavailablePrompt() {
        AlertUtils.showAlert(this, getString(R.string.prompt_cannot_send_message_phone_number_unavailable), true);
    }

    private void showGalleryPicker() {
        // Index 0 of the list is the photo option and index 1 the video option; the listener
        // receives the tapped index.
        final String[] options = {getString(R.string.prompt_select_photo), getString(R.string.prompt_select_video)};
        final String title = getString(R.string.prompt_from_gallery);
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title);
        alert.setItems(options, new MediaTypeChoiceListener(this));
        alert.create().show();
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private void startMediaCapture(final Attachment.AttachmentType attachmentType) {
        // Here we are checking a condition when media is present
        if (MediaStorage.isExternalStorageMounted()) {
            // Overwrites any earlier target. A fax (PDF) is taken as a photo and made into a PDF
            // when request 600 returns. createMediaFile returning null ends the action silently,
            // with no camera launched.
            mediaFile = MediaStorage.createMediaFile(attachmentType == Attachment.AttachmentType.PDF
                    ? Attachment.AttachmentType.IMAGE : attachmentType);
            // When the file cannot be created, nothing is launched and no message is shown.
            if (mediaFile != null) {
                final Uri fileUri = Uri.fromFile(mediaFile);
                if (attachmentType != Attachment.AttachmentType.VIDEO) {

                    // Capturing the image!
                    final Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    camera.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    // Photos and fax pages both use the still camera; only the request code, 600
                    // or 100, tells onActivityResult which way to process the file.
                    startActivityForResult(camera, attachmentType == Attachment.AttachmentType.PDF ? 600 : 100);
                } else {

                    // Capturing the video!
                    final Intent video = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    // Without output-URI support the camera chooses where the video goes, and
                    // handleVideoResult then looks the file up in MediaStore.
                    if (DeviceInfo.supportsOutputUri()) {
                        video.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    }
                    final int BEST_QUALITY = 0;
                    video.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, BEST_QUALITY);
                    // EXTRA_DURATION_LIMIT is in seconds, so recordings stop at two minutes.
                    video.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 120);
                    // 1024 * 1024 * 16 is 16,777,216 bytes.
                    video.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024 * 1024 * 16); // Add a limit of 16 MBs!
                    startActivityForResult(video, 200);
                }
            }
        } else {
            AlertUtils.showAlert(this, getString(R.string.error_no_ext_storage_available), true);
        }
    }

    /**
     * Images go through a chooser with request 300. Any other type is treated as video and opens
     * ACTION_GET_CONTENT directly with request 400, without a chooser.
     */
    void pickMedia(final Attachment.AttachmentType ofType) {

        final Intent mediaPick = new Intent();
        mediaPick.setAction(Intent.ACTION_GET_CONTENT);
        if (ofType == Attachment.AttachmentType.IMAGE) {

            mediaPick.setType("image/*");
            startActivityForResult(Intent.createChooser(mediaPick, getString(R.string.prompt_select_photo)), 300);
        } else {
            final Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
            innerIntent.setType("video/*");
            startActivityForResult(innerIntent, 400);
        }
    }

    /**
     * Decodes the captured file and writes the bitmap back over the same file before building the
     * thumbnail, so the sent image is the re-encoded one. A null from saveToFile means the write
     * failed and nothing is sent.
     */
    private void processCapturedImage() {
        if (mediaFile != null) {

            // Decoding the captured image and re-saving it as JPEG
            final Bitmap bitmap = BitmapUtils.decodeFile(mediaFile.getAbsolutePath());
            if (BitmapUtils.saveToFile(bitmap, mediaFile) == null) {
                showToast("Cannot send message, error accured, please try again!");
                return;
            }

            // Generating the thumbnail.
            final File thumbnailFile = createThumbnail(bitmap);
            final Attachment content = new Attachment.AttachmentBuilder()
                    .setType(Attachment.AttachmentType.IMAGE)
                    .setMediaFile(mediaFile)
                    .setThumbnailFile(thumbnailFile)
                    .setBody("")
                    .build();

            sendContent(content);
        } else {
            showToast(getString(R.string.error_media_file_not_found));
        }
    }

    /**
     * Fits the bitmap into a fixed box: 120x90 for landscape or square images, 100x133 for
     * portrait. A 3000x4000 photo counts as portrait and uses 100x133; a 1000x1000 one is not
     * portrait and uses 120x90.
     */
    private File createThumbnail(final Bitmap bitmap) {

        // Calculating the thumbnail size
        final boolean portrait = bitmap.getHeight() > bitmap.getWidth();
        int height = 90;
        int width = 120;
        if (portrait) {
            height = 133;
            width = 100;
        }

        // Generating the thumbnail, and saving it!
        final Bitmap thumbnailBitmap = BitmapUtils.scale(bitmap, width, height, BitmapUtils.ScaleMode.FIT);
        return BitmapUtils.saveToFile(thumbnailBitmap, MediaStorage.createThumbnailFile(this,
                Attachment.AttachmentType.IMAGE));
    }

    /**
     * Draws the JPEG onto one A4 portrait page at its top-left corner, scaled so its width equals
     * the page width. A4 is about 595 points wide, so a 1190-pixel-wide photo is scaled by 0.5.
     * Any exception makes it return false; both streams are closed in finally, and errors while
     * closing are ignored.
     */
    private boolean convertJpegToPdf(final String inputFileName, final String outputFileName) {
        boolean result = true;
        FileOutputStream outputFile = null;
        FileInputStream input = null;
        
        try {
            outputFile = new FileOutputStream(outputFileName);
            final com.pdfjet.PDF document = new com.pdfjet.PDF(outputFile);

            final File infile = new File(inputFileName);
            input = new FileInputStream(infile);

            com.pdfjet.Image jpgImg = new com.pdfjet.Image(document, input, com.pdfjet.ImageType.JPG);
            final float scaler = jpgImg.getWidth();
            final com.pdfjet.Page tmp = new com.pdfjet.Page(document, com.pdfjet.A4.PORTRAIT);
            jpgImg.scaleBy(tmp.getWidth() / scaler);
            jpgImg.setPosition(0.0f, 0.0f);
            jpgImg.drawOn(tmp);

            // Flushing the document writes the PDF out; without it the output file would be left
            // incomplete before close.
            document.flush();

        } catch (FileNotFoundException e) {
            result = false;
        } catch (Exception e) {
            result = false;
        } finally {
            try {
                if (outputFile != null) {
                    outputFile.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
            }
        }
        return result;
    }

    private void sendFaxDocument() {
        if (mediaFile != null) {
            final String mediaFilePath = mediaFile.getAbsolutePath();
            // String.replace changes every ".jpg" in the path, for example "/media/IMG_1.jpg"
            // becomes "/media/IMG_1.pdf".
            final String tempPdfName = mediaFilePath.replace(".jpg", ".pdf");
            // A failed conversion sends nothing and shows nothing.
            if (convertJpegToPdf(mediaFilePath, tempPdfName)) {
                final File pdfDocument = new File(tempPdfName);

                final Attachment pdfAttachment = new Attachment.AttachmentBuilder()
                        .setType(Attachment.AttachmentType.PDF)
                        .setMediaFile(pdfDocument)
                        .setBody("")
                        .build();
                
                // A fax needs a number longer than one character and is addressed to the raw
                // number, not the normalized remote id.
                if (conversation.hasPhoneNumber()) {
                    FileMessage fileMessage = new FileMessage.FileMessageBuilder()
                            .setType(Message2.MessageType.FAX)
                            .setDirection(Message2.MessageDirection.OUTBOUND)
                            .setFrom(ownerId)
                            .setTo(conversation.getPhoneNumber())
                            .setBody("")
                            .setAttachment(pdfAttachment)
                            .build();

                    MessagesManager.INSTANCE.processOutgoing(this, fileMessage);
                } else {
                    showPhoneUnavailablePrompt();
                }
            }
        } else {
            showToast(getString(R.string.error_media_file_not_found));
        }
    }

    private void handleVideoResult() {
        if (mediaFile != null) {
            // When the camera could not be given an output URI, the first row of queryVideos
            // replaces mediaFile, unless that path contains "AppMedia" or is null, in which case
            // the pre-created file is kept.
            if (!DeviceInfo.supportsOutputUri()) {
                Cursor cursor = null;
                try {
                    cursor = MediaStorage.queryVideos(getContentResolver());
                    if (cursor != null && cursor.moveToFirst()) {
                        final String videoFile = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                        if (videoFile != null && !videoFile.contains("AppMedia")) {
                            mediaFile = new File(videoFile);
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // The MediaScanClient is built from this activity and the path; this method keeps no
            // reference to it and builds no message itself.
            final String mediaFilePath = mediaFile.getAbsolutePath();
            @SuppressWarnings("unused")
            final MediaScanClient client = new MediaScanClient(this, this, mediaFilePath);
        } else {
            showToast(getString(R.string.error_media_file_not_found));
        }
    }

    private void handleImagePick(final Intent data) {

        // Checking that the user did not cancel the selecting operation
        if (data == null) {
            AlertUtils.showAlert(this, getString(R.string.error_no_media_file_selected), false);
            return;
        }

        // Getting the tapped image
        final Uri tappedImage = data.getData();
        if (tappedImage != null) {
            final String filePath = MediaStorage.queryDataPath(getContentResolver(), tappedImage);
            // A null path or one starting with "http" means the image is not stored on the device,
            // so it cannot be sent.
            if (filePath == null || filePath.startsWith("http")) {
                AlertUtils
                        .showAlert(this, getString(R.string.prompt_media_file_not_stored_locally_cannot_send_message), true);
                return;
            }
            final Bitmap bitmap = BitmapUtils.decodeFile(filePath);

            // Preparing the local file
            final File bitmapFile = MediaStorage.createMediaFile(Attachment.AttachmentType.IMAGE);
            if (bitmapFile != null) {
                if (BitmapUtils.saveToFile(bitmap, bitmapFile) == null) {
                    showToast("Cannot send message, error accured, please try again!");
                    return;
                }

                // Creating the thumbnail
                final File thumbnailFile = createThumbnail(bitmap);
                final Attachment content = new Attachment.AttachmentBuilder()
                        .setType(Attachment.AttachmentType.IMAGE)
                        .setMediaFile(bitmapFile)
                        .setThumbnailFile(thumbnailFile)
                        .setBody("")
                        .build();
                sendContent(content);
            } else {
                AlertUtils.showAlert(this, getString(R.string.error_no_storage_directory_available), true);
            }
        } else {
            showToast(getString(R.string.error_media_file_not_found));
        }
    }

    private void handleVideoPick(final Intent data) {
        if (data == null) {
            AlertUtils.showAlert(this, getString(R.string.error_no_media_file_selected), false);
            return;
        }

        // Getting the tapped video
        final Uri tappedVideo = data.getData();
        if (tappedVideo != null) {

            // The thumbnail comes from the MediaStore id and is saved before the path is checked,
            // so it is written even when the video cannot be sent.
            final int id = MediaStorage.queryMediaId(getContentResolver(), tappedVideo);

            // Generating the thumbnail
            final File thumbnail = BitmapUtils.saveToFile(BitmapUtils.loadThumbnail(getContentResolver(), id),
                    MediaStorage.createThumbnailFile(this, Attachment.AttachmentType.VIDEO));
            final String videoPath = MediaStorage.queryFirstDataPath(getContentResolver(), tappedVideo);
            if (videoPath == null) {
                Toast.makeText(this, getString(R.string.prompt_media_file_not_stored_locally), Toast.LENGTH_LONG).show();
            } else {
                // Unlike picked images, the picked video file itself is attached, with no copy.
                final File videoFile = new File(videoPath);
                final Attachment videoAttachment = new Attachment.AttachmentBuilder()
                        .setType(Attachment.AttachmentType.VIDEO)
                        .setMediaFile(videoFile)
                        .setThumbnailFile(thumbnail)
                        .setBody("")
                        .build();

                sendContent(videoAttachment);
            }
        } else {
            showToast(getString(R.string.error_media_file_not_found));
        }
    }

    private void handleTranslationResult(Intent data) {
        MessageTranslationProperties props = data.getParcelableExtra("TranslatorMtpObject");
        // Supported settings are only reported to analytics here; an unsupported result shows the
        // translation error alert.
        if (MessagesManager.INSTANCE.isTranslationSupported(props)) {
            Analytics analytics = Analytics.getInstance();
            analytics.trackTranslate(props.isEnabled(), props.getScope(), props.getUserLanguage(), props.getPartnerLanguage());
        } else {
            AlertUtils.showAlert(this, getString(R.string.error_translating_message), true);
        }
    }

    private void showLocationDisabledDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog
                .setMessage(getString(R.string.prompt_gps_status))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.action_dialog_positive_btn),
                        new LocationSettingsClickListener(this))
                .setNegativeButton(getString(R.string.action_dialog_negative_btn),
                        new CancelDialogListener(this));
        alertDialog.create().show();
    }

    private void handleLocationResult(final Intent data) {
        // Both extras default to 0, so exactly (0, 0) is read as no location; a latitude of 0 with
        // a longitude of 12.5 is still sent.
        final double latitude = data.getDoubleExtra("myLocationLatitude", 0);
        final double longitude = data.getDoubleExtra("myLocationLongitude", 0);
        if (latitude != 0 || longitude != 0) {
            String address = data.getStringExtra("myLocationAddress");
            // Without an address from the map screen, the coordinates are formatted as the
            // location text instead.
            if (TextUtils.isEmpty(address)) {
                address = MyLocationMapFragmentActivity.coordinatesText(this, latitude, longitude);
            }
            
            final Attachment locationAttachment = new Attachment.AttachmentBuilder()
                    .setType(Attachment.AttachmentType.LOCATION)
                    .setLocationText(address)
                    .setLatitude(latitude)
                    .setLongitude(longitude)
                    .build();

            sendContent(locationAttachment);
        } else {
            Toast.makeText(this, getString(R.string.error_location_not_found), Toast.LENGTH_LONG).show();
        }
    }

    private boolean hasConversation() {
        // conversation is final and set at construction, so the null test never fails; the result
        // is whether a contact with a number or a group id is present.
        return (conversation != null) && conversation.isConversationAvailable();
    }
    
    /**
     * Static, so the fragment's loader can hold it without an activity reference. The fields are
     * set by initialize and, for contact, may be replaced by refreshContactInfo and
     * isContactLoaded.
     */
    public static class ConversationState {
        private Contact contact;
        private String groupId;
        private Context context;

        /**
         * The contactId parameter receives the "ContactCMGroup" common group from onCreate. A null
         * phoneNumber leaves any earlier contact in place rather than clearing it. groupId is
         * always overwritten, including with null.
         */
        public void initialize(final Context context, final String phoneNumber, final int contactId, final String groupId) {
            this.context = context;
            this.groupId = groupId;
            if (phoneNumber != null) {
                this.contact = DatabaseManager.INSTANCE.getContact(phoneNumber, contactId);
            }
        }

        /**
         * Re-reads the contact by its normalized number and id; with no contact it does nothing.
         */
        public void refreshContactInfo() {
            if (contact != null) {
                this.contact = DatabaseManager.INSTANCE.getContact(contact.getNormalizedNumber(), contact.getContactId());
            }
        }

        public boolean isConversationAvailable() {
            return hasContact();
        }

        public boolean hasContact() {
            // True for a contact with a number, or for any group id even without a contact.
            return (contact != null && contact.getNumber() != null) || groupId != null;
        }
        
        public boolean isGroupConversation(){
            return groupId != null;
        }

        /**
         * Publishes this conversation's contact id, number and group id to PhoneNumberFormatter.
         * It runs on every resume, so only the conversation on screen is published.
         */
        public void syncInfo() {
            PhoneNumberFormatter.INSTANCE.applyConversation(getContactId(), getPhoneNumber(), getGroupId());
        }

        public boolean hasPhoneNumber() {
            // Requires more than one character: "5" fails and "55" passes.
            return contact != null && contact.getNumber() != null && contact.getNumber().length() > 1;
        }

        public String getPhoneNumber() {
            return contact != null ? contact.getNumber() : null;
        }

        public String getRemoteId() {
            return contact != null ? contact.getNormalizedNumber() : null;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getGroupName() {
            GroupInfo group = DatabaseManager.INSTANCE.getGroup(groupId);
            // "" for an unknown group, so callers can test it with TextUtils.isEmpty.
            return group != null ? group.getName() : "";
        }

        /**
         * Only a group found in the database and marked inactive counts as closed; contact
         * conversations and unknown groups are open.
         */
        public boolean isGroupClosed() {
            boolean closed = false;
            if (isGroupConversation()) {
                GroupInfo group = DatabaseManager.INSTANCE.getGroup(groupId);
                if (group != null) {
                    closed = group.isInactive();
                }
            }
            return closed;
        }

        public int getContactId() {
            return contact != null ? contact.getContactId() : -1;
        }

        public int getContactAndroidId() {
            return contact != null ? contact.getContactId() : -1;
        }

        public Bitmap getContactPhoto() {
            return contact != null ? contact.loadAvatar(context) : null;
        }

        public boolean isMemberOfGroup() {
            // False without a contact; it reads the same value as isGroupMember below.
            return contact == null ? false : contact.hasMultipleEntries();
        }

        /**
         * An empty list rather than null when there is no contact, so showContactChooser can take
         * its size directly.
         */
        private List<Integer[]> getCommonGroups(){
            return contact == null ? new ArrayList<Integer[]>() : contact.getEntries();
        }

        private String getContactDisplayName() {
            return contact != null ? contact.getDisplayName() : "";
        }

        /**
         * The group name wins over the contact's display name.
         */
        public String getTitle() {
            String value = "";
            if (isGroupConversation()) {
                value = getGroupName();
            } else if (contact != null) {
                value = getContactDisplayName();
            } else if (contact.getNumber() != null) {
                value = contact.getNumber();
            }
            return value;
        }

        public int getCommonGroup() {
            // Looked up by the raw phone number; the result keys contact details and message
            // queries.
            return DatabaseManager.INSTANCE.getContactGroupId(getPhoneNumber());
        }

        public String getDisplayNumber() {
            return contact != null ? contact.getNumber() : "";
        }

        /**
         * When the contact is not marked loaded and has a number, it is replaced by a fresh
         * database lookup. If that lookup returns null, the contact field itself becomes null, so
         * later calls see no contact.
         */
        public boolean isContactLoaded() {
            boolean contactLoaded = (contact != null) && contact.isLoaded();
            if (!contactLoaded && contact != null) {
                if (contact.getNumber() != null) {
                    contact = DatabaseManager.INSTANCE.getContact(contact.getNormalizedNumber(), contact.getContactId());
                }
                contactLoaded = (contact != null) && contact.isLoaded();
            }

            return contactLoaded;
        }
        
        public boolean isGroupMember(){
            return contact != null ? contact.hasMultipleEntries() : false;
        }

        /**
         * Returns "" rather than null when there is no contact. When
         * ApiConfig.isConnectionEnabled() is false, the contact address is rebuilt from its local
         * part and the service domain.
         */
        public String getChatAddress() {
            String address = "";
            if (contact != null) {
                address = contact.getAddress();
                if (!ApiConfig.isConnectionEnabled())
                    address = XmppStringUtils.completeJidFrom(XmppStringUtils.parseLocalpart(address), ApiConfig.getServiceDomain());
            }
            return address;
        }

        public XmppContact getJid() {
            // isContactLoaded may reload the contact before the address is built.
            return isContactLoaded() ? new XmppContact(getChatAddress()) : null;
        }

        /**
         * Lookup precedence is: any contact id (queried by its common group), then phone number,
         * then group id. Returns null when none applies.
         */
        public Cursor getConversationCursor() {
            Cursor cursor = null;
            if (getContactId() > 0 || getContactAndroidId() > 0) {
                cursor = MessagesManager.INSTANCE.queryByType(getCommonGroup());
            } else if (hasPhoneNumber()) {
                cursor = MessagesManager.INSTANCE.queryByKey(getPhoneNumber());
            } else if (isGroupConversation()) {
                cursor = MessagesManager.INSTANCE.queryByNumber(groupId);
            }
            return cursor;
        }

        /**
         * Cancels the message notification when the conversation on screen matches what
         * PhoneNumberFormatter holds as active: the same positive contact id, a number
         * PhoneNumberUtils.compare treats as equal, the same group id, or nothing active at all
         * (-1, null, null). Any other active conversation keeps its notification.
         */
        public void clearNotifications() {
            int activeId = PhoneNumberFormatter.INSTANCE.getActiveId();
            String activeNumber = PhoneNumberFormatter.INSTANCE.getActiveNumber();
            String activeGroup = PhoneNumberFormatter.INSTANCE.getActiveJid();
            
            if ((getContactId() > 0) && (getContactId() == activeId)) {
                new NotificationHelper().cancelMessageNotification();
            } else if ((activeNumber != null) && (getPhoneNumber() != null) && PhoneNumberUtils.compare(getPhoneNumber(), activeNumber)) {
                new NotificationHelper().cancelMessageNotification();
            } else if ((activeGroup != null) && (getGroupId() != null) && getGroupId().equals(activeGroup)) {
                new NotificationHelper().cancelMessageNotification();
            } else if (-1 == activeId && activeNumber == null && activeGroup == null) {
                new NotificationHelper().cancelMessageNotification();
            }
        }

        public boolean canAddMembers() {
            boolean result = false;
            // Only a conversation with a non-empty group id is checked, using the user id from the
            // session.
            if ((isConversationAvailable()) && (!TextUtils.isEmpty(groupId))) {
                result = SyncManager.INSTANCE.isGroupOwner(groupId, userId);
            }
            return result;
        }
    }

    /**
     * Holds the message list for the activity's ConversationState. Its loader fills the adapter,
     * and local broadcasts about data and chat-state changes arrive through dataReceiver while
     * resumed.
     */
    public static class MessagesFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks {

        /**
         * Registered with the activity's loader manager, so initLoader and restartLoader in this
         * fragment address the same loader.
         */
        static final int MESSAGES_LOADER_ID = 55;
        UniversalMessagingAdapter adapter;
        private BroadcastReceiver dataReceiver;
        /**
         * When false, reloadMessages leaves the loader alone.
         */
        boolean autoReload = true;
        ConversationState conversation;
        private Bitmap contactPhoto;
        private XmppManager chatSession = null;

        @Override
        @SuppressWarnings("unchecked")
        public void onLoadFinished(final Loader loader, final Object data) {
            // LoaderCallbacks is implemented raw, so the loader and data are cast back to their
            // cursor types here.
            Loader<Cursor> cursor = (Loader<Cursor>) loader;
            onCursorLoaded(cursor, (Cursor) data);
        }
          
        /**
         * May run before onActivityCreated; the photo is kept in the field and applied to the
         * adapter once it exists.
         */
        public void setContactPhoto(Bitmap contactPhoto) {
            this.contactPhoto = contactPhoto;
            if (adapter != null) {
                adapter.setAvatar(contactPhoto);
            }
        }

        /**
         * Same as setContactPhoto: the session is stored now and passed to the adapter when it is
         * created.
         */
        public void setChatSession(final XmppManager chatSession) {
            this.chatSession = chatSession;
            if (adapter != null) {
                adapter.setConnectionManager(chatSession);
            }
        }

        public boolean hasConversationData() {
            return conversation != null && conversation.isConversationAvailable();
        }

        /**
         * Takes the activity's own ConversationState instance, so the adapter, menu and loader all
         * read the same state the activity changes.
         */
        private void bindConversation() {
            final UniversalMessagingActivity messagesActivity = (UniversalMessagingActivity) getActivity();
            if (messagesActivity != null) {
                conversation = messagesActivity.conversation;
            }
        }

        @Override
        public void onActivityCreated(final Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            bindConversation();
            setHasOptionsMenu(true);
            dataReceiver = new MessagingBroadcastReceiver(this);
            // The adapter starts with the conversation's photo, but the setAvatar call below
            // replaces it with the one given through setContactPhoto, which may be null.
            final Bitmap contactPhoto = hasConversationData() ? conversation.getContactPhoto() : null;
            adapter = new UniversalMessagingAdapter(getActivity(), R.layout.message_list_item, null,
                    new String[]{"body"}, new int[]{R.id.messageListMessageBody}, contactPhoto, conversation);
            adapter.setAvatar(this.contactPhoto);
            adapter.setConnectionManager(chatSession);
            setListAdapter(adapter);
            getListView().setOnScrollListener(new LoadMoreScrollListener(this));
            // initLoader reuses a loader that already exists under this id; onResume then restarts
            // it.
            getActivity().getSupportLoaderManager().initLoader(MESSAGES_LOADER_ID, null, this);
        }
            
        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_universal_messages_list, container, false);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Reloads each time the fragment returns, so changes made while paused are shown.
            reloadMessages();

            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.belrorix.voxox.internal.DatabaseManager.MESSAGES_DATASET_UPDATE_COMPLETE");
            intentFilter.addAction("com.belrorix.voxox.internal.DatabaseManager.CONTACTS_DATASET_UPDATE_COMPLETE");
            intentFilter.addAction("XMPP Chat State Changed");
            intentFilter.addAction("com.belrorix.voxox.internal.DatabaseManager.GROUP_MESSAGING_DATASET_UPDATE_COMPLETE");
            // Registered for the four actions only while resumed; onPause removes it.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataReceiver, intentFilter);
        }

        @Override
        public void onPause() {
            super.onPause();
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataReceiver);
        }

        @Override
        public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.universal_messages_menu, menu);
            // Add members starts hidden and is shown only for a named group the user owns.
            MenuItem item = menu.findItem(R.id.universalMessages_add_group_members);
            item.setVisible(false);
            // Groups never show call or translate; an unnamed group also hides delete and details,
            // and a closed named group hides details. Contacts without a positive id hide details
            // and show add contact when supportsOutputUri is true.
            if (conversation.isGroupConversation()) {
                if (TextUtils.isEmpty(conversation.getGroupName())) {
                    menu.findItem(R.id.universalMessages_call).setVisible(false);
                    menu.findItem(R.id.universalMessages_translate_messages).setVisible(false);
                    menu.findItem(R.id.universalMessages_delete_messages).setVisible(false);
                    menu.findItem(R.id.universalMessages_show_contact_details).setVisible(false);
                } else {
                    menu.findItem(R.id.universalMessages_call).setVisible(false);
                    menu.findItem(R.id.universalMessages_translate_messages).setVisible(false);
                    if (conversation.canAddMembers()) {
                        item.setVisible(true);
                    }
                    if (conversation.isGroupClosed()) {
                        menu.findItem(R.id.universalMessages_show_contact_details).setVisible(false);
                    }
                }
            } else if (conversation.getContactId() <= 0) {
                menu.findItem(R.id.universalMessages_show_contact_details).setVisible(false);
                if (DeviceInfo.supportsOutputUri()) {
                    menu.findItem(R.id.universalMessages_add_contact).setVisible(true);
                }
            }
        }

        @Override
        public boolean onOptionsItemSelected(final com.actionbarsherlock.view.MenuItem item) {
            boolean result = false;
            final int id = item.getItemId();
            // Home and id 0 return false so the activity handles them; every other item returns
            // true, though only delete does anything here.
            if (android.R.id.home == id || id == 0) {
                result = false;
            } else {
                if (R.id.universalMessages_delete_messages == id) {
                    final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setMessage(getActivity().getString(R.string.prompt_messages_thread_delete_confirm));
                    alert.setNegativeButton(getActivity().getString(R.string.action_cancel), new DismissDialogListener2(this));
                    final FragmentActivity activity = getActivity();
                    alert.setPositiveButton(getActivity().getString(R.string.action_delete),
                            new DeleteConversationClickListener(this, activity));

                    alert.create().show();
                }
                result = true;
            }
            return result;
        }

        /**
         * Does nothing while detached from an activity or while autoReload is false; otherwise it
         * restarts the loader, which runs a fresh query.
         */
        final void reloadMessages() {
            final SherlockFragmentActivity activity = getSherlockActivity();
            if (activity != null) {
                if (autoReload) {
                    activity.getSupportLoaderManager().restartLoader(MESSAGES_LOADER_ID, null, this);
                }
            }
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
        }

        @Override
        public Loader<Cursor> onCreateLoader(final int loader, final Bundle args) {
            // A new loader for each restart, reading the shared state at load time, so a changed
            // conversation is picked up.
            return new ConversationCursorLoader(getActivity(), conversation);
        }

        public void onCursorLoaded(final Loader<Cursor> cursorLoader, final Cursor cursor) {
            // The loader's cursor replaces the adapter's; onLoaderReset passes null so the adapter
            // releases it.
            adapter.swapCursor(cursor);
        }

        @Override
        public void onLoaderReset(final Loader loader) {
            adapter.swapCursor(null);
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void refreshTitle() {
            SherlockFragmentActivity activity = getSherlockActivity();
            // Only on devices where supportsOutputUri holds is the menu rebuilt and the title
            // reset from the conversation.
            if (activity != null && DeviceInfo.supportsOutputUri()) {
                activity.invalidateOptionsMenu();
                ((UniversalMessagingActivity) activity).setActionBarTitle(conversation.getTitle());
            }
        }

        /**
         * Runs getConversationCursor from the shared ConversationState; a null state gives a null
         * cursor.
         */
        public static final class ConversationCursorLoader extends AsyncCursorLoader {
            private final ConversationState state;

            public ConversationCursorLoader(final Context context, final ConversationState state) {
                super(context);
                this.state = state;
            }

            @Override
            public Cursor loadCursor() {
                Cursor cursor = null;
                if (state != null) {
                    cursor = state.getConversationCursor();
                }
                return cursor;
            }
        }
    }
}
