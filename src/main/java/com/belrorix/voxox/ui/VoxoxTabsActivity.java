/*
 * Shows the main tabbed screen after sign-in, or sends the user to LoginActivity and closes when
 * no session is active. With a session it starts the XMPP service, listens for logout, and builds
 * five tabs whose content comes from fragments in a ViewPager. TabsAdapter keeps the TabHost row
 * and the pager on the same position in both directions and tells fragments implementing
 * TabVisibilityListener when they are hidden or shown. Launch intents from the call-log
 * notification, a tel: dial request or a new-messages notification are flagged in onCreate or
 * onNewIntent and acted on in onResume by handleTabRedirects.
 */
package com.belrorix.voxox.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bugsense.trace.BugSenseHandler;
import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.SessionManager2;
import com.belrorix.voxox.ui.calls.DialerFragment;
import com.belrorix.voxox.ui.calls.RecentCallsActivity;
import com.belrorix.voxox.ui.contacts.ContactsActivity;
import com.belrorix.voxox.ui.contacts.StatusFragment;
import com.belrorix.voxox.ui.login.LoginActivity;
import com.belrorix.voxox.ui.messages.MessagesSummaryActivity;
import com.belrorix.voxox.ui.preferences.MorePreferencesFragment;
import com.belrorix.voxox.utils.Analytics;
import com.belrorix.voxox.utils.DeviceInfo;
import com.belrorix.voxox.utils.config.ApiConfig;

import java.util.ArrayList;

public class VoxoxTabsActivity extends SherlockFragmentActivity
{
	private TabHost tabHost;
	private ViewPager viewPager;
	private TabsAdapter tabsAdapter;
	/**
	 * Set in onCreate and onNewIntent, cleared by handleTabRedirects after one redirect to the
	 * call log.
	 */
	private Boolean pendingCallLog = false;
	private boolean pendingDial = false;
	private final BroadcastReceiver logoutReceiver = new LogoutReceiver(this);
	/**
	 * Static, so the window metrics are read only by the first activity instance in the process
	 * that has an active session.
	 */
	private static boolean windowSizeInitialized = true;

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Without a session the rest of onCreate is skipped, so no service is started, no receiver
		// is registered and tabsAdapter stays null.
		if (!SessionManager.INSTANCE.isSessionActive(this)) {
			this.startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
		else {
			// Start the xmpp service
			SessionManager2.INSTANCE.startXmppService(this);

			if (windowSizeInitialized) {
				DeviceInfo.initWindowMetrics(getWindowManager());
				windowSizeInitialized = false;
			}

			// Register for logout
			IntentFilter logoutFilter = new IntentFilter();
			logoutFilter.addAction("com.belrorix.voxox.internal.SessionManager.USER_LOGOUT");
			LocalBroadcastManager.getInstance(this)
					.registerReceiver(logoutReceiver, logoutFilter);

			BugSenseHandler.initAndStartSession(getApplicationContext(), ApiConfig.getBugsenseKey());
			setContentView(R.layout.fragment_tabs_pager);

			tabHost = (TabHost)findViewById(android.R.id.tabhost);
			tabHost.setup();

			viewPager = (ViewPager)findViewById(R.id.pager);

			// The order of these addTab calls fixes the positions used elsewhere: 0 messages, 1
			// dialer, 2 contacts, 3 status, 4 more, both for selectTab and for the analytics
			// switch in onTabChanged.
			if (tabsAdapter == null) {
				tabsAdapter = new TabsAdapter(this, tabHost, viewPager);
				tabsAdapter.addTab(createTabSpec(R.string.info_title_messages, R.string.action_tab_messages, R.drawable.messages), MessagesSummaryActivity.MessagesFragment.class,
						null);
				tabsAdapter.addTab(createTabSpec(R.string.info_title_calls, R.string.action_tab_calls, R.drawable.calls), DialerFragment.class, null);
				tabsAdapter.addTab(createTabSpec(R.string.info_title_contacts, R.string.action_tab_contacts, R.drawable.contacts), ContactsActivity.ContactsListFragment.class,
						null);
				tabsAdapter.addTab(createTabSpec(R.string.info_contact_status, R.string.action_tab_status, R.drawable.status), StatusFragment.class, null);
				tabsAdapter.addTab(createTabSpec(R.string.info_title_more, R.string.action_tab_more, R.drawable.more), MorePreferencesFragment.class, null);
			}

			// if this is started from the Call Log notification, then flag it
			pendingCallLog = isCallLogIntent();
			// The dialer is only flagged on a fresh launch; when the activity is recreated from
			// saved state, the same dial intent does not select the dialer tab again.
			pendingDial = savedInstanceState == null && isDialIntent();
		}
	}

	@Override
	protected void onStart ()
	{
		super.onStart();
	}

	@Override
	protected void onResume ()
	{
		super.onResume();
		handleTabRedirects();
	}

	@Override
	protected void onDestroy ()
	{
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
	}

