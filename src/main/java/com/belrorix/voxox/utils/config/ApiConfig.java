package com.belrorix.voxox.utils.config;

import android.content.Context;

import com.belrorix.voxox.R;

/**
 * Static holder for keys and endpoints. Keys stay null until initKeys runs.
 */
public final class ApiConfig {

	// internal brand config
	private static String apiKey;
	private static String nonProductionApiKey;
	private static String iabKey;	
	private static String bugsenseKey;
	private static String newRelicKey;       
	private static String internalPassword;
	private static String serviceDomain = "messenger.example";
	private static String apiHost = "api.messenger.example";
	private static String sipServerName = "Sip server (from API)";
	private static boolean sslEnabled = true;
	private static boolean connectionEnabled = true;
	
	/**
	 * Each key is assembled from numbered string resources in order. Keys already set are kept, so
	 * repeat calls only fill those still null.
	 */
	public static void initKeys(final Context context) {
		if(apiKey==null)
			apiKey = new StringBuilder(context.getString(R.string.api_key_01))
			.append(context.getString(R.string.api_key_02)).append("-")
			.append(context.getString(R.string.api_key_03)).append("-")
			.append(context.getString(R.string.api_key_04)).append("-")
			.append(context.getString(R.string.api_key_05)).append("-")
			.append(context.getString(R.string.api_key_06)).append(context.getString(R.string.api_key_07))
			.append(context.getString(R.string.api_key_08)).toString();
			
		if(nonProductionApiKey==null)
			nonProductionApiKey = new StringBuilder(context.getString(R.string.non_production_api_key_01))
			.append(context.getString(R.string.non_production_api_key_02)).append("-")
			.append(context.getString(R.string.non_production_api_key_03)).append("-")
			.append(context.getString(R.string.non_production_api_key_04)).append("-")
			.append(context.getString(R.string.non_production_api_key_05)).append("-")
			.append(context.getString(R.string.non_production_api_key_06)).append(context.getString(R.string.non_production_api_key_07))
			.append(context.getString(R.string.non_production_api_key_08)).toString();			
		
		// Twenty pieces joined with no separator.
		if(iabKey==null)
			iabKey = new StringBuilder(context.getString(R.string.iab_key_01))
			.append(context.getString(R.string.iab_key_02))
			.append(context.getString(R.string.iab_key_03))
			.append(context.getString(R.string.iab_key_04))
			.append(context.getString(R.string.iab_key_05))
			.append(context.getString(R.string.iab_key_06))
			.append(context.getString(R.string.iab_key_07))
			.append(context.getString(R.string.iab_key_08))
			.append(context.getString(R.string.iab_key_09))
			.append(context.getString(R.string.iab_key_10))
			.append(context.getString(R.string.iab_key_11))
			.append(context.getString(R.string.iab_key_12))
			.append(context.getString(R.string.iab_key_13))
			.append(context.getString(R.string.iab_key_14))
			.append(context.getString(R.string.iab_key_15))
			.append(context.getString(R.string.iab_key_16))
			.append(context.getString(R.string.iab_key_17))
			.append(context.getString(R.string.iab_key_18))
			.append(context.getString(R.string.iab_key_19))
			.append(context.getString(R.string.iab_key_20))
			.toString();
		
		if(bugsenseKey==null)
			bugsenseKey = new StringBuilder(context.getString(R.string.bugsense_key_01))
			.append(context.getString(R.string.bugsense_key_02)).append(context.getString(R.string.bugsense_key_03))
			.append(context.getString(R.string.bugsense_key_04)).toString();
		
		if(newRelicKey==null)
			newRelicKey = new StringBuilder(context.getString(R.string.new_relic_key_01))
			.append(context.getString(R.string.new_relic_key_02))
			.append(context.getString(R.string.new_relic_key_03)).append(context.getString(R.string.new_relic_key_04))
			.append(context.getString(R.string.new_relic_key_05)).toString();
		
		if(internalPassword==null)
			internalPassword = new StringBuilder(context.getString(R.string.internal_password_01))
			.append(context.getString(R.string.internal_password_02))
			.append(context.getString(R.string.internal_password_03)).append(context.getString(R.string.internal_password_04))
			.toString();
	}
	
	// getters
	public static String getApiKey() {
		// Null until initKeys has been called.
		return apiKey;
	}

	public static String getIabKey() {
		return iabKey;
	}
	
	public static String getBugsenseKey() {
		return bugsenseKey;
	}

	public static String getInternalPassword() {
		return internalPassword;
	}

	/**
	 * Fixed value, not derived from serviceDomain or sipServerName.
	 */
	public static int getSipPort() {
		return 5222;
	}
	
	public static boolean isConnectionEnabled() {
		return connectionEnabled;
	}
	
	public static String getServiceDomain() {
		return serviceDomain;
	}

	// api urls
	public static final String getMainRestUrl() {
		return buildUrl(apiHost, "/messenger/rest/?", true);
	}
	public static final String getSmsVerifyUrl() {
		return buildUrl(apiHost, "/smsverify/rest/?", true);
	}
	/**
	 * Same URL as getSmsVerifyUrl.
	 */
	public static final String getSmsVerifyAltUrl() {
		return buildUrl(apiHost, "/smsverify/rest/?", true);
	}
	public static final String getExtensionUrl() {
		return buildUrl(apiHost, "/extension/rest/?", true);
	}
	public static final String getCallbackUrl() {
		return buildUrl(apiHost, "/callback/rest/?", true);
	}	
	public static final String getVsmsUrl() {
		return buildUrl(apiHost, "/vsms/rest/?", true);
	}	
	public static final String getTranslatorUrl() {
		return buildUrl(apiHost, "/translator/rest/?", true);
	}	
	/**
	 * No slash before '?'. getLegacyRestUrl likewise differs from getMainRestUrl only by that
	 * slash.
	 */
	public static final String getMobileUrl() {
		return buildUrl(apiHost, "/mobile/rest?", true);
	}	
	public static final String getLegacyRestUrl() {
		return buildUrl(apiHost, "/messenger/rest?", true);
	}
	public static final String getFileUploadUrl() {
		return buildUrl(apiHost, "/sendfile/file/upload?", true);
	}	
	public static final String getGroupMessagingUrl() {
		return buildUrl(apiHost, "/groupmessaging/rest?", true);
	}
	
	// campaign messages url
	public static final String getMessagesOpenUrl() {
		// Uses its own host rather than apiHost.
		return buildUrl("my.messenger.example", "/messengermessages/do/open?", true);
	}
	
	// build url helpers		
	private static String buildUrl(String host, String path, boolean sslEnabled) {
		StringBuilder builder = new StringBuilder();
		return builder.append(sslEnabled ? "https://" : "http://")
				.append(host)
				.append(path)
				.toString();
	}

}
