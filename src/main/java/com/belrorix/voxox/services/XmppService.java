/*
 * Keeps an XMPP connection running in the background and runs all connection work on one
 * HandlerThread. Requests travel as Intents: requestConnect, requestDisconnect and any caller of
 * the static sendIntentDelayed post them to ServiceHandler, which handles them in arrival order on
 * that thread. ServiceHandler turns each action into an XmppManager call or a chat-message send
 * whose outcome is written back through MessagesManager. ConnectivityMonitor reports network
 * changes to onConnectionChanged, which queues a connect when the device moves onto Wi-Fi or
 * mobile data. Bound clients reach the running instance through LocalBinder.
 */
package com.belrorix.voxox.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.belrorix.voxox.data.calllog.SipCallManager;
import com.belrorix.voxox.xmpp.VoxoxChatManager;
import com.belrorix.voxox.xmpp.XmppManager;
import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.datatypes.ChatMessage;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.receivers.ConnectivityMonitor;
import com.belrorix.voxox.receivers.ConnectivityMonitor.ConnectionState;
import com.belrorix.voxox.receivers.SendSmsReceiver;

import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

public class XmppService extends Service implements ConnectivityMonitor.ConnectivityListener {
	
	/**
	 * Static and volatile so the static sendIntentDelayed can reach the handler from any thread;
	 * it stays null until the first onCreate.
	 */
	private static volatile ServiceHandler serviceHandler = null;
	private static volatile Looper        serviceLooper = null;

	/**
	 * Id of the HandlerThread, checked by handleIntent to reject work arriving on any other
	 * thread.
	 */
	private long           handlerThreadId;
	private XmppManager xmppManager;
	private SendSmsReceiver smsReceiver;
	private final ConnectivityMonitor networkMonitor = new ConnectivityMonitor();
	/**
	 * Last reported network state; it starts as UNKNOWN, so the first connected report always
	 * queues a connect.
	 */
	private ConnectivityMonitor.ConnectionState networkState = ConnectivityMonitor.ConnectionState.UNKNOWN;
	private SmackAndroid smackAndroid = null;
	
	// Binder given to clients
	private final IBinder binder = new LocalBinder();
	
