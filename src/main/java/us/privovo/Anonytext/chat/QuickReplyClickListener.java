package us.privovo.Anonytext.chat;

import android.content.Intent;
import android.view.View;

class QuickReplyClickListener implements View.OnClickListener {
	
	final ChatActivity activity;
	
	QuickReplyClickListener(ChatActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		Intent intent = new Intent(activity, VideoActivity.class);
		intent.putExtra("quickReply", true);
		// The video request code tells this result apart from other activity results.
		activity.startActivityForResult(intent, activity.videoRequestCode);
	}
	
}
