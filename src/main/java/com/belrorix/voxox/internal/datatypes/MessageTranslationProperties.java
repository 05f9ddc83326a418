/*
 * Mutable, parcelable translation settings. They hold whether translation is on, the user and
 * partner languages, and which message direction is covered, plus source and target ids and the
 * original and translated text. appliesTo combines the enabled flag with the scope to decide
 * whether a message of a given direction should be translated. The Parcel constructor and
 * writeToParcel must keep the same field order.
 */
package com.belrorix.voxox.internal.datatypes;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageTranslationProperties implements Parcelable{
    private int     sourceId;
    private int     targetId;
    private boolean enabled;
    private String  originalText;
    private String  translatedText;
    private String  userLanguage;
    private String  partnerLanguage;
    private Message2.MessageDirection scope;

    /**
     * Starts disabled, with English as the user language, Spanish as the partner language and
     * scope ALL; both ids are -1 and both texts are empty.
     */
    public MessageTranslationProperties() {
        resetDefaults();
        sourceId = -1;
        targetId = -1;
        originalText = "";
        translatedText = "";
    }

    public int      getSourceId()        { return sourceId; }
    public int      getTargetId()        { return targetId; }
    public boolean  isEnabled()          { return enabled; }
    public String   getOriginalText()    { return originalText; }
    public String   getTranslatedText()  { return translatedText; }
    public String   getUserLanguage()    { return userLanguage; }
    public String   getPartnerLanguage() { return partnerLanguage; }
    public Message2.MessageDirection getScope()       { return scope; }

    public void     setSourceId(int id)                       { sourceId = id; }
    public void     setTargetId(int id)                       { targetId = id; }
    public void     setEnabled(boolean value)                 { enabled = value; }
    public void     setOriginalText(String value)             { originalText = value; }
    public void     setTranslatedText(String value)           { translatedText = value; }
    public void     setUserLanguage(String language)          { userLanguage = language; }
    public void     setPartnerLanguage(String language)       { partnerLanguage = language; }
    public void     setScope(Message2.MessageDirection value)       { scope = value; }
    /**
     * The index is a MessageDirection ordinal; a value outside the enum's range throws
     * ArrayIndexOutOfBoundsException.
     */
    public void     setScopeByIndex(int index)                { scope = Message2.MessageDirection.values()[index]; }

    public boolean  isScopeAll() {
        return ( scope == Message2.MessageDirection.ALL );
    }

    public boolean  hasSourceId() {
        // Zero counts as no id, as does the default -1.
        return sourceId > 0;
    }

    /**
     * A message is eligible for translation if translation is enabled
     * and the scope is ALL or equals the given direction.
     *
     * @param direction direction of the message to test
     */
    public boolean  appliesTo(Message2.MessageDirection direction) {
        // When disabled, the result is always false. With scope ALL, every direction applies;
        // otherwise only an exact match does, so a scope set to direction d gives true for d and
        // false for any other direction.
        boolean applies = false;
        if ( isEnabled() ) {
            // if properties enabled, then test direction/scope setting
            boolean ALL = isScopeAll();
            if (!ALL)
                applies = (direction == getScope());
            else
                applies = ALL;
        }
        return applies;
    }

    public void resetDefaults() {
        setEnabled(false);
        setUserLanguage("en");
        setPartnerLanguage("es");
        setScope(Message2.MessageDirection.ALL);
    }

    /*parcelable stuff*/

    MessageTranslationProperties(Parcel in) {
        // Reads the fields in exactly the order writeToParcel writes them; the enabled flag
        // travels as 1 or 0.
        sourceId = in.readInt();
        targetId = in.readInt();
        enabled = in.readInt() == 1;
        originalText = in.readString();
        translatedText = in.readString();
        userLanguage = in.readString();
        partnerLanguage = in.readString();
        // The scope travels as its ordinal, so writer and reader must share the same
        // MessageDirection order.
        scope = Message2.MessageDirection.values()[in.readInt()];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeInt(sourceId);
        dest.writeInt(targetId);
        dest.writeInt(enabled ? 1 : 0);
        dest.writeString(originalText);
        dest.writeString(translatedText);
        dest.writeString(userLanguage);
        dest.writeString(partnerLanguage);
        // The scope must be non-null here, since ordinal() is called on it.
        dest.writeInt(scope.ordinal());
    }

    public static final Parcelable.Creator<MessageTranslationProperties> CREATOR = new MessageTranslationPropertiesCreator();
}
