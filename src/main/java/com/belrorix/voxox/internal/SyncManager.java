/*
 * Holds the signed-in user's id, token and display name in a single enum instance and uses them as
 * credentials for every group request. loadState fills these from the session and the database,
 * and reset clears them. Each public request method starts a new HttpAsyncTask subclass against
 * the group messaging URL. On a zero result, most tasks update the local database through
 * DatabaseManager, and some chain a member fetch, before reporting to the Callback. Push events
 * for membership changes cause the same database updates and refetches. A set of color helpers
 * gives each sender in a group a chat bubble name, stepping through a bubble list.
 */
package com.belrorix.voxox.internal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.belrorix.voxox.api.request.group.ApiRequest;
import com.belrorix.voxox.api.request.group.ContactsUploadRequest;
import com.belrorix.voxox.api.request.group.CreateGroupRequest;
import com.belrorix.voxox.api.request.group.FetchConversationsRequest;
import com.belrorix.voxox.api.request.group.FetchMessagesRequest;
import com.belrorix.voxox.api.request.group.MarkReadRequest;
import com.belrorix.voxox.api.request.group.RenameGroupRequest;
import com.belrorix.voxox.api.request.group.UpdateSettingsRequest;
import com.belrorix.voxox.api.response.ApiResponse;
import com.belrorix.voxox.api.response.group.ContactsUploadResponse;
import com.belrorix.voxox.api.response.group.CreateGroupResponse;
import com.belrorix.voxox.api.response.group.FetchConversationsResponse;
import com.belrorix.voxox.api.response.group.FetchMessagesResponse;
import com.belrorix.voxox.api.response.group.MarkReadResponse;
import com.belrorix.voxox.api.response.group.RenameGroupResponse;
import com.belrorix.voxox.api.response.group.UpdateSettingsResponse;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.ChatBubbleList;
import com.belrorix.voxox.internal.datatypes.GroupChatMessage;
import com.belrorix.voxox.internal.datatypes.GroupInfo;
import com.belrorix.voxox.internal.datatypes.GroupMember;
import com.belrorix.voxox.internal.datatypes.GroupNewMember;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.utils.Analytics;
import com.belrorix.voxox.utils.ApiParams;
import com.belrorix.voxox.utils.config.ApiConfig;
import com.belrorix.voxox.utils.tasks.HttpAsyncTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.NameValuePair;

public enum SyncManager {
    INSTANCE;
    /**
     * success is true only when the task's integer result is 0. error is read from the response
     * object on every result, including successful ones.
     */
    public static interface Callback {
        void onResult(boolean success, String error);
    }

    /**
     * Starts at the int default 0 until loadState succeeds, and is set to -1 by reset.
     */
    private int activeId;
    private String activeToken;
    /**
     * Static, unlike the other two fields, but with one enum constant the getters behave the same
     * either way.
     */
    private static String activeAddress;

    /**
     * The user id string is parsed as an int, so a missing or non-numeric id throws. The empty
     * catch swallows any exception, so setters reached before the failure keep their new values
     * and the rest keep their old ones. The display name is looked up with the parsed user id.
     */
    public void loadState(Context context) {
        try {
            int id = Integer.parseInt(SessionManager.INSTANCE.getUserId(context));
            INSTANCE.setActiveId(id);
            INSTANCE.setActiveToken(SessionManager.INSTANCE.getUserKey(context));
            INSTANCE.setActiveAddress(DatabaseManager.INSTANCE.getDisplayNameByGroup(id));
        } catch (Exception ex) {
        }
    }
    /**
     * After reset, isActiveId matches only -1, and the token and address are null, so requests
     * built before the next loadState carry no credentials.
     */
    public void reset() {
        INSTANCE.setActiveId(-1);
        INSTANCE.setActiveToken(null);
        INSTANCE.setActiveAddress(null);
    }
    private void setActiveId(int id) {this.activeId = id;}
    private void setActiveToken(String token) {this.activeToken = token;}
    private void setActiveAddress(String address) {SyncManager.activeAddress = address;}
    public int getActiveId() {return this.activeId;}
    public String getActiveToken() {return this.activeToken;}
    public String getActiveAddress() {return activeAddress;}
    /**
     * These are plain aliases of the getters. Tasks call them inside buildParams rather than
     * copying the values in their constructors.
     */
    public int currentId() {return this.getActiveId();}
    public String currentToken() {return this.getActiveToken();}
    public String currentAddress() {return this.getActiveAddress();}
    public boolean isActiveId(int id) {return (id == this.getActiveId());}

