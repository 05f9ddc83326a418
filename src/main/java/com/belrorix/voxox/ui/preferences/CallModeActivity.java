/*
 * Lets the user pick one call mode from a string-array resource and stores the choice through
 * SessionManager when leaving with back. ModeList builds one Mode per array entry and marks the
 * entry matching the stored preference, or SessionManager's first call mode when none is stored.
 * ModeAdapter draws a checkmark beside the marked entry. Taps only move the mark in memory;
 * onBackPressed writes selectedName, while the home arrow finishes without saving.
 */
package com.belrorix.voxox.ui.preferences;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.SessionManager;

import java.util.ArrayList;

public class CallModeActivity extends SherlockActivity implements AdapterView.OnItemClickListener {
	private ModeList modes;
	private ModeAdapter modeAdapter;
	private ListView modeList;
	private String selectedMode = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_mode);

		modes = new ModeList(this);
		modeAdapter = new ModeAdapter(this, R.layout.call_mode_item, modes);

		modeList = (ListView) findViewById(R.id.call_mode_list);
		modeList.setAdapter(modeAdapter);
		modeList.setOnItemClickListener(this);

		/* Add the back-action button to actionbar */
		setActionBarTitle(R.string.info_call_mode);
		// The adapter shares the same ModeList object, so marking entries after setAdapter still
		// shows up when the list draws.
		selectedMode = modes.currentMode();
		modes.select(selectedMode);
	}


	private void setActionBarTitle(int headerResourceId) {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(headerResourceId);
		actionBar.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.colorBgStdBlue)));
	}


	private boolean saveSelectedMode() {
		// Yields an empty string when no entry is marked, for example when the stored mode matches
		// no array entry.
		String selectedMode = modes.selectedName();
		SessionManager.INSTANCE.setCallModePreference(selectedMode, this);
		return true;
	}


	public class ModeAdapter extends ArrayAdapter<ModeList.Mode> {
		Context context;
		LayoutInflater inflater;

		public ModeAdapter(Context context, int resource, ModeList modes) {
			super(context, resource, modes);
			this.context = context;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ModeList.Mode item = this.getItem(position);
			View view = convertView;
			if (view == null) {
				view = this.newView();
			}
			this.bindView((ModeViewHolder) view.getTag(), item, position);
			return view;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		private void bindView(ModeViewHolder holder, ModeList.Mode item, int position) {
			holder.modeText.setText(item.name);
			// Unselected rows get a transparent image so a recycled row doesn't keep a previous
			// checkmark.
			if (item.selected) {
				holder.checkIcon.setImageResource(R.drawable.checkmark);
			} else {
				holder.checkIcon.setImageResource(android.R.color.transparent);
			}
		}

		private View newView() {
			ModeViewHolder holder = new ModeViewHolder();
			View backupContainer = inflater.inflate(R.layout.call_mode_item, null);
			holder.modeText = (TextView) backupContainer.findViewById(R.id.callMode);
			holder.checkIcon = (ImageView) backupContainer.findViewById(R.id.callModeCheck);
			backupContainer.setTag(holder);
			return backupContainer;
		}

		private class ModeViewHolder {
			TextView modeText;
			ImageView checkIcon;
		}

		private void refresh() {
			this.notifyDataSetChanged();
		}
	}


	/**
	 * The list itself is the adapter's backing data, so changes to a Mode's selected flag appear
	 * after notifyDataSetChanged.
	 */
	private class ModeList extends ArrayList<ModeList.Mode> {
		private Context context = null;

		public class Mode {
			public String name;
			public boolean selected;
		}

		public ModeList(Context context) {
			this.context = context;
			this.populate();
		}

		private void populate() {
			String[] arrCallModes = this.context.getResources().getStringArray(R.array.call_mode_array);

			for (int i = 0; i <= arrCallModes.length - 1; i++) {
				Mode currMode = new Mode();

				currMode.name = arrCallModes[i];
				this.add(currMode);
			}
		}

		/**
		 * An empty stored preference falls back to SessionManager's first call mode.
		 */
		public String currentMode() {
			String callMode = SessionManager.INSTANCE.getCallModePreference(this.context);

			if (callMode.equals("")) {
				callMode = SessionManager.INSTANCE.getFirstCallMode(this.context);
			}

			return callMode;
		}

		public void select(String mode) {
			for (int i = 0; i < this.size(); i++) {
				// Exact string match: every entry is reset, so at most entries equal to the mode
				// stay marked and an unknown mode leaves none marked.
				this.get(i).selected = (this.get(i).name.equals(mode));
			}
		}

		public String selectedName() {
			for (int i = 0; i < this.size(); i++) {
				if (this.get(i).selected) {
					return this.get(i).name;
				}
			}

			return "";
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Unlike back, the home arrow finishes without calling saveSelectedMode.
			this.finish();
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}


	@Override
	public void onBackPressed() {
		// super.onBackPressed starts finishing the activity, but this method still goes on to save
		// the marked mode.
		super.onBackPressed();
		this.saveSelectedMode();
		this.finish();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clearing every flag first keeps a single marked entry, the tapped one.
		for (int i = 0; i < modes.size(); i++) {
			modes.get(i).selected = false;
		}

		modes.get(position).selected = true;
		this.modeAdapter.refresh();
	}
}
