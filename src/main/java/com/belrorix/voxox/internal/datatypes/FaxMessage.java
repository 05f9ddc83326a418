/*
 * Fax message made of the common Message2 fields plus a subject, sender and recipient DIDs, a file
 * name and a fax status. Instances come from BaseFaxMessageBuilder.build. The copy constructor on
 * FaxMessageBuilder lets withStatus and withStatusAndAttachment return changed copies instead of
 * editing the original.
 */
package com.belrorix.voxox.internal.datatypes;

public class FaxMessage extends Message2 {
	
	private final String subject;

	private final String toDid;

	private final String fromDid;

	private final String fileName;

	private final FaxStatus faxStatus;

	public static enum FaxStatus {
		PARTIALLY,
		COMPLETE,
		FAILED
	}

	public static class FaxMessageBuilder extends BaseFaxMessageBuilder<FaxMessageBuilder> {
		
		@Override
		protected FaxMessageBuilder self() {
			return this;
		}

		public FaxMessageBuilder() {}

		/**
		 * Copies all common and fax fields of another message; the subject is read through
		 * getSubjectText.
		 */
		protected FaxMessageBuilder(FaxMessage other) {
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
					.setFaxStatus(other.getFaxStatus())
					.setSubject(other.getSubjectText())
                    .setToDid(other.getToDid())
					.setFileName(other.getFileName())
                    .setFromDid(other.getFromDid());
	}
	}

	/**
	 * Generic base in which T is the concrete builder, so the fax setters chain with the subclass
	 * type.
	 */
	public static abstract class BaseFaxMessageBuilder<T extends BaseFaxMessageBuilder<T>> extends MessageBuilder<T> {

		private String subject;

		private String toDid;

		private String fromDid;

		private String fileName;

		private FaxStatus faxStatus;

		protected BaseFaxMessageBuilder() {}

		public T setFaxStatus(FaxStatus faxStatus) {
			this.faxStatus = faxStatus;
			return self();
		}

		public T setSubject(String subject) {
			this.subject = subject;
			return self();
		}

		public T setToDid(String did) {
			this.toDid = did;
			return self();
		}

		public T setFromDid(String did) {
			this.fromDid = did;
			return self();
		}

		public T setFileName(String name) {
			this.fileName = name;
			return self();
		}

		public FaxMessage build() {
			// The type is always forced to FAX, and a null attachment becomes an empty NONE
			// attachment. No default is applied to the timestamp or status, so they stay as they
			// were set.
			super.setType(MessageType.FAX);
			if(attachment == null) {
				super.setAttachment(new Attachment.AttachmentBuilder().setType(Attachment.AttachmentType.NONE).build());
			}
			FaxMessage message = new FaxMessage(this);
			if(message.getDirection() != null
					&& message.getDirection() != MessageDirection.ALL
					&& message.getTo() != null
					&& message.getBody() != null
					&& message.getStatus() != null
					&& message.getType() != null) {
				message.getFrom();
			}
			return message;
		}
	}

	protected FaxMessage(BaseFaxMessageBuilder<?> builder) {
		super(builder);
		this.faxStatus = builder.faxStatus;
		this.subject = builder.subject;
		this.toDid = builder.toDid;
		this.fromDid = builder.fromDid;
		this.fileName = builder.fileName;
	}

	
	public FaxStatus getFaxStatus() {
		return faxStatus;
	}

	public String getFileName() {
		return fileName;
	}

	public String getToDid() {
		return toDid;
	}

	public String getFromDid() {
		return fromDid;
	}

	public String getSubjectText() {
		return subject;
	}

	@Override
	public Message2 withStatus(final MessageStatus status) {
		return new FaxMessageBuilder(this).setStatus(status).build();
	}
	
	@Override
	public Message2 withStatusAndAttachment(final MessageStatus status,
			final Attachment attachement) {
		// The body becomes the attachment's JSON form, alongside the new status and attachment.
		return new FaxMessageBuilder(this)
				.setBody(attachement.toJsonString()).setStatus(status).setAttachment(attachement).build();
	}


	
	@Override
	public Message2 withStatusAndBody(final MessageStatus status,
			final String fileName) {
		return this;
	}

	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		// The "did" labels print the common From and To values, not toDid and fromDid.
		buffer.append("{ {type : " + (getType() != null? getType().toString() : "null" )  +"} "
				+ "{from did : " + getFrom() +"} "
				+ "{to did : " + getTo() +"} "
				+ "{body : " + getBody() +"} "
				+ "{time stamp server : " + getServerTimestamp() +"} "
				+ "{creation time stamp local : " + getCreated() +"} "
				+ "{Id : " + getMessageId() +"} "
				+ "{direction : " + (getDirection()!= null? getDirection().toString() : "null" )  +"} "
  		        + "{file name : " + (getFileName() != null? getFileName() : "null") +"} "
				+ "{status : " + (getStatus()!=null? getStatus().toString() : "null")
				+ "} } " 
				);
		return buffer.toString();
	}

}
