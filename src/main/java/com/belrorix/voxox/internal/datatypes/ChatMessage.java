/*
 * Immutable chat message that adds a chat type, subject, sender and recipient JIDs, extra text,
 * thread id and a carbon flag to the common Message2 fields. Instances come only through
 * BaseChatMessageBuilder.build, which fills defaults, rejects incomplete messages and passes the
 * builder to the private constructor. Each with... method copies the message into a fresh
 * ChatMessageBuilder, changes one or two fields and builds again. The original is never modified,
 * and every copy goes through the same checks.
 */
package com.belrorix.voxox.internal.datatypes;

import java.io.File;

public final class ChatMessage extends Message2 {
	
	private final String subject;

	private final String toJid;

	private final String fromJid;

	private final String chatExtra;

	private final String threadId;

    private final ChatMessageType messageType;

    private final boolean carbon;

    public enum ChatMessageType {
		CHAT,
		GROUP_CHAT
    }

	/**
	 * Concrete builder; self() returns this, so setters chained from the generic base keep the
	 * ChatMessageBuilder type.
	 */
	public static class ChatMessageBuilder extends BaseChatMessageBuilder<ChatMessageBuilder> {
		@Override
		protected ChatMessageBuilder self() {
			return this;
		}

        public ChatMessageBuilder() {}

        /**
         * Copies every field of an existing message, so the with... methods change only what they
         * need.
         */
        protected ChatMessageBuilder(ChatMessage other) {
            super();
            setType(other.getType())
                    .setFrom(other.getFrom())
                    .setTo(other.getTo())
                    .setBody(other.getBody())
                    .setTranslation(other.getTranslation())
                    .setMessageId(other.getMessageId())
                    .setDirection(other.getDirection())
                    .setExtra(other.getExtra())
                    .setTimestamp(other.getCreated())
                    .setServerTimestamp(other.getServerTimestamp())
                    .setStatus(other.getStatus())
                    .setAttachment(other.getAttachment())
					.setPosition(other.getPosition())
                    .setChatType(other.getChatType())
                    .setSubject(other.getSubject())
                    .setFromJid(other.getFromJid())
                    .setToJid(other.getToJid())
                    .setExtra(other.getChatExtra())
                    .setThreadId(other.getThreadId())
                    .setCarbon(other.isCarbon());
        }
	}

	/**
	 * Generic base in which T is the concrete builder type, so each setter returns T for chaining.
	 */
	public static abstract class BaseChatMessageBuilder<T extends BaseChatMessageBuilder<T>> extends MessageBuilder<T> {

		private ChatMessageType chatType;

		private String subject;

		private String toJid;

		private String fromJid;

		private String chatExtra;

		private String threadId;

		/**
		 * Messages are not carbons unless setCarbon(true) is called.
		 */
		private boolean carbon = false;

		
		protected BaseChatMessageBuilder() {
			super();
		}

		public T setChatType(ChatMessageType chatType) {
			this.chatType = chatType;
			return self();
		}

		public T setSubject(String subject) {
			this.subject = subject;
			return self();
		}

		public T setToJid(String jid) {
			this.toJid = jid;
			return self();
		}

		public T setFromJid(String jid) {
			this.fromJid = jid;
			return self();
		}

		public T setExtra(String extra) {
			this.chatExtra = extra;
			return self();
		}

		public T setThreadId(String threadId) {
			this.threadId = threadId;
			return self();
		}

        public T setCarbon(boolean carbon) {
            this.carbon = carbon;
            return self();
        }

		public ChatMessage build() {
			// The type is always forced to CHAT, whatever setType received. A zero timestamp
			// becomes the current time, a null status becomes NEW, and a null attachment becomes
			// an empty NONE attachment, so none of these fail the check below.
			super.setType(MessageType.CHAT);
			if(time == 0) {
				super.setTimestamp(System.currentTimeMillis());
			}
			if(status == null) {
				super.setStatus(MessageStatus.NEW);
			}
			if (attachment == null) {
				super.setAttachment(new Attachment.AttachmentBuilder().setType(Attachment.AttachmentType.NONE).build());
			}
			ChatMessage message = new ChatMessage(this);

            // A null direction, direction ALL, a missing JID, status or body throws
            // IllegalStateException. Subject, thread id, chat type and extra may stay null.
            if (message.getDirection() == null
                    || message.getDirection() == MessageDirection.ALL
                    || message.getToJid() == null
                    || message.getFromJid() == null
                    || message.getStatus() == null
                    || message.getBody() == null) {
                throw new IllegalStateException();
            }

			return message;
		}

		

	}

