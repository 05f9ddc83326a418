package com.belrorix.voxox.internal.datatypes;

/**
 * Message that also carries file-transfer state: progress, transfer status, file name, path, URL
 * and thumbnail path.
 */
public final class FileMessage extends Message2 {
    /**
     * The progress of the file transfer.
     */
    private final int progress;

    /**
     * The status of the file transfer.
     */
    private final FileTransferStatus status;

    /**
     * The name of the file.
     */
    private final String fileName;

    /**
     * The path of the file.
     */
    private final String filePath;

    /**
     * The URL of the file.
     */
    private final String url;

    /**
     * The path of the thumbnail.
     */
    private final String thumbnailPath;

    // voicemail and recording details: length in seconds, caller name, account, last change
    private final int duration;
    private final String cname;
    private final String iaccount;
    private final String modified;

    /**
     * Creates a new message instance.
     * 
     * @param builder  the builder of the message
     */
    protected FileMessage(FileMessageBuilderBase<?> builder) {
        // The file fields are read from the same builder that the base class consumes.
        super(builder);

        progress = builder.progress;
        status = builder.status;
        fileName = builder.fileName;
        filePath = builder.filePath;
        url = builder.url;
        thumbnailPath = builder.thumbnailPath;
        duration = builder.duration;
        cname = builder.cname;
        iaccount = builder.iaccount;
        modified = builder.modified;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * This is the transfer status, separate from the message status returned by getStatus.
     */
    public FileTransferStatus getTransferStatus() {
        return status;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public int getDuration() {
        return duration;
    }

    public String getCname() {
        return cname;
    }

    public String getIaccount() {
        return iaccount;
    }

    public String getModified() {
        return modified;
    }

    @Override
    public Message2 withStatus(MessageStatus status) {
        // The copy keeps all the file-transfer fields and changes only the message status.
        return new FileMessageBuilder(this).setStatus(status).build();
    }

    @Override
    public Message2 withStatusAndAttachment(MessageStatus status, Attachment attachment) {
        // The message body is replaced by the attachment's JSON form, as in the SMS copy.
        return new FileMessageBuilder(this).setBody(attachment.toJsonString())
                .setStatus(status).setAttachment(attachment).build();
    }

    @Override
    public Message2 withStatusAndBody(MessageStatus status, String body) {
        // a file message is returned unchanged
        return this;
    }
    
    /**
     * Classifies the status of the file transfer.
     */
    public enum FileTransferStatus {
        PARTIALLY,
        COMPLETE,
        FAILED;
    }
    
    public static abstract class FileMessageBuilderBase<T extends com.belrorix.voxox.internal.datatypes.FileMessage.FileMessageBuilderBase<T>> extends MessageBuilder<T> {
        /**
         * Unset values default to progress 0 and a null transfer status and file fields.
         */
        private int progress;
        private FileTransferStatus status;
        private String fileName;
        private String filePath;
        private String url;
        private String thumbnailPath;
        private int duration;
        private String cname;
        private String iaccount;
        private String modified;
    	

    	protected FileMessageBuilderBase() {
		}
    	
        /**
         * Sets the progress of the file transfer.
         * 
         * @param progress  the progress of the file transfer
         * @return this builder
         */
        public T setProgress(int progress) {
            this.progress = progress;
            return self();
        }

        /**
         * Sets the status of the file transfer.
         * 
         * @param status  the status of the file transfer
         * @return this builder
         */
        public T setTransferStatus(FileTransferStatus status) {
            this.status = status;
            return self();
        }

        /**
         * Sets the filename of the file in the message.
         * 
         * @param fileName  the filename
         * @return this builder
         */
        public T setFileName(String fileName) {
            this.fileName = fileName;
            return self();
        }

        /**
         * Sets the filepath of the file in the message.
         * 
         * @param filePath  the filepath
         * @return this builder
         */
        public T setFilePath(String filePath) {
            this.filePath = filePath;
            return self();
        }

        /**
         * Sets the URL of the file.
         * 
         * @param url  the URL of the file
         * @return this builder
         */
        public T setUrl(String url) {
            this.url = url;
            return self();
        }

        /**
         * Sets the thumbnail path of the file in the message.
         * 
         * @param thumbnailPath  the thumbnail path
         * @return this builder
         */
        public T setThumbnailPath(String thumbnailPath) {
            this.thumbnailPath = thumbnailPath;
            return self();
        }

        public T setDuration(int duration) {
            this.duration = duration;
            return self();
        }

        public T setCname(String cname) {
            this.cname = cname;
            return self();
        }

        public T setIaccount(String iaccount) {
            this.iaccount = iaccount;
            return self();
        }

        public T setModified(String modified) {
            this.modified = modified;
            return self();
        }
        /**
         * Builds and returns the file message.
         * 
         * @return  the built instance
         */
        public FileMessage build() {
            // A NONE-type attachment stands in for a missing one, so a built file message is never
            // without an attachment.
            if (attachment == null) {
            	super.setAttachment(new Attachment.AttachmentBuilder().setType(Attachment.AttachmentType.NONE).build());
            }
            FileMessage msg = new FileMessage(this);
            // the result of this check is not used; the message is always returned
            if (null != msg.getDirection() && msg.getDirection() != MessageDirection.ALL && null != msg.getTo() && null != msg.getBody() && null != msg.getStatus() && null != msg.getType()){
                msg.getFrom();
            }
            return msg;
        }
    }

    /**
     * Builder of {@code FileMessage} instances.
     * 
     * @see FileMessage
     */
    public static class FileMessageBuilder extends FileMessageBuilderBase<FileMessageBuilder> {
        /**
         * Create a new builder.
         */
        public FileMessageBuilder() {
        }
        
        /**
         * Copies every base and file field so withStatus and withStatusAndAttachment change only
         * what they set.
         */
        protected FileMessageBuilder(FileMessage message) {
        	this.self().setType(message.getType()).setFrom(message.getFrom()).setTo(message.getTo()).setBody(message.getBody()).setTranslation(message.getTranslation()).setMessageId(message.getMessageId()).setDirection(message.getDirection()).setExtra(message.getExtra()).setTimestamp(message.getCreated()).setServerTimestamp(message.getServerTimestamp()).setStatus(message.getStatus()).setAttachment(message.getAttachment()).setPosition(message.getPosition()).setProgress(message.getProgress()).setTransferStatus(message.getTransferStatus()).setFileName(message.getFileName()).setFilePath(message.getFilePath()).setThumbnailPath(message.getThumbnailPath()).setUrl(message.getUrl())
                .setDuration(message.getDuration()).setCname(message.getCname()).setIaccount(message.getIaccount()).setModified(message.getModified());
        }

        @Override
        protected FileMessageBuilder self() {
            return this;
        }
    }
    
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer(); 
        buffer.append("{ " +
                "{type : "+ ((null != getType()) ?getType().toString() : "null" ) +"} " 
                +"{from did : " + getFrom() +"} "
                +"{to did : " +getTo() +"} "
                +"{body : "+ getBody() +"} " 
                +"{time stamp server : "+ getServerTimestamp() +"} "
                +"{creation time stamp local : "+  getCreated() +"} "
                +"{Id : " + getMessageId() +"} " 
                +"{direction : "+  ((null != getDirection()) ? getDirection().toString() : "null")+"} " 
                +"{file name : "+  ((null != getFileName()) ? getFileName().toString() : "null")+"} " 
                +"{status : "+ ((null != getStatus()) ?getStatus().toString() : "null" )+"} "
                +"} ");
        return buffer.toString();
    }

}
