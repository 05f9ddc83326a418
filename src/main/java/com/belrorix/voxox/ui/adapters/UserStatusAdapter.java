/*
 * Presents the presence values from the xmpp_user_presence_values string array as a status list,
 * giving each an icon and a tick for the row the ListView reports as checked. getView reuses
 * convert views through a cached StatusViewHolder. Icons come from case-insensitive comparison
 * with the away and busy strings, and any other value gets the available icon.
 */
package com.belrorix.voxox.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrorix.voxox.R;

public class UserStatusAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final LayoutInflater inflater;
	/**
	 * Read only for its checked state; it should be the list this adapter feeds and be in a choice
	 * mode, since otherwise no row reports as checked.
	 */
	private final ListView listView;

	public UserStatusAdapter(Context context, ListView listView) {
		super(context, R.layout.user_status_item, context.getApplicationContext().getResources().getStringArray(R.array.xmpp_user_presence_values));

		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listView = listView;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// A fresh row is inflated only when no recycled view is given, and its holder is stored as
		// the tag for later calls.
		if (v==null) {
			v = inflater.inflate(R.layout.user_status_item, null);

			StatusViewHolder holder = new StatusViewHolder();
			holder.statusText = (TextView) v.findViewById(R.id.textViewStatus);
			holder.statusIcon = (ImageView) v.findViewById(R.id.imageViewStatus);
			holder.checkedIcon = (ImageView) v.findViewById(R.id.imageChecked);
			v.setTag(holder);
		}

		StatusViewHolder holder = (StatusViewHolder) v.getTag();
		String status = this.getItem(position);
		holder.statusText.setText(status);

		// Matching ignores case, so the array values need only match the away and busy strings up
		// to letter case.
		if (context.getString(R.string.info_user_msg_away).equalsIgnoreCase(status)) {
			holder.statusIcon.setImageResource(R.drawable.user_status_away);
		} else if (context.getString(R.string.info_user_msg_busy).equalsIgnoreCase(status)) {
			holder.statusIcon.setImageResource(R.drawable.user_status_busy);
		} else {
			holder.statusIcon.setImageResource(R.drawable.user_status_available);
		}

		if (listView.isItemChecked(position)) {
			holder.checkedIcon.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the tick's space, so checked and unchecked rows
			// stay aligned.
			holder.checkedIcon.setVisibility(View.INVISIBLE);
		}

		return v;
	}

	public static class StatusViewHolder {
		public TextView statusText;
		public ImageView statusIcon;
		public ImageView checkedIcon;
	}
}
