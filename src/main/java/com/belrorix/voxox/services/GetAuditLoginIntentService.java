/*
 * Sends an audit-login request to the main REST endpoint on the IntentService worker thread and
 * parses the reply with ActionResultParser. A non-zero result from the synchronous task is only
 * logged as a warning; nothing is retried, and the intent's extras are not read.
 */
package com.belrorix.voxox.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.belrorix.voxox.parser.ActionResultParser;
import com.belrorix.voxox.utils.ApiParams;
import com.belrorix.voxox.utils.config.ApiConfig;
import com.belrorix.voxox.utils.tasks.RestfulHttpSyncTask;

public class GetAuditLoginIntentService extends IntentService {
  private static final String TAG = GetAuditLoginIntentService.class
      .getSimpleName();

  public GetAuditLoginIntentService() {
    super(TAG);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    final RestfulHttpSyncTask task =
        new RestfulHttpSyncTask<>(
            ApiConfig.getMainRestUrl(),
            ApiParams.auditLoginParams(this), new ActionResultParser());
    if (task.execute() != 0) {
      Log.w(TAG, "GetAuditLoginIntentService() failed");
    }
  }
}
