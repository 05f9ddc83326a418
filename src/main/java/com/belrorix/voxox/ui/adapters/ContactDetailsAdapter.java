/*
 * A CursorAdapter that lists a contact's phone numbers and messaging groups, with section headers
 * added between the cursor rows. buildHeaders scans the cursor and records adapter positions for
 * at most one "numbers" header and one "groups" header. getCount, getItem, getItemId and
 * getItemViewType all use that map, and toCursorPosition subtracts the headers that come before a
 * position to find its cursor row. A ContactDetailsObserver is registered on each cursor so the
 * headers are rebuilt when its data changes. Each content row gets click listeners that call,
 * message, or toggle the favorite state.
 */
package com.belrorix.voxox.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.support.v4.widget.CursorAdapter;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrorix.voxox.R;
import com.belrorix.voxox.data.calllog.SipCallManager;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.brand.BrandManager;
import com.belrorix.voxox.internal.database.cursors.ContactCursor;
import com.belrorix.voxox.ui.contacts.ContactDetailsActivity;
import com.belrorix.voxox.ui.contacts.ContactsActivity;
import com.belrorix.voxox.ui.messages.UniversalMessagingActivity;
import com.belrorix.voxox.utils.Analytics;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

public class ContactDetailsAdapter extends CursorAdapter {

  private final LayoutInflater inflater;
  /**
   * A brand-specific label, upper-cased, shown as the number type for app users instead of the
   * cursor's label.
   */
  private final String defaultPhoneType;
  /**
   * Static, so the one-second call debounce is shared by every CallNumberClickListener in the
   * process, not kept per row.
   */
  private static long lastClickTime;

  private DataSetObserver observer;
  /**
   * Maps each header's adapter position to its label string. A TreeMap keeps the keys ascending,
   * and toCursorPosition relies on that order to stop its scan early.
   */
  SortedMap<Integer, Object> headers;

  public ContactDetailsAdapter(Context context, Cursor cursor, int fl) {
    super(context, cursor, fl);
    inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    defaultPhoneType =
        context.getString(
            R.string.default_contact_phone_number_type,
            BrandManager.INSTANCE.getConfig().getAppName(context)).toUpperCase();

    // The observer must exist before attachCursor runs, because attachCursor registers it only
    // when it is non-null.
    initObserver();
    attachCursor(cursor);
  }

  private void initObserver() {
    observer = new ContactDetailsObserver(this);
  }

  /**
   * A null cursor clears the headers, so no header from an earlier cursor stays counted.
   */
  private void attachCursor(Cursor newCursor) {
    if (newCursor != null) {
      headers = buildHeaders(newCursor);
      if (observer != null) {
        newCursor.registerDataSetObserver(observer);
      }
    } else {
      headers = new TreeMap<Integer, Object>();
    }
  }

  @Override
  public Cursor swapCursor(Cursor newCursor) {
    Cursor previousCursor = getCursor();

    if (previousCursor != null && observer != null) {
      // The observer is removed from the old cursor, so a later change there cannot overwrite the
      // headers built for the new cursor.
      previousCursor.unregisterDataSetObserver(observer);
    }

    // The super call runs first, and only then is the new cursor scanned and given the observer.
    // getCount therefore reflects the new cursor together with its own headers.
    Cursor result = super.swapCursor(newCursor);
    attachCursor(newCursor);
    return result;
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
    View view = inflater.inflate(R.layout.contact_details_item, null);

    ContactDetailsHolder holder = new ContactDetailsHolder();

    holder.contactInfo = view.findViewById(R.id.contactListContactInfo);
    holder.groupInfo = view.findViewById(R.id.contactListGroupInfo);
    holder.phoneNumber = (TextView) view.findViewById(R.id.phoneNumber);
    holder.groupName = (TextView) view.findViewById(R.id.contactListGroupName);
    holder.numberType = (TextView) view.findViewById(R.id.numberType);
    holder.favoriteButton = (ImageButton) view.findViewById(R.id.favorite);
    holder.callButton = (ImageButton) view.findViewById(R.id.call);
    holder.sendMessageButton = (ImageButton) view.findViewById(R.id.contact_details_send_message);
    holder.groupSendMessageButton =
        (ImageButton) view.findViewById(R.id.group_details_send_message);

    view.setTag(holder);
    return view;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // getViewTypeCount is 2, so the ListView hands back a recycled view of the same type. A header
    // position therefore reuses only a header view whose tag is a HeaderHolder.
    if (isHeaderPosition(position)) {
      View headerView = convertView;
      if (headerView == null) {
        headerView = createHeaderView(mContext, getItem(position), parent);
      }
      bindHeader(headerView, mContext, getItem(position));
      return headerView;
    }

    View contentView;
    // The cursor is moved to the row for this adapter position before newView and bindView read
    // from it. A position with no matching row is treated as a state error rather than drawn
    // empty.
    if (getCursor().moveToPosition(toCursorPosition(position))) {
      contentView = convertView;
      if (contentView == null) {
        contentView = newView(mContext, getCursor(), parent);
      }
      bindView(contentView, mContext, getCursor());
    } else {
      throw new IllegalStateException("couldn't move cursor to position " + position);
    }
    return contentView;
  }

