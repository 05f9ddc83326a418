package com.belrorix.voxox.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.belrorix.voxox.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Loads list photos off the main thread. A subclass decodes one key in loadImage; the view shows
 * the default avatar until the photo arrives, and a view rebound to another key meanwhile keeps
 * the newer one. While paused (a list being flung) no photo is decoded.
 */
public abstract class ContactPhotoLoader {

	// own thread, so a paused load never holds up the app's other AsyncTasks
	private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

	private final LruCache<Object, Bitmap> cache = new LruCache<Object, Bitmap>(100);
	private final Object pauseLock = new Object();
	private boolean paused = false;
	private final Bitmap defaultAvatar;

	public ContactPhotoLoader(Activity activity) {
		defaultAvatar = BitmapUtils.decodeResource(activity, R.drawable.messages_conversation_avatar);
	}

	/**
	 * Decodes the photo of one key, on the loader's thread; null when it has none.
	 */
	protected abstract Bitmap loadImage(Object key);

	/**
	 * The contact photo of a key made of a photo id and photo URI.
	 */
	protected Bitmap loadImage(Context context, AvatarLoader.AvatarKey key) {
		return AvatarLoader.getAvatar(context, key.id, key.key);
	}

	/**
	 * The avatar of a key made of an Android contact id and a JID.
	 */
	protected Bitmap loadAvatar(Context context, AvatarLoader.AvatarKey key) {
		return AvatarLoader.findAvatar(context, key.id, key.key);
	}

	/**
	 * Shows the photo of key in imageView, shrunk by scale (1 keeps its size).
	 */
	public void loadPhoto(ImageView imageView, Object key, int scale) {
		imageView.setTag(key);
		Bitmap bitmap = cache.get(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageBitmap(defaultAvatar);
			new PhotoTask(imageView, key, scale).executeOnExecutor(EXECUTOR);
		}
	}

	public void setPaused(boolean paused) {
		synchronized (pauseLock) {
			this.paused = paused;
			if (!paused) {
				pauseLock.notifyAll();
			}
		}
	}

	private class PhotoTask extends AsyncTask<Void, Void, Bitmap> {
		private final WeakReference<ImageView> viewReference;
		private final Object key;
		private final int scale;

		PhotoTask(ImageView imageView, Object key, int scale) {
			this.viewReference = new WeakReference<ImageView>(imageView);
			this.key = key;
			this.scale = scale;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			synchronized (pauseLock) {
				while (paused) {
					try {
						pauseLock.wait();
					} catch (InterruptedException e) {
						return null;
					}
				}
			}
			// the row may have moved on to another key while this one waited
			ImageView imageView = viewReference.get();
			if (imageView == null || !key.equals(imageView.getTag())) {
				return null;
			}
			Bitmap bitmap = loadImage(key);
			if (bitmap != null && scale > 1) {
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / scale),
						Math.max(1, bitmap.getHeight() / scale), true);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap == null) {
				return;
			}
			cache.put(key, bitmap);
			ImageView imageView = viewReference.get();
			if (imageView != null && key.equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
