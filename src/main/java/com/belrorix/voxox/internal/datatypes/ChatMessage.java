package com.belrorix.voxox.internal.datatypes;

import java.io.File;

/**
 * Immutable chat message. Every with... method returns a new instance built from a copy of this
 * one.
 */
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

	public static class ChatMessageBuilder extends BaseChatMessageBuilder<ChatMessageBuilder> {
		@Override
		protected ChatMessageBuilder self() {
			return this;
		}

        public ChatMessageBuilder() {}

        /**
         * Copies every field, so a modified copy passes through the same defaults and checks in
         * build().
         */
        protected ChatMessageBuilder(ChatMessage other) {
            super();
            setType(other.getType())
                    .setBodyPlain(other.getBodyPlain())
                    .setOwnJid(other.getOwnJid())
                    .setRichBody(other.getBody())
                    .setBodyText(other.getBodyText())
                    .setMessageId(other.getMessageId())
                    .setDirection(other.getDirection())
                    .setLocalId(other.getLocalId())
                    .setTimestamp(other.getTimestamp())
                    .setServerTimestamp(other.getServerTimestamp())
                    .setStatus(other.getStatus())
                    .setRichData(other.getAttachment())
					.setMessageId(other.getMessageId())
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
	 * Self-typed builder, so chained setters return the concrete subclass type.
	 */
	public static abstract class BaseChatMessageBuilder<T extends BaseChatMessageBuilder<T>> extends MessageBuilder<T> {

		private ChatMessageType chatType;

		private String subject;

		private String toJid;

		private String fromJid;

		private String chatExtra;

		private String threadId;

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
			// The type is always forced to CHAT, whatever was set before.
			super.setType(MessageType.CHAT);
			// A timestamp of 0 means unset and is replaced by the current time.
			if(timestamp == 0) {
				super.setTimestamp(System.currentTimeMillis());
			}
			if(status == null) {
				super.setStatus(MessageStatus.NEW);
			}
			if (richData == null) {
				// A message without rich data gets an attachment of type NONE rather than null.
				super.setRichData(new Attachment.AttachmentBuilder().setType(Attachment.AttachmentType.NONE).build());
			}
			ChatMessage message = new ChatMessage(this);

            // ALL is a filter scope, not a real direction, so it is rejected together with missing
            // fields.
            if (message.getDirection() == null
                    || message.getDirection() == MessageDirection.ALL
                    || message.getToJid() == null
                    || message.getFromJid() == null
                    || message.getStatus() == null
                    || message.getBody() == null) {
                // Callers must set direction, both JIDs and body before build(). Status is already
                // defaulted above.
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

	public String getRemoteJid() {
		// Incoming messages name the other party in the from JID, outgoing ones in the to JID.
		if(isIncoming()) {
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
	public Message2 withStatusAndRichData(final MessageStatus status,
			final Attachment attachment) {
		// Takes the rich body from the attachment, replacing the copied body.
		return new ChatMessageBuilder(this)
				.setRichBody(attachment.getRichBody())
				.setStatus(status)
				.setRichData(attachment)
				.build();
	}

	@Override
    public ChatMessage withStatusAndText(final MessageStatus status,
                                        final String text) {
        return new ChatMessageBuilder(this)
                .setBodyText(text)
                .setStatus(status)
                .build();
    }

	 public ChatMessage withBodyUpdate(final String text) {
        final ChatMessageBuilder builder = new ChatMessageBuilder(this);
        if(isIncoming()) {
            builder.setBodyPlain(text);
        } else {
            builder.setOwnJid(text);
        }
         return builder.build();
     }
	
	@Override
	public String toString() {
		String attachmentStr = null;
		Attachment attachment = getAttachment();
		// Only LOCATION, IMAGE and VIDEO attachments are described. Other types print as "null".
		if(attachment != null) {
			if(attachment.getType() == Attachment.AttachmentType.LOCATION) {
				attachmentStr = attachment.getType() +": " 
					+"lat=" + attachment.getLatitude() +", "
				   	+ "lon=" + attachment.getLongitude() + ", "
				   	+ "address=" + attachment.getAddress();
			} else if (attachment.getType() == Attachment.AttachmentType.IMAGE || attachment.getType() == Attachment.AttachmentType.VIDEO) {
                final File file = attachment.getFile();
                final File thumbnail = attachment.getThumbnailFile();
                attachmentStr = attachment.getType() +": "
					+ "url=" + attachment.getUrl() +", "
					+ "thumbnail url=" + attachment.getThumbnailUrl() +", "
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
                + "{translate : " + getBodyText() +"} "
				+ "{creation time stamp local : " + getTimestamp() +"} "
				+ "{direction : " + (getDirection()!= null? getDirection().toString() : "null" )  +"} "
				+ "{rich data : " + (attachmentStr == null? "null" : attachmentStr) +"} "
				+ "{status : " + (getStatus()!=null? getStatus().toString() : "null") + "{is carbon: " + (isCarbon()?"yes":"no")
				+ "} } " 
				);
		return buffer.toString();
	}

}
