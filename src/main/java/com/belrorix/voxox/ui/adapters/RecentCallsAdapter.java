/*
 * Binds recent-call log rows and wires each row's call, message and contact-detail buttons.
 * bindView takes the number before any "@", normalizes it and looks up a local Contact; the detail
 * button is shown only for Voxox users. Each button listener reads the displayed phone number back
 * from the sibling TextView in the same parent layout. Unread (NOTSEEN) calls are drawn in red.
 */
package com.belrorix.voxox.ui.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SimpleCursorAdapter;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.PhoneNumberFormatter;
import com.belrorix.voxox.internal.datatypes.Contact;
import com.belrorix.voxox.internal.datatypes.RecentCall;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.data.calllog.SipCallManager;
import com.belrorix.voxox.ui.calls.RecentCallsActivity;
import com.belrorix.voxox.ui.contacts.ContactDetailsActivity;
import com.belrorix.voxox.ui.messages.UniversalMessagingActivity;
import com.belrorix.voxox.utils.AlertUtils;
import com.belrorix.voxox.utils.Analytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecentCallsAdapter extends SimpleCursorAdapter {
	private final LayoutInflater inflater;

	/**
	 * Flags 0 means the adapter does not register a content observer for automatic requeries.
	 */
	public RecentCallsAdapter(FragmentActivity activity, int layout, Cursor c, String[] from, int[] to) {
		super(activity, layout, c, from, to, 0);

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The holder is cached as the view's tag so bindView can reach the six child views without
		// searching again.
		View view = inflater.inflate(R.layout.recent_calls_item, null);

		RecentCallViewHolder holder = new RecentCallViewHolder();
		holder.displayNameView = (TextView) view.findViewById(R.id.recentCallContactDisplayName);
		holder.phoneNumberView = (TextView) view.findViewById(R.id.recentCallPhoneNumber);
		holder.whenView = (TextView) view.findViewById(R.id.recentCallWhen);
		holder.callButton = (ImageView)view.findViewById(R.id.recentCallPlaceCall);
		holder.messageButton = (ImageView)view.findViewById(R.id.recentCallMessage);
		holder.detailButton = (ImageView)view.findViewById(R.id.recentCallContactDetail);
		view.setTag(holder);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		RecentCallViewHolder holder = (RecentCallViewHolder) view.getTag();

		int numberColumn = cursor.getColumnIndex("number");
		int callTimeColumn = cursor.getColumnIndex("date");
		int newColumn = cursor.getColumnIndex("new");

		// The stored number may carry a SIP-style host part: "5551234@host" splits to "5551234",
		// which is then normalized. A number without "@" passes through whole.
		String node = cursor.getString(numberColumn);
		String[] nodes = node.split("@");
        String phoneNumber = AlertUtils.normalizeNumber(nodes[0]);

		// Listeners are cleared as well as hidden so a recycled row cannot keep acting on the
		// number it showed before.
		if(TextUtils.isEmpty(phoneNumber)){
			holder.messageButton.setOnClickListener(null);
			holder.detailButton.setOnClickListener(null);
			holder.callButton.setOnClickListener(null);

			holder.messageButton.setVisibility(View.GONE);
			holder.detailButton.setVisibility(View.GONE);
			holder.callButton.setVisibility(View.GONE);

			holder.phoneNumberView.setText(context.getString(R.string.info_unknown));
			holder.displayNameView.setText(context.getString(R.string.info_unknown));
		}else{
			Contact contact = DatabaseManager.INSTANCE.getContact(phoneNumber, -1);
			// Only a non-null contact flagged as a Voxox user counts; unknown numbers are treated
			// as non-Voxox.
			boolean isVoxoxContact = ((contact == null) || !contact.isVoxoxUser()) ? false : true;

			holder.messageButton.setOnClickListener(new MessageButtonListener(context));
			// The detail button gets a listener only for Voxox contacts and is hidden otherwise.
			holder.detailButton.setOnClickListener(isVoxoxContact ? new ContactClickListener(context) : null);
			holder.callButton.setOnClickListener(new CallButtonListener(context));

			String displayName = PhoneNumberFormatter.INSTANCE.getDisplayName(phoneNumber, context);
			holder.detailButton.setVisibility(isVoxoxContact ? View.VISIBLE:View.GONE);
			holder.messageButton.setVisibility(View.VISIBLE);
			holder.callButton.setVisibility(View.VISIBLE);

			// The formatted number displayed here is the text that all three button listeners read
			// back.
			holder.phoneNumberView.setText(PhoneNumberUtils.formatNumber(phoneNumber));
			holder.displayNameView.setText(displayName);
		}
		holder.whenView.setText(formatDate(cursor.getLong(callTimeColumn)));

		// The "new" column stores a CallStatus ordinal, so the enum order must match the stored
		// values. NOTSEEN rows are drawn in red.
		if (RecentCall.CallStatus.NOTSEEN.ordinal() == cursor.getInt(newColumn)) {
			holder.displayNameView.setTextColor(context.getResources().getColor(R.color.colorBgLightRed));
			holder.whenView.setTextColor(context.getResources().getColor(R.color.colorBgLightRed));
		}
		else {
			holder.displayNameView.setTextColor(context.getResources().getColor(R.color.colorTextDarkest));
			holder.whenView.setTextColor(context.getResources().getColor(R.color.colorBgStdBlue));
		}
	}

	/**
	 * Formats to the full month name and a two-digit day, with no year, using the default locale
	 * and time zone; for example the 5th of March becomes "March 05".
	 */
	public static String formatDate(long date) {
		Date now = new Date(date);
		SimpleDateFormat simpleDate =  new SimpleDateFormat("MMMM dd");
		return simpleDate.format(now);
	}

	static class RecentCallViewHolder {
		public TextView displayNameView;
		public TextView phoneNumberView;
		public TextView whenView;
		public ImageView callButton;
		public ImageView messageButton;
		public ImageView detailButton;
	}

	/**
	 * Opens the messaging screen for the row's number and closes the current screen, so the
	 * context must be an Activity.
	 */
	public static class MessageButtonListener implements View.OnClickListener {
		private final Context context;

		public MessageButtonListener(Context context) {
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			// Relies on the button and recentCallPhoneNumber having the same direct parent in
			// recent_calls_item.
			ViewGroup parent = (ViewGroup)v.getParent();
			TextView number = (TextView) parent.findViewById(R.id.recentCallPhoneNumber);
			String phoneNumber = number.getText().toString();
			Intent intent = new Intent(context, UniversalMessagingActivity.class);
			intent.putExtra("ContactPhoneNumber", phoneNumber);
			// CLEAR_TOP brings back an existing UniversalMessagingActivity in the task instead of
			// stacking a second copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
			((Activity) context).finish();
		}

	}

	/**
	 * Opens contact details for the row's number, either directly or through a chooser when the
	 * number links to more than one contact.
	 */
	public static class ContactClickListener implements View.OnClickListener {
		private final Context context;

		public ContactClickListener(Context context) {
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			ViewGroup parent = (ViewGroup)v.getParent();
			TextView number = (TextView) parent.findViewById(R.id.recentCallPhoneNumber);
			String phoneNumber = number.getText().toString();
			// The lookup uses the displayed, formatted number, not the raw cursor value.
			Contact contact = DatabaseManager.INSTANCE.getContact(phoneNumber, -1);
			if (contact != null) {
				this.showContactChooser(phoneNumber, contact.getEntries());
			}
		}

		/**
		 * Resolves the number's group id and passes it with the user id as the "AndroidId" and
		 * "CommonGroup" extras.
		 */
		void openContactDetails(String phoneNumber, int userId) {
			int groupId = DatabaseManager.INSTANCE.getContactGroupId(phoneNumber);
			Intent intent = new Intent(this.context, ContactDetailsActivity.class);
			intent.putExtra("AndroidId", userId);
			intent.putExtra("CommonGroup", groupId);
			this.context.startActivity(intent);
		}

		/**
		 * One linked entry opens its details at once; two or more show a dialog of display
		 * numbers; an empty list does nothing.
		 */
		private void showContactChooser(String phoneNumber, List<Integer[]> linkedContacts) {
			List CharSequenceList = new ArrayList();

			if (linkedContacts.size() == 1) {
				Integer[] contact = linkedContacts.get(0);
				this.openContactDetails(phoneNumber, contact[0]);
			} else if (linkedContacts.size() > 1) {
				for (int t = 0; t < linkedContacts.size(); t++) {
					Integer[] contact = linkedContacts.get(t);

					String contactName = DatabaseManager.INSTANCE.getDisplayNumber(contact[0]);
					CharSequenceList.add(contactName);
				}

				// Dialog rows are listed in linkedContacts order, which lets ContactSelectListener
				// map the chosen index straight back to an entry.
				CharSequence[] contacts = (CharSequence[]) CharSequenceList.toArray(new CharSequence[CharSequenceList.size()]);

				String title = this.context.getString(R.string.info_select_contact);

				AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
				builder.setTitle(title);

				builder.setNegativeButton(R.string.cancel, new CancelClickListener(this));

				builder.setItems(contacts, new ContactSelectListener(this, linkedContacts, phoneNumber));

				AlertDialog alert = builder.create();

				alert.show();
			}
		}
	}

	/**
	 * Places a call for the row's number and ignores taps that come within 1000 ms of the previous
	 * accepted tap.
	 */
	public static class CallButtonListener implements View.OnClickListener {
		private final Context context;
		private long lastClickTime;

		public CallButtonListener(Context context) {
			this.context = context;
			// The clock starts at construction, and bindView builds a new listener on each bind,
			// so taps in the first second after binding are ignored too. Bound at 10000 ms, a tap
			// at 10400 is dropped, while a tap at 11200 goes through and becomes the new
			// reference.
			this.lastClickTime = SystemClock.elapsedRealtime();
		}

		@Override
		public void onClick(View v) {
			long current = SystemClock.elapsedRealtime();
			if (current - lastClickTime < 1000) {
				return;
			}

			lastClickTime = SystemClock.elapsedRealtime();
			ViewGroup parent = (ViewGroup)v.getParent();
			TextView number = (TextView) parent.findViewById(R.id.recentCallPhoneNumber);
			String phoneNumber = number.getText().toString();
			Analytics.getInstance().trackCall(false, phoneNumber, Analytics.CallSource.RECENT_CALLS_CALL_BUTTON);
			// The context must be a RecentCallsActivity, or this cast throws; that activity
			// supplies the SIP service used to place the call.
			SipCallManager.INSTANCE.placeCall(((RecentCallsActivity) this.context).getSipService(), phoneNumber);
		}
	}
}
