/*
 * A SimpleCursorAdapter for the contact list that also implements SectionIndexer for fast
 * alphabetical scrolling. bindView shows a contact or group row with an avatar, a status line or
 * phone number, and a letter header that appears when the first letter differs from the previous
 * row. When a group key is given, rows show checkboxes, and selections are kept in two parallel
 * lists of contact ids and numbers. Clicks go through selectContact, isSelected and
 * removeSelection, which expand a group into its members that have phone numbers. swapCursor
 * rebuilds the AlphabetIndexer for each new cursor.
 */
package com.belrorix.voxox.ui.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.brand.BrandManager;
import com.belrorix.voxox.internal.database.cursors.ContactCursor2;
import com.belrorix.voxox.internal.datatypes.Contact;
import com.belrorix.voxox.utils.AvatarLoader;
import com.belrorix.voxox.utils.ContactPhotoLoader;
import com.belrorix.voxox.utils.config.PresenceText;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends android.support.v4.widget.SimpleCursorAdapter implements
    SectionIndexer {

  private final String defaultPhoneType;
  /**
   * selectedIds and selectedNumbers are parallel lists. Index i in one always matches index i in
   * the other, because entries are only added in pairs and removed by a shared index.
   */
  private final ArrayList<Integer> selectedIds = new ArrayList<Integer>();
  private final ArrayList<String> selectedNumbers = new ArrayList<String>();
  /**
   * Only set by the group-management constructor. When present, it turns on selection checkboxes
   * and their click listener.
   */
  private String groupKey;
  /**
   * When true, rows show a phone number and its type label instead of presence text.
   */
  private boolean showNumbers;
  private final ContactPhotoLoader contactPhotoLoader;
  private final LayoutInflater inflater;
  /**
   * This is null until a non-null cursor is swapped in. The SectionIndexer methods return fallback
   * values while it is null.
   */
  private AlphabetIndexer indexer;
  /**
   * When true, avatars load through contactPhotoLoader. Otherwise they are fetched directly during
   * bind.
   */
  private boolean avatarsEnabled = false;
  /**
   * The application context is used for resources and presence text.
   */
  final Context appContext;

  public ContactListAdapter(FragmentActivity context, int layout, Cursor c, String[] from, int[] to) {
    super(context, layout, c, from, to, 0);
    appContext = context.getApplicationContext();
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    indexer = null;
    defaultPhoneType = context.getString(R.string.default_contact_phone_number_type, BrandManager.INSTANCE.getConfig().getAppName(context)).toUpperCase();
    // The photo task gets this adapter, so it can work with the adapter's rows.
    contactPhotoLoader = new ContactPhotoTask(this, context);
  }

  public ContactListAdapter(String groupKey, FragmentActivity context, int layout, Cursor c, String[] from, int[] to) {
    // The other fields come from the base constructor, and groupKey is set afterwards.
    this(context, layout, c, from, to);
    this.groupKey = groupKey;
  }

  public ContactListAdapter(boolean showNumbers, FragmentActivity context, int layout, Cursor c, String[] from, int[] to) {
    this(context, layout, c, from, to);
    this.showNumbers = showNumbers;
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    View view = inflater.inflate(R.layout.contact_list_item, null);

    ContactListHolder holder = new ContactListHolder();

    holder.contactInfo = view.findViewById(R.id.contactListContactInfo);
    holder.groupInfo = view.findViewById(R.id.contactListGroupInfo);
    holder.groupNameText = (TextView) view.findViewById(R.id.contactListGroupName);
    holder.displayName = (TextView) view.findViewById(R.id.contactListContactDisplayName);
    holder.statusMessage = (TextView) view.findViewById(R.id.contactListContactStatusMessage);
    holder.statusLabel = (TextView) view.findViewById(R.id.contactListContactStatusLabel);
    holder.photo = (ImageView) view.findViewById(R.id.contactListContactPhoto);
    holder.appUserIcon = (ImageView) view.findViewById(R.id.contactIsVoxoxUser);
    holder.separator = view.findViewById(R.id.separator);
    holder.separatorText = (TextView) view.findViewById(R.id.separatorText);
    holder.topDivider = view.findViewById(R.id.topDivider);
    holder.checkboxContainer = view.findViewById(R.id.groupAdditionCheckboxContainer);
    holder.checkboxChecked = (ImageView) view.findViewById(R.id.groupAdditionCheckboxChecked);
    holder.checkboxUnchecked = (ImageView) view.findViewById(R.id.groupAdditionCheckboxUnchecked);
    // The app-user badge image comes from the brand config. It is set once per inflated view, and
    // later binds change only its visibility.
    holder.appUserIcon.setImageResource(BrandManager.INSTANCE.getConfig().getContactListIcon());

    view.setTag(holder);

    // The listener is attached once, when the view is created. It reads the holder's current row
    // fields on each click, and bindView refreshes those fields.
    if (!TextUtils.isEmpty(groupKey)) {
      holder.checkboxContainer.setOnClickListener(new ContactItemClickListener(this, holder,
          context));
    }
    return view;
  }

  @Override
  public void bindView(View view, Context context, Cursor c) {
    ContactCursor2 cursor = (ContactCursor2) c;

    boolean isContact = cursor.isContact();

    ContactListHolder holder = (ContactListHolder) view.getTag();

    int groupId = cursor.getCommonGroup();
    int photoId = cursor.getPhotoId();
    String photoUri = cursor.getPhotoUri();

    // The row's identity is stored on the holder so a click on a recycled view acts on the row it
    // currently shows. The id is the app user id that a group member is added by.
    holder.contactId = cursor.getVoxoxId();
    holder.isGroup = cursor.isGroup();
    holder.groupId = groupId;

    holder.contactInfo.setVisibility(isContact ? View.VISIBLE : View.GONE);
    holder.groupInfo.setVisibility(isContact ? View.GONE : View.VISIBLE);

    AvatarLoader.AvatarKey avatarKey = new AvatarLoader.AvatarKey(photoId, photoUri);

    if (isContact) {
        if (avatarsEnabled) {
            // The last argument is passed to the loader as is.
            contactPhotoLoader.loadPhoto(holder.photo, avatarKey, 1);
        } else {
            if (AvatarLoader.getAvatar(context, photoId, photoUri) == null) {
                // When no avatar bitmap exists for this photo id and URI, the default conversation
                // avatar is shown.
                holder.photo.setImageDrawable(appContext.getResources().getDrawable(
                        R.drawable.messages_conversation_avatar));
            } else {
                holder.photo.setImageBitmap(AvatarLoader.getAvatar(context, photoId, photoUri));
            }
        }
    } else {
      // Group rows always show the generic group avatar, whatever photo data the row has.
      holder.photo
          .setImageDrawable(appContext.getResources().getDrawable(R.drawable.avatar_gm));
    }

    if( showNumbers ) {
      // set app user icon and number
      holder.appUserIcon.setVisibility(cursor.isAppNumber() ? View.VISIBLE : View.GONE);

      String number = cursor.getNumber();
      if( !TextUtils.isEmpty(number) ) {
        // App numbers use the brand label. A null label from the cursor hides the label view
        // entirely.
        String typeLabel = cursor.isAppNumber() ? defaultPhoneType : cursor.getNumberLabel();
        if( typeLabel == null ) {
          holder.statusLabel.setVisibility(View.GONE);
        } else {
          holder.statusLabel.setVisibility(View.VISIBLE);
          holder.statusLabel.setText(typeLabel);
        }
        String formattedNumber = PhoneNumberUtils.formatNumber(number);
        holder.statusMessage.setText(formattedNumber);
      } else {
        holder.statusLabel.setVisibility(View.GONE);
        // Both fields are cleared so a recycled view does not keep the previous row's number.
        holder.statusMessage.setText("");
      }
    } else {
      // set chat status and app user icon
      holder.statusMessage.setText(PresenceText.Presence2.statusTextOrEmpty(appContext,
          cursor.getPresence(), cursor.getStatusMessage()));
      holder.statusLabel.setVisibility(View.GONE);

      holder.appUserIcon.setVisibility(cursor.isAppUser() ? View.VISIBLE : View.GONE);
    }

    // set display name
    String displayName = cursor.getDisplayName(context);
    holder.displayName.setText(displayName);
    holder.groupNameText.setText(displayName);
    // set checkbox for adding contacts into a group
    if (isContact && groupKey != null) {// for group management
      // Selection is checked by contact or group each time the row is bound, so recycled rows show
      // the current state. For a group, the row counts as checked if any of its members with a
      // phone number is selected.
      boolean isSelected = isSelected(holder.contactId, holder.groupId, holder.isGroup);
      holder.checkboxUnchecked.setVisibility(isSelected ? View.GONE : View.VISIBLE);
      holder.checkboxChecked.setVisibility(isSelected ? View.VISIBLE : View.GONE);
    } else {// for other use
      holder.checkboxChecked.setVisibility(View.GONE);
      holder.checkboxUnchecked.setVisibility(View.GONE);
    }

    // set headers
    if (!TextUtils.isEmpty(displayName)) {

      // Example: "alice" gives header letter "A". Only the first character counts.
      String currentHeaderLetter = displayName.substring(0, 1).toUpperCase();
      char currentHeader = currentHeaderLetter.charAt(0);

      // set current header value
      holder.separatorText.setText(currentHeaderLetter);

      // set initial visible state of the header
      holder.separator.setVisibility(View.GONE);
      holder.topDivider.setVisibility(View.VISIBLE);

      // run a check against previous cursor row to toggle visible state of the current header
      if (cursor.moveToPrevious()) {

        // The cursor is moved back one row to read the previous name, then forward again, so the
        // superclass's position is unchanged when bind returns.
        String prevDisplayName = cursor.getDisplayName(context);
        char prevHeader = ' ';

        if (!TextUtils.isEmpty(prevDisplayName)) {
          prevHeader = prevDisplayName.toUpperCase().charAt(0);
        }

        // Example: "Adam" followed by "alice" both give 'A', so the second row keeps the thin
        // divider. "Bob" after "alice" shows a "B" separator. An empty previous name becomes ' ',
        // which differs from any letter.
        if (prevHeader != currentHeader) {
          holder.separator.setVisibility(View.VISIBLE);
          holder.topDivider.setVisibility(View.GONE);
        }

        cursor.moveToNext();

      } else {
        // The first row has no previous row, so it always starts a section.
        holder.separator.setVisibility(View.VISIBLE);
        holder.topDivider.setVisibility(View.GONE);
      }
    } else {
      // A row with no name shows no header and does not start a section.
      holder.separatorText.setText("");
      holder.separator.setVisibility(View.GONE);
      holder.topDivider.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public Cursor swapCursor(Cursor c) {
    if (c != null) {
      ContactCursor2 cursor = (ContactCursor2) c;
      // The indexer uses the cursor's sort column and the alphabet resource string as its
      // sections.
      indexer = new AlphabetIndexer(c, cursor.getSortColumnIndex(), appContext.getString(R.string.alphabetString));
    } else {
      indexer = null;// if we have a null cursor, then we don't need indexer
    }
    return super.swapCursor(c);
  }

  @Override
  public int getPositionForSection(int section) {
    // With no cursor, every section maps to position 0.
    return indexer != null ? indexer.getPositionForSection(section) : 0;
  }

  @Override
  public int getSectionForPosition(int position) {
    // Positions at or past getCount fall back to section 0 instead of reaching the indexer.
    return indexer != null && position < getCount() ? indexer.getSectionForPosition(position) : 0;
  }

  @Override
  public Object[] getSections() {
    // With no cursor, there are no sections, and null is returned.
    return indexer != null ? indexer.getSections() : null;
  }

  static class ContactListHolder {
    public View contactInfo;
    public View groupInfo;
    public TextView displayName;
    public TextView statusMessage;
    public TextView statusLabel;
    public TextView groupNameText;
    public TextView separatorText;
    public ImageView photo;
    public ImageView appUserIcon;
    public ImageView checkboxChecked;
    public ImageView checkboxUnchecked;
    public View separator;
    public View topDivider;
    public View checkboxContainer;

    /**
     * Rewritten in bindView on each bind, so a click on a recycled view uses the row it shows now.
     */
    int contactId;
    protected boolean isGroup;
    public int groupId;

    private ContactListHolder() {}
  }

  public ContactPhotoLoader getContactPhotoLoader() {
    return contactPhotoLoader;
  }

  // remove a contact (or a contact of a group) if it has been added before
  boolean removeSelection(int id, int groupId, boolean isGroup) {
    // For a group, the first member found in the selection is removed, and the method returns
    // right away. Other selected members of the same group stay selected.
    List<Integer> selectContactIds = getContactIds(id, groupId, isGroup);
    for (int selectContactId : selectContactIds) {
      if (selectedIds.contains(selectContactId)) {
        Log.d("ContactListAdapter", " -- removing");
        int index = selectedIds.indexOf(selectContactId);
        selectedIds.remove(index);
        // The same index is removed from both lists to keep the numbers matched to their ids.
        selectedNumbers.remove(index);
        return true;
      }
    }
    return false;
  }

  private List<Integer> getContactIds(int id, int groupId, boolean isGroup) {

    List<Integer> selectContactIds = new ArrayList<Integer>();
    // A group expands to the ids of its contacts that have phone numbers. A single contact gives
    // just [id]. An empty group gives an empty list, so neither isSelected nor removeSelection
    // finds a match.
    if (isGroup) {
      List<Contact> contacts =
          DatabaseManager.INSTANCE.getContacts(groupId, false);
      if (contacts.size() > 0) {
        for (Contact contact : contacts) {
          if (contact.hasPhoneNumber()) {// whether the contact has phone numbers
            selectContactIds.add(contact.getContactId());
          }
        }
      } else {
        return selectContactIds;
      }
    } else {
      selectContactIds.add(id);
    }
    return selectContactIds;
  }

  boolean isSelected(int id, int groupId, boolean isGroup) {
    // True if any id from getContactIds is selected.
    List<Integer> selectContactIds = getContactIds(id, groupId, isGroup);
    for (int selectContactId : selectContactIds) {
      if (selectedIds.contains(selectContactId)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Entries are appended without checking for duplicates. The checkbox is updated at once rather
   * than waiting for the next bind.
   */
  void addSelection(int id, String number, ContactListHolder holder) {
    Log.d("ContactListAdapter", " -- adding");
    selectedIds.add(id);
    selectedNumbers.add(number);
    holder.checkboxChecked.setVisibility(View.VISIBLE);
    holder.checkboxUnchecked.setVisibility(View.GONE);
  }

  public void selectContact(
      int id, int groupId, boolean isGroup, Context context, ContactListHolder holder) {
    // A single contact is added once, with the first number found for groupId.
    if (!isGroup) {// individual contact
      // An id of -1 or below adds nothing. Otherwise the row's own id is stored, paired with the
      // number of the first contact for groupId that has one.
      if (id > -1) {
        List<Contact> contacts = DatabaseManager.INSTANCE.getContacts(groupId, false);
        if (contacts.size() > 0) {// select the contact
          for (Contact contact : contacts) {
            if (contact.hasPhoneNumber()) {// whether the contact has phone numbers
              addSelection(id, contact.getNumber(), holder);
              break;
            }
          }
        }
      }
    } else {// group, need to select contact(s) IN groups
      // A group is not added directly. Its members with phone numbers are offered in a dialog, and
      // ContactChoiceListener gets the parallel id and number lists to act on the choice.
      List<Contact> contacts =
          DatabaseManager.INSTANCE.getContacts(groupId, false);
      if (contacts.size() > 0) {
        List<Integer> ids = new ArrayList<Integer>();
        List<String> numbers = new ArrayList<String>();
        for (Contact contact : contacts) {
          if (contact.hasPhoneNumber()) {// whether the contact has phone numbers
            ids.add(contact.getContactId());
            numbers.add(contact.getNumber());
          }
        }
        // ids and numbers are filled together, so dialog item i matches ids[i] and
        // numbers[i].
        String[] numberArray = new String[numbers.size()];
        // select number to add
        String title = context.getString(R.string.multiple_numbers);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setItems(numbers.toArray(numberArray), new ContactChoiceListener(this, ids,
            numbers, holder));
        AlertDialog dialog = builder.create();
        // If the group has no contacts, no dialog is shown.
        dialog.show();
      }
    }
  }

  public ArrayList<Integer> getSelectedIds() {
    // These are the live lists, not copies, so any change a caller makes affects the adapter's
    // selection state.
    return selectedIds;
  }

  public ArrayList<String> getSelectedNumbers() {
    return selectedNumbers;
  }

  public void setAvatarsEnabled(Boolean enable)
  {
      // This takes effect on the next bind. Rows already drawn keep their current avatars until
      // then.
      this.avatarsEnabled = enable;
  }
}
