package com.belrorix.voxox.utils;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;

public final class CursorUtils {

    private CursorUtils() {}

    /**
     * Local path of the file of the current DownloadManager row, or null when it has none.
     */
    public static String getFilePath(Cursor cursor) {
        int uriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
        String localUri = (uriIndex > -1) ? cursor.getString(uriIndex) : null;
        return (localUri == null) ? null : Uri.parse(localUri).getPath();
    }
}
