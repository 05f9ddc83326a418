/*
 * ListPreference whose dialog lists chat bubble styles through ChatBubbleAdapter instead of plain
 * text entries. The preference key decides whether it edits the outgoing or incoming bubble, and
 * the list is built from the preference's own entries and entry values. Each click on the
 * preference re-marks the stored value before the dialog opens.
 */
package com.belrorix.voxox.ui.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;

import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.datatypes.ChatBubbleList;
import com.belrorix.voxox.ui.adapters.ChatBubbleAdapter;

public class ChatBubbleListPreference extends ListPreference implements Preference.OnPreferenceClickListener {
  private ChatBubbleList bubbles;
  private ChatBubbleAdapter bubbleAdapter;
  private Context context;
  private int bubbleType = ChatBubbleList.MESSAGE_TYPE_OUTGOING;

  public ChatBubbleListPreference(Context context, AttributeSet set) {
    super(context, set);
    this.context = context;

    // Must run before the list is built, because the bubble type is passed to ChatBubbleList; the
    // key comes from the XML attributes read by the super constructor.
    this.resolveBubbleType();
    this.bubbles = new ChatBubbleList(this.context, this.bubbleType, this.getEntries(), this.getEntryValues());
    this.bubbleAdapter = new ChatBubbleAdapter(this.context, R.layout.chat_bubble_item, this.bubbles);
    this.setOnPreferenceClickListener(this);
  }

  @Override
  protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    // The preference itself receives the row clicks as the dialog's click listener.
    builder.setAdapter(this.bubbleAdapter, this);
    super.onPrepareDialogBuilder(builder);
  }

  
  private void resolveBubbleType() {
    String key = this.getKey();
    // A key matching neither bubble key falls back to outgoing.
    if (key.equals(this.context.getResources().getString(R.string.KEY_MY_CHAT_BUBBLES))) {
      this.bubbleType = ChatBubbleList.MESSAGE_TYPE_OUTGOING;
    } else if (key.equals(this.context.getResources().getString(R.string.KEY_FRIEND_CHAT_BUBBLES))) {
      this.bubbleType = ChatBubbleList.MESSAGE_TYPE_INCOMING;
    } else {
      this.bubbleType = ChatBubbleList.MESSAGE_TYPE_OUTGOING;
      Log.d("ChatBubbleListPreference", "Invalid TYPE: " + this.bubbleType);
    }
  }


  public void refreshBubbles() {
    this.bubbles.selectStoredValue();
    this.bubbleAdapter.refresh();
  }

  
  @Override
  public boolean onPreferenceClick(Preference preference) {
    this.refreshBubbles();
    // Returning false lets normal preference click handling continue, which opens the dialog after
    // the marks are refreshed.
    return false;
  }
}
