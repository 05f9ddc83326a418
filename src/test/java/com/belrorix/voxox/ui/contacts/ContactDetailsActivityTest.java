/*
 * Opens the contact details screen by tapping a name on the Contacts tab. It checks what the
 * screen shows and starts for a contact who is an app user sharing a group with the user, and for
 * a plain phone book contact. Rows of the details list are rendered straight from its adapter and
 * flattened to text by rows(), which keeps only views visible up to their row. Calls, texts and
 * invites are checked through the intents the screen starts.
 */
package com.belrorix.voxox.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belrorix.voxox.PhoneBook;
import com.belrorix.voxox.R;
import com.belrorix.voxox.Stand;
import com.belrorix.voxox.internal.brand.BrandManager;
import com.belrorix.voxox.ui.VoxoxTabsActivity;
import com.belrorix.voxox.ui.groupmessaging.GroupMessagingDetailsActivityTest;
import com.belrorix.voxox.ui.messages.UniversalMessagingActivity;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailsActivityTest {

	/** Taps the contact's row on the Contacts tab; returns the details screen it opens. */
	static ContactDetailsActivity open(VoxoxTabsActivity tabs, String name) throws Exception {
		ListView list = ContactsActivityTest.list(tabs);
		// The scan starts after the header views and has no upper bound, so the name must be on
		// the list.
		int i = list.getHeaderViewsCount();
		while (!((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.contactListContactDisplayName)).getText().toString().equals(name)) i++;
		// The click passes no view and uses the position as the id.
		list.performItemClick(null, i, i);
		Intent intent = shadowOf(tabs).getNextStartedActivity();
		return Robolectric.buildActivity(ContactDetailsActivity.class, intent).setup().visible().get();
	}

	/**
	 * True only if v lies inside row and v and every ancestor below row are VISIBLE. A null v, or
	 * a walk that runs past the top without meeting row, gives false.
	 */
	static boolean shown(View v, View row) {
		for (; v != null && v != row; v = (View) v.getParent()) if (v.getVisibility() != View.VISIBLE) return false;
		return v != null;
	}

	/**
	 * Each row becomes the shown texts among the four ids, each followed by a space, then a
	 * semicolon. For example, a separator row gives "Numbers ;" and a number row gives the number
	 * and its type label.
	 */
	static String rows(ContactDetailsActivity details) {
		ListView list = (ListView) details.findViewById(R.id.list);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			for (int id : new int[] { R.id.separatorText, R.id.phoneNumber, R.id.numberType, R.id.contactListGroupName }) {
				View v = row.findViewById(id);
				if (shown(v, row)) b.append(((TextView) v).getText()).append(' ');
			}
			b.append(';');
		}
		return b.toString();
	}

	/**
	 * Renders a new row view each time, so state must be read again after every change, as the
	 * favourite wait does.
	 */
	static View row(ContactDetailsActivity details, int position) {
		ListView list = (ListView) details.findViewById(R.id.list);
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void detailsShowNumbersAndGroupsAndCallTextInviteAndFavourite() throws Exception {
		Stand.User me = Stand.newUser(true), ann = Stand.newUser(true);
		GroupMessagingDetailsActivityTest.group(ann, "Hikers", me);
		PhoneBook.add("Ann Smith", ann.did);
		PhoneBook.add("Bob Jones", "14155550999");
		VoxoxTabsActivity tabs = ContactsActivityTest.contactsTab(me);
		ContactsActivityTest.expect(tabs, "Ann Smith*;Bob Jones;Hikers;");
		String annNumber = PhoneNumberUtils.formatNumber(ann.did);

		ContactDetailsActivity bob = open(tabs, "Bob Jones");
		// A contact who is not an app user gets no free call button. Invite sends an SMS through a
		// chooser, with the brand's invite message as the body.
		assertFalse(bob.findViewById(R.id.contact_details_free_call_button).isShown());
		bob.findViewById(R.id.contact_details_invite_to_voxox_button).performClick();
		Intent chooser = shadowOf(bob).getNextStartedActivity();
		Intent sms = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:" + PhoneNumberUtils.formatNumber("14155550999"), sms.getDataString());
		assertEquals(bob.getString(BrandManager.INSTANCE.getConfig().getInviteMessageRes()), sms.getStringExtra("sms_body"));

		ContactDetailsActivity details = open(tabs, "Ann Smith");
		assertEquals("Ann Smith", details.getSupportActionBar().getTitle());
		assertEquals("Numbers ;" + annNumber + " VOXOX ;Groups ;Hikers ;", rows(details));
		assertFalse(details.findViewById(R.id.contact_details_invite_to_voxox_button).isShown());
		// Row 1 is the number row. Its favourite toggle does not show at once, so the test renders
		// the row again until it is selected.
		row(details, 1).findViewById(R.id.favorite).performClick();
		Stand.until(10, () -> row(details, 1).findViewById(R.id.favorite).isSelected());

		// The free call needs the screen bound to SIP. It starts the in-call action with
		// call_target set to the contact's SIP URI.
		Stand.until(20, () -> details.sipClient != null);
		details.findViewById(R.id.contact_details_free_call_button).performClick();
		Stand.until(10, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.cydatec.phone.action.INCALL", call.getAction());
		assertTrue(call.getStringExtra("call_target").startsWith("<sip:" + ann.did + "@"));

		// Free text opens messaging with the formatted number and finishes the details screen.
		details.findViewById(R.id.contact_details_free_text_button).performClick();
		Intent text = shadowOf(details).getNextStartedActivity();
		assertEquals(UniversalMessagingActivity.class.getName(), text.getComponent().getClassName());
		assertEquals(annNumber, text.getStringExtra("ContactPhoneNumber"));
		assertTrue(details.isFinishing());

		// The filter at navigation item 1, empty in the contacts test where nobody is a favourite,
		// now lists the contact just marked.
		tabs.getSupportActionBar().setSelectedNavigationItem(1);
		ContactsActivityTest.expect(tabs, "Ann Smith*;");
	}
}