    /**
     * Fills in the HttpAsyncTask hooks shared by all requests and registers itself as its own
     * listener so that handleResult receives the outcome. Subclasses override createResponse to
     * put a request object into the inherited response field. handleResult reads its error message
     * from that field, so it depends on createResponse having set it.
     */
    private class BaseTask<T extends ApiResponse, U extends ApiRequest<T>> extends HttpAsyncTask<T, U> implements HttpAsyncTask.HttpAsyncTaskListener {
        Callback callback;
        public BaseTask(Callback callback) {
            this.callback = callback;
            this.setListener(this);
        }
        @Override
        public void initUrl() {url = ApiConfig.getGroupMessagingUrl();}
        @Override
        public void createResponse() {}
        @Override
        public void buildParams() {}
        @Override
        public void showProgress() {}
        @Override
        public void handleResult(Integer response) {if (callback != null) {callback.onResult(response==0, this.response.getErrorMessage());}}
    }
    /**
     * The status is fixed to ACTIVE, so a newly created group is always saved locally as active.
     */
    private class  CreateGroupTask    extends BaseTask<CreateGroupResponse,    CreateGroupRequest>    implements HttpAsyncTask.HttpAsyncTaskListener {
        private String name;
        private int type;
        private String extra;
        private boolean isPrivate;
        private GroupInfo.GroupStatus status = GroupInfo.GroupStatus.ACTIVE;

        public CreateGroupTask(String name, int type, String extra, boolean isPrivate, Callback callback) {
            super(callback);
            this.name = name;
            this.type = type;
            this.extra = extra;
            this.isPrivate = isPrivate;
        }
        @Override
        public void createResponse() {response = new CreateGroupRequest();}
        @Override
        public void buildParams() {params = ApiParams.createGroupParams(name, currentId(), currentToken(), currentAddress(), type, extra, isPrivate);}

        /**
         * On success, saves the group under the server-assigned id and starts a member fetch with
         * no callback and markAsRead false, so no groups-updated broadcast follows. It then
         * records the creation. The caller's callback runs after these steps for every result.
         */
        @Override
        public void handleResult(Integer response) {
            if (response == 0) {
                CreateGroupResponse r = ((CreateGroupRequest) this.response).getResponse();
                DatabaseManager.INSTANCE.saveGroup(r.getGroupId(), name, status, type, isPrivate, extra);
                SyncManager.this.fetchMessages(r.getGroupId(), null, false);
                Analytics.getInstance().recordGroupCreated();
            }
            super.handleResult(response);
        }
    }
    /**
     * Renames the local copy only after the server accepts the change. The callback is reported
     * for every result.
     */
    private class  RenameGroupTask    extends BaseTask<RenameGroupResponse,    RenameGroupRequest> {
        private String groupId;
        private String newName;

        public RenameGroupTask(String groupId, String newName, Callback callback) {
            super(callback);
            this.groupId = groupId;
            this.newName = newName;
        }

        @Override
        public void createResponse() {response = new RenameGroupRequest();}
        @Override
        public void buildParams() {
            params = ApiParams.renameGroupParams(currentId(), currentToken(), groupId, newName);
        }

        @Override
        public void handleResult(Integer response) {
            if (response == 0) {
                DatabaseManager.INSTANCE.renameGroup(groupId, newName);
            }
            super.handleResult(response);
        }
    }
    /**
     * Uploads new members for a group. On success, the caller's callback is not answered here but
     * is handed on to the member fetch that follows.
     */
    private class  ContactsUploadTask extends BaseTask<ContactsUploadResponse, ContactsUploadRequest> {
        private String groupKey;
        private Collection<GroupNewMember> contacts;

        public ContactsUploadTask(String groupKey, Collection<GroupNewMember> contacts, Callback callback) {
            super(callback);
            this.groupKey = groupKey;
            this.contacts = contacts;
        }

        @Override
        public void createResponse() {response = new ContactsUploadRequest();}
        @Override
        public void buildParams() {
            params = ApiParams.addMembersParams(currentId(), currentToken(), groupKey, contacts);
        }

        /**
         * On success, super is skipped because the chained fetchMessages call owns the callback.
         * The caller therefore hears the result of that refetch, with a groups-updated broadcast
         * because the flag is true. Only on failure is the callback answered directly.
         */
        @Override
        public void handleResult(Integer response) {
            if (response == 0) {
                SyncManager.this.fetchMessages(groupKey, this.callback, true);
                // Counts the uploaded members; for example, three new contacts record 3.
                Analytics.getInstance().addGroupMember(contacts.size());
            } else {
                super.handleResult(response);
            }
        }
    }
    /**
     * The parameters come from removeMemberParams with the group key and a member id, so a
     * successful call removes that member on the server.
     */
    private class  UpdateSettingsTask extends BaseTask<UpdateSettingsResponse, UpdateSettingsRequest> {
        private String settingKey;
        private int settingValue;
        public UpdateSettingsTask(String settingKey, int settingValue, Callback callback) {
            super(callback);
            this.settingKey = settingKey;
            this.settingValue = settingValue;
        }

