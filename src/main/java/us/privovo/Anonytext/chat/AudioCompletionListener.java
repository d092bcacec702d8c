/*
 * Clears the toggle listener's playing flag when the media player finishes, so the next tap plays
 * again.
 */
package us.privovo.Anonytext.chat;

import android.media.MediaPlayer;

class AudioCompletionListener implements MediaPlayer.OnCompletionListener
{
	final AudioPlayToggleListener listener;
	AudioCompletionListener(AudioPlayToggleListener listener)
	{
		this.listener = listener;
	}
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		listener.playing = false;
	}
}
