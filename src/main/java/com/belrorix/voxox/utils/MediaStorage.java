/*
 * Builds the folders and timestamped file names where the app saves captured images, videos,
 * contacts, thumbnails and downloaded sources, and reads single columns back from the platform
 * media store. Each directory helper chooses between an app-specific location and a folder under
 * the external storage root, depending on DeviceInfo.useAppSpecificStorage(). It creates the
 * folder on demand and returns null when the folder is missing and cannot be created. The
 * file-name helpers build on those directories. The query helpers close their own cursor and
 * return a sentinel value instead of throwing when the column is missing.
 */
package com.belrorix.voxox.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.belrorix.voxox.internal.datatypes.Attachment.AttachmentType;
import com.belrorix.voxox.internal.datatypes.Message2.MessageType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MediaStorage {

    /**
     * Size variants that carry a numeric code; createMediaFile puts the constant's name, not its
     * code, into image file names.
     */
    public static enum ImageSize {
        FULL_SIZE(0), THUMBNAIL(1);

        final public int code;

        ImageSize(int code) {
            this.code = code;
        }
    }

    /**
     * Returns a File object for a file that does not exist yet, in the public media directory for
     * the type. Its name is a prefix plus a local timestamp to the second, so an image becomes
     * IMG_FULL_SIZE_, then the timestamp, then .jpg. Returns null when the directory is
     * unavailable or the type is not IMAGE, VIDEO or CONTACT.
     */
    public static File createMediaFile(AttachmentType attachmentType) {
        File mediaFile = null;

        File mediaDirectory = getPublicMediaDirectory(attachmentType);

        if (mediaDirectory != null) {
            // Create an image file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            String filePath = mediaDirectory.getPath() + File.separator;

            if (AttachmentType.IMAGE == attachmentType) {
                mediaFile = new File(filePath + "IMG_" + ImageSize.FULL_SIZE + "_" + timeStamp + ".jpg");
            } else if (AttachmentType.VIDEO == attachmentType) {
                mediaFile = new File(filePath + "VID_" + timeStamp + ".mp4");
            } else if (AttachmentType.CONTACT == attachmentType) {
                mediaFile = new File(filePath + "CONTACT_" + timeStamp + ".vcf");
            }
        }

        return mediaFile;
    }

    /**
     * Unlike createMediaFile, this uses getMediaDirectory, so with app-specific storage the
     * thumbnail goes to the app's own folder. It accepts any type and returns null only when that
     * folder is unavailable.
     */
    public static File createThumbnailFile(Context context, AttachmentType attachmentType) {
        File mediaDirectory = getMediaDirectory(context, attachmentType);
        if (mediaDirectory == null) {
            return null;
        }

        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String filePath = mediaDirectory.getPath() + File.separator;
        return new File(filePath + "IMG_THUMBMAIL_" + timeStamp + ".jpg");
    }

    /* Checks if external storage is available for at least reading */
    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        // Read-only media also counts here, so true does not mean files can be written;
        // isExternalStorageMounted is the stricter check.
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }


    /**
     * Checks if external storage is available for read and write
     */
    public static boolean isExternalStorageMounted()
    {
        // Only the fully mounted state counts; read-only and every other state return false.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            return true;
        }
        else
            return false;
    }

    /**
     * Resolves filePath either under the shared directory for environmentType or under the
     * external storage root, then creates any missing folders.
     */
    private static File getPublicDirectory(String environmentType, String filePath) {
        File directory = null;

        if (DeviceInfo.useAppSpecificStorage()) {
            directory = new File(Environment.getExternalStoragePublicDirectory(environmentType), filePath);
        } else {
            directory = new File(Environment.getExternalStorageDirectory() + File.separator + filePath);
        }

        // A folder that already exists is returned as is; null comes back only when the folder is
        // missing and mkdirs fails.
        if (directory != null && !directory.exists() && !directory.mkdirs()) {
            directory = null;
        }

        return directory;
    }

    /**
     * For VIDEO this resolves Voxox plus the type's name under the shared Movies folder, or under
     * the storage root; every other type goes under Pictures.
     */
    public static File getPublicMediaDirectory(AttachmentType attachmentType) {
        return getPublicDirectory(getMediaDirectoryName(attachmentType), getRelativePath(attachmentType));
    }

    public static File getMediaDirectory(Context context, AttachmentType attachmentType) {
        File directory = null;

        if (DeviceInfo.useAppSpecificStorage()) {
            // In this branch every type, videos included, goes under the app's Pictures folder, in
            // a subfolder named by the type's toString().
            directory = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + attachmentType.toString());
        } else {
            directory = new File(Environment.getExternalStorageDirectory() + File.separator + getRelativePath(attachmentType));
        }

        if (directory != null && !directory.exists() && !directory.mkdirs()) {
            directory = null;
        }

        return directory;
    }

    public static String getMediaDirectoryName(AttachmentType attachmentType) {
        return (attachmentType == AttachmentType.VIDEO ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
    }

    public static String getRelativePath(AttachmentType attachmentType) {
        return "Voxox" + File.separator + attachmentType.toString();
    }

    public static String getSourceRelativePath(MessageType type) {
        return "Voxox" + File.separator + type.toString();
    }

    /**
     * Same pattern as getMediaDirectory, but keyed by message type and using the app's Downloads
     * folder. directory is never null before the existence check because it always comes from a
     * constructor.
     */
    public static File getSourceDirectory(Context context, MessageType type) {
        File directory;

        if (DeviceInfo.useAppSpecificStorage()) {
            directory = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + type.toString());
        } else {
            directory = new File(Environment.getExternalStorageDirectory() + File.separator + getSourceRelativePath(type));
        }

        if (!directory.exists() && !directory.mkdirs()) {
            directory = null;
        }

        return directory;
    }

    /**
     * Reads the _ID of the first row the URI resolves to. Returns -1 when there is no cursor or no
     * row, or when IllegalArgumentException is thrown, which getColumnIndexOrThrow does if the
     * column is missing.
     */
    public static int queryMediaId(ContentResolver resolver, Uri mediaUri) {
        int id = -1;
        Cursor cursor = null;
        String[] projection = {MediaStore.MediaColumns._ID};
        try {
            cursor = resolver.query(mediaUri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int idColumnIndex = cursor.getColumnIndexOrThrow(projection[0]);
                id = cursor.getInt(idColumnIndex);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on every path, including after the caught
            // exception.
            if (cursor != null) {
                cursor.close();
            }
        }

        return id;
    }

    /**
     * Same flow as queryMediaId, but for the DATA column, with null as the failure value; the
     * result can also be null when the provider stores null.
     */
    public static String queryDataPath(ContentResolver resolver, Uri mediaUri) {
        String dataPath = null;
        Cursor cursor = null;
        String[] projection = {MediaStore.MediaColumns.DATA};
        try {
            cursor = resolver.query(mediaUri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int dataColumnIndex = cursor.getColumnIndexOrThrow(projection[0]);
                dataPath = cursor.getString(dataColumnIndex);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return dataPath;
    }

    /**
     * Behaves like queryDataPath and reads the first row's DATA value.
     */
    public static String queryFirstDataPath(ContentResolver resolver, Uri mediaUri) {
        String dataPath = null;
        Cursor cursor = null;
        String[] projection = {MediaStore.MediaColumns.DATA};
        try {
            cursor = resolver.query(mediaUri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                dataPath = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return dataPath;
    }

    /**
     * Get the hash value from given URL
     *
     * @param url URL that may contain a "?hash=" parameter
     * @return Text after the last "?hash=", or null if there is none
     */
    public static String getHashFromUrl(String url) {
        String hash = null;

        if (url != null) {

            // lastIndexOf picks the last occurrence, so "a?hash=x?hash=y" yields "y".
            int lastQuestionMark = url.lastIndexOf("?hash=");
            if (lastQuestionMark != -1) {
                // Everything after the marker is kept, so "a?hash=ab12&k=1" yields "ab12&k=1", and
                // a URL that ends with the marker yields an empty string.
                hash = url.substring("?hash=".length() + lastQuestionMark);
            }
        }
        return hash;
    }

    /**
     * Checks if Downloads app available or not.
     *
     * @param mContext context used to reach the package manager
     * @return true if the Downloads app can be launched else will return false.
     */
    public static boolean isDownloadsAppAvailable(Context mContext) {
        try {
            // Below API level 9 the method skips the query and falls through to false.
            if (Build.VERSION.SDK_INT >= 9) {
                //Build with Gingerbread and greater.
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                // An explicit component is set, so only that downloads activity can match, not any
                // launcher activity.
                i.setClassName("com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList");
                List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
                return list.size() > 0;
            }
        } catch (Exception e) {
            // Any exception while resolving the activity is reported as unavailable.
            return false;
        }
        return false;
    }

    /**
     * Returns an open cursor of video IDs and file paths from external storage, highest ID first.
     * The caller owns it and must close it, and the resolver may return null.
     */
    public static Cursor queryVideos(ContentResolver resolver) {
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,};
        return resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Video.Media._ID + " DESC");
    }
}
