/*
 * One screen both names a new group and renames an existing one: an empty groupName extra means
 * create, and otherwise it renames the group given by the GroupId extra. Pressing the done
 * checkmark hides it and shows the window progress spinner while SyncManager works, and the result
 * callbacks receive this activity. Empty input is refused on the spot and the done item is
 * restored. A receiver for group dataset updates is registered in onResume and removed in onPause.
 */
package com.belrorix.voxox.ui.groupmessaging;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.SyncManager;
import com.belrorix.voxox.utils.AlertUtils;

public class GroupMessagingGroupNameActivity extends SherlockFragmentActivity {

	private static String TAG = "GroupMessagingGroupNameActivity";
	private BroadcastReceiver receiver;
	EditText nameInput;
	String groupId;
	private String groupName;
	MenuItem doneItem;
	boolean createRequested;
	/**
	 * The watcher is built during construction with this activity, before nameInput exists; it is
	 * attached in onCreate.
	 */
	TextWatcher nameWatcher = new GroupNameTextWatcher(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.activity_add_group_messaging);

		groupId = getIntent().getStringExtra("GroupId");
		groupName = getIntent().getStringExtra("groupName");

		nameInput = (EditText)findViewById(R.id.group_messaging_name_input);
		nameInput.addTextChangedListener(nameWatcher);

		if (!TextUtils.isEmpty(groupName)) {
			nameInput.setText(groupName);
		}

		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		String title = TextUtils.isEmpty(groupName)
			? getString(R.string.name_group)
			: getString(R.string.edit_group);
		actionBar.setTitle(title);

		Drawable colorDrawable = new ColorDrawable(Color.parseColor(getString(R.color.colorActionBarDetail)));
		actionBar.setBackgroundDrawable(colorDrawable);

		// Keeps the keyboard shown when the screen opens so the name can be typed at once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.group_messaging_checkmark_menu, menu);

		doneItem = menu.findItem(R.id.group_done_checkmark);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		setSupportProgressBarIndeterminateVisibility(false);
		// Whenever the menu is prepared, the spinner is hidden and the done item shown, which
		// resets any busy state.
		doneItem.setVisible(true);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		if (android.R.id.home == itemId || 0 == itemId) {
			this.finish();
		} else if (R.id.group_done_checkmark == itemId) {

			// The choice uses the groupName extra given at launch, not the current input, so an
			// edit screen always renames.
			if (TextUtils.isEmpty(groupName)) {
				createGroup();
			} else {
				updateGroupName();
			}

		} else if (R.id.edit_contact == itemId) {
			AlertUtils.showFeatureUnavailable(this, "ANDROID-xxx");
		} else if (R.id.delete_contact == itemId) {
			AlertUtils.showFeatureUnavailable(this, "ANDROID-xxx");
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This is paired with registerGroupReceiver in onResume, which makes a new receiver each
		// time.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerGroupReceiver();
	}

	private void updateGroupName() {

		doneItem.setVisible(false);
		setSupportProgressBarIndeterminateVisibility(Boolean.TRUE);

		// Trimming makes a whitespace-only name count as empty, and "  Team " is sent as "Team".
		String name = nameInput.getText().toString().trim();
		if (!TextUtils.isEmpty(name)) {
			// Rename results go to GroupNameErrorCallback, while creation uses
			// GroupNameResultCallback.
			SyncManager.INSTANCE.renameGroup(groupId, name, new GroupNameErrorCallback(this));
		} else {
			nameInput.setError(getString(R.string.error_field_required));
			nameInput.requestFocus();
			setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
			doneItem.setVisible(true);
		}
	}

	private void createGroup() {

		doneItem.setVisible(false);
		setSupportProgressBarIndeterminateVisibility(Boolean.TRUE);

		String name = nameInput.getText().toString().trim();
		if (!TextUtils.isEmpty(name)) {
			// This flag is only set here and is never cleared in this class once a create request
			// is sent.
			createRequested = true;
			SyncManager.INSTANCE.createGroup(name, new GroupNameResultCallback(this));
		} else {
			nameInput.setError(getString(R.string.error_field_required));
			nameInput.requestFocus();
			setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
			doneItem.setVisible(true);
		}
	}

	private void registerGroupReceiver() {

		receiver = new GroupNameEditReceiver(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.belrorix.voxox.internal.DatabaseManager.GROUP_MESSAGING_DATASET_UPDATE_COMPLETE");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}
}
