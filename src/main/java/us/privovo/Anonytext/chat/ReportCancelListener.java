/*
 * No button of the report dialog. Its onClick is empty, so pressing it only dismisses the dialog.
 */
package us.privovo.Anonytext.chat;

import android.content.DialogInterface;

class ReportCancelListener implements DialogInterface.OnClickListener {
	
	final ReportStrangerClickListener dialogListener;
	
	ReportCancelListener(ReportStrangerClickListener dialogListener) {
		this.dialogListener = dialogListener; 
	}
	
	public void onClick(DialogInterface dialog, int which) {}
	
}
