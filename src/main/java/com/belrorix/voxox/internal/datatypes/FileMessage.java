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
    }

    public int getProgress() {
        return progress;
    }

    /**
     * This is the transfer status, separate from the message status returned by getMessageStatus.
     */
    public FileTransferStatus getStatus() {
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

    @Override
    public Message2 withStatus(MessageStatus status) {
        // The copy keeps all the file-transfer fields and changes only the message status.
        return new FileMessageBuilder(this).setMessageStatus(status).build();
    }

    @Override
    public Message2 withStatusAndAttachment(MessageStatus status, Attachment attachment) {
        // The message body is replaced by the attachment's body, as in the SMS copy.
        return new FileMessageBuilder(this).setBody(attachment.getBody())
                .setMessageStatus(status).setAttachment(attachment).build();
    }

    @Override
    public Message2 copyWithStatusAndBody(MessageStatus status, String body) {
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
        public T setStatus(FileTransferStatus status) {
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
            if (null != msg.getDirection() && msg.getDirection() != MessageDirection.ALL && null != msg.getToDid() && null != msg.getBody() && null != msg.getMessageStatus() && null != msg.getType()){
                msg.getFromDid();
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
        	this.self().setType(message.getType()).setFromDid(message.getFromDid()).setToDid(message.getToDid()).setBody(message.getBody()).setTranslation(message.getTranslation()).setId(message.getId()).setDirection(message.getDirection()).setFlags(message.getFlags()).setLocalTimestamp(message.getLocalTimestamp()).setServerTimestamp(message.getServerTimestamp()).setMessageStatus(message.getMessageStatus()).setAttachment(message.getAttachment()).setSequenceNumber(message.getSequenceNumber()).setProgress(message.getProgress()).setStatus(message.getStatus()).setFileName(message.getFileName()).setFilePath(message.getFilePath()).setThumbnailPath(message.getThumbnailPath()).setUrl(message.getUrl());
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
                +"{from did : " + getFromDid() +"} "
                +"{to did : " +getToDid() +"} "
                +"{body : "+ getBody() +"} " 
                +"{time stamp server : "+ getServerTimestamp() +"} "
                +"{creation time stamp local : "+  getLocalTimestamp() +"} "
                +"{Id : " + getId() +"} " 
                +"{direction : "+  ((null != getDirection()) ? getDirection().toString() : "null")+"} " 
                +"{file name : "+  ((null != getFileName()) ? getFileName().toString() : "null")+"} " 
                +"{status : "+ ((null != getMessageStatus()) ?getMessageStatus().toString() : "null" )+"} "
                +"} ");
        return buffer.toString();
    }

}
