/*
 * Background thread that sends a report with this device's id, then shows a short confirmation.
 * Any exception skips the confirmation and is only logged.
 */
package us.privovo.Anonytext.chat;

import android.widget.Toast;

import us.privovo.Anonytext.R;
import us.privovo.Anonytext.ServerApi;

class ReportStrangerThread extends Thread {
	
	final ChatActivity activity;
	
	ReportStrangerThread(ChatActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		try {
			ServerApi.reportUser(activity, activity.androidId);
			activity.showStatusOnUi(activity.getString(R.string.message_stranger_reported), Toast.LENGTH_SHORT);
		} catch (Exception e) { e.printStackTrace(); }
	}
	
}
