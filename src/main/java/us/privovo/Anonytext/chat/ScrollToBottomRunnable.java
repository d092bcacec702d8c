/*
 * Scrolls the chat scroll view fully down to its bottom edge when run.
 */
package us.privovo.Anonytext.chat;

import android.view.View;

class ScrollToBottomRunnable implements Runnable {
	
	final ChatActivity activity;
	
	ScrollToBottomRunnable(ChatActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		activity.chatScrollView.fullScroll(View.FOCUS_DOWN);										
	}
	
}
