/*
 * Lets the user choose a chat bubble style for their own (outgoing) or friends' (incoming)
 * messages, picked by the BUBBLE_TYPE intent extra. onCreate builds a ChatBubbleList for that type
 * and shows it through ChatBubbleAdapter, then applyBubbleType sets the titles and marks the
 * stored bubble. Taps only move the mark in memory; back saves the marked value through
 * SessionManager and sends an analytics event, while the home arrow finishes without saving.
 */
package com.belrorix.voxox.ui.preferences;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.datatypes.ChatBubbleList;
import com.belrorix.voxox.ui.adapters.ChatBubbleAdapter;
import com.belrorix.voxox.utils.Analytics;

public class ChatBubbleActivity extends SherlockActivity implements AdapterView.OnItemClickListener {
  private ListView bubbleList;
  private ChatBubbleAdapter bubbleAdapter;
  private TextView headerText;
  private int bubbleType = ChatBubbleList.MESSAGE_TYPE_OUTGOING;
  private String selectedBubble = "";  
  private ChatBubbleList bubbles;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.chat_bubbles);

    // A missing BUBBLE_TYPE extra yields 0.
    this.bubbleType = this.readBubbleType();

    this.bubbles = new ChatBubbleList(this, this.bubbleType);
    this.bubbleAdapter = new ChatBubbleAdapter(this, R.layout.chat_bubble_item, this.bubbles);
    this.headerText = (TextView) this.findViewById(R.id.chat_bubble_list_hdr);
    this.bubbleList = (ListView) this.findViewById(R.id.chat_bubble_list);
    this.bubbleList.setAdapter(this.bubbleAdapter);
    this.bubbleList.setOnItemClickListener(this);

    // Must run after bubbles and headerText are set, since it writes the header and marks list
    // entries.
    this.applyBubbleType();
  }

  private void setActionBarTitle(int headerResourceId) {
    ActionBar actionBar = this.getSupportActionBar();
    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setDisplayShowTitleEnabled(true);
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setTitle(headerResourceId);
    actionBar.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.colorBgStdBlue)));
  }


  private int readBubbleType() {
    Intent intent = this.getIntent();
    int bubbleType = intent.getIntExtra("BUBBLE_TYPE", 0);
    return bubbleType;
  }


  private void applyBubbleType() {
    // The first switch turns any type that matches neither constant into outgoing, so the second
    // switch always reaches one of its cases.
    switch (this.bubbleType) {
      case ChatBubbleList.MESSAGE_TYPE_OUTGOING:
      case ChatBubbleList.MESSAGE_TYPE_INCOMING: {
        break;
      }
      default: {
        this.bubbleType = ChatBubbleList.MESSAGE_TYPE_OUTGOING;
        Log.d("ChatBubbleActivity", "Invalid TYPE: " + this.bubbleType);
      }
    }

    switch (this.bubbleType) {
      case ChatBubbleList.MESSAGE_TYPE_OUTGOING: {
        this.setActionBarTitle(R.string.pref_appearance_my_chat_bubbles);
        this.headerText.setText(this.getResources().getString(R.string.pref_appearance_my_chat_bubbles));
        this.selectedBubble = this.bubbles.getBubbleValue();
        break;
      }
      case ChatBubbleList.MESSAGE_TYPE_INCOMING: {
        this.setActionBarTitle(R.string.pref_appearance_friend_chat_bubbles);
        this.headerText.setText(this.getResources().getString(R.string.pref_appearance_friend_chat_bubbles));
        this.selectedBubble = this.bubbles.getBubbleValue();
        break;
      }
    }
    // Marks the list entry whose value equals the stored bubble, as read from the list built for
    // this type.
    this.bubbles.selectByValue(this.selectedBubble);
  }

  /**
   * Type 0 stores the user's own bubble and type 1 the friends' bubble, and each sends its own
   * analytics event.
   */
  private boolean saveBubbleChoice() {
    String value = this.bubbles.getSelectedValue();
    switch (this.bubbleType) {
      case ChatBubbleList.MESSAGE_TYPE_OUTGOING: {
        SessionManager.INSTANCE.setMyChatBubble(value, this);
        Analytics.getInstance().trackAppearance(Analytics.BubbleType.MY_BUBBLE);
        break;
      }
      case ChatBubbleList.MESSAGE_TYPE_INCOMING: {
        SessionManager.INSTANCE.setFriendChatBubble(value, this);
        Analytics.getInstance().trackAppearance(Analytics.BubbleType.CONTACT_BUBBLE);
        break;
      }
      default: {
        Log.d("ChatBubbleActivity", "Invalid TYPE: " + this.bubbleType);
      }
    }
    // The result is always false, and onBackPressed doesn't read it.
    return false;
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    switch (item.getItemId()) {
      case android.R.id.home:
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
    // super.onBackPressed starts finishing the activity, but the choice is still saved in this
    // method.
    super.onBackPressed();
    this.saveBubbleChoice();
    this.finish();
  }


  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Clearing every flag first leaves only the tapped entry marked.
    for (int i = 0; i < this.bubbles.size(); i++) {
      this.bubbles.get(i).selected = false;
    }

    this.bubbles.get(position).selected = true;
    this.bubbleAdapter.refresh();
  }
}
