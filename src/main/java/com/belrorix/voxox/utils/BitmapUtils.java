package com.belrorix.voxox.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decoding, scaling and saving of the photos, thumbnails and avatars the app sends and shows.
 */
public final class BitmapUtils {

    public static enum ScaleMode {
        // keeps the aspect ratio, the whole image inside the given box
        FIT
    }

    /** Null when the file is missing or not an image. */
    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * Decodes with the largest power-of-two sample size that still leaves the image at least
     * width by height, so a large photo fits a view without a full-size decode.
     */
    public static Bitmap loadScaledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= width
                && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap scale(Bitmap bitmap, int width, int height, ScaleMode mode) {
        float ratio = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        int scaledWidth = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int scaledHeight = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
    }

    /** Writes the bitmap as JPEG; null when there is no bitmap or file, or the file cannot be written. */
    public static File saveToFile(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return null;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            file = null;
        }
        return file;
    }

    /** The media store's own thumbnail of a video row. */
    public static Bitmap loadThumbnail(ContentResolver resolver, int videoId) {
        return MediaStore.Video.Thumbnails.getThumbnail(resolver, videoId,
                MediaStore.Video.Thumbnails.MINI_KIND, null);
    }

    /** A frame of the video file; null when none can be extracted. */
    public static Bitmap createVideoThumbnail(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
    }
}
