/*
 * Keeps the list of call forwarding destinations stored as SessionManager data items. The
 * constructor loads them and makes sure the account's DID is present. The mutators edit the
 * in-memory list and raise a sticky dirty flag. save writes the whole list plus the global on/off
 * flag back in one call, and nothing is stored before it runs.
 */
package com.belrorix.voxox.ui.preferences;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.belrorix.voxox.internal.SessionManager;

import java.util.ArrayList;
import java.util.List;

public class CallForwardingPreferences {

  private final String tag = "CallForwardingPreferencesWrapper";

  private List<ForwardingNumber> numbers = new ArrayList<ForwardingNumber>();
  private SessionManager settings = SessionManager.INSTANCE;
  /**
   * Set only through markDirty; once true it stays true for the life of this object.
   */
  private boolean dirty = false;
  private boolean forwardingEnabled;
  private Context context;
  private String defaultNumber = "";

  public CallForwardingPreferences(Context context) {
    this.context = context;
    forwardingEnabled = true;
    defaultNumber = settings.getDid(this.context);
    loadNumbers();
  }

  public List<ForwardingNumber> getNumbers() {
    return numbers;
  }

  /**
   * Each stored item's name becomes the number, its label the display name, and kind "1" means the
   * entry is enabled; items whose name is null are skipped.
   */
  private void loadNumbers() {
    int dataItemCount = settings.getDataItemCount(context);

    if (dataItemCount == 0) {
      forwardingEnabled = false;
    }

    boolean defaultNumberFound = false;
    for (int i = 0; i < dataItemCount; i++) {
      String number = settings.getDataItemName(i, context);

      if (number != null) {
        ForwardingNumber dest = createNumber(number,
                                             settings.getDataItemLabel(i, context),
                                             settings.getDataItemKind(i, context).equals("1"));

        numbers.add(dest);
        // Every item overwrites the flag, so the last stored item with a number decides it, with
        // type "1" meaning forwarding is off.
        forwardingEnabled = !settings.getDataItemType(i, context).equals("1");

        // This is an exact string match; if no stored number equals the DID, the DID is inserted
        // at the front with the label "Voxox".
        if (number.equals(defaultNumber)) {
          defaultNumberFound = true;
        }

        Log.d(tag,
              "Read Call Forwarding Number Values: " + i
                  + " : " + dest.enabled
                  + " : " + dest.number
                  + " : " + forwardingEnabled
                  + " : " + dest.name
        );
      }
    }

    if (!defaultNumberFound) {
      addDefaultNumber();
    }
  }

  private ForwardingNumber createNumber(String number, String name, boolean isEnabled) {

    ForwardingNumber n = new ForwardingNumber();
    n.number = number;
    n.name = name;
    n.enabled = isEnabled;

    return n;
  }

  private void addDefaultNumber() {
    numbers.add(0, createNumber(defaultNumber, "Voxox", true));
  }

  public boolean isForwardingEnabled() {
    return forwardingEnabled;
  }

  private boolean containsNumber(String number) {
    for (ForwardingNumber n : numbers) {
      if (PhoneNumberUtils.compare(n.number, number)) {
        return true;
      }
    }

    return false;
  }

  public boolean addNumber(String number, String destName) {
    // Duplicates are found with PhoneNumberUtils.compare, so differently formatted forms of one
    // number count as the same; a duplicate returns false and leaves the dirty flag as it was.
    if (containsNumber(number)) {
      return false;
    }

    ForwardingNumber fnNumber = new ForwardingNumber();
    fnNumber.number = number;
    fnNumber.enabled = true;
    fnNumber.name = destName;

    numbers.add(fnNumber);
    markDirty(true);
    return true;
  }

  /**
   * Only moves the flag from false to true, so a later markDirty(false) has no effect.
   */
  private void markDirty(boolean isDirty) {
    if (!dirty) {
      dirty = isDirty;
    }
  }

  public void setForwardingEnabled(boolean enabled) {
    // XOR is true only when the value changes, e.g. calling setForwardingEnabled(true) while it is
    // already true leaves dirty untouched.
    markDirty(forwardingEnabled ^ enabled);
    forwardingEnabled = enabled;
  }

  /**
   * Reads the DID fresh from SessionManager rather than the value captured at construction.
   */
  public String getDefaultNumber() {
    return settings.getDid(context);
  }

  public boolean isDirty() {
    return dirty;
  }

  public void setNumberEnabled(int position, boolean enabled) {
    markDirty(numbers.get(position).enabled ^ enabled);
    numbers.get(position).enabled = enabled;
  }

  public void removeNumber(int position) {
    numbers.remove(position);
    markDirty(true);
  }

  public void save() {
    List<String[]> forwardingData = new ArrayList<String[]>();
    for (ForwardingNumber n : numbers) {
      // Each row is {"1" or "0" for enabled, number, name}, written in list order.
      forwardingData.add(new String[]{ (n.enabled ? "1" : "0"), n.number, n.name });
    }

    settings.saveDataItems(context, forwardingData, isForwardingEnabled());
  }

  public int count() {
    // The default number is always in the list, so only the numbers added to it count.
    return numbers.size() - 1;
  }

  public class ForwardingNumber {

    public String name;
    public String number;
    public boolean enabled = false;

  }


}
