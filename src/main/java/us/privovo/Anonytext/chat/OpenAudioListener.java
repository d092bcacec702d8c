package us.privovo.Anonytext.chat;

import android.content.Intent;
import android.view.View;

class OpenAudioListener implements View.OnClickListener
{
	final ChatActivity chatActivity;
	OpenAudioListener(ChatActivity chatActivity)
	{
		this.chatActivity = chatActivity;
	}

	@Override
	public void onClick(View v)
	{
		Intent audioIntent = new Intent(chatActivity, AudioActivity.class);
		audioIntent.putExtra("quickReply", true);
		// The audio request code marks the result. "quickReply" is passed to AudioActivity.
		chatActivity.startActivityForResult(audioIntent, chatActivity.audioRequestCode);
	}
}
