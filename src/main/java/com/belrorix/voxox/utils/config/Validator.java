package com.belrorix.voxox.utils.config;

import android.text.TextUtils;

import com.belrorix.voxox.R;

public final class Validator {
	
	/**
	 * Throws NullPointerException on null. Strips leading and trailing characters up to U+0020.
	 */
	public static String trimName(final String value) {
		return value.trim();
	}
	
	// user name validations
	public static int userNameLengthError(String value) {
		// -1 means valid; otherwise it is the string resource id of the error. Lengths 2 to 50
		// inclusive pass, checked untrimmed.
		int error = -1;
		if (value.length() < 2)
			error = R.string.error_invalid_user_name_to_short;
		else if (value.length() > 50)
			error = R.string.error_invalid_user_name_to_long;
		return error;
	}
	
	public static String trimText(final String value) {
		return value.trim();
	}

	/**
	 * Same bounds as userNameLengthError, but on trimmed text. Blank input reports the
	 * required-field error first.
	 */
	public static int userNameError(String value) {
		int error = -1;
		final String text = trimText(value);
		if (TextUtils.isEmpty(text))
			error = R.string.error_field_required;
		else if (text.length() < 2)
			error = R.string.error_invalid_user_name_to_short;
		else if (text.length() > 50)
			error = R.string.error_invalid_user_name_to_long;
		return error;
	}
	
	// password validations
	public static String rawText(final String value) {
		return value;
	}
	/**
	 * Password length is checked as typed, never trimmed: 5 to 50 characters pass.
	 */
	public static int passwordLengthError(String value) {
		int error = -1;
		final String password = rawText(value);
		if (password.length() < 5)
			error = R.string.error_invalid_password_to_short;
		else if (password.length() > 50)
			error = R.string.error_invalid_password_to_long;
		return error;
	}
	public static String rawPasswordText(final String value) {
		return value;
	}
	/**
	 * Null or empty gives the required-field error. Only the upper bound applies here, so a short
	 * password passes this check.
	 */
	public static int passwordError(String value) {
		int error = -1;
		final String password = rawPasswordText(value);
		if (TextUtils.isEmpty(password))
			error = R.string.error_field_required;
		else if (password.length() > 50)
			error = R.string.error_invalid_password_to_long;
		return error;
	}
	
}
