/*
 * Runs as one enum instance and serves four uses. It imports the phone book through ContactSync on
 * a background task and reports session event 11 when that finishes. It asks the legacy REST
 * service for the phone numbers of chat peers the database does not know, saves them under full
 * JIDs, and reports event 21. It picks a stable avatar colour from a key's hash. It also keeps two
 * conversation records under the instance lock: the conversation on screen, which isSuppressed
 * checks, and the one the last message notification was posted for.
 */
package com.belrorix.voxox.internal;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.PhoneNumberUtils;

import com.belrorix.voxox.api.response.ContactLookupData;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.Contact;
import com.belrorix.voxox.parser.ContactLookupParser;
import com.belrorix.voxox.utils.ApiParams;
import com.belrorix.voxox.utils.ContactSync;
import com.belrorix.voxox.utils.config.ApiConfig;
import com.belrorix.voxox.utils.tasks.HttpAsyncTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contact passes of the session (phone-book import, then names of unknown chat peers), avatar
 * colours, and the two conversation keys notifications depend on: the conversation on screen,
 * which suppresses its own notifications, and the one the message notification was last posted
 * for.
 */
public enum PhoneNumberFormatter {

    INSTANCE;

    /**
     * Eight opaque ARGB colours; colorFor picks one by hash, so the same key always gets the same
     * colour.
     */
    private static final int[] AVATAR_COLORS = {
            0xFF1E88E5, 0xFF43A047, 0xFFF4511E, 0xFF8E24AA,
            0xFF00ACC1, 0xFFFDD835, 0xFF6D4C41, 0xFFD81B60 };

    // conversation on screen, set by the messaging screen while it is in front
    private int conversationId = -1;
    /**
     * With conversationGroup, compared by isSuppressed; null matches nothing.
     */
    private String conversationNumber;
    private String conversationGroup;

    // conversation of the last message notification
    private int activeId = -1;
    /**
     * Read back by getActiveNumber; activeJid below holds the group id passed to
     * recordNotification.
     */
    private String activeNumber;
    private String activeJid;

    /** Imports the phone book in the background, then reports session event 11. */
    public void start(Context context) {
        // Each call starts a new import task; no check stops two imports running at once.
        new ImportTask(context).execute();
    }

    /** Looks up the numbers of chat peers not in the contacts, then reports session event 21. */
    public void updateContactNames() {
        // If no peer is unknown, event 21 is reported at once as NO_DATA_AVAILABLE and no request
        // is sent.
        List<String> users = DatabaseManager.INSTANCE.getUnknownJids();
        if (users.isEmpty()) {
            SessionManager2.INSTANCE.handleEvent(21, SessionManager2.SyncResult.NO_DATA_AVAILABLE);
        } else {
            new ContactNamesTask(users).execute();
        }
    }

    public String getDisplayName(String number, Context context) {
        Contact contact = DatabaseManager.INSTANCE.getContact(number, -1);
        // Falls back to the number itself when there is no contact or the contact has no display
        // name.
        return (contact != null && contact.getDisplayName() != null) ? contact.getDisplayName() : number;
    }

    public int getGroupColor(String groupId) {
        return colorFor(groupId);
    }

    public int getContactColor(int cmGroup) {
        // For example, cmGroup 5 becomes "5", hash 53, index 53 % 8 = 5, so the colour is
        // 0xFFFDD835.
        return colorFor(String.valueOf(cmGroup));
    }

    public int getAddressColor(String number, String jid) {
        // The number takes priority and the JID is used only when the number is null; the key
        // passed on must not be null.
        return colorFor(number != null ? number : jid);
    }

    private int colorFor(String key) {
        // Masking off the sign bit keeps the index non-negative even for a negative hash. Key "a"
        // has hash 97, 97 % 8 = 1, giving 0xFF43A047.
        return AVATAR_COLORS[(key.hashCode() & 0x7fffffff) % AVATAR_COLORS.length];
    }

