/*
 * Gives dialpad key feedback: a 150 ms tone from a shared ToneGenerator and a 50 ms vibration,
 * each gated by a system setting and by the ringer mode read in start. Each digit starts a
 * ToneThread that restarts the tone under the shared lock and schedules a ToneStopTask on the
 * timer to silence it. start and stop create and release the generator and timer together under
 * that lock.
 */
package com.belrorix.voxox.utils.sip;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.provider.Settings;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Key tones and vibration for the dialpad. start must run before playDigit or vibrate, because it
 * reads the settings and the ringer mode those use.
 */
public class DialpadFeedback {
    
    private Activity activity;
    private boolean voiceCall;
    private int streamType;
    private ToneGenerator toneGenerator = null;
    private Object lock = new Object();
    private Vibrator vibrator = null;
    private Timer timer = null;
    /**
     * Starts at 0, which is RINGER_MODE_SILENT, so playDigit and vibrate do nothing before start
     * runs.
     */
    private int ringerMode;
    private boolean dtmfEnabled = true;
    private boolean hapticEnabled = true;

    public DialpadFeedback(Activity activity, boolean voiceCall)
    {
       this.activity = activity;
       this.voiceCall = voiceCall;
       streamType = voiceCall ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;
    }


    public void start()
       {    
          dtmfEnabled = isDtmfToneEnabled(voiceCall);
          hapticEnabled = isHapticEnabled();
          if(dtmfEnabled)
          {
             synchronized (lock)
             {
                if (timer == null)
                {
                   timer = new Timer("Dialtone-timer");
                }

                if (toneGenerator == null)
                {
                   try
                   {
                      // Volume 80 is on ToneGenerator's 0 to 100 scale. If creation throws, the
                      // generator stays null and ToneThread plays nothing.
                      toneGenerator =
                         new ToneGenerator(streamType, 80);
                      if(!this.voiceCall)
                      {
                         // Outside a call, the hardware volume keys then adjust the music stream
                         // these tones use.
                         activity.setVolumeControlStream(streamType);
                      }
                   }
                   catch (RuntimeException e)
                   {
                      toneGenerator = null;
                   }
                }
             }
          }
          else
          {
             // With dialing tones turned off, any generator and timer from an earlier start are
             // released.
             stop();
          }

          if(hapticEnabled)
          {
          if (vibrator == null)
             {
                vibrator = (Vibrator)
                   activity.getSystemService(Context.VIBRATOR_SERVICE);
             }
          }
          else
          {
             vibrator = null;
          }

          AudioManager audioManager =
             (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
          // The ringer mode is captured only here; later changes are not seen until start runs
          // again.
          ringerMode = audioManager.getRingerMode();
       }
     
       /**
        * After this, no tones play until start is called again.
        */
       public void stop()
       {
          synchronized (lock)
          {
             if (toneGenerator != null)
             {
                toneGenerator.stopTone();
                toneGenerator.release();
                toneGenerator = null;
             }
             if(timer != null)
             {
                timer.cancel();
                timer.purge();
                timer = null;
             }
          }
       }

       /**
        * digit goes straight to startTone, so it must be a ToneGenerator tone type. The DTMF tones
        * for 0 to 9 have those same values.
        */
       public void playDigit(int digit)
       {
          switch (ringerMode)
          {
             case AudioManager.RINGER_MODE_SILENT:
                // Don't play anything
                break;
             case AudioManager.RINGER_MODE_VIBRATE:
                if(hapticEnabled) vibrator.vibrate(50);
                break;
             case AudioManager.RINGER_MODE_NORMAL:
                if(hapticEnabled) vibrator.vibrate(50);
                // The tone runs on its own thread, so the caller does not wait on the lock.
                if(dtmfEnabled)
                {
                   (new ToneThread(digit)).start();
                }
                break;
          }
       }

       public void vibrate()
       {
          if(hapticEnabled && ringerMode != AudioManager.RINGER_MODE_SILENT)
             vibrator.vibrate(50);
       }

    class ToneStopTask extends TimerTask
    {
       public void run()
       {
          synchronized (lock)
          {
             // The null check covers a stop that ran after scheduling. Cancelling the timer in
             // stop also drops tasks that have not yet run.
             if (toneGenerator != null)
             {
                toneGenerator.stopTone();
             }
          }
       }
    }

    class ToneThread extends Thread
    {
       private final int tone;

       ToneThread(int tone)
       {
          this.tone = tone;
       }

       public void run()
       {
          synchronized (lock)
          {
             if (toneGenerator != null)
             {
                // Stopping first lets a new key cut off a tone still sounding from the previous
                // key.
                toneGenerator.stopTone();
                toneGenerator.startTone(tone);
                // The timer is set and cleared together with the generator under this lock, so it
                // is live here.
                timer
                   .schedule(new ToneStopTask(), 150);
             }
          }
       }
    }
    
    private boolean isDtmfToneEnabled(boolean voiceCall)
    {
       // Both settings default to 1, so a missing value counts as enabled.
       return android.provider.Settings.System
          .getInt(activity.getContentResolver(),
             android.provider.Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
    }
    
    private boolean isHapticEnabled()
    {
       return Settings.System.getInt(activity.getContentResolver(),
          Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) == 1;
    }
    

}
