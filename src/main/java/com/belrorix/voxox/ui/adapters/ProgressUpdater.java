/*
 * Runnable that refreshes a voicemail row's elapsed time, total time and seek bar from the shared
 * media player, then reposts itself every 100 ms through the holder's progressHandler.
 */
package com.belrorix.voxox.ui.adapters;

import com.belrorix.voxox.utils.TimeFormat;

class ProgressUpdater implements Runnable {
	final UniversalMessagingAdapter.VoicemailPlayerListener holder;

	ProgressUpdater(UniversalMessagingAdapter.VoicemailPlayerListener holder) {
		this.holder = holder;
	}

	@Override
	public void run() {
		// When the row's position no longer matches the position being played, the view has been
		// reused, so playback is wound up through onCompletion and the updates stop.
		if (this.holder.holder.position == this.holder.holderPosition) {
			long total = this.holder.mediaPlayer.getDuration();
			long current = this.holder.mediaPlayer.getCurrentPosition();

			this.holder.holder.totalDurationLabel.setText("" + TimeFormat.formatMillis(total));
			this.holder.holder.currentDurationLabel.setText("" + TimeFormat.formatMillis(current));

			// Progress is the percentage of current over total, which matches the seek bar's 0 to
			// 100 range.
			int percent = TimeFormat.getPercent(current, total);

			this.holder.holder.voicemailSeekBar.setProgress(percent);

			this.holder.progressHandler.postDelayed(this, 100);
		} else {
			this.holder.onCompletion(this.holder.mediaPlayer);
		}
	}
}