  protected void bindHeader(View headerView, Context context, Object header) {
    HeaderHolder holder = (HeaderHolder) headerView.getTag();
    holder.separatorText.setText((String) header);
  }

  protected View createHeaderView(Context context, Object header, ViewGroup parent) {
    HeaderHolder holder = new HeaderHolder();

    View view = inflater.inflate(R.layout.contact_details_header, null);

    holder.separator = view.findViewById(R.id.separator);
    holder.separatorText = (TextView) view.findViewById(R.id.separatorText);
    holder.topDivider = view.findViewById(R.id.topDivider);

    view.setTag(holder);
    return view;
  }

  @Override
  public void bindView(View v, Context context, Cursor cursor) {
    // The cursor must be a ContactCursor, or this cast throws.
    ContactCursor phoneCursor = (ContactCursor) cursor;

    boolean isContact = phoneCursor.isRegularType();
    ContactDetailsHolder holder = (ContactDetailsHolder) v.getTag();
    holder.contactInfo.setVisibility(isContact ? View.VISIBLE : View.GONE);
    holder.groupInfo.setVisibility(!isContact ? View.VISIBLE : View.GONE);

    String phoneNumber = phoneCursor.getDisplayNumber();
    String label = phoneCursor.getLabel();
    // type carries the number's row id into the favorite listener, and phoneId carries the CM group
    // into the message listener.
    int type = phoneCursor.getId();
    int phoneId = phoneCursor.getCmGroup();
    boolean isFavorite = phoneCursor.isFavorite();
    boolean isAppUser = phoneCursor.isVoxox();
    String groupName = phoneCursor.getName();
    String jid = phoneCursor.getMessageGroupId();

    // Only non-null numbers are passed to formatNumber, so a null is shown as is.
    holder.phoneNumber.setText(phoneNumber != null ? PhoneNumberUtils.formatNumber(phoneNumber)
        : phoneNumber);
    holder.groupName.setText(groupName);
    holder.numberType.setText(isAppUser ? defaultPhoneType : label);

    holder.callButton.setEnabled(true);

    holder.favoriteButton.setSelected(isFavorite);
    // Each bind creates new listeners carrying this row's values, so a recycled view never keeps
    // the previous row's data.
    holder.favoriteButton.setOnClickListener(new ContactFilterClickListener(type, isFavorite));

    holder.sendMessageButton.setOnClickListener(new NumberMessageClickListener(context, phoneId,
        phoneNumber));

    holder.groupSendMessageButton.setOnClickListener(new GroupMessageClickListener(context, jid));

    holder.callButton.setOnClickListener(new CallNumberClickListener(context, phoneNumber));
  }

  /**
   * Example: rows [phone, phone, group] give keys 0 (numbers) and 3 (groups). At the group row,
   * numHeaders is 1 and cursorPos is 2, so the key is 1 + 2 = 3. The adapter order is then header,
   * phone, phone, header, group.
   */
  protected TreeMap<Integer, Object> buildHeaders(Cursor cursor) {
    ContactCursor phoneCursor = (ContactCursor) cursor;
    boolean showedPhonesHeader = false, showedGroupsHeader = false;
    TreeMap<Integer, Object> headers = new TreeMap<Integer, Object>();
    int numHeaders = 0, cursorPos = 0;
    // The scan starts from the cursor's current position, so only rows after it are seen. It
    // leaves the cursor past the last row, and later reads reposition it with moveToPosition.
    while (cursor.moveToNext()) {
      boolean isPhone = phoneCursor.isRegularType();
      if (isPhone && !showedPhonesHeader) {
        headers.put(numHeaders + cursorPos, mContext.getString(R.string.info_numbers));
        numHeaders++;
        showedPhonesHeader = true;
      } else if (!isPhone && !showedGroupsHeader) {
        headers.put(numHeaders + cursorPos, mContext.getString(R.string.info_groups));
        numHeaders++;
        showedGroupsHeader = true;
      }
      cursorPos++;
    }
    return headers;
  }

  protected boolean isHeaderPosition(int position) {
    return getItemViewType(position) == 0;
  }

  /**
   * Example with headers {0, 3}: adapter position 4 passes both headers and maps to cursor row 2.
   * Position 1 passes only header 0, stops at 3, and maps to row 0.
   */
  protected int toCursorPosition(int adapterPosition) {
    Iterator<Integer> headerPositions = headers.keySet().iterator();
    int precedingHeaders = 0;
    while (headerPositions.hasNext()) {
      int headerPosition = headerPositions.next();
      if (adapterPosition >= headerPosition) {
        precedingHeaders++;
      } else {
        // headers will be sorted in ascending order, so once we find a position higher than
        // the specified adapterPosition (and are not equal), we can stop looking
        break;
      }
    }
    return adapterPosition - precedingHeaders;
  }