	private ChatMessage(BaseChatMessageBuilder<?> builder) {
		super(builder);
        this.messageType = builder.chatType;
        this.subject = builder.subject;
        this.toJid = builder.toJid;
        this.fromJid = builder.fromJid;
        this.chatExtra = builder.chatExtra;
        this.threadId = builder.threadId;
        this.carbon = builder.carbon;
	}

    public ChatMessageType getChatType() { return this.messageType; }

	public String getSubject() {
		return subject;
	}

	public String getFromJid() {
		return fromJid;
	}

	public String getToJid() {
		return toJid;
	}

	public String getChatExtra() {
		return chatExtra;
	}

	public String getThreadId() {
		return threadId;
	}

    public boolean isCarbon() {
        return carbon;
    }

	/**
	 * Returns the other party: the sender JID for inbound messages, and the recipient JID for
	 * every other direction.
	 */
	public String getRemoteJid() {
		if(isInbound()) {
			return getFromJid();
		} else {
			return getToJid();
		}
	}

	@Override
	public Message2 withStatus(final MessageStatus status) {
		return new ChatMessageBuilder(this).setStatus(status).build();
	}

	@Override
	public Message2 withStatusAndAttachment(final MessageStatus status,
			final Attachment attachment) {
		// The body is replaced by the attachment's JSON form, alongside the new status and
		// attachment.
		return new ChatMessageBuilder(this)
				.setBody(attachment.toJsonString())
				.setStatus(status)
				.setAttachment(attachment)
				.build();
	}

	@Override
    public ChatMessage withStatusAndBody(final MessageStatus status,
                                        final String text) {
        // The text goes into the translation field; the body is left as it was.
        return new ChatMessageBuilder(this)
                .setTranslation(text)
                .setStatus(status)
                .build();
    }

	 /**
	  * Changes the common From or To value, not the JIDs: From for inbound messages, To otherwise.
	  */
	 public ChatMessage withPeerNumber(final String number) {
        final ChatMessageBuilder builder = new ChatMessageBuilder(this);
        if(isInbound()) {
            builder.setFrom(number);
        } else {
            builder.setTo(number);
        }
         return builder.build();
     }
	
	@Override
	public String toString() {
		// Attachment details are printed only for LOCATION, IMAGE and VIDEO; other types show as
		// null. A media or thumbnail path prints as null when no local file is set.
		String attachmentStr = null;
		Attachment attachment = getAttachment();
		if(attachment != null) {
			if(attachment.getType() == Attachment.AttachmentType.LOCATION) {
				attachmentStr = attachment.getType() +": " 
					+"lat=" + attachment.getLatitude() +", "
				   	+ "lon=" + attachment.getLongitude() + ", "
				   	+ "address=" + attachment.getLocationText();
			} else if (attachment.getType() == Attachment.AttachmentType.IMAGE || attachment.getType() == Attachment.AttachmentType.VIDEO) {
                final File file = attachment.getMediaFile();
                final File thumbnail = attachment.getThumbnailFile();
                attachmentStr = attachment.getType() +": "
					+ "url=" + attachment.getFile() +", "
					+ "thumbnail url=" + attachment.getThumbnail() +", "
					+ "path=" + (file == null ? null : file.getAbsolutePath()) + ", "
					+ "thumbnail path=" + (thumbnail == null ? null : thumbnail.getAbsolutePath());
			}
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append("{ {type : " + (getType() != null? getType().toString() : "null" )  +"} "
				+ "{from jid : " + getFromJid() +"} "
				+ "{to jid : " + getToJid() +"} "
				+ "{thread : " + getThreadId() +"} "
				+ "{subject : " + getSubject() +"} "
				+ "{body : " + getBody() +"} "
                + "{translate : " + getTranslation() +"} "
				+ "{creation time stamp local : " + getCreated() +"} "
				+ "{direction : " + (getDirection()!= null? getDirection().toString() : "null" )  +"} "
				+ "{rich data : " + (attachmentStr == null? "null" : attachmentStr) +"} "
				+ "{status : " + (getStatus()!=null? getStatus().toString() : "null") + "{is carbon: " + (isCarbon()?"yes":"no")
				+ "} } " 
				);
		return buffer.toString();
	}

}
