/*
 * Negative button of the new-stranger dialog. Its handler does nothing, and the dialog is
 * dismissed by the button click itself.
 */
package us.privovo.Anonytext.chat;

import android.content.DialogInterface;

class NewStrangerNoListener implements DialogInterface.OnClickListener {
	NewStrangerNoListener(NewStrangerClickListener parent){
		this.parent = parent;
	}
	
	final NewStrangerClickListener parent;

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // close dialog
    }
}