        @Override
        public void createResponse() {response = new UpdateSettingsRequest();}
        @Override
        public void buildParams() {
            params = ApiParams.removeMemberParams(currentId(), currentToken(), settingKey, settingValue);
        }

        @Override
        public void handleResult(Integer response) {
            // The admin is never removed from the local member list. If the affected id is the
            // current user, who left, the group is only deactivated; another member's removal
            // leaves it as it is.
            if (response == 0) {
                // if the id is not the admin, remove it from the list
                if (DatabaseManager.INSTANCE.getGroupAdminId(settingKey) != settingValue) {
                    DatabaseManager.INSTANCE.removeGroupMember(settingKey, settingValue);
                }
                if (INSTANCE.isActiveId(settingValue)) {
                    DatabaseManager.INSTANCE.deleteGroup(settingKey, true);
                }
            }
            super.handleResult(response);
        }
    }
    /**
     * The int constructor sends that filter and leaves the address empty, so every returned group
     * has its members fetched. The string constructor sends -1 as the filter and limits member
     * fetches to the matching group.
     */
    private class  FetchConversationsTask extends BaseTask<FetchConversationsResponse,  FetchConversationsRequest> {
        private int conversationFilter;
        private String addressFilter;
        public FetchConversationsTask(int filter, Callback callback) {
            super(callback);
            this.conversationFilter = filter;
            this.addressFilter = "";
        }
        public FetchConversationsTask(String addressFilter, Callback callback) {
            super(callback);
            this.conversationFilter = -1;
            this.addressFilter = addressFilter;
        }

        @Override
        public void createResponse() {response = new FetchConversationsRequest();}
        @Override
        public void buildParams() {params = ApiParams.groupsParams(currentId(), currentToken(), conversationFilter);}

        @Override
        public void handleResult(Integer response) {
            if (response == 0) {
                FetchConversationsResponse r = ((FetchConversationsRequest) this.response).getResponse();
                // A null response or an empty group list saves nothing, but the callback is still
                // reported below.
                if (r != null && r.getGroups().size() > 0) {
                    GroupInfo[] groups = r.getGroups().toArray(new GroupInfo[r.getGroups().size()]);
                    for (int i = 0; i < groups.length; i++) {
                        DatabaseManager.INSTANCE.saveGroup(groups[i]);
                        // Every returned group is saved, but members are fetched only for a
                        // case-insensitive match. For example, with filter "abc" and groups "ABC"
                        // and "xyz", both are saved and only ABC's members are fetched.
                        if (TextUtils.isEmpty(addressFilter) || groups[i].getGroupId().equalsIgnoreCase(addressFilter)) {
                            SyncManager.this.fetchMessages(groups[i].getGroupId(), null, true);
                        }
                    }
                }
            }
            super.handleResult(response);
        }
    }
    /**
     * Requests the group's member list through groupMembersParams and saves each returned
     * GroupMember. markAsRead only decides whether a groups-updated broadcast is sent afterwards.
     */
    private class  FetchMessagesTask  extends BaseTask<FetchMessagesResponse,   FetchMessagesRequest> {
        private String conversationId;
        private boolean markAsRead;

        public FetchMessagesTask(String conversationId, Callback callback, boolean markAsRead) {
            super(callback);
            this.conversationId  = conversationId;
            this.markAsRead      = markAsRead;
        }

        @Override
        public void createResponse() {response = new FetchMessagesRequest();}
        @Override
        public void buildParams() {params = ApiParams.groupMembersParams(currentId(), currentToken(), conversationId);}

        @Override
        public void handleResult(Integer response) {
            if (response == 0) {
                FetchMessagesResponse r = ((FetchMessagesRequest) this.response).getResponse();
                GroupMember[] messages = r.getMessages().toArray(new GroupMember[0]);
                for (int i = 0; i < messages.length; i++) {
                    GroupMember member = messages[i];
                    DatabaseManager.INSTANCE.saveGroupMember(member, false);
                }
                // Both create and conversation refetches pass their own values here:
                // CreateGroupTask passes false, while FetchConversationsTask and
                // ContactsUploadTask pass true.
                if (markAsRead) {
                    DatabaseManager.INSTANCE.broadcastGroupsUpdated();
                }
            }
            super.handleResult(response);
        }
    }

