/*
 * Click listener for the messages summary screen that opens GroupMessagingGroupNameActivity. It
 * builds the intent with the fragment's host activity as context and starts it through the
 * fragment itself.
 */
package com.belrorix.voxox.ui.messages;

import android.content.Intent;
import android.view.View;

import com.belrorix.voxox.ui.groupmessaging.GroupMessagingGroupNameActivity;

class AddGroupClickListener implements View.OnClickListener {
    final MessagesSummaryActivity.MessagesFragment summaryFragment;

    AddGroupClickListener(final MessagesSummaryActivity.MessagesFragment summaryFragment) {
        this.summaryFragment = summaryFragment;
    }

    @Override
    public void onClick(final View v) {
        final Intent intent = new Intent(summaryFragment.getActivity(),
                GroupMessagingGroupNameActivity.class);
        summaryFragment.startActivity(intent);
    }
}
