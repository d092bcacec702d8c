/*
 * Toggles playback of one audio file on the chat activity's shared media player. A tap stops the
 * player when the playing flag is set; otherwise it sets the flag and asks the activity to play
 * the file. Each tap installs a completion listener that clears the flag.
 */
package us.privovo.Anonytext.chat;

import android.view.View;

import java.io.File;

class AudioPlayToggleListener implements View.OnClickListener
{

	private final File audioFile;
	final ChatActivity chatActivity;
	boolean playing;
	
	AudioPlayToggleListener(ChatActivity chatActivity, File audioFile)
	{
		this.chatActivity = chatActivity;
		this.audioFile = audioFile;
		playing = false;
	}
	
	@Override
	public void onClick(View v)
	{
		try
		{
			if (playing)
			{
				chatActivity.mediaPlayer.stop();
				playing = false;
			}
			else
			{
				playing = true;
				chatActivity.playAudio(audioFile);
			}
		}
		catch (NullPointerException npe)
		{
			npe.printStackTrace();
		}
		catch (IllegalStateException ex)
		{
			ex.printStackTrace();
		}
		chatActivity.mediaPlayer.setOnCompletionListener(new AudioCompletionListener(this));
	}
	
}
