package com.belrorix.voxox.services;

import android.app.IntentService;
import android.content.Intent;

/**
 * Handles its start intents one after another on a worker thread, in the order they were queued.
 */
public abstract class QueuedIntentService extends IntentService {

  public QueuedIntentService(String name) {
    super(name);
  }

  @Override
  protected final void onHandleIntent(Intent intent) {
    onHandleQueuedIntent(intent);
  }

  protected abstract void onHandleQueuedIntent(Intent intent);
}
