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
		// Request code 1003 tells this result apart from other activity results.
		activity.startActivityForResult(intent, 1003);
	}
	
}
