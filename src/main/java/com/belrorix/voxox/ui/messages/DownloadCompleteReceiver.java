/*
 * Finishes the media-download flow for DisplayMediaFileActivity and records the downloaded file on
 * the stored message. With a downloads app present, it reacts to the system DownloadManager
 * completion broadcast and reads the result row for the activity's download. Otherwise it reacts
 * to the app's own DOWNLOAD_MEDIA_FILE broadcast, which carries the output file name. Either path
 * sets activity.mediaPath and has the activity show the media. Afterwards, any path longer than
 * two characters is written into the message's attachment through MessagesManager.setContent.
 */
package com.belrorix.voxox.ui.messages;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;

import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.datatypes.Attachment;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.utils.AlertUtils;
import com.belrorix.voxox.utils.CursorUtils;
import com.belrorix.voxox.utils.MediaStorage;

import java.io.File;

class DownloadCompleteReceiver extends BroadcastReceiver {
    final DisplayMediaFileActivity activity;
    private final long downloadId;

    DownloadCompleteReceiver(final DisplayMediaFileActivity activity, final long downloadId) {

        this.activity = activity;
        this.downloadId = downloadId;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Chooses the source of the result. Only the DownloadManager action counts when a
        // downloads app is available, and only the app's own action counts otherwise.
        final boolean downloadsAppInstalled = MediaStorage.isDownloadsAppAvailable(context);
        Cursor cursor;

        if (downloadsAppInstalled) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // gets called when the DownloadManager has finished
                // downloading a file
                final DownloadManager.Query query = new DownloadManager.Query();
                // The query uses the activity's downloadId, while the message update below uses
                // the id this receiver was built with.
                query.setFilterById(activity.downloadId);
                cursor = activity.downloadManager.query(query);
                // A null cursor from the query shows the error text with "Unknown" as the reason
                // and closes the activity.
                if (cursor == null) {
                    AlertUtils.showMessage(context,
                            String.format(activity.getResources().getString(
                                    R.string.error_download_media_file), "Unknown"), true);
                    activity.finish();
                } else if (cursor.moveToFirst()) {
                    final int columnIndex = cursor
                            .getColumnIndex(DownloadManager.COLUMN_STATUS);

                    if (DownloadManager.STATUS_SUCCESSFUL == cursor
                            .getInt(columnIndex)) {
                        activity.mediaPath = CursorUtils.getFilePath(cursor); // grab the file path
                        activity.dismissProgressDialog();
                        activity.showMedia(); // and reload the image
                    } else if (DownloadManager.STATUS_FAILED == cursor
                            .getInt(columnIndex)) {
                        final String reason = cursor.getString(cursor
                                .getColumnIndex(DownloadManager.COLUMN_REASON));
                        AlertUtils.showMessage(context,
                                String.format(activity.getResources().getString(
                                        R.string.error_download_media_file),
                                        reason), true);
                        activity.dismissProgressDialog();
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (action
                .equals("com.belrorix.voxox.tasks.DOWNLOAD_MEDIA_FILE")) {
            // Extract the output file name from the given intent
            final String mediaFileName = intent
                    .getStringExtra("com.belrorix.voxox.tasks.OUTPUT_MEDIA_FILE_NAME");
            // A name of two characters or fewer counts as missing. The path is cleared and the
            // activity finishes, but showMedia is still called after either outcome.
            if ((mediaFileName != null) && (mediaFileName.length() > 2)) {
                activity.mediaPath = mediaFileName;
            } else {
                activity.mediaPath = null;
                activity.finish();
            }
            activity.showMedia();
        }

        // This block runs after either branch, and even after a broadcast neither branch matched,
        // whenever mediaPath holds more than two characters, including a value set before this
        // broadcast.
        if ((activity.mediaPath != null) && (activity.mediaPath.length() > 2)) {
            // The receiver's downloadId is used as the message key here, so it must identify a
            // stored message whose attachment is not null.
            final Message2 message = MessagesManager.INSTANCE.getMessage(downloadId);
            final Attachment oldRef = message.getAttachment();

            final File previewFile = oldRef.getThumbnailFile();
            // The existing thumbnail path is kept, or null when there is none. Only the original
            // file path changes, to the downloaded one.
            final String previewMediaPath = previewFile != null ? previewFile
                    .getAbsolutePath() : null;
            final String originalMediaPath = activity.mediaPath;

            final Attachment ref = oldRef.withFiles(previewMediaPath,
                    originalMediaPath);
            // Group messages go through the overload that rebuilds their group JSON.
            if (message.isGroupMessage()) {
                MessagesManager.INSTANCE.setContent(downloadId, ref, false,
                        message.getBody());
            } else {
                MessagesManager.INSTANCE.setContent(downloadId, ref, false);
            }
        }
    }
}
