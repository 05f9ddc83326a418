/*
 * Runs picked image or video files through MediaProcessor on a background thread. Then, on the UI
 * thread, it puts the resulting URIs into the pending outgoing message, found by its id, and
 * passes that message to MessagesManager for sending. The URI list is the only thing carried from
 * the background phase to the UI phase, and an empty list marks the message FAILED.
 */
package com.belrorix.voxox.utils.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.datatypes.Attachment;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.utils.MediaProcessor;
import com.belrorix.voxox.utils.MediaStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Prepares image or video files before they are sent.
 * The files are processed (uploaded) in the background, then the message is updated with the
 * URIs of the prepared full size file and thumbnail and handed on for sending.
 */
public class MediaUploadTask extends AsyncTask<File, Void, List<String>> {
	private final Context context;
	private final Attachment.AttachmentType mediaType;
	private final long callId;

	public MediaUploadTask(Context context, Attachment.AttachmentType mediaType, long callId) {
		// The application context is held instead of the caller's, so the task keeps no reference
		// to an Activity while it runs.
		this.context = context.getApplicationContext();
		this.mediaType = mediaType;
		this.callId = callId;
	}

	@Override
	protected List<String> doInBackground(File... params) {
		return processFiles(params);
	}

	@Override
	protected void onPostExecute(List<String> uris) {
		sendMedia(uris);
	}

	protected List<String> processFiles(File... files) {
		List<String> uris = new ArrayList<String>();
		int size = files.length;
		// With no files the list stays empty, and sendMedia turns that into a FAILED status.
		if (size <= 0) {
			return uris;
		}

		List<File> filesList = new ArrayList<File>();
		for (File file : files) {
			filesList.add(file);
		}
		MediaProcessor processor = new MediaProcessor(this.context);
		// Other attachment types skip processing, so they also end with an empty list and a failed
		// message.
		if (Attachment.AttachmentType.IMAGE == this.mediaType ||
			Attachment.AttachmentType.VIDEO == this.mediaType) {
			processor.process(filesList, uris);
		}
		return uris;
	}

	protected void sendMedia(List<String> uris) {
		MessagesManager mm = MessagesManager.INSTANCE;
		Message2 outgoing = mm.getMessage(callId);

		// If the message no longer exists by the time the upload finishes, nothing is changed.
		if (outgoing != null) {
			int size = uris.size();
			if (size > 0) {
				// The list is indexed by the ImageSize codes. The thumbnail is read only when
				// exactly two URIs came back, so a single URI gives a full-size file with a null
				// thumbnail.
				String fullUri = uris.get(MediaStorage.ImageSize.FULL_SIZE.code);
				String thumbUri = size == 2 ? uris.get(MediaStorage.ImageSize.THUMBNAIL.code) : null;

				Attachment attachment = outgoing.getAttachment();

				// Copies the old attachment's fields but takes the uploaded file and thumbnail URIs.
				Attachment newAttachment = new Attachment.AttachmentBuilder()
					.setType(attachment.getType())
					.setBody(attachment.getBody())
					.setMediaFile(attachment.getMediaFile())
					.setThumbnailFile(attachment.getThumbnailFile())
					.setFile(fullUri)
					.setThumbnail(thumbUri)
					.build();

				// The message keeps its current status, and only the attachment is swapped.
				final Message2 updatedMessage = outgoing.withStatusAndAttachment(outgoing.getStatus(), newAttachment);

				mm.sendOutgoing(this.context, updatedMessage);
			} else {
				mm.setStatus(outgoing.getCreated(), Message2.MessageStatus.FAILED);
			}
		}
	}
}
