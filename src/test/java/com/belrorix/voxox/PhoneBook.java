/*
 * Answers the app's contact queries in tests from a static list of rows, each holding an id, a
 * name, one number and the mobile phone type. add registers the provider and clears the rows once
 * per test application, then appends a row. query picks rows by the URI path (every row for the
 * phone list, a trailing-digit match for a phone lookup, an id match for a contact row) and fills
 * the requested columns through value. The write methods change nothing.
 */
package com.belrorix.voxox;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Host stand-in for the device's phone book (Android's contacts provider, which Robolectric lacks): contacts with
 * one number each, answering the phone-number list, the phone lookup and the contact row queries.
 */
public class PhoneBook extends ContentProvider {

	private static final List<Object[]> rows = new ArrayList<>();
	private static Application installedIn;

	/** Adds a contact (installing the phone book in this test's application first); returns its contact id. */
	public static long add(String name, String number) {
		// Each test runs with a new application, so the first add of a test registers the provider
		// there and drops the rows left by the last test.
		if (installedIn != RuntimeEnvironment.getApplication()) {
			rows.clear();
			Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
			installedIn = RuntimeEnvironment.getApplication();
		}
		// Ids follow list position: the first contact of a test gets 1, the second 2.
		long id = rows.size() + 1;
		rows.add(new Object[] { id, name, number, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE });
		return id;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		String path = uri.getPath();
		// With no projection, the default columns are _ID and DISPLAY_NAME.
		String[] columns = projection != null ? projection : new String[] { ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME };
		MatrixCursor cursor = new MatrixCursor(columns);
		for (Object[] row : rows) {
			// A lookup compares digits only, by suffix: a stored "+1 (415) 555-1234" gives
			// "14155551234", which ends with "5551234" from "555-1234", so it matches. An empty
			// lookup segment matches every row.
			boolean match = path.startsWith("/data/phones")
					|| (path.startsWith("/phone_lookup/") && digits(row[2]).endsWith(digits(uri.getLastPathSegment())))
					|| (path.startsWith("/contacts/") && String.valueOf(row[0]).equals(uri.getLastPathSegment()));
			if (match) {
				Object[] values = new Object[columns.length];
				for (int i = 0; i < columns.length; i++) {
					values[i] = value(row, columns[i]);
				}
				cursor.addRow(values);
			}
		}
		return cursor;
	}

	/**
	 * CONTACT_ID and _ID both give the row id, so a phone row and its contact share an id; an
	 * unknown column gives null.
	 */
	private static Object value(Object[] row, String column) {
		switch (column) {
			case ContactsContract.CommonDataKinds.Phone.CONTACT_ID:
			case ContactsContract.Contacts._ID:
				return row[0];
			case ContactsContract.Contacts.DISPLAY_NAME:
				return row[1];
			case ContactsContract.CommonDataKinds.Phone.NUMBER:
				return row[2];
			case ContactsContract.CommonDataKinds.Phone.TYPE:
				return row[3];
			default:
				return null;
		}
	}

	private static String digits(Object number) {
		return String.valueOf(number).replaceAll("[^0-9]", "");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Inserts return null and deletes or updates report zero rows, so the app's writes leave the
	 * list as it was.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