	@Override
	protected void onNewIntent (Intent intent)
	{
		// Both flags are raised blindly; handleTabRedirects, run by the onResume that follows,
		// still checks the new intent's type before redirecting.
		setIntent(intent);
		pendingCallLog = true;
		pendingDial = true;
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent intent)
	{
		// Every tab fragment gets the result, not just the visible one, because the adapter hands
		// back the instances it stores.
		if (tabsAdapter != null) {
			for (int i = 0; i < tabsAdapter.getCount(); i++) {
				tabsAdapter.getItem(i).onActivityResult(requestCode, resultCode, intent);
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu)
	{
		// On API levels below 14 an item with an empty title is added and always shown in the
		// action bar.
		if ((Build.VERSION.SDK_INT) < 14) {
			MenuItem m = menu.add("");
			m.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * key becomes the tab tag, which onTabChanged later shows as the action bar title; strId and
	 * drawableId fill the visible indicator. The tabs container is passed only for layout
	 * parameters and is not attached.
	 */
	private TabHost.TabSpec createTabSpec (int key, int strId, int drawableId)
	{
		View tabView = LayoutInflater.from(VoxoxTabsActivity.this)
				.inflate(R.layout.tab,
						(ViewGroup)findViewById(android.R.id.tabs),
						false);
		((TextView)tabView.findViewById(R.id.tab_main_indicator_text)).setText(getResources().getString(strId));
		((ImageView)tabView.findViewById(R.id.tab_main_indicator_image)).setImageResource(drawableId);
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(getResources().getString(key));
		tabSpec.setIndicator(tabView);
		return tabSpec;
	}

	/**
	 * Runs on every resume; each redirect clears its own trigger, so returning to the activity
	 * later does not repeat it.
	 */
	private void handleTabRedirects ()
	{
		// if this is started from the Call Log notification, then display call log
		if (pendingCallLog && isCallLogIntent()) {
			startActivity(new Intent(this, RecentCallsActivity.class));

			// only attempt to redirect once
			pendingCallLog = false;
		}

		// if there was a request for the dialer, then show it.
		if (pendingDial && isDialIntent()) {
			// Position 1 holds DialerFragment, the second tab added in onCreate.
			tabsAdapter.selectTab(1);
			pendingDial = false;
		}

		// if this is started from the new messages notification, then show the messages once
		if (getIntent() != null && getIntent().getBooleanExtra("has_msgs", false)) {
			tabsAdapter.selectTab(0);
			// The extra is removed so later resumes with the same intent keep whatever tab the
			// user picked.
			getIntent().removeExtra("has_msgs");
		}
	}

	/**
	 * Only the call-log notification action matches; a null intent gives false.
	 */
	private boolean isCallLogIntent ()
	{
		Intent intent = getIntent();
		return (intent != null) ?

		"com.cydatec.phone.action.CALLLOG".equals(intent.getAction())

		: false;
	}

	private boolean isDialIntent ()
	{
		Intent intent = getIntent();
		if (intent != null) {
			// Needs a tel scheme and one of four actions: VIEW with tel:123 matches, DIAL with no
			// data does not, and SENDTO with tel:123 does not.
			return "tel".equals(intent.getScheme()) && (Intent.ACTION_DIAL.equals(intent.getAction())
					|| Intent.ACTION_CALL.equals(intent.getAction())
					|| Intent.ACTION_CALL_BUTTON.equals(intent.getAction())
					|| Intent.ACTION_VIEW.equals(intent.getAction()));
		}
		else {
			return (false);
		}
	}

	/**
	 * Links the TabHost and the ViewPager. A tab tap reaches onTabChanged, which moves the pager;
	 * a swipe reaches onPageSelected, which moves the TabHost, whose listener then calls
	 * onTabChanged.
	 */
	public static class TabsAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener
	{
		/**
		 * Placeholder TabContentFactory, needed to add tabs to the TabHost. The content shown for a tab comes from the
		 * ViewPager's fragments, so the views created here stay empty.
		 */
		static class DummyTabContentFactory implements TabHost.TabContentFactory
		{
			private final Context context;

			public DummyTabContentFactory (Context context)
			{
				this.context = context;
			}

			@Override
			public View createTabContent (String tag)
			{
				View v = new View(context);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}

		/**
		 * Holds the tag, fragment class and arguments given for one tab.
		 */
		static final class TabInfo
		{
			private final String tag;
			private final Class<?> clazz;
			private final Bundle args;

			TabInfo (String _tag, Class<?> _class, Bundle _args)
			{
				tag = _tag;
				clazz = _class;
				args = _args;
			}
		}

		/**
		 * Parallel lists indexed by tab position: addTab appends to both, and instantiateItem may
		 * replace entries in fragments.
		 */
		private final ArrayList<TabInfo> tabInfos = new ArrayList<TabInfo>();
		private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		private final TabHost tabHost;
		private final ViewPager viewPager;
		private final SherlockFragmentActivity activity;
		/**
		 * -1 means no tab has been selected yet, so the first onTabChanged sends no hidden
		 * notification.
		 */
		private int selectedPosition;

		public TabsAdapter (SherlockFragmentActivity activity, TabHost tabHost, ViewPager pager)
		{
			super(activity.getSupportFragmentManager());
			this.activity = activity;
			this.tabHost = tabHost;
			this.viewPager = pager;
			// listen for changes to the tab.
			this.tabHost.setOnTabChangedListener(this);
			// The pager is given the adapter while it still has no tabs; each addTab calls
			// notifyDataSetChanged so the pager sees the new count.
			this.viewPager.setAdapter(this);
			this.viewPager.setOnPageChangeListener(this);
			this.selectedPosition = -1;
		}

		public void addTab (TabHost.TabSpec tabSpec, Class<?> clss, Bundle args)
		{
			tabSpec.setContent(new DummyTabContentFactory(activity));
			String tag = tabSpec.getTag();
			TabInfo info = new TabInfo(tag, clss, args);
			tabInfos.add(info);
			// Each fragment is created once, here, and getItem returns that same instance;
			// instantiateItem replaces it when the pager reuses a restored fragment instead.
			fragments.add(Fragment.instantiate(activity, info.clazz.getName(), info.args));
			// The fragment is stored before the tab reaches the TabHost, so getItem already has an
			// entry for this position if a tab change is reported for it.
			tabHost.addTab(tabSpec);
			notifyDataSetChanged();
		}

		@Override
		public int getCount ()
		{
			return tabInfos.size();
		}

		@Override
		public Fragment getItem (int position)
		{
			return fragments.get(position);
		}

		@Override
		public Object instantiateItem (ViewGroup container, int position)
		{
			// The superclass may return a fragment the FragmentManager restored instead of the
			// stored one; keeping that instance lets getItem and the visibility calls reach the
			// fragment actually shown.
			Fragment fragment = (Fragment)super.instantiateItem(container, position);
			fragments.set(position, fragment);
			return fragment;
		}

		public String getTabTag (int position)
		{
			return tabInfos.get(position).tag;
		}

		private void selectTab (int position)
		{
			// The TabHost only reports real changes, so for the tab already current onTabChanged
			// is called directly. Example: on tab 0, selectTab(0) fires onTabChanged once here;
			// selectTab(1) relies on the TabHost listener.
			boolean unchanged = tabHost.getCurrentTab() == position;
			tabHost.setCurrentTab(position);
			// Called directly only when the tab is already current, so visibility listeners and
			// analytics also run when the TabHost reports no change.
			if (unchanged) {
				onTabChanged(getTabTag(position));
			}
		}

		@Override
		public void onTabChanged (String tabId)
		{
			// The position comes from the TabHost, and tabId is used only as the title.
			int position = tabHost.getCurrentTab();

			Fragment fragment;

			// first send an event to the previously selected tab fragment.
			// This ensures that anything backgrounding or pausing will still get called before the
			// new tab is called.
			if (selectedPosition >= 0) {
				// The previously selected fragment is told it is hidden before the new one is told
				// it is shown.
				fragment = getItem(selectedPosition);
				if (fragment instanceof TabVisibilityListener) {
					((TabVisibilityListener)fragment).onTabVisibilityChanged(activity, false);
				}
			}

			// When a swipe started this, the pager is already on this position, so setCurrentItem
			// is skipped and no second round through onPageSelected starts.
			if (viewPager.getCurrentItem() != position) {
				viewPager.setCurrentItem(position);
			}

			// now notify the newly selected tab that it is selected.
			selectedPosition = position;
			fragment = getItem(selectedPosition);
			if (fragment instanceof TabVisibilityListener) {
				((TabVisibilityListener)fragment).onTabVisibilityChanged(activity, true);
			}

			// tabId is the tag that createTabSpec set from the key string resource.
			activity.getSupportActionBar().setTitle(tabId);

			// Positions 0 to 4 follow the tab order set in onCreate; any other position tracks
			// nothing.
			switch (position) {
				case 0:
					Analytics.getInstance().trackMessagesScreen();
					break;
				case 1:
					Analytics.getInstance().trackPhoneScreen();
					break;
				case 2:
					Analytics.getInstance().trackContactsScreen();
					break;
				case 3:
					Analytics.getInstance().trackProfileScreen();
					break;
				case 4:
					Analytics.getInstance().trackSettingsScreen();
					break;
				default:
					break;
			}
		}

		@Override
		public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels)
		{
		}

		@Override
		public void onPageSelected (int position)
		{
			// block focus changes inside the tab widget while the current tab is switched,
			// then restore the previous focusability
			TabWidget widget = tabHost.getTabWidget();
			// Focus changes inside the tab row are blocked only while the TabHost switches tabs,
			// then the previous setting is put back.
			int oldFocusability = widget.getDescendantFocusability();
			widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			tabHost.setCurrentTab(position);
			widget.setDescendantFocusability(oldFocusability);
		}

		@Override
		public void onPageScrollStateChanged (int state)
		{
		}
	}

}
