package com.belrorix.voxox.ui.calls;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.SessionManager;
import com.cydatec.api.SipClient;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen for speaker and microphone levels and echo cancellation, with live rx/tx meters. It talks
 * to the SipClient bound in onResume.
 */
public class InCallMediaControl extends Activity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    private SeekBar speakerLevelBar;
    private SeekBar microLevelBar;
    private Button saveButton;
    private CheckBox echoCancellationBox;
    private LinearLayout okBar;
    private boolean autoQuitEnabled = false;
    private Timer quitTimer;
    private ProgressBar rxBar;

    private ProgressBar txBar;

    private CallStatsThread statsThread;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.in_call_media);
        speakerLevelBar = (SeekBar) findViewById(R.id.speaker_level);
        microLevelBar = (SeekBar) findViewById(R.id.micro_level);
        saveButton = (Button) findViewById(R.id.save_bt);
        echoCancellationBox = (CheckBox) findViewById(R.id.echo_cancellation);

        okBar = (LinearLayout) findViewById(R.id.ok_bar);

        // Field initializers have already run, so this is 2 * 15 * 5 = 150. A level of 1.0 sits at
        // the midpoint, 75.
        int baseSeek = (int) (2.0 * levelOffset * levelScale);

        speakerLevelBar.setMax(baseSeek);
        microLevelBar.setMax(baseSeek);

        speakerLevelBar.setOnSeekBarChangeListener(this);
        microLevelBar.setOnSeekBarChangeListener(this);

        saveButton.setOnClickListener(this);
        echoCancellationBox.setOnCheckedChangeListener(this);

        rxBar = (ProgressBar) findViewById(R.id.rx_bar);
        txBar = (ProgressBar) findViewById(R.id.tx_bar);
    }

    /**
     * Intent Receiver to catch any relevant call / sip event
     */
    private BroadcastReceiver callChangedReceiver = new CallChangedReceiver(this);




    @Override
    protected void onResume() {
        super.onResume();
        bindService(new Intent("com.cydatec.service.SipService"), serviceConnection, Context.BIND_AUTO_CREATE);
        Intent onCallIntent = getIntent();
        // These two extra values switch to auto-quit mode: the OK bar is hidden and the screen
        // closes after 3 s without interaction. Any other value, including a missing extra (0),
        // keeps the OK bar.
        int keyCode = onCallIntent.getIntExtra(Intent.EXTRA_KEY_EVENT, 0);
        if (keyCode == -1
                || keyCode == 1) {
            autoQuitEnabled = true;
            okBar.setVisibility(View.GONE);
            scheduleQuit(3000);
        } else {
            okBar.setVisibility(View.VISIBLE);
            autoQuitEnabled = false;
        }


        registerReceiver(callChangedReceiver, new IntentFilter("com.cydatec.service.CALL_CHANGED"));

        // Only one stats thread runs at a time. onPause stops it and nulls the field so the next
        // resume starts a new one.
        if (statsThread == null) {
            statsThread = new CallStatsThread();
            statsThread.start();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Unbinding throws when the service was never bound, and that is ignored.
            unbindService(serviceConnection);
        } catch (Exception e) {
            // Ignore that
        }
        if (quitTimer != null) {
            quitTimer.cancel();
            quitTimer.purge();
            quitTimer = null;
        }

        try {
            unregisterReceiver(callChangedReceiver);
        } catch (IllegalArgumentException e) {
            // That's the case if not registered
        }

        if (statsThread != null) {
            statsThread.requestStop();
            statsThread = null;
        }

        // Cleared so handlers skip service calls while the screen is paused.
        sipService = null;
    }

    SipClient sipService;
    private ServiceConnection serviceConnection = new SipServiceConnection(this);


    /**
     * Cancels any pending timer first, so each interaction restarts the 3 s countdown instead of
     * adding another one.
     */
    public void scheduleQuit(int time) {
        if (quitTimer != null) {
            quitTimer.cancel();
            quitTimer.purge();
            quitTimer = null;
        }
        quitTimer = new Timer("Quit-timer-media");
        quitTimer.schedule(new QuitTimerTask(), time);
    }


    private class QuitTimerTask extends TimerTask {
        @Override
        public void run() {
            finish();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (speakerLevelBar != null) {
                    boolean isUp = (keyCode == KeyEvent.KEYCODE_VOLUME_UP);

                    // Each key press moves the speaker bar one step, which is 1 / levelScale = 0.2
                    // dB.
                    int levelToSet = speakerLevelBar.getProgress() + (isUp ? 1 : -1);
                    if(levelToSet < speakerLevelBar.getMax() && levelToSet >= 0) {
                        speakerLevelBar.setProgress(levelToSet);
                    }
                }
                // Let's do not adjust ring level
                break;
            // Call, end-call and search keys are consumed here, so they have no effect on this
            // screen.
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_ENDCALL:
            case KeyEvent.KEYCODE_SEARCH:
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch(keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                // These keys should be handled already
                break;
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_ENDCALL:
            case KeyEvent.KEYCODE_SEARCH:
                break;
            default:
                handled = super.onKeyUp(keyCode, event);
                break;
        }
        return handled;
    }

    /**
     * Reads the stored levels for the current route (bluetooth or not). If the remote call fails,
     * the route is treated as not bluetooth.
     */
    final void refreshLevels() {
        boolean isUdevSet = false;

        if (sipService != null) {
            try {
                isUdevSet = sipService.getMediaState().isBluetoothOn;
            } catch (RemoteException e) {
                // Do nothing
            }
        }

        Float lvlFloat = SessionManager.INSTANCE.getAudioScaleAlt(isUdevSet, getApplicationContext());
        // When the value changes, setProgress fires onProgressChanged, which pushes the level to
        // the service and stores it again.
        speakerLevelBar.setProgress(toSeekProgress(lvlFloat));

        lvlFloat = SessionManager.INSTANCE.getAudioScale(isUdevSet, getApplicationContext());
        microLevelBar.setProgress(toSeekProgress(lvlFloat));

        echoCancellationBox.setChecked(SessionManager.INSTANCE.isAutoPlay(getApplicationContext()));
    }

    private double levelScale = 5.0;
    private double levelOffset = 15.0;

    /**
     * Converts a linear gain to a position on a ±15 dB scale at 5 steps per dB. For example, 0.5
     * maps to (-3.01 + 15) * 5 = 59.9, which truncates to 59. A level of 0 gives log10 =
     * -Infinity, which casts to Integer.MIN_VALUE, and the seek bar clamps that to 0.
     */
    private int toSeekProgress(float level) {
        return (int) ((10.0 * Math.log10(level) + levelOffset) * levelScale);
    }

    /**
     * Inverse of toSeekProgress: 59 maps back to 10^((11.8 - 15) / 10), which is about 0.479. The
     * truncation means the round trip is not exact.
     */
    private float fromSeekProgress(int seekLevel) {
        return (float) Math.pow(10.0, ((seekLevel / levelScale - levelOffset) / 10.0));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Without a service nothing is applied or stored, but the auto-quit countdown is still
        // restarted.
        if (sipService != null) {
            try {
                float lvlToSet = fromSeekProgress(progress);
                boolean isUdevSet = sipService.getMediaState().isBluetoothOn;

                int id = seekBar.getId();
                if (id == R.id.speaker_level) {
                    sipService.setSpeakerVolume(0, lvlToSet);
                    SessionManager.INSTANCE.setZoomScale(isUdevSet, lvlToSet, getApplicationContext());
                } else if(id == R.id.micro_level) {
                    sipService.setMicrophoneVolume(0, lvlToSet);
                    SessionManager.INSTANCE.setAudioScaleAlt(isUdevSet, lvlToSet, getApplicationContext());
                }
            } catch (RemoteException e) {
                // Do nothing
            }
        }

        if (autoQuitEnabled) {
            scheduleQuit(3000);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Nothing to do
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Nothing to do
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (sipService != null) {
            try {
                // Echo cancellation
                if (buttonView.getId() == R.id.echo_cancellation) {
                    sipService.setEchoCancellation(isChecked);
                    SessionManager.INSTANCE.setAutoPlay(isChecked, getApplicationContext());
                }
                if (autoQuitEnabled) {
                    scheduleQuit(3000);
                }
            } catch (RemoteException e) {
                // Nothing to do
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save_bt) {
            finish();
        }
    }


    /**
     * Polls the levels every 100 ms. The stop flag is checked under the same lock requestStop
     * uses. A RemoteException ends the thread at once.
     */
    private class CallStatsThread extends Thread {
        private boolean stopRequested = false;

        public synchronized void requestStop() {
            stopRequested = true;
        }

        @Override
        public void run() {
            super.run();
            while (true) {
                // onPause clears the field on the UI thread, so it is read once here.
                SipClient service = sipService;
                if (service != null) {
                    try {
                        // rx level in bits 8-15, tx level in bits 0-7
                        long levels = service.getRxTxLevel(0);
                        // Example: levels 0x1234 gives rx 0x12 (18) and tx 0x34 (52). Bar updates
                        // are posted to the UI thread because views may only be touched there.
                        InCallMediaControl.this.runOnUiThread(new ProgressUpdater((int) (0xFF & (levels >> 8)), (int) (levels & 0xFF)));
                    } catch (RemoteException e1) {
                        break;
                    }
                }

                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    // Ignore interrupted exception
                }

                synchronized (this) {
                    if (stopRequested) {
                        return;
                    }
                }
            }
        }
    }

    private class ProgressUpdater implements Runnable {

        private final int rxLevel;
        private final int txLevel;

        ProgressUpdater(int rx, int tx) {
            rxLevel = rx;
            txLevel = tx;
        }

        @Override
        public void run() {
            txBar.setProgress(txLevel);
            rxBar.setProgress(rxLevel);
        }

    }

}
