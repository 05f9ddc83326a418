package com.belrorix.voxox.services;

import android.app.IntentService;
import android.content.Intent;

import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.utils.tasks.ContactSyncTask;

import java.util.Collection;

public final class DeleteMessagesHistoryIntentService extends IntentService {

  public DeleteMessagesHistoryIntentService() {
    super("DeleteMessagesHistoryIntentService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // Nothing is sent when no messages are marked deleted.
    if (DatabaseManager.INSTANCE.hasDeletedMessages()) {
      final Collection<ContactSyncTask.SyncItem> syncItems = DatabaseManager.INSTANCE
          .getDeletedMessages();
      // The account id is parsed from the stored user id, which the login saves as a decimal
      // integer.
      final int accountId = Integer.parseInt(SessionManager.INSTANCE
          .getUserId(this));
      new ContactSyncTask(accountId, syncItems).execute();
    }    
  }
}
