/*
 * Immutable contact record built through ContactBuilder, whose build() refuses a contact that has
 * neither a number nor an avatar key. Display and avatar helpers combine fields with fallbacks.
 * getDisplayLabel prefers the label CursorMapper resolves from labelColumn and falls back to the
 * display name. loadAvatar tries VCardHelper with the avatar key before decoding the default
 * avatar resource, and the entries list decides hasVisuals and hasMultipleEntries.
 */
package com.belrorix.voxox.internal.datatypes;

import android.content.Context;
import android.graphics.Bitmap;

import com.belrorix.voxox.utils.BitmapUtils;
import com.belrorix.voxox.utils.CursorMapper;
import com.belrorix.voxox.xmpp.VCardHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Immutable POJO to represent details about a contact. Use {@link Contact.ContactBuilder} to
 * construct instances.
 */
public class Contact {

    public static enum NumberKind {

        NOT_VOXOX_RELATED,
        DID_NUMBER,
        MOBILE_REGISTRATION_NUMBER
    }

    /**
     * Resource id of the default avatar; zero or negative means none, so loadDefaultAvatar returns
     * null and hasVisuals ignores it.
     */
    private final int defaultAvatarId;
    private final int contactId;
    private final String number;
    private final String displayName;
    private final String normalizedNumber;
    private final boolean voxoxUser;
    private final boolean favorite;
    private final int type;
    private final String avatarKey;
    private final String jid;
    private final String extra;
    private final int rank;
    private final String label;
    /**
     * Column key handed to CursorMapper.getLabel to produce the label that getDisplayLabel shows.
     */
    private final String labelColumn;
    /**
     * Held by reference from the builder, so later changes to the list passed to setEntries show
     * through. It must not be null, because hasVisuals and hasMultipleEntries call size() on it.
     */
    private final List<Integer[]> entries;
    private final int presence;
    private final String statusMessage;

    private Contact(ContactBuilder builder) {
        this.defaultAvatarId = builder.defaultAvatarId;
        this.contactId = builder.contactId;
        this.number = builder.number;
        this.displayName = builder.displayName;
        this.normalizedNumber = builder.normalizedNumber;
        this.labelColumn = builder.labelColumn;
        this.type = builder.type;
        this.avatarKey = builder.avatarKey;
        this.jid = builder.jid;
        this.extra = builder.extra;
        this.rank = builder.rank;
        this.label = builder.label;
        this.voxoxUser = builder.voxoxUser;
        this.favorite = builder.favorite;
        this.entries = builder.entries;
        this.presence = builder.presence;
        this.statusMessage = builder.statusMessage;
    }

    public int getDefaultAvatarId() {
        return defaultAvatarId;
    }

    public int getContactId() {
        return contactId;
    }

