package com.belrorix.voxox.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.belrorix.voxox.data.calllog.SipCallManager;
import com.belrorix.voxox.internal.NotificationHelper;
import com.belrorix.voxox.utils.PushNotifier;
import com.cydatec.api.SipCallSession;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles an incoming call announced by push. It rings and shows the in-call screen from its own
 * handler thread, then ends as answered, cleared, or missed after 12 seconds.
 */
public class PushCallService extends Service {
  private enum CallEvent {
    ANSWERED,
    CLEARD,
    MISSED
  }
  /**
   * Static so sendToServiceHandler2 can reach the running instance's handler; null until onCreate
   * has run and again after onDestroy.
   */
  private volatile static Looper looper;
  private volatile static ServiceHandler handler;
  private long threadId;
  private PushNotifier notifier;
  private Context context;
  private String pushCallUri;
  private Timer quitTimer;
  private final IBinder binder = new LocalBinder();

  public class LocalBinder extends Binder {}

  private class QuitTimerTask extends TimerTask {
    @Override
    public void run() {
      finishCall(CallEvent.MISSED);
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @SuppressLint("HandlerLeak")
  private final class ServiceHandler extends Handler {
    public ServiceHandler(
        Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      dispatchMessage((Intent) msg.obj, msg.arg1);
    }

    private void dispatchMessage(Intent intent, int what) {
      // Dispatch must run on this service's HandlerThread; any other thread throws
      // IllegalThreadStateException.
      if (Thread.currentThread().getId() != threadId) {
        throw new IllegalThreadStateException();
      }

      final String action = intent.getAction();

      if ("com.belrorix.voxox.services.PushCallService.startPushSipCallUi".equals(action)) {
        notifier.startRinging(pushCallUri, Settings.System.DEFAULT_RINGTONE_URI.toString());

        String mRemoteUri = pushCallUri;
        int mAccountId = SipCallManager.INSTANCE
            .getCachedAccountId(context);
        SipCallSession callInfo = buildRingingSession();

        final Intent i = new Intent("com.cydatec.phone.action.INCALL");
        i.putExtra("id", mAccountId);
        i.putExtra("call_target", mRemoteUri);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
            | Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("call_info", callInfo);
        i.putExtra(
            "com.belrorix.voxox.services.GcmIntentService.pushCallNotificationReceived",
            true);
        startActivity(i);

        new NotificationHelper().showOngoingCall(
            context, callInfo, pushCallUri);
      } else if ("com.belrorix.voxox.services.PushCallService.userTakeCall".equals(action)) {
        finishCall(CallEvent.ANSWERED);
      } else if ("com.belrorix.voxox.services.PushCallService.userClearCall".equals(action)) {
        finishCall(CallEvent.CLEARD);
      }
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    context = this;
    HandlerThread pthr = new HandlerThread("PushCallService");
    pthr.start();
    threadId = pthr.getId();
    looper = pthr.getLooper();
    handler = new ServiceHandler(looper);
    notifier = new PushNotifier(this);
    QuitTimerTask quit = new QuitTimerTask();
    quitTimer = new Timer("Pushcall Quit-timer");
    // 12000 ms after creation the call finishes as MISSED unless finishCall cancelled the timer
    // first. The task runs on the Timer's thread, not the handler thread.
    quitTimer.schedule(quit, 12000l);
  }

  @Override
  public void onDestroy() {
    // Whatever ended the service, nothing rings or waits any more, and the handler of the quit
    // looper is dropped so sendToServiceHandler2 reports that no call is active.
    handler = null;
    looper.quit();
    notifier.stopRinging();
    if (quitTimer != null) {
      quitTimer.cancel();
      quitTimer = null;
    }
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A sticky restart brings no intent and no call with it, so the service ends.
    if (intent == null) {
      stopSelf();
      return Service.START_NOT_STICKY;
    }
    Bundle extra = intent.getExtras();
    String uri = (String) extra.get("com.belrorix.voxox.services.GcmIntentService.pushCallUri");

    if (!TextUtils.isEmpty(uri)) {
      // A repeated push for the same URI is ignored, so ringing is not restarted; only a new URI
      // posts startPushSipCallUi.
      if (!uri.equals(pushCallUri)) {
        pushCallUri = uri;
        sendToServiceHandler2(
            new Intent("com.belrorix.voxox.services.PushCallService.startPushSipCallUi"));
      }
    }
    return Service.START_STICKY;
  }

  /**
   * Quits the looper, stops ringing and cancels the timer and notification. MISSED broadcasts
   * CALL_CHANGED under USE_SIP, logs the call and shows a missed-call notification. CLEARD only
   * logs a declined call, and ANSWERED logs nothing here.
   */
  public void finishCall(CallEvent event) {
    looper.quit();
    notifier.stopRinging();
    if (quitTimer != null) {
      quitTimer.cancel();
      quitTimer.purge();
      quitTimer = null;
    }
    new NotificationHelper().cancelCallNotification();
    if (event == CallEvent.MISSED) {
      SipCallSession callInfo = new SipCallSession(buildTerminatedSession());
      Intent mIntent = new Intent("com.cydatec.service.CALL_CHANGED");
      mIntent.putExtra("call_info", callInfo);
      sendBroadcast(mIntent, "android.permission.USE_SIP");
      SipCallManager.INSTANCE.addCallLog(this, callInfo);

      new NotificationHelper()
        .showMissedCall(this, callInfo);
    } else if (event == CallEvent.CLEARD) {
      SipCallSession callInfo = new SipCallSession(buildDeclinedSession());
      SipCallManager.INSTANCE.addCallLog(this, callInfo);
    } 
    stopSelf();
  }

  /**
   * Posts the intent to the handler thread with arg1 0. It returns false and logs when no handler
   * exists yet.
   */
  public static boolean sendToServiceHandler2(Intent intent) {
    if (handler != null) {
      final Message msg = handler.obtainMessage();
      msg.arg1 = 0;
      msg.obj = intent;
      handler.sendMessage(msg);
      return true;
    }
    Log.w(PushCallService.class.getSimpleName(),
        "sendToServiceHandler() called with " + intent.getAction()
        + " when service handler is null");
    return false;
  }

  private SipCallSession buildRingingSession() {
    final String uri = this.pushCallUri;
    final int accountId = SipCallManager.INSTANCE.getCachedAccountId(this);

    final SipCallSessionPushNotification session = 
        new SipCallSessionPushNotification();
    session.setAccountId(accountId);
    session.setIncoming(true);
    session.setFlags(0);
    session.setReasonPhrase("Ringing");
    // SIP 180 Ringing, matching the reason phrase above.
    session.setResponseCode(180);
    session.setState(3);
    session.setDirection(0);
    session.setStartTime(SystemClock.elapsedRealtime());
    // Turns the push URI into a SIP URI, e.g. "pushcall1001@host" becomes "sip:1001@host".
    session.setRemoteUri(uri.replace("pushcall", "sip:"));
    return new SipCallSession(session);
  }

  private SipCallSession buildTerminatedSession() {
    final String uri = this.pushCallUri;
    final int accountId = SipCallManager.INSTANCE.getCachedAccountId(this);

    final SipCallSessionPushNotification session = 
        new SipCallSessionPushNotification();
    session.setAccountId(accountId);
    session.setIncoming(true);
    session.setFlags(0);
    session.setReasonPhrase("Request Terminated");
    // SIP 487 Request Terminated, used for a missed call.
    session.setResponseCode(487);
    session.setState(6);
    session.setDirection(0);
    session.setStartTime(SystemClock.elapsedRealtime());
    session.setRemoteUri(uri.replace("pushcall", "sip:"));
    return new SipCallSession(session);
  }

  private SipCallSession buildDeclinedSession() {
    final String uri = this.pushCallUri;
    final int accountId = SipCallManager.INSTANCE.getCachedAccountId(this);

    final SipCallSessionPushNotification session = 
        new SipCallSessionPushNotification();
    session.setAccountId(accountId);
    session.setIncoming(true);
    session.setFlags(0);
    session.setReasonPhrase("Decline");
    // SIP 603 Decline, used for a call the user cleared.
    session.setResponseCode(603);
    session.setState(6);
    session.setDirection(0);
    session.setStartTime(SystemClock.elapsedRealtime());
    session.setRemoteUri(uri.replace("pushcall", "sip:"));
    return new SipCallSession(session);
  }

  /**
   * Adds setters so a call session can be filled in locally; each built instance is passed to new
   * SipCallSession(...) before use.
   */
  public static class SipCallSessionPushNotification extends SipCallSession {
    public void setAccountId(long id) {
      k = id;
    }

    public void setIncoming(boolean incoming) {
      i = incoming;
    }

    public void setFlags(int f) {
      s = f;
    }

    public void setReasonPhrase(String reason) {
      r = reason;
    }

    public void setResponseCode(int responseCode) {
      q = responseCode;
    }

    public void setState(int state) {
      g = state;
    }

    public void setDirection(int direction) {
      f = direction;
    }

    public void setStartTime(long time) {
      p = time;
    }

    public void setRemoteUri(String uri) {
      h = uri;
    }
  }
}
