package com.belrorix.voxox.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.belrorix.voxox.internal.VoxoxApp;

/**
 * Device, OS and app version facts.
 */
public final class DeviceInfo {

	private static final DisplayMetrics windowMetrics = new DisplayMetrics();

	/**
	 * The device's Android id.
	 */
	public static String getUdid() {
		return Settings.Secure.getString(VoxoxApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The app's version code; 0 if the package cannot be read.
	 */
	public static int getDeviceCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * The app's version name; empty if the package cannot be read.
	 */
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getOsModel() {
		return Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static void initWindowMetrics(WindowManager windowManager) {
		windowManager.getDefaultDisplay().getMetrics(windowMetrics);
	}

	public static boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isHoneycombMr2OrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
	}

	public static boolean isJellyBeanOrHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	/**
	 * The camera honours EXTRA_OUTPUT for video from Ice Cream Sandwich on.
	 */
	public static boolean supportsOutputUri() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * DownloadManager takes https URLs from Honeycomb on.
	 */
	public static boolean supportsHttps() {
		return isHoneycombOrLater();
	}

	/**
	 * The public and app-specific external directories exist from Froyo on.
	 */
	public static boolean useAppSpecificStorage() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}
}
