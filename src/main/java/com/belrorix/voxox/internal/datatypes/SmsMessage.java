package com.belrorix.voxox.internal.datatypes;

import android.util.Log;

import java.io.File;

/**
 * SMS message whose builder fills in defaults and rejects a message without a usable direction,
 * both DIDs or a body.
 */
public final class SmsMessage extends Message2 {

    protected SmsMessage(SmsMessageBuilderBase<?> builder) {
    	super(builder);
    }

    public SmsMessage copyWithStatus(MessageStatus status) {
        return new SmsMessageBuilder(this).setMessageStatus(status).build2();
    }
    
    public SmsMessage copyWithStatusAndAttachment(MessageStatus status, Attachment attachment) {
        // The message body is replaced by the attachment's body, so the text and attachment of the
        // copy stay in step.
        return new SmsMessageBuilder(this).setBody(attachment.getBody()).setMessageStatus(status).setAttachment(attachment).build2();
    }
    
    // the given text is stored as the translation of the message
    public SmsMessage withStatusAndBody(MessageStatus status, String body) {
        return new SmsMessageBuilder(this).setTranslation(body).setMessageStatus(status).build2();
    }
    
    @Override
    public Message2 withStatus(MessageStatus status) {
        return copyWithStatus(status);
    }
    
    @Override
    public Message2 copyWithStatusAndBody(MessageStatus status, String body) {
        return withStatusAndBody(status, body);
    }
    
    @Override
    public Message2 withStatusAndAttachment(MessageStatus status, Attachment attachment) {
        return copyWithStatusAndAttachment(status, attachment);
    }
    
    protected static abstract class SmsMessageBuilderBase<T extends SmsMessageBuilderBase<T>> extends com.belrorix.voxox.internal.datatypes.Message2.MessageBuilder<T> {
    	protected SmsMessageBuilderBase() {
		}
    	
        /**
         * Defaults are applied before the check below, so only direction, the DIDs and the body
         * can make it fail.
         */
        public SmsMessage build2() {
            if (type == null) {
            	 super.setType(MessageType.SMS);
            }
            
            // Zero means "unset", so a timestamp of exactly 0 is replaced with the current time.
            if (localTimestamp == 0) {
            	super.setLocalTimestamp(System.currentTimeMillis());
            }
            
            if (messageStatus == null) {
            	super.setMessageStatus(MessageStatus.NEW);
            }
            
            // A NONE-type attachment stands in for a missing one, so built messages always carry
            // an attachment.
            if (attachment == null) {
            	super.setAttachment(new Attachment.AttachmentBuilder().setType(Attachment.AttachmentType.NONE).build());
            }

                SmsMessage msg = new SmsMessage(self());
                // Direction ALL is rejected, so a built SMS is always either inbound or outbound.
                if (null == msg.getDirection()  || msg.getDirection() == MessageDirection.ALL || null == msg.getFromDid() || null == msg.getToDid() || null == msg.getBody() || null == msg.getMessageStatus()) {
                    // The fields are logged before throwing so the failing combination can be seen
                    // in the log.
                    Log.e("SMSMessage", "build() : " + msg.getDirection() + " : " + msg.getFromDid() + " : " + msg.getToDid() + " : "+ msg.getBody()+ " : " + msg.getMessageStatus() );
                    throw new IllegalStateException();
                }
                return msg;
        }
    }

    public static class SmsMessageBuilder extends SmsMessageBuilderBase<SmsMessageBuilder> {
        public SmsMessageBuilder() {
        }
        
        /**
         * Every field is copied, including id, timestamps and sequence number, so a copy keeps the
         * identity of its source.
         */
        protected SmsMessageBuilder(SmsMessage sms) {
        	this.setType(sms.getType()).setFromDid(sms.getFromDid()).setToDid(sms.getToDid()).setBody(sms.getBody()).setTranslation(sms.getTranslation()).setId(sms.getId()).setDirection(sms.getDirection()).setFlags(sms.getFlags()).setServerTimestamp(sms.getServerTimestamp()).setLocalTimestamp(sms.getLocalTimestamp()).setMessageStatus(sms.getMessageStatus()).setAttachment(sms.getAttachment()).setSequenceNumber(sms.getSequenceNumber());
        }

        @Override
        protected SmsMessageBuilder self() {
            return this;
        }
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer(); 
        String richData = null;
        Attachment att = getAttachment(); 
        if(att != null){
            // Only LOCATION, IMAGE and VIDEO attachments produce rich data; every other type
            // prints as "null".
            if(att.getType() == Attachment.AttachmentType.LOCATION){
                richData = att.getType() + ": lat=" + att.getLatitude() + ", lon=" + att.getLongitude() + ", address=" + att.getAddress();
            }
            else if(att.getType() == Attachment.AttachmentType.IMAGE || att.getType() == Attachment.AttachmentType.VIDEO){
                File fullImage = att.getFile();
                File thumbImage = att.getThumbnailFile();
                richData = att.getType() + ": url=" + att.getUrl()
                            + ", thumbnail url=" + att.getThumbnailUrl()
                            + ", path=" + ((fullImage == null) ? null : fullImage.getAbsolutePath())
                            + ", thumbnail path=" + ((thumbImage == null) ? null : thumbImage.getAbsolutePath());
            }
        }

        buffer.append("{ " +
                "{type : "+ ((null != getType()) ?getType().toString() : "null" ) +"} " 
                +"{from did : " + getFromDid() +"} "
                +"{to did : " +getToDid() +"} "
                +"{body : "+ getBody() +"} " 
                +"{translate : "+ getTranslation() +"} "
                +"{time stamp server : "+  getServerTimestamp() +"} "
                +"{creation time stamp local : "+  getLocalTimestamp() +"} "
                +"{Id : " + getId() +"} " 
                +"{direction : "+  ((null != getDirection()) ? getDirection().toString() : "null")+"} " 
                +"{rich data : " + ((richData == null) ? "null" : richData)+"} "
                +"{status : "+ ((null != getMessageStatus()) ?getMessageStatus().toString() : "null" )+"} "
                +"} ");
        return buffer.toString();
    }
}
