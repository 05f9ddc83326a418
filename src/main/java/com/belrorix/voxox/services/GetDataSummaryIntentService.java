/*
 * Fetches the account data summary from the main REST endpoint and saves it through SessionManager
 * when the synchronous request returns zero; a failed request leaves stored data unchanged.
 */
package com.belrorix.voxox.services;

import android.app.IntentService;
import android.content.Intent;

import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.parser.ProvisioningParser;
import com.belrorix.voxox.api.response.DataSummary;
import com.belrorix.voxox.utils.ApiParams;
import com.belrorix.voxox.utils.Analytics;
import com.belrorix.voxox.utils.config.ApiConfig;
import com.belrorix.voxox.utils.tasks.RestfulHttpSyncTask;

public class GetDataSummaryIntentService extends IntentService {
  public GetDataSummaryIntentService() {
    super("GetDataSummaryIntentService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    RestfulHttpSyncTask task =
        new RestfulHttpSyncTask<>(
            ApiConfig.getMainRestUrl(),
            ApiParams.dataSummaryParams(this), new ProvisioningParser());
    if (task.execute() == 0) {
      // The scale factor is read before and after the save. Analytics gets the new value only when
      // it moved by more than 0.005, e.g. 1.000 to 1.004 is ignored but 1.000 to 1.010 is tracked.
      final float originalScaleFactor = SessionManager.INSTANCE.getScaleFactor(this);
      SessionManager.INSTANCE.saveDataSummary(this, (DataSummary) task.getResult());
      final float newScaleFactor = SessionManager.INSTANCE.getScaleFactor(this);
      if (Math.abs(originalScaleFactor - newScaleFactor) > 0.005) {
        Analytics.getInstance().trackAccountBalance(newScaleFactor);
      }
    } 
  }
}
