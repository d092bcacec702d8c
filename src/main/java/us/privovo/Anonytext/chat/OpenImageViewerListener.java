/*
 * On click, opens the image viewer for one stored file URI. It passes the URI as a string under a
 * package-prefixed extra key and the chat activity's VIP flag under "isVip".
 */
package us.privovo.Anonytext.chat;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class OpenImageViewerListener implements View.OnClickListener
{
	final ChatActivity chatActivity;
	private final Uri fileUri;
	
	OpenImageViewerListener(ChatActivity chatActivity, Uri fileUri)
	{
		this.chatActivity = chatActivity;
		this.fileUri = fileUri;
	}
	
	@Override
	public void onClick(View v)
	{
		Intent imageViewIntent = new Intent(chatActivity, ImageViewerActivity.class);
		imageViewIntent.putExtra(chatActivity.getPackageName() + ".fileNameUri", fileUri.toString());
		imageViewIntent.putExtra("isVip", chatActivity.isVip());
		chatActivity.startActivity(imageViewIntent);
	}

}
