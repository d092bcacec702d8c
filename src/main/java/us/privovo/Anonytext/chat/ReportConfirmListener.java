/*
 * Yes button of the report dialog. It holds the tapped view and reaches the chat activity through
 * the listener that built the dialog.
 */
package us.privovo.Anonytext.chat;

import android.content.DialogInterface;
import android.view.View;

class ReportConfirmListener implements DialogInterface.OnClickListener {
	
	final ReportStrangerClickListener dialogListener; 
	/**
	 * The view whose click opened this dialog.
	 */
	private final View view;
	
	ReportConfirmListener(ReportStrangerClickListener dialogListener, View v) {
		this.dialogListener = dialogListener;
		this.view = v;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		// Hides the view that opened the dialog, then reports the stranger.
		view.setVisibility(View.GONE);		
		dialogListener.activity.reportStranger();
	}
	
}
