package com.belrorix.voxox.ui.calls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.R;
import com.belrorix.voxox.data.calllog.SipCallManager;
import com.belrorix.voxox.internal.PhoneNumberFormatter;
import com.belrorix.voxox.services.PushCallService;
import com.belrorix.voxox.utils.AlertUtils;
import com.belrorix.voxox.utils.sip.DialpadFeedback;
import com.cydatec.api.MediaState;
import com.cydatec.api.SipCallSession;
import com.cydatec.api.SipClient;

/**
 * The call screen (action com.cydatec.phone.action.INCALL). It shows the current call, answers or
 * declines a ringing one, hangs up, and hands the controls' mute, speaker, route, hold and keypad
 * to the SIP service. A call announced by push stays with PushCallService until it is answered.
 */
public class InCallActivity extends SherlockFragmentActivity implements CallStateListener,
		DtmfDialogFragment.DtmfListener, View.OnClickListener {

	/**
	 * Set while a push call is shown: binding then keeps the push session, which the SIP service
	 * does not know yet.
	 */
	static boolean skipSync = false;

	final Object lock = new Object();
	SipClient sipService;
	SipCallSession callInfo;
	MediaState mediaState;
	boolean serviceBound = false;

	private InCallControls inCallControls;
	private CallCardAdapter callCardAdapter;
	private View takeCallButton;
	private View declineCallButton;
	private View endButton;
	private DialpadFeedback dtmfFeedback;
	private boolean pushCall;
	private String callTarget;

	private final BroadcastReceiver callStateReceiver = new CallStateReceiver(this);
	private final ServiceConnection serviceConnection = new InCallServiceConnection(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.in_call_main);

		inCallControls = (InCallControls) findViewById(R.id.inCallControls);
		inCallControls.setOnTriggerListener(this);
		callCardAdapter = new CallCardAdapter(this);
		((InCallInfoGrid) findViewById(R.id.activeCallsGrid)).setAdapter(callCardAdapter);

		takeCallButton = findViewById(R.id.takeCallButton);
		declineCallButton = findViewById(R.id.declineCallButton);
		endButton = findViewById(R.id.endButton);
		takeCallButton.setOnClickListener(this);
		declineCallButton.setOnClickListener(this);
		endButton.setOnClickListener(this);

		dtmfFeedback = new DialpadFeedback(this, true);

		IntentFilter filter = new IntentFilter("com.cydatec.service.CALL_CHANGED");
		filter.addAction("com.cydatec.service.MEDIA_CHANGED");
		filter.addAction("com.cydatec.service.SHOW_SAS");
		registerReceiver(callStateReceiver, filter);

		readCall(getIntent());

		Intent intent = new Intent("com.cydatec.service.SipService");
		intent.setPackage(getPackageName());
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		readCall(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		dtmfFeedback.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		dtmfFeedback.stop();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(callStateReceiver);
		try {
			unbindService(serviceConnection);
		} catch (Exception e) {
			// Not bound
		}
		super.onDestroy();
	}

	/**
	 * Takes the call from the intent. Once the service holds the call, its own state is fresher than
	 * the intent's copy.
	 */
	private void readCall(Intent intent) {
		pushCall = intent.getBooleanExtra(
				"com.belrorix.voxox.services.GcmIntentService.pushCallNotificationReceived", false);
		skipSync = pushCall;
		callTarget = intent.getStringExtra("call_target");
		SipCallSession session = (SipCallSession) intent.getParcelableExtra("call_info");

		synchronized (lock) {
			if (sipService != null && !skipSync) {
				try {
					session = sipService.getCallInfo();
				} catch (RemoteException e) {
					// Keep the intent's call
				}
			}
			if (session != null) {
				callInfo = session;
			}
		}
		new CallUpdateRunnable().run();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.in_call_options, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.options_audio_levels) {
			startActivity(new Intent(this, InCallMediaControl.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		SipCallSession call;
		synchronized (lock) {
			call = callInfo;
		}
		int id = v.getId();
		if (id == R.id.takeCallButton) {
			answerCall(call);
		} else if (id == R.id.declineCallButton) {
			declineCall(call);
		} else if (id == R.id.endButton && sipService != null && call != null) {
			try {
				sipService.hangup(call.getCallId(), 0);
			} catch (RemoteException e) {
				// Nothing to do
			}
		}
	}

	/**
	 * A push call is picked up from the SIP service, then PushCallService stops ringing.
	 */
	private void answerCall(SipCallSession call) {
		if (pushCall) {
			if (SipCallManager.INSTANCE.placePushCall(sipService, callTarget)) {
				pushCall = false;
				skipSync = false;
				PushCallService.sendToServiceHandler2(
						new Intent("com.belrorix.voxox.services.PushCallService.userTakeCall"));
			}
		} else if (sipService != null && call != null) {
			try {
				sipService.answer(call.getCallId(), 200);
			} catch (RemoteException e) {
				// Nothing to do
			}
		}
	}

	/**
	 * A push call is cleared in PushCallService, which logs it; any other one is declined with 603.
	 */
	private void declineCall(SipCallSession call) {
		if (pushCall) {
			PushCallService.sendToServiceHandler2(
					new Intent("com.belrorix.voxox.services.PushCallService.userClearCall"));
			finish();
		} else if (sipService != null && call != null) {
			try {
				sipService.hangup(call.getCallId(), 603);
			} catch (RemoteException e) {
				// Nothing to do
			}
		}
	}

	/**
	 * Codes from InCallControls: 18 keypad, 4/5 mute on/off, 8/9 speaker on/off, 11 hold toggle,
	 * and from the audio routing menu 8 speaker, 12 bluetooth, 13 the phone's earpiece.
	 */
	@Override
	public void onCallUpdate(int callState, SipCallSession currentCallInfo) {
		if (callState == 18) {
			if (currentCallInfo != null) {
				DtmfDialogFragment.newInstance(currentCallInfo.getCallId())
						.show(getSupportFragmentManager(), "dtmf");
			}
			return;
		}
		if (sipService == null) {
			return;
		}
		try {
			switch (callState) {
				case 4:
					sipService.setMicrophoneMute(true);
					break;
				case 5:
					sipService.setMicrophoneMute(false);
					break;
				case 8:
					sipService.setSpeakerphoneOn(true);
					break;
				case 9:
					sipService.setSpeakerphoneOn(false);
					break;
				case 11:
					if (currentCallInfo != null) {
						if (currentCallInfo.isOnHold()) {
							sipService.unhold(currentCallInfo.getCallId());
						} else {
							sipService.hold(currentCallInfo.getCallId());
						}
					}
					break;
				case 12:
					sipService.setBluetoothOn(true);
					break;
				case 13:
					sipService.setBluetoothOn(false);
					sipService.setSpeakerphoneOn(false);
					break;
				default:
					break;
			}
		} catch (RemoteException e) {
			// Nothing to do
		}
	}

	@Override
	public void onDtmfSent(int callId, int keyCode, int tone) {
		dtmfFeedback.playDigit(tone);
		if (sipService != null) {
			try {
				sipService.sendDtmf(callId, keyCode);
			} catch (RemoteException e) {
				// Nothing to do
			}
		}
	}

	/**
	 * Shows the current call; the screen closes once there is none or it has ended.
	 */
	class CallUpdateRunnable implements Runnable {
		@Override
		public void run() {
			SipCallSession call;
			synchronized (lock) {
				call = callInfo;
			}
			if (call == null || call.isEnded()) {
				finish();
				return;
			}
			// 2 incoming, 3 early: an incoming call in these states is still ringing here.
			boolean ringing = call.isIncoming() && (call.getCallState() == 2 || call.getCallState() == 3);
			takeCallButton.setVisibility(ringing ? View.VISIBLE : View.GONE);
			declineCallButton.setVisibility(ringing ? View.VISIBLE : View.GONE);
			endButton.setVisibility(ringing ? View.GONE : View.VISIBLE);
			inCallControls.setCallState(call);
			callCardAdapter.setCall(call);
		}
	}

	class MediaUpdateRunnable implements Runnable {
		@Override
		public void run() {
			MediaState state;
			synchronized (lock) {
				state = mediaState;
			}
			inCallControls.setMediaState(state);
		}
	}

	/**
	 * Shows the short authentication string to compare with the other party.
	 */
	class SasRunnable implements Runnable {
		private final SipCallSession call;
		private final String sas;

		SasRunnable(SipCallSession call, String sas) {
			this.call = call;
			this.sas = sas;
		}

		@Override
		public void run() {
			AlertUtils.showAlert(InCallActivity.this, call != null ? call.getRemoteContact() : null, sas);
		}
	}

	/**
	 * One card for the current call: who and in which state.
	 */
	static class CallCardAdapter extends BaseAdapter {
		private final Context context;
		private SipCallSession call;

		CallCardAdapter(Context context) {
			this.context = context;
		}

		void setCall(SipCallSession call) {
			this.call = call;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return call == null ? 0 : 1;
		}

		@Override
		public Object getItem(int position) {
			return call;
		}

		@Override
		public long getItemId(int position) {
			return call.getCallId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.in_call_card, parent, false);
			}
			// "sip:5551234@host" shows the name or number of 5551234
			String remote = call.getRemoteContact();
			String number = AlertUtils.normalizeNumber(remote == null ? null : remote.split("@")[0]);
			((TextView) view.findViewById(R.id.contact_name)).setText(TextUtils.isEmpty(number)
					? context.getString(R.string.unknown_caller_id)
					: PhoneNumberFormatter.INSTANCE.getDisplayName(number, context));
			((TextView) view.findViewById(R.id.call_status_text)).setText(stateText());
			return view;
		}

		private String stateText() {
			switch (call.getCallState()) {
				case 2:
				case 3:
					return context.getString(call.isIncoming() ? R.string.info_call_state_incoming
							: R.string.info_call_state_calling);
				case 4:
					return context.getString(R.string.info_call_state_connecting);
				case 5:
					return context.getString(call.isOnHold() ? R.string.menu_hold : R.string.ongoing_call);
				default:
					return context.getString(R.string.info_call_state_calling);
			}
		}
	}
}
