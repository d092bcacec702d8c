/*
 * Opens a yes/no confirmation dialog when a report control is clicked, and hands itself and the
 * clicked view to the button handlers.
 */
package us.privovo.Anonytext.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import us.privovo.Anonytext.R;

class ReportStrangerClickListener implements View.OnClickListener {
	
	final ChatActivity activity;
	
	ReportStrangerClickListener(ChatActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		// A new dialog is built on every click.
		AlertDialog dialog = new AlertDialog.Builder(activity).create();
		dialog.setMessage(activity.getString(R.string.alert_chat_report_stranger_message));
		// Yes hides the clicked view and reports the stranger. No does nothing.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(android.R.string.yes), new ReportConfirmListener(this, v));
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(android.R.string.no), new ReportCancelListener(this));

		// Any exception from show() is only logged, so a failed display never crashes the screen;
		// nothing is reported in that case.
		try {
			dialog.show();
		} catch (Exception e) { e.printStackTrace(); }
	}
	
}
