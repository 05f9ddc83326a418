/*
 * Checks the Contacts tab: the list built from the phone book, its navigation filters, the search
 * action, the add-contact flow and a reimport. It also checks the number the new-message picker
 * offers when a search finds nobody. Helpers read the current ContactsListFragment's list through
 * its adapter, and expect() compares the flattened names with a string until they agree, because
 * the list fills in after the calls that change it. Other test classes reuse contactsTab, list and
 * expect.
 */
package com.belrorix.voxox.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.actionbarsherlock.widget.SearchView;
import com.belrorix.voxox.PhoneBook;
import com.belrorix.voxox.R;
import com.belrorix.voxox.Stand;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.ui.VoxoxTabsActivity;
import com.belrorix.voxox.ui.messages.MessagesSummaryActivityTest;
import com.belrorix.voxox.ui.messages.NewConversationActivity;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

	/** Logs the user in, opens the tabs on Contacts and waits until the session runs. */
	public static VoxoxTabsActivity contactsTab(Stand.User user) throws Exception {
		// Login comes from the messages tests. Tab index 2 is Contacts, and the wait requires the
		// session state to be RUNNING.
		VoxoxTabsActivity tabs = MessagesSummaryActivityTest.logIn(user);
		((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		Stand.until(20, () -> SessionManager.SessionState.RUNNING == SessionManager.INSTANCE.getSessionState(tabs));
		return tabs;
	}

	/**
	 * Returns the list of the first contacts list fragment the activity's fragment manager holds,
	 * or null if none has been added yet.
	 */
	public static ListView list(VoxoxTabsActivity tabs) {
		for (android.support.v4.app.Fragment f : tabs.getSupportFragmentManager().getFragments()) {
			if (f instanceof ContactsActivity.ContactsListFragment) return ((ContactsActivity.ContactsListFragment) f).getListView();
		}
		return null;
	}

	/** The names on the list after its header, app users marked with a star. */
	static String rows(VoxoxTabsActivity tabs) {
		ListView list = list(tabs);
		StringBuilder b = new StringBuilder();
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A row is marked with * when its app-user indicator is VISIBLE. For example, two
			// contacts where only the first is an app user give "A*;B;".
			b.append(((TextView) row.findViewById(R.id.contactListContactDisplayName)).getText())
					.append(row.findViewById(R.id.contactIsVoxoxUser).getVisibility() == View.VISIBLE ? "*" : "").append(';');
		}
		return b.toString();
	}

	static void expect(VoxoxTabsActivity tabs, String rows) throws Exception {
		Stand.until(20, () -> rows(tabs).equals(rows));
	}

	/**
	 * Depth-first search that returns the first view of the type, checking a view before its
	 * children in order. Only ViewGroups enter the loop.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	/** Taps the search action and types the text. */
	static void search(VoxoxTabsActivity tabs, String text) {
		// The search view is found by type across the whole decor view, because it lives in the
		// action bar and not in the tab content. setQuery with false filters without submitting.
		tabs.getWindow().getDecorView().findViewById(R.id.contacts_search).performClick();
		find(tabs.getWindow().getDecorView(), SearchView.class).setQuery(text, false);
	}

	@Test
	public void listFromPhoneBookFiltersSearchesAddsAndReimports() throws Exception {
		Stand.User me = Stand.newUser(true), ann = Stand.newUser(true);
		PhoneBook.add("Ann Smith", ann.did);
		PhoneBook.add("Bob Jones", "14155550999");
		VoxoxTabsActivity tabs = contactsTab(me);
		expect(tabs, "Ann Smith*;Bob Jones;");

		// Navigation item 2 keeps only app users, item 1 shows nothing for these contacts, and
		// item 0 shows everyone.
		tabs.getSupportActionBar().setSelectedNavigationItem(2);
		expect(tabs, "Ann Smith*;");
		tabs.getSupportActionBar().setSelectedNavigationItem(1);
		expect(tabs, "");
		tabs.getSupportActionBar().setSelectedNavigationItem(0);
		expect(tabs, "Ann Smith*;Bob Jones;");
		search(tabs, "bo");
		expect(tabs, "Bob Jones;");
		search(tabs, "");
		expect(tabs, "Ann Smith*;Bob Jones;");

		// Add contact starts the system insert screen for a result. The new contact is put into
		// the phone book before the OK result is fed back, and the list must then include it.
		shadowOf(tabs).clickMenuItem(R.id.add_contact);
		Intent insert = shadowOf(tabs).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, insert.getData());
		PhoneBook.add("Cy Young", "14155550888");
		shadowOf(tabs).receiveResult(insert, Activity.RESULT_OK, null);
		expect(tabs, "Ann Smith*;Bob Jones;Cy Young;");

		// A contact added outside the app appears after the update action, which is run once the
		// session is RUNNING again.
		PhoneBook.add("Dee Long", "14155550777");
		Stand.until(20, () -> SessionManager.SessionState.RUNNING == SessionManager.INSTANCE.getSessionState(tabs));
		shadowOf(tabs).clickMenuItem(R.id.update_phone_contacts);
		expect(tabs, "Ann Smith*;Bob Jones;Cy Young;Dee Long;");
	}

	@Test
	public void searchWithNoHits() throws Exception {
		PhoneBook.add("Ann Smith", "14155550999");
		VoxoxTabsActivity tabs = contactsTab(Stand.newUser(true));
		expect(tabs, "Ann Smith;");
		search(tabs, "zed");
		expect(tabs, "");
		// An empty search result shows the no-data text.
		assertTrue(tabs.findViewById(R.id.contacts_no_data_textview).isShown());

		// the new-message picker offers the typed number instead
		NewConversationActivity picker = Robolectric.buildActivity(NewConversationActivity.class).setup().visible().get();
		((EditText) picker.findViewById(R.id.SearchContacts_new_message_contacts_search)).setText("4155550123");
		ListView list = (ListView) picker.findViewById(android.R.id.list);
		// The picker shows a single row whose name is the typed number as formatted by
		// PhoneNumberUtils, and tapping it passes that formatted number on.
		String number = PhoneNumberUtils.formatNumber("4155550123");
		Stand.until(10, () -> list.getCount() == 1 && ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.contactListContactDisplayName)).getText().toString().equals(number));
		list.performItemClick(null, 0, 0);
		assertEquals(number, shadowOf(picker).getNextStartedActivity().getStringExtra("ContactPhoneNumber"));
	}
}
