package com.belrorix.voxox.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.belrorix.voxox.internal.datatypes.Contact;
import com.belrorix.voxox.xmpp.VCardHelper;

import java.io.InputStream;

/**
 * Contact photos from the Android contacts provider and avatars from the stored vCards.
 */
public final class AvatarLoader {

	/**
	 * Names one photo for ContactPhotoLoader: a photo id with its photo URI, or an Android contact
	 * id with the contact's JID.
	 */
	public static class AvatarKey {
		final int id;
		final String key;

		public AvatarKey(int id, String key) {
			this.id = id;
			this.key = key;
		}

		@Override
		public boolean equals(Object o) {
			return (o instanceof AvatarKey) && ((AvatarKey) o).id == id
					&& TextUtils.equals(((AvatarKey) o).key, key);
		}

		@Override
		public int hashCode() {
			return 31 * id + (key != null ? key.hashCode() : 0);
		}
	}

	/**
	 * The contact photo at photoUri, else the photo row photoId; null when there is none.
	 */
	public static Bitmap getAvatar(Context context, int photoId, String photoUri) {
		if (!TextUtils.isEmpty(photoUri)) {
			return decode(context, Uri.parse(photoUri));
		}
		Bitmap bitmap = null;
		if (photoId > 0) {
			Cursor cursor = context.getContentResolver().query(
					ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId),
					new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO }, null, null, null);
			if (cursor != null) {
				try {
					byte[] bytes = cursor.moveToFirst() ? cursor.getBlob(0) : null;
					if (bytes != null) {
						bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					}
				} finally {
					cursor.close();
				}
			}
		}
		return bitmap;
	}

	/**
	 * The contact's vCard avatar, else its Android contact photo, else its default avatar.
	 */
	public static Bitmap loadAvatar(Context context, Contact contact) {
		if (contact == null) {
			return null;
		}
		Bitmap bitmap = findAvatar(context, contact.getContactId(), contact.getAvatarKey());
		return (bitmap != null) ? bitmap : contact.loadDefaultAvatar(context);
	}

	/**
	 * The vCard avatar of jid, else the photo of Android contact androidId; null when neither.
	 */
	static Bitmap findAvatar(Context context, int androidId, String jid) {
		Bitmap bitmap = TextUtils.isEmpty(jid) ? null : VCardHelper.loadAvatar(context, jid);
		if (bitmap == null && androidId > 0) {
			Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, androidId);
			bitmap = decode(context, Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY));
		}
		return bitmap;
	}

	private static Bitmap decode(Context context, Uri uri) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// no such photo, or no provider to read it from
			return null;
		}
	}
}
