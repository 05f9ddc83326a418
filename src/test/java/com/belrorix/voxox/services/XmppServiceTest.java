package com.belrorix.voxox.services;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belrorix.voxox.AndroidHost;
import com.belrorix.voxox.R;
import com.belrorix.voxox.Stand;
import com.belrorix.voxox.ui.login.LoginActivityTest;
import com.belrorix.voxox.utils.config.ApiConfig;
import com.belrorix.voxox.xmpp.VCardHelper;
import com.belrorix.voxox.xmpp.XmppManager;

@RunWith(RobolectricTestRunner.class)
public class XmppServiceTest {

	/** The network goes down or comes back: the system's connectivity broadcast (sticky, as Android keeps it). */
	public static void network(boolean up) {
		Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_MOBILE)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !up);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
	}

	/** The app's XMPP manager, once XmppService runs. */
	public static XmppManager manager() {
		XmppService service = AndroidHost.service(XmppService.class);
		return service == null ? null : service.getXmppManager();
	}

	/** Logs the user in on this device ("phone") through the login screen; waits until the app is online over XMPP. */
	public static void login(Stand.User user) throws Exception {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "phone");
		LoginActivityTest.login(user);
		// online: the own vCard is fetched once logged in
		Stand.until(20, () -> VCardHelper.load(RuntimeEnvironment.getApplication(), jid(user)) != null);
	}

	public static String jid(Stand.User user) {
		return user.name + "@" + ApiConfig.getServiceDomain();
	}

	/**
	 * A user's device outside the app: a plain Smack connection, online with its messages going to the inbox, or
	 * (inbox null) signed in only.
	 */
	public static XMPPTCPConnection peer(Stand.User user, String resource, final List<Message> inbox) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration(ApiConfig.getServiceDomain(), 5222);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setSendPresence(inbox != null);
		XMPPTCPConnection peer = new XMPPTCPConnection(config);
		peer.connect();
		// the roster listens before login, so the presences that answer the first one are kept
		peer.getRoster();
		peer.login(user.name, user.password, resource);
		if (inbox != null) {
			peer.addPacketListener(packet -> inbox.add((Message) packet), new PacketTypeFilter(Message.class));
		}
		return peer;
	}

	/** The app loses the server: a sign-in with the phone's own resource makes the server drop the app's stream. */
	public static void dropConnection(Stand.User user) throws Exception {
		peer(user, "phone", null).disconnect();
	}

	/** The shown text view under v with this text, or null. */
	public static View find(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void reconnectsWhenTheNetworkReturns() throws Exception {
		Stand.User a = Stand.newUser(true), b = Stand.newUser(true);
		login(a);
		XMPPTCPConnection peer = peer(b, "other", new CopyOnWriteArrayList<>());
		try {
			final Roster roster = peer.getRoster();
			Stand.until(20, () -> roster.getPresence(jid(a)).isAvailable());
			dropConnection(a);
			network(false);
			Stand.until(20, () -> !roster.getPresence(jid(a)).isAvailable());
			network(true);
			Stand.until(20, () -> roster.getPresence(jid(a)).isAvailable());
		} finally {
			peer.disconnect();
		}
	}
}