    /**
     * Sends deleteGroupParams for the key. On success, it removes the group locally with the flag
     * false, which is the same form used for a dissolved group. Leaving a group passes true
     * instead.
     */
    private class  MarkReadTask     extends BaseTask<MarkReadResponse,       MarkReadRequest> {
        private String key;

        public MarkReadTask(String key, Callback callback) {
            super(callback);
            this.key = key;
        }

        @Override
        public void createResponse() {response = new MarkReadRequest();}
        @Override
        public void buildParams() {params = ApiParams.deleteGroupParams(currentId(), currentToken(), key);}

        @Override
        public void handleResult(Integer response) {
            if (response == 0) {
                DatabaseManager.INSTANCE.deleteGroup(this.key, false);
            }
            super.handleResult(response);
        }
    }
    /**
     * Each call builds a fresh task and executes it. A created group always has type 1, extra "No"
     * and is not private.
     */
    public void createGroup(String kind, Callback callback) {new CreateGroupTask(kind, 1, "No", false, callback).execute();}
    public void renameGroup(String key, String kind, Callback callback) {new RenameGroupTask(key, kind, callback).execute();}
    public void uploadContacts(String groupKey, Collection<GroupNewMember> contacts, Callback callback) {new ContactsUploadTask(groupKey, contacts, callback).execute();}
    /**
     * addIds and numbers are read as parallel lists, so numbers needs at least as many entries as
     * addIds. Each number becomes the nickname of a non-admin member who is invited, confirmed and
     * not opted out. With no ids, no request is made and the callback is answered true directly,
     * so the callback must not be null in that case.
     */
    public void addGroupMembers(String groupKey, ArrayList<Integer> addIds, ArrayList<String> numbers, Callback callback) {
        if (addIds.size() > 0) {
            Collection<GroupNewMember> contacts = new ArrayList<GroupNewMember>();
            for (int i = 0; i < addIds.size(); i++) {
                contacts.add(new GroupNewMember.GroupNewMemberBuilder().setUserId(addIds.get(i)).setNickname(numbers.get(i)).setAdmin(false).setInvited(true).setOptOut(false).setConfirmed(true).build());
            }
            this.uploadContacts(groupKey, contacts, callback);
        } else {
            callback.onResult(true, null);
        }
    }
    /**
     * The id is the member to remove from the group.
     */
    public void updateSettings(String groupKey, int id, Callback callback) {new UpdateSettingsTask(groupKey, id, callback).execute();}
    /**
     * Passing the current user's id means a successful call deactivates this group locally.
     */
    public void updateActiveSetting(String groupKey, Callback callback) {new UpdateSettingsTask(groupKey, currentId(), callback).execute();}
    public void fetchMessages(String conversationId, Callback callback, boolean isSync) {new FetchMessagesTask(conversationId, callback, isSync).execute();}
    public void fetchConversations(String groupAddress, Callback callback) {new FetchConversationsTask(groupAddress, callback).execute();}
    /**
     * An id of 0 or less falls back to the empty address form, which sends -1 as the filter and
     * fetches members for every returned group.
     */
    public void fetchConversations(int id, Callback callback) {if (id > 0) {new FetchConversationsTask(id, callback).execute();} else {new FetchConversationsTask("", callback).execute();}}
    public void deleteGroup(String key, Callback callback) {new MarkReadTask(key, callback).execute();}

    /**
     * Only builds the send-message parameters from the current credentials. No task is started
     * here, so sending is left to the caller.
     */
    public List<NameValuePair> buildParams(String groupId, String payload, String mimeString) {
        return ApiParams.sendMessageParams(currentId(), currentToken(), groupId, payload, mimeString);
    }

    /**
     * Reactivates the group only when the event's payload user is the signed-in user, for example
     * when that user is added or creates the group.
     */
    private void handleEvent(GroupChatMessage event) {
        if (event.getPayloadUserId() == this.currentId()) {
            DatabaseManager.INSTANCE.activateGroup(event.getGroupId());
        }
    }

