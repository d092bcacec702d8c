/*
 * Background thread that posts 5 down to 1 to the tick handler, one per second, then always
 * signals the end handler.
 */
package us.privovo.Anonytext.chat;

class CountdownThread extends Thread {
	
	final ChatActivity activity;
	
	CountdownThread(ChatActivity activity) {
		this.activity = activity;
	}

	public void run() {
		for (int remaining = 5; remaining > 0; remaining--) {
			activity.countdownTickHandler.sendEmptyMessage(remaining);
			try {
				Thread.sleep(1000);
			} catch (Exception e) { e.printStackTrace(); }
			// Exits early once the countdown view is gone. The end handler then finds no view and
			// does nothing.
			if (activity.messagesLayout.findViewWithTag("countdownNumber") == null) {
				break;
			}
		}
		
		activity.countdownEndHandler.sendEmptyMessage(0);
	}

}
