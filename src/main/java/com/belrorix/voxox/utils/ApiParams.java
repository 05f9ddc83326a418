/*
 * Builds the form parameters for calls to a single remote API. Each static method returns a new
 * list of name-value pairs that a caller sends as the request body. Nearly every list opens with
 * the API key from ApiConfig and a method pair naming the remote operation, then adds that
 * operation's own fields. User identity comes either from arguments or from SessionManager, read
 * fresh on each call, and brand data comes from BrandManager; the class keeps no state of its own.
 * Arrays are flattened into indexed keys such as members[0][userId], and one method returns a URL
 * string while another appends to a list the caller supplies.
 */
package com.belrorix.voxox.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.brand.BrandManager;
import com.belrorix.voxox.internal.brand.AppConfig;
import com.belrorix.voxox.internal.datatypes.GroupNewMember;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.utils.config.ApiConfig;
import com.belrorix.voxox.utils.tasks.ContactSyncTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiParams {

	/**
	 * Encodes a boolean as "1" or "0". addMembersParams uses it for the four member flags, while
	 * createGroupParams sends its boolean as "true" or "false" through String.valueOf instead.
	 */
	private static String asParam(boolean value){
		return value ? "1" : "0";
	}
	
	/**
	 * Sends the username and password as given, without trimming, in the order key, method,
	 * username, password.
	 */
	public static List<NameValuePair> loginParams(String username, String password) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("key", ApiConfig.getApiKey()));
		params.add(new BasicNameValuePair("method", "login"));
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("password", password));
		return params;
	}

	/**
	 * Passes the text and both locale codes through unchanged; nothing here checks that they are
	 * non-null or that source and destination differ.
	 */
	public static List<NameValuePair> translateParams(String message, String sourceLocale, String destLocale) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("key", ApiConfig.getApiKey()));
		params.add(new BasicNameValuePair("method", "translate"));
		params.add(new BasicNameValuePair("text", message));
		params.add(new BasicNameValuePair("source_locale", sourceLocale));
		params.add(new BasicNameValuePair("dest_locale", destLocale));
		return params;
	}

	/**
	 * Carries only the key and method, so the request depends on no session or user state.
	 */
	public static List<NameValuePair> languagesParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("key", ApiConfig.getApiKey()));
		params.add(new BasicNameValuePair("method", "getLanguages"));
		return params;
	}

	/**
	 * Identifies the current user from SessionManager and reports a fixed platform of Android. The
	 * version field joins the installed package's versionName to the brand name with a hyphen.
	 */
	public static List<NameValuePair> auditLoginParams(final Context context) {
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("key", ApiConfig.getApiKey()));
		params.add(new BasicNameValuePair("method", "auditLogin"));
		params.add(new BasicNameValuePair("voxox_Id",SessionManager.INSTANCE.getUserId(context)));
		params.add(new BasicNameValuePair("username",SessionManager.INSTANCE.getUsername(context)));
		params.add(new BasicNameValuePair("success", "success"));
		params.add(new BasicNameValuePair("platform", "Android"));

		try {
			// The lookup uses this app's own package name with no flags. A versionName of 2.4 and
			// a brand whose toString is ABC gives version 2.4-ABC.
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			AppConfig.BrandType edition = BrandManager.INSTANCE.getBrand();
			params.add(new BasicNameValuePair("version", pInfo.versionName + "-" + edition.toString()));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return params;
	}
	
	/**
	 * Builds a signup request from the given credentials plus values taken from the device and the
	 * brand configuration. The referral code is not an argument; it is the brand's app name.
	 */
	public static List<NameValuePair> signupParams(Context context, String username, String password, String email, String mobile) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        // Lower-casing uses the default locale, so an app name of MyApp becomes myapp as the
        // referralCode.
        String brand = BrandManager.INSTANCE.getConfig().getAppName(context).toLowerCase();

        nameValuePairs.add(new BasicNameValuePair("key", ApiConfig.getApiKey()));
        nameValuePairs.add(new BasicNameValuePair("method", "simpleSignup"));

        nameValuePairs.add(new BasicNameValuePair("username", username));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
		// getDisplayCountry with no argument names the configured locale's country in the default
		// locale's language. The value is therefore a display name, not an ISO code, and it can
		// vary with the device language.
		nameValuePairs.add(new BasicNameValuePair("country", context.getResources().getConfiguration().locale.getDisplayCountry()));
		// The version comes from DeviceInfo.getAppVersion rather than the PackageManager lookup in
		// auditLoginParams, and no brand suffix is appended here.
		nameValuePairs.add(new BasicNameValuePair("version", DeviceInfo.getAppVersion(context)));
		nameValuePairs.add(new BasicNameValuePair("referralCode", brand));

		return nameValuePairs;
	}

	/**
	 * The sender is the session username, and the to value is passed unchanged.
	 */
	public static List<NameValuePair> smsParams(Context context, String content, String to) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("key", ApiConfig.getApiKey()));
		nameValuePairs.add(new BasicNameValuePair("method", "sendSMSVerbose"));
		nameValuePairs.add(new BasicNameValuePair("username", SessionManager.INSTANCE.getUsername(context)));
		nameValuePairs.add(new BasicNameValuePair("to", to));
		// The body is trimmed of leading and trailing whitespace. content must not be null, or
		// this line throws NullPointerException.
		nameValuePairs.add(new BasicNameValuePair("body", content.toString().trim()));

		return nameValuePairs;
	}

	/**
	 * cs is an optional timestamp filter. When it is null, only key, method and userId are sent;
	 * any non-null value, even an empty string, is added as timestamp.
	 */
	public static List<NameValuePair> messageHistoryParams(Context context, String cs) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("key", ApiConfig.getApiKey()));
		nameValuePairs.add(new BasicNameValuePair("method", "getMessageHistory"));
		nameValuePairs.add(new BasicNameValuePair("userId", SessionManager.INSTANCE.getUserId(context)));

		if (cs != null) {
			nameValuePairs.add(new BasicNameValuePair("timestamp", cs));
		}

		return nameValuePairs;
	}

	/**
	 * Builds a batch delete for the given user id. items must not be null, because its size is
	 * read first.
	 */
	public static List<NameValuePair> deleteMessagesParams(int userId, Collection<ContactSyncTask.SyncItem> items) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// An empty collection yields an empty list without even the key or method, which callers
		// can detect with isEmpty.
		if (items.size() <= 0) {
			return nameValuePairs;
		}

		nameValuePairs.add(new BasicNameValuePair("key", ApiConfig.getApiKey()));
		nameValuePairs.add(new BasicNameValuePair("method", "deleteMessages"));
		nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(userId)));	

		// sequence indexes only the items actually written, so the messageData indices stay
		// contiguous.
		int sequence = 0;

		for(ContactSyncTask.SyncItem item : items) {	

			// The type code is looked up through Message2.codeForType before the id check, so it
			// is computed even for items that are then skipped.
			String type = Message2.codeForType(item.getType());
			String id = item.getId();

			// Items with a null or empty id are dropped. For ids a, empty and b, the output is
			// messageData[0] for a and messageData[1] for b, each with a messageType and a
			// messageId pair. If every id is empty, the list holds just key, method and userId.
			if (TextUtils.isEmpty(id)) {
				continue;
			}

			String param = "messageData[" + sequence + "]";

			nameValuePairs.add(new BasicNameValuePair(param + "[messageType]", type ));					
			nameValuePairs.add(new BasicNameValuePair(param + "[messageId]", id ));
			sequence++;	

		}		
		return nameValuePairs;
	}

	/**
	 * username and userkey come from the session parameter map rather than from the SessionManager
	 * getters used elsewhere. HashMap.get returns null for a missing entry, and that null is
	 * passed on as the value.
	 */
	public static List<NameValuePair> changePasswordParams(Context context, String oldPassword, String newPassword) {
		HashMap<String, String> registrationData = SessionManager.INSTANCE.getSessionParams(context);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("key", ApiConfig.getApiKey()));
		nameValuePairs.add(new BasicNameValuePair("method", "changePassword"));
		nameValuePairs.add(new BasicNameValuePair("username", registrationData.get("params_10")));
		nameValuePairs.add(new BasicNameValuePair("userkey", registrationData.get("params_1000")));
		nameValuePairs.add(new BasicNameValuePair("oldPassword", oldPassword));
		nameValuePairs.add(new BasicNameValuePair("newPassword", newPassword));
		return nameValuePairs;
	}

	/**
	 * Returns a URL rather than a pair list. The base from ApiConfig.getMessagesOpenUrl is
	 * followed directly by username=, so any separator must already end that base. With user
	 * alice, key k1 and str 42, the tail is username=alice&userkey=k1&id=42.
	 */
	public static String userQueryString(Context context, String str){
		return ApiConfig.getMessagesOpenUrl() +
				"username=" + SessionManager.INSTANCE.getUsername(context) +
				"&userkey=" + SessionManager.INSTANCE.getUserKey(context) +
				"&id="+ str;
	}

	/**
	 * Each non-empty phone becomes its own phoneNumbers[] pair, and the repeated key forms an
	 * array. A null entry in phones throws NullPointerException at the equals call.
	 */
	public static List<NameValuePair> checkUsersParams(List<String> phones){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("key", ApiConfig.getApiKey()));
		params.add(new BasicNameValuePair("method", "checkVoxoxUsers"));
		for (String str : phones) {
			if (!str.equals("")) params.add( new BasicNameValuePair("phoneNumbers[]", str) );
		}
        // format=json is always appended last, after the numbers, even when phones is empty.
        params.add(new BasicNameValuePair("format", "json"));
		return params;
	}

	/**
	 * Follows the same shape as checkUsersParams but with users[] entries. The format pair is
	 * added only when json is true, so with json false the list ends after the last user.
	 */
	public static List<NameValuePair> phonesByUsersParams(List<String> users, boolean json){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("key", ApiConfig.getApiKey()));
		params.add(new BasicNameValuePair("method", "getPhonesByUsers"));
		for (String str : users) {
			if (!str.equals("")) params.add( new BasicNameValuePair("users[]", str) );
		}
		if (json) params.add(new BasicNameValuePair("format", "json"));
		return params;
	}

	/**
	 * Authenticates with the session username and user key and sends no other fields.
	 */
	public static List<NameValuePair> dataSummaryParams(Context context){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("key", ApiConfig.getApiKey()));
		nameValuePairs.add(new BasicNameValuePair("method", "getDataSummary"));
		nameValuePairs.add(new BasicNameValuePair("username", SessionManager.INSTANCE.getUsername(context)));
		nameValuePairs.add(new BasicNameValuePair("userkey", SessionManager.INSTANCE.getUserKey(context)));

		return nameValuePairs;
	}

	/**
	 * Sends the given DID and a fixed i_env of 6. findmeOn is written as the digit 0 or 1, chosen
	 * from activated.
	 */
	public static List<NameValuePair> findmeStatusParams(boolean activated, String did){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("key", ApiConfig.getApiKey()));
		nameValuePairs.add(new BasicNameValuePair("method", "setFindmeStatus"));
		nameValuePairs.add(new BasicNameValuePair("i_env", "6"));
		nameValuePairs.add(new BasicNameValuePair("did", did));
		nameValuePairs.add(new BasicNameValuePair("findmeOn", String.valueOf(activated ? 0 : 1 )));

		return nameValuePairs;
	}

	/**
	 * Unlike the other methods, this one appends seven pairs under numbers[sequence] to the
	 * caller's list and returns nothing. sequence is both the array index and the sequence value,
	 * so sequence 2 gives numbers[2][sequence]=2. timeout is always 15 and cid_type always 1, and
	 * calling twice with one sequence writes duplicate keys.
	 */
	public static void appendNumberParams(List<NameValuePair> nameValuePairs, String sequence, String activate, String phone_number, String type_id, String name){
		
		nameValuePairs.add(new BasicNameValuePair("numbers[" + sequence + "][active]", activate));
		nameValuePairs.add(new BasicNameValuePair("numbers[" + sequence + "][phone_number]", phone_number));
		nameValuePairs.add(new BasicNameValuePair("numbers[" + sequence + "][name]", name));
		nameValuePairs.add(new BasicNameValuePair("numbers[" + sequence + "][type_id]", type_id));
		nameValuePairs.add(new BasicNameValuePair("numbers[" + sequence + "][sequence]", sequence));
		nameValuePairs.add(new BasicNameValuePair("numbers[" + sequence + "][timeout]", "15"));
		nameValuePairs.add(new BasicNameValuePair("numbers[" + sequence + "][cid_type]", "1"));
	}

	/**
	 * Targets the session's DID with a fixed phone_setting_id of 0. When findmeEnabled is false,
	 * an empty numbers pair is added. When it is true, the list has no numbers entries;
	 * appendNumberParams is the method here that adds them.
	 */
	public static List<NameValuePair> saveFindmeParams(Context context, boolean findmeEnabled){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("key", ApiConfig.getApiKey()));
		nameValuePairs.add(new BasicNameValuePair("method", "saveFindme"));
		nameValuePairs.add(new BasicNameValuePair("i_env", "6"));
		nameValuePairs.add(new BasicNameValuePair("did", SessionManager.INSTANCE.getDid(context)));
		nameValuePairs.add(new BasicNameValuePair("phone_setting_id", "0"));
		if (!findmeEnabled) nameValuePairs.add(new BasicNameValuePair("numbers", ""));

		return nameValuePairs;
	}

	/**
	 * Sends did under the name number, authenticated by the session username and user key.
	 */
	public static List<NameValuePair> callerIdParams(Context context, String did){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("key", ApiConfig.getApiKey()));
		nameValuePairs.add(new BasicNameValuePair("method", "setCallerid"));
		nameValuePairs.add(new BasicNameValuePair("username", SessionManager.INSTANCE.getUsername(context)));
		nameValuePairs.add(new BasicNameValuePair("userKey", SessionManager.INSTANCE.getUserKey(context)));
		nameValuePairs.add(new BasicNameValuePair("number", did));

		return nameValuePairs;
	}
	

	/**
	 * Sends the stored session password along with the callback number (the inbound leg). destiny
	 * becomes the outbound DID.
	 */
	public static List<NameValuePair> callbackParams(Context context, String destiny){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("key", ApiConfig.getApiKey()));
		nameValuePairs.add(new BasicNameValuePair("method", "initiateCallback"));
		nameValuePairs.add(new BasicNameValuePair("user", SessionManager.INSTANCE.getUsername(context)));
		nameValuePairs.add(new BasicNameValuePair("password", SessionManager.INSTANCE.getDecryptedPassword(context)));
		nameValuePairs.add(new BasicNameValuePair("inboundDid", SessionManager.INSTANCE.getAltNumber(context)));
		nameValuePairs.add(new BasicNameValuePair("outboundDid", destiny));

		return nameValuePairs;
	}

	/**
	 * Sends the code as given with the session userId; unlike the mobile number in sendCodeParams,
	 * it is not trimmed.
	 */
	public static List<NameValuePair> validateCodeParams(Context context, String code){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("key", ApiConfig.getApiKey()));
		nameValuePairs.add(new BasicNameValuePair("method", "validateCode"));
		nameValuePairs.add(new BasicNameValuePair("userId", SessionManager.INSTANCE.getUserId(context)));
		nameValuePairs.add(new BasicNameValuePair("code", code));

		return nameValuePairs;
	}

	public static List<NameValuePair> sendCodeParams(Context context, String mobile_phone){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("key", ApiConfig.getApiKey()));
		nameValuePairs.add(new BasicNameValuePair("method", "sendCode"));
		nameValuePairs.add(new BasicNameValuePair("userId", SessionManager.INSTANCE.getUserId(context)));
		// The number is trimmed, so mobile_phone must not be null.
		nameValuePairs.add(new BasicNameValuePair("mobileNumber", mobile_phone.trim()));

		return nameValuePairs;
	}

	/**
	 * Combines the session userId from SessionManager with the username and userKey from the
	 * session map. The store receipt and its signature are added as passed, and envId is fixed at
	 * 0 and type_id at 2.
	 */
	public static List<NameValuePair> purchaseParams(Context context, int qty, String receipt, String productIdentifier, String signature) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		HashMap<String, String> registrationData = SessionManager.INSTANCE.getSessionParams(context);

		nameValuePairs.add(new BasicNameValuePair("key", ApiConfig.getApiKey()));
		nameValuePairs.add(new BasicNameValuePair("method", "makePurchase"));
		nameValuePairs.add(new BasicNameValuePair("userId", SessionManager.INSTANCE.getUserId(context)));
		nameValuePairs.add(new BasicNameValuePair("username", registrationData.get("params_10")));
		nameValuePairs.add(new BasicNameValuePair("userKey", registrationData.get("params_1000")));
		nameValuePairs.add(new BasicNameValuePair("qty", String.valueOf(qty)));
		nameValuePairs.add(new BasicNameValuePair("receipt", receipt));
		nameValuePairs.add(new BasicNameValuePair("envId", "0"));
		nameValuePairs.add(new BasicNameValuePair("productIdentifier", productIdentifier));
		nameValuePairs.add(new BasicNameValuePair("signature", signature));
		nameValuePairs.add(new BasicNameValuePair("type_id", "2"));
        // applicationId is the package name from the brand configuration rather than from the
        // Context, so it follows the configured brand.
        nameValuePairs.add(new BasicNameValuePair("applicationId", BrandManager.INSTANCE.getConfig().getPackageName()));

		return nameValuePairs;
	}
	
	/**
	 * Registers the push token with the same identity fields as purchaseParams, plus the brand
	 * package name and a fixed userAgent string.
	 */
	public static List<NameValuePair> gcmRegisterParams(Context context, String gcmId) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		HashMap<String, String> registrationData = SessionManager.INSTANCE.getSessionParams(context);

		nameValuePairs.add(new BasicNameValuePair("key", ApiConfig.getApiKey()));
		nameValuePairs.add(new BasicNameValuePair("method", "registerGcmToken"));
		nameValuePairs.add(new BasicNameValuePair("userId", SessionManager.INSTANCE.getUserId(context)));
		nameValuePairs.add(new BasicNameValuePair("username", registrationData.get("params_10")));
		nameValuePairs.add(new BasicNameValuePair("userKey", registrationData.get("params_1000")));
		nameValuePairs.add(new BasicNameValuePair("envId", "0"));
		nameValuePairs.add(new BasicNameValuePair("token", gcmId));
        nameValuePairs.add(new BasicNameValuePair("applicationId", BrandManager.INSTANCE.getConfig().getPackageName()));
	    nameValuePairs.add(new BasicNameValuePair("userAgent", "Talkwell Android 2.0"));

		return nameValuePairs;
	}

	/**
	 * Unlike gcmRegisterParams, userId is read from the registration data rather than from
	 * SessionManager.getUserId, the same params_104.
	 */
	public static List<NameValuePair> unregisterTokenParams(Context context, String gcmId) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		HashMap<String, String> registrationData = SessionManager.INSTANCE.getSessionParams(context);

		nameValuePairs.add(new BasicNameValuePair("key", ApiConfig.getApiKey()));
		nameValuePairs.add(new BasicNameValuePair("method", "unregisterToken"));
		nameValuePairs.add(new BasicNameValuePair("userId", registrationData.get("params_104")));
		nameValuePairs.add(new BasicNameValuePair("username", registrationData.get("params_10")));
		nameValuePairs.add(new BasicNameValuePair("userKey", registrationData.get("params_1000")));
		nameValuePairs.add(new BasicNameValuePair("envId", "0"));
		nameValuePairs.add(new BasicNameValuePair("token", gcmId));
		// Unlike gcmRegisterParams, no userAgent pair is sent; the token and applicationId
		// otherwise match the registration request.
		nameValuePairs.add(new BasicNameValuePair("applicationId", BrandManager.INSTANCE.getConfig().getPackageName()));

		return nameValuePairs;
	}

    /**
     * Sends only the session userId besides the key and method.
     */
    public static List<NameValuePair> creditAndDidParams(Context context){
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("key", ApiConfig.getApiKey()));
        nameValuePairs.add(new BasicNameValuePair("method", "assignCreditAndDID"));
        nameValuePairs.add(new BasicNameValuePair("userId", SessionManager.INSTANCE.getUserId(context)));

        return nameValuePairs;
    }

	/**
	 * Pairs the brand package name with the session username; no user key is included.
	 */
	public static List<NameValuePair> productListParams(Context context) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("key", ApiConfig.getApiKey()));
		nameValuePairs.add(new BasicNameValuePair("method", "getProductList"));
        nameValuePairs.add(new BasicNameValuePair("applicationId", BrandManager.INSTANCE.getConfig().getPackageName()));
		nameValuePairs.add(new BasicNameValuePair("username", SessionManager.INSTANCE.getUsername(context)));

		return nameValuePairs;
	}
	
	/**
	 * All identity fields come from arguments rather than from the session, so the caller chooses
	 * which admin acts.
	 */
	public static List<NameValuePair> createGroupParams(String groupName, int adminUserId, String adminUserKey,
			String adminName, int inviteType, String confirmationCode, boolean announceMembers) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("key", ApiConfig.getApiKey()));
        nameValuePairs.add(new BasicNameValuePair("method", "createGroup"));
        nameValuePairs.add(new BasicNameValuePair("name", groupName));
        nameValuePairs.add(new BasicNameValuePair("adminUserId", String.valueOf(adminUserId) ));
        nameValuePairs.add(new BasicNameValuePair("adminUserKey", adminUserKey ));
        nameValuePairs.add(new BasicNameValuePair("adminName", adminName ));
        nameValuePairs.add(new BasicNameValuePair("inviteType", String.valueOf(inviteType)) );
        nameValuePairs.add(new BasicNameValuePair("confirmationCode", confirmationCode ));
        // String.valueOf on a boolean gives true or false here, not the 1 or 0 that asParam
        // produces.
        nameValuePairs.add(new BasicNameValuePair("announceMembers", String.valueOf(announceMembers)));
        return nameValuePairs;
	}
	
	public static List<NameValuePair> deleteGroupParams(int adminUserId, String adminUserKey, String groupId) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("key", ApiConfig.getApiKey()));
        nameValuePairs.add(new BasicNameValuePair("method", "deleteGroup"));
        nameValuePairs.add(new BasicNameValuePair("adminUserId", String.valueOf(adminUserId) ));
        nameValuePairs.add(new BasicNameValuePair("adminUserKey", adminUserKey ));
        nameValuePairs.add(new BasicNameValuePair("groupId", groupId ));
        return nameValuePairs;
	}
	
	/**
	 * Uses the same admin fields as deleteGroupParams, with newGroupName passed unchanged.
	 */
	public static List<NameValuePair> renameGroupParams(int adminUserId, String adminUserKey, String groupId, String newGroupName) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("key", ApiConfig.getApiKey()));
        nameValuePairs.add(new BasicNameValuePair("method", "renameGroup"));
        nameValuePairs.add(new BasicNameValuePair("adminUserId", String.valueOf(adminUserId) ));
        nameValuePairs.add(new BasicNameValuePair("adminUserKey", adminUserKey ));
        nameValuePairs.add(new BasicNameValuePair("groupId", groupId ));
        nameValuePairs.add(new BasicNameValuePair("newGroupName", newGroupName ));
        return nameValuePairs;
	}

	/**
	 * newMembers must not be null. Each member with a non-negative userId becomes six members[n]
	 * pairs after the five header pairs.
	 */
	public static List<NameValuePair> addMembersParams(int adminId, String adminKey, String groupId, Collection<GroupNewMember> newMembers){

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("key", ApiConfig.getApiKey()));
        nameValuePairs.add(new BasicNameValuePair("method", "addMembers"));
        nameValuePairs.add(new BasicNameValuePair("adminUserId", String.valueOf(adminId) ));
        nameValuePairs.add(new BasicNameValuePair("adminUserKey", adminKey ));
        nameValuePairs.add(new BasicNameValuePair("groupId", groupId ));	

		// sequence counts only written members, so the indices stay contiguous.
		int sequence = 0;

		for(GroupNewMember member : newMembers) {			

			int id = member.getUserId();

			// Negative ids are skipped: ids 7, -1 and 9 produce members[0][userId]=7 and
			// members[1][userId]=9. If every id is negative, only the five header pairs remain.
			if (id <= -1) {
				continue;
			}

			String param = "members[" + sequence + "]";

			nameValuePairs.add(new BasicNameValuePair(param + "[userId]", String.valueOf(id) ));
			nameValuePairs.add(new BasicNameValuePair(param + "[nickname]", member.getNickname() ));
			// Each flag goes through asParam, so true is sent as 1 and false as 0.
			nameValuePairs.add(new BasicNameValuePair(param + "[admin]", asParam(member.isAdmin()) ));
			nameValuePairs.add(new BasicNameValuePair(param + "[invited]", asParam(member.isInvited()) ));
			nameValuePairs.add(new BasicNameValuePair(param + "[confirmed]", asParam(member.hasConfirmed()) ));
			nameValuePairs.add(new BasicNameValuePair(param + "[optout]", asParam(member.isOptOut()) ));	
			sequence++;	

		}
		return nameValuePairs;
	}
	
	/**
	 * The acting admin's id and key are sent under userId and userKey, not under the adminUserId
	 * and adminUserKey used by the other group calls. userIdToRemove names the member to drop.
	 */
	public static List<NameValuePair> removeMemberParams(int adminUserId, String adminUserKey, String groupId, int userIdToRemove) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("key", ApiConfig.getApiKey()));
        nameValuePairs.add(new BasicNameValuePair("method", "removeMember"));
        nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(adminUserId) ));
        nameValuePairs.add(new BasicNameValuePair("userKey", adminUserKey ));
        nameValuePairs.add(new BasicNameValuePair("groupId", groupId ));
        nameValuePairs.add(new BasicNameValuePair("userIdToRemove", String.valueOf(userIdToRemove) ));
        return nameValuePairs;
	}
	
	/**
	 * Reads the members of groupId as the given user, with no admin fields.
	 */
	public static List<NameValuePair> groupMembersParams(int userId, String userKey, String groupId) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("key", ApiConfig.getApiKey()));
        nameValuePairs.add(new BasicNameValuePair("method", "getGroupMembers"));
        nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(userId) ));
        nameValuePairs.add(new BasicNameValuePair("userKey", userKey ));
        nameValuePairs.add(new BasicNameValuePair("groupId", groupId ));
        return nameValuePairs;
	}
	
	/**
	 * An otherUserId of -1 means none, and the otheruserId pair is then left out. Any other value,
	 * including other negative numbers, is sent.
	 */
	public static List<NameValuePair> groupsParams(int userId, String userKey, int otherUserId) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("key", ApiConfig.getApiKey()));
        nameValuePairs.add(new BasicNameValuePair("method", "getGroups"));
        nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(userId) ));
        nameValuePairs.add(new BasicNameValuePair("userKey", userKey ));
        if (-1 != otherUserId) {
        	nameValuePairs.add(new BasicNameValuePair("otheruserId", String.valueOf(otherUserId) ));
        }
        return nameValuePairs;
	}
	
	/**
	 * json is sent verbatim as messageBody and msgUniqueId as messageId; nothing here builds or
	 * checks the JSON.
	 */
	public static List<NameValuePair> sendMessageParams(int userId, String userKey, String groupId, String json, String msgUniqueId) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("key", ApiConfig.getApiKey()));
        nameValuePairs.add(new BasicNameValuePair("method", "sendMessage"));
        nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(userId) ));
        nameValuePairs.add(new BasicNameValuePair("userKey", userKey ));
        nameValuePairs.add(new BasicNameValuePair("groupId", groupId ));
        nameValuePairs.add(new BasicNameValuePair("messageBody", json ));
        nameValuePairs.add(new BasicNameValuePair("messageId", msgUniqueId ));
        return nameValuePairs;
	}

}
