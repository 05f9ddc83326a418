/*
 * Hosts a contact search fragment. Once the user enters a number or picks a contact or a group, it
 * opens UniversalMessagingActivity for that choice and closes itself. The fragment calls back
 * through the three ContactSelectionListener methods. Each method ignores an empty value;
 * otherwise it passes the value on as intent extras and finishes, so going back from the
 * conversation skips this screen.
 */
package com.belrorix.voxox.ui.messages;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.WindowManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.R;
import com.belrorix.voxox.ui.contacts.ContactsActivity2;

/**
 * Starts a new conversation with a searched or selected contact.
 * 
 */
public class NewConversationActivity extends SherlockFragmentActivity 
							         implements ContactsActivity2.ContactsFragment.ContactSelectionListener {
	/**
	 * Created on first launch. After recreation the fragment manager has already restored it, so
	 * it is looked up instead of being added again as a second copy.
	 */
	private ContactsActivity2.ContactsFragment searchFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_new_conversation);
		
        // Keeps the soft keyboard hidden when the screen opens, leaving the search fragment to
        // bring it up.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
        		                     WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        if (savedInstanceState == null) {
            searchFragment = new ContactsActivity2.ContactsFragment();
            
            getSupportFragmentManager().beginTransaction().add(R.id.new_conversation_search_fragment_container, searchFragment).commit();
        } else {
            searchFragment = (ContactsActivity2.ContactsFragment) getSupportFragmentManager().findFragmentById(R.id.new_conversation_search_fragment_container);
        }
        
        ActionBar ab = getSupportActionBar(); 
        // The title is wrapped in an HTML font tag so it is drawn in white.
        ab.setTitle(Html.fromHtml("<font color='#ffffff'>" + 
                                    getString(R.string.info_new_message) + 
                                        "</font>"));
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.color.bg_color_actionbar))));
	}
	
	/* 
	 * Check action bar items 
	 * 
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		boolean handled = false;
		
		switch (item.getItemId()) {		
			// The up button behaves exactly like the back key.
			case android.R.id.home:
				onBackPressed();
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
				
		return handled;		
	}

	@Override
	public void onSearchSubmitted(String number) {
		// A number typed into the search. No group is known here, so only ContactPhoneNumber is
		// sent.
		if(!TextUtils.isEmpty(number)) {
			Intent universalMessagingActivityIntent = new Intent(this, UniversalMessagingActivity.class);
			universalMessagingActivityIntent.putExtra("ContactPhoneNumber", number);      	
			startActivity(universalMessagingActivityIntent);
			NewConversationActivity.this.finish();
		}
	}

	@Override
	public void onContactSelected(int cmGroup, String number) {
		if(!TextUtils.isEmpty(number)) {
			Intent universalMessagingActivityIntent = new Intent(this, UniversalMessagingActivity.class);
			universalMessagingActivityIntent.putExtra("ContactPhoneNumber", number);
			// The group value of the selected row goes along with the number as ContactCMGroup.
			universalMessagingActivityIntent.putExtra("ContactCMGroup", cmGroup);
			startActivity(universalMessagingActivityIntent);
			NewConversationActivity.this.finish();
		}
	}

	@Override
	public void onContactNameSelected(String groupId) {
		// Group ids arrive through this separate callback and are sent as MessageGroupId alone.
		if(!TextUtils.isEmpty(groupId)) {
			Intent universalMessagingActivityIntent = new Intent(this, UniversalMessagingActivity.class);
			// A row without a number is a group. No phone number is sent in this case.
			universalMessagingActivityIntent.putExtra("MessageGroupId", groupId);			
			startActivity(universalMessagingActivityIntent);
			NewConversationActivity.this.finish();
		}		
	}
}
