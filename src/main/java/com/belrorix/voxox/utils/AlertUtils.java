package com.belrorix.voxox.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.utils.config.ApiConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.jxmpp.util.XmppStringUtils;

/**
 * Alerts, toasts, and the number, address and time text the app and the server exchange.
 */
public final class AlertUtils {

	/**
	 * Server times are UTC text in this form, to the second.
	 */
	private static SimpleDateFormat timestampFormat() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	/**
	 * Called by receivers that may run before anything else, so their requests carry the keys.
	 */
	public static void init(Context context) {
		ApiConfig.initKeys(context);
	}

	/**
	 * Full colour depth, so the window's gradient background does not band.
	 */
	public static void configureWindow(Activity activity) {
		activity.getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	public static void showAlert(Context context, String message, boolean cancelable) {
		new AlertDialog.Builder(context).setMessage(message).setCancelable(cancelable)
			.setPositiveButton(android.R.string.ok, null).show();
	}

	public static void showAlert(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
			.setPositiveButton(android.R.string.ok, null).show();
	}

	public static void showMessage(Context context, String message, boolean longDuration) {
		Toast.makeText(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows the code of a feature this build does not offer.
	 */
	public static void showFeatureUnavailable(Context context, String code) {
		Toast.makeText(context, code, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Form-encoded UTF-8 body of a request; a null value is sent empty.
	 */
	public static String toQueryString(List<NameValuePair> params) {
		return URLEncodedUtils.format(params, "UTF-8");
	}

	public static long now() {
		return System.currentTimeMillis();
	}

	public static String formatTimestamp(long millis) {
		return timestampFormat().format(millis);
	}

	/**
	 * Empty or unreadable text gives 0.
	 */
	public static long parseTimestamp(String text) {
		try {
			return timestampFormat().parse(text.trim()).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * Local time of day, with the date in front when showDate is set.
	 */
	public static String formatTime(long millis, boolean showDate) {
		int flags = showDate ? DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME : DateUtils.FORMAT_SHOW_TIME;
		return DateUtils.formatDateTime(VoxoxApp.getInstance(), millis, flags);
	}

	/**
	 * Digits only, never null: "+1 (555) 123-4567" gives "15551234567".
	 */
	public static String normalizeNumber(String number) {
		return number == null ? "" : number.replaceAll("[^0-9]", "");
	}

	/**
	 * 6 to 15 dialable characters.
	 */
	public static boolean isValidPhoneNumber(String number) {
		return number != null && number.length() >= 6 && number.length() <= 15
			&& PhoneNumberUtils.isGlobalPhoneNumber(number);
	}

	public static String formatNumber(String number) {
		return number == null ? null : PhoneNumberUtils.formatNumber(number);
	}

	/**
	 * Bare JID in lower case; a null JID stays null.
	 */
	public static String normalizeJid(String jid) {
		return jid == null ? null : XmppStringUtils.parseBareJid(jid).toLowerCase(Locale.US);
	}

	/**
	 * The phone book name of the number, or the number itself when it has none.
	 */
	public static String getDisplayNameFor(String number) {
		String name = number;
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cursor = VoxoxApp.getInstance().getContentResolver().query(uri,
			new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
			cursor.close();
		}
		return name;
	}
}
