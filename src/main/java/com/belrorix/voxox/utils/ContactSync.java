package com.belrorix.voxox.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.belrorix.voxox.api.response.ApiResponse;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.parser.CheckUsersParser;
import com.belrorix.voxox.utils.config.ApiConfig;
import com.belrorix.voxox.utils.tasks.RestfulHttpSyncTask;

import java.util.List;

/**
 * Copies the phone book's numbers into the app's contacts table on its own thread, then marks those
 * of the app's users. Imports run one at a time, since each one replaces the whole table.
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
				checkUsers();
			}
		}
	}

	/** Asks the server which of the numbers not yet known as the app's belong to its users, and marks them. */
	private void checkUsers() {
		List<String> numbers = DatabaseManager.INSTANCE.getNonVoxoxNumbers();
		if (!numbers.isEmpty()) {
			CheckUsersParser parser = new CheckUsersParser();
			RestfulHttpSyncTask<ApiResponse, CheckUsersParser> request = new RestfulHttpSyncTask<ApiResponse, CheckUsersParser>(
					ApiConfig.getLegacyRestUrl(), ApiParams.checkUsersParams(numbers), parser);
			if (request.execute() == 0) {
				DatabaseManager.INSTANCE.updatePhoneNumbers(parser.parseContacts(request.getJson()));
			}
		}
	}
}
