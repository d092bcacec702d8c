/*
 * Opens the media choice panel from the chat screen as an activity started for a result. The chat
 * activity given at construction both launches it and receives the result.
 */
package us.privovo.Anonytext.chat;

import android.content.Intent;
import android.view.View;

class OpenMediaChoiceListener implements View.OnClickListener
{
	final ChatActivity chatActivity;
	OpenMediaChoiceListener(ChatActivity chatActivity)
	{
		this.chatActivity = chatActivity;
	}
	
	@Override
	public void onClick(View v)
	{
		Intent mediaChoiceIntent = new Intent(chatActivity, MediaChoiceActivity.class);
		// The media request code marks this result for ChatActivity.onActivityResult.
		chatActivity.startActivityForResult(mediaChoiceIntent, chatActivity.mediaRequestCode);
	}

}