	/**
	 * Binder that gives bound clients direct access to this service.
	 */
	public class LocalBinder extends Binder {
		public XmppService getService() {
			return XmppService.this;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	//
    //  Android lifecycle methods
    //
	@Override
	public void onCreate() {
		super.onCreate();

		// Smack is initialised before XmppManager is built, and onDestroy releases it last.
		smackAndroid = SmackAndroid.init(this);
		xmppManager = new XmppManager(this);

		// initialize the HandlerThread that processes the service requests
		HandlerThread thread = new HandlerThread("XmppService");
		thread.start();
		handlerThreadId = thread.getId();
		// getLooper waits until the new thread has prepared its looper, so the handler can be
		// built right after start.
		serviceLooper = thread.getLooper();
		serviceHandler = new ServiceHandler(serviceLooper);
		
		// create and start the monitor that detects network connectivity
		networkMonitor.addListener(this);
		// The listener is added before start, so any state the monitor reports once started
		// reaches onConnectionChanged.
		networkMonitor.start(this);
		
		// register the SendSmsReceiver for outgoing SMS requests
		smsReceiver = new SendSmsReceiver();
		IntentFilter smsFilter = new IntentFilter(
				"com.belrorix.voxox.internal.MessagesManager.SEND_SMS_MESSAGE");
		// Registered through LocalBroadcastManager, so it only gets broadcasts sent inside this
		// process; onDestroy unregisters it.
		LocalBroadcastManager.getInstance(this).registerReceiver(smsReceiver, smsFilter);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Sticky: if the system kills the process, it recreates the service, and onCreate sets
		// everything up again.
		return Service.START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(smsReceiver);
		networkMonitor.stop();
		networkMonitor.removeListener(this);
		// Disconnect is queued before quitlooper, and the handler runs messages in order, so the
		// XMPP disconnect runs on the handler thread before its looper stops.
		requestDisconnect();
		sendIntentDelayed(new Intent("com.belrorix.voxox.services.xmppservice.quitlooper"), 0);
		smackAndroid.onDestroy();
	}
	
	private void requestDisconnect() {
		sendIntentDelayed(new Intent("com.belrorix.voxox.internal.protocol.xmpp.DISCONNECT"), 0);
	}
	
	private void requestConnect() {
		sendIntentDelayed(new Intent("com.belrorix.voxox.internal.protocol.xmpp.CONNECT"), 0);
	}
	
	public XmppManager getXmppManager() {
		return xmppManager;
	}
	
	/**
	 * Returns true once the message is queued, or false with a warning when no handler exists yet.
	 * arg1 carries startId, and a non-zero delay is in milliseconds, so delay 500 runs the intent
	 * about half a second later.
	 */
	private static boolean sendToServiceHandler(int startId, Intent intent, int delay) {
		if (null != serviceHandler) {
			Message msg = serviceHandler.obtainMessage();
			msg.arg1 = startId;
			msg.obj = intent;
			if (0 == delay) {
				serviceHandler.sendMessage(msg);
			}
			else {
				serviceHandler.sendMessageDelayed(msg, delay);
			}

			return (true);
		}
		else {
			Log.w("XmppService", "sendToServiceHandler() called with " + intent.getAction() + " when service handler is null");
		}

		return (false);
	}
    
    /**
     * Public entry point for any code that needs to post an action to the service thread; startId
     * is always 0 here.
     */
    public static boolean sendIntentDelayed(Intent intent, int delay) {
    	return (sendToServiceHandler(0, intent, delay));
    }
    
    @SuppressLint("HandlerLeak")
	private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        // done on serviceLooper thread
        @Override
        public void handleMessage(Message msg) {
            handleIntent((Intent) msg.obj, msg.arg1);
        }

        // done on serviceLooper thread
        private void handleIntent(Intent intent, int startId) {
        	
        	// XmppManager is only meant to be used from the handler thread, so a call from
        	// elsewhere fails at once.
        	if (Thread.currentThread().getId() != handlerThreadId) {
        		throw new IllegalThreadStateException();
        	}
        	
        	String action = intent.getAction();
			// if the request is to send a chat message, send it now and record the resulting status
			if ("com.belrorix.voxox.internal.MessagesManager.SEND_CHAT_MESSAGE".equals(action)) {

				// A missing extra yields id 0; when no message is found for the id, nothing is
				// sent or recorded.
				long internalId = intent.getLongExtra("VoxoxInternalMessageKey", 0L);
				Message2 message = MessagesManager.INSTANCE.getMessage(internalId);

				if (null != message) {
					VoxoxChatManager cm = xmppManager.getChatManager();
					// Stays empty unless sendMessage returns error text, which fails the message.
					String error = "";
					Message2.MessageStatus status;

					// A null chat manager, an XMPP error, a lost connection or a
					// NullPointerException all end with status FAILED rather than an exception
					// leaving the handler.
					try {
						if (null == cm) {
							status = Message2.MessageStatus.FAILED;
						}
						else {
							String to = ((ChatMessage) message).getToJid();
							error = cm.getChat(to).sendMessage((ChatMessage) message, false);
							// TextUtils.isEmpty treats null as empty too, so both null and "" mean
							// the send was accepted and the message is marked INTRANSITION.
							status = TextUtils.isEmpty(error) ? Message2.MessageStatus.INTRANSITION
									: Message2.MessageStatus.FAILED;
						}
					}
					catch (XMPPException e) {
						status = Message2.MessageStatus.FAILED;
					} catch (SmackException.NotConnectedException e) {
						status = Message2.MessageStatus.FAILED;
					} catch (NullPointerException e) {
						status = Message2.MessageStatus.FAILED;
					}

					// Status and latest timestamp are recorded for every message found, whether it
					// was sent or failed.
					MessagesManager.INSTANCE.setStatus(internalId, status);
					SessionManager.INSTANCE.recordLatestTimestamp(VoxoxApp.getContext(), message.getCreated());
				}
        	}
			else if ("com.belrorix.voxox.internal.protocol.xmpp.CONNECT".equals(action)) {
				xmppManager.connect();
			}
			else if ("com.belrorix.voxox.internal.protocol.xmpp.DISCONNECT".equals(action)) {
				xmppManager.disconnect();
			}
			else if ("com.belrorix.voxox.services.xmppservice.quitlooper".equals(action)) {
				// Once the looper quits, messages still queued behind this one are dropped and no
				// further work runs on this thread.
				serviceLooper.quit();
			}
        }
    }


	/**
	 * Connects only when the state changes into a connected one. Example: WIFI then WIFI queues
	 * one connect; WIFI then MOBILE queues two; WIFI, a disconnected state, then WIFI queues two,
	 * because the middle state is still stored.
	 */
	@Override
	public void onConnectionChanged(ConnectionState state) {
		switch (state) {

		case CONNECTED_WIFI:
			// We're connected over wifi. If we weren't on wifi before, then we should
			// connect xmpp
			if (ConnectionState.CONNECTED_WIFI != networkState) {
				requestConnect();
				// The SIP account is refreshed together with each XMPP reconnect.
				SipCallManager.INSTANCE.refreshAccount();
			}
			break;
		case CONNECTED_MOBILE:
			// we're connected over the "mobile" network. If we weren't on it before, then we should
			// connect xmpp
			if (ConnectionState.CONNECTED_MOBILE != networkState) {
				requestConnect();
				SipCallManager.INSTANCE.refreshAccount();
			}

			break;
		// Other states queue no disconnect here, but they are still stored below so the next
		// connected state reconnects.
		default:
			break;
		}

		// remember the network state to detect change
		networkState = state;
	}
}
