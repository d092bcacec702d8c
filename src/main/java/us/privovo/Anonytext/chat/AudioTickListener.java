/*
 * On each chronometer tick, converts elapsed whole seconds into a percentage of the activity's
 * maximum duration for the progress bar, and stops recording once that maximum is reached.
 */
package us.privovo.Anonytext.chat;

import android.os.SystemClock;
import android.widget.Chronometer;

class AudioTickListener implements Chronometer.OnChronometerTickListener
{
	private final String audioPath;
	final AudioActivity audioActivity;
	
	AudioTickListener(AudioActivity activity, String AudioPath)
	{
		audioActivity = activity;
		audioPath = AudioPath;
	}
	
	@Override
	public void onChronometerTick(Chronometer chronometer)
	{
		// Percent per second: with a maximum of 50, factor is 2.0, so 25 s gives progress 50.
		double factor = 100 / (double)audioActivity.maxDuration;
		int elapsed = (int)(SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000;
		if (elapsed >= audioActivity.maxDuration)
		{
			audioActivity.stopRecording(audioPath);
		}
		audioActivity.progressBar.setProgress((int)(factor * elapsed));
	}
	
}
