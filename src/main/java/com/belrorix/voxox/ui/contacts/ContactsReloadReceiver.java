/*
 * Reloads the contacts list when the database reports that the contacts dataset or the group
 * messaging dataset has finished updating. It does this by restarting loader 0 on the fragment,
 * which also serves as the loader callbacks.
 */
package com.belrorix.voxox.ui.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ContactsReloadReceiver extends BroadcastReceiver {

    final ContactsActivity.ContactsListFragment fragment;

    ContactsReloadReceiver(ContactsActivity.ContactsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Any other action is ignored. Restarting the loader builds a fresh loader through
        // onCreateLoader, so the list reruns its query and picks up the new rows.
        if (action.equals("com.belrorix.voxox.internal.DatabaseManager.CONTACTS_DATASET_UPDATE_COMPLETE")
                || action.equals("com.belrorix.voxox.internal.DatabaseManager.GROUP_MESSAGING_DATASET_UPDATE_COMPLETE")) {

            // update dataset

            fragment.getLoaderManager()
                    .restartLoader(0, null, fragment);
        }

    }
}