  @Override
  public Object getItem(int position) {
    // A header position returns its label String, and a content position returns the cursor at its
    // mapped row.
    return isHeaderPosition(position) ? headers.get(position) :
        super.getItem(toCursorPosition(position));
  }

  @Override
  public long getItemId(int position) {
    // Headers use their adapter position as their id because they have no cursor row.
    return isHeaderPosition(position) ? position : super.getItemId(toCursorPosition(position));
  }

  @Override
  public int getCount() {
    int size = super.getCount();
    // headers may be null here because the superclass constructor can call this before
    // attachCursor has set the map.
    return size + (headers == null ? 0 : headers.size());
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  @Override
  public int getItemViewType(int adapterPosition) {
    // Type 0 marks a header and type 1 marks a cursor row. isHeaderPosition depends on this
    // numbering.
    return headers.containsKey(adapterPosition) ? 0 : 1;
  }

  public static class NumberMessageClickListener implements View.OnClickListener {
    private final Context context;
    private final int cmGroup;
    private final String phoneNumber;

    public NumberMessageClickListener(Context context, int cmGroup, String phoneNumber) {
      super();
      this.context = context;
      this.cmGroup = cmGroup;
      this.phoneNumber = phoneNumber;
    }

    @Override
    public void onClick(View v) {
      // The context must be an Activity, because it is cast to one and finished after the
      // messaging screen starts. FLAG_ACTIVITY_CLEAR_TOP reuses an existing messaging activity in
      // the task and closes the ones above it.
      Intent intent = new Intent(context, UniversalMessagingActivity.class);
      intent.putExtra("ContactPhoneNumber", phoneNumber);
      intent.putExtra("ContactCMGroup", cmGroup);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      context.startActivity(intent);
      ((Activity) context).finish();
    }
  }

  public static class GroupMessageClickListener implements View.OnClickListener {
    private final Context context;
    private final String groupId;

    public GroupMessageClickListener(Context context, String groupId) {
      super();
      this.context = context;
      this.groupId = groupId;
    }

    @Override
    public void onClick(View v) {
      // The message group id is passed as the only extra, so the messaging screen opens the group
      // conversation.
      Intent intent = new Intent(context, UniversalMessagingActivity.class);
      intent.putExtra("MessageGroupId", groupId);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      context.startActivity(intent);
      ((Activity) context).finish();
    }
  }

  public static class CallNumberClickListener implements View.OnClickListener {
    private final Context context;
    private final String phoneNumber;

    public CallNumberClickListener(Context context, String phoneNumber) {
      super();
      this.context = context;
      this.phoneNumber = phoneNumber;
    }

    @Override
    public void onClick(View v) {
      // ignore clicks that come within a second of the previous call
      if ((SystemClock.elapsedRealtime() - lastClickTime) >= 1000) {
        // The time is recorded before the call is placed, so a second tap within 1000 ms of this
        // one is ignored.
        lastClickTime = SystemClock.elapsedRealtime();
        Analytics.getInstance().trackCall(false, phoneNumber,
            Analytics.CallSource.CONTACT_DETAILS_NUMBER_LIST_CALL_BUTTON);
        // The context must be a ContactDetailsActivity, which supplies the SIP client for the
        // call.
        SipCallManager.INSTANCE.placeCall(((ContactDetailsActivity) context).getSipClient(),
            phoneNumber);
      }
    }
  }

  public static class ContactFilterClickListener implements View.OnClickListener {
    private final ContactsActivity.ContactsListFragment.ContactsFilter filter;
    private final int groupId;

    public ContactFilterClickListener(int groupId, boolean isFavorite) {
      super();
      // The filter is the opposite of the current state, so a favorite row sends ALL and any other
      // row sends FAVORITE.
      filter = isFavorite ? ContactsActivity.ContactsListFragment.ContactsFilter.ALL
          : ContactsActivity.ContactsListFragment.ContactsFilter.FAVORITE;
      this.groupId = groupId;
    }

    @Override
    public void onClick(View v) {
      // The number's row id, passed in from bindView, identifies which entry changes.
      DatabaseManager.INSTANCE.setFavorite(groupId, filter);
    }
  }

  public static class ContactDetailsHolder {
    public View contactInfo;
    public View groupInfo;

    public TextView phoneNumber;
    public TextView groupName;
    public TextView numberType;

    public ImageButton favoriteButton;
    public ImageButton callButton;
    public ImageButton sendMessageButton;
    public ImageButton groupSendMessageButton;
  }

  public static class HeaderHolder {
    public View separator;
    public TextView separatorText;
    public View topDivider;
  }
}
