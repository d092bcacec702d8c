/*
 * Handler callback that turns an availability status from message.obj into chat screen state and
 * reports availability back to the server.
 */
package us.privovo.Anonytext.chat;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class AvailabilityHandler implements Handler.Callback {
	
	final ChatActivity activity;	
	
	AvailabilityHandler(ChatActivity activity) {
		this.activity = activity;
	}
	
	public boolean handleMessage(Message message) {
		// Loading UI is cleared first, so it is hidden whatever status arrives.
		activity.loadingBar.setVisibility(View.GONE);
		activity.chatScrollView.setFillViewport(false);

		AvailabilityStatus status = (AvailabilityStatus) message.obj;
		// Only busy marks the activity connected, loads the log and sends true. Available and
		// unavailable send false, and null or any other value shows a network error.
		if (status == AvailabilityStatus.available) {
			activity.showWaitingForStranger();
			activity.sendAvailabilityToServer(false);
		} else if (status == AvailabilityStatus.busy) {
			activity.connected = true;
			activity.loadChatLog();
			activity.sendAvailabilityToServer(true);
		} else if (status == AvailabilityStatus.unavailable) {
			activity.showClickNewStranger();
			activity.sendAvailabilityToServer(false);
		} else {
			activity.showNetworkError();
		}
		
		return false;
	}
	
}