    /**
     * Replaces all three values together under the lock, so isSuppressed never sees a mix of old
     * and new values.
     */
    public synchronized void applyConversation(int contactId, String number, String groupId) {
        conversationId = contactId;
        conversationNumber = number;
        conversationGroup = groupId;
    }

    /** Forgets the conversation on screen, so its messages notify again. */
    public synchronized void clearCache() {
        applyConversation(-1, null, null);
    }

    public synchronized boolean isSuppressed(int contactId, String number, String groupId) {
        // Any one match suppresses. Contact ids must be above 0, so the -1 default never matches.
        // Numbers are compared with PhoneNumberUtils.compare rather than string equality, and a
        // null conversationGroup never equals a group id.
        return (contactId > 0 && contactId == conversationId)
                || (number != null && conversationNumber != null && PhoneNumberUtils.compare(number, conversationNumber))
                || (groupId != null && groupId.equals(conversationGroup));
    }

    /**
     * Overwrites all three values, so only the most recent notification's conversation is
     * remembered.
     */
    public synchronized void recordNotification(int contactId, String number, String groupId) {
        activeId = contactId;
        activeNumber = number;
        activeJid = groupId;
    }

    public synchronized int getActiveId() {
        return activeId;
    }

    public synchronized String getActiveNumber() {
        return activeNumber;
    }

    public synchronized String getActiveJid() {
        return activeJid;
    }

    private static class ImportTask extends AsyncTask<Void, Void, Void> {
        private final Context context;

        ImportTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the task's background thread; onPostExecute below runs afterwards on the
            // main thread.
            new ContactSync(context).run();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Reported as SUCCEEDED whenever the background step returns normally; nothing here
            // reports a failure.
            SessionManager2.INSTANCE.handleEvent(11, SessionManager2.SyncResult.SUCCEEDED);
        }
    }

    private static class ContactNamesTask extends HttpAsyncTask<ContactLookupData, ContactLookupParser> implements HttpAsyncTask.HttpAsyncTaskListener {
        private final List<String> users;

        ContactNamesTask(List<String> users) {
            this.users = users;
            // The task is its own listener, so the HttpAsyncTask callbacks come back to the
            // methods below.
            setListener(this);
        }

        @Override
        public void showProgress() {
        }

        @Override
        public void initUrl() {
            url = ApiConfig.getLegacyRestUrl();
        }

        @Override
        public void buildParams() {
            params = ApiParams.phonesByUsersParams(users, false);
        }

        @Override
        public void createResponse() {
            response = new ContactLookupParser();
        }

        @Override
        public void handleResult(Integer resultCode) {
            SessionManager2.SyncResult result = SessionManager2.SyncResult.FAILED;
            // Any non-zero result code leaves the result FAILED. Zero gives NO_DATA_AVAILABLE
            // unless the reply holds mappings.
            if (resultCode == 0) {
                result = SessionManager2.SyncResult.NO_DATA_AVAILABLE;
                ContactLookupData data = response.getResponse();
                if (data.hasMappings() && !data.getMappings().isEmpty()) {
                    // The reply is keyed by the JID's local part, as it was asked.
                    Map<String, String> numbers = new HashMap<String, String>();
                    for (Map.Entry<String, String> entry : data.getMappings().entrySet()) {
                        // Turns each user name back into a full JID on the service domain, for
                        // example "u1" becomes "u1@" followed by the domain, so the saved keys
                        // match the stored chat peers.
                        numbers.put(org.jxmpp.util.XmppStringUtils.completeJidFrom(entry.getKey(),
                                ApiConfig.getServiceDomain()), entry.getValue());
                    }
                    DatabaseManager.INSTANCE.savePhoneNumbers(numbers);
                    result = SessionManager2.SyncResult.SUCCEEDED;
                }
            }
            // Every path through handleResult ends here, so each completed lookup reports event 21
            // exactly once.
            SessionManager2.INSTANCE.handleEvent(21, result);
        }
    }
}
