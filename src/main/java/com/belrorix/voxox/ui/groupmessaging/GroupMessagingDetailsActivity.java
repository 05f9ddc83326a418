/*
 * Shows one group's details and routes its actions: the owner can rename, delete or add members,
 * and a non-owner can ask to be removed. GroupHolder keeps the GroupInfo loaded from
 * DatabaseManager by the intent's GroupId, and the title, the second button's label, the menu and
 * every permission check read it, so an empty holder acts as a non-owned, unnamed group. onCreate
 * loads the group, onStart wires the views and the members adapter, and refreshGroupView reloads
 * them. A receiver for group dataset updates lives between onResume and onPause, and delete and
 * remove go through confirmation dialogs whose listeners call SyncManager.
 */
package com.belrorix.voxox.ui.groupmessaging;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.SyncManager;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.GroupInfo;
import com.belrorix.voxox.ui.adapters.GroupMembersAdapter;
import com.belrorix.voxox.ui.messages.UniversalMessagingActivity;
import com.belrorix.voxox.utils.AlertUtils;

public class GroupMessagingDetailsActivity extends SherlockActivity
		implements View.OnClickListener {

	private BroadcastReceiver receiver;
	private GroupHolder group = new GroupHolder();
	private GroupMembersAdapter membersAdapter;
	private ListView memberList;
	private Button freeTextButton;
	private Button addMembersButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_group_messaging_details);

		// The group must be loaded before the title below is set, or the title would show the
		// empty-holder name.
		readGroupIdFromIntent();

		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		actionBar.setTitle(group.getGroupName());

		Drawable colorDrawable
			= new ColorDrawable(Color.parseColor(getString(R.color.colorActionBarDetail)));
		actionBar.setBackgroundDrawable(colorDrawable);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Views, listeners and a new adapter are set up on every start, so returning to the
		// activity rebuilds them with the current ownership.
		memberList = (ListView)findViewById(R.id.group_msg_member_list);
		freeTextButton = (Button)findViewById(R.id.group_msg_details_free_text_button);
		addMembersButton = (Button)findViewById(R.id.group_msg_details_add_members_button);

		freeTextButton.setOnClickListener(this);
		addMembersButton.setOnClickListener(this);

		String groupId = group.getGroupId();

		// The adapter starts with no cursor and is given the owner flag and the current user id;
		// refreshGroupView then asks it to load members.
		membersAdapter = new GroupMembersAdapter(this, null, 0, groupId
			, canEditMembers(), SessionManager.INSTANCE.getUserId(GroupMessagingDetailsActivity.this));

		memberList.setAdapter(membersAdapter);

		updateAddButtonLabel();

		refreshGroupView();
	}

	private boolean canEditMembers() {

		return group.isOwner();
	}

	private void updateAddButtonLabel() {

		int labelResId;

		if (canEditMembers()) {
			labelResId = R.string.add_group_members;
		} else {
			labelResId = R.string.info_remove_me_from_group;
		}

		// The same button adds members for the owner and removes the user otherwise; onClick uses
		// the same canEditMembers test to pick the action.
		addMembersButton.setText(getResources().getString(labelResId));
	}

	final void refreshGroupView() {

		if (membersAdapter != null) {
			membersAdapter.reloadMembers();
		}

		ActionBar actionBar = this.getSupportActionBar();
		// A missing or deleted group shows "<unknown>".
		actionBar.setTitle(group.getGroupName());

		updateAddButtonLabel();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This is paired with registerGroupReceiver in onResume, which builds a new receiver each
		// time, so the one unregistered here is the last one registered.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerGroupReceiver();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Ownership is checked when the menu is built; a non-owner gets no items, but the method
		// still returns true.
		if (group.isOwner()) {
			MenuInflater inflater = new MenuInflater(this);
			inflater.inflate(R.menu.group_messaging_detail_options_menu, menu);
			return super.onCreateOptionsMenu(menu);
		}

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 0 is the rename screen started from the edit_group item; its result carries
		// the group id to reload, and only the title is refreshed here.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			setGroupId(data.getStringExtra("GroupId"));
			ActionBar actionBar = this.getSupportActionBar();
			actionBar.setTitle(group.getGroupName());
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		// An item id of 0 is treated like Home and closes the screen.
		if (android.R.id.home == itemId || 0 == itemId) {
			this.finish();
		} else if (R.id.edit_group == itemId) {
			String groupId = getIntent().getStringExtra("GroupId");
			Intent intent = new Intent(this, GroupMessagingGroupNameActivity.class);
			intent.putExtra("GroupId", groupId);
			intent.putExtra("groupName", group.getGroupName());
			startActivityForResult(intent, 0);
		} else if (R.id.delete_group == itemId) {
			confirmDeleteGroup(this);
		}
		return true;
	}

	@Override
	public void onClick(View button) {

		if (button.getId() == R.id.group_msg_details_free_text_button) {

			Intent intent = new Intent(this, UniversalMessagingActivity.class);
			intent.putExtra("MessageGroupId", group.getGroupId());
			startActivity(intent);
			finish();

		} else if (button.getId() == R.id.group_msg_details_add_members_button) {

			// The owner opens the member picker with CLEAR_TOP and this screen closes. For others,
			// an inactive group only shows an alert, and an active one asks the user to confirm
			// removal.
			if (canEditMembers()) {

				Intent intent = new Intent(this, MembersToGroupMessagingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("GroupId", group.getGroupId());
				startActivity(intent);
				finish();

			} else if (group.isZombieThread()) {

				AlertUtils.showAlert(this, getString(R.string.prompt_zombie_thread), true);
			} else {
				confirmRemoveMe(this);
			}
		}
	}

	private void confirmDeleteGroup(final Context context) {

		String title = getString(R.string.delete_group_title);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder	.setMessage(getString(R.string.delete_group_confirmation))
			.setNegativeButton(getString(R.string.action_dialog_negative_btn), null)
			.setPositiveButton(getString(R.string.action_dialog_positive_btn)
				, new DeleteGroupClickListener(this, context));

		builder.create().show();
	}

	private void confirmRemoveMe(final Context context) {

		final String title = getString(R.string.remove_me_title);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder	.setMessage(getString(R.string.remove_me_confirmation))
			.setNegativeButton(getString(R.string.action_dialog_negative_btn), null)
			.setPositiveButton(getString(R.string.action_dialog_positive_btn)
				, new RemoveMeClickListener(this, context));

		builder.create().show();
	}

	private void registerGroupReceiver() {

		receiver = new GroupMessagingDetailsReceiver(this);

		IntentFilter filter = new IntentFilter();
		// Only the group dataset update action is received, and the receiver is given this
		// activity.
		filter.addAction("com.belrorix.voxox.internal.DatabaseManager.GROUP_MESSAGING_DATASET_UPDATE_COMPLETE");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}

	private void setGroupId(String groupId) {

		group.loadGroup(groupId);
	}

	final void readGroupIdFromIntent() {

		String groupId = getIntent().getStringExtra("GroupId");
		// A missing or empty extra leaves the holder empty, so isOwner and isZombieThread are
		// false and getGroupId returns an empty string.
		if (!TextUtils.isEmpty(groupId)) {
			setGroupId(groupId);
		}
	}

	private class GroupHolder {

		private String groupId;
		private GroupInfo group;

		private void loadGroup(String groupId) {
			this.groupId = groupId;
			// A null id still replaces the groupId field but keeps any previously loaded group.
			if (groupId != null) {
				group = DatabaseManager.INSTANCE.getGroup(groupId);
			}
		}

		private boolean hasGroup() {
			return group != null;
		}

		private String getGroupId() {
			// Returns the loaded group's own id, not the groupId field, so it is empty whenever no
			// group was loaded.
			return hasGroup() ? group.getGroupId() : "";
		}

		private String getGroupName() {
			return hasGroup() ? group.getName() : "<unknown>";
		}

		private boolean isOwner() {
			// The owner check asks SyncManager whether the group's owner id is the active one.
			return hasGroup() ? SyncManager.INSTANCE.isActiveId(group.getOwnerId()) : false;
		}

		private boolean isZombieThread() {
			return hasGroup() ? group.isInactive() : false;
		}
	}
}
