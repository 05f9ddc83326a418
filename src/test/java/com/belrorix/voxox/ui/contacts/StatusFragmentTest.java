/*
 * Checks the Status tab against a second XMPP connection logged in as another user. Status text
 * and mode set in the app reach that peer's roster, and the peer's presence comes back to the
 * app's contact database and Contacts tab. Avatars travel both ways through vCards. statusTab logs
 * in through the XMPP service tests and opens tab index 3. appContact waits until the contact
 * database marks the peer as an app user. Each peer connection is closed in a finally block.
 */
package com.belrorix.voxox.ui.contacts;

import static com.belrorix.voxox.services.XmppServiceTest.jid;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.belrorix.voxox.Gallery;
import com.belrorix.voxox.PhoneBook;
import com.belrorix.voxox.R;
import com.belrorix.voxox.Stand;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.services.XmppServiceTest;
import com.belrorix.voxox.ui.VoxoxTabsActivity;

@RunWith(RobolectricTestRunner.class)
public class StatusFragmentTest {

	/** Logs the user in and opens the Status tab. */
	static VoxoxTabsActivity statusTab(Stand.User user) throws Exception {
		XmppServiceTest.login(user);
		final VoxoxTabsActivity tabs = Robolectric.buildActivity(VoxoxTabsActivity.class).setup().visible().get();
		((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// Returns once the status list view exists.
		Stand.until(20, () -> tabs.findViewById(R.id.listUserStatus) != null);
		return tabs;
	}

	/** B, in A's phone book, is known as an app user once A's session has checked the contacts. */
	static void appContact(Stand.User b) throws Exception {
		// getContact is called twice, so a missing contact yields false instead of a null
		// dereference.
		Stand.until(20, () -> DatabaseManager.INSTANCE.getContact(b.did, -1) != null && DatabaseManager.INSTANCE.getContact(b.did, -1).isVoxoxUser());
	}

	@Test
	public void awayWithStatusTextReachesPeerAndPeersBusyIsShownInContacts() throws Exception {
		Stand.User a = Stand.newUser(true), b = Stand.newUser(true);
		PhoneBook.add("Bob Jones", b.did);
		VoxoxTabsActivity tabs = statusTab(a);
		appContact(b);
		// B's phone, which like the app neither subscribes nor approves: the server makes app users each other's contacts
		XMPPTCPConnection peer = XmppServiceTest.peer(b, "other", new CopyOnWriteArrayList<>());
		try {
			final Roster roster = peer.getRoster();
			// This first wait shows that the server has linked the two users.
			Stand.until(20, () -> roster.getPresence(jid(a)).isAvailable());

			EditText text = (EditText) tabs.findViewById(R.id.editTextStatus);
			text.setText("At lunch");
			// The Done editor action commits the status text. Clicking row 1 then picks the mode
			// the peer sees as away, together with that text.
			text.onEditorAction(EditorInfo.IME_ACTION_DONE);
			ListView list = (ListView) tabs.findViewById(R.id.listUserStatus);
			list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
			Stand.until(20, () -> roster.getPresence(jid(a)).getMode() == Presence.Mode.away
					&& "At lunch".equals(roster.getPresence(jid(a)).getStatus()));

			// the other way round: B's Busy reaches A's app, is kept with B's contact and shown on the Contacts tab
			peer.sendPacket(new Presence(Presence.Type.available, "On a call", 0, Presence.Mode.dnd));
			((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(2);
			// The contact's row is the first after the header, because the phone book holds only
			// this contact.
			Stand.until(20, () -> {
				ListView contacts = ContactsActivityTest.list(tabs);
				View row = contacts.getAdapter().getView(contacts.getHeaderViewsCount(), null, contacts);
				return "On a call".contentEquals(((TextView) row.findViewById(R.id.contactListContactStatusMessage)).getText());
			});
			assertEquals(2, DatabaseManager.INSTANCE.getContact(b.did, -1).getPresence());
		} finally {
			peer.disconnect();
		}
	}

	@Test
	public void galleryAvatarGoesToTheVCardAndPeersAvatarIsLoaded() throws Exception {
		Stand.User a = Stand.newUser(true), b = Stand.newUser(true);
		PhoneBook.add("Bob Jones", b.did);
		VoxoxTabsActivity tabs = statusTab(a);
		// a photo picked in the gallery
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 640 by 480 JPEG written to the cache dir serves as the picked photo.
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Gallery.install runs before the avatar badge is tapped. Dialog item 1 leads to a chooser
		// wrapping ACTION_GET_CONTENT, and its result carries the uri returned by Gallery.add for
		// the photo.
		Gallery.install();
		tabs.findViewById(R.id.userAvatarBadge).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent chooser = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(tabs).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Gallery.add(photo)));

		XMPPTCPConnection peer = XmppServiceTest.peer(b, "other", new CopyOnWriteArrayList<>());
		try {
			final VCard card = new VCard();
			// The vCard is loaded again on each check until the uploaded avatar appears. It must
			// be stored as image/jpeg.
			Stand.until(20, () -> {
				card.load(peer, jid(a));
				return card.getAvatar() != null;
			});
			assertEquals("image/jpeg", card.getAvatarMimeType());

			// the other way round: A's app loads B's avatar when B's presence comes
			appContact(b);
			// The peer saves the same image as its own avatar and then announces presence. Only
			// after that must the app's contact for the peer yield a loaded avatar.
			VCard own = new VCard();
			own.setAvatar(card.getAvatar(), "image/jpeg");
			own.save(peer);
			peer.sendPacket(new Presence(Presence.Type.available));
			Stand.until(20, () -> DatabaseManager.INSTANCE.getContact(b.did, -1).loadAvatar(RuntimeEnvironment.getApplication()) != null);
		} finally {
			peer.disconnect();
		}
	}
}
