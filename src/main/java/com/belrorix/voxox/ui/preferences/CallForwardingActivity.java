/*
 * Shows and edits the call-forwarding numbers held in a CallForwardingPreferences object that is
 * created once in onCreate. Each stored ForwardingNumber is wrapped in a FindMeItem for the
 * adapter, an add-number button sits in the list footer, and the top checkbox writes straight to
 * the preferences. Deleting through the long-press menu removes a number from the preferences by
 * position and then rebuilds the adapter from them, so list positions and preference positions
 * must stay in the same order. Both back and the home arrow go through onBackPressed, which
 * uploads and saves only dirty preferences and reports the outcome in the result intent.
 */
package com.belrorix.voxox.ui.preferences;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.R;
import com.belrorix.voxox.utils.Analytics;
import com.belrorix.voxox.utils.DeviceInfo;
import com.belrorix.voxox.utils.tasks.SettingsUploadTask;

import java.util.ArrayList;
import java.util.List;

public class CallForwardingActivity extends SherlockActivity implements AdapterView.OnItemClickListener {
	/**
	 * Shared by the activity, the checkbox listener and the adapter's reload; the list is always
	 * rebuilt from this object rather than edited in place.
	 */
	CallForwardingPreferences findMeData;
	FindMeAdapter findMeAdapter;
	private ListView findMeList;
	private Button addNumberButton;
	private CheckBox enabledCheck;
	private TextView activeNumbersText;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_me);
		this.enabledCheck = (CheckBox) this.findViewById(R.id.enabled);
		this.enabledCheck.setOnCheckedChangeListener(new EnabledListener());
		this.findMeData = new CallForwardingPreferences(this);

		// The adapter starts with one item per stored number in stored order, so adapter position
		// i matches preferences position i, which removeNumber relies on.
		this.findMeAdapter = new FindMeAdapter(this, R.layout.find_me_item, this.buildItems(this.findMeData.getNumbers()));

		// Only a pressed state is registered, so the button shows the dialpad highlight while
		// pressed and nothing from this drawable otherwise; it replaces the transparent colour set
		// below.
		StateListDrawable buttonPressState = new StateListDrawable();
		buttonPressState.addState(new int[] { android.R.attr.state_pressed }, this.getResources().getDrawable(R.drawable.dialpad_button_state));

		this.addNumberButton = new Button(this);
		this.addNumberButton.setText(getString(R.string.action_find_me_add_number));
		this.addNumberButton.setBackgroundColor(Color.TRANSPARENT);

		// setBackground exists only from API 16, so older versions fall back to the deprecated
		// setBackgroundDrawable, which is why onCreate carries TargetApi and SuppressWarnings.
		if (DeviceInfo.isJellyBeanOrHigher()) {
			// Jelly Bean (4.1)
			this.addNumberButton.setBackground(buttonPressState);
		} else {
			// Prior to JB
			this.addNumberButton.setBackgroundDrawable(buttonPressState);
		}
		this.addNumberButton.setOnClickListener(new CallForwardingClickListener(this));

		this.findMeList = (ListView) this.findViewById(R.id.find_me_list);
		// The footer is added before setAdapter because ListView before API 19 rejects footers
		// added after an adapter is set.
		this.findMeList.addFooterView(this.addNumberButton);
		this.findMeList.setAdapter(this.findMeAdapter);
		this.findMeList.setOnItemClickListener(this);
		// A long press on a row goes to onCreateContextMenu, which decides whether the delete menu
		// is offered for that row.
		this.registerForContextMenu(this.findMeList);
		this.activeNumbersText = (TextView) this.findViewById(R.id.find_me_active_numbers);
		String activeNumbersMsg = this.getResources().getString(R.string.info_find_me_state);
		// With three stored numbers, every "#" in the find_me_enabled text becomes "3"; with none,
		// the generic info text is kept.
		if (this.findMeData.count() > 0) {
			activeNumbersMsg = this.getResources().getString(R.string.find_me_enabled)
					.replace("#", String.valueOf(this.findMeData.count()));
		}
		activeNumbersText.setText(activeNumbersMsg.toString());

		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(getString(R.string.info_find_me));
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.color.colorActionBarDetail))));
	}

	/**
	 * Writes each toggle to the preferences; onResume's setChecked also fires this when the stored
	 * state differs from the box, which keeps the two in step.
	 */
	public class EnabledListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			CallForwardingActivity.this.findMeData.setForwardingEnabled(isChecked);
		}
	}

	/**
	 * Keeps the order of the stored numbers so adapter positions match preference positions.
	 */
	private List<FindMeItem> buildItems(List<CallForwardingPreferences.ForwardingNumber> numbers) {
		List<FindMeItem> items = new ArrayList<FindMeItem>();
		for (CallForwardingPreferences.ForwardingNumber number : numbers) {
			items.add(this.toItem(number));
		}
		return items;
	}

	/**
	 * Copies the number into the item for display, while the rest of the row (enabled flag, label)
	 * is read from the kept ForwardingNumber.
	 */
	private FindMeItem toItem(CallForwardingPreferences.ForwardingNumber forwarding) {
		FindMeItem findMeItem = new FindMeItem();
		findMeItem.forwarding = forwarding;
		findMeItem.number = forwarding.number;
		return findMeItem;
	}

	/**
	 * A null forwarding makes bindView show just the number, with checkbox and label hidden, and
	 * onCreateContextMenu offers no menu for it.
	 */
	public class FindMeItem {
		public String number;
		public CallForwardingPreferences.ForwardingNumber forwarding;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// The home arrow reuses the back path so the save and result logic runs either way.
		case android.R.id.home:
			this.onBackPressed();
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the checkbox from the preferences every time the screen returns to the
		// foreground.
		this.enabledCheck.setChecked(this.findMeData.isForwardingEnabled());
	}

	@Override
	public void onBackPressed() {
		Intent resultIntent = new Intent();
		// The extra is set only when saveIfChanged returns true; otherwise the intent still
		// returns RESULT_OK, just without it.
		if (saveIfChanged()) {
			resultIntent.putExtra("FIND_ME_UPDATED", "true");
		}
		setResult(Activity.RESULT_OK, resultIntent);

		finish();
	}

	/**
	 * The dialog can't be dismissed by back or an outside tap, so it closes only through OK or
	 * Cancel; OK hands both text fields and this activity to SaveForwardingNumberListener.
	 */
	public void showAddNumberDialog() {
		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.find_me_add_numbers_dialog, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(promptsView);

		EditText numberEdit = (EditText) promptsView.findViewById(R.id.findMe_add_number);
		EditText lableEdit = (EditText) promptsView.findViewById(R.id.findMe_add_lable);

		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton(this.getString(R.string.action_ok),
						new SaveForwardingNumberListener(this, numberEdit, lableEdit, this))
				.setNegativeButton(this.getString(R.string.cancel), new CancelDialogListener(this));

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * When the preferences are dirty, starts an upload task with them, saves them and tracks the
	 * enabled state with the number count; the return value is isDirty read after that save.
	 */
	private boolean saveIfChanged() {
		if (this.findMeData.isDirty()) {
			SettingsUploadTask settingsUploadTask = new SettingsUploadTask(this, this.findMeData);
			settingsUploadTask.execute();
			this.findMeData.save();
			Analytics.getInstance().trackReachMe(this.findMeData.isForwardingEnabled(), this.findMeData.getNumbers().size());
		}
		return this.findMeData.isDirty();
	}

	public class FindMeAdapter extends ArrayAdapter<FindMeItem> {
		Context context;
		LayoutInflater inflater;
		final CallForwardingActivity activity = CallForwardingActivity.this;

		public FindMeAdapter(Context context, int resource, List<FindMeItem> items) {
			super(context, resource, items);
			this.context = context;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Clears and refills from the preferences so removals made directly on them appear; addAll
		 * needs API 11, so older versions add items one at a time.
		 */
		@TargetApi(11)
		public void reload() {
			this.clear();
			if (DeviceInfo.isHoneycombOrLater()) {
				// addAll is only available from API 11.
				this.addAll(buildItems(findMeData.getNumbers()));
			} else {
				for (FindMeItem item : buildItems(findMeData.getNumbers())) {
					this.add(item);
				}
			}
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FindMeItem item = this.getItem(position);
			View view = convertView;
			// Recycled views already carry the FindMeViewHolder tag set in newView, so only a null
			// convertView needs inflating.
			if (view == null) {
				view = this.newView();
			}
			this.bindView((FindMeViewHolder) view.getTag(), item, position);
			return view;
		}

		@Override
		public int getItemViewType(int position) {
			// One row type means any recycled row can be rebound to any position.
			return 0;
		}

		private void bindView(FindMeViewHolder holder, FindMeItem item, int position) {
			holder.numberText.setText(PhoneNumberUtils.formatNumber(item.number));
			// The checkbox is tagged with its row position, replacing any position left by a
			// recycled view, before its state is set from the item.
			holder.enabledCheck.setChecked(true);
			holder.enabledCheck.setTag(position);
			if (item.forwarding == null) {
				holder.enabledCheck.setVisibility(View.GONE);
				holder.labelText.setVisibility(View.GONE);
			} else {
				holder.enabledCheck.setChecked(item.forwarding.enabled);
				holder.enabledCheck.setVisibility(View.VISIBLE);
				holder.labelText.setText(item.forwarding.name);
				// A fresh touch listener holding this adapter is attached on every bind.
				holder.enabledCheck.setOnTouchListener(new CheckBoxTouchListener(this));

				// An empty name hides the label; a non-empty one must be made visible again
				// because a recycled row may have hidden it.
				if (item.forwarding.name.length() == 0) {
					holder.labelText.setVisibility(View.GONE);
				} else {
					holder.labelText.setVisibility(View.VISIBLE);
				}
			}
		}

		private View newView() {
			FindMeViewHolder holder = new FindMeViewHolder();
			View contactContainer = inflater.inflate(R.layout.find_me_item, null);
			holder.numberText = (TextView) contactContainer.findViewById(R.id.phonenumber);
			holder.enabledCheck = (CheckBox) contactContainer.findViewById(R.id.enabled);
			holder.labelText = (TextView) contactContainer.findViewById(R.id.phonenumberlabel);

			contactContainer.setTag(holder);
			return contactContainer;
		}

		private class FindMeViewHolder {
			TextView numberText;
			CheckBox enabledCheck;
			TextView labelText;
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// No menu item id is checked: any selection removes the number at the long-pressed
		// position from the preferences, then reload rebuilds the list from them.
		super.onContextItemSelected(item);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		this.findMeData.removeNumber(info.position);
		this.findMeAdapter.reload();
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Get item for current context menu selection
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Returning before inflating leaves the menu empty, and Android shows no empty context
		// menu, so rows with no forwarding data or holding the default number can't be deleted.
		FindMeItem item = this.findMeAdapter.getItem(info.position);

		// Cannot delete the default number.
		if (item.forwarding == null || item.forwarding.number.equals(this.findMeData.getDefaultNumber())) {
			return;
		}
		// The header repeats the number formatted the same way as in its row.
		menu.setHeaderTitle(PhoneNumberUtils.formatNumber(this.findMeAdapter.getItem(info.position).number));
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.call_forwarding_listitem_context, menu);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
}
