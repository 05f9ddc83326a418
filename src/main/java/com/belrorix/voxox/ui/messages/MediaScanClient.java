package com.belrorix.voxox.ui.messages;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.datatypes.Attachment;
import com.belrorix.voxox.utils.BitmapUtils;
import com.belrorix.voxox.utils.MediaStorage;

import java.io.File;

/**
 * Scans a captured video into the device media store and hands it to the activity as an attachment.
 */
class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

    final UniversalMessagingActivity activity;
    private final Context context;
    private final String filePath;
    private MediaScannerConnection scanner = null;

    /**
     * Constructs the client and establishes the connection to the service.
     * 
     * @param activity
     *            the activity that receives the attachment
     * @param context
     *            the context used for the connection
     * @param filePath
     *            the location of the captured video
     */
    MediaScanClient(UniversalMessagingActivity activity, Context context, String filePath) {
        this.activity = activity;
        this.context = context;
        this.filePath = filePath;
        // Connecting here starts the flow: the scan begins in onMediaScannerConnected, so no
        // separate start call is needed.
        scanner = new MediaScannerConnection(context, this);
        scanner.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        scanner.scanFile(filePath, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Disconnects first, since only one file is scanned per connection.
        scanner.disconnect();

        long mediaId = MediaStorage.queryMediaId(activity.getContentResolver(), uri);

        // A media id of zero or less means the file is not in the media store, which is reported
        // as a send failure.
        if (mediaId > 0) {
            Bitmap videoBitmap = BitmapUtils.createVideoThumbnail(filePath);
            // The thumbnail is optional: if no frame is extracted, the attachment carries a null
            // thumbnail file.
            File thumbnailFile = videoBitmap != null
                    ? BitmapUtils.saveToFile(videoBitmap, MediaStorage.createThumbnailFile(context, Attachment.AttachmentType.VIDEO))
                    : null;

            final Attachment videoAttachment = new Attachment.AttachmentBuilder().setType(Attachment.AttachmentType.VIDEO).setMediaFile(new File(filePath)).setThumbnailFile(thumbnailFile).setBody("").build();

            // The scanner calls back on a binder thread; sending and toasts belong on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.sendContent(videoAttachment);
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showToast(activity.getString(R.string.error_media_file_not_found));
                }
            });
        }

    }

}
