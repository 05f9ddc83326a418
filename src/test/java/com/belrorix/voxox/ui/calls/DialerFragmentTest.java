/*
 * Drives the dialer on the tabs screen under Robolectric: a user is logged in through the login
 * screen, the tabs activity is built from a given intent, and the tests wait until the SIP status
 * text is filled and the SIP service can be bound. Calls placed from the keypad or from tel:
 * intents are checked through the SipClient obtained from the running service. The in-call screen
 * is rebuilt from the intent the application was asked to start. Other test classes reuse the
 * static helpers tabs, sip, inCall and text.
 */
package com.belrorix.voxox.ui.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.belrorix.voxox.AndroidHost;
import com.belrorix.voxox.R;
import com.belrorix.voxox.Stand;
import com.belrorix.voxox.data.calllog.SipCallManager;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.ui.VoxoxTabsActivity;
import com.belrorix.voxox.ui.login.LoginActivityTest;
import com.cydatec.api.SipCallSession;
import com.cydatec.api.SipClient;
import com.cydatec.service.SipService;

@RunWith(RobolectricTestRunner.class)
public class DialerFragmentTest {

	/**
	 * Robolectric's application for the current test, used for resources, intents and shadows.
	 */
	final Application app = RuntimeEnvironment.getApplication();

	/** A new user logged in through the login screen; then the tabs, started with the intent, with SIP bound. */
	public static VoxoxTabsActivity tabs(Intent intent) throws Exception {
		return tabs(Stand.newUser(true), intent);
	}

	/**
	 * Logs the user in first, since the tabs screen is built after login. The wait needs all three
	 * conditions: the status view exists, its text is not empty, and sip() returns a client, so
	 * callers can use sip() right away.
	 */
	public static VoxoxTabsActivity tabs(Stand.User user, Intent intent) throws Exception {
		LoginActivityTest.login(user);
		VoxoxTabsActivity tabs = Robolectric.buildActivity(VoxoxTabsActivity.class, intent).setup().visible().get();
		Stand.until(20, () -> tabs.findViewById(R.id.sipStatus) != null
				&& ((TextView) tabs.findViewById(R.id.sipStatus)).getText().length() > 0 && sip() != null);
		return tabs;
	}

	/**
	 * Looks up the running SipService and wraps the binder from onBind in the SipClient stub
	 * interface. It returns null while no service runs, which tests use to detect that the service
	 * has stopped.
	 */
	public static SipClient sip() {
		SipService service = AndroidHost.service(SipService.class);
		return service == null ? null : SipClient.SipServiceStub.asInterface(service.onBind(null));
	}

	/** The in-call screen the SIP service brings up for a call just placed. */
	static InCallActivity inCall() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The start request is queued on the application shadow, so the helper waits for one to
		// appear, consumes it and checks it is the in-call action before building the screen from
		// that same intent.
		Stand.until(10, () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals("com.cydatec.phone.action.INCALL", intent.getAction());
		return Robolectric.buildActivity(InCallActivity.class, intent).setup().visible().get();
	}

	/**
	 * Returns null instead of throwing when the view is absent, so it can sit inside wait
	 * conditions before a screen is laid out.
	 */
	public static String text(android.app.Activity activity, int id) {
		TextView view = (TextView) activity.findViewById(id);
		return view == null ? null : view.getText().toString();
	}

	@Test
	public void keypadPlacesSipCallWithBalanceAndStatusShown() throws Exception {
		VoxoxTabsActivity tabs = tabs(new Intent(app, VoxoxTabsActivity.class));
		// A new user starts with this balance, and the keypad is prefilled with the +1 country
		// code.
		assertEquals("1.00", text(tabs, R.id.dialerBalance));
		assertEquals("Connected", text(tabs, R.id.sipStatus));
		assertEquals("+1", text(tabs, R.id.digitsText));
		// split("") yields one string per digit ("4", "1", "5", ...), and each is turned into a
		// view id named button4, button1 and so on, looked up by name at run time.
		for (String digit : "4155550123".split("")) {
			tabs.findViewById(app.getResources().getIdentifier("button" + digit, "id", app.getPackageName()))
					.performClick();
		}
		assertEquals("+1 415-555-0123", text(tabs, R.id.digitsText));
		tabs.findViewById(R.id.dialButton).performClick();

		InCallActivity call = inCall();
		// After the call state reaches 5, the remote contact carries the dialled number with the
		// +1 prefix and all ten digits.
		Stand.until(10, () -> sip().getCallInfo().getCallState() == 5);
		assertEquals("<sip:+14155550123@messenger.example:443>", sip().getCallInfo().getRemoteContact());
		Stand.until(2, () -> "Call in progress".equals(text(call, R.id.call_status_text)));
		assertEquals("1-415-555-0123", text(call, R.id.contact_name));
	}

