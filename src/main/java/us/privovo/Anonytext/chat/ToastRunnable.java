/*
 * Runnable holding toast text and duration, so the toast can be posted and then shown on whichever
 * thread runs it.
 */
package us.privovo.Anonytext.chat;

import android.widget.Toast;

class ToastRunnable implements Runnable {
	
	private final String message;
	private final int duration;
	final ChatActivity activity;
	
	ToastRunnable(ChatActivity activity, String message, int duration) {
		this.activity = activity;
		this.message = message;
		this.duration = duration;
	}
	
	public void run() {
		Toast.makeText(activity, message, duration).show();			
	}
	
}