    public String getNumber() {
        return number;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getNormalizedNumber() {
        return normalizedNumber;
    }

    public boolean isVoxoxUser() {
        return voxoxUser;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public int getType() {
        return type;
    }

    public String getAvatarKey() {
        return avatarKey;
    }

    public String getExtra() {
        return extra;
    }

    public int getRank() {
        return rank;
    }

    public List<Integer[]> getEntries() {
        return entries;
    }

    // XMPP presence code, as in XmppContact: 0 offline, 1 available, 2 dnd, 3 xa, 4 away
    public int getPresence() {
        return presence;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    // nothing in the app records a blocked contact
    public boolean isBlocked() {
        return false;
    }

    // the contact's XMPP address (JID)
    public String getAddress() {
        return jid;
    }

    public boolean hasPhoneNumber() {
        // An empty string counts as no number, like null.
        return number != null && number.length() > 0;
    }

    /**
     * True once the contact's XMPP address is known, so it can be reached by chat.
     */
    public boolean isLoaded() {
        return jid != null && jid.length() > 0;
    }

    public boolean hasVisuals() {
        // True with a positive default avatar id or at least one entry; for example, id 0 with one
        // entry gives true.
        return (getDefaultAvatarId() > 0 || entries.size() > 0);
    }

    public boolean hasMultipleEntries() {
        // Needs two or more entries; a single entry gives false.
        return entries.size() > 1;
    }

    public boolean hasAvatarKey() {
        // Null and "" both count as no key, which sends loadAvatar straight to the default avatar.
        return !(avatarKey == null || avatarKey.equals(""));
    }

    public String getColumnLabel(Context context) {
        return CursorMapper.getLabel(context, labelColumn);
    }

    /**
     * If CursorMapper returns null or "" for the column, the display name is used, so a contact
     * with no resolvable label shows its name.
     */
    public String getDisplayLabel(Context context) {
        String label = getColumnLabel(context);
        boolean isLabelEmpty = (label == null || "".equals(label));
        return isLabelEmpty ? getDisplayName() : label;
    }

    /**
     * Tries the VCard avatar first and falls back to the default resource when there is no key or
     * the load returns null; the result is null only when both fail.
     */
    public Bitmap loadAvatar(Context context) {
        Bitmap bitmap = null;
        if (hasAvatarKey()) {
            bitmap = VCardHelper.loadAvatar(context, getAvatarKey());
        }
        return (bitmap != null) ? bitmap : loadDefaultAvatar(context);
    }

    public Bitmap loadDefaultAvatar(Context context) {
        // Decodes only for positive ids; otherwise returns null without touching resources.
        return (getDefaultAvatarId() > 0) ? BitmapUtils.decodeResource(context, getDefaultAvatarId()) : null;
    }

    public static class ContactBuilder  {

        private int defaultAvatarId;
        private int contactId;
        private String number;
        private String displayName;
        private String normalizedNumber;
        private boolean voxoxUser;
        private boolean favorite;
        private int type;
        private String avatarKey;
        private String jid;
        private String extra;
        private int rank;
        private String label;
        private String labelColumn;
        /**
         * Starts as a fresh empty list per builder, so a contact built without setEntries has no
         * entries rather than a null list.
         */
        private List<Integer[]> entries = new ArrayList<Integer[]>();
        private int presence;
        private String statusMessage;

        public ContactBuilder setDefaultAvatarId(int id) {
            this.defaultAvatarId = id;
            return this;
        }

        public ContactBuilder setContactId(int id) {
            this.contactId = id;
            return this;
        }

        public ContactBuilder setNumber(String number) {
            this.number = number;
            return this;
        }

        public ContactBuilder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public ContactBuilder setNormalizedNumber(String normalizedNumber) {
            this.normalizedNumber = normalizedNumber;
            return this;
        }

        public ContactBuilder setLabelColumn(String column) {
            this.labelColumn = column;
            return this;
        }

        public ContactBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public ContactBuilder setAvatarKey(String avatarKey) {
            this.avatarKey = avatarKey;
            return this;
        }

        public ContactBuilder setJid(String jid) {
            this.jid = jid;
            return this;
        }

        public ContactBuilder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public ContactBuilder setRank(int rank) {
            this.rank = rank;
            return this;
        }

        public ContactBuilder setLabel(String label) {
            this.label = label;
            return this;
        }

        public ContactBuilder setVoxoxUser(boolean voxoxUser) {
            this.voxoxUser = voxoxUser;
            return this;
        }

        public ContactBuilder setFavorite(boolean favorite) {
            this.favorite = favorite;
            return this;
        }

        public ContactBuilder setPresence(int presence) {
            this.presence = presence;
            return this;
        }

        public ContactBuilder setStatusMessage(String statusMessage) {
            this.statusMessage = statusMessage;
            return this;
        }

        public ContactBuilder setEntries(List<Integer[]> value) {
            this.entries = value;
            return this;
        }

        public Contact build() {
            final Contact contact = new Contact(this);
            // Rejects only when both number and avatar key are null; empty strings pass, and
            // either one alone is enough.
            if (contact.getNumber() == null && contact.getAvatarKey()  == null) {
                throw new IllegalStateException("Phone number -AND- XMPP JID cannot be null");
            }
            return contact;
        }
    }
}