	@Test
	public void callbackModeAsksServerToCallBack() throws Exception {
		VoxoxTabsActivity tabs = tabs(new Intent(app, VoxoxTabsActivity.class));
		// Choosing the second call mode and an alternate number makes the dial button ask the
		// server to call back instead of placing a SIP call.
		SessionManager.INSTANCE.setCallModePreference(SessionManager.INSTANCE.getSecondCallMode(app), app);
		SessionManager.INSTANCE.setAltNumber(app, "12065550100");
		((TextView) tabs.findViewById(R.id.digitsText)).setText("+14155550199");
		tabs.findViewById(R.id.dialButton).performClick();
		Stand.until(20, () -> app.getString(R.string.info_call_connect_request_succeeded)
				.equals(ShadowToast.getTextOfLatestToast()));
		String user = SessionManager.INSTANCE.getUsername(app);
		// The stub server appends each callback request to this log. The regex accepts any number
		// after "callback" and checks the user, the alternate number and the dialled number
		// without its +.
		assertTrue(Files.readAllLines(Paths.get("target/stubs/api.log")).stream()
				.anyMatch(line -> line.matches("callback \\d+ for " + user + ": 12065550100 -> 14155550199")));
		// No SIP call session exists, so the callback did not also dial.
		assertNull(sip().getCallInfo());
	}

	@Test
	public void onlyTheCountryCodeOrNoRegistrationIsNotDialled() throws Exception {
		VoxoxTabsActivity tabs = tabs(new Intent(app, VoxoxTabsActivity.class));
		assertEquals("+1", text(tabs, R.id.digitsText));
		// With only the +1 prefix entered, the dial button places no call.
		tabs.findViewById(R.id.dialButton).performClick();
		Stand.until(2, () -> true);
		assertNull(sip().getCallInfo());

		// The second half stops the SIP service and waits until sip() returns null and the status
		// shows the offline string. Dialling a full number then gives an error toast and starts no
		// in-call screen.
		SipCallManager.INSTANCE.stopSipServiceAsync();
		Stand.until(5, () -> sip() == null && app.getString(R.string.offline).equals(text(tabs, R.id.sipStatus)));
		((TextView) tabs.findViewById(R.id.digitsText)).setText("+14155550100");
		tabs.findViewById(R.id.dialButton).performClick();
		assertEquals(app.getString(R.string.error_unable_to_place_call), ShadowToast.getTextOfLatestToast());
		Stand.until(2, () -> true);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void telLinksOpenKeypadAndCallDials() throws Exception {
		// A tel: ACTION_DIAL intent opens the tabs on tab index 1 with the number formatted, but
		// places no call.
		VoxoxTabsActivity tabs = tabs(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4155550142")));
		assertEquals(1, ((android.widget.TabHost) tabs.findViewById(android.R.id.tabhost)).getCurrentTab());
		assertEquals("(415) 555-0142", text(tabs, R.id.digitsText));
		assertNull(sip().getCallInfo());
		// the keypad shows once: the tab the user picks next stays when the app comes back
		android.widget.TabHost host = (android.widget.TabHost) tabs.findViewById(android.R.id.tabhost);
		host.setCurrentTab(2);
		new android.app.Instrumentation().callActivityOnPause(tabs);
		new android.app.Instrumentation().callActivityOnResume(tabs);
		assertEquals(2, host.getCurrentTab());

		// The manifest must route ACTION_CALL tel: intents to the tabs activity. Unlike
		// ACTION_DIAL, this one places the call, and a number without a country code is sent as
		// dialled.
		Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4155550143"));
		assertEquals(VoxoxTabsActivity.class.getName(),
				app.getPackageManager().resolveActivity(call, 0).activityInfo.name);
		VoxoxTabsActivity calling = Robolectric.buildActivity(VoxoxTabsActivity.class, call).setup().visible().get();
		InCallActivity inCall = inCall();
		SipCallSession session = sip().getCallInfo();
		assertEquals("<sip:4155550143@messenger.example:443>", session.getRemoteContact());
		assertEquals(1, ((android.widget.TabHost) calling.findViewById(android.R.id.tabhost)).getCurrentTab());
	}
}
