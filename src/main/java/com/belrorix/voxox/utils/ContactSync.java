package com.belrorix.voxox.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.belrorix.voxox.internal.database.DatabaseManager;

/**
 * Copies the phone book's numbers into the app's contacts table on its own thread. Imports run one
 * at a time, since each one replaces the whole table.
 */
public class ContactSync extends Thread {

	private static final String[] PROJECTION = {
			ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER,
			ContactsContract.CommonDataKinds.Phone.TYPE };

	private final Context context;

	public ContactSync(Context context) {
		super("ContactSync");
		this.context = context.getApplicationContext();
	}

	public void startSync() {
		start();
	}

	@Override
	public void run() {
		synchronized (ContactSync.class) {
			Cursor cursor = context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, null, null, null);
			// No provider or no permission: the table is left as it is.
			if (cursor != null) {
				try {
					DatabaseManager.INSTANCE.restoreBackup(cursor);
				} finally {
					cursor.close();
				}
			}
		}
	}
}
