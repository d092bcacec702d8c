/*
 * Chronometer tick callback that moves the recording progress bar and stops recording once
 * maxDuration seconds have passed.
 */
package us.privovo.Anonytext.chat;

import android.os.SystemClock;
import android.widget.Chronometer;

class RecordingTickListener implements Chronometer.OnChronometerTickListener {
	
	final VideoActivity activity;
	
	RecordingTickListener(VideoActivity activity) {
		this.activity = activity;
	}
	
	public void onChronometerTick(Chronometer chronometer) {
		// Progress is a percentage. For example, maxDuration 20 with 5 seconds elapsed gives 5.0 *
		// 5 = 25.
		double multiplier = 100 / (double) activity.maxDuration;
		int elapsed = (int) (SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000;
		if (elapsed >= activity.maxDuration) {
			activity.stopRecording();
		}
		activity.progressBar.setProgress((int) (multiplier * elapsed));
	}
	
}
