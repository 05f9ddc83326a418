/*
 * Sends usage events to Mixpanel from one shared instance. Each event method passes an event name
 * and alternating property names and values to track. Track builds a JSON object from those pairs
 * and hands it to the Mixpanel instance fetched at that moment for the app context and the token.
 */
package com.belrorix.voxox.utils;

import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Usage events, sent through Mixpanel. Each event carries its values as properties; nothing is
 * sent when Mixpanel gives no instance (it needs the INTERNET and ACCESS_NETWORK_STATE permissions).
 */
public class Analytics {

	public enum BubbleType {
		MY_BUBBLE, CONTACT_BUBBLE
	}

	public enum CallSource {
		KEYPAD, RECENT_CALLS_CALL_BUTTON, CONTACT_DETAILS_NUMBER_LIST_CALL_BUTTON
	}

	// project token placeholder
	private static final String API_TOKEN = "00000000000000000000000000000000";

	/**
	 * Created when the class loads and never replaced; it holds no per-caller state, so all
	 * callers share it.
	 */
	private static final Analytics instance = new Analytics();

	public static Analytics getInstance() {
		return instance;
	}

	public String getApiToken() {
		return API_TOKEN;
	}

	/** Properties come in name, value pairs. */
	private void track(String event, Object... properties) {
		MixpanelAPI mixpanel = MixpanelAPI.getInstance(VoxoxApp.getContext(), API_TOKEN);
		if (mixpanel != null) {
			JSONObject json = new JSONObject();
			try {
				// Stepping by two while i + 1 < length reads only whole pairs: ("A", 1, "B") puts
				// A=1 and skips the lone B.
				for (int i = 0; i + 1 < properties.length; i += 2) {
					// A null value removes the name rather than storing it, so that property is
					// simply absent from the event.
					json.put((String) properties[i], properties[i + 1]);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mixpanel.track(event, json);
		}
	}

	public void recordCall(Message2 msg) {
		// String.valueOf turns a null type into the text null instead of throwing.
		track("Message Sent", "Type", String.valueOf(msg.getType()));
	}

	public void recordMessage(Message2 msg) {
		track("Message Received", "Type", String.valueOf(msg.getType()));
	}

	public void recordGroupCreated() {
		track("Group Created");
	}

	public void addGroupMember(int count) {
		track("Group Members Added", "Count", count);
	}

	public void trackAccountBalance(float balance) {
		// A NaN or infinite balance makes track leave out the Balance property.
		track("Account Balance", "Balance", balance);
	}

	public void trackMessagesScreen() {
		track("Messages Screen");
	}

	public void trackPhoneScreen() {
		track("Phone Screen");
	}

	public void trackContactsScreen() {
		track("Contacts Screen");
	}

	public void trackProfileScreen() {
		track("Profile Screen");
	}

	public void trackSettingsScreen() {
		track("Settings Screen");
	}

	public void trackCallsScreen() {
		track("Calls Screen");
	}

	public void trackCall(boolean video, String number, CallSource source) {
		// The source must not be null, since toString is called on it directly.
		track("Call", "Video", video, "Number", number, "Source", source.toString());
	}

	public void trackLogin(boolean success, String server, String code, String detail, String message) {
		track("Login", "Success", success, "Server", server, "Code", code, "Detail", detail, "Message", message);
	}

	public void trackRegistration(String deviceId, String userId, String email) {
		track("Registration", "Device", deviceId, "User", userId, "Email", email);
	}

	public void recordSignupError(int code) {
		track("Signup Error", "Code", code);
	}

	public void recordPhoneError() {
		track("Phone Error");
	}

	public void trackSignup(String campaign, String source, String medium, String phone) {
		track("Signup", "Campaign", campaign, "Source", source, "Medium", medium, "Phone", phone);
	}

	public void recordSmsVerifyAttempt() {
		track("SMS Verify Attempt");
	}

	public void recordOtherError() {
		track("Other Error");
	}

	public void trackDoNotDisturb(boolean enabled) {
		track("Do Not Disturb", "Enabled", enabled);
	}

	public void trackCallerId(String callerId) {
		track("Caller Id", "Caller Id", callerId);
	}

	public void trackKeypadDefault(String country) {
		track("Keypad Default", "Country", country);
	}

	public void trackCallMode(boolean callback) {
		track("Call Mode", "Callback", callback);
	}

	public void trackAppearance(BubbleType type) {
		track("Appearance", "Bubble", type.toString());
	}

	public void trackContactSupport() {
		track("Contact Support");
	}

	public void trackLogout(boolean byUser) {
		track("Logout", "By User", byUser);
	}

	public void trackPurchase(String sku, float price, boolean success, String message) {
		track("Purchase", "Sku", sku, "Price", price, "Success", success, "Message", message);
	}

	public void trackReachMe(boolean enabled, int numbers) {
		track("Reach Me", "Enabled", enabled, "Numbers", numbers);
	}

	public void trackTranslate(boolean enabled, Message2.MessageDirection scope, String userLanguage, String partnerLanguage) {
		// Unlike trackAppearance, a null scope is sent as the text null.
		track("Translate", "Enabled", enabled, "Scope", String.valueOf(scope), "My Language", userLanguage,
				"Their Language", partnerLanguage);
	}
}
