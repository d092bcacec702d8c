/*
 * Click handler bound to one file path. Tapping the view opens that file in the activity's video
 * player.
 */
package us.privovo.Anonytext.chat;

import android.view.View;

import java.io.File;

class FileOpenListener implements View.OnClickListener {
	
	private final String path;
	final ChatActivity activity;
	
	FileOpenListener(ChatActivity activity, String path) {
		this.activity = activity;
		this.path = path;
	}
	
	public void onClick(View v) {
		activity.openVideoPlayer(new File(path));
	}
	
}
