/*
 * Keeps the app's login session, account data, service summary and user settings in one private
 * SharedPreferences file named VoxoxSessionPref, with each value under a numbered key such as
 * params_10, and gives typed getters and setters over those keys. saveUserSession writes the login
 * and account data first, and saveDataSummary later adds balance, links and list items, then tells
 * listeners through a local broadcast. Every write commits at once, so a value read right after a
 * setter returns sees the new data. Apart from the stored keys, a small in-memory state (a code
 * plus a pending string) tracks which flow is in progress; it lives in static fields and is lost
 * when the process ends.
 */
package com.belrorix.voxox.internal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.belrorix.voxox.R;
import com.belrorix.voxox.api.response.AccountInfo;
import com.belrorix.voxox.api.response.DataItem;
import com.belrorix.voxox.api.response.DataSummary;
import com.belrorix.voxox.internal.brand.BrandManager;
import com.belrorix.voxox.utils.CryptoUtils;
import com.belrorix.voxox.utils.DeviceInfo;
import com.belrorix.voxox.utils.sip.CountryCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Single-instance enum, so every caller goes through SessionManager.INSTANCE; the stored data
 * itself is shared through the preferences file, not through this object.
 */
public enum SessionManager {

	INSTANCE;
	
	
	/**
	 * In-memory flow code: 0 after resetState, 1 call setup, 2 verification, 3 registration, 4
	 * after clearPendingState; both 0 and 4 answer false to all three state checks below.
	 */
	private static int stateCode =0;
	
	/**
	 * String handed to the last begin* call, kept with stateCode; reset to "" by resetState and
	 * clearPendingState.
	 */
	private static String pendingValue ="";
	
	/**
	 * In-memory copy of the items from the last saveDataSummary, refilled in place on each call so
	 * any holder of this list sees the new contents.
	 */
	public List<DataItem> dataItems=new ArrayList<DataItem>();
	
	
	public void resetState(){
		stateCode=0;
		pendingValue="";
	}

	/**
	 * Each begin* method sets the code and the value together, so getPendingValue always returns
	 * the value of the flow that was started last.
	 */
	public void beginCallSetup(String val) {
		stateCode=1;
		pendingValue=val;
	}
	
	public void beginVerification(String val) {
		stateCode=2;
		pendingValue=val;
	}
	
	public void beginRegistration(String val) {
		stateCode=3;
		pendingValue=val;
	}
	
	
	public void clearPendingState() {
		stateCode=4;
		pendingValue="";
	}
	
	public String getPendingValue(){
		return pendingValue;
	}
	
	/**
	 * 
	 * @return true/false
	 */
	public boolean isCallSetupState() {
		if( stateCode==1 ){
			return true;
		}
		return false;
	}
	
	public boolean isVerificationState() {
		if( stateCode==2 ){
			return true;
		}
		return false;
	}
	
	public boolean isRegistrationState() {
		if( stateCode==3 ){
			return true;
		}
		return false;
	}

	/**
	 * Stores everything a fresh login needs and returns the commit result, so false means nothing
	 * was written. It marks the session active (params_1), remember-me on (params_7) and the
	 * stored session state as INIT (params_4 = 0), and it records the login time in params_99999,
	 * which decryptValue later puts in its error message.
	 */
	public boolean saveUserSession(Context context, String username, String password, AccountInfo account) {
		
		SharedPreferences settings = context.getSharedPreferences("VoxoxSessionPref", 0);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putString("params_99999", System.currentTimeMillis()+"");
		editor.putBoolean("params_1", true);
		editor.putInt("params_2", 0);
		editor.putInt("params_4", 0);
		editor.putBoolean("params_7", true);
		editor.putString("params_10", username);
		// Full account address built as username plus "@" plus the service domain, e.g. "alice"
		// becomes "alice@" followed by that domain.
		editor.putString("params_11", username+"@"+com.belrorix.voxox.utils.config.ApiConfig.getServiceDomain());
		editor.putString("params_12", DeviceInfo.getUdid());
		// Password and license key are the only values stored encrypted here; getSessionParams and
		// getDecryptedPassword turn them back with decryptValue.
		editor.putString("params_13", encryptValue(password));
		
		//AccountInfo
		editor.putString("params_100", account.getDid());
		editor.putString("params_104", account.getAccountId());
		editor.putString("params_105", account.getProxyPort());
		// params_1000 is also written by saveDataSummary, so whichever of the two runs last
		// decides what getUserKey returns.
		editor.putString("params_1000", account.getSessionKey());
		editor.putString("params_102", account.getSmsNumber());
		editor.putString("params_108", encryptValue(account.getLicenseKey()));
		editor.putString("params_101", account.getCountryCode());
		editor.putString("params_103", account.getCountryName());
		editor.putString("params_110", account.getCountryCodeName());
		editor.putString("params_106", account.getTurnUsername());
		editor.putString("params_111", account.getTurnPassword());
		editor.putString("params_112", account.getTurnIp());
		
		// Whether the user's number has been verified by SMS
		editor.putBoolean("params_1024", account.isNumberVerified());
		
		putStringValue(editor, "params_107", account.getSipIp());
		
		
		return editor.commit();
	}

