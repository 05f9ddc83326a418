/*
 * Opens the audio levels screen from the in-call options menu during a connected call and checks
 * that its controls are tied to the SIP service. The speaker and microphone seek bars move the
 * receive and transmit meters, and the echo cancellation box changes SessionManager preferences.
 * The screen is built from the intent the in-call activity started.
 */
package com.belrorix.voxox.ui.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belrorix.voxox.R;
import com.belrorix.voxox.Stand;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.ui.VoxoxTabsActivity;

@RunWith(RobolectricTestRunner.class)
public class InCallMediaControlTest {

	@Test
	public void levelsFromInCallMenuDriveServiceAndMeters() throws Exception {
		InCallActivity call = InCallActivityTest.connectedCall(
				DialerFragmentTest.tabs(new Intent(RuntimeEnvironment.getApplication(), VoxoxTabsActivity.class)),
				"+14155550166");
		assertTrue(shadowOf(call).clickMenuItem(R.id.options_audio_levels));
		Intent intent = shadowOf(call).getNextStartedActivity();
		InCallMediaControl levels = Robolectric.buildActivity(InCallMediaControl.class, intent).setup().visible().get();
		SeekBar speaker = (SeekBar) levels.findViewById(R.id.speaker_level);
		SeekBar mic = (SeekBar) levels.findViewById(R.id.micro_level);
		ProgressBar rx = (ProgressBar) levels.findViewById(R.id.rx_bar);
		ProgressBar tx = (ProgressBar) levels.findViewById(R.id.tx_bar);
		CheckBox echo = (CheckBox) levels.findViewById(R.id.echo_cancellation);
		// The meters move only once the screen holds the service and audio flows. The speaker
		// level starts at 75 and echo cancellation starts checked.
		Stand.until(3, () -> levels.sipService != null && rx.getProgress() > 0);
		assertEquals(75, speaker.getProgress());
		assertTrue(echo.isChecked());

		// Full microphone gain drives the transmit meter to 255, while speaker at zero keeps
		// receive below 5. Raising the speaker back to 75 lifts it above 10.
		mic.setProgress(mic.getMax());
		speaker.setProgress(0);
		Stand.until(3, () -> tx.getProgress() == 255 && rx.getProgress() < 5);
		speaker.setProgress(75);
		Stand.until(3, () -> rx.getProgress() > 10);
		// Unchecking echo cancellation clears the auto-play preference, and the stored audio scale
		// read with false must be within 0.1 of 31.6.
		echo.performClick();
		assertFalse(SessionManager.INSTANCE.isAutoPlay(levels));
		assertEquals(31.6f, SessionManager.INSTANCE.getAudioScale(false, levels), 0.1f);

		// Save closes the screen.
		levels.findViewById(R.id.save_bt).performClick();
		assertTrue(levels.isFinishing());
	}
}
