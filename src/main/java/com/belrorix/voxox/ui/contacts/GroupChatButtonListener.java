/*
 * Button handler that opens the group name screen to start a new group chat. It is launched from
 * the contacts list fragment's activity with a plain intent that carries no extras.
 */
package com.belrorix.voxox.ui.contacts;

import android.content.Intent;
import android.view.View;

import com.belrorix.voxox.ui.groupmessaging.GroupMessagingGroupNameActivity;

class GroupChatButtonListener implements View.OnClickListener {

    final ContactsActivity.ContactsListFragment fragment;

    GroupChatButtonListener(ContactsActivity.ContactsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(),
                GroupMessagingGroupNameActivity.class);

        fragment.startActivity(intent);
    }

}
