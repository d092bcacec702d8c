/*
 * Plays the same role as CameraFlashHandler for VideoActivity: the mode in msg.obj goes to
 * setFlashIcon, and false lets Handler continue processing.
 */
package us.privovo.Anonytext.chat;

import android.os.Handler;
import android.os.Message;

class VideoFlashHandler implements Handler.Callback {
	
	final VideoActivity activity;
	
	VideoFlashHandler(VideoActivity activity) {
		this.activity = activity;
	}
	
	public boolean handleMessage(Message message) {
		// message.obj must be a String or null, or the cast throws.
		activity.setFlashIcon((String) message.obj);	
		return false;
	}
	
}