	/**
	 * Removes every key in the file, not just login data, so call mode, chat bubbles, country and
	 * push settings go back to their defaults too. It uses the application context from VoxoxApp
	 * instead of a caller's context.
	 */
	void clearSession() {
		SharedPreferences settings = VoxoxApp.getInstance().getSharedPreferences("VoxoxSessionPref", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}
	

	/**
	 * Saves the service summary, mirrors its list items into dataItems and the indexed keys,
	 * commits, and only then broadcasts, so receivers that read the preferences see the new
	 * values.
	 */
	public void saveDataSummary(Context context, DataSummary dataSummary) {
		
		SharedPreferences settings = context.getSharedPreferences(
				"VoxoxSessionPref", 0);
		SharedPreferences.Editor editor = settings.edit();

		putStringValue(editor, "params_1026", dataSummary.getSipIp());
		editor.putString("params_1025", dataSummary.getTurnUsername());
		editor.putString("params_1027", dataSummary.getTurnPassword());
		editor.putString("params_1028", dataSummary.getTurnIp());
		editor.putString("params_1000", dataSummary.getUserKey());
		editor.putString("params_1001", dataSummary.getRemainingDataInMb());
		editor.putString("params_1002", dataSummary.getNetworkType());
		editor.putString("params_1003", dataSummary.getCallerId());
		
		// keep two digits after the decimal point
		int lastIndex=dataSummary.getBalance().lastIndexOf(".");
		// Keeps two characters after the last '.', so "0.876543" is stored as "0.87". A balance with
		// no point or fewer digits after it is stored as it is.
		String balance =dataSummary.getBalance();
		if (lastIndex >= 0 && lastIndex+3 < balance.length())
			balance = balance.substring(0, lastIndex+3);
		editor.putString("params_1004", balance);
		
		editor.putString("params_1005", dataSummary.getThankYouUrl());
		editor.putString("params_1006", dataSummary.getAddPromoUrl());
		editor.putString("params_1007", dataSummary.getChangePlanUrl());
		editor.putString("params_1008", dataSummary.getE911AddressUrl());
		
		editor.putString("params_1009", dataSummary.getFaqUrl());
		editor.putString("params_1010", dataSummary.getTopupUrl());
		editor.putString("params_1011", dataSummary.getAutoTopupUrl());
		editor.putString("params_1012", dataSummary.getRatesUrl());
		editor.putString("params_1013", dataSummary.getTransactionHistoryUrl());
		
		// The find-me flag is true only when the server sends exactly "1"; any other string stores
		// false.
		editor.putBoolean("params_1014", dataSummary.getFindMeOn().equals("1")?true:false);
		editor.putString("params_1015", dataSummary.getCurrencySymbol());
		
		if(dataItems!=null){
			dataItems.clear();
		}
		
		//Data item part
		int i;
		// Each item's fields go under the base key with the index appended, e.g. item 0's name
		// goes to "params_10170" and item 2's to "params_10172". Entries left from an earlier,
		// longer list are not removed, so readers must stop at the count kept in params_1023.
		for (i=0; i<dataSummary.getFindMeNumbers().size(); i++) {
			dataItems.add(dataSummary.getFindMeNumbers().get(i));
			
			editor.putString("params_1016"+i, dataSummary.getFindMeNumbers().get(i).getGroupType());
			editor.putString("params_1017"+i, dataSummary.getFindMeNumbers().get(i).getName());
			editor.putString("params_1018"+i, dataSummary.getFindMeNumbers().get(i).getValue());
			editor.putString("params_1019"+i, dataSummary.getFindMeNumbers().get(i).getType());
			editor.putString("params_1020"+i, dataSummary.getFindMeNumbers().get(i).getText1());
			editor.putString("params_1021"+i, dataSummary.getFindMeNumbers().get(i).getText2());
			editor.putString("params_1022"+i, dataSummary.getFindMeNumbers().get(i).getText3());
		}
		
		// After the loop i equals the number of items, so an empty list stores a count of 0.
		editor.putInt("params_1023", Integer.valueOf(i));

		//Store into session preference
		editor.commit();
		
		//Send notification to all receivers that data summary has updated
		broadcastDataSummaryUpdated();

	}

	/**
	 * Sent only through LocalBroadcastManager, so just receivers registered with it inside this
	 * app for this action string get it.
	 */
	private void broadcastDataSummaryUpdated() {
		Intent intent = new Intent();
        intent.setAction("com.belrorix.voxox.internal.SessionManager.DATA_SUMMARY_UPDATED");
        LocalBroadcastManager.getInstance(VoxoxApp.getInstance()).sendBroadcast(intent);
	}

	/**
	 * Overwrites the same encrypted key that saveUserSession uses for the password.
	 */
	public void saveEncryptedNumber(Context context, String s) {
		SharedPreferences preferences = context.getSharedPreferences("VoxoxSessionPref", 0);
		preferences.edit().putString("params_13", encryptValue(s)).commit();
	}

	public void setLoggedIn(Context context, boolean isLoggedIn) {
		context.getSharedPreferences("VoxoxSessionPref", 0)
				.edit().putBoolean("params_6", isLoggedIn).commit();
	}

	public boolean isLoggedIn(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("VoxoxSessionPref", 0);
		if(preferences!=null){
		  return preferences.getBoolean("params_6", false);
		}
		return false;
	}
	
	
	/**
	 * Maps INIT to 0, RETREIVE_ONLINE_DATA to 1 and RUNNING to 2; getSessionState reverses this
	 * mapping. A null state writes nothing but still commits.
	 */
	public void saveSessionState(Context context, SessionState sessionState) {
		SharedPreferences settings = context.getSharedPreferences("VoxoxSessionPref", 0);
		SharedPreferences.Editor editor = settings.edit();
		
		if( SessionState.INIT == sessionState )
			editor.putInt("params_4", 0);
		else if( SessionState.RETREIVE_ONLINE_DATA == sessionState )
			editor.putInt("params_4", 1);
		else if( SessionState.RUNNING == sessionState )
			editor.putInt("params_4", 2);
		editor.commit();
	}

	/**
	 * Builds the value map for the service from the stored login and summary keys; plain keys that
	 * are absent map to null. The password (params_13) and license key (params_108) are decrypted,
	 * and decryptValue throws if either is missing, so call this only after saveUserSession has
	 * run.
	 */
	public HashMap<String, String> getSessionParams(Context context) {
		
		SharedPreferences settings = context.getSharedPreferences("VoxoxSessionPref", 0);
		
		 HashMap<String, String> params = new HashMap<String, String>();
		 
		 //params used along service
		 params.put("params_10", settings.getString("params_10", null));
		 params.put("params_11", settings.getString("params_11", null));
		 params.put("params_12", settings.getString("params_12", null));
		 params.put("params_13", decryptValue(context, settings.getString("params_13", null)));
		 params.put("params_100", settings.getString("params_100", null));
		 params.put("params_104", settings.getString("params_104", null));
		 params.put("params_105", settings.getString("params_105", null));
		 params.put("params_1000", settings.getString("params_1000", null));
		 params.put("params_102", settings.getString("params_102", null));
		 params.put("params_101", settings.getString("params_101", null));
		 params.put("params_103", settings.getString("params_103", null));
		 params.put("params_108", decryptValue(context, settings.getString("params_108", null)));
		 params.put("params_107", settings.getString("params_107", null));
		 params.put("params_106", settings.getString("params_106", null)); 
		 params.put("params_112", settings.getString("params_112", null));
		 params.put("params_111", settings.getString("params_111", null)); 
		 
		 //Service level
		 params.put("params_1026", settings.getString("params_1026", null));
		 params.put("params_1025", settings.getString("params_1025", null));
		 params.put("params_1028", settings.getString("params_1028", null));
		 params.put("params_1027", settings.getString("params_1027", null));
		 
		 return params;
	}
	
	/**
	 * Clears only the active flag; the stored credentials and account data stay in place.
	 */
	public void setSessionInactive(Context context) {
		context.getSharedPreferences("VoxoxSessionPref", 0).edit().putBoolean("params_1", false).commit();
	}
	
	/**
	 * 
	 * @param context
	 * @return true or false
	 */
	public boolean isRememberMe(Context context) {
		return context.getSharedPreferences("VoxoxSessionPref", 0)
				.getBoolean("params_7", false);
	}
	
	public boolean isSessionActive(Context context) {
		return context.getSharedPreferences("VoxoxSessionPref", 0)
				.getBoolean("params_1", false);
	}
	
	public String getDecryptedSessionKey(Context context) {
		return decryptValue(context, context.getSharedPreferences("VoxoxSessionPref", 0).getString("params_14", ""));
	}
	

	/**
	 * Binds the stored key to this device by also recording the device id and the Settings.Secure
	 * android_id; isDeviceBindingStale later compares against both.
	 */
	public void saveDeviceBinding(Context context, String key, int deviceId)
    {
		SharedPreferences settings = context.getSharedPreferences("VoxoxSessionPref", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("params_14", encryptValue(key));
        editor.putInt("params_52", deviceId);
        editor.putString("params_53", Settings.Secure.getString(context.getContentResolver(), "android_id"));
        editor.commit();
    }
	
	public void clearDeviceBinding(Context context)
    {
		SharedPreferences settings = context.getSharedPreferences("VoxoxSessionPref", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("params_14", "");
        editor.putInt("params_52", 0);
        editor.putString("params_53", "");
        editor.commit();
    }
	
	/**
	 * Stale when any check fails, in this order: no key stored, a stored device id that differs
	 * from DeviceInfo.getDeviceCode, or a stored android_id that differs from the current one. A
	 * missing device id reads as Integer.MIN_VALUE, so it counts as stale unless the device code
	 * is that value.
	 */
	public boolean isDeviceBindingStale(Context context)
    {
        if (context.getSharedPreferences("VoxoxSessionPref", 0).getString("params_14", "").isEmpty())
            return true;
        else
            if (context.getSharedPreferences("VoxoxSessionPref", 0).getInt("params_52", Integer.MIN_VALUE) != DeviceInfo.getDeviceCode(context))
                return true;
            else
                return !context.getSharedPreferences("VoxoxSessionPref", 0).getString("params_53", "").equals(Settings.Secure.getString(context.getContentResolver(), "android_id"));
    }
	
	public boolean isPendingSync(Context context)
    {
        return context.getSharedPreferences("VoxoxSessionPref", 0).getBoolean("params_5", false);
    }
	

	public void markPendingSync(Context context)
    {
        context.getSharedPreferences("VoxoxSessionPref", 0).edit().putBoolean("params_5", true).commit();
    }
	
	public void clearPendingSync(Context context)
    {
        context.getSharedPreferences("VoxoxSessionPref", 0).edit().putBoolean("params_5", false).commit();
    }
	
	public boolean isPushEnabled(Context context)
    {
        return context.getSharedPreferences("VoxoxSessionPref", 0).getBoolean("params_9", false);
    }
	

	public void setPushEnabled(Context context, boolean state)
    {
        context.getSharedPreferences("VoxoxSessionPref", 0).edit().putBoolean("params_9", state).commit();
    }
	
	/**
	 * 0 or a missing key gives INIT, 1 gives RETREIVE_ONLINE_DATA, and any other number, not only
	 * 2, gives RUNNING.
	 */
	public SessionState getSessionState(Context context)
    {
		int ordinal = context.getSharedPreferences("VoxoxSessionPref", 0).getInt("params_4", 0);
        return ordinal != 0 ? (1 != ordinal ? SessionState.RUNNING : SessionState.RETREIVE_ONLINE_DATA) : SessionState.INIT;
    }
	
	public String getUserKey(Context context)
    {
        return getStringParam(context, "params_1000", "");
    }
	
	public String getUsername(Context context)
    {
        return context.getSharedPreferences("VoxoxSessionPref", 0).getString("params_10", "N/A");
    }

	/**
	 * The install campaign, as Mixpanel's InstallReferrerReceiver stores it from the referrer.
	 */
	public String getAdCampaign(Context context) {
		return context.getSharedPreferences("com.mixpanel.android.mpmetrics.ReferralInfo", 0)
				.getString("utm_campaign", "");
	}

	/**
	 * Unlike getSessionParams, returns null when no password is stored instead of throwing.
	 */
	public String getDecryptedPassword(Context context) {
		String encrypted = context.getSharedPreferences("VoxoxSessionPref", 0).getString("params_13", null);
		return encrypted != null ? decryptValue(context, encrypted) : null;
	}

	/**
	 * Get authentication token
	 */
	public String getSipIp(Context context) {
		return context.getSharedPreferences("VoxoxSessionPref", 0).getString("params_107", null);
	}
	
	/**
	 * Set tokens infos
	 */
	public void saveAuthTokens(Context context, String sipIp, String turnUsername, String turnIp, String turnPassword)
	{
		SharedPreferences settings = context.getSharedPreferences("VoxoxSessionPref", 0);
		SharedPreferences.Editor editor = settings.edit();
		
		putStringValue(editor, "params_107", sipIp);
		editor.putString("params_106", turnUsername);
		editor.putString("params_112", turnIp);
		editor.putString("params_111", turnPassword);		
		
		editor.commit();
	}

	public String getDid(Context context)
    {
        return context.getSharedPreferences("VoxoxSessionPref", 0).getString("params_100", "N/A");
    }
	
	public String getSmsNumber(Context context)
    {
        return context.getSharedPreferences("VoxoxSessionPref", 0).getString("params_102", "N/A");
    }
	
	public String getUserId(Context context)
    {
        return context.getSharedPreferences("VoxoxSessionPref", 0).getString("params_104", "N/A");
    }
	
	/**
	 * Parses the string stored under params_1004 (the truncated balance written by
	 * saveDataSummary) as a float; the default "0.0" gives 0.0, and text that is not a number
	 * throws NumberFormatException.
	 */
	public float getScaleFactor(Context context) {
		return Float.valueOf(context.getSharedPreferences("VoxoxSessionPref", 0)
				.getString("params_1004", "0.0"));
	}
	
	
	/**
	 * Whether the user's number has been verified by SMS
	 */
	public boolean isNumberVerified(Context context) {
		return Boolean.valueOf(context.getSharedPreferences("VoxoxSessionPref", 0)
				.getBoolean("params_1024", false));
	}

	public String getUserMessage(Context context) {
		return context.getSharedPreferences("VoxoxSessionPref", 0).getString(
				"params_10000", 
				context.getString(R.string.info_user_msg_unavailable));
	}
	
	/**
	 * Commits the message first, then calls SessionManager2.INSTANCE.disconnect(); setUserStatus
	 * follows the same order.
	 */
	public void setUserMessage(Context context, String userMessage) {
		context.getSharedPreferences("VoxoxSessionPref", 0)
				.edit().putString("params_10000", userMessage).commit();
		SessionManager2.INSTANCE.disconnect();
	}

	/**
	 * Any stored status of one character or less falls back to the app-branded default text, e.g.
	 * "" or "x" returns the default.
	 */
	public String getUserStatus(Context context) {

		String defaultStatus=BrandManager.INSTANCE.getConfig().getAppName(context);
		
		String defUS=context.getApplicationContext().getString(R.string.info_user_default_status, defaultStatus);
		
		String userStatus = context.getSharedPreferences(
				"VoxoxSessionPref", 0).getString(
						"params_10001", defUS);
		
		if(userStatus.length()<=1){
			return defUS;
		}
		return userStatus;		
	}
	
	/**
	 * Null or empty input stores the branded default text rather than an empty string.
	 */
	public void setUserStatus(Context context, String userStatus) {
		SharedPreferences settings = context.getSharedPreferences("VoxoxSessionPref", 0);
		SharedPreferences.Editor editor= settings.edit();
		if(userStatus==null || userStatus.length()<1){
			editor.putString("params_10001", context.getApplicationContext().getString(R.string.info_user_default_status,
					BrandManager.INSTANCE.getConfig().getAppName(context)));
		}else{
			editor.putString("params_10001", userStatus);
		}
		
		editor.commit();		
		SessionManager2.INSTANCE.disconnect();
	}

	
	private String encryptValue(String s) {
		return CryptoUtils.encrypt(s);
	}
	
	/**
	 * Decrypts through CryptoUtils. On null input it throws NullPointerException, and the message
	 * gives the login time from params_99999 ("0" if unset) and the current time.
	 */
	private String decryptValue(Context context, String s) {
		String decrypted = null;
		if (s != null) {
			decrypted =  CryptoUtils.decrypt(s);
		} else {
			throw new NullPointerException(
					"decryptPass() has null argument, start session time: " + context
							.getSharedPreferences(
									"VoxoxSessionPref", 0)
							.getString("params_99999", "0")
							+ ", current time:" + System.currentTimeMillis());
		}
		return decrypted;
	}
	
	/**
	 * Number of stored list items; positions passed to the getDataItem* readers should be from 0
	 * to this count minus one.
	 */
	public int getDataItemCount(Context context) {
		return context.getSharedPreferences("VoxoxSessionPref", 0)
				.getInt("params_1023", 0);
	}
	
	public String getDataItemName(int position, Context context) {
		return context.getSharedPreferences("VoxoxSessionPref", 0)
				.getString("params_1017" + position, null);
	}
	
	/**
	 * Missing entries read as kind "1" and type "2", and as "" for the label (params_1018).
	 */
	public String getDataItemKind(int position, Context context) {
		return context.getSharedPreferences("VoxoxSessionPref", 0)
				.getString("params_1016" + position, "1");
	}
	
	public String getDataItemType(int position, Context context) {
		return context.getSharedPreferences("VoxoxSessionPref", 0)
				.getString("params_1019" + position, "2");
	}
	
	/**
	 * 
	 * @param position
	 * @param context
	 * @return dataItemValue
	 */
	public String getDataItemLabel(int position, Context context) {
		return context.getSharedPreferences("VoxoxSessionPref", 0)
				.getString("params_1018" + position, "");
	}
	
	/**
	 * Writes the given rows from index 0 and resets the count to the list size, so the flag does
	 * not add to the existing list: it only decides the value stored as type, "2" when true and
	 * "1" when false. Each row must have at least three elements; params_1020 gets the row's index
	 * as text. The in-memory dataItems field is untouched, because the parameter hides it.
	 */
	public void saveDataItems(Context context, List<String[]> dataItems, boolean appendToExisting) {
		
		
		String type = appendToExisting ? "2" : "1";

		SharedPreferences settings = context.getSharedPreferences("VoxoxSessionPref",
				0);
		SharedPreferences.Editor editor = settings.edit();

		int i = 0;
		for (String[] dataItem : dataItems) {
			editor.putString("params_1016" + i, dataItem[0]);
			editor.putString("params_1017" + i, dataItem[1]);
			editor.putString("params_1018" + i, dataItem[2]);
			editor.putString("params_1019" + i, type);
			editor.putString("params_1020" + i, String.valueOf(i));
			i++;
		}

		editor.putInt("params_1023", Integer.valueOf(i));

		// Store into session preference
		editor.commit();
		
	}
	
	/**
	 * Commits the country first, then looks up its dialing code in the phoneformats XML and stores
	 * it through setDialCode as a second commit.
	 */
	public void setDefaultCountry(String countryCode, Context context) {
		SharedPreferences settings = context.getSharedPreferences("VoxoxSessionPref", 0);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putString("params_2003", countryCode);
		editor.commit();
		CountryCodes countryCodes=new CountryCodes(context.getResources().getXml(R.xml.phoneformats));
		String dial_code=countryCodes.getDialingCode(countryCode);
		setDialCode(dial_code, context);
	}

	
	/**
	 * Prefers the country the user picked (params_2003), then the account country stored at login
	 * (params_101), then "US".
	 */
	public String getDefaultCountry(Context context) {
		SharedPreferences settings = context.getSharedPreferences("VoxoxSessionPref", 0);
		return settings.getString("params_2003", settings.getString("params_101", "US"));
	}
	
	public String getFormattedDefaultCountry(Context context) {
		String countryCode = getDefaultCountry(context);
		CountryCodes countryCodes=new CountryCodes(context.getResources().getXml(R.xml.phoneformats));
		return countryCodes.getDialingCode(countryCode);
	}

	
	
	public void enableCallbackFlags(Context context) {
		setCallbackFlags(true, context);
	}
	
	/**
	 * Sets both keys to the same value; isCallbackEnabled reads only params_2015.
	 */
	private void setCallbackFlags(boolean flag, Context context){
		SharedPreferences settings = context.getSharedPreferences("VoxoxSessionPref",
				0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("params_2016", flag);
		editor.putBoolean("params_2015", flag);
		editor.commit();
	}
	

	public void disableCallbackFlags(Context context) {
		setCallbackFlags(false, context);
	}
	
	public boolean isCallbackEnabled(Context context) {
		return context.getSharedPreferences("VoxoxSessionPref", 0)
				.getBoolean("params_2015", false);
	}
	
	/**
	 * With no stored choice, returns the first entry of call_mode_array.
	 */
	public String getCallModePreference(Context context) {
		return getStringParam(context, "params_2001", getFirstCallMode(context));
	}
	
	public void setCallModePreference(String mode, Context context) {
		putStringParam(mode, context, "params_2001");
	}
	
	

	public String getDialCode(Context context) {
		return context.getSharedPreferences("VoxoxSessionPref", 0).
				getString("params_2002", "+1");
	}
	
	
	/*
	 * Find me, and do-not-disturb as its inverse
	 */
	public boolean isFindMeOn(Context context) {
		return getBooleanParam(context, "params_1014", true);
	}
	public void setFindMeOn(boolean findMeOn, Context context) {
		putBooleanParam(findMeOn, context, "params_1014");
	}
	public boolean isDoNotDisturbOn(Context context) {
		return !isFindMeOn(context);
	}
	public void setDoNotDisturb(boolean doNotDisturb, Context context) {
		setFindMeOn(!doNotDisturb, context);
	}
	
	
	
	public String getCallerId(Context context){
		return context.getSharedPreferences("VoxoxSessionPref", 0)
				.getString("params_1003", "NA");
	}
	
	/**
	 * True only when the stored mode equals the second entry of call_mode_array; with nothing
	 * stored the preference is the first entry, so this is false unless both entries are equal.
	 */
	public boolean isCallModeDefault(Context context) {
		return getSecondCallMode(context).equals(getCallModePreference(context));
	}
	
	public void setAltNumber(Context context, String number){
		putStringParam(number, context, "params_2004");
	}
	
	public String getAltNumber(Context context) {
		return getStringParam(context, "params_2004", "");
	}
	
	public boolean isAlwaysAvailable() {
		return true;
	}
	
	public void setDialCode(String dialCode, Context context){
		SharedPreferences settings = context.getSharedPreferences("VoxoxSessionPref", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("params_2002", dialCode);
		editor.commit();
	}

	/**
	 * Back camera writes params_2021 and front camera params_2022; getAudioScaleAlt reads these
	 * same two keys.
	 */
	public void setZoomScale(boolean isBackCamera, float zoom, Context context) {
		SharedPreferences settings = context.getSharedPreferences("VoxoxSessionPref", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(isBackCamera?"params_2021":"params_2022", zoom);
		editor.commit();
	}

	/**
	 * set audio scale alt
	 */
	public void setAudioScaleAlt(boolean isBackCamera, float audio, Context context) {
		SharedPreferences settings = context.getSharedPreferences("VoxoxSessionPref", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(isBackCamera?"params_2024":"params_2023", audio);
		editor.commit();
		
	}

	public void setAutoPlay(boolean autoplay, Context context) {
		SharedPreferences settings = context.getSharedPreferences("VoxoxSessionPref", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("params_2025", autoplay);
		editor.commit();
	}

	public boolean isAutoPlay(Context context) {
		return context.getSharedPreferences("VoxoxSessionPref", 0).getBoolean("params_2025", true);
	}

	/**
	 * Returns 1.0 when nothing has been stored for the chosen camera.
	 */
	public Float getAudioScale(boolean isBackCamera, Context context) {
		return context.getSharedPreferences("VoxoxSessionPref", 0).getFloat(isBackCamera?"params_2024":"params_2023", 1.0f);
	}
	
	/*
	 * isBackCamera = true  => for corresponding back camera
	 * isBackCamera = false => for corresponding front camera 
	 */
	public Float getAudioScaleAlt(boolean isBackCamera, Context context) {
		return context.getSharedPreferences("VoxoxSessionPref", 0).getFloat(isBackCamera?"params_2021":"params_2022", 1.0f);
	}
	
	private void putStringParam(String value, Context context, String pref){
		SharedPreferences settings = context.getSharedPreferences("VoxoxSessionPref", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(pref, value);
		editor.commit();
	}
	
	private String getStringParam(Context context, String pref, String defaultValue){
		return context.getSharedPreferences("VoxoxSessionPref", 0).getString(pref, defaultValue);
	}
	
	private void putBooleanParam(boolean value, Context context, String pref){
		SharedPreferences settings = context.getSharedPreferences("VoxoxSessionPref", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(pref, value);
		editor.commit();
	}
	
	private boolean getBooleanParam(Context context, String pref, boolean defaultValue){
		return context.getSharedPreferences("VoxoxSessionPref", 0).getBoolean(pref, defaultValue);
	}
	
	private void putLongParam(long value, Context context, String pref){
		SharedPreferences settings = context.getSharedPreferences("VoxoxSessionPref", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(pref, value);
		editor.commit();
	}
	
	private long getLongParam(Context context, String pref, long defaultValue){
		return context.getSharedPreferences("VoxoxSessionPref", 0).getLong(pref, defaultValue);
	}

	
	public void setMyChatBubble(String bubble, Context context) {
		putStringParam(bubble, context, "params_1051");
	}

	
	public String getMyChatBubble(Context context) {
		return getStringParam(context, "params_1051", "");
	}

	public void setFriendChatBubble(String bubble, Context context) {
		putStringParam(bubble, context, "params_1052");
		
	}

	public String getFriendChatBubble(Context context) {
		return getStringParam(context, "params_1052", "");
	}

	public String getSecondCallMode(Context context) {
		return context.getResources().getStringArray(R.array.call_mode_array)[1];
	}

	public String getFirstCallMode(Context context) {
		return context.getResources().getStringArray(R.array.call_mode_array)[0];
	}

	/**
	 * Returns true on the first call after install or clearSession and false on every later call,
	 * because it writes false before returning.
	 */
	public boolean consumeFirstRunFlag(Context context) {
		boolean val = getBooleanParam(context, "params_50", true);
		putBooleanParam(false, context, "params_50");
		return val;
	}

	/**
	 * Reports a change only when an earlier number exists and differs, and always stores the
	 * current one. E.g. stored "" returns false, and stored "555" with "777" returns true and
	 * keeps "777".
	 */
	public boolean checkAndStoreNumberChanged(Context context, String currentNumber) {
		String previousNumber = getStringParam(context, "params_51", "");
		boolean changed = !previousNumber.equals("") && !previousNumber.equals(currentNumber); 
		putStringParam(currentNumber, context, "params_51");
		return changed;
	}
	

	public void setLastPushKey(Context context, String key) {
		putStringParam(key, context, "params_16");
		
	}

	public String getLastPushKey(Context context) {
		return getStringParam(context, "params_16", "");
	}

	/**
	 * Keeps the largest time seen: with 500 stored, 300 leaves it at 500 and 900 stores 900.
	 */
	public void recordLatestTimestamp(Context context, long time) {
		if (getLatestTimestamp(context) < time)
			putLongParam(time, context, "params_17");
	}

	public long getLatestTimestamp(Context context) {
		return getLongParam(context, "params_17", 0);
	}
	
	private void putStringValue(SharedPreferences.Editor shareprefEditor, String key, String value) {
		shareprefEditor.putString(key, value);
	}
	
	
	/**
	 * Ordinal order matches the 0, 1, 2 codes used by saveSessionState and getSessionState.
	 */
	public  enum SessionState {
		INIT, RETREIVE_ONLINE_DATA, RUNNING
	};

}