    /**
     * The cast throws for any Message2 that is not a GroupChatMessage. A null message passes the
     * cast and is ignored, as are events that are not membership changes.
     */
    void onPushEvent(Message2 message) {
        GroupChatMessage event = (GroupChatMessage) message;
        if (event != null) {
            if (event.isMembershipChange()) {
                // handle cascading changes
                if (event.isGroupDissolved()) {
                    // delete
                    DatabaseManager.INSTANCE.deleteGroup(event.getGroupId(), false);
                } else if (event.isMemberAdded() || event.isGroupCreated()) {
                    this.handleEvent(event);
                    // The group id is passed as the address filter, so all groups are saved but
                    // only this group's members are refetched.
                    this.fetchConversations(event.getGroupId(), null);

                } else if (event.isMemberRemoved() || event.isMemberLeft()) {
                    // A removal or leave aimed at the current user deactivates the whole group
                    // locally, with no refetch.
                    if (event.getPayloadUserId() == this.currentId()) {
                        // deactivate if it's me
                        DatabaseManager.INSTANCE.deleteGroup(event.getGroupId(), true);
                    } else {
                        // The member removed is the payload's user, which can differ from the
                        // event's user; if that payload user is the current user the group is
                        // deactivated as well.
                        DatabaseManager.INSTANCE.removeGroupMember(event.getGroupId(), event.getPayload().getUserId());
                        if (INSTANCE.isActiveId(event.getPayload().getUserId())) {
                            DatabaseManager.INSTANCE.deleteGroup(event.getGroupId(), true);
                        }
                        // The refetch runs even when the check above has just deactivated the
                        // group.
                        this.fetchConversations(event.getGroupId(), null);
                    }
                }
            }
        }
    }

    /**
     * Returns false for an empty group id or an unknown group.
     */
    public boolean isGroupOwner(String groupId, int userId) {
        boolean matching = false;
        if (!TextUtils.isEmpty(groupId)) {
            GroupInfo group = DatabaseManager.INSTANCE.getGroup(groupId);
            if (group!=null && group.getOwnerId() == userId) {
                matching = true;
            }
        }
        return matching;
    }

    /**
     * Only chat messages whose body is group message JSON are handled, and only to make sure the
     * sender has a bubble color. A null database handle is passed through to DatabaseManager.
     */
    public void handleIncoming(GroupChatMessage message, Context context) {
        if (message != null && message.isMessage() && GroupChatMessage.isGroupMessageJson(message.getBody())) {
            this.ensureKey(message.getGroupId(), message.getUserId(), context, null);
        }
    }

    /**
     * Reads the group's last color, or seeds it with the first outgoing bubble name when none is
     * stored. It then selects that name in the system list and stores and returns the value
     * getNextValue gives after it. As a result, the seed stored first is replaced at once, and
     * each call moves the group's last color forward by one.
     */
    public String resolveSessionKey(String sessionKey, Context context, SQLiteDatabase sqQuery) {
        // determine session last color
        String color = DatabaseManager.INSTANCE.getLastColor(sessionKey, sqQuery);
        if (TextUtils.isEmpty(color)) {
            color = (new ChatBubbleList(context, ChatBubbleList.MESSAGE_TYPE_OUTGOING)).getBubbleName();
            DatabaseManager.INSTANCE.setLastColor(sessionKey, color, sqQuery);
        }

        // update the color to next
        ChatBubbleList bubbleList = new ChatBubbleList(context, ChatBubbleList.MESSAGE_TYPE_SYSTEM);
        bubbleList.selectByName(color);
        String nextColor = bubbleList.getNextValue();
        DatabaseManager.INSTANCE.setLastColor(sessionKey, nextColor, sqQuery);
        return nextColor;
    }
    /**
     * A color is assigned only when the sender has none, so a sender keeps their first color. Each
     * assignment also advances the group's last color through resolveSessionKey.
     */
    public void ensureKey(String sessionKey, int senderId, Context context, SQLiteDatabase sqQuery) {
        // attempt to retrieve if present
        String bubbleName = DatabaseManager.INSTANCE.getMemberColor(sessionKey, senderId, sqQuery);
        // if not present, resolve a color for the given group and assign it, saving to the database
        if (TextUtils.isEmpty(bubbleName)) {
            String color = this.resolveSessionKey(sessionKey, context, sqQuery);
            DatabaseManager.INSTANCE.setMemberColor(sessionKey, senderId, color, sqQuery);
        }
    }
    /**
     * Uses the application instance as context and resets the stored last color to the first
     * outgoing bubble name through the overload without a session key. It then has DatabaseManager
     * assign member colors on the same database handle.
     */
    public void clearDatabase(SQLiteDatabase sqQuery) {
        VoxoxApp app = VoxoxApp.getInstance();
        ChatBubbleList defaultList = new ChatBubbleList(app, ChatBubbleList.MESSAGE_TYPE_OUTGOING);
        String initialColor = defaultList.getBubbleName();
        DatabaseManager.INSTANCE.setLastColor(initialColor, sqQuery);
        DatabaseManager.INSTANCE.assignMemberColors(sqQuery);
    }
}
