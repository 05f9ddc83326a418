/*
 * Immutable SMS message on top of Message2, always created through SmsMessageBuilder. The
 * builder's build method fills defaults for type, timestamp, status and attachment, then rejects a
 * message that lacks a usable direction, from, to, body or status. Each copy method loads every
 * field of an existing message into a new builder through the protected copy constructor, changes
 * one or two values and rebuilds, so copies go through the same defaults and checks. The Message2
 * overrides just delegate to the copy methods.
 */
package com.belrorix.voxox.internal.datatypes;

import android.util.Log;

import java.io.File;

public final class SmsMessage extends Message2 {

    protected SmsMessage(SmsMessageBuilderBase<?> builder) {
    	super(builder);
    }

    /**
     * A null status is not rejected: build replaces it with NEW, so copyWithStatus(null) yields a
     * NEW copy.
     */
    public SmsMessage copyWithStatus(MessageStatus status) {
        return new SmsMessageBuilder(this).setStatus(status).build();
    }
    
    /**
     * The attachment must be non-null, because toJsonString is called on it before anything else.
     */
    public SmsMessage copyWithStatusAndAttachment(MessageStatus status, Attachment attachment) {
        // The message body is replaced by the attachment's JSON form, so the text and attachment of
        // the copy stay in step.
        return new SmsMessageBuilder(this).setBody(attachment.toJsonString()).setStatus(status).setAttachment(attachment).build();
    }
    
    // the given text is stored as the translation of the message
    public SmsMessage withStatusAndBody(MessageStatus status, String body) {
        // Only the translation and status change; the original body is kept as it was.
        return new SmsMessageBuilder(this).setTranslation(body).setStatus(status).build();
    }
    
    @Override
    public Message2 withStatus(MessageStatus status) {
        // Delegates to copyWithStatus so both entry points share one copy path.
        return copyWithStatus(status);
    }
    
    public Message2 copyWithStatusAndBody(MessageStatus status, String body) {
        // Same result as withStatusAndBody, typed as Message2.
        return withStatusAndBody(status, body);
    }
    
    @Override
    public Message2 withStatusAndAttachment(MessageStatus status, Attachment attachment) {
        return copyWithStatusAndAttachment(status, attachment);
    }
    
    /**
     * The self-referencing type parameter lets the inherited MessageBuilder setters return the
     * concrete builder type, so chains like setFrom(...).setTo(...) keep compiling against
     * SmsMessageBuilder.
     */
    protected static abstract class SmsMessageBuilderBase<T extends SmsMessageBuilderBase<T>> extends com.belrorix.voxox.internal.datatypes.Message2.MessageBuilder<T> {
    	protected SmsMessageBuilderBase() {
		}
    	
        public SmsMessage build() {
            if (type == null) {
            	 super.setType(MessageType.SMS);
            }
            
            // A time of 0 counts as unset and becomes the current wall-clock millis. A copy keeps
            // the original's created time, because the copy constructor sets it and that value is
            // already non-zero.
            if (time == 0) {
            	super.setTimestamp(System.currentTimeMillis());
            }
            
            // Missing status defaults to NEW before validation, so status never fails the later
            // check.
            if (status == null) {
            	super.setStatus(MessageStatus.NEW);
            }
            
            // A missing attachment becomes an attachment of type NONE, so toString and callers see
            // an attachment object rather than null.
            if (attachment == null) {
            	super.setAttachment(new Attachment.AttachmentBuilder().setType(Attachment.AttachmentType.NONE).build());
            }

                SmsMessage msg = new SmsMessage(self());
                // Direction must be set and must not be ALL; from, to and body must be present.
                // The values are logged under the "SMSMessage" tag before the
                // IllegalStateException is thrown.
                if (null == msg.getDirection()  || msg.getDirection() == MessageDirection.ALL || null == msg.getFrom() || null == msg.getTo() || null == msg.getBody() || null == msg.getStatus()) {
                    Log.e("SMSMessage", "build() : " + msg.getDirection() + " : " + msg.getFrom() + " : " + msg.getTo() + " : "+ msg.getBody()+ " : " + msg.getStatus() );
                    throw new IllegalStateException();
                }
                return msg;
        }
    }

    public static class SmsMessageBuilder extends SmsMessageBuilderBase<SmsMessageBuilder> {
        public SmsMessageBuilder() {
        }
        
        /**
         * Copies every Message2 field the builder exposes, including translation, id, extra,
         * position and both timestamps, so a copy differs only in what the caller then overrides.
         */
        protected SmsMessageBuilder(SmsMessage sms) {
        	this.setType(sms.getType()).setFrom(sms.getFrom()).setTo(sms.getTo()).setBody(sms.getBody()).setTranslation(sms.getTranslation()).setMessageId(sms.getMessageId()).setDirection(sms.getDirection()).setExtra(sms.getExtra()).setServerTimestamp(sms.getServerTimestamp()).setTimestamp(sms.getCreated()).setStatus(sms.getStatus()).setAttachment(sms.getAttachment()).setPosition(sms.getPosition());
        }

        @Override
        protected SmsMessageBuilder self() {
            return this;
        }
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer(); 
        // richData stays null for attachment types other than LOCATION, IMAGE and VIDEO, and then
        // prints as "null".
        String richData = null;
        Attachment att = getAttachment(); 
        if(att != null){
            if(att.getType() == Attachment.AttachmentType.LOCATION){
                richData = att.getType() + ": lat=" + att.getLatitude() + ", lon=" + att.getLongitude() + ", address=" + att.getLocationText();
            }
            else if(att.getType() == Attachment.AttachmentType.IMAGE || att.getType() == Attachment.AttachmentType.VIDEO){
                // Either local file may be null; its path is printed as null in that case instead
                // of calling getAbsolutePath.
                File fullImage = att.getMediaFile();
                File thumbImage = att.getThumbnailFile();
                richData = att.getType() + ": url=" + att.getFile()
                            + ", thumbnail url=" + att.getThumbnail()
                            + ", path=" + ((fullImage == null) ? null : fullImage.getAbsolutePath())
                            + ", thumbnail path=" + ((thumbImage == null) ? null : thumbImage.getAbsolutePath());
            }
        }

        buffer.append("{ " +
                "{type : "+ ((null != getType()) ?getType().toString() : "null" ) +"} " 
                +"{from did : " + getFrom() +"} "
                +"{to did : " +getTo() +"} "
                +"{body : "+ getBody() +"} " 
                +"{translate : "+ getTranslation() +"} "
                +"{time stamp server : "+  getServerTimestamp() +"} "
                +"{creation time stamp local : "+  getCreated() +"} "
                +"{Id : " + getMessageId() +"} " 
                +"{direction : "+  ((null != getDirection()) ? getDirection().toString() : "null")+"} " 
                +"{rich data : " + ((richData == null) ? "null" : richData)+"} "
                +"{status : "+ ((null != getStatus()) ?getStatus().toString() : "null" )+"} "
                +"} ");
        return buffer.toString();
    }
}
