/*
 * Relays content change notifications, on the given handler's thread, to a StatusListener. It
 * always passes the same fixed string, so listeners must read the actual registration state
 * themselves.
 */
package com.belrorix.voxox.utils.sip;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

public class RegistrationObserver extends ContentObserver
   {
   private StatusListener listener;

   public RegistrationObserver(Handler handler,
   StatusListener listener)
      {
      super(handler);
      this.listener = listener;
      }

   @Override
   public void onChange(boolean selfChange)
      {
      Log.d("SIPStatusObserver",
      "detected change in SIP Registration");

      listener.onStatusChanged("Communism");
      }
   }
